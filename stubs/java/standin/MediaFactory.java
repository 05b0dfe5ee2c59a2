/*
 * Part of the stand-ins for what MicroEmulator 2.0.4 and this host lack (see PROJECT.md,
 * "The host and the stand-ins"): generates the media a camera, a microphone and the
 * media-sharing service would produce (camera frames as PNG/JPEG, WAV sound, minimal 3GPP
 * video files, silent MP3 and AMR files) and reads back what a player needs to know
 * without decoding (duration, video size). Used by javax.microedition.media.StandInPlayer
 * and standin.StandInService.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;

public final class MediaFactory {

    /** WAV made by {@link #wav}: 8 kHz, 8 bit, mono. */
    public static final int WAV_RATE = 8000;
    /** Bytes of generated 3GPP media data per second. */
    public static final int VIDEO_BYTES_PER_SECOND = 6000;
    /** Size of the generated video track. */
    public static final int VIDEO_WIDTH = 176;
    public static final int VIDEO_HEIGHT = 144;

    private MediaFactory() {
    }

    // ---------------------------------------------------------------- images

    /**
     * A generated camera frame: a small landscape whose sun moves with the time, the time
     * itself and a caption. encoding is "png" or "jpeg" (or "jpg").
     */
    public static byte[] image(String encoding, int width, int height, long timeMillis, String caption, int seed) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Random r = new Random(seed);
        Color sky = Color.getHSBColor(0.52f + r.nextFloat() * 0.12f, 0.55f, 0.95f);
        g.setPaint(new GradientPaint(0, 0, sky, 0, height * 2 / 3, Color.WHITE));
        g.fillRect(0, 0, width, height);
        // the sun crosses the sky once a minute
        double phase = (timeMillis % 60000L) / 60000.0;
        int sun = Math.max(8, Math.min(width, height) / 8);
        int sx = (int) (phase * (width + 2 * sun)) - sun;
        int sy = height / 6 + (int) (Math.abs(phase - 0.5) * height / 3);
        g.setColor(new Color(255, 214, 60));
        g.fillOval(sx - sun / 2, sy - sun / 2, sun, sun);
        // hills
        Color hill = Color.getHSBColor(0.25f + r.nextFloat() * 0.1f, 0.6f, 0.55f + r.nextFloat() * 0.2f);
        for (int i = 0; i < 3; i++) {
            int hw = width / 2 + r.nextInt(width / 2 + 1);
            int hx = r.nextInt(width + 1) - hw / 2;
            g.setColor(i == 0 ? hill.brighter() : hill);
            g.fillOval(hx, height * 2 / 3 - height / 8 + i * height / 16, hw, height / 2);
        }
        g.setColor(hill.darker());
        g.fillRect(0, height * 5 / 6, width, height - height * 5 / 6);
        // a house
        int hw = Math.max(10, width / 6);
        int hx = width / 8 + r.nextInt(width / 2 + 1);
        int hy = height * 5 / 6 - hw;
        g.setColor(new Color(200 + r.nextInt(40), 80 + r.nextInt(60), 60));
        g.fillRect(hx, hy, hw, hw);
        g.setColor(new Color(120, 40, 30));
        g.fillPolygon(new int[] {hx - hw / 6, hx + hw / 2, hx + hw + hw / 6}, new int[] {hy, hy - hw / 2, hy}, 3);
        g.setColor(new Color(80, 60, 40));
        g.fillRect(hx + hw / 3, hy + hw / 2, hw / 3, hw / 2);
        // caption and time stamp
        int fs = Math.max(9, height / 14);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fs));
        g.setColor(new Color(0, 0, 0, 110));
        g.fillRect(0, 0, width, fs + fs / 2);
        g.setColor(Color.WHITE);
        String stamp = new SimpleDateFormat("HH:mm:ss").format(new Date(timeMillis));
        g.drawString(caption == null ? stamp : caption + "  " + stamp, fs / 3, fs);
        g.setStroke(new BasicStroke(1));
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.dispose();
        return encode(img, encoding);
    }

    /** Encodes an image as PNG or JPEG. */
    public static byte[] encode(BufferedImage img, String encoding) {
        String format = "png";
        if (encoding != null && (encoding.equalsIgnoreCase("jpeg") || encoding.equalsIgnoreCase("jpg"))) {
            format = "jpg";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(img, format, out)) {
                throw new IllegalStateException("no ImageIO writer for " + format);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- sound

    /** A WAV file (8 kHz, 8 bit unsigned, mono) holding a few tones, durationMillis long. */
    public static byte[] wav(long durationMillis, int seed) {
        int samples = (int) (durationMillis * WAV_RATE / 1000);
        byte[] out = new byte[44 + samples];
        put(out, 0, "RIFF");
        le32(out, 4, 36 + samples);
        put(out, 8, "WAVE");
        put(out, 12, "fmt ");
        le32(out, 16, 16);
        le16(out, 20, 1);           // PCM
        le16(out, 22, 1);           // mono
        le32(out, 24, WAV_RATE);
        le32(out, 28, WAV_RATE);    // byte rate
        le16(out, 32, 1);           // block align
        le16(out, 34, 8);           // bits per sample
        put(out, 36, "data");
        le32(out, 40, samples);
        double[] notes = {262, 294, 330, 349, 392, 440, 494, 523};
        Random r = new Random(seed);
        double freq = notes[r.nextInt(notes.length)];
        double phase = 0;
        for (int i = 0; i < samples; i++) {
            if (i % (WAV_RATE / 2) == 0) {
                freq = notes[r.nextInt(notes.length)];
            }
            phase += 2 * Math.PI * freq / WAV_RATE;
            int pos = i % (WAV_RATE / 2);
            double env = Math.min(1.0, Math.min(pos, WAV_RATE / 2 - pos) / 400.0);
            out[44 + i] = (byte) (128 + (int) (60 * env * Math.sin(phase)));
        }
        return out;
    }

    /** Silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono), about durationMillis long. */
    public static byte[] mp3(long durationMillis) {
        int frameLength = 144 * 32000 / 44100; // 104 bytes, no padding
        int frames = (int) Math.max(1, durationMillis * 44100 / 1152 / 1000);
        byte[] out = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int o = f * frameLength;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB; // MPEG-1, layer III, no CRC
            out[o + 2] = (byte) 0x10; // 32 kbit/s, 44.1 kHz, no padding
            out[o + 3] = (byte) 0xC4; // mono, original
        }
        return out;
    }

    /** An AMR-NB file of NO_DATA frames (50 a second), about durationMillis long. */
    public static byte[] amr(long durationMillis) {
        int frames = (int) Math.max(1, durationMillis / 20);
        byte[] out = new byte[6 + frames];
        put(out, 0, "#!AMR\n");
        for (int i = 0; i < frames; i++) {
            out[6 + i] = (byte) 0x7C;
        }
        return out;
    }

    // ---------------------------------------------------------------- video

    /**
     * A minimal 3GPP file: ftyp, moov with mvhd (the duration) and a tkhd (the frame size),
     * and an mdat of generated data at {@link #VIDEO_BYTES_PER_SECOND}. It carries no
     * decodable frames; the stand-in player reads only its duration and size.
     */
    public static byte[] video3gp(long durationMillis, int width, int height, int seed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = new byte[24];
        be32(ftyp, 0, 24);
        put(ftyp, 4, "ftyp");
        put(ftyp, 8, "3gp4");
        be32(ftyp, 12, 0x200);
        put(ftyp, 16, "3gp4");
        put(ftyp, 20, "isom");
        out.write(ftyp, 0, ftyp.length);

        byte[] mvhd = new byte[108];
        be32(mvhd, 0, 108);
        put(mvhd, 4, "mvhd");
        be32(mvhd, 20, 1000);                       // time scale
        be32(mvhd, 24, (int) durationMillis);       // duration
        be32(mvhd, 28, 0x00010000);                 // rate
        mvhd[32] = 1;                               // volume 1.0
        matrix(mvhd, 44);
        be32(mvhd, 104, 2);                         // next track id

        byte[] tkhd = new byte[92];
        be32(tkhd, 0, 92);
        put(tkhd, 4, "tkhd");
        be32(tkhd, 8, 7);                           // enabled, in movie, in preview
        be32(tkhd, 20, 1);                          // track id
        be32(tkhd, 28, (int) durationMillis);
        matrix(tkhd, 48);
        be32(tkhd, 84, width << 16);
        be32(tkhd, 88, height << 16);

        int trakSize = 8 + tkhd.length;
        int moovSize = 8 + mvhd.length + trakSize;
        byte[] head = new byte[8];
        be32(head, 0, moovSize);
        put(head, 4, "moov");
        out.write(head, 0, 8);
        out.write(mvhd, 0, mvhd.length);
        be32(head, 0, trakSize);
        put(head, 4, "trak");
        out.write(head, 0, 8);
        out.write(tkhd, 0, tkhd.length);

        int dataLength = (int) Math.max(1, durationMillis * VIDEO_BYTES_PER_SECOND / 1000);
        byte[] mdat = new byte[8 + dataLength];
        be32(mdat, 0, mdat.length);
        put(mdat, 4, "mdat");
        Random r = new Random(seed);
        for (int i = 8; i < mdat.length; i++) {
            mdat[i] = (byte) r.nextInt(256);
        }
        out.write(mdat, 0, mdat.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- reading back

    /**
     * The content type of media data from its first bytes, or null when they are not known.
     */
    public static String sniff(byte[] d) {
        if (d == null || d.length < 4) {
            return null;
        }
        if (startsWith(d, 0, "RIFF") && d.length >= 12 && startsWith(d, 8, "WAVE")) {
            return "audio/x-wav";
        }
        if (startsWith(d, 0, "#!AMR")) {
            return "audio/amr";
        }
        if (d.length >= 8 && startsWith(d, 4, "ftyp")) {
            return "video/3gpp";
        }
        if (startsWith(d, 0, "ID3") || ((d[0] & 0xFF) == 0xFF && (d[1] & 0xE0) == 0xE0)) {
            return "audio/mpeg";
        }
        if ((d[0] & 0xFF) == 0x89 && startsWith(d, 1, "PNG")) {
            return "image/png";
        }
        if ((d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (startsWith(d, 0, "MThd")) {
            return "audio/midi";
        }
        return null;
    }

    /**
     * The playing time of media data in microseconds, read from its headers (WAV, 3GPP mvhd,
     * MP3 frame rate, AMR frame count); otherwise estimated from its size.
     */
    public static long durationMicros(byte[] d, String type) {
        if (d == null) {
            return 0;
        }
        String t = type == null ? sniff(d) : type.toLowerCase();
        if (t == null) {
            t = "";
        }
        if (t.indexOf("wav") != -1 && d.length >= 44) {
            long byteRate = le32(d, 28) & 0xFFFFFFFFL;
            if (byteRate > 0) {
                int data = findChunk(d, "data");
                long size = data >= 0 ? Math.min(le32(d, data + 4) & 0xFFFFFFFFL, d.length - data - 8) : d.length - 44;
                return size * 1000000L / byteRate;
            }
        }
        if (t.indexOf("3gp") != -1 || t.indexOf("mp4") != -1) {
            int mvhd = findBox(d, "mvhd");
            if (mvhd >= 0 && mvhd + 32 <= d.length) {
                boolean v1 = d[mvhd + 8] == 1;
                long scale = (be32(d, mvhd + (v1 ? 28 : 20)) & 0xFFFFFFFFL);
                long dur = v1 ? (((long) be32(d, mvhd + 32)) << 32) | (be32(d, mvhd + 36) & 0xFFFFFFFFL)
                        : be32(d, mvhd + 24) & 0xFFFFFFFFL;
                if (scale > 0) {
                    return dur * 1000000L / scale;
                }
            }
            return d.length * 1000000L / VIDEO_BYTES_PER_SECOND;
        }
        if (t.indexOf("amr") != -1) {
            return Math.max(0, d.length - 6) * 20000L;
        }
        if (t.indexOf("mpeg") != -1 || t.indexOf("mp3") != -1) {
            int kbps = mp3Bitrate(d);
            return d.length * 8000L / kbps;
        }
        // unknown: as if 64 kbit/s
        return d.length * 1000000L / 8000;
    }

    /** The frame size {width, height} of a 3GPP/MP4 file's first track, or null. */
    public static int[] videoSize(byte[] d) {
        int tkhd = d == null ? -1 : findBox(d, "tkhd");
        if (tkhd < 0) {
            return null;
        }
        int off = tkhd + (d[tkhd + 8] == 1 ? 96 : 84);
        if (off + 8 > d.length) {
            return null;
        }
        int w = be32(d, off) >>> 16;
        int h = be32(d, off + 4) >>> 16;
        return w > 0 && h > 0 ? new int[] {w, h} : null;
    }

    private static int mp3Bitrate(byte[] d) {
        int[] v1l3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        int[] v2l3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
        int i = 0;
        if (startsWith(d, 0, "ID3") && d.length > 10) {
            i = 10 + ((d[6] & 0x7F) << 21 | (d[7] & 0x7F) << 14 | (d[8] & 0x7F) << 7 | (d[9] & 0x7F));
        }
        for (; i + 3 < d.length && i < 65536; i++) {
            if ((d[i] & 0xFF) == 0xFF && (d[i + 1] & 0xE0) == 0xE0) {
                int version = (d[i + 1] >> 3) & 3;
                int index = (d[i + 2] >> 4) & 15;
                int kbps = version == 3 ? v1l3[index] : v2l3[index];
                if (kbps > 0) {
                    return kbps;
                }
            }
        }
        return 128;
    }

    /** Offset of the first box of the given type (searched through container boxes), or -1. */
    private static int findBox(byte[] d, String type) {
        return findBox(d, 0, d.length, type);
    }

    private static int findBox(byte[] d, int from, int to, String type) {
        int i = from;
        while (i + 8 <= to) {
            int size = be32(d, i);
            if (size < 8 || i + size > to) {
                size = to - i;
            }
            if (startsWith(d, i + 4, type)) {
                return i;
            }
            if (startsWith(d, i + 4, "moov") || startsWith(d, i + 4, "trak")) {
                int found = findBox(d, i + 8, i + size, type);
                if (found >= 0) {
                    return found;
                }
            }
            i += size;
        }
        return -1;
    }

    private static int findChunk(byte[] d, String id) {
        int i = 12;
        while (i + 8 <= d.length) {
            if (startsWith(d, i, id)) {
                return i;
            }
            i += 8 + (le32(d, i + 4) + 1 & ~1);
            if (i < 0) {
                break;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- bytes

    private static void matrix(byte[] b, int off) {
        be32(b, off, 0x00010000);
        be32(b, off + 16, 0x00010000);
        be32(b, off + 32, 0x40000000);
    }

    private static boolean startsWith(byte[] d, int off, String s) {
        if (off + s.length() > d.length) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (d[off + i] != (byte) s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void le16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int off, int v) {
        le16(b, off, v);
        le16(b, off + 2, v >> 16);
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static void be32(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    private static int be32(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }
}

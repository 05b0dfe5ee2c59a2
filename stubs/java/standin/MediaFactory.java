/*
 * Part of the stand-ins for what MicroEmulator 2.0.4 and this host lack (see PROJECT.md,
 * "The host and the stand-ins"): generates the media a camera, a microphone and the
 * media-sharing service would produce (JPEG pictures showing the time, WAV sound, 3GPP video
 * and silent MP3 files, all but the pictures at one fixed byte rate) and tells a media file's
 * type and playing time without decoding it. Used by the stand-ins in
 * javax.microedition.media and by standin.StandInService.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public final class MediaFactory {

    /** Bytes a second of the generated sound and video (WAV: 8 kHz, 8 bit, mono). */
    public static final int BYTES_PER_SECOND = 8000;

    private MediaFactory() {
    }

    /** A JPEG picture of one colour with the time on it. */
    public static byte[] image(int width, int height, long timeMillis) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x6090C0));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date(timeMillis)), 4, height / 2);
        g.dispose();
        return jpeg(img);
    }

    public static byte[] jpeg(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        return out.toByteArray();
    }

    /** A WAV file (8 kHz, 8 bit unsigned, mono) of a 440 Hz tone, durationMillis long. */
    public static byte[] wav(long durationMillis) {
        int samples = (int) (durationMillis * BYTES_PER_SECOND / 1000);
        byte[] out = new byte[44 + samples];
        put(out, 0, "RIFF");
        le32(out, 4, 36 + samples);
        put(out, 8, "WAVEfmt ");
        le32(out, 16, 16);
        le32(out, 20, 1 | 1 << 16);            // PCM, mono
        le32(out, 24, BYTES_PER_SECOND);       // sample rate
        le32(out, 28, BYTES_PER_SECOND);       // byte rate
        le32(out, 32, 1 | 8 << 16);            // block align 1, 8 bits per sample
        put(out, 36, "data");
        le32(out, 40, samples);
        for (int i = 0; i < samples; i++) {
            out[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / BYTES_PER_SECOND));
        }
        return out;
    }

    /** Silent MPEG-1 Layer III frames (64 kbit/s, 44.1 kHz, mono), about durationMillis long. */
    public static byte[] mp3(long durationMillis) {
        int frameLength = 144 * 64000 / 44100; // 208 bytes, no padding
        byte[] out = new byte[(int) (durationMillis * BYTES_PER_SECOND / 1000 / frameLength * frameLength)];
        for (int o = 0; o < out.length; o += frameLength) {
            be32(out, o, 0xFFFB50C4); // MPEG-1, layer III, no CRC, 64 kbit/s, 44.1 kHz, mono
        }
        return out;
    }

    /** A 3GPP file: its file type box and durationMillis of media data that decodes to nothing. */
    public static byte[] video3gp(long durationMillis) {
        int dataLength = (int) (durationMillis * BYTES_PER_SECOND / 1000);
        byte[] out = new byte[24 + 8 + dataLength];
        be32(out, 0, 24);
        put(out, 4, "ftyp3gp4");
        be32(out, 12, 0x200);
        put(out, 16, "3gp4isom");
        be32(out, 24, 8 + dataLength);
        put(out, 28, "mdat");
        return out;
    }

    /** The content type of media data from its first bytes, or null when they are not known. */
    public static String sniff(byte[] d) {
        if (d.length >= 12 && startsWith(d, 0, "RIFF") && startsWith(d, 8, "WAVE")) {
            return "audio/wav";
        }
        if (d.length >= 8 && startsWith(d, 4, "ftyp")) {
            return "video/3gpp";
        }
        if (d.length >= 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (d.length >= 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xE0) == 0xE0) {
            return "audio/mpeg";
        }
        if (d.length >= 4 && (d[0] & 0xFF) == 0x89 && startsWith(d, 1, "PNG")) {
            return "image/png";
        }
        return null;
    }

    /** The playing time in microseconds of media this long, at the fixed rate of what is generated here. */
    public static long durationMicros(long length) {
        return length * 1000000L / BYTES_PER_SECOND;
    }

    private static boolean startsWith(byte[] d, int off, String s) {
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

    private static void le32(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> 8 * i);
        }
    }

    private static void be32(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> 24 - 8 * i);
        }
    }
}

/*
 * Stand-in for javax.microedition.media.Manager. It shadows MicroEmulator 2.0.4's own
 * (microemu-midp), whose createPlayer returns null for every locator: this class comes
 * first on the class path and keeps all of that class's members. Players are the camera,
 * microphone and media player stand-in (StandInPlayer); MIDI still goes to MicroEmulator's
 * MidiAudioPlayer, and playTone to its tone generator, as before.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    private static final String[] CAPTURE_TYPES = {
        "audio/x-wav", "video/3gpp", "image/png", "image/jpeg"
    };

    private static final String[] MEDIA_TYPES = {
        "audio/x-wav", "audio/wav", "audio/amr", "audio/mpeg", "audio/mp3", "audio/mp4", "audio/aac",
        "audio/midi", "audio/sp-midi", "audio/x-tone-seq", "video/3gpp", "video/mp4", "video/mpeg",
        "image/png", "image/jpeg", "image/gif"
    };

    private static final String[] PROTOCOLS = {"capture", "http", "https", "file"};

    public Manager() {
    }

    /** The content types of the given protocol (null: of all protocols). */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null || protocol.equals("http") || protocol.equals("https") || protocol.equals("file")) {
            return copy(MEDIA_TYPES);
        }
        if (protocol.equals("capture")) {
            return copy(CAPTURE_TYPES);
        }
        return new String[0];
    }

    /** The protocols for the given content type (null: all protocols). */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null) {
            return copy(PROTOCOLS);
        }
        boolean media = contains(MEDIA_TYPES, contentType);
        boolean capture = contains(CAPTURE_TYPES, contentType);
        if (!media) {
            return new String[0];
        }
        return capture ? copy(PROTOCOLS) : new String[] {"http", "https", "file"};
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        Player p;
        String device = locator.indexOf('?') == -1 ? locator : locator.substring(0, locator.indexOf('?'));
        if (device.equals("capture://video")) {
            p = new StandInPlayer(StandInPlayer.VIDEO_CAPTURE);
        } else if (device.equals("capture://image") || device.equals("capture://camera")) {
            p = new StandInPlayer(StandInPlayer.CAMERA);
        } else if (device.equals("capture://audio")) {
            p = new StandInPlayer(StandInPlayer.AUDIO_CAPTURE);
        } else if (locator.startsWith("http://") || locator.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(locator).openConnection();
            try {
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new MediaException("HTTP " + c.getResponseCode() + " for " + locator);
                }
                InputStream in = c.getInputStream();
                byte[] data = StandInPlayer.readAll(in);
                in.close();
                p = mediaPlayer(data, mediaType(c.getContentType(), locator));
            } finally {
                c.disconnect();
            }
        } else if (locator.startsWith("file://")) {
            InputConnection c = (InputConnection) Connector.open(locator, Connector.READ);
            try {
                InputStream in = c.openInputStream();
                byte[] data = StandInPlayer.readAll(in);
                in.close();
                p = mediaPlayer(data, mediaType(null, locator));
            } finally {
                c.close();
            }
        } else {
            throw new MediaException("Unsupported locator: " + locator);
        }
        MIDletBridge.addMediaPlayer(p);
        return p;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            MIDletBridge.addMediaPlayer(midi);
            return midi;
        }
        if (type != null && !contains(MEDIA_TYPES, type)) {
            throw new MediaException("Unsupported content type: " + type);
        }
        Player p = new StandInPlayer(stream, null, type);
        MIDletBridge.addMediaPlayer(p);
        return p;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }

    private static Player mediaPlayer(byte[] data, String type) throws IOException, MediaException {
        if ("audio/midi".equals(type)) {
            return createPlayer(new ByteArrayInputStream(data), type);
        }
        return new StandInPlayer(null, data, type);
    }

    /** The media type from an HTTP Content-Type (when it names media) or the locator's extension. */
    private static String mediaType(String header, String locator) {
        if (header != null) {
            String h = header.indexOf(';') == -1 ? header : header.substring(0, header.indexOf(';'));
            h = h.trim().toLowerCase();
            if (contains(MEDIA_TYPES, h)) {
                return h;
            }
        }
        String l = locator.toLowerCase();
        if (l.indexOf('?') != -1) {
            l = l.substring(0, l.indexOf('?'));
        }
        String[][] ext = {
            {".3gp", "video/3gpp"}, {".3gpp", "video/3gpp"}, {".mp4", "video/mp4"}, {".mpg", "video/mpeg"},
            {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".amr", "audio/amr"}, {".aac", "audio/aac"},
            {".m4a", "audio/mp4"}, {".mid", "audio/midi"}, {".midi", "audio/midi"},
            {".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".gif", "image/gif"}
        };
        for (int i = 0; i < ext.length; i++) {
            if (l.endsWith(ext[i][0])) {
                return ext[i][1];
            }
        }
        return null;
    }

    private static boolean contains(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static String[] copy(String[] a) {
        String[] c = new String[a.length];
        System.arraycopy(a, 0, c, 0, a.length);
        return c;
    }
}

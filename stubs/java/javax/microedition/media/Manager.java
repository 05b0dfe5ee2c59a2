/*
 * Stand-in for javax.microedition.media.Manager. It shadows MicroEmulator 2.0.4's own
 * (microemu-midp), whose createPlayer returns null for every locator: this class comes
 * first on the class path. Its players are the camera, microphone and media player
 * stand-in (StandInPlayer): capture://image, capture://video, capture://audio, http://
 * media and media streams.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import standin.MediaFactory;

public final class Manager {

    /** The types the media player stand-in takes (it decodes none), whatever the protocol. */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/wav", "audio/amr", "audio/mpeg", "video/3gpp", "video/mp4",
            "image/png", "image/jpeg", "image/gif"};
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.equals("capture://image")) {
            return new StandInPlayer("image/jpeg", true, Player.TIME_UNKNOWN);
        } else if (locator.equals("capture://video")) {
            return new StandInPlayer("video/3gpp", true, Player.TIME_UNKNOWN);
        } else if (locator.equals("capture://audio")) {
            return new StandInPlayer("audio/wav", true, Player.TIME_UNKNOWN);
        } else if (!locator.startsWith("http://")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        URLConnection c = new URL(locator).openConnection();
        InputStream in = c.getInputStream();
        try {
            return createPlayer(in, c.getContentType());
        } finally {
            in.close();
        }
    }

    /** A media player of the given type, as long as its bytes last at MediaFactory's fixed rate. */
    public static Player createPlayer(InputStream stream, String type) throws IOException {
        long length = 0;
        byte[] buf = new byte[4096];
        for (int n = stream.read(buf); n != -1; n = stream.read(buf)) {
            length += n;
        }
        return new StandInPlayer(type, false, MediaFactory.durationMicros(length));
    }
}

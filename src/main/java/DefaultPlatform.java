import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.control.VideoControl;

/**
 * The MIDP 2.0 platform with JSR-135 video: the peer of a Player is its VideoControl, shown as
 * direct video on Display2's canvas at the place of its ObjectNode. Saved peers are kept by key,
 * so loading the same player again gives the same control.
 */
public final class DefaultPlatform extends Platform {
    private Hashtable saved = new Hashtable();

    public final Object load(Object key) {
        Object value = saved.get(key);
        if (value != null) {
            return value;
        }
        VideoControl video = (VideoControl) ((Controllable) key).getControl("VideoControl");
        if (video != null) {
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Display2.getInstance().canvas);
        }
        return video;
    }

    public final void paint(ObjectNode node, boolean dirty, Object value) {
        ((VideoControl) value).setDisplayLocation(node.getAbsoluteX(), node.getAbsoluteY());
    }

    /** The source width of a video, or the clip x of a drawing target (see Graphics). */
    public final int getWidth(Object value) {
        if (value instanceof VideoControl) {
            return ((VideoControl) value).getSourceWidth();
        }
        return super.getWidth(value);
    }

    /** The source height of a video, or what Graphics gives for a target or font. */
    public final int getHeight(Object value) {
        if (value instanceof VideoControl) {
            return ((VideoControl) value).getSourceHeight();
        }
        return super.getHeight(value);
    }

    public final void setActive(Object value, boolean active) {
        ((VideoControl) value).setVisible(active);
    }

    public final void save(Object key, Object value) {
        saved.put(key, value);
    }

    // the peer is hidden as it leaves the store
    public final void remove(Object key) {
        Object value = saved.remove(key);
        if (value != null) {
            ((VideoControl) value).setVisible(false);
        }
    }
}

/**
 * Loads bundled images on demand by index into resourcePaths and keeps them in a static array
 * shared by all callers. getImage creates the array on first use and loads each slot once.
 * releaseImage and releaseAll clear slots and request garbage collection, so later getImage calls
 * load those images again.
 */
public final class IconLoader {
    public static Image2[] cache;
    /**
     * An image's index is its position in this list; /menu.png appears at 10 and at 64, two
     * separate slots that load separately.
     */
    private static String[] resourcePaths = { "/splash.png", "/background.png", "/camera.png", "/camera_sel.png",
            "/video.png", "/video_sel.png", "/memory.png", "/memory_sel.png", "/recording.png",
            "/recording_sel.png", "/menu.png", "/menu_sel.png", "/dir.png", "/file.png", "/recent_tab.png",
            "/recent_tab_sel.png", "/friends_tab.png", "/friends_tab_sel.png", "/twitter_tab.png",
            "/twitter_tab_sel.png", "/animation.png", "/thumbnail.png", "/twiteract.png", "/user_icon.png",
            "/password_icon.png", "/bird.png", "/login.png", "/top.png", "/bottom.png", "/left.png",
            "/right.png", "/top_left.png", "/top_right.png", "/bottom_left.png", "/bottom_right.png",
            "/middle.png", "/scroll_ball.png", "/arrow_left.png", "/arrow_right.png", "/tab_bar.png",
            "/friends_icon.png", "/recent_icon.png", "/record_icon.png", "/audio_thumbnail.png",
            "/audio_icon.png", "/video_icon.png", "/image_icon.png", "/play_btn.png", "/play_btn_sel.png",
            "/pause_btn.png", "/pause_btn_sel.png", "/stop_btn.png", "/stop_btn_sel.png", "/fwd_btn.png",
            "/fwd_btn_sel.png", "/reverse_btn.png", "/reverse_btn_sel.png", "/timeline_background.png",
            "/arrow.png", "/mytweets_icon.png", "/camera_small.png", "/video_small.png",
            "/recording_small.png", "/memory_small.png", "/menu.png", "/copyright.png" };

    public static Image2 getImage(int index) {
        if (cache == null) {
            cache = new Image2[resourcePaths.length];
        }
        try {
            if (cache[index] == null) {
                // A failed load leaves the slot null, so null is returned and the load is tried
                // again on the next call.
                cache[index] = Image2.load(resourcePaths[index]);
            }
        } catch (Exception e) {
        }
        // An index outside the list fails inside the try, is caught, and fails again here, where
        // the ArrayIndexOutOfBoundsException escapes.
        return cache[index];
    }

    // getImage under the name the screens call
    public static Image2 get(int index) { return getImage(index); }

    public static void releaseImage(int index) {
        // Negative indices are ignored, and cache must already exist, so getImage has to have run
        // first.
        if ((index >= 0) && (cache[index] != null)) {
            cache[index] = null;
        }
        System.gc();
    }

    public static void releaseAll() {
        if (cache != null) {
            for (int i = 0; i < cache.length; i++) {
                // shouldRelease always returns true, so every slot is cleared.
                if (shouldRelease(i)) {
                    cache[i] = null;
                    System.gc();
                }
            }
        }
        System.gc();
    }

    private static boolean shouldRelease(int index) {
        return true;
    }
}

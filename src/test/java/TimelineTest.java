/*
 * Drives the running app with key presses against the harness's service to check the timeline
 * pages, post details, the media player, retweet and reply. The app is started and logged in once
 * for the class. Each test returns to the home screen through backHome, so every test can begin
 * there. Expected rows come from the service's own timeline lists for the logged-in user. Tests
 * that change a post or user on the service restore it in finally, so later tests see the original
 * data.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInService.Post;
import standin.StandInService.User;

/**
 * Issue 6: the timelines, a post's details and media, retweet and reply, logged in as alice
 * (who follows bob and carol). Each test starts and ends on the home screen.
 */
public class TimelineTest {

    /**
     * Runs once per class, so all tests share one logged-in app and must leave it on the home
     * screen.
     */
    @BeforeClass
    public static void startApp() throws Exception {
        AppHarness.startLoggedIn();
    }

    @Test
    public void showsThreePagesSwitchedWithLeftRightAndRefreshes() throws Exception {
        MediaScreen m = openTimelines();
        Post first = timeline("friends").get(0);
        // The title is the author, a separator and an age in minutes. The regex accepts any minute
        // count, because the age depends on the post's time.
        assertTrue(row(m, 0).title, row(m, 0).title.matches(first.fromUser + " \\| \\d min ago"));
        assertEquals(first.text, row(m, 0).subtitle);
        // assertSame demands the very icon object IconLoader returns for index 46, not an equal
        // copy.
        assertSame(IconLoader.get(46), row(m, 0).typeIcon);
        // Kept so the header icon change can be detected after switching pages.
        Image2 friendsIcon = m.headerBar.titleImage;
        // the thumbnail comes over HTTP in the background
        AppHarness.waitFor("the first thumbnail", 15000, () -> AppHarness.service.requests()
                .contains("GET http://media.example/thumbs/" + first.id + ".jpg") && row(m, 0).image.getHeight() < 50);
        // Moves the selection from row 0 to row 1.
        AppHarness.key(AppHarness.DOWN);
        assertEquals(1, m.mediaList.getSelectedIndex());
        // the rows are not painted over in black
        java.awt.image.BufferedImage shot = AppHarness.screenshot();
        // Samples one column 20 px inside the list's right edge and counts only fully opaque black
        // pixels.
        int black = 0;
        for (int y = m.mediaList.getY(); y < m.mediaList.getY() + m.mediaList.getHeight(); y++) {
            black += shot.getRGB(m.mediaList.getX() + m.mediaList.getWidth() - 20, y) == 0xff000000 ? 1 : 0;
        }
        // Passes while under a quarter of the column is black; for example, a 200-px-high list
        // allows at most 49.
        assertTrue(black + " black pixels", black < m.mediaList.getHeight() / 4);

        // RIGHT steps from the friends page to the public page, and a second RIGHT goes to the own
        // page.
        AppHarness.key(AppHarness.RIGHT);
        waitForRows(m, "public");
        // each page has its header icon (set after the rows)
        AppHarness.waitFor("the public page's icon", 5000, () -> m.headerBar.titleImage != friendsIcon);
        Image2 publicIcon = m.headerBar.titleImage;
        // the first link of a text is cut out
        int pier = indexOf(timeline("public"), "Waves at the pier");
        assertEquals("Waves at the pier", row(m, pier).subtitle);

        AppHarness.key(AppHarness.RIGHT);
        waitForRows(m, "user");
        AppHarness.waitFor("the own page's icon", 5000, () -> m.headerBar.titleImage != publicIcon);
        // Also compared with the friends icon, so the own page may not reuse the first page's
        // icon.
        assertNotSame(friendsIcon, m.headerBar.titleImage);
        // the own page shows the status instead of the author
        Post mine = timeline("user").get(0);
        // The own page's title starts with the media status, here the service's PUBLISHED value.
        assertTrue(row(m, 0).title.startsWith("PUBLISHED | "));

        // Refresh (task 24) loads the page again
        mine.mediaStatus = "PROCESSING";
        // The status was changed on the service before Refresh. finally puts back PUBLISHED, which
        // waitForRows expects for the own page.
        try {
            // The left soft button must carry string 10, the label also used from the menu as
            // Refresh.
            assertEquals(AppHarness.app().getString(10), m.getSoftButton(0).text);
            AppHarness.key(AppHarness.SOFT_LEFT);
            // Waits until this same screen is current, has rows, and its first row shows the new
            // status.
            AppHarness.waitFor("the refreshed page", 15000, () -> AppHarness.current() == m
                    && m.mediaList.model.size() > 0 && row(m, 0).title.startsWith("PROCESSING | "));
        } finally {
            mine.mediaStatus = "PUBLISHED";
        }

        // LEFT goes back to the public page before backHome, which handles either soft button
        // layout.
        AppHarness.key(AppHarness.LEFT);
        waitForRows(m, "public");
        backHome();
    }

    /** Back at once: the thumbnail loader, released while it waits, ends without a trace. */
    @Test
    public void backAtOnceEndsTheThumbnailLoaderQuietly() throws Exception {
        // System.err is redirected, so a stack trace printed while the loader ends can be searched
        // afterwards.
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try {
            // Takes the first loader thread right after opening, while thumbnails may still be
            // loading.
            Thread loader = openTimelines().loaderThreads[0];
            backHome();
            // Waits up to 5 s for the loader to end; finally restores System.err even if this
            // throws.
            loader.join(5000);
        } finally {
            System.setErr(old);
        }
        // The captured text is the failure message, so a trace naming LoaderThread shows up in the
        // report.
        assertFalse(err.toString(), err.toString().contains("LoaderThread"));
    }

    /** After the client's reset (Back during a load) the public and own pages load without the friends page first. */
    @Test
    public void publicAndOwnPagesLoadAfterAReset() throws Exception {
        TwiteractClient client = AppHarness.app().session.client;
        // reset is called on the logged-in session's own client. Each timeline call must then
        // return a body opening a result array.
        client.reset();
        assertTrue(new String(client.getPublicTimeline(), "UTF-8").startsWith("{\"result\":["));
        assertTrue(new String(client.getUserTimeline(), "UTF-8").startsWith("{\"result\":["));
    }

    /** A thumbnail that would pass the store's free space starts the image store over, empty. */
    @Test
    public void aFullImageStoreStartsOver() throws Exception {
        // The thumbnail URL of the first friends post, which the service serves.
        String url = "http://media.example/thumbs/" + timeline("friends").get(0).id + ".jpg";
        // The first download stores one record under the name "first".
        ImageCache.getInstance().downloadToCache(url, "first");
        // Setting availableSize to 0 makes any further thumbnail exceed the free space.
        ImageCache.getInstance().availableSize = 0;
        // The second download must still return data. Exactly one record is then left in the
        // store, so the earlier one was not kept beside it.
        assertNotNull(ImageCache.getInstance().downloadToCache(url, "second"));
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("image_store", false);
        try {
            assertEquals(1, store.getNumRecords());
        } finally {
            // The store is closed in finally, even when the count assertion fails.
            store.closeRecordStore();
        }
    }

    /** Also: an empty page shows its "no posts" text, a page that failed its error text. */
    @Test
    public void emptyAndFailedPagesShowTheirText() throws Exception {
        // Kept so finally can restore the password and follow list.
        User alice = AppHarness.service.user("alice");
        try {
            // following only someone without posts: the friends page is empty
            AppHarness.service.addUser("alice", "alice123").following.add("nobody");
            MediaScreen m = openPage();
            // The message label must be placed on the screen and show string 38.
            AppHarness.waitFor("the empty page", 15000, () -> m.getComponentIndex(m.messageLabel) != -1
                    && m.messageLabel.text.equals(AppHarness.app().getString(38)));
            backHome();

            // the service refuses the login: the pages fail
            AppHarness.service.addUser("alice", "changed");
            // The app still logs in with the old password, which the service now refuses.
            MediaScreen failed = openPage();
            // String 52 must replace the rows on the failed page.
            AppHarness.waitFor("the failed page", 15000, () -> failed.getComponentIndex(failed.messageLabel) != -1
                    && failed.messageLabel.text.equals(AppHarness.app().getString(52)));
            backHome();
        } finally {
            // Re-adding the user with the old password, then copying the follow list back,
            // restores the account for the other tests.
            AppHarness.service.addUser("alice", alice.password).following.addAll(alice.following);
        }
    }

    @Test
    public void detailsShowThePostAndItsDownloadedImage() throws Exception {
        MediaScreen m = openTimelines();
        Post first = timeline("friends").get(0);
        // The selection starts at row 0, so SELECT opens the first post's details.
        AppHarness.key(AppHarness.SELECT);
        PickerScreen details = AppHarness.waitForScreen(PickerScreen.class, 15000);
        assertEquals(first.fromUser, details.authorLabel.text);
        assertTrue(details.timeLabel.text.matches("\\d min ago"));
        assertEquals(first.text, details.textBox.text);
        assertEquals("IMAGE", details.typeLabel.text);

        AppHarness.key(AppHarness.SOFT_LEFT); // Open (task 47)
        TextScreen shown = AppHarness.waitForScreen(TextScreen.class, 15000);
        assertNotNull(shown.imageView);
        // The shown image must be 240 px wide.
        assertEquals(240, shown.imageView.icon.getWidth());
        // The saved file must equal the service's media byte for byte.
        assertArrayEquals(first.media(), Files.readAllBytes(saved(first.id + ".jpg").toPath()));

        AppHarness.key(AppHarness.SOFT_LEFT); // Back
        AppHarness.waitForScreen(PickerScreen.class, 5000);
        AppHarness.key(AppHarness.SOFT_RIGHT); // Back
        // Back from details must return the very MediaScreen left earlier, not a new one.
        assertSame(m, AppHarness.waitForScreen(MediaScreen.class, 5000));
        backHome();
    }

    @Test
    public void playsAudioAndVideoInThePlayer() throws Exception {
        MediaScreen m = openTimelines();
        // Posts are found by text prefix, so the test does not rely on their positions.
        Post audio = timeline("friends").get(indexOf(timeline("friends"), "Street musician"));
        Player player = play(m, audio);
        // select pauses and plays, up raises the volume
        AppHarness.key(AppHarness.SELECT);
        // In MMAPI, a paused player is PREFETCHED and a playing one is STARTED.
        AppHarness.waitFor("the pause", 5000, () -> player.getState() == Player.PREFETCHED);
        AppHarness.key(AppHarness.SELECT);
        AppHarness.waitFor("the play", 5000, () -> player.getState() == Player.STARTED);
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        int level = volume.getLevel();
        AppHarness.key(AppHarness.UP);
        // One UP press raises the level by exactly 10; for example, 50 becomes 60.
        assertEquals(level + 10, volume.getLevel());
        // left seeks back
        AppHarness.waitFor("some playing", 5000, () -> player.getMediaTime() > 2000000);
        long at = player.getMediaTime();
        AppHarness.key(AppHarness.LEFT);
        // Only an earlier time than before the press is required, not a set step.
        AppHarness.waitFor("the seek back", 3000, () -> player.getMediaTime() < at);
        closePlayer(player);

        AppHarness.key(AppHarness.SOFT_RIGHT); // Back to the timelines
        AppHarness.waitForScreen(MediaScreen.class, 5000);
        Post video = timeline("friends").get(indexOf(timeline("friends"), "Kids playing"));
        Player videoPlayer = play(m, video);
        // The video must be played as 3GPP.
        assertEquals("video/3gpp", videoPlayer.getContentType());
        closePlayer(videoPlayer);
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitForScreen(MediaScreen.class, 5000);
        backHome();
    }

    @Test
    public void aTapOnTheProgressBarOfMediaThatFailsIsLetBe() throws Exception {
        MediaScreen m = openTimelines();
        Post video = timeline("friends").get(indexOf(timeline("friends"), "Kids playing"));
        openDetails(m, video);
        int id = video.id;
        // With the id negated, the service has no media for the post; finally puts the id back.
        video.id = -id; // its media is gone from the service
        try {
            AppHarness.key(AppHarness.SOFT_LEFT); // Open
            AppHarness.waitFor("the player", 15000, () -> AppHarness.display().getCurrent() instanceof VideoPlayerCanvas);
            VideoPlayerCanvas canvas = (VideoPlayerCanvas) AppHarness.display().getCurrent();
            // Reflection reads the canvas's private failure flag and the progress bar's y
            // position.
            java.lang.reflect.Field failed = VideoPlayerCanvas.class.getDeclaredField("errorOccurred");
            java.lang.reflect.Field bar = VideoPlayerCanvas.class.getDeclaredField("progressY");
            failed.setAccessible(true);
            bar.setAccessible(true);
            // The tap comes only after the player reports the failure.
            AppHarness.waitFor("the failure", 10000, () -> failed.getBoolean(canvas));
            String errors = AppHarness.errorsOf(() -> {
                // Taps at x 20, 1 px below the bar's top.
                AppHarness.display().pointerPressed(20, bar.getInt(canvas) + 1);
                // Gives the tap time to be handled before the collected errors are checked.
                Thread.sleep(300);
                return null;
            });
            assertFalse(errors, errors.contains("NullPointerException"));
        } finally {
            video.id = id;
        }
        AppHarness.key(AppHarness.SOFT_RIGHT); // Back to the details
        AppHarness.waitForScreen(PickerScreen.class, 5000);
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitForScreen(MediaScreen.class, 5000);
        backHome();
    }

    @Test
    public void retweetsAndRefreshesThePage() throws Exception {
        MediaScreen m = openTimelines();
        Post first = timeline("friends").get(0);
        // Friends-timeline requests are counted first, so the refresh shows as exactly one more.
        int loads = count("friends_timeline");
        // String 8 is the menu label used for retweet.
        AppHarness.menu(AppHarness.app().getString(8));
        AlertScreen alert = AppHarness.app().alertScreen;
        // Waits until the alert's form is current and its title is string 23.
        AppHarness.waitFor("the retweeted alert", 15000, () -> alert.form != null && AppHarness.current() == alert.form
                && alert.title.text.equals(AppHarness.app().getString(23)));
        // The service's last recorded retweet must be for the first post, which is selected.
        assertEquals(first.id, AppHarness.service.retweets().get(AppHarness.service.retweets().size() - 1).postId);

        // The left soft key on the alert leads back to the timelines.
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitFor("the refresh", 15000, () -> count("friends_timeline") == loads + 1
                && AppHarness.current() == m && m.mediaList.model.size() == timeline("friends").size());
        backHome();
    }

    @Test
    public void repliesWithAPhotoAndShowsTheTimelinesAgain() throws Exception {
        MediaScreen m = openTimelines();
        Post first = timeline("friends").get(0);
        // String 9 is the reply label that replyIsNotOfferedOnOnesOwnPost also checks for.
        AppHarness.menu(AppHarness.app().getString(9));
        RecordScreen capture = AppHarness.waitForScreen(RecordScreen.class, 10000);
        // Reply reuses the app's replyScreen instance.
        assertSame(AppHarness.app().replyScreen, capture);
        // The reply screen has four thumbnails, while openPage needs the home screen's index 4.
        assertEquals(4, capture.thumbnails.length);
        // Waits for mode 0 and a ready camera before SELECT captures.
        AppHarness.waitFor("the camera", 10000, () -> capture.mode == 0 && capture.cameraReady);

        AppHarness.key(AppHarness.SELECT);
        MainScreen main = AppHarness.waitForScreen(MainScreen.class, 10000);
        AppHarness.key(AppHarness.SOFT_LEFT); // Next
        AppHarness.waitFor("the message box", 5000, () -> main.form != null && main.getFocused() == main.form);
        AppHarness.key(AppHarness.SELECT);
        AppHarness.waitFor("the native text editor", 5000, () -> AppHarness.display().getCurrent() instanceof TextBox);
        TextBox box = (TextBox) AppHarness.display().getCurrent();
        // The editor is prefilled with @ and the author's name.
        assertTrue(box.getString(), box.getString().startsWith("@" + first.fromUser));
        box.setString(box.getString() + " nice");
        // OK leaves the native editor, and the edited text returns to the compose screen.
        AppHarness.command(box, "OK");
        AppHarness.waitForScreen(MainScreen.class, 5000);

        // Counted just before Send, so the refresh after the posted alert is exactly one more.
        int loads = count("friends_timeline");
        AppHarness.key(AppHarness.SOFT_LEFT); // Send
        AlertScreen alert = AppHarness.app().alertScreen;
        AppHarness.waitFor("the posted alert", 15000, () -> alert.form != null && AppHarness.current() == alert.form
                && alert.title.text.equals(AppHarness.app().getString(18)));
        // The newest post on the own timeline must be the reply just sent.
        Post reply = timeline("user").get(0);
        assertEquals("@" + first.fromUser + " nice", reply.text);
        // The reply must point to the status id of the post it answers.
        assertEquals(first.statusId, reply.inReplyToStatusId);

        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitFor("the refreshed timelines", 15000, () -> count("friends_timeline") == loads + 1
                && AppHarness.current() == m);
        AppHarness.waitForScreen(MediaScreen.class, 5000);
        backHome();
    }

    @Test
    public void replyIsNotOfferedOnOnesOwnPost() throws Exception {
        MediaScreen m = openTimelines();
        // Works on the public page, whose newest post can be made the user's own.
        AppHarness.key(AppHarness.RIGHT);
        waitForRows(m, "public");
        Post newest = timeline("public").get(0);
        String author = newest.fromUser;
        // The author is changed on the service before Refresh, and finally restores it once the
        // refreshed row shows it.
        newest.fromUser = "alice";
        try {
            AppHarness.menu(AppHarness.app().getString(10)); // Refresh
            AppHarness.waitFor("alice's post first", 15000, () -> AppHarness.current() == m
                    && m.mediaList.model.size() > 0 && row(m, 0).title.startsWith("alice | "));
        } finally {
            newest.fromUser = author;
        }
        // not as the first row of the fresh page, nor when the selection comes back to it
        String reply = AppHarness.app().getString(9);
        // Reply must be missing while the user's own post is selected.
        assertFalse(offers(m, reply));
        AppHarness.key(AppHarness.DOWN);
        // On row 1, reply is offered only when that row is not the user's too.
        assertEquals(!row(m, 1).title.startsWith("alice | "), offers(m, reply));
        AppHarness.key(AppHarness.UP);
        // Moving back to the own post must remove reply again.
        assertFalse(offers(m, reply));
        backHome();
    }

    // ------------------------------------------------------------------ helpers

    /** Home -> menu thumbnail -> overlay "Timelines" -> OK; waits for the friends page's rows. */
    private static MediaScreen openTimelines() throws Exception {
        MediaScreen m = openPage();
        waitForRows(m, "friends");
        return m;
    }

    /**
     * Moves the focus along the home thumbnails to index 4: RIGHT while the focus is before it,
     * LEFT otherwise. For example, from index 1 it takes three RIGHT presses.
     */
    private static MediaScreen openPage() throws Exception {
        RecordScreen home = AppHarness.waitForScreen(RecordScreen.class, 15000);
        while (home.getFocused() != home.thumbnails[4]) {
            // A focus outside the array gives -1, which also steers RIGHT.
            int at = Arrays.asList(home.thumbnails).indexOf(home.getFocused());
            AppHarness.key(at < 4 ? AppHarness.RIGHT : AppHarness.LEFT);
        }
        AppHarness.key(AppHarness.SELECT);
        AppHarness.waitFor("the overlay", 5000, () -> AppHarness.current() instanceof Panel);
        // The overlay's first option must be string 28, the entry OK then chooses.
        assertEquals(AppHarness.app().getString(28), home.playbackOptions.model.getItem(0));
        AppHarness.key(AppHarness.SOFT_LEFT); // OK on the first option
        return AppHarness.waitForScreen(MediaScreen.class, 15000);
    }

    /** Waits until the current page lists the service's timeline of that name. */
    private static void waitForRows(final MediaScreen m, String which) throws Exception {
        // The count comes from the service's list, so the wait ends only when every row is listed.
        final int n = timeline(which).size();
        // Own-page titles start with the status instead of an author, so "user" expects PUBLISHED.
        final String first = which.equals("user") ? "PUBLISHED" : timeline(which).get(0).fromUser;
        AppHarness.waitFor(which + " rows", 15000, () -> m.getComponentIndex(m.mediaList) != -1
                && m.mediaList.model.size() == n && row(m, 0).title.startsWith(first + " | "));
    }

    private static List<Post> timeline(String which) {
        // The service's posts for that page name, as seen by the logged-in user.
        return AppHarness.service.timeline(which, "alice");
    }

    private static int indexOf(List<Post> posts, String text) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).text.startsWith(text)) {
                return i;
            }
        }
        // A missing post fails the test here rather than returning -1.
        throw new AssertionError("no post " + text);
    }

    /** Whether the screen's menu holds the command with that label. */
    private static boolean offers(MediaScreen m, String label) throws Exception {
        // Reads ScreenContainer's private commands vector by reflection; each element is cast to
        // MenuItem.
        java.lang.reflect.Field f = ScreenContainer.class.getDeclaredField("commands");
        f.setAccessible(true);
        for (Object c : (java.util.Vector<?>) f.get(m)) {
            if (((MenuItem) c).label.equals(label)) {
                return true;
            }
        }
        return false;
    }

    private static MediaItem row(MediaScreen m, int i) {
        // Rows are cast to MediaItem to reach their title, subtitle, icon and image.
        return (MediaItem) m.mediaList.model.getItem(i);
    }

    private static int count(String call) {
        int n = 0;
        for (String r : AppHarness.service.requests()) {
            // Counts every request whose text contains the call name anywhere.
            if (r.indexOf(call) != -1) {
                n++;
            }
        }
        return n;
    }

    /** The file a download was saved to: AppConfig.storagePath + "tvider/" + name. */
    private static File saved(String name) {
        return new File(System.getProperty("user.home") + "/.microemulator/filesystem/"
                + AppConfig.storagePath.substring("file:///".length()) + "tvider/" + name);
    }

    /** Selects the post on the friends page, opens it (task 63) and plays it (task 58). */
    private static Player play(MediaScreen m, Post post) throws Exception {
        openDetails(m, post);
        AppHarness.key(AppHarness.SOFT_LEFT); // Open
        AppHarness.waitFor("the player", 15000, () -> AppHarness.display().getCurrent() instanceof VideoPlayerCanvas);
        VideoPlayerCanvas canvas = (VideoPlayerCanvas) AppHarness.display().getCurrent();
        java.lang.reflect.Field f = VideoPlayerCanvas.class.getDeclaredField("player");
        f.setAccessible(true);
        // The player field can still be null while the canvas starts, so it is checked before its
        // state is read.
        AppHarness.waitFor("playing", 10000, () -> f.get(canvas) != null && ((Player) f.get(canvas)).getState() == Player.STARTED);
        // The played media must also have been saved under AppConfig.fileName.
        assertTrue(saved(AppConfig.fileName).isFile());
        return (Player) f.get(canvas);
    }

    /** Selects the post on the friends page and opens its details (task 63). */
    private static void openDetails(MediaScreen m, Post post) throws Exception {
        // The selection moves one row per key until it reaches the post's index in the friends
        // list.
        int i = timeline("friends").indexOf(post);
        while (m.mediaList.getSelectedIndex() != i) {
            AppHarness.key(m.mediaList.getSelectedIndex() < i ? AppHarness.DOWN : AppHarness.UP);
        }
        AppHarness.key(AppHarness.SELECT);
        PickerScreen details = AppHarness.waitForScreen(PickerScreen.class, 15000);
        // The details' type label must equal the post's media type.
        assertEquals(post.mediaType, details.typeLabel.text);
    }

    /** Back (right soft key) closes the player and shows the details again. */
    private static void closePlayer(Player player) throws Exception {
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitForScreen(PickerScreen.class, 5000);
        // Back must close the player, not only pause it.
        assertEquals(Player.CLOSED, player.getState());
    }

    /** Back from the timelines to the home screen. */
    private static void backHome() throws Exception {
        // The cast fails unless a MediaScreen is current.
        MediaScreen m = (MediaScreen) AppHarness.current();
        // If the right soft button shows string 2, it is pressed; otherwise the same command is
        // chosen from the menu.
        if (m.getSoftButton(1).text.equals(AppHarness.app().getString(2))) {
            AppHarness.key(AppHarness.SOFT_RIGHT);
        } else {
            AppHarness.menu(AppHarness.app().getString(2));
        }
        // Returns once the home screen is current again.
        AppHarness.waitForScreen(RecordScreen.class, 10000);
    }
}

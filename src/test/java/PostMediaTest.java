import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInService;

/**
 * Issue 4: the home screen's thumbnails; post a photo (and discard one), a video and a sound clip.
 * Each test starts and ends on the home screen.
 */
public class PostMediaTest {

    @BeforeClass
    public static void startApp() throws Exception {
        AppHarness.startLoggedIn();
    }

    @Test
    public void eachThumbnailShowsItsHintAndStartsItsDevice() throws Exception {
        String[] types = {"image/jpeg", "video/3gpp", "audio/wav", null, null};
        for (int i = 0; i < 5; i++) {
            RecordScreen home = choose(i);
            assertEquals(AppHarness.app().getString(30 + i), home.countdownLabel.text);
            if (types[i] == null) {
                assertNull(home.player);
            } else {
                assertEquals(Player.STARTED, home.player.getState());
                assertEquals(types[i], home.player.getContentType());
                // the camera shows in the preview; the microphone has none
                assertEquals(i < 2, home.videoItem != null && home.items.contains(home.videoItem));
            }
        }
    }

    @Test
    public void postsAPhoto() throws Exception {
        choose(0);
        AppHarness.key(AppHarness.SELECT);
        MainScreen main = AppHarness.waitForScreen(MainScreen.class, 10000);
        byte[] shot = AppConfig.snapshot.clone();
        AppHarness.waitFor("the picture", 5000, () -> main.imageView.icon != null);

        AppHarness.key(AppHarness.SOFT_LEFT); // Next
        AppHarness.waitFor("the message box", 5000, () -> main.form != null && main.getFocused() == main.form);
        assertEquals("110", main.footer.text);
        // the form body's own characters arrive as typed
        AppHarness.type("A photo & 1+1=2 100%");
        assertEquals("90", main.footer.text);

        AppHarness.key(AppHarness.SOFT_LEFT); // Send
        closePostedAlert();

        StandInService.Post post = AppHarness.service.timeline("user", "alice").get(0);
        assertEquals("A photo & 1+1=2 100%", post.text);
        assertEquals("IMAGE", post.mediaType);
        assertArrayEquals(shot, post.media());
        assertTrue(AppHarness.service.timeline("public", "alice").contains(post));
    }

    @Test
    public void discardAsksAndYesGoesHome() throws Exception {
        int posts = AppHarness.service.posts().size();
        choose(0);
        AppHarness.key(AppHarness.SELECT);
        MainScreen main = AppHarness.waitForScreen(MainScreen.class, 10000);

        AppHarness.key(AppHarness.SOFT_RIGHT); // Back
        waitForDialog(main, 66);
        AppHarness.key(AppHarness.SOFT_RIGHT); // No
        AppHarness.waitForScreen(MainScreen.class, 5000);

        AppHarness.key(AppHarness.SOFT_RIGHT);
        waitForDialog(main, 66);
        AppHarness.key(AppHarness.SOFT_LEFT); // Yes
        AppHarness.waitForScreen(RecordScreen.class, 10000);
        assertEquals(posts, AppHarness.service.posts().size());
    }

    @Test
    public void postsAVideo() throws Exception {
        byte[] video = record(1, 1);
        assertEquals("video/3gpp", AppConfig.mimeType);
        sendRecording("A video", null);
        StandInService.Post post = AppHarness.service.timeline("user", "alice").get(0);
        assertEquals("A video", post.text);
        assertEquals("VIDEO", post.mediaType);
        assertArrayEquals(video, post.media());
    }

    /** Also: a recording larger than one chunk goes up in several, the progress shows each one's share. */
    @Test
    public void postsASoundClipInChunks() throws Exception {
        // 5 s of 8 kHz sound: about 40000 bytes
        byte[] sound = record(2, 16);
        assertEquals("audio/wav", AppConfig.mimeType);
        assertEquals(".wav", AppConfig.fileExtension);
        assertTrue(sound.length > 32768);
        assertEquals(Player.STARTED, ((AudioPreviewScreen) AppHarness.current()).player.getState());
        // the second chunk starts at 32768
        sendRecording("A sound", 32768 * 100 / sound.length + "%");
        StandInService.Post post = AppHarness.service.timeline("user", "alice").get(0);
        assertEquals("A sound", post.text);
        assertEquals("AUDIO", post.mediaType);
        assertArrayEquals(sound, post.media());
        StandInService.Upload upload = AppHarness.service.uploads().get(AppHarness.service.uploads().size() - 1);
        assertEquals((sound.length + 32767) / 32768, upload.chunks);
        assertTrue(upload.fileName.endsWith(".wav"));
    }

    /** Focuses thumbnail i on the home screen and waits for its device. */
    private static RecordScreen choose(int i) throws Exception {
        RecordScreen home = AppHarness.waitForScreen(RecordScreen.class, 10000);
        while (home.getFocused() != home.thumbnails[i]) {
            int at = Arrays.asList(home.thumbnails).indexOf(home.getFocused());
            AppHarness.key(at < i ? AppHarness.RIGHT : AppHarness.LEFT);
        }
        AppHarness.waitFor("thumbnail " + i, 10000, () -> home.mode == i && home.cameraReady);
        return home;
    }

    /** Records with thumbnail i until the bar shows percent, stops, and returns the recording the preview plays. */
    private static byte[] record(int i, int percent) throws Exception {
        RecordScreen home = choose(i);
        AppHarness.key(AppHarness.SELECT);
        AppHarness.waitFor("the recording", 10000, () -> home.progressBar.percent >= percent);
        // the bars fill in another colour than their own
        assertNotEquals(home.progressBar.getStyle().backgroundColor, home.progressBar.getStyle().getParentBackgroundColor());
        AppHarness.key(AppHarness.SOFT_LEFT); // Stop
        AudioPreviewScreen preview = AppHarness.waitForScreen(AudioPreviewScreen.class, 10000);
        // the progress bar follows the recording
        AppHarness.waitFor("the playback", 10000, () -> preview.progressBar.percent > 0);
        assertNotEquals(preview.progressBar.getStyle().backgroundColor, preview.progressBar.getStyle().getParentBackgroundColor());
        // the bar sits inside the screen's padding, as wide as the room between both sides
        Container screen = preview.progressBar.container;
        assertEquals(screen.getStyle().getPadding(1), preview.progressBar.getX());
        assertEquals(screen.getLayoutWidth() - screen.getStyle().getPadding(1) - screen.getStyle().getPadding(3),
                preview.progressBar.getWidth());
        return AppConfig.mediaData.clone();
    }

    /** Stops the preview, types the message and sends it; with a percentage, waits for it on the progress. */
    private static void sendRecording(String text, String progress) throws Exception {
        AudioPreviewScreen preview = (AudioPreviewScreen) AppHarness.current();
        AppHarness.key(AppHarness.SOFT_LEFT); // Next
        AppHarness.waitFor("the message box", 5000, () -> preview.getFocused() == preview.content);
        AppHarness.type(text);
        assertEquals(String.valueOf(110 - text.length()), preview.counterLabel.text);
        ProgressScreen status = AppHarness.app().statusScreen;
        if (progress != null) {
            AppHarness.service.setDelay(1000);
        }
        try {
            AppHarness.key(AppHarness.SOFT_LEFT); // Send
            if (progress != null) {
                AppHarness.waitFor("the upload's progress", 10000, () -> status.panel != null
                        && AppHarness.current() == status.panel && status.suffix.equals(progress));
            }
        } finally {
            AppHarness.service.setDelay(0);
        }
        closePostedAlert();
    }

    /** Waits for the "posted" alert, closes it and waits for the home screen. */
    private static void closePostedAlert() throws Exception {
        AlertScreen alert = AppHarness.app().alertScreen;
        AppHarness.waitFor("the posted alert", 15000, () -> alert.form != null && AppHarness.current() == alert.form
                && alert.title.text.equals(AppHarness.app().getString(18)));
        // the screens change on the task thread while this thread paints the canvas as the window's does
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        assertEquals("", AppHarness.errorsOf(() -> {
            AppHarness.display().keyPressed(AppHarness.SOFT_LEFT);
            AppHarness.display().keyReleased(AppHarness.SOFT_LEFT);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && !(AppHarness.current() instanceof RecordScreen);) {
                AppHarness.display().paint(img.getGraphics());
            }
            return AppHarness.waitForScreen(RecordScreen.class, 10000);
        }));
    }

    private static void waitForDialog(BaseScreen2 screen, int message) throws Exception {
        AppHarness.waitFor("the dialog", 5000, () -> screen.form != null && AppHarness.current() == screen.form
                && screen.title.text.equals(AppHarness.app().getString(message)));
    }
}

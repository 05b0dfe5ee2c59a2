import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInService;

/** Issue 5: upload a file from the phone's memory (tasks 8, 7, 42, 45; errors 14 and 15). */
public class UploadFileTest {
    static final File FOLDER = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/upload");
    // more than two chunks of 32768 bytes
    static final byte[] DATA = new byte[80000];

    @BeforeClass
    public static void startApp() throws Exception {
        FOLDER.mkdirs();
        for (int i = 0; i < DATA.length; i++) {
            // Each byte comes from its index, wrapped to a byte: i = 9 gives 279, which is stored
            // as 23.
            DATA[i] = (byte) (i * 31);
        }
        write("notes.txt", DATA);
        // The file must exist before the app starts, so it is written first.
        AppHarness.startLoggedIn();
    }

    @Test
    public void uploadsAChosenFileWithAMessage() throws Exception {
        UploadScreen upload = openUploadScreen();
        InfoScreen browser = browse();
        open(browser, "c/");
        open(browser, "upload/");
        AppHarness.waitFor("the folder", 5000, () -> "file:///c/upload/".equals(browser.currentPath));
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitFor("back up one folder", 5000, () -> "file:///c/".equals(browser.currentPath));
        open(browser, "upload/");
        open(browser, "notes.txt");
        AppHarness.waitForScreen(UploadScreen.class, 10000);
        // The chosen path is kept in AppConfig.selectedFile and shown unchanged in the upload
        // screen's file field.
        assertEquals("file:///c/upload/notes.txt", AppConfig.selectedFile);
        assertEquals(AppConfig.selectedFile, upload.fileField.text);

        // Down moves the focus from the file field to the message box. The counter then shows 110
        // minus the 15 characters of "Here is my file", which is 95.
        AppHarness.key(AppHarness.DOWN);
        AppHarness.type("Here is my file");
        assertEquals("95", upload.counterLabel.text);
        AppHarness.key(AppHarness.SOFT_LEFT);
        // The wait is long because the file goes up in several chunks before the alert appears.
        AppHarness.waitFor("the posted alert", 30000, () -> "Your post has been sent.".equals(dialogText()));
        StandInService.Post post = last(AppHarness.service.posts());
        assertEquals("alice", post.fromUser);
        assertEquals("Here is my file", post.text);
        StandInService.Upload sent = last(AppHarness.service.uploads());
        // The post refers to its upload only through mediaId, so the two records must share that
        // id.
        assertEquals(post.mediaId, sent.mediaId);
        assertTrue(sent.fileName.endsWith(".txt"));
        // 80000 bytes in 32768-byte chunks gives (80000 + 32767) / 32768 = 3 chunks.
        assertTrue("sent in chunks: " + sent.chunks, sent.chunks >= 3);
        assertArrayEquals(DATA, sent.bytes());
        // The left soft key closes the alert and returns to the home screen.
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(RecordScreen.class, 10000);
    }

    @Test
    public void sendWithoutAFileAsksForOne() throws Exception {
        // The post count is taken first, so the test can show that a refused send adds no post.
        int posts = AppHarness.service.posts().size();
        openUploadScreen();
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitFor("error 14", 10000, () -> "Please select a file.".equals(dialogText()));
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(UploadScreen.class, 10000);
        assertEquals(posts, AppHarness.service.posts().size());
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitForScreen(RecordScreen.class, 10000);
    }

    @Test
    public void aFileGoneAfterChoosingItCannotBeRead() throws Exception {
        int uploads = AppHarness.service.uploads().size();
        // The 10-byte file is listed and chosen, then deleted just before Send. The read therefore
        // fails only when the upload starts, which brings error 15 and leaves the upload count
        // unchanged.
        write("gone.txt", new byte[10]);
        openUploadScreen();
        InfoScreen browser = browse();
        open(browser, "c/");
        open(browser, "upload/");
        open(browser, "gone.txt");
        UploadScreen upload = AppHarness.waitForScreen(UploadScreen.class, 10000);
        assertEquals("file:///c/upload/gone.txt", upload.fileField.text);
        assertTrue(new File(FOLDER, "gone.txt").delete());
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitFor("error 15", 10000, () -> "The selected file cannot be read.".equals(dialogText()));
        assertEquals(uploads, AppHarness.service.uploads().size());
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(UploadScreen.class, 10000);
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitForScreen(RecordScreen.class, 10000);
    }

    /** Cancel on the progress screen between two chunks: the upload thread ends on its cancel path. */
    @Test
    public void cancelBetweenChunksEndsTheUploadOnTheCancelPath() throws Exception {
        openUploadScreen();
        InfoScreen browser = browse();
        open(browser, "c/");
        open(browser, "upload/");
        open(browser, "notes.txt");
        AppHarness.waitForScreen(UploadScreen.class, 10000);
        // Cancel replaces session.client.upload, so keeping the old instance lets the test see the
        // reset as a change of reference.
        final ChunkedUploader uploader = AppHarness.app().session.client.upload;
        final Thread[] uploading = new Thread[1];
        java.io.PrintStream out = System.out;
        // the uploader logs "finally" as a chunk ends: Cancel is chosen before the next one starts
        System.setOut(new java.io.PrintStream(out, true) {
            public void println(String line) {
                super.println(line);
                // Only the first "finally" line acts, and it runs on the logging thread itself.
                // That thread is held inside println until Cancel has reset the uploader, and it
                // is recorded so the test can wait for it to end.
                if (line.endsWith(" - finally") && uploading[0] == null) {
                    uploading[0] = Thread.currentThread();
                    try {
                        AppHarness.key(AppHarness.SOFT_LEFT);
                        AppHarness.waitFor("the uploader reset", 5000,
                                () -> AppHarness.app().session.client.upload != uploader);
                    } catch (Exception e) {
                        // println cannot throw checked exceptions, so any failure is wrapped.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        String err;
        try {
            // errorsOf collects everything printed to System.err during the send, so a stack trace
            // from the cancelled thread shows up in err.
            err = AppHarness.errorsOf(() -> {
                AppHarness.key(AppHarness.SOFT_LEFT); // Send
                AppHarness.waitFor("the upload thread ended", 15000,
                        () -> uploading[0] != null && !uploading[0].isAlive());
                return null;
            });
        } finally {
            // System.out is restored in finally, so a timeout does not leave later output going
            // through the hooked stream.
            System.setOut(out);
        }
        assertFalse(err, err.contains("NullPointerException"));
        // The cancel path leaves string 39 as the progress screen's prefix.
        assertEquals(AppHarness.app().getString(39), AppHarness.app().statusScreen.prefix);
        AppHarness.waitForScreen(UploadScreen.class, 10000);
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitForScreen(RecordScreen.class, 10000);
    }

    static void write(String name, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(FOLDER, name))) {
            out.write(data);
        }
    }

    static <T> T last(java.util.List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Moves right to the upload thumbnail (waiting for each mode as a user waits for its hint) and chooses it. */
    static UploadScreen openUploadScreen() throws Exception {
        final RecordScreen home = AppHarness.waitForScreen(RecordScreen.class, 10000);
        AppHarness.waitFor("the home screen ready", 10000, () -> home.cameraReady);
        // Modes are stepped one at a time, each waiting until the screen is ready, until mode 3,
        // the upload thumbnail. If the mode is already 3 or more, no key is pressed.
        while (home.mode < 3) {
            final int next = home.mode + 1;
            AppHarness.key(AppHarness.RIGHT);
            AppHarness.waitFor("home mode " + next, 10000, () -> home.mode == next && home.cameraReady);
        }
        AppHarness.key(AppHarness.SELECT);
        return AppHarness.waitForScreen(UploadScreen.class, 10000);
    }

    /** Selects Browse (the read-only path field takes no focus). */
    static InfoScreen browse() throws Exception {
        AppHarness.key(AppHarness.SELECT);
        return AppHarness.waitForScreen(InfoScreen.class, 10000);
    }

    /** Waits for the entry in the browser's list, moves down to it and selects it. */
    static void open(InfoScreen browser, String name) throws Exception {
        AppHarness.waitFor(name + " listed", 5000, () -> indexOf(browser, name) != -1);
        // The loop only moves down and stops after 10 presses. If the entry lies above the
        // selection or is never reached, the check that follows reports the name actually
        // selected.
        for (int i = 0; i < 10 && browser.fileList.getSelectedIndex() < indexOf(browser, name); i++) {
            AppHarness.key(AppHarness.DOWN);
        }
        assertEquals(name, browser.entries.getItem(browser.fileList.getSelectedIndex()));
        AppHarness.key(AppHarness.SELECT);
    }

    static int indexOf(InfoScreen browser, String name) {
        for (int i = 0; i < browser.entries.size(); i++) {
            if (name.equals(browser.entries.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The text of the dialog shown, or null. */
    static String dialogText() {
        Object c = AppHarness.current();
        if (!(c instanceof Panel)) {
            return null;
        }
        // The first TextEntry in the panel is taken as the dialog's message.
        for (Object o : ((Panel) c).items) {
            if (o instanceof TextEntry) {
                return ((TextEntry) o).text;
            }
        }
        return null;
    }
}

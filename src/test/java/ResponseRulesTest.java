/*
 * Checks how AppController.parseJsonResponse turns service answers into ApiException, and the
 * small behaviours of StringTable, animations, Tween, WorkerTask, AnimatedIndexedImage and
 * FrameDelta. The failure helper turns each body that must be rejected into its exception, so the
 * tests can assert on its message or code.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import org.junit.Test;

/**
 * The response rules every network job rests on: the service's own error message, and an unreadable
 * answer or an unexpected result as error 1; and the string tables and toolkit parts under them.
 */
public class ResponseRulesTest {
    /**
     * Returns the ApiException the parser throws for the body. If parsing returns normally, it
     * fails the test with an AssertionError, so an accepted body can never pass as a failure.
     */
    private static ApiException failure(String body) {
        try {
            AppController.parseJsonResponse(body.getBytes());
        } catch (ApiException e) {
            return e;
        }
        throw new AssertionError("no ApiException for " + body);
    }

    @Test
    public void resultErrorAndUnreadableAnswers() throws Exception {
        assertEquals("Invalid username or password",
                failure("{\"error\":{\"errorMessage\":\"Invalid username or password\"}}").getMessage());
        // Non-JSON text, here an HTML proxy page, must come back as code 1 rather than as some
        // other exception.
        assertEquals(1, failure("<html>proxy error</html>").code);
        // Valid JSON whose result is an array must also give code 1.
        assertEquals(1, failure("{\"result\":[1,2]}").code);
    }

    @Test
    public void stringTableReadsLastLineAndFileEntries() throws Exception {
        StringTable t = StringTable.load("t", new ByteArrayInputStream(
                "0=first\n1=@/l10n/ErrorResources_en_US.properties\n2=last".getBytes()));
        // Entry 1's value names a file, yet the lookup must give text starting with "0=", not that
        // path.
        assertTrue(t.get(1).startsWith("0="));
        // The last line has no trailing newline and must still be read.
        assertEquals("last", t.get(2));
    }

    @Test
    public void toolkitPartsEndAndStop() throws Exception {
        // An animation whose update reports false must still hand back a non-null next().
        assertNotNull(new BaseAnimation() {
            public boolean update() { return false; }
            public void paint(Graphics2 g) { }
        }.next());
        Tween tween = Tween.createAccelerate(0, 1f, 0.1f); // stops at 5 after 10 ms
        tween.start();
        // Sleeping 50 ms lets the tween end before value() is read.
        Thread.sleep(50);
        assertEquals(5, tween.value());
        WorkerTask task = new WorkerTask(() -> { throw new IllegalStateException(); }, 0);
        try {
            task.run();
        } catch (IllegalStateException expected) {
        }
        // The body threw, yet finished must still be set after run.
        assertTrue(task.finished);
        AnimatedIndexedImage still = AnimatedIndexedImage.read(new DataInputStream(new ByteArrayInputStream(
                new byte[] { 1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 3, -24, 1, 0 }))); // 1x1, one frame, looping
        still.update();
        // The second update of this image must report false.
        assertFalse(still.update());
        // Building a delta with empty vectors must not throw.
        new FrameDelta(0, new byte[1], new Vector(), new Vector(), true);
    }
}

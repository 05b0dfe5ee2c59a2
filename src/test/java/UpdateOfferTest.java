import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 14: the service offers a newer MIDlet-Version at start; the capture screen asks to upgrade. */
public class UpdateOfferTest {
    @BeforeClass
    public static void startApp() throws Exception {
        System.setProperty("offeredVersion", "1.0.1");
        AppHarness.start(InputScreen.class);
    }

    @Test
    public void newerVersionIsOfferedAndOpensTheJad() throws Exception {
        AppHarness.type("alice");
        AppHarness.key(AppHarness.DOWN);
        AppHarness.type("alice123");
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitFor("the upgrade question", 15000, () -> AppHarness.current() instanceof Panel
                && ((Panel) AppHarness.current()).getComponentCount() > 0);
        Thread.sleep(300);
        Panel question = (Panel) AppHarness.current();
        assertEquals("A new version is available. Upgrade now?", ((TextEntry) question.getComponentAt(0)).text);
        // no (right soft key) leaves the app as it is
        AppHarness.key(AppHarness.SOFT_RIGHT);
        RecordScreen home = AppHarness.waitForScreen(RecordScreen.class, 5000);
        assertTrue(AppHarness.calls.isEmpty());
        assertTrue(AppConfig.upgradeRequired);
        // the keys still work without the camera: each photo press says there is none, the next thumbnail asks again
        for (int i = 0; i < 2; i++) {
            AppHarness.key(AppHarness.SELECT);
            AppHarness.waitFor("the no-camera alert", 5000, () -> home.form != null && AppHarness.current() == home.form
                    && home.title.text.equals(AppHarness.app().getString(40)));
            AppHarness.key(AppHarness.SOFT_LEFT);
            AppHarness.waitForScreen(RecordScreen.class, 5000);
        }
        AppHarness.key(AppHarness.RIGHT);
        AppHarness.waitFor("the question again", 5000, () -> AppHarness.current() instanceof Panel
                && AppHarness.current() != question && ((Panel) AppHarness.current()).getComponentCount() > 0);
        Thread.sleep(300);
        AppHarness.key(AppHarness.SOFT_LEFT); // yes
        AppHarness.waitFor("the MIDlet destroyed", 10000, () -> AppHarness.calls.contains("notifyDestroyed"));
        assertEquals("platformRequest http://www.vendor.example/mobile/download/media-midlet.jad",
                AppHarness.calls.get(0));
    }
}

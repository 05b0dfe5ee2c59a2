/*
 * Drives the login lifecycle through one emulator started in startApp, so each test begins on the
 * screen and with the typed fields the previous test left behind. The flow runs splash, login
 * screen, rejected inputs, a cancelled slow login, a stored login, two kinds of logout and exit,
 * and state is checked both in AppConfig and by reloading it through AppStorage.load. assertAlert
 * reads an alert's body text, dismisses it with the left soft key and waits for the login screen
 * again.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * Jobs 1, 2, 12, 13, 15: start, log in (wrong and invalid input), cancel the login request, log out,
 * exit. One emulator for the class: the tests run in name order and the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    private static AboutScreen splash;

    @BeforeClass
    public static void startApp() throws Exception {
        // The splash is kept here because test a reads its version after the app has moved on to
        // the login screen.
        splash = AppHarness.start(AboutScreen.class);
        AppHarness.waitForScreen(InputScreen.class, 15000);
    }

    @Test
    public void a_startShowsTheSplashThenTheLoginScreen() throws Exception {
        assertEquals("Version 1.0.0", splash.version);
        assertTrue(AppHarness.current() instanceof InputScreen);
        // the update check ran and offered nothing newer
        assertEquals(1, AppHarness.service.updateChecks().size());
        assertFalse(AppConfig.upgradeRequired);
    }

    @Test
    public void b_emptyFieldGivesError8WithoutARequest() throws Exception {
        // Comparing request counts before and after proves the empty-field check answers locally
        // without contacting the service.
        int sent = AppHarness.service.requests().size();
        AppHarness.key(AppHarness.SOFT_LEFT);
        assertAlert("Please enter a user name and a password without spaces.");
        assertEquals(sent, AppHarness.service.requests().size());
    }

    @Test
    public void c_wrongPasswordShowsTheServiceMessage() throws Exception {
        AppHarness.key(AppHarness.UP);
        AppHarness.type("alice");
        AppHarness.key(AppHarness.DOWN);
        AppHarness.type("wrong");
        AppHarness.key(AppHarness.SOFT_LEFT);
        assertAlert("Invalid username or password");
        assertNull(AppConfig.screenName);
    }

    @Test
    public void d_cancelOnTheProgressScreenStopsTheLogin() throws Exception {
        // Kept to assert that cancelling returns to this same screen instance.
        final InputScreen login = (InputScreen) AppHarness.current();
        // The user name typed in test c is still in place, so only the password is entered here.
        AppHarness.key(AppHarness.DOWN);
        AppHarness.type("alice123");
        // A 3000 ms delay holds the login open long enough to see the progress panel and press
        // Cancel; the finally block resets it so later tests are not slowed.
        AppHarness.service.setDelay(3000);
        try {
            AppHarness.key(AppHarness.SOFT_LEFT);
            AppHarness.waitFor("the progress panel", 5000,
                    () -> AppHarness.current() == AppHarness.app().statusScreen.panel);
            // Cancel reads on the display's bottom bar, over the left soft key that cancels
            Gauge cancel = AppHarness.app().statusScreen.panel.getSoftButton(0);
            assertEquals("Cancel", cancel.text);
            assertEquals(0, cancel.getAbsoluteX());
            assertTrue(cancel.getHeight() > 0 && cancel.getAbsoluteY() + cancel.getHeight() >= 318);
            AppHarness.key(AppHarness.SOFT_LEFT);
            assertSame(login, AppHarness.waitForScreen(InputScreen.class, 2000));
        } finally {
            AppHarness.service.setDelay(0);
        }
        // past the delayed answer: still the login screen, and no login stored
        Thread.sleep(3500);
        assertSame(login, AppHarness.current());
        assertNull(AppConfig.screenName);
        AppStorage.load();
        assertNull(AppConfig.screenName);
    }

    @Test
    public void e_rightLoginStoresItAndOpensTheHomeScreen() throws Exception {
        // Both fields still hold alice and alice123 from tests c and d, so one key press submits a
        // valid login.
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(RecordScreen.class, 15000);
        assertEquals("alice", AppConfig.screenName);
        // what the next start reads
        AppStorage.load();
        assertEquals("alice", AppConfig.screenName);
        // The stored token is Base64 of user and password joined by a colon.
        assertEquals(Base64.encode("alice:alice123".getBytes()), AppConfig.authToken);
    }

    @Test
    public void f_logoutFromTheMenuShowsTheLoginScreen() throws Exception {
        final RecordScreen home = (RecordScreen) AppHarness.current();
        // RIGHT is pressed at most 8 times until the fifth thumbnail is selected; the cap ends the
        // loop if it never is.
        for (int i = 0; i < 8 && home.lastSelected != home.thumbnails[4]; i++) {
            AppHarness.key(AppHarness.RIGHT);
        }
        AppHarness.key(AppHarness.SELECT);
        AppHarness.waitFor("the menu overlay", 5000, () -> AppHarness.current() instanceof Panel);
        AppHarness.key(AppHarness.DOWN);
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(InputScreen.class, 10000);
        // what the next start reads: the logged-out marker sends it to the login screen
        AppStorage.load();
        assertTrue(AppConfig.authToken.indexOf(AppHarness.app().getString(16)) != -1);
    }

    /** The list's own select (not the overlay's ok) logs out too, with no stack trace. */
    @Test
    public void fb_logoutSelectedInTheMenuListShowsTheLoginScreen() throws Exception {
        // Test f left the app logged out, so it logs in again first.
        AppHarness.logIn();
        final RecordScreen home = (RecordScreen) AppHarness.current();
        for (int i = 0; i < 8 && home.lastSelected != home.thumbnails[4]; i++) {
            AppHarness.key(AppHarness.RIGHT);
        }
        // errorsOf captures System.err, so an empty string means no stack trace was printed during
        // the steps.
        assertEquals("", AppHarness.errorsOf(() -> {
            AppHarness.key(AppHarness.SELECT);
            AppHarness.waitFor("the menu overlay", 5000, () -> AppHarness.current() instanceof Panel);
            AppHarness.key(AppHarness.DOWN);
            AppHarness.key(AppHarness.SELECT);
            AppHarness.waitForScreen(InputScreen.class, 10000);
            // The extra 500 ms lets any late stack trace print before capture ends.
            Thread.sleep(500);
            return null;
        }));
    }

    @Test
    public void g_backOnTheLoginScreenExits() throws Exception {
        // Filled by beforeDestroy on the MIDlet's thread: the current screen, the progress prefix
        // and the record store field at notifyDestroyed.
        final Object[] atExit = new Object[3];
        AppHarness.beforeDestroy = () -> {
            atExit[0] = AppHarness.current();
            atExit[1] = AppHarness.app().statusScreen.prefix;
            try {
                java.lang.reflect.Field f = AppStorage.class.getDeclaredField("store");
                f.setAccessible(true);
                atExit[2] = f.get(null);
            } catch (Exception e) {
                // A reflection failure is stored instead, so the assertNull below fails with it.
                atExit[2] = e;
            }
        };
        final Object midlet = AppHarness.app().midlet;
        AppHarness.key(AppHarness.SOFT_RIGHT);
        AppHarness.waitFor("the MIDlet destroyed", 10000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(AppHarness.calls.contains("notifyDestroyed"));
        assertSame(AppHarness.app().statusScreen.panel, atExit[0]);
        assertEquals("Exiting...", atExit[1]);
        assertNull("the record store is closed", atExit[2]);
    }

    private static void assertAlert(String text) throws Exception {
        // Requiring at least one component keeps getComponentAt(0) below from reading an empty
        // panel.
        AppHarness.waitFor("an alert", 10000, () -> AppHarness.current() instanceof Panel
                && ((ScreenContainer) AppHarness.current()).getComponentCount() > 0);
        Thread.sleep(300);
        Item body = ((Panel) AppHarness.current()).getComponentAt(0);
        assertEquals(text, ((TextEntry) body).text);
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(InputScreen.class, 5000);
    }
}

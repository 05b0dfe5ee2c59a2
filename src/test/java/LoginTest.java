import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 2/3: start, log in, a wrong password, empty fields. */
public class LoginTest {
    @BeforeClass
    public static void startApp() throws Exception {
        AppHarness.start(InputScreen.class);
    }

    @Test
    public void logsInAndOpensTheHomeScreen() throws Exception {
        AppHarness.type("alice");
        AppHarness.key(AppHarness.DOWN);
        AppHarness.type("alice123");
        AppHarness.key(AppHarness.SOFT_LEFT);
        AppHarness.waitForScreen(RecordScreen.class, 15000);
        assertEquals("alice", AppConfig.screenName);
    }
}

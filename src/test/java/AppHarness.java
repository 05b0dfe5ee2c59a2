import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.ui.CommandUI;

import standin.StandInService;

/**
 * Test helper: starts the stand-in service and the MIDlet in this JVM (MicroEmulator Headless with
 * the system class loader, so tests see the app's statics) and drives it through DisplayAccess as a
 * user would. MicroEmulator's state is static: one start per JVM (Surefire forks per class).
 */
public final class AppHarness {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static StandInService service;
    /** What the MIDlet asked of the emulator: "platformRequest URL", "notifyDestroyed". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** Runs on the MIDlet's thread when it calls notifyDestroyed, before the emulator ends it. */
    public static volatile Runnable beforeDestroy;

    private AppHarness() {
    }

    /** Starts the service and the MIDlet and waits for its first screen of the given class. */
    public static <T> T start(Class<T> firstScreen) throws Exception {
        service = StandInService.start(0);
        service.setOfferedVersion(System.getProperty("offeredVersion", "1.0.0"));
        service.useAsHttpProxy();
        Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--logCallLocation", "false",
                "--appclassloader", "system", "-d", "host240/device.xml", "AppMIDlet", "--propertiesjad",
                "src/main/jad/app.jad"}), "emulator");
        t.setDaemon(true);
        t.start();
        T first = waitForScreen(firstScreen, 30000);
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(AppHarness.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        calls.add("platformRequest " + args[0]);
                    } else if (m.getName().equals("notifyDestroyed")) {
                        if (beforeDestroy != null) {
                            beforeDestroy.run();
                        }
                        calls.add("notifyDestroyed");
                    }
                    return m.invoke(emulator, args);
                }));
        return first;
    }

    /** Starts the app and logs in as alice; returns on the home screen. */
    public static void startLoggedIn() throws Exception {
        start(InputScreen.class);
        logIn();
    }

    /** Logs in as alice on the login screen; returns on the home screen. */
    public static void logIn() throws Exception {
        type("alice");
        key(DOWN);
        type("alice123");
        key(SOFT_LEFT);
        waitForScreen(RecordScreen.class, 15000);
    }

    public static AppController app() {
        return AppController.getInstance();
    }

    public static Object current() {
        Display2 d = Display2.getInstance();
        return d == null ? null : d.getCurrent();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key on the canvas, then lets the UI thread handle it. */
    public static void key(int code) throws Exception {
        // one DisplayAccess for both: a key that exits the MIDlet leaves none for the release
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    public static void waitFor(String what, long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(done.call())) {
                return;
            }
            Thread.sleep(100);
        }
        Displayable shown = display().getCurrent();
        // an Alert here is the MIDlet's own report of a start that threw
        String alert = shown instanceof Alert ? " (" + shown.getTitle().trim() + ": " + ((Alert) shown).getString() + ")" : "";
        throw new AssertionError("timed out waiting for " + what + "; current screen: " + current()
                + ", native: " + shown + alert);
    }

    @SuppressWarnings("unchecked")
    public static <T> T waitForScreen(final Class<T> type, long millis) throws Exception {
        waitFor(type.getName(), millis, () -> type.isInstance(current())
                && display().getCurrent() == Display2.getInstance().canvas);
        Thread.sleep(300);
        return (T) current();
    }

    /** Selects the focused text entry, types text into the native editor and confirms it. */
    public static void type(String text) throws Exception {
        key(SELECT);
        waitFor("the native text editor", 5000, () -> display().getCurrent() instanceof TextBox);
        final TextBox box = (TextBox) display().getCurrent();
        box.setString(text);
        command(box, "OK");
        waitFor("the canvas again", 5000, () -> display().getCurrent() == Display2.getInstance().canvas);
        Thread.sleep(300);
    }

    /** Runs the steps and returns what the app printed to System.err meanwhile (its stack traces). */
    public static String errorsOf(Callable<?> steps) throws Exception {
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try {
            steps.call();
        } finally {
            System.setErr(old);
            old.print(err);
        }
        return err.toString();
    }

    /** Paints the display as a user sees it and returns the picture. */
    public static java.awt.image.BufferedImage screenshot() throws Exception {
        javax.microedition.lcdui.Canvas c = Display2.getInstance().canvas;
        final javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(c.getWidth(), c.getHeight());
        // painted on the event thread, so no paint of the emulator's runs at the same time
        final java.util.concurrent.CountDownLatch painted = new java.util.concurrent.CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(Display2.getInstance().midlet).callSerially(() -> {
            display().paint(img.getGraphics());
            painted.countDown();
        });
        painted.await(5, java.util.concurrent.TimeUnit.SECONDS);
        int[] rgb = new int[c.getWidth() * c.getHeight()];
        img.getRGB(rgb, 0, c.getWidth(), 0, 0, c.getWidth(), c.getHeight());
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, c.getWidth(), c.getHeight(), rgb, 0, c.getWidth());
        return out;
    }

    /** Opens the screen's menu (right soft key) and chooses the command with the given label. */
    public static void menu(String label) throws Exception {
        java.lang.reflect.Field f = ScreenContainer.class.getDeclaredField("commands");
        f.setAccessible(true);
        java.util.Vector<?> commands = (java.util.Vector<?>) f.get(current());
        for (int i = 1; i < commands.size(); i++) {
            if (((MenuItem) commands.get(i)).label.equals(label)) {
                key(SOFT_RIGHT);
                for (int j = 1; j < i; j++) {
                    key(DOWN);
                }
                key(SELECT);
                return;
            }
        }
        throw new AssertionError("no menu command " + label + " on " + current());
    }

    /** Fires the native command with the given label on a native Displayable. */
    public static void command(Displayable d, String label) {
        for (Object o : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The display: one full-screen lcdui Canvas that paints the current ScreenContainer through a
 * Graphics2, and one UI thread that runs everything else in order. Canvas key callbacks only
 * queue the key; the UI thread hands it to the current screen (onKeyPress/onKeyRelease/
 * onKeyRepeat), runs the Runnables given to runLater, and about every 50 ms
 * ticks the current screen's animations. isReady is true on the UI thread. A modal Panel shown
 * on the UI thread keeps the events going through dispatchNext. Events and the canvas's paint
 * run holding lock, as AppController's screen changes do. graphics, fontRenderer and store
 * are the one platform object from PlatformFactory.
 */
public final class Display2 implements Runnable {
    public static Object lock = new Object();
    private static Display2 instance;
    public MIDlet midlet;
    public Canvas canvas;
    public Graphics graphics;
    public Graphics fontRenderer;
    public Store store;
    private ScreenContainer current;
    // Runnables and key events (int[] {kind, keyCode}) waiting for the UI thread
    private Vector queue = new Vector();
    private Thread thread;
    private long lastTick;

    private Display2() {
        Platform p = PlatformFactory.createPlatform();
        graphics = p;
        fontRenderer = p;
        store = p;
    }

    /**
     * Creates the display for the MIDlet, shows its canvas and starts the UI thread.
     */
    public static void init(MIDlet m) {
        if (instance == null) {
            instance = new Display2();
        }
        instance.midlet = m;
        if (instance.canvas == null) {
            instance.canvas = new ScreenCanvas();
        }
        Display.getDisplay(m).setCurrent(instance.canvas);
        if (instance.thread == null) {
            instance.thread = new Thread(instance);
            instance.thread.start();
        }
    }

    public static Display2 getInstance() {
        return instance;
    }

    public int getWidth() {
        return canvas != null ? canvas.getWidth() : 0;
    }

    public int getHeight() {
        return canvas != null ? canvas.getHeight() : 0;
    }

    public int getGameAction(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return 0;
        }
        try {
            return canvas.getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when the calling thread is the UI thread.
     */
    public boolean isReady() {
        return Thread.currentThread() == thread;
    }

    /**
     * Runs r on the UI thread after the events already queued.
     */
    public void runLater(Runnable r) {
        post(r);
    }

    private void post(Object o) {
        synchronized (lock) {
            queue.addElement(o);
            lock.notifyAll();
        }
    }

    /**
     * Makes the screen current; a screen shown this way remembers the one it covers, unless
     * back is true (going back to it).
     */
    public void setCurrent(ScreenContainer screen, final boolean back) {
        if (!isReady()) {
            final ScreenContainer s = screen;
            runLater(new Runnable() {
                public void run() {
                    setCurrent(s, back);
                }
            });
            return;
        }
        if (screen != null && screen != current && !back) {
            screen.previous = current;
        }
        // going back skips the dialogs closed meanwhile
        for (int i = 0; back && screen != null && isClosedPanel(screen) && i < 8; i++) {
            screen = screen.previous;
        }
        current = screen;
        if (screen != null) {
            screen.showing();
        }
        if (canvas != null && Display.getDisplay(midlet).getCurrent() != canvas) {
            showCanvas();
        }
        repaint();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public ScreenContainer getCurrent() {
        return current;
    }

    public void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * Shows a native Displayable (e.g. a TextBox) instead of the canvas.
     */
    public void showNative(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    /**
     * Shows the canvas again.
     */
    public void showCanvas() {
        Display.getDisplay(midlet).setCurrent(canvas);
        repaint();
    }

    /**
     * The UI thread: dispatches events for ever.
     */
    public void run() {
        while (true) {
            dispatchNext();
        }
    }

    /**
     * Waits up to 50 ms for one event and dispatches it, then ticks the animations when due.
     */
    public void dispatchNext() {
        Object o = null;
        // the event runs holding lock, so no paint and no task's screen change overlaps it; the
        // wait (also a modal dialog's, through here) lets go of lock
        synchronized (lock) {
            if (queue.size() == 0) {
                try {
                    lock.wait(50);
                } catch (InterruptedException e) {
                }
            }
            if (queue.size() > 0) {
                o = queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                if (o instanceof Runnable) {
                    ((Runnable) o).run();
                } else if (o instanceof int[]) {
                    dispatchKey((int[]) o);
                }
                long now = System.currentTimeMillis();
                if (now - lastTick >= 50) {
                    lastTick = now;
                    ScreenContainer s = current;
                    if (s != null && s.animate()) {
                        repaint();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void dispatchKey(int[] key) {
        ScreenContainer s = current;
        if (s == null) {
            return;
        }
        if (key[0] == 0) {
            s.onKeyPress(key[1]);
        } else if (key[0] == 1) {
            s.onKeyRelease(key[1]);
        } else {
            s.onKeyRepeat(key[1]);
        }
        repaint();
    }

    private static boolean isClosedPanel(ScreenContainer s) {
        return s instanceof Panel && !((Panel) s).isOpen();
    }

    // paints the screen, over the screens under it when it is a dialog
    private void paintScreen(ScreenContainer s, Graphics2 g, int depth) {
        if (s instanceof Panel) {
            ScreenContainer under = s.previous;
            while (under != null && under != s && isClosedPanel(under)) {
                under = under.previous;
            }
            if (under != null && under != s && depth < 4) {
                paintScreen(under, g, depth + 1);
            }
        }
        if (s instanceof Panel) {
            s.layoutScreen();
        } else {
            s.setWidth(getWidth());
            s.setHeight(getHeight());
            s.layoutScreen();
        }
        s.paintComponent(g);
    }

    /**
     * The full-screen canvas: paints the current screen and queues the keys.
     */
    static final class ScreenCanvas extends Canvas {
        ScreenCanvas() {
            setFullScreenMode(true);
        }

        protected void paint(javax.microedition.lcdui.Graphics g) {
            Display2 d = instance;
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            ScreenContainer s = d.current;
            if (s == null) {
                return;
            }
            // painted on the emulator's thread: holding lock, as the UI thread and the screen changes do
            synchronized (lock) {
                try {
                    d.paintScreen(s, new Graphics2(g), 0);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        protected void keyPressed(int keyCode) {
            instance.post(new int[] { 0, keyCode });
        }

        protected void keyReleased(int keyCode) {
            instance.post(new int[] { 1, keyCode });
        }

        protected void keyRepeated(int keyCode) {
            instance.post(new int[] { 2, keyCode });
        }

        protected void sizeChanged(int w, int h) {
            instance.repaint();
        }
    }
}

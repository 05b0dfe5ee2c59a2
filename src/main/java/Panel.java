/**
 * Dialog: a screen painted over the screen that was current when it was shown, inside the
 * margins given to showDialog (top, bottom, left, right from the display edges). Its commands
 * are on the soft keys like a screen's; choosing one tells the listeners, closes the dialog and
 * is what showDialog returns. A modal showDialog blocks the calling thread until the dialog is
 * closed or another screen becomes current (then it returns null); on the UI thread it keeps
 * dispatching events meanwhile, so a dialog shown from a key handler does not deadlock. A
 * non-modal showDialog returns null once the dialog is up and the dialog stays up until close.
 */
public class Panel extends ScreenContainer {
    private Style borderStyle;
    private MenuItem result;
    private boolean showing;
    // set once the dialog became current
    private boolean opened;
    // the dialog's place on the display
    private Rectangle bounds;

    public Panel() {
        this("");
    }

    public Panel(String title) {
        setTitle(title);
        borderStyle = new Style();
        borderStyle.setBorderFlagged(Border.ofRadiusColor(1, 0x303030), true);
        borderStyle.addListener(this);
    }

    public Style getTitleStyle() {
        return titleBar.getUnselectedStyle();
    }

    public Style getBorderStyle() {
        return borderStyle;
    }

    /**
     * Shows the dialog inside the given margins; includeTitle is kept for the callers (the title
     * is always inside the dialog). Returns the chosen command when modal, else null.
     */
    public MenuItem showDialog(int top, int bottom, int left, int right, boolean includeTitle, boolean modal) {
        final Display2 d = Display2.getInstance();
        int w = d.getWidth() - left - right;
        int h = d.getHeight() - top - bottom;
        // margins that leave no room: the dialog takes its preferred size instead
        if (w <= 0 || w > d.getWidth()) {
            w = Math.min(d.getWidth(), Math.max(d.getWidth() / 2, getPreferredWidth()));
            left = Math.min(Math.max(0, left), d.getWidth() - w);
        }
        if (h <= 0 || h > d.getHeight()) {
            h = Math.min(d.getHeight(), getPreferredHeight() + getTitleHeight() + getCommandBarHeight());
            top = Math.min(Math.max(0, top), d.getHeight() - h);
        }
        bounds = new Rectangle(Math.max(0, left), Math.max(0, top), w, h);
        bounds.size.width = Math.min(w, d.getWidth() - bounds.x);
        bounds.size.height = Math.min(h, d.getHeight() - bounds.y);
        result = null;
        showing = true;
        opened = false;
        Runnable open = new Runnable() {
            public void run() {
                if (!showing) {
                    return;
                }
                d.setCurrent(Panel.this, false);
                opened = true;
                repaint();
            }
        };
        if (d.isReady()) {
            open.run();
        } else {
            d.runLater(open);
            // another thread goes on once the dialog is up (e.g. the exit status before the MIDlet ends)
            synchronized (Display2.lock) {
                while (showing && !opened) {
                    try {
                        Display2.lock.wait(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        if (!modal) {
            return null;
        }
        if (d.isReady()) {
            while (isReady()) {
                d.dispatchNext();
            }
        } else {
            synchronized (Display2.lock) {
                while (isReady()) {
                    try {
                        Display2.lock.wait(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * A modal message dialog with the text and an ok (and, when given, a cancel) command; returns
     * the chosen command.
     */
    public static MenuItem showMessage(String title, String text, String okText, String cancelText) {
        Panel p = new Panel(title);
        p.setLayout(new BorderLayout());
        Label l = new Label(text);
        l.alignment = 4;
        p.addComponent("Center", l);
        if (cancelText != null) {
            p.addCommand(new MenuItem(cancelText));
        }
        p.addCommand(new MenuItem(okText));
        return p.showDialog(40, 40, 10, 10, true, true);
    }

    // shown and not closed
    boolean isOpen() {
        return showing;
    }

    /**
     * True while the dialog is up: shown, not closed, and current or under dialogs that are.
     */
    public boolean isReady() {
        if (!showing) {
            return false;
        }
        if (!opened) {
            return true;
        }
        // still up when current, or under the dialogs shown over it
        ScreenContainer c = Display2.getInstance().getCurrent();
        for (int i = 0; c != null && i < 8; i++) {
            if (c == this) {
                return true;
            }
            if (!(c instanceof Panel)) {
                break;
            }
            c = c.previous;
        }
        showing = false;
        return false;
    }

    /**
     * Takes the dialog down and goes back to the screen under it.
     */
    public void close() {
        showing = false;
        final Display2 d = Display2.getInstance();
        Runnable back = new Runnable() {
            public void run() {
                if (d.getCurrent() == Panel.this) {
                    d.setCurrent(previous, true);
                }
            }
        };
        if (d.isReady()) {
            back.run();
        } else {
            d.runLater(back);
        }
        synchronized (Display2.lock) {
            Display2.lock.notifyAll();
        }
    }

    public void hide() {
        close();
    }

    /**
     * Becoming current: laid out inside the dialog bounds.
     */
    void showing() {
        super.showing();
        if (bounds != null) {
            setX(bounds.x);
            setY(bounds.y);
            setWidth(bounds.size.width);
            setHeight(bounds.size.height);
            layoutScreen();
        }
    }

    void commandChosen(MenuItem command) {
        if (command == null || !command.enabled) {
            return;
        }
        result = command;
        fireCommand(command);
        close();
    }

    /**
     * Paints the frame (border style), then the dialog like a screen inside it.
     */
    public void paintBackground(Graphics2 g) {
        Style s = borderStyle;
        int oldColor = g.color;
        if ((s.getTransparency() & 0xff) != 0) {
            g.setColor(s.backgroundColor);
            g.fillRect(getX(), getY(), getWidth(), getHeight());
        }
        g.setColor(oldColor);
        super.paintBackground(g);
    }

    public void paintBorder(Graphics2 g) {
        super.paintBorder(g);
        Border b = borderStyle.border;
        if (b != null) {
            b.drawBorder(g, this);
        }
    }
}

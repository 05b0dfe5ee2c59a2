import java.util.Vector;

/**
 * Base of the toolkit's components. x and y are relative to the parent container, whose paint
 * translates to its own origin before it paints the children, so an item paints at getX(), getY().
 * The preferred size is the one set with setPreferredSize, else the one getBounds computes. Each
 * item has an unselected, a selected (focused) and a pressed style (screens set it, no item is
 * ever pressed); getStyle returns the one of the current state. The parent calls paintComponent,
 * which paints the background of that style, then paint (the content), then the border. Key hooks
 * return true when they consumed the key: the screen offers every key to the focused item first.
 * Padding and margin slots are 0 top, 1 left, 2 bottom, 3 right, as the layouts read them.
 */
public class Item implements StyleApplier, Animation {
    private int x;
    private int y;
    private int width;
    private int height;
    // set by setPreferredSize and friends, else getBounds decides
    private Dimension preferredSize;
    private Style unselectedStyle;
    private Style selectedStyle;
    private Style pressedStyle;
    // the parent; StateSwitch writes it directly
    public Container container;
    public boolean visible = true;
    private boolean focusable = true;
    private boolean focused;
    public boolean active;
    private Vector actionListeners;
    private Vector selectListeners;

    public Item() {
        setUnselectedStyle(new Style());
        setSelectedStyle(new Style());
        setPressedStyle(new Style());
        // a focused item shows a light blue background unless its screen styles it
        selectedStyle.setBackgroundColorFlagged(0xc8dcf0, true);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * x on the display: the parents' origins and content offsets added.
     */
    public int getAbsoluteX() {
        if (container == null) {
            return x;
        }
        return x + container.getAbsoluteX() + container.getContentX();
    }

    public int getAbsoluteY() {
        if (container == null) {
            return y;
        }
        return y + container.getAbsoluteY() + container.getContentY();
    }

    public Dimension getPreferredSize() {
        if (preferredSize != null) {
            return preferredSize;
        }
        return getBounds();
    }

    /**
     * Computes the preferred size when none was set: here only the padding.
     */
    public Dimension getBounds() {
        Style s = getStyle();
        return new Dimension(s.getPadding(1) + s.getPadding(3), s.getPadding(0) + s.getPadding(2));
    }

    public int getPreferredWidth() {
        return getPreferredSize().width;
    }

    public int getPreferredHeight() {
        return getPreferredSize().height;
    }

    /**
     * Fixes the preferred size; the item also takes it as its size until a layout sets another.
     */
    public void setPreferredSize(Dimension d) {
        preferredSize = d;
        if (d != null) {
            width = d.width;
            height = d.height;
        }
    }

    public void setSize(Dimension d) {
        setPreferredSize(d);
    }

    public void setPreferredWidth(int w) {
        Dimension d = getPreferredSize();
        preferredSize = new Dimension(w, d.height);
    }

    public void setPreferredHeight(int h) {
        Dimension d = getPreferredSize();
        preferredSize = new Dimension(d.width, h);
    }

    /**
     * The style of the current state: selected when focused, else unselected.
     */
    public Style getStyle() {
        if (focused) {
            return selectedStyle;
        }
        return unselectedStyle;
    }

    public Style getUnselectedStyle() {
        return unselectedStyle;
    }

    public Style getNormalStyle() {
        return getUnselectedStyle();
    }

    public Style getSelectedStyle() {
        return selectedStyle;
    }

    public Style getFocusStyle() {
        return getSelectedStyle();
    }

    public Style getPressedStyle() {
        return pressedStyle;
    }

    public void setUnselectedStyle(Style s) {
        unselectedStyle = replaceStyle(unselectedStyle, s);
    }

    public void setSelectedStyle(Style s) {
        selectedStyle = replaceStyle(selectedStyle, s);
    }

    public void setPressedStyle(Style s) {
        pressedStyle = replaceStyle(pressedStyle, s);
    }

    // moves this item's style listener from the old style to the new one
    private Style replaceStyle(Style old, Style s) {
        if (old != null) {
            old.removeListener(this);
        }
        if (s != null) {
            s.addListener(this);
        }
        repaint();
        return s;
    }

    /**
     * A style property changed: paint again.
     */
    public void apply(String property, Style source) {
        repaint();
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable && visible;
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * Called by the screen when the item gains or loses the focus; tells the item's own select
     * listeners.
     */
    public void setFocus(boolean focus) {
        if (focused == focus) {
            return;
        }
        focused = focus;
        fireFocus(this, focus);
        repaint();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        repaint();
    }

    /**
     * An active item is shown, an inactive one hidden (a video node is switched this way).
     */
    public void setActive(boolean active) {
        this.active = active;
        setVisible(active);
    }

    // nothing scrolls smoothly; the screens' calls stay
    public void setSmoothScrolling(boolean smooth) {
    }

    public Container getContainer() {
        return container;
    }

    /**
     * The screen this item is on, or null.
     */
    public ScreenContainer getScreen() {
        Item i = this;
        while (i != null) {
            if (i instanceof ScreenContainer) {
                return (ScreenContainer) i;
            }
            i = i.container;
        }
        return null;
    }

    /**
     * Paints the item when visible: background, content, border.
     */
    public void paintComponent(Graphics2 g) {
        if (!visible) {
            return;
        }
        // a clip the item narrows while painting is given back for the next item
        int[] clip = Container.saveClip(g);
        paintBackground(g);
        paint(g);
        paintBorder(g);
        Container.restoreClip(g, clip);
    }

    /**
     * Paints the content; the base item has none.
     */
    public void paint(Graphics2 g) {
    }

    /**
     * Paints the background of the current style: a round or tiled border paints its own,
     * otherwise a gradient (type 6) or the background colour, blended by the style's
     * transparency, and the background image scaled to the bounds.
     */
    public void paintBackground(Graphics2 g) {
        Style s = getStyle();
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        Border b = s.border;
        if (b != null && (b.type == 2 || b.type == 3 || b.type == 8)) {
            b.draw(g, this);
            return;
        }
        int alpha = s.getTransparency() & 0xff;
        if (s.backgroundImage != null) {
            Image2 img = s.backgroundImage;
            if (img.getWidth() != w || img.getHeight() != h) {
                img = img.scale(w, h);
            }
            g.drawImage(img, getX(), getY());
            return;
        }
        // a container's gradient is painted whatever its transparency (HeaderBar's transparent
        // container); any other item set fully transparent (UploadScreen's Browse) paints none
        if (alpha == 0 && !(this instanceof Container && (s.backgroundType == 6 || s.backgroundType == 7))) {
            return;
        }
        int oldColor = g.color;
        if (s.backgroundType == 6 || s.backgroundType == 7) {
            paintGradient(g, s, w, h);
        } else if (alpha == 0xff) {
            g.setColor(s.backgroundColor);
            g.fillRect(getX(), getY(), w, h);
        } else {
            int[] rgb = new int[w * h];
            int c = (alpha << 24) | (s.backgroundColor & 0xffffff);
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = c;
            }
            g.drawRgb(rgb, 0, getX(), getY(), w, h, true);
        }
        g.setColor(oldColor);
    }

    // gradient from colour 1 to colour 2, top to bottom (6) or left to right (7)
    private void paintGradient(Graphics2 g, Style s, int w, int h) {
        g.drawRgbRegion(s.getGradientColor1(), s.getGradientColor2(), getX(), getY(), w, h, s.backgroundType == 7);
    }

    /**
     * Paints the border of the current style, if any.
     */
    public void paintBorder(Graphics2 g) {
        Border b = getStyle().border;
        if (b != null) {
            b.drawBorder(g, this);
        }
    }

    /**
     * Asks the display to paint again.
     */
    public void repaint() {
        Display2 d = Display2.getInstance();
        if (d != null) {
            d.repaint();
        }
    }

    /**
     * Animation step: true when the item must be painted again. Nothing here.
     */
    public boolean update() {
        return false;
    }

    /**
     * Called for every item of a screen when the screen is shown.
     */
    public void start() {
    }

    public void addActionListener(ActionListener l) {
        if (actionListeners == null) {
            actionListeners = new Vector();
        }
        if (!actionListeners.contains(l)) {
            actionListeners.addElement(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if (actionListeners != null) {
            actionListeners.removeElement(l);
        }
    }

    /**
     * Tells every action listener, stopping once one marks the event done.
     */
    public void fireActionEvent(Event e) {
        if (actionListeners == null) {
            return;
        }
        Vector v = new Vector();
        for (int i = 0; i < actionListeners.size(); i++) {
            v.addElement(actionListeners.elementAt(i));
        }
        for (int i = 0; i < v.size() && !e.done; i++) {
            ((ActionListener) v.elementAt(i)).actionPerformed(e);
        }
    }

    /**
     * Tells this item's action listeners, or the screen's when it has none (a list or a text entry
     * whose screen listens for it).
     */
    public void fireActionEventOrScreen(Event e) {
        ScreenContainer screen = getScreen();
        if ((actionListeners == null || actionListeners.size() == 0) && screen != null) {
            screen.fireActionEvent(e);
        } else {
            fireActionEvent(e);
        }
    }

    public void addSelectListener(SelectListener l) {
        if (selectListeners == null) {
            selectListeners = new Vector();
        }
        if (!selectListeners.contains(l)) {
            selectListeners.addElement(l);
        }
    }

    public void removeSelectListener(SelectListener l) {
        if (selectListeners != null) {
            selectListeners.removeElement(l);
        }
    }

    // tells this item's select listeners that item gained or lost the focus
    void fireFocus(Item item, boolean gained) {
        if (selectListeners == null) {
            return;
        }
        for (int i = 0; i < selectListeners.size(); i++) {
            SelectListener l = (SelectListener) selectListeners.elementAt(i);
            if (gained) {
                l.focusGained(item);
            } else {
                l.focusLost(item);
            }
        }
    }

    /**
     * Key went down while this item has the focus. gameAction is the Canvas game action of the
     * key (0 for none). Returns true when the item consumed the key.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        return false;
    }

    public boolean keyReleased(int keyCode, int gameAction) {
        return false;
    }

    public boolean keyRepeated(int keyCode, int gameAction) {
        return false;
    }
}

import java.util.Vector;

/**
 * Holds child items, placed by a Layout (a vertical FlowLayout unless one is given). Children's
 * x and y are relative to the container, and paint translates the graphics to the
 * container's origin (plus getContentX/Y) and clips to the content area before painting them.
 * A constraint given to addComponent (e.g. "North") is passed on to Layout.addChild. A container
 * is not focusable itself and is transparent by default; the screen moves the focus among its
 * focusable descendants.
 */
public class Container extends Item {
    public Vector items = new Vector();
    private Layout layout;

    public Container() {
        this(new FlowLayout(2));
    }

    public Container(Layout layout) {
        this.layout = layout;
        setFocusable(false);
        // containers are transparent unless a caller gives them a background
        getUnselectedStyle().setTransparencyFlagged(0, true);
        getSelectedStyle().setTransparencyFlagged(0, true);
        getPressedStyle().setTransparencyFlagged(0, true);
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        repaint();
    }

    public void addComponent(Item item) {
        addComponent(null, item);
    }

    public void addItem(Item item) {
        addComponent(item);
    }

    public void add(Item item) {
        addComponent(item);
    }

    /**
     * Adds the item at the end; a constraint goes to the layout.
     */
    public void addComponent(Object constraint, Item item) {
        if (item.container != null && item.container != this) {
            item.container.removeComponent(item);
        }
        if (!items.contains(item)) {
            items.addElement(item);
        }
        item.container = this;
        if (constraint != null && layout != null) {
            layout.addChild(constraint, item, this);
        }
        repaint();
    }

    public void add(Object constraint, Item item) {
        addComponent(constraint, item);
    }

    public void removeComponent(Item item) {
        if (items.removeElement(item)) {
            if (layout != null) {
                layout.removeChild(item);
            }
            ScreenContainer s = getScreen();
            if (s != null) {
                s.itemRemoved(item);
            }
            item.container = null;
            repaint();
        }
    }

    public void remove(Item item) {
        removeComponent(item);
    }

    public void removeAll() {
        while (items.size() > 0) {
            removeComponent((Item) items.elementAt(items.size() - 1));
        }
    }

    public void clearItems() {
        removeAll();
    }

    /**
     * Puts newItem where oldItem was, with oldItem's layout constraint. The transition is not
     * animated.
     */
    public void replace(Item oldItem, Item newItem, BaseAnimation transition) {
        int index = items.indexOf(oldItem);
        if (index < 0) {
            return;
        }
        Object constraint = null;
        if (layout != null) {
            constraint = layout.getConstraints(oldItem);
            layout.removeChild(oldItem);
        }
        ScreenContainer s = getScreen();
        boolean hadFocus = s != null && s.getFocused() == oldItem;
        if (s != null) {
            s.itemRemoved(oldItem);
        }
        oldItem.container = null;
        if (newItem.container != null) {
            newItem.container.removeComponent(newItem);
        }
        items.setElementAt(newItem, index);
        newItem.container = this;
        if (constraint != null) {
            layout.addChild(constraint, newItem, this);
        }
        layoutContainer();
        if (hadFocus && newItem.isFocusable()) {
            s.setFocused(newItem);
        }
        repaint();
    }

    public void replaceItem(Item oldItem, Item newItem, BaseAnimation transition) {
        replace(oldItem, newItem, transition);
    }

    /**
     * Cleans up: removes the children.
     */
    public void release() {
        removeAll();
    }

    public Item getComponentAt(int index) {
        return (Item) items.elementAt(index);
    }

    public Item getChild(int index) {
        return getComponentAt(index);
    }

    public Item getItem(int index) {
        return getComponentAt(index);
    }

    public int getComponentCount() {
        return items.size();
    }

    public int getChildCount() {
        return getComponentCount();
    }

    public int getComponentIndex(Item item) {
        return items.indexOf(item);
    }

    /**
     * Width the layout may use.
     */
    public int getLayoutWidth() {
        return getWidth();
    }

    public int getLayoutHeight() {
        return getHeight();
    }

    public int getScrollbarWidth() {
        return 0;
    }

    public int getScrollbarHeight() {
        return 0;
    }

    // nothing scrolls: every caller passes false
    public void setScrollable(boolean scrollable) {
    }

    /**
     * Offset of the children's origin from the container's own x and y.
     */
    public int getContentX() {
        return 0;
    }

    public int getContentY() {
        return 0;
    }

    /**
     * Lets the layout place the children, then lays out the child containers.
     */
    public void layoutContainer() {
        // an emptied container (a screen that let go of its items) is not laid out
        if (layout != null && items.size() > 0) {
            layout.layoutChildren(this);
        }
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof Container) {
                ((Container) o).layoutContainer();
            }
        }
    }

    public void revalidate() {
        layoutContainer();
        repaint();
    }

    public Dimension getBounds() {
        if (layout == null) {
            return super.getBounds();
        }
        return layout.computePreferredSize(this);
    }

    /**
     * Paints the visible children, translated to the content origin and clipped to the container.
     */
    public void paint(Graphics2 g) {
        int[] clip = clipTo(g, getX(), getY(), getWidth(), getHeight());
        paintChildren(g);
        restoreClip(g, clip);
    }

    public void paintChildren(Graphics2 g) {
        int tx = getX() + getContentX();
        int ty = getY() + getContentY();
        g.translate(tx, ty);
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            item.paintComponent(g);
        }
        g.translate(-tx, -ty);
    }

    /**
     * Passes the call to every child, for items started when their screen shows.
     */
    public void start() {
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.elementAt(i)).start();
        }
    }

    // adds the focusable descendants in order
    void collectFocusable(Vector out) {
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (!item.visible) {
                continue;
            }
            if (item.isFocusable()) {
                out.addElement(item);
            } else if (item instanceof Container) {
                ((Container) item).collectFocusable(out);
            }
        }
    }

    // true when item is this container or below it
    boolean contains(Item item) {
        while (item != null) {
            if (item == this) {
                return true;
            }
            item = item.container;
        }
        return false;
    }

    /**
     * Narrows the clip; returns the old clip for restoreClip.
     */
    static int[] clipTo(Graphics2 g, int x, int y, int w, int h) {
        int[] old = saveClip(g);
        g.clipRect(x, y, w, h);
        return old;
    }

    // the current clip, for restoreClip
    static int[] saveClip(Graphics2 g) {
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    static void restoreClip(Graphics2 g, int[] old) {
        g.setClip(old[0], old[1], old[2], old[3]);
    }
}

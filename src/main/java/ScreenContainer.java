import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A screen: the title bar Label titleBar on top, the command bar at the bottom and the children
 * (the content, placed by the screen's layout) between them. show makes it the current screen of
 * Display2 and hide goes back to the one shown before.
 *
 * Commands (MenuItem) go on the soft keys: addCommand puts the newest command first, the first
 * command goes on the left soft key (-6) and the second on the right one (-7); with more than two
 * commands the right soft key reads "Menu" and opens a list of the others (drawn through the
 * item factory when one is set), where up/down move, select or the left soft key chooses and the
 * right soft key closes it. A chosen command gets actionPerformed first, then the screen's action
 * listeners, with an Event whose source is the command. Disabled commands do nothing.
 *
 * Keys arrive through onKeyPress/onKeyRelease/onKeyRepeat (Display2 calls them on its UI thread;
 * screens may override them and call super). A key press goes, in this order, to the soft keys,
 * to the focused item (Item.keyPressed returns true when it consumed the key), to the game-key
 * listeners of its game action (Event source = the screen, slot = the game action), and finally
 * moves the focus to the nearest focusable item that way (see moveFocus). Commands and
 * buttons act when the key goes down. Focus changes tell the screen's select listeners
 * focusLost(old) and then focusGained(new).
 */
public class ScreenContainer extends Container {
    public Label titleBar;
    private Vector commands = new Vector();
    // the bar at the bottom holding the two soft buttons
    private Container commandBar;
    private Gauge[] softButtons;
    private boolean commandsVisible = true;
    private ItemFactory itemFactory;
    private Vector gameKeys = new Vector();
    private Vector gameKeyListeners = new Vector();
    private Item focused;
    private Vector animations = new Vector();
    // the screen shown before this one, for hide
    ScreenContainer previous;
    // menu of the commands past the first
    private boolean menuOpen;
    private int menuIndex;
    private String menuText = "Menu";

    public ScreenContainer() {
        titleBar = new Label("");
        titleBar.alignment = 4;
        titleBar.container = this;
        commandBar = new Container(null);
        commandBar.container = this;
        Style bar = commandBar.getUnselectedStyle();
        bar.setBackgroundColorFlagged(0x303030, true);
        bar.setTransparencyFlagged(0xff, true);
        bar.setPaddingAtFlagged(0, 1, true);
        bar.setPaddingAtFlagged(2, 1, true);
        softButtons = new Gauge[2];
        for (int i = 0; i < 2; i++) {
            softButtons[i] = new Gauge("");
            softButtons[i].setFocusable(false);
            softButtons[i].alignment = (i == 0) ? 1 : 3;
            Style s = softButtons[i].getUnselectedStyle();
            s.setTransparencyFlagged(0, true);
            s.setForegroundColorFlagged(0xffffff, true);
            commandBar.addComponent(softButtons[i]);
        }
        Display2 d = Display2.getInstance();
        if (d != null) {
            setWidth(d.getWidth());
            setHeight(d.getHeight());
        }
        setFocusable(false);
    }

    public void setTitle(String title) {
        titleBar.setText(title);
    }

    public void setIcon(Image2 icon) {
        titleBar.setIcon(icon);
    }

    public int getDisplayWidth() {
        return Display2.getInstance().getWidth();
    }

    public int getDisplayHeight() {
        return Display2.getInstance().getHeight();
    }

    // ---------------------------------------------------------------- commands

    public void addCommand(MenuItem command) {
        addCommand(command, 0);
    }

    public void addCommand(MenuItem command, int index) {
        if (command == null || commands.contains(command)) {
            return;
        }
        if (index < 0 || index > commands.size()) {
            index = commands.size();
        }
        commands.insertElementAt(command, index);
        updateCommands();
    }

    public void removeCommand(MenuItem command) {
        commands.removeElement(command);
        updateCommands();
    }

    public void removeAllCommands() {
        commands.removeAllElements();
        menuOpen = false;
        updateCommands();
    }

    /**
     * On a screen, release removes the commands.
     */
    public void release() {
        removeAllCommands();
    }

    /**
     * Puts the command labels on the soft buttons.
     */
    public void updateCommands() {
        MenuItem left = getSoftCommand(0);
        MenuItem right = getSoftCommand(1);
        softButtons[0].setText(left != null ? left.label : "");
        if (commands.size() > 2) {
            softButtons[1].setText(menuText);
        } else {
            softButtons[1].setText(right != null ? right.label : "");
        }
        repaint();
    }

    // the command of soft key 0 (left) or 1 (right); null for the menu or none
    private MenuItem getSoftCommand(int index) {
        if (index == 0) {
            return commands.size() > 0 ? (MenuItem) commands.elementAt(0) : null;
        }
        return commands.size() == 2 ? (MenuItem) commands.elementAt(1) : null;
    }

    /**
     * The soft button item of soft key 0 (left) or 1 (right). Its own action listeners hear an
     * Event with the button as source when its soft key goes down.
     */
    public Gauge getSoftButton(int index) {
        return softButtons[index];
    }

    /**
     * False keeps the command bar out of the screen's own area: it is drawn on the display's
     * bottom edge instead (a dialog's over the bar of the screen beneath).
     */
    public void setCommandsVisible(boolean visible) {
        commandsVisible = visible;
        repaint();
    }

    public Style getCommandBarStyle() {
        return commandBar.getUnselectedStyle();
    }

    public void setItemFactory(ItemFactory factory) {
        itemFactory = factory;
    }

    // screens change without a transition; BaseScreen2's call stays
    public void setTransitions(BaseAnimation in, BaseAnimation out) {
    }

    /**
     * Runs a command: its own actionPerformed, then the screen's action listeners.
     */
    public void fireCommand(MenuItem command) {
        if (command == null || !command.enabled) {
            return;
        }
        Event e = new Event(command);
        command.actionPerformed(e);
        if (!e.done) {
            fireActionEvent(e);
        }
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(ActionListener l) {
        addActionListener(l);
    }

    public void removeListener(ActionListener l) {
        removeActionListener(l);
    }

    /**
     * Listener for a game action (e.g. Canvas.LEFT or RIGHT) that the focused item did not consume.
     */
    public void addGameKeyListener(int gameAction, ActionListener l) {
        gameKeys.addElement(new Integer(gameAction));
        gameKeyListeners.addElement(l);
    }

    private boolean fireGameKey(int gameAction) {
        Vector ls = new Vector();
        for (int i = 0; i < gameKeys.size(); i++) {
            if (((Integer) gameKeys.elementAt(i)).intValue() == gameAction) {
                ls.addElement(gameKeyListeners.elementAt(i));
            }
        }
        if (ls.size() == 0) {
            return false;
        }
        Event e = new Event(this, gameAction);
        for (int i = 0; i < ls.size() && !e.done; i++) {
            ((ActionListener) ls.elementAt(i)).actionPerformed(e);
        }
        return true;
    }

    // ---------------------------------------------------------------- focus

    public Item getFocused() {
        return focused;
    }

    /**
     * Moves the focus to item (null clears it).
     */
    public void setFocused(Item item) {
        Item old = focused;
        if (old == item) {
            return;
        }
        focused = item;
        if (old != null) {
            old.setFocus(false);
            fireFocus(old, false);
        }
        if (item != null && focused == item) {
            item.setFocus(true);
            fireFocus(item, true);
        }
        repaint();
    }

    // forgets the focus when the focused item left the screen
    void itemRemoved(Item item) {
        if (focused != null && (focused == item || (item instanceof Container && ((Container) item).contains(focused)))) {
            focused.setFocus(false);
            focused = null;
        }
    }

    private Vector getFocusable() {
        Vector v = new Vector();
        collectFocusable(v);
        return v;
    }

    /**
     * Moves the focus in the direction of the game action (Canvas.UP, DOWN, LEFT or RIGHT) to the
     * nearest focusable item on the display: left and right stay within the items beside the
     * focused one, up and down take the nearest row above or below. Without a focused item the
     * first focusable item gets the focus. False when there is none that way.
     */
    public boolean moveFocus(int gameAction) {
        Vector v = getFocusable();
        if (v.size() == 0) {
            return false;
        }
        if (focused == null || v.indexOf(focused) < 0) {
            setFocused((Item) v.elementAt(0));
            return true;
        }
        int fx = focused.getAbsoluteX();
        int fy = focused.getAbsoluteY();
        int fcx = fx + focused.getWidth() / 2;
        int fcy = fy + focused.getHeight() / 2;
        Item best = null;
        int bestMain = 0;
        int bestCross = 0;
        for (int i = 0; i < v.size(); i++) {
            Item c = (Item) v.elementAt(i);
            if (c == focused) {
                continue;
            }
            int cx = c.getAbsoluteX() + c.getWidth() / 2;
            int cy = c.getAbsoluteY() + c.getHeight() / 2;
            int main;
            int cross;
            if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
                boolean beside = c.getAbsoluteY() < fy + focused.getHeight() && fy < c.getAbsoluteY() + c.getHeight();
                main = gameAction == Canvas.LEFT ? fcx - cx : cx - fcx;
                cross = Math.abs(cy - fcy);
                if (!beside || main <= 0) {
                    continue;
                }
            } else {
                main = gameAction == Canvas.UP ? fcy - cy : cy - fcy;
                cross = Math.abs(cx - fcx);
                if (main <= 0) {
                    continue;
                }
            }
            if (best == null || main < bestMain || (main == bestMain && cross < bestCross)) {
                best = c;
                bestMain = main;
                bestCross = cross;
            }
        }
        if (best == null) {
            return false;
        }
        setFocused(best);
        return true;
    }

    // StateSwitch's calls; the switched item's container is all that counts
    public void setActiveSwitch(StateSwitch s) {
    }

    public void clearActiveSwitch() {
    }

    // ---------------------------------------------------------------- show

    /**
     * Makes this the current screen.
     */
    public void show() {
        Display2.getInstance().setCurrent(this, false);
    }

    public void refresh() {
        show();
    }

    /**
     * Goes back to the screen shown before this one, if this one is current.
     */
    public void hide() {
        final Display2 d = Display2.getInstance();
        if (!d.isReady()) {
            d.runLater(new Runnable() {
                public void run() {
                    hide();
                }
            });
            return;
        }
        if (d.getCurrent() == this) {
            d.setCurrent(previous, true);
        }
    }

    public void setContent(Item item) {
        addComponent(item);
    }

    /**
     * Called by Display2 when the screen becomes current: sizes and lays out the screen, gives the
     * focus to the first focusable item when none has it, and starts the items.
     */
    void showing() {
        Display2 d = Display2.getInstance();
        setX(0);
        setY(0);
        setWidth(d.getWidth());
        setHeight(d.getHeight());
        layoutScreen();
        menuOpen = false;
        if (focused != null && !contains(focused)) {
            focused = null;
        }
        start();
        if (focused == null) {
            moveFocus(Canvas.DOWN);
        }
    }

    public void start() {
        animations.removeAllElements();
        titleBar.start();
        super.start();
    }

    /**
     * Registers an animation: the screen calls its update on every tick and paints when it
     * returns true.
     */
    public void setAnimation(Animation a) {
        if (!animations.contains(a)) {
            animations.addElement(a);
        }
    }

    /**
     * One animation tick (Display2 calls it about every 50 ms); true when something changed.
     */
    public boolean animate() {
        boolean changed = false;
        for (int i = 0; i < animations.size(); i++) {
            if (((Animation) animations.elementAt(i)).update()) {
                changed = true;
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------- geometry and paint

    public int getTitleHeight() {
        if (titleBar.visible && (titleBar.text.length() > 0 || titleBar.icon != null)) {
            return titleBar.getPreferredHeight();
        }
        return 0;
    }

    public int getCommandBarHeight() {
        return commandsVisible ? getSoftKeyBarHeight() : 0;
    }

    // the command bar's height, 0 without commands
    private int getSoftKeyBarHeight() {
        if (commands.size() == 0) {
            return 0;
        }
        Style s = commandBar.getUnselectedStyle();
        return softButtons[0].getPreferredHeight() + s.getPadding(0) + s.getPadding(2);
    }

    public int getContentHeight() {
        return getHeight() - getTitleHeight() - getCommandBarHeight();
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getLayoutHeight() {
        return getContentHeight();
    }

    public int getContentY() {
        return getTitleHeight();
    }

    /**
     * Places the title bar, the command bar and the soft buttons, then lays out the content.
     */
    public void layoutScreen() {
        int th = getTitleHeight();
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(getWidth());
        titleBar.setHeight(th);
        int bh = getCommandBarHeight();
        int bw = getWidth();
        int bx = 0;
        int by = getHeight() - bh;
        // commands kept out of the screen's own area (a dialog's) read on the display's bottom bar
        if (!commandsVisible) {
            Display2 d = Display2.getInstance();
            bh = getSoftKeyBarHeight();
            bw = d.getWidth();
            bx = -getX();
            by = d.getHeight() - getY() - bh;
        }
        commandBar.setX(bx);
        commandBar.setY(by);
        commandBar.setWidth(bw);
        commandBar.setHeight(bh);
        Style s = commandBar.getUnselectedStyle();
        int half = bw / 2;
        for (int i = 0; i < 2; i++) {
            softButtons[i].setX(i * half);
            softButtons[i].setY(s.getPadding(0));
            softButtons[i].setWidth(half);
            softButtons[i].setHeight(Math.max(0, bh - s.getPadding(0) - s.getPadding(2)));
        }
        layoutContainer();
    }

    /**
     * Paints the background, the content, the title bar, the command bar and the open menu.
     * Coordinates are the screen's own (x and y are 0 for a full screen).
     */
    public void paint(Graphics2 g) {
        int th = getTitleHeight();
        int ch = getCommandBarHeight();
        int[] clip = clipTo(g, getX(), getY() + th, getWidth(), getHeight() - th - ch);
        paintChildren(g);
        restoreClip(g, clip);
        g.translate(getX(), getY());
        if (th > 0) {
            titleBar.paintComponent(g);
        }
        if (commandBar.getHeight() > 0) {
            commandBar.paintComponent(g);
        }
        if (menuOpen) {
            paintMenu(g);
        }
        g.translate(-getX(), -getY());
    }

    // the menu: the commands past the first, above the command bar on the right; the item
    // factory's focus item is painted behind the selected row
    private void paintMenu(Graphics2 g) {
        int n = commands.size() - 1;
        Font2 f = Font2.getDefaultFont();
        int rowH = f.getHeight() + 6;
        int w = 0;
        for (int i = 1; i < commands.size(); i++) {
            w = Math.max(w, f.stringWidth(((MenuItem) commands.elementAt(i)).label) + 12);
        }
        w = Math.min(Math.max(w, getWidth() / 2), getWidth());
        int h = n * rowH;
        int x0 = getWidth() - w;
        int y0 = getHeight() - getCommandBarHeight() - h;
        int oldColor = g.color;
        g.setColor(0xffffff);
        g.fillRect(x0, y0, w, h);
        for (int i = 0; i < n; i++) {
            MenuItem c = (MenuItem) commands.elementAt(i + 1);
            boolean sel = i == menuIndex;
            Item focusItem = (sel && itemFactory != null) ? itemFactory.getFocusItem() : null;
            if (focusItem != null) {
                focusItem.setX(x0);
                focusItem.setY(y0 + i * rowH);
                focusItem.setWidth(w);
                focusItem.setHeight(rowH);
                focusItem.paintComponent(g);
            }
            Item row = itemFactory != null ? itemFactory.createItem(c, i, sel) : null;
            if (row == null) {
                Label l = new Label(c.label);
                if (sel) {
                    l.getUnselectedStyle().setBackgroundColorFlagged(0x0075c8, true);
                    l.getUnselectedStyle().setForegroundColorFlagged(0xffffff, true);
                }
                row = l;
            }
            row.setX(x0);
            row.setY(y0 + i * rowH);
            row.setWidth(w);
            row.setHeight(rowH);
            row.paintComponent(g);
        }
        g.setColor(0x000000);
        g.drawRect(x0, y0, w - 1, h - 1);
        g.setColor(oldColor);
    }

    /**
     * A text entry of the screen was edited; screens with a characters-left counter update it.
     */
    public void updateCounter() {
    }

    public void repaintArea(int x, int y, int w, int h) {
        repaint();
    }

    // ---------------------------------------------------------------- keys

    /**
     * A key went down (see the class comment for the order keys go in).
     */
    public void onKeyPress(int keyCode) {
        int gameAction = Display2.getInstance().getGameAction(keyCode);
        if (menuOpen) {
            menuKey(keyCode, gameAction);
            return;
        }
        if (keyCode == -6) {
            softKey(0);
            return;
        }
        if (keyCode == -7) {
            if (commands.size() > 2) {
                menuOpen = true;
                menuIndex = 0;
                repaint();
            } else {
                softKey(1);
            }
            return;
        }
        // an item added after the screen was shown (nothing focused yet) takes the key
        if (focused == null) {
            moveFocus(Canvas.DOWN);
        }
        if (focused != null && focused.keyPressed(keyCode, gameAction)) {
            return;
        }
        if (gameAction != 0 && fireGameKey(gameAction)) {
            return;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
            moveFocus(gameAction);
        }
    }

    public void onKeyRelease(int keyCode) {
        if (menuOpen || keyCode == -6 || keyCode == -7) {
            return;
        }
        if (focused != null) {
            focused.keyReleased(keyCode, Display2.getInstance().getGameAction(keyCode));
        }
    }

    public void onKeyRepeat(int keyCode) {
        if (menuOpen || keyCode == -6 || keyCode == -7) {
            return;
        }
        int gameAction = Display2.getInstance().getGameAction(keyCode);
        if (focused != null && focused.keyRepeated(keyCode, gameAction)) {
            return;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
            moveFocus(gameAction);
        }
    }

    // soft key 0 or 1 went down
    private void softKey(int index) {
        softButtons[index].fireActionEvent(new Event(softButtons[index]));
        MenuItem c = getSoftCommand(index);
        if (c != null) {
            commandChosen(c);
        }
    }

    /**
     * A command was chosen with its soft key or from the menu.
     */
    void commandChosen(MenuItem command) {
        fireCommand(command);
    }

    private void menuKey(int keyCode, int gameAction) {
        int n = commands.size() - 1;
        if (keyCode == -7) {
            menuOpen = false;
        } else if (keyCode == -6 || keyCode == -5 || gameAction == Canvas.FIRE) {
            menuOpen = false;
            repaint();
            if (menuIndex >= 0 && menuIndex < n) {
                commandChosen((MenuItem) commands.elementAt(menuIndex + 1));
            }
        } else if (gameAction == Canvas.UP) {
            menuIndex = (menuIndex + n - 1) % n;
        } else if (gameAction == Canvas.DOWN) {
            menuIndex = (menuIndex + 1) % n;
        }
        repaint();
    }
}

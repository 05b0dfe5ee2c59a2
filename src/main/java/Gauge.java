import javax.microedition.lcdui.Canvas;

/**
 * Button: a focusable label that fires its action listeners with an Event whose source is the
 * button when select (FIRE, key -5) goes down while it has the focus. focusedIcon is the icon while
 * focused, icon otherwise; pressedIcon only counts in the size, as no item is pressed.
 */
public class Gauge extends Label {
    public Image2 pressedIcon;
    public Image2 focusedIcon;

    public Gauge() {
        this("");
    }

    public Gauge(String text) {
        super(text);
        setFocusable(true);
        alignment = 4;
    }

    public Gauge(Image2 icon) {
        this("");
        setIcon(icon);
    }

    public Image2 getIconImage() {
        if (hasFocus() && focusedIcon != null) {
            return focusedIcon;
        }
        return icon;
    }

    public boolean keyPressed(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE || keyCode == -5) {
            fireActionEvent(new Event(this));
            return true;
        }
        return false;
    }
}

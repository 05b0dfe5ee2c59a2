import java.util.Vector;

/**
 * The StyleApplier listeners of one Style, in the order they were added.
 */
public final class ListenerList {
    public Vector items = new Vector();

    public final void add(StyleApplier l) {
        items.addElement(l);
    }

    public final void remove(StyleApplier l) {
        items.removeElement(l);
    }

    /**
     * Tells every listener that property of source changed
     */
    public final void fireChanged(String property, Style source) {
        for (int i = 0; i < items.size(); i++) {
            ((StyleApplier) items.elementAt(i)).apply(property, source);
        }
    }
}

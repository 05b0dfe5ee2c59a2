/**
 * Base for layouts that size and position a Container's children. Unless a subclass overrides
 * them, the defaults reject adds with constraints, ignore removals, report no constraints and do
 * not count as containers.
 */
public abstract class Layout {
    public abstract void layoutChildren(Container container);

    public void addChild(Object constraints, Item item, Container container) {
        throw new IllegalStateException("Layout doesn't support adding with arguments: " + getClass().getName());
    }

    public void removeChild(Item item) {}

    public Object getConstraints(Item item) {
        return null;
    }

    public abstract Dimension computePreferredSize(Container container);

    public boolean isContainer() {
        return false;
    }
}

/**
 * Carries an object through event handling, with a done flag set by markDone and a slot that
 * defaults to -1; getEntity and getCommand return the object only if it is a MenuItem.
 */
public final class Event {
    public boolean done;
    private Object payload;
    public int slot = -1;

    public Event(Object obj) {
        payload = obj;
    }

    public Event(Object obj, int slot) {
        payload = obj;
        this.slot = slot;
    }

    public final MenuItem getEntity() {
        if (payload instanceof MenuItem)
            return (MenuItem)payload;
        else
            return null;
    }

    public final Object getSource() {
        return payload;
    }

    public final MenuItem getCommand() {
        return getEntity();
    }

    public final void markDone() {
        done = true;
    }
}

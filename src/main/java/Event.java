public final class Event {
    public boolean done;
    public Object payload;
    public int slot = -1;
    // same as payload, for callers that read the source field
    public Object source;

    public Event(Object obj) {
        payload = obj;
        source = obj;
    }

    public Event(Object obj, int slot_index) {
        payload = obj;
        source = obj;
        slot = slot_index;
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

public final class Event {
    public boolean done;
    public Object payload;
    public int slot = -1;

    public Event(Object obj) {
        payload = obj;
    }

    public Event(Object obj, int slot_index) {
        payload = obj;
        slot = slot_index;
    }

    public final MenuItem getEntity() {
        if (payload instanceof MenuItem)
            return (MenuItem)payload;
        else
            return null;
    }

    public final void markDone() {
        done = true;
    }
}

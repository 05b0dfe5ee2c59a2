/**
 * The native peers ObjectNode stands for: load gives the peer of a key (the VideoControl of a
 * Player), and the node hands its painting, size, activation, saving and removal back here.
 * Display2.store holds the one implementation, DefaultPlatform.
 */
public interface Store {
    public Object load(Object key);

    public void paint(ObjectNode node, boolean dirty, Object value);

    public int getWidth(Object value);

    public int getHeight(Object value);

    public void setActive(Object value, boolean active);

    public void save(Object key, Object value);

    public void remove(Object key);
}

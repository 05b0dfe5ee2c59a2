/**
 * Told when an item gains and loses the focus of its screen.
 */
public interface SelectListener {
    public void focusGained(Item item);

    public void focusLost(Item item);
}

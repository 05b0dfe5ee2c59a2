/**
 * Renders the entries of a list: createItem returns the Item that paints one value, and
 * getFocusItem the Item painted behind the selected entry (null for none).
 */
public interface ItemFactory {

	public Item createItem(Object value, int index, boolean selected);

	public Item getFocusItem();
}

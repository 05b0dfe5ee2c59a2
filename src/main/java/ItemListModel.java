import java.util.Vector;

/**
 * List model over a Vector. Subclasses say how an array of items is loaded (setItems) and
 * how the model is cleared (reset).
 */
public abstract class ItemListModel implements Model {

	private Vector items = new Vector();

	private int selectedIndex = 0;

	public abstract void setItems(Object[] values);

	public abstract void reset();

	public void addItem(Object item) {
		items.addElement(item);
	}

	/**
	 * Empties the model and moves the selection back to the first entry.
	 */
	public void removeAll() {
		items.removeAllElements();
		selectedIndex = 0;
	}

	public int size() {
		return items.size();
	}

	public Object getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.elementAt(index);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}

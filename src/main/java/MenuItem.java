/**
 * Menu item holding a label, an optional image and a type.
 */
public class MenuItem implements ActionListener {

	// menu item label
	public String label;

	// menu item image
	public Image2 image;

	// menu item type
	public int type;

	// mark this item enabled or not
	public boolean enabled = true;

	/**
	 * Creates new menu item with specified label.
	 * 
	 * @param text
	 *            the menu item label
	 */
	public MenuItem(String text) {
		this.label = text;
	}

	/**
	 * Creates new menu item with specified label and specified image.
	 * 
	 * @param text
	 *            item menu label
	 * @param image the image of this menu item
	 */
	public MenuItem(String text, Image2 image) {
		this.label = text;
		this.image = image;
	}

	/**
	 * Creates new menu item with specified label and specified type.
	 * 
	 * @param text
	 *            the item menu label
	 * @param type the menu type
	 */
	public MenuItem(String text, int type) {
		this.label = text;
		this.type = type;
	}

	public String toString() {
		return label;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MenuItem)) {
			return false;
		}
		if (((MenuItem) obj).label == null) {
			return (obj != null && obj.getClass() == this.getClass() && this.label == null
					&& ((MenuItem) obj).image == this.image && ((MenuItem) obj).type == this.type);

		} else {
			return (obj != null && obj.getClass() == this.getClass()
					&& ((MenuItem) obj).label.equals(this.label)
					&& ((MenuItem) obj).image == this.image && ((MenuItem) obj).type == this.type);
		}
	}

	public int hashCode() {
		return this.getClass().hashCode() + this.type;
	}

	// empty action handler, subclasses may override
	public void actionPerformed(Event ae) {
	}
}

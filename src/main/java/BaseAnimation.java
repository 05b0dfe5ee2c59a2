/**
 * Holds the pair of items an animation works on. setItems stores both and lays out each one that
 * is a Container, and reset clears them. Both next variants return this same animation unless a
 * subclass overrides next(boolean).
 */
public abstract class BaseAnimation implements Animation {

	public Item first, second;

	public abstract boolean update();

	public abstract void paint(Graphics2 g);

	public final void setItems(Item first, Item second) {

		this.first = first;

		this.second = second;

		if (this.first != null && this.first instanceof Container) {
			((Container) this.first).layoutContainer();
		}

		if (this.second != null && this.second instanceof Container) {
			((Container) this.second).layoutContainer();
		}
	}

	public void onEnter() {
	}

	public void reset() {

		this.first = null;

		this.second = null;
	}

	public final BaseAnimation next() {

		return next(false);
	}

	/**
	 * The backward flag is ignored here, so there is no successor in either direction.
	 */
	public BaseAnimation next(boolean backward) {

		return this;
	}
}

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Vertical list: every entry of the model is drawn by the renderer's createItem, the selected one
 * over the renderer's focus item. Up and down move the selection (the list scrolls to keep it in
 * view) and tell the index listeners the new index; select fires an Event whose source is the
 * list to the action listeners, or to the screen's when the list has none. The selected index is
 * focusIndex.
 */
public class OptionList extends Item {
	public Model model;
	public ItemFactory factory;
	public int focusIndex = 0;
	// TextFieldPainter.measureItem reads these two; nothing sets them
	public Object sample;
	public int minCount = 0;
	// 0 vertical
	public int orientation = 0;
	// pixels between two rows
	public int gap = 2;
	// first row painted
	private int scrollIndex = 0;
	private Vector indexListeners = new Vector();

	public OptionList() {
		this(new Vector());
	}

	/**
	 * A list of the Vector's elements.
	 */
	public OptionList(final Vector items) {
		model = new Model() {
			private int selected = 0;

			public Object getItem(int index) {
				if (index < 0 || index >= items.size()) {
					return null;
				}
				return items.elementAt(index);
			}

			public int getSelectedIndex() {
				return selected;
			}

			public void setSelectedIndex(int index) {
				selected = index;
			}

			public int size() {
				return items.size();
			}
		};
	}

	public void setModel(Model model) {
		this.model = model;
		scrollIndex = 0;
		focusIndex = model.getSelectedIndex();
		repaint();
	}

	/**
	 * The renderer that draws the entries.
	 */
	public void setItemFactory(ItemFactory factory) {
		this.factory = factory;
		repaint();
	}

	public int getSelectedIndex() {
		return focusIndex;
	}

	public void setSelectedIndex(int index) {
		focusIndex = index;
		model.setSelectedIndex(index);
		fireIndexChanged();
		repaint();
	}

	/**
	 * Select: the list's action listeners hear it, or the screen's when the list has none.
	 */
	public void fireSelected() {
		fireActionEventOrScreen(new Event(this));
	}

	/**
	 * Listener told the new index whenever the selection moves or is set.
	 */
	public void addIndexListener(IntListener l) {
		if (!indexListeners.contains(l)) {
			indexListeners.addElement(l);
		}
	}

	private void fireIndexChanged() {
		for (int i = 0; i < indexListeners.size(); i++) {
			((IntListener) indexListeners.elementAt(i)).onValue(focusIndex);
		}
	}

	/**
	 * Up/down move the selection, select fires the action event. Keys past either end are left
	 * to the screen.
	 */
	public boolean keyPressed(int keyCode, int gameAction) {
		int n = model.size();
		if (gameAction == Canvas.UP) {
			if (focusIndex <= 0) {
				return false;
			}
			setSelectedIndex(focusIndex - 1);
			return true;
		}
		if (gameAction == Canvas.DOWN) {
			if (focusIndex >= n - 1) {
				return false;
			}
			setSelectedIndex(focusIndex + 1);
			return true;
		}
		if (keyCode == -5 || gameAction == Canvas.FIRE) {
			if (n > 0) {
				fireSelected();
			}
			return true;
		}
		return false;
	}

	public boolean keyRepeated(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			return keyPressed(keyCode, gameAction);
		}
		return false;
	}

	// the item that draws entry index, null without a renderer
	private Item render(int index, boolean selected) {
		if (factory == null) {
			return null;
		}
		return factory.createItem(model.getItem(index), index, selected);
	}

	// height of one row: the selected rendering of the first entry
	private int getRowHeight() {
		Font2 f = getStyle().font;
		Item it = null;
		if (model.size() > 0) {
			it = render(0, true);
		}
		return (it != null) ? it.getPreferredHeight() : f.getHeight() + 2;
	}

	/**
	 * As wide as the widest entry (at most 5 measured), as high as the rows.
	 */
	public Dimension getBounds() {
		Style s = getStyle();
		int n = model.size();
		int w = 0;
		for (int i = 0; i < Math.min(5, model.size()); i++) {
			Item it = render(i, i == focusIndex);
			if (it != null) {
				w = Math.max(w, it.getPreferredWidth());
			} else {
				w = Math.max(w, s.font.stringWidth(String.valueOf(model.getItem(i))));
			}
		}
		int h = (n > 0) ? n * getRowHeight() + (n - 1) * gap : 0;
		return new Dimension(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
	}

	/**
	 * Paints the rows from scrollIndex down, moving scrollIndex so the selected row is in view.
	 */
	public void paint(Graphics2 g) {
		Style s = getStyle();
		int n = model.size();
		if (n == 0) {
			return;
		}
		if (focusIndex >= n) {
			focusIndex = n - 1;
		}
		int x0 = getX() + s.getPadding(1);
		int y0 = getY() + s.getPadding(0);
		int w = getWidth() - s.getPadding(1) - s.getPadding(3);
		int h = getHeight() - s.getPadding(0) - s.getPadding(2);
		int rowH = getRowHeight() + gap;
		int visible = Math.max(1, h / Math.max(1, rowH));
		if (focusIndex < scrollIndex) {
			scrollIndex = Math.max(0, focusIndex);
		} else if (focusIndex >= scrollIndex + visible) {
			scrollIndex = focusIndex - visible + 1;
		}
		int[] clip = Container.clipTo(g, x0, y0, w, h);
		int y = y0;
		for (int i = scrollIndex; i < n && y < y0 + h; i++) {
			boolean selected = (i == focusIndex);
			int ih = rowH - gap;
			if (selected && factory != null && factory.getFocusItem() != null) {
				Item focus = factory.getFocusItem();
				focus.setX(x0);
				focus.setY(y);
				focus.setWidth(w);
				focus.setHeight(ih);
				focus.paintComponent(g);
			}
			Item it = render(i, selected);
			if (it != null) {
				it.setX(x0);
				it.setY(y);
				it.setWidth(w);
				it.setHeight(ih);
				if (it instanceof Container) {
					((Container) it).layoutContainer();
				}
				it.paintComponent(g);
			} else {
				int oldColor = g.color;
				Font2 oldFont = g.font;
				g.setFont(s.font);
				g.setColor(s.foregroundColor);
				g.drawString(String.valueOf(model.getItem(i)), x0, y);
				g.setFont(oldFont);
				g.setColor(oldColor);
			}
			y += rowH;
		}
		Container.restoreClip(g, clip);
	}
}

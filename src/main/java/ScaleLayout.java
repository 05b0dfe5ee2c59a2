/**
 * Scales component positions with the container size
 */
public final class ScaleLayout extends Layout
{
	/**
	 * Size the current child positions were last scaled to; each layout replaces it with the
	 * container's size.
	 */
	private int width, height;

	public ScaleLayout(int baseWidth, int baseHeight)
	{
		width = baseWidth;
		height = baseHeight;
	}

	public final void layoutChildren(Container cnt)
	{
		int componentCount = cnt.getComponentCount();
		int cw = cnt.getWidth();
		int ch = cnt.getHeight();
		// A zero size scales nothing: positions and base are kept for the next layout.
		if (cw == 0 || ch == 0) return;
		for (int i = 0; i < componentCount; i++)
		{
			Item cmp = cnt.getComponentAt(i);
			// Positions scale by new size over base size with integer truncation, e.g. base 240
			// and width 480 move x 10 to 20.
			int xx = (cmp.getX() * cw) / width;
			int yy = (cmp.getY() * ch) / height;
			cmp.setX(xx);
			cmp.setY(yy);
			cmp.setWidth(cmp.getPreferredWidth());
			cmp.setHeight(cmp.getPreferredHeight());
		}
		// Saving the new size makes the next layout scale relative to this one, not the first
		// base.
		width = cw;
		height = ch;
	}

	public final Dimension computePreferredSize(Container cnt)
	{
		Dimension d = new Dimension();
		int componentCount = cnt.getComponentCount();
		for (int i = 0; i < componentCount; i++)
		{
			Item cmp = cnt.getComponentAt(i);
			// Preferred size is the bounding box of every child's position plus its preferred
			// size.
			d.width = Math.max(d.width, cmp.getX() + cmp.getPreferredWidth());
			d.height = Math.max(d.height, cmp.getY() + cmp.getPreferredHeight());
		}
		return d;
	}

	public final boolean isContainer()
	{
		return true;
	}
}

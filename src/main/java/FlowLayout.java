/**
 * Lines the children up along one axis: 1 left to right, 2 top to bottom. Along the other axis
 * each child gets the container's whole width (or height) inside the padding, less its margins;
 * along the axis it gets its preferred size.
 */
public final class FlowLayout extends Layout {
    /**
     * Only 2 means vertical; any other value takes the horizontal branch.
     */
    private int axis;

    public FlowLayout(int axis) {
        this.axis = axis;
    }

    public final void layoutChildren(Container container) {
        Style s = container.getStyle();
        int x = s.getPadding(1);
        int y = s.getPadding(0);
        // The content area inside the padding, which is the cross-axis size each child gets before
        // its margins are taken off.
        int width = container.getLayoutWidth() - s.getPadding(1) - s.getPadding(3);
        int height = container.getLayoutHeight() - s.getPadding(0) - s.getPadding(2);
        int count = container.getComponentCount();
        for (int i = 0; i < count; i++) {
            Item item = container.getComponentAt(i);
            Style m = item.getStyle();
            // Each child's own margins sit between neighbours. Example: heights 20 and 30, margins
            // 2 on every side, no padding: the first child gets y 2, then y advances to 24, and
            // the second child gets y 26.
            if (axis == 2) {
                item.setX(x + m.getMargin(1));
                item.setY(y + m.getMargin(0));
                item.setWidth(Math.max(0, width - m.getMargin(1) - m.getMargin(3)));
                item.setHeight(item.getPreferredHeight());
                // Advances by the height just set rather than the preferred height, so both stay
                // equal only while setHeight keeps the value.
                y += item.getHeight() + m.getMargin(0) + m.getMargin(2);
            } else {
                item.setX(x + m.getMargin(1));
                item.setY(y + m.getMargin(0));
                item.setWidth(item.getPreferredWidth());
                item.setHeight(Math.max(0, height - m.getMargin(0) - m.getMargin(2)));
                x += item.getWidth() + m.getMargin(1) + m.getMargin(3);
            }
        }
    }

    public final Dimension computePreferredSize(Container container) {
        int w = 0;
        int h = 0;
        int count = container.getComponentCount();
        for (int i = 0; i < count; i++) {
            Item item = container.getComponentAt(i);
            Style m = item.getStyle();
            int iw = item.getPreferredWidth() + m.getMargin(1) + m.getMargin(3);
            int ih = item.getPreferredHeight() + m.getMargin(0) + m.getMargin(2);
            // Vertical sums the heights and takes the widest child; horizontal does the reverse,
            // and margins count in both.
            if (axis == 2) {
                w = Math.max(w, iw);
                h += ih;
            } else {
                w += iw;
                h = Math.max(h, ih);
            }
        }
        Style s = container.getStyle();
        return new Dimension(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }
}

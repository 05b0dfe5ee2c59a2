/**
 * Places up to five children by the constraint they were added with: "North" and "South" take
 * their preferred height across the whole width, "West" and "East" their preferred width over
 * the height left between them, and "Center" the rest. Positions start inside the container's
 * padding and leave each child's margins around it.
 */
public final class BorderLayout extends Layout {
    /**
     * Each region holds at most one item, and null means the region is empty. Because addChild
     * clears the item from every region first, one item never sits in two regions at once.
     */
    private Item north;
    private Item south;
    private Item east;
    private Item west;
    private Item center;

    /**
     * Puts the item in its region; an item that was there before leaves the container.
     */
    public final void addChild(Object constraints, Item item, Container container) {
        // Clearing the item first means that moving it to a new region empties its old one;
        // without this it would be placed twice.
        removeChild(item);
        Item previous;
        if ("North".equals(constraints)) {
            previous = north;
            north = item;
        } else if ("South".equals(constraints)) {
            previous = south;
            south = item;
        } else if ("East".equals(constraints)) {
            previous = east;
            east = item;
        } else if ("West".equals(constraints)) {
            previous = west;
            west = item;
        } else {
            // Any constraint that is not one of the four edge names goes to the centre, including
            // "Center", null and misspelt names.
            previous = center;
            center = item;
        }
        // The item that held the region before leaves the container. removeComponent then calls
        // removeChild for it, which changes nothing here.
        if (previous != null && previous != item) {
            container.removeComponent(previous);
        }
    }

    /**
     * Clears every region holding the item; an item that was never placed changes nothing.
     */
    public final void removeChild(Item item) {
        if (north == item) north = null;
        if (south == item) south = null;
        if (east == item) east = null;
        if (west == item) west = null;
        if (center == item) center = null;
    }

    /**
     * Returns null for an item in no region, so Container.replace then gives the new item no
     * constraint.
     */
    public final Object getConstraints(Item item) {
        if (item == north) return "North";
        if (item == south) return "South";
        if (item == east) return "East";
        if (item == west) return "West";
        if (item == center) return "Center";
        return null;
    }

    public final void layoutChildren(Container container) {
        Style s = container.getStyle();
        // North and south are placed first across the full width, then west and east in the height
        // left between them. Example: height 100, no padding, north height 20 and south height 10,
        // margins 0: top becomes 20, bottom 90, and west gets 70.
        int top = s.getPadding(0);
        int bottom = container.getLayoutHeight() - s.getPadding(2);
        int left = s.getPadding(1);
        int right = container.getLayoutWidth() - s.getPadding(3);
        if (north != null) {
            Style m = north.getStyle();
            int h = north.getPreferredHeight();
            place(north, left, top, right - left - m.getMargin(1) - m.getMargin(3), h);
            top += h + m.getMargin(0) + m.getMargin(2);
        }
        if (south != null) {
            Style m = south.getStyle();
            int h = south.getPreferredHeight();
            // Bottom moves up before placing, so south sits against the bottom edge and later
            // regions end above it.
            bottom -= h + m.getMargin(0) + m.getMargin(2);
            place(south, left, bottom, right - left - m.getMargin(1) - m.getMargin(3), h);
        }
        if (west != null) {
            Style m = west.getStyle();
            int w = west.getPreferredWidth();
            place(west, left, top, w, bottom - top - m.getMargin(0) - m.getMargin(2));
            left += w + m.getMargin(1) + m.getMargin(3);
        }
        if (east != null) {
            Style m = east.getStyle();
            int w = east.getPreferredWidth();
            // Right moves left first, for the same reason as bottom on the south side.
            right -= w + m.getMargin(1) + m.getMargin(3);
            place(east, right, top, w, bottom - top - m.getMargin(0) - m.getMargin(2));
        }
        if (center != null) {
            Style m = center.getStyle();
            // Centre takes what the edges left; if they overrun a small container this goes
            // negative, and place clamps it to zero.
            place(center, left, top, right - left - m.getMargin(1) - m.getMargin(3),
                    bottom - top - m.getMargin(0) - m.getMargin(2));
        }
    }

    // sets the bounds, shifted by the item's top and left margins
    private static void place(Item item, int x, int y, int w, int h) {
        // x and y are the slot's corner; the left and top margins shift the item inside it, while
        // w and h arrive with the margins already subtracted.
        Style m = item.getStyle();
        item.setX(x + m.getMargin(1));
        item.setY(y + m.getMargin(0));
        item.setWidth(Math.max(0, w));
        item.setHeight(Math.max(0, h));
    }

    /**
     * West, east and centre sit side by side, so their widths add and the tallest sets the height.
     * North and south stack on top, adding height and widening to the wider of the two. Example:
     * west 30, centre 50 and east 20 give 100; a north of 120 makes it 120.
     */
    public final Dimension computePreferredSize(Container container) {
        int w = 0;
        int h = 0;
        if (west != null) {
            w += west.getPreferredWidth() + margins(west, 1, 3);
            h = Math.max(h, west.getPreferredHeight() + margins(west, 0, 2));
        }
        if (east != null) {
            w += east.getPreferredWidth() + margins(east, 1, 3);
            h = Math.max(h, east.getPreferredHeight() + margins(east, 0, 2));
        }
        if (center != null) {
            w += center.getPreferredWidth() + margins(center, 1, 3);
            h = Math.max(h, center.getPreferredHeight() + margins(center, 0, 2));
        }
        if (north != null) {
            w = Math.max(w, north.getPreferredWidth() + margins(north, 1, 3));
            h += north.getPreferredHeight() + margins(north, 0, 2);
        }
        if (south != null) {
            w = Math.max(w, south.getPreferredWidth() + margins(south, 1, 3));
            h += south.getPreferredHeight() + margins(south, 0, 2);
        }
        Style s = container.getStyle();
        return new Dimension(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }

    /**
     * Pass 1 and 3 for left plus right, or 0 and 2 for top plus bottom.
     */
    private static int margins(Item item, int a, int b) {
        Style m = item.getStyle();
        return m.getMargin(a) + m.getMargin(b);
    }
}

/**
 * Flows a container's children left to right and starts a new row when the next preferred width
 * would reach maxWidth. layoutChildren sets each child's size and first position. It then calls
 * alignChildren once for each finished row and once for the last row, which shifts the row by the
 * alignment and centres each child vertically in the row height. computePreferredSize assumes
 * everything fits on one row.
 */
public final class BoxLayout extends Layout {
    /**
     * Fixed at 1, which matches neither case in alignChildren, so rows keep their start position.
     */
    private int alignment = 1;

    public final void layoutChildren(Container container) {
        int cumulativeSize = container.getStyle().getPadding(1);
        int rowHeight = 0;
        int rowStartIndex = 0;
        int cumulativeHeight = container.getStyle().getPadding(0);
        // The room for one row is the available width less the scrollbar, padding(3) and
        // padding(1).
        int maxWidth = container.getLayoutWidth() - container.getScrollbarWidth() - container.getStyle().getPadding(3)
                - container.getStyle().getPadding(1);
        int availableWidth = maxWidth;
        int availableHeight = container.getLayoutHeight() - cumulativeHeight - container.getStyle().getPadding(2);
        if (availableHeight > container.getHeight()) {
            availableHeight = container.getHeight();
        }
        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            Item currentItem = container.getChild(index);
            Style itemStyle = currentItem.getStyle();
            // Sums margin(0) and margin(2), the margins that also shift Y, and uses them to limit
            // the child's height.
            int verticalMargin = itemStyle.getMargin(0) + itemStyle.getMargin(2);
            int calculatedWidth = availableWidth - (itemStyle.getMargin(1) + itemStyle.getMargin(3));
            // Children shrink to the space left but never grow past their preferred size.
            currentItem.setWidth(Math.min(calculatedWidth, currentItem.getPreferredWidth()));
            currentItem.setHeight(Math.min(currentItem.getPreferredHeight(), availableHeight - verticalMargin));
            // start a new row when the item no longer fits
            if (cumulativeSize != container.getStyle().getPadding(1)
                    && cumulativeSize + currentItem.getPreferredWidth() >= maxWidth) {
                // Because cumulativeSize must differ from padding(1), a row's first item never
                // wraps, even when it is wider than maxWidth. Example: maxWidth 100, padding(1) 2
                // and three 40-wide items without margins put items at x 2 and 42, and the third
                // (82 + 40 ≥ 100) closes the row from rowStartIndex to index minus one, with the
                // leftover width passed as extraSpace.
                alignChildren(container, container.getStyle().getPadding(1), cumulativeHeight,
                        maxWidth - cumulativeSize, rowHeight, rowStartIndex, index);
                cumulativeSize = container.getStyle().getPadding(1);
                cumulativeHeight += rowHeight;
                currentItem.setX(cumulativeSize + currentItem.getStyle().getMargin(1));
                currentItem.setY(cumulativeHeight + currentItem.getStyle().getMargin(0));
                // The row height restarts from the new first item's height plus its vertical
                // margins instead of carrying over.
                rowHeight = currentItem.getPreferredHeight() + currentItem.getStyle().getMargin(0)
                        + currentItem.getStyle().getMargin(2);
                cumulativeSize += currentItem.getPreferredWidth() + currentItem.getStyle().getMargin(3);
                rowStartIndex = index;
            } else {
                currentItem.setX(cumulativeSize + currentItem.getStyle().getMargin(1));
                currentItem.setY(cumulativeHeight + currentItem.getStyle().getMargin(0));
                cumulativeSize += currentItem.getPreferredWidth() + currentItem.getStyle().getMargin(3);
                rowHeight = Math.max(rowHeight, currentItem.getPreferredHeight() + currentItem.getStyle().getMargin(0)
                                + currentItem.getStyle().getMargin(2));
            }
        }

        // The loop never closes the last row, so it is aligned here; with no children the call
        // does nothing.
        alignChildren(container, container.getStyle().getPadding(1), cumulativeHeight,
                maxWidth - cumulativeSize, rowHeight, rowStartIndex, childCount);
    }

    private void alignChildren(Container container, int startX, int startY, int extraSpace,
            int rowHeight, int startIndex, int endIndex) {
        switch (this.alignment) {
        case 3:
            startX += extraSpace;
            break;

        case 4:
            startX += extraSpace / 2;
            break;
        }

        // layoutChildren has already placed X past the padding and left margin, so only the
        // alignment shift is added.
        for (int index = startIndex; index < endIndex; index++) {
            Item currentItem;
            (currentItem = container.getChild(index)).setX(currentItem.getX() + startX
                    - container.getStyle().getPadding(1));
            // Centres each child vertically, e.g. row height 30 and preferred height 20 add 5
            // pixels.
            currentItem.setY(startY + currentItem.getStyle().getMargin(0)
                    + ((rowHeight - currentItem.getPreferredHeight()) / 2));
        }
    }

    /**
     * Measures a single row: summed widths with side margins, the tallest height with vertical
     * margins, plus padding.
     */
    public final Dimension computePreferredSize(Container container) {
        int totalWidth = 0;
        int maxHeight = 0;
        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            Item currentItem = container.getChild(index);
            maxHeight = Math.max(maxHeight, currentItem.getPreferredHeight() + currentItem.getStyle().getMargin(0)
                    + currentItem.getStyle().getMargin(2));
            totalWidth += currentItem.getPreferredWidth() + currentItem.getStyle().getMargin(3)
                    + currentItem.getStyle().getMargin(1);
        }

        return new Dimension(totalWidth + container.getStyle().getPadding(1)
                + container.getStyle().getPadding(3), maxHeight + container.getStyle().getPadding(0)
                + container.getStyle().getPadding(2));
    }
}

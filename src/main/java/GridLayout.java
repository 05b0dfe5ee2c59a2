/**
 * Lays children out in equal cells, filling each row of columns before moving down. layoutChildren
 * splits the available width by columns and the available height by a row count that grows past
 * rows when there are more children than cells. computePreferredSize multiplies the largest child
 * by the same counts.
 */
public final class GridLayout extends Layout {
    private int rows;
    private int columns;

    public GridLayout(int r, int c) {
        this.rows = r;
        this.columns = c;
        // The fields are assigned before this check, but the exception means no instance is
        // returned.
        if ((r < 1) || (c < 1)) {
            throw new IllegalArgumentException("rows and columns must be greater then zero");
        }
    }

    public final void layoutChildren(Container container) {
        int availableWidth = container.getLayoutWidth() - container.getScrollbarWidth() - container.getStyle().getPadding(3)
                - container.getStyle().getPadding(1);
        // the usable height, which is split among the rows
        int availableHeight = container.getLayoutHeight() - container.getScrollbarHeight() - container.getStyle().getPadding(2)
                - container.getStyle().getPadding(0);
        int itemCount = container.getChildCount();
        int leftPadding = container.getStyle().getPadding(1);
        int offsetY = container.getStyle().getPadding(0);
        int cursor = 0;
        // Integer division drops the remainder: 100 pixels over 3 columns gives 33-pixel cells and
        // one unused pixel.
        int itemWidth = availableWidth / this.columns;
        // more items than cells adds rows
        int rowCount = (itemCount > (this.rows * this.columns)) ? ((itemCount / this.columns) + ((itemCount % this.columns) == 0 ? 0
                : 1))
                : this.rows;
        // Example: rows 2, columns 3 and 8 children exceed the 6 cells, so rowCount is 8 / 3 = 2
        // plus 1 for the remainder, and 300 pixels of height give 100-pixel rows.
        int itemHeight = availableHeight / rowCount;

        for (int index = 0; index < itemCount; index++) {
            Item currentItem;
            Style itemStyle = (currentItem = container.getChild(index)).getStyle();
            int leftMargin = itemStyle.getMargin(1);
            int topMargin = itemStyle.getMargin(0);
            currentItem.setWidth(itemWidth - leftMargin - itemStyle.getMargin(3));
            currentItem.setHeight(itemHeight - topMargin - itemStyle.getMargin(2));
            currentItem.setX(leftPadding + (((index) % this.columns) * itemWidth) + leftMargin);
            currentItem.setY(offsetY + (cursor * itemHeight) + topMargin);
            // cursor is the current row index and advances after the last column of each row.
            if (((index + 1) % this.columns) == 0) {
                cursor++;
            }
        }
    }

    public final Dimension computePreferredSize(Container container) {
        int gridWidth = 0;
        int gridHeight = 0;
        int itemCount = container.getChildCount();
        for (int index = 0; index < itemCount; index++) {
            Item currentItem = container.getChild(index);
            gridWidth = Math.max(gridWidth, currentItem.getPreferredWidth() + currentItem.getStyle().getMargin(1)
                    + currentItem.getStyle().getMargin(3));
            gridHeight = Math.max(gridHeight, currentItem.getPreferredHeight() + currentItem.getStyle().getMargin(0)
                    + currentItem.getStyle().getMargin(2));
        }

        if (this.columns > 1) {
            gridWidth *= this.columns;
        }

        // Rows are multiplied as layoutChildren counts them, so rows 1 with more children than
        // columns gives one cell per row used.
        if (this.rows > 1 || itemCount > this.columns) {
            gridHeight *= (itemCount > (this.rows * this.columns)) ? ((itemCount / this.columns) + ((itemCount % this.columns) == 0 ? 0
                    : 1))
                    : this.rows;
        }

        return new Dimension(gridWidth + container.getStyle().getPadding(1)
                + container.getStyle().getPadding(3), gridHeight + container.getStyle().getPadding(0)
                + container.getStyle().getPadding(2));
    }
}

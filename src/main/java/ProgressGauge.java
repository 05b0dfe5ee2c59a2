/**
 * Non-focusable item that draws a horizontal bar whose filled part spans percent of the item's
 * width. setPercent stores the value and repaints. paint draws with the bar images when fillBar is
 * set and otherwise with rounded rectangles in the style's colours.
 */
public final class ProgressGauge extends Item {
    /**
     * paint divides this by 100, so 40 on a 200-pixel-wide gauge gives a filled width of 80.
     */
    public byte percent;
    private Image2 fillBar;
    private Image2 backgroundBar;

    public ProgressGauge() {
        setFocusable(false);
    }

    public final String getName() {
        return "Progress";
    }

    public final void setPercent(byte percent) {
        this.percent = percent;
        repaint();
    }

    public final void setValue(byte percent) {
        setPercent(percent);
    }

    /**
     * Does nothing: paint always fills from the left.
     */
    public final void setBarAlignment(int align) {
    }

    public final Dimension getPreferredSize() {
        // With images, the preferred size is the fill image's own size; otherwise it is the full
        // display width by one line of the default font.
        if (this.fillBar != null) {
            return new Dimension(this.fillBar.getWidth(), this.fillBar.getHeight());
        }

        return new Dimension(Display2.getInstance().getWidth(), Font2.getDefaultFont().getHeight());
    }

    public final void paint(Graphics2 g) {
        int percentageWidth = (int) ((this.percent / 100f) * this.getWidth());

        if (this.fillBar != null) {
            // Both images are rescaled to the item size when the fill image's width no longer
            // matches, so backgroundBar must be set whenever fillBar is.
            if (this.fillBar.getWidth() != this.getWidth()) {
                this.fillBar = this.fillBar.scale(this.getWidth(), this.getHeight());
                this.backgroundBar = this.backgroundBar.scale(this.getWidth(), this.getHeight());
            }

            g.drawImage(this.backgroundBar, this.getX(), this.getY());
            g.clipRect(this.getX(), this.getY(), percentageWidth, this.getHeight());
            g.drawImage(this.fillBar, this.getX(), this.getY());
        } else {
            Style s = this.getStyle();
            g.setColor(s.backgroundColor);
            // The corner radius is half the height less one, e.g. 9 for a 20-pixel-high gauge.
            int radius = (this.getHeight() / 2) - 1;
            g.fillRoundRect(this.getX(), this.getY(), this.getWidth() - 1, this.getHeight() - 1, radius, radius);
            g.setColor(s.foregroundColor);
            g.drawRoundRect(this.getX(), this.getY(), this.getWidth() - 1, this.getHeight() - 1, radius, radius);
            g.clipRect(this.getX(), this.getY(), percentageWidth - 1, this.getHeight() - 1);
            g.setColor(s.getParentBackgroundColor());
            g.fillRoundRect(this.getX(), this.getY(), this.getWidth() - 1, this.getHeight() - 1, radius, radius);
        }
    }
}

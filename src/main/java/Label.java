/**
 * Text and icon. alignment is the horizontal one (1 left, 3 right, 4 center), verticalAlignment the
 * vertical one (0 top, 2 bottom, 4 center) and position the side of the icon the text goes to
 * (0 above, 1 left, 2 below, 3 right). A label is not focusable. The ticker scrolls a text wider
 * than the label: startTicker sets tickerRunning, and update (called by the screen's animation tick
 * once start registered the label) moves scrollX one step every delay milliseconds.
 */
public class Label extends Item {
    public String text = "";
    public Image2 icon;
    public int alignment = 1;
    public int verticalAlignment = 4;
    public int position = 3;
    public int gap = 2;
    // ticker state
    public boolean tickerRunning;
    public int scrollX;
    public boolean truncate;
    private long tickerDelay;
    private boolean rightToLeft;
    private long lastTick;
    private int tickerWidth = -1;

    public Label() {
        this("");
    }

    public Label(String text) {
        setText(text);
        setFocusable(false);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public void setIcon(Image2 icon) {
        this.icon = icon;
        repaint();
    }

    public void setAlignment(int align) {
        alignment = align;
        repaint();
    }

    public void setVerticalAlignment(int align) {
        verticalAlignment = align;
        repaint();
    }

    public void setTextAlignment(int position) {
        this.position = position;
        repaint();
    }

    /**
     * The icon painted in the current state; a button returns its state icon.
     */
    public Image2 getIconImage() {
        return icon;
    }

    public Dimension getBounds() {
        Style s = getStyle();
        Dimension d = contentSize(s.font, getIconImage());
        int h = d.height == 0 ? s.font.getHeight() : d.height;
        return new Dimension(d.width + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }

    // the size of the text and the icon together, the text placed at position
    private Dimension contentSize(Font2 f, Image2 img) {
        boolean hasText = text.length() > 0;
        int tw = hasText ? f.stringWidth(text) : 0;
        int th = hasText ? f.getHeight() : 0;
        int iw = img != null ? img.getWidth() : 0;
        int ih = img != null ? img.getHeight() : 0;
        if (img == null || !hasText) {
            return new Dimension(Math.max(tw, iw), Math.max(th, ih));
        }
        if (position == 0 || position == 2) {
            return new Dimension(Math.max(tw, iw), th + gap + ih);
        }
        return new Dimension(tw + gap + iw, Math.max(th, ih));
    }

    /**
     * Paints the icon and the text inside the padding, aligned, the text shifted by the ticker.
     */
    public void paint(Graphics2 g) {
        Style s = getStyle();
        Font2 f = s.font;
        Image2 img = getIconImage();
        int cx = getX() + s.getPadding(1);
        int cy = getY() + s.getPadding(0);
        int cw = getWidth() - s.getPadding(1) - s.getPadding(3);
        int ch = getHeight() - s.getPadding(0) - s.getPadding(2);
        boolean hasText = text.length() > 0;
        int tw = hasText ? f.stringWidth(text) : 0;
        int th = hasText ? f.getHeight() : 0;
        int iw = img != null ? img.getWidth() : 0;
        int ih = img != null ? img.getHeight() : 0;
        Dimension b = contentSize(f, img);
        int bw = b.width;
        int bh = b.height;
        int bx = alignX(cx, cw, Math.min(bw, cw));
        int by = alignY(cy, ch, bh);
        int tx = bx;
        int ty = by + (bh - th) / 2;
        if (img != null) {
            int ix = bx;
            int iy = by + (bh - ih) / 2;
            if (hasText) {
                if (position == 1) {
                    ix = bx + tw + gap;
                } else if (position == 3) {
                    tx = bx + iw + gap;
                } else if (position == 0) {
                    ix = bx + (bw - iw) / 2;
                    iy = by + th + gap;
                    tx = bx + (bw - tw) / 2;
                    ty = by;
                } else {
                    ix = bx + (bw - iw) / 2;
                    iy = by;
                    tx = bx + (bw - tw) / 2;
                    ty = by + ih + gap;
                }
            } else {
                ix = alignX(cx, cw, iw);
            }
            g.drawImage(img, ix, iy);
        }
        if (hasText) {
            int oldColor = g.color;
            Font2 oldFont = g.font;
            g.setFont(f);
            g.setColor(s.foregroundColor);
            String t = text;
            if (tickerRunning) {
                tx -= scrollX;
            } else if (truncate && tw > cw) {
                t = truncated(f, text, cw);
            }
            int[] clip = Container.clipTo(g, cx, cy, cw, ch);
            g.drawString(t, tx, ty);
            Container.restoreClip(g, clip);
            g.setFont(oldFont);
            g.setColor(oldColor);
        }
    }

    private int alignX(int cx, int cw, int w) {
        if (alignment == 4) {
            return cx + (cw - w) / 2;
        }
        if (alignment == 3) {
            return cx + cw - w;
        }
        return cx;
    }

    private int alignY(int cy, int ch, int h) {
        if (verticalAlignment == 4) {
            return cy + (ch - h) / 2;
        }
        if (verticalAlignment == 2) {
            return cy + ch - h;
        }
        return cy;
    }

    // the text cut to the width, ending in "..."
    private static String truncated(Font2 f, String t, int w) {
        int dots = f.stringWidth("...");
        int n = t.length();
        while (n > 0 && f.substringWidth(t, 0, n) + dots > w) {
            n--;
        }
        return t.substring(0, n) + "...";
    }

    /**
     * True when the text is wider than the room for it.
     */
    public boolean needsTicker() {
        Style s = getStyle();
        int room = tickerWidth > 0 ? tickerWidth : getWidth();
        if (room <= 0) {
            room = Display2.getInstance().getWidth();
        }
        room -= s.getPadding(1) + s.getPadding(3);
        return s.font.stringWidth(text) > room;
    }

    public void startTicker(long delay, boolean rightToLeft) {
        tickerDelay = delay;
        this.rightToLeft = rightToLeft;
        scrollX = 0;
        lastTick = System.currentTimeMillis();
        tickerRunning = true;
        start();
    }

    public void stopTicker() {
        tickerRunning = false;
        scrollX = 0;
        repaint();
    }

    public void setTickerWidth(int w) {
        tickerWidth = w;
    }

    public void start() {
        if (tickerRunning) {
            ScreenContainer s = getScreen();
            if (s != null) {
                s.setAnimation(this);
            }
        }
    }

    /**
     * Moves the ticker by 2 pixels per delay; past the end of the text it starts again.
     */
    public boolean update() {
        if (!tickerRunning) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastTick < tickerDelay) {
            return false;
        }
        lastTick = now;
        int tw = getStyle().font.stringWidth(text);
        int w = getWidth();
        if (rightToLeft) {
            scrollX += 2;
            if (scrollX > tw) {
                scrollX = -w;
            }
        } else {
            scrollX -= 2;
            if (scrollX < -w) {
                scrollX = tw;
            }
        }
        return true;
    }
}

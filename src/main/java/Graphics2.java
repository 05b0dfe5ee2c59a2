/**
 * Wraps the shared native Graphics from Display2 for one drawing target, passing that target to
 * every native call and adding a software translation to drawing coordinates. translate changes
 * offsetX and offsetY only when the native layer cannot translate itself, so where it can, the
 * offsets stay zero and adding them changes nothing. color and font hold the current drawing
 * state: setColor stores a 24-bit value that brighten and darken read back, and setFont decides
 * whether drawString uses native text or the font's own drawChars. Stroke is shared native state,
 * which drawClipped saves and restores around its arc.
 */
public final class Graphics2 {
    private Graphics graphics;
    /**
     * Software translation added to drawing coordinates; it stays zero whenever
     * Graphics.hasNativeTranslate() is true, because translate returns early then.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Starts as the default Font2, and drawString uses native text rendering only once a
     * TextSequence font is set.
     */
    public Font2 font = Font2.getDefaultFont();
    /**
     * Last colour passed to setColor, always masked to the low 24 bits; brighten and darken derive
     * new colours from it.
     */
    public int color;
    public Object target;

    public Graphics2(Object target) {
        this.target = target;
        // The native Graphics comes from the Display2 singleton, so all Graphics2 instances share
        // it and only target differs between them.
        this.graphics = Display2.getInstance().graphics;
    }

    public final void translate(int dx, int dy) {
        // the native graphics keeps its own translation
        if (Graphics.hasNativeTranslate()) return;
        // Offsets accumulate: translate(5, 0) twice gives offsetX 10, so a translation is undone
        // by passing the negated amounts.
        this.offsetX += dx;
        this.offsetY += dy;
    }

    public final int getX() {
        return Graphics.hasNativeTranslate() ? graphics.getTranslateX() : this.offsetX;
    }

    public final int getY() {
        return Graphics.hasNativeTranslate() ? graphics.getTranslateY() : this.offsetY;
    }

    public final void setColor(int c) {
        // Masking drops any alpha byte, e.g. 0xFF336699 is stored and sent as 0x336699.
        this.color = c & 0xFFFFFF;
        graphics.setColor(target, this.color);
    }

    public final void setFont(Font2 b) {
        this.font = b;
        // Only a TextSequence forwards its native font; any other font is used only
        // by the drawChars path in drawString.
        if (b instanceof TextSequence) {
            graphics.setFont(target, ((TextSequence) b).nativeFont);
        }
    }

    public final int getClipX() {
        // The clip x shifts by the current software offset; with native translation offsetX is
        // zero and the native clip x comes back unchanged.
        return graphics.getWidth(target) - this.offsetX;
    }

    public final int getClipY() {
        return graphics.getHeight(target) - this.offsetY;
    }

    public final int getClipWidth() {
        return graphics.getPreferredWidth(target);
    }

    public final int getClipHeight() {
        return graphics.getPreferredHeight(target);
    }

    public final void clipRect(int x, int y, int w, int h) {
        graphics.clipRect(target, this.offsetX + x, this.offsetY + y, w, h);
    }

    public final void setClip(int x, int y, int w, int h) {
        graphics.setClip(target, this.offsetX + x, this.offsetY + y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(target, this.offsetX + x, this.offsetY + y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(target, this.offsetX + x, this.offsetY + y, w, h);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(target, this.offsetX + x1, this.offsetY + y1, this.offsetX + x2, this.offsetY + y2);
    }

    public final void drawArc(int x, int y, int width, int height) {
        graphics.drawArc(target, this.offsetX + x, this.offsetY + y, width, height);
    }

    public final void fillArc(int x, int y, int width, int height) {
        graphics.fillArc(target, this.offsetX + x, this.offsetY + y, width, height);
    }

    public final void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(target, this.offsetX + x, this.offsetY + y, w, h, arcWidth, arcHeight);
    }

    public final void brighten(int amount) {
        // Channels are split from the stored colour, each raised by amount and capped at 255, then
        // repacked; for 0x80F0A0 and amount 32 the channels 128, 240, 160 become 160, 255, 192.
        int red = ((this.color >> 16) & 255);
        int green = ((this.color >> 8) & 255);
        int blue = (this.color & 255);
        red = Math.min(255, red + amount);
        green = Math.min(255, green + amount);
        blue = Math.min(255, blue + amount);
        setColor((red << 16) & 0xFF0000 | (green << 8) & 0xFF00 | (blue) & 0xFF);
    }

    public final void darken(int amount) {
        int red = ((this.color >> 16) & 255);
        int green = ((this.color >> 8) & 255);
        int blue = (this.color & 255);
        // Each channel is lowered and floored at 0, so 0x80F0A0 darkened by 200 gives channels 0,
        // 40, 0.
        red = Math.max(0, red - amount);
        green = Math.max(0, green - amount);
        blue = Math.max(0, blue - amount);
        setColor((red << 16) & 0xFF0000 | (green << 8) & 0xFF00 | (blue) & 0xFF);
    }

    public final void setLightShade(int amount) { brighten(amount); }
    public final void setDarkShade(int amount) { darken(amount); }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(target, this.offsetX + x, this.offsetY + y, width, height, arcWidth, arcHeight);
    }

    public final void drawString(String txt, int x, int y) {
        if (this.font instanceof TextSequence) {
            // This native path adds the offsets itself; the other path hands unshifted x and y,
            // plus this Graphics2, to drawChars.
            graphics.drawString(target, txt, x + this.offsetX, y + this.offsetY);
        } else {
            char[] chars = txt.toCharArray();
            this.font.drawChars(this, chars, 0, chars.length, x, y);
        }
    }

    public final void drawImage(Image2 img, int x, int y) {
        // No offset is applied here; the image receives this Graphics2 and the target and draws
        // itself.
        img.draw(this, target, x, y);
    }

    private void drawObject(Object obj, int x, int y) {
        graphics.drawObject(target, obj, x + this.offsetX, y + this.offsetY);
    }

    public final void drawObjectAnchored(Object obj, int x, int y, int anchor) {
        // Anchor 0 goes through drawObject and any other value goes to the native anchored draw;
        // both add the offsets.
        if (anchor != 0) {
            graphics.drawObjectAnchored(target, obj, x + this.offsetX, y + this.offsetY, anchor);
        } else {
            drawObject(obj, x, y);
        }
    }

    public final void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.drawTriangle(target, this.offsetX + x1, this.offsetY + y1, this.offsetX + x2, this.offsetY + y2,
                this.offsetX + x3, this.offsetY + y3);
    }

    public final void drawRgb(int[] rgbData, int offset, int x, int y, int w, int h, boolean hasAlpha) {
        graphics.drawRgb(target, rgbData, offset, this.offsetX + x, this.offsetY + y, w, h, hasAlpha);
    }

    public final void drawRegion(int srcX, int srcY, int x, int y, int width, int height) {
        // Only the destination point is shifted by the offsets; srcX and srcY pass through
        // unchanged.
        graphics.drawRegion(target, srcX, srcY, x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void drawRgbRegion(int startColor, int endColor, int x, int y, int width, int height,
            boolean horizontal) {
        graphics.drawRgbRegion(target, startColor, endColor, x + this.offsetX, y + this.offsetY, width, height, horizontal);
    }

    public final void drawClipped(int x, int y, int w, int h, byte clipStyle) {
        // A clipStyle of 0 draws nothing. Otherwise the byte is read as unsigned (-1 becomes 255)
        // and used as the stroke for one arc, and the previous stroke is restored so later drawing
        // is unaffected.
        if (clipStyle != 0) {
            int currentCap = this.graphics.getStroke();
            this.graphics.setStroke(clipStyle & 0xff);
            this.graphics.drawArc(target, this.offsetX + x, this.offsetY + y, w, h);
            this.graphics.setStroke(currentCap);
        }
    }

    public final boolean isFeatureSupported() {
        return Graphics.isFeatureSupported();
    }

    public final void setStroke(int stroke) {
        this.graphics.setStroke(stroke);
    }

    public final int getStroke() {
        return this.graphics.getStroke();
    }
}

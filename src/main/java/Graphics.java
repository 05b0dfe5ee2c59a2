import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The native drawing layer behind Graphics2, written over MIDP 2.0 lcdui. Every drawing call gets
 * its target first, a javax.microedition.lcdui.Graphics of the canvas or of a mutable image, so one
 * instance serves every Graphics2. Translation is left to Graphics2 (hasNativeTranslate is false)
 * and coordinates arrive already shifted. The font calls TextSequence makes through
 * Display2.fontRenderer are here too: a native font is a javax.microedition.lcdui.Font, and null
 * stands for the default font.
 */
public class Graphics {
    /**
     * The alpha value Graphics2 keeps as its stroke. lcdui primitives draw opaque, so
     * isFeatureSupported answers false and callers build alpha images instead.
     */
    private int stroke = 0xff;

    public static boolean hasNativeTranslate() {
        return false;
    }

    public static boolean isFeatureSupported() {
        return false;
    }

    // lcdui's own translation is never used, see hasNativeTranslate
    public int getTranslateX() {
        return 0;
    }

    public int getTranslateY() {
        return 0;
    }

    private static javax.microedition.lcdui.Graphics nativeGraphics(Object target) {
        return (javax.microedition.lcdui.Graphics) target;
    }

    private static Font font(Object font) {
        return font == null ? Font.getDefaultFont() : (Font) font;
    }

    public void setColor(Object target, int rgb) {
        nativeGraphics(target).setColor(rgb);
    }

    public void setFont(Object target, Object font) {
        nativeGraphics(target).setFont(font(font));
    }

    /** The clip x of the target. */
    public int getWidth(Object target) {
        return nativeGraphics(target).getClipX();
    }

    /**
     * The clip y of a target, or the height of a font: Graphics2 asks with its target and
     * TextSequence with its font.
     */
    public int getHeight(Object target) {
        if (target instanceof javax.microedition.lcdui.Graphics) {
            return nativeGraphics(target).getClipY();
        }
        return font(target).getHeight();
    }

    /** The clip width of the target. */
    public int getPreferredWidth(Object target) {
        return nativeGraphics(target).getClipWidth();
    }

    /** The clip height of the target. */
    public int getPreferredHeight(Object target) {
        return nativeGraphics(target).getClipHeight();
    }

    public void clipRect(Object target, int x, int y, int w, int h) {
        nativeGraphics(target).clipRect(x, y, w, h);
    }

    public void setClip(Object target, int x, int y, int w, int h) {
        nativeGraphics(target).setClip(x, y, w, h);
    }

    public void drawRect(Object target, int x, int y, int w, int h) {
        nativeGraphics(target).drawRect(x, y, w, h);
    }

    public void fillRect(Object target, int x, int y, int w, int h) {
        nativeGraphics(target).fillRect(x, y, w, h);
    }

    public void drawLine(Object target, int x1, int y1, int x2, int y2) {
        nativeGraphics(target).drawLine(x1, y1, x2, y2);
    }

    // the arcs of Graphics2 are whole ellipses in the given box
    public void drawArc(Object target, int x, int y, int w, int h) {
        nativeGraphics(target).drawArc(x, y, w, h, 0, 360);
    }

    public void fillArc(Object target, int x, int y, int w, int h) {
        nativeGraphics(target).fillArc(x, y, w, h, 0, 360);
    }

    public void drawRoundRect(Object target, int x, int y, int w, int h, int arcWidth, int arcHeight) {
        nativeGraphics(target).drawRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    public void fillRoundRect(Object target, int x, int y, int w, int h, int arcWidth, int arcHeight) {
        nativeGraphics(target).fillRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    public void drawString(Object target, String str, int x, int y) {
        nativeGraphics(target).drawString(str, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    /** Draws a native Image with its top left corner at x, y. */
    public void drawObject(Object target, Object img, int x, int y) {
        drawObjectAnchored(target, img, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    public void drawObjectAnchored(Object target, Object img, int x, int y, int anchor) {
        nativeGraphics(target).drawImage((Image) img, x, y, anchor);
    }

    // a filled triangle, the only kind lcdui has
    public void drawTriangle(Object target, int x1, int y1, int x2, int y2, int x3, int y3) {
        nativeGraphics(target).fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawRgb(Object target, int[] rgb, int offset, int x, int y, int w, int h, boolean processAlpha) {
        // drawn as an image: MicroEmulator's drawRGB ignores the translation, the clip and the alpha;
        // every caller passes offset 0
        nativeGraphics(target).drawImage(Image.createRGBImage(rgb, w, h, processAlpha), x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    /**
     * Fills the box with a radial gradient: startColor in the middle, endColor at the edge, drawn
     * as shrinking ellipses.
     */
    public void drawRegion(Object target, int startColor, int endColor, int x, int y, int w, int h) {
        javax.microedition.lcdui.Graphics ng = nativeGraphics(target);
        int steps = Math.max(1, Math.min(w, h) / 2);
        for (int i = 0; i < steps; i++) {
            ng.setColor(mix(endColor, startColor, i, Math.max(1, steps - 1)));
            ng.fillArc(x + i * w / (2 * steps), y + i * h / (2 * steps), w - i * w / steps, h - i * h / steps, 0, 360);
        }
    }

    /**
     * Fills the box with a linear gradient from startColor to endColor, top to bottom, or left to
     * right when horizontal is true.
     */
    public void drawRgbRegion(Object target, int startColor, int endColor, int x, int y, int w, int h,
            boolean horizontal) {
        javax.microedition.lcdui.Graphics ng = nativeGraphics(target);
        int steps = horizontal ? w : h;
        for (int i = 0; i < steps; i++) {
            ng.setColor(mix(startColor, endColor, i, Math.max(1, steps - 1)));
            if (horizontal) {
                ng.drawLine(x + i, y, x + i, y + h - 1);
            } else {
                ng.drawLine(x, y + i, x + w - 1, y + i);
            }
        }
    }

    // the colour step/steps of the way from c1 to c2
    private static int mix(int c1, int c2, int step, int steps) {
        int r = ((c1 >> 16) & 255) + (((c2 >> 16) & 255) - ((c1 >> 16) & 255)) * step / steps;
        int gr = ((c1 >> 8) & 255) + (((c2 >> 8) & 255) - ((c1 >> 8) & 255)) * step / steps;
        int b = (c1 & 255) + ((c2 & 255) - (c1 & 255)) * step / steps;
        return (r << 16) | (gr << 8) | b;
    }

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public Object createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    public int charWidth(Object font, char ch) {
        return font(font).charWidth(ch);
    }

    public int charsWidth(Object font, char[] ch, int offset, int length) {
        return font(font).charsWidth(ch, offset, length);
    }

    public int stringWidth(Object font, String str) {
        return font(font).stringWidth(str);
    }
}

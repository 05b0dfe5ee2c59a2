/*
 * Draws text from a single glyph sheet, where a character's position in chars indexes both
 * offsets, the start of its slice in the sheet, and advances, its cell width. The constructor
 * turns the sheet into an alpha mask. Before drawing, applyTint recolours that mask to the
 * Graphics2 colour, reusing earlier tints kept as weak references in cache. Each glyph is drawn by
 * clipping to its cell and drawing the whole sheet shifted left by its offset, then restoring the
 * caller's clip.
 */
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

public final class BitmapFont extends Font2 {
    private Hashtable cache;
    public int[] offsets;
    public int[] advances;
    public Image2 image;
    private String chars;
    private int width;
    public int height;
    private int currentColor;
    /**
     * Weakly holds the pixel array behind the current image so getPixels can reuse it until the
     * collector drops it.
     */
    private WeakReference imageRef;

    /**
     * Callers modify the returned array in place and then build a new image from it.
     */
    private int[] getPixels() {
        if (this.imageRef != null) {
            int[] pixels = (int[]) this.imageRef.get();
            if (pixels != null)
                return pixels;
        }

        int[] pixels = this.image.getPixels();
        this.imageRef = new WeakReference(pixels);
        return pixels;
    }

    public BitmapFont(Image2 image, int[] off, int[] adv, String ch) {
        cache = new Hashtable();
        offsets = off;
        advances = adv;
        chars = ch;
        width = image.getWidth();
        height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, 0, 0, width, height);

        // The red channel of the source glyph sheet becomes the alpha mask
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // A pixel 0xFFFF0000 has red 0xFF, which shifts to 0xFF000000, so a fully red source
            // pixel becomes fully opaque with zero RGB.
            int alpha = (pixel & 0xff0000) << 8;
            pixels[i] = alpha;
        }

        this.image = Image2.fromPixels(pixels, width, height);
        this.imageRef = new WeakReference(pixels);
    }

    public final int charWidth(char ch) {
        // Characters missing from chars have zero width, and both draw methods draw nothing for
        // them.
        int index = chars.indexOf(ch);
        if (index < 0)
            return 0;
        else
            return advances[index];
    }

    public final int getHeight() {
        return height;
    }

    // Caches the current tinted image and switches to a cached one for newColor if still available
    private boolean selectTint(int newColor) {
        Integer key = new Integer(currentColor);
        Integer value = new Integer(newColor);
        Object ref = cache.get(key);
        // The current image is stored under its colour only if that colour has no entry yet.
        if (ref == null)
            cache.put(key, new WeakReference(image));
        currentColor = newColor;
        ref = cache.get(value);
        if (ref != null) {
            Object image_ref = ((Reference) (ref)).get();
            if (image_ref != null) {
                image = (Image2)image_ref;
                // Once there are more than 20 entries, the entry the Hashtable enumerates first is
                // dropped.
                if (cache.size() > 20)
                    cache.remove(cache.keys().nextElement());
                return true;
            }
            // An entry whose image has been collected is removed.
            cache.remove(value);
        }
        if (cache.size() > 20)
            cache.remove(cache.keys().nextElement());
        return false;
    }

    private void applyTint(Graphics2 g) {
        int targetColor = g.color;
        if (targetColor != currentColor) {
            if (!selectTint(targetColor)) {
                // The colour's top byte is dropped and each pixel keeps its mask alpha, so colour
                // 0x80123456 on a pixel with alpha 0x40 gives 0x40123456.
                currentColor = targetColor & 0xffffff;
                int pixels[] = getPixels();

                for (int i = 0; i < pixels.length; i++) {
                    int alpha = pixels[i] & 0xff000000;
                    pixels[i] = alpha | currentColor;
                }

                image = Image2.fromPixels(pixels, width, height);
            }
        }
    }

    public final void drawChar(Graphics2 g, char ch, int x_offset, int y) {
        // The caller's clip is saved so it is restored after the glyph clip, even when the
        // character is not in the font.
        int sx = g.getClipX();
        int sy = g.getClipY();
        int cw = g.getClipWidth();
        int ch2 = g.getClipHeight();
        int charIndex;
        charIndex = chars.indexOf(ch);
        if (charIndex > -1) {
            applyTint(g);
            g.clipRect(x_offset, y, advances[charIndex], height);
            g.drawImage(image, x_offset - offsets[charIndex], y);
        }
        g.setClip(sx, sy, cw, ch2);
    }

    public final void setStyle(byte style) {
        int pixels[] = getPixels();

        for (int i = 0; i < pixels.length; i++) {
            int pcolor = pixels[i];
            // style is added to each non-transparent alpha and capped at 255, so alpha 200 with
            // style 100 gives 255, while pixels with alpha 0 stay invisible.
            int alpha = pcolor >> 24 & 0xff;
            if (alpha != 0) {
                alpha = Math.min(alpha + style, 255);
                pcolor = (alpha << 24 & 0xff000000) | currentColor;
                pixels[i] = pcolor;
            }
        }
        image = Image2.fromPixels(pixels, width, height);
        cache.clear(); // the tints cached before lack the style
    }

    public final void drawChars(Graphics2 g, char[] text, int offset, int length,
            int x_offset, int y) {
        applyTint(g);
        int sx = g.getClipX();
        int sy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // Nothing is drawn when the text row lies wholly above or below the clip.
        if (sy <= y + height && sy + ch >= y) {
            for (int i = 0; i < length; i++) {
                char c = text[offset + i];
                int charIndex;
                charIndex = chars.indexOf(c);
                if (charIndex >= 0) {
                    g.clipRect(x_offset, y, advances[charIndex], height);
                    // The draw is skipped when the glyph cell lies outside the clip, but the pen
                    // still advances.
                    if (g.getClipWidth() > 0 && g.getClipHeight() > 0)
                        g.drawImage(image, x_offset - offsets[charIndex], y);
                    x_offset += advances[charIndex];
                    // Restoring the clip after each glyph stops one cell's clip from narrowing the
                    // next.
                    g.setClip(sx, sy, cw, ch);
                }
            }
        }
    }
}

import javax.microedition.lcdui.Image;

/**
 * An image made from ARGB pixels, alpha kept.
 */
public final class PixelBuffer extends Image2 {
    public PixelBuffer(int[] argb, int width, int height) {
        super(Image.createRGBImage(argb, width, height, true));
    }
}

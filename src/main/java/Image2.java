import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Wraps a native javax.microedition.lcdui.Image. Subclasses that keep their own pixels
 * (IndexedImage, LazyImageData) pass null and override the members that read the native image.
 * scale remembers its results by size through weak references, so the same size asked again
 * comes back without resampling while the copy is alive.
 */
public class Image2 {
    /** The wrapped javax.microedition.lcdui.Image */
    public Object image;
    private boolean opaque;
    // Dimension -> WeakReference of a scaled copy
    private Hashtable scaled;
    // the cell size frame cuts
    private int cellWidth;
    private int cellHeight;

    protected Image2(Object image) {
        this.image = image;
    }

    /**
     * Loads an image from the application's resources
     * @param path the resource path, e.g. /camera.png
     */
    public static Image2 load(String path) throws IOException {
        return new Image2(Image.createImage(path));
    }

    /**
     * Decodes an image (PNG, or whatever the platform reads) from part of a byte array
     */
    public static Image2 createImage(byte[] data, int offset, int length) {
        return new Image2(Image.createImage(data, offset, length));
    }

    /**
     * Creates a mutable image to draw on through getGraphics; lcdui fills it white and opaque.
     */
    public static Image2 create(int width, int height) {
        Image2 img = new Image2(Image.createImage(width, height));
        img.setOpaque(true);
        return img;
    }

    /**
     * Creates an image from ARGB pixels, alpha included
     */
    public static Image2 fromPixels(int[] argb, int width, int height) {
        return new PixelBuffer(argb, width, height);
    }

    private Image nativeImage() {
        return (Image) image;
    }

    public int getWidth() {
        return nativeImage().getWidth();
    }

    public int getHeight() {
        return nativeImage().getHeight();
    }

    /**
     * Returns a copy scaled to the given size, or this image when it already has it.
     * @param width the new width, -1 to follow height keeping the aspect ratio
     * @param height the new height, -1 to follow width keeping the aspect ratio
     */
    public Image2 scale(int width, int height) {
        int w = getWidth();
        int h = getHeight();
        if (width == -1) {
            width = w * height / h;
        } else if (height == -1) {
            height = h * width / w;
        }
        if (width == w && height == h) {
            return this;
        }
        Dimension size = new Dimension(width, height);
        Image2 img = (Image2) prepareScale(size);
        if (img == null) {
            // nearest pixel sampling
            int[] src = getPixels();
            int[] dst = new int[width * height];
            for (int y = 0; y < height; y++) {
                int row = (y * h / height) * w;
                for (int x = 0; x < width; x++) {
                    dst[y * width + x] = src[row + x * w / width];
                }
            }
            img = fromPixels(dst, width, height);
            img.setOpaque(opaque);
            finishScale(size, img);
        }
        return img;
    }

    /**
     * Returns the copy scaled to size earlier, if it is still alive, or null
     */
    public Object prepareScale(Dimension size) {
        if (scaled != null) {
            WeakReference ref = (WeakReference) scaled.get(size);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

    /**
     * Remembers img as this image scaled to size
     */
    public void finishScale(Dimension size, Image2 img) {
        if (scaled == null) {
            scaled = new Hashtable();
        }
        scaled.put(size, new WeakReference(img));
    }

    /**
     * Returns a copy turned clockwise by 90, 180 or 270 degrees; any other angle gives this image.
     */
    public Image2 rotate(int degrees) {
        switch (degrees) {
        case 90:
            return region(0, 0, getWidth(), getHeight(), Sprite.TRANS_ROT90);
        case 180:
            return region(0, 0, getWidth(), getHeight(), Sprite.TRANS_ROT180);
        case 270:
            return region(0, 0, getWidth(), getHeight(), Sprite.TRANS_ROT270);
        }
        return this;
    }

    /**
     * Returns the mirror image: mode 0 flips left to right, any other mode top to bottom.
     */
    public Image2 mirror(int mode) {
        return region(0, 0, getWidth(), getHeight(), mode == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_MIRROR_ROT180);
    }

    /**
     * Returns the top left part of the given size
     */
    public Image2 crop(int width, int height) {
        return region(0, 0, width, height, Sprite.TRANS_NONE);
    }

    /**
     * Sets the cell size of a strip of frames for frame
     */
    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
    }

    /**
     * Returns a cell of the frame strip, counted left to right, then top to bottom
     */
    public Image2 frame(int index) {
        int columns = getWidth() / cellWidth;
        return region((index % columns) * cellWidth, (index / columns) * cellHeight, cellWidth, cellHeight,
                Sprite.TRANS_NONE);
    }

    private Image2 region(int x, int y, int width, int height, int transform) {
        Image2 img = new Image2(Image.createImage(nativeImage(), x, y, width, height, transform));
        img.setOpaque(opaque);
        return img;
    }

    /**
     * Returns a Graphics2 drawing on this image; only images from create are mutable.
     */
    public Graphics2 getGraphics() {
        return new Graphics2(nativeImage().getGraphics());
    }

    /**
     * Copies the ARGB pixels of a region into buf, one row of width after the other.
     */
    public void getRGB(int[] buf, int offset, int x, int y, int width, int height) {
        nativeImage().getRGB(buf, offset, width, x, y, width, height);
    }

    /**
     * Returns a new array with the ARGB pixels of the whole image, row after row
     */
    public int[] getPixels() {
        int[] pixels = new int[getWidth() * getHeight()];
        getRGB(pixels, 0, 0, 0, getWidth(), getHeight());
        return pixels;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public boolean isAnimation() {
        return false;
    }

    /**
     * Draws the image with its top left corner at x, y of g; the target is g's own.
     */
    public void draw(Graphics2 g, Object target, int x, int y) {
        g.drawObjectAnchored(image, x, y, 0);
    }
}

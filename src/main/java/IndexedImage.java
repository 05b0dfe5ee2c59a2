/**
 * Stores an image as unsigned byte indices into an ARGB palette, row-major, and turns them into
 * colours only on demand in getRGB, draw and toIntArray. Its content cannot be drawn into, but it
 * can be resized by nearest-neighbour resampling, and AnimatedIndexedImage reuses resample and the
 * shared row buffer.
 */
public class IndexedImage extends Image2 {
    public int width, height;
    public byte[] pixels;
    public int[] palette;
    
    public IndexedImage(int width, int height, int[] palette, byte[] pixels) {
        super(null);
        this.width = width;
        this.height = height;
        this.palette = palette;
        this.pixels = pixels;
        checkOpacity();
    }
    
    // the image is opaque only if every palette entry has full alpha
    private void checkOpacity() {
        // A null palette leaves the image marked as not opaque.
        boolean opaque = false;
        if (palette != null) {
            for (int i = 0; i < palette.length; i++)
                if ((palette[i] & 0xff000000) != 0xff000000) {
                    setOpaque(opaque);
                    return;
                }
            opaque = true;
        }
        setOpaque(opaque);
    }
    
    public final Image2 rotate(int rotation) {
        throw new RuntimeException("The rotate method is not supported by indexed images at the moment");
    }
    
    public final Graphics2 getGraphics() {
        throw new RuntimeException("Indexed image objects are immutable");
    }
    
    /**
     * Copies a width by height rectangle from x, y; output rows are packed at the requested width
     * starting at outOffset, with no bounds checks.
     */
    public final void getRGB(int[] intBuffer, int outOffset, int x, int y, int width, int height) {
        int offset = y * this.width + x, outRow = 0;
        for (int i = 0; i < height; i++) {
            int outColumn = 0;
            for (int j = 0; j < width; j++)
                intBuffer[outOffset + outRow + outColumn++] = palette[pixels[offset + j] & 0xff];
            offset += this.width;
            outRow += width;
        }
    }
    
    /**
     * Shared by every instance and by AnimatedIndexedImage, so drawing does not allocate each
     * time.
     */
    public static int[] rowBuffer;
    public void draw(Graphics2 g, Object target, int x, int y) {
        if (rowBuffer == null || rowBuffer.length < width * 3)
            rowBuffer = new int[width * 3];
        int top = g.getClipY(), bottom = top + g.getClipHeight();
        int start = 0, end = height;
        if (top > y) start = top - y;
        if (bottom < y + height) end = bottom - y;
        // Draws bands of three rows; height - i shortens the last band so it never reads past the
        // final pixel row.
        for (int i = start; i < end; i += 3) {
            int offset = i * width, rows = Math.min(3, height - i), size = width * rows;
            for (int j = 0; j < size; j++) {
                rowBuffer[j] = palette[pixels[j + offset] & 0xff];
            }
            g.drawRgb(rowBuffer, 0, x, y + i, width, rows, true);
        }
    }
    
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    
    public void setSize(int width, int height) {
        // scale runs before width and height change because it resamples from the current size.
        pixels = ((IndexedImage) scale(width, height)).pixels;
        this.width = width;
        this.height = height;
    }
    
    public Image2 scale(int width, int height) {
        int oldWidth = this.width, oldHeight = this.height;
        if (oldWidth == width && oldHeight == height) return this;
        Dimension size = new Dimension(width, height);
        prepareScale(size);
        IndexedImage image = new IndexedImage(width, height, this.palette, resample(pixels, width, height));
        finishScale(size, image);
        return image;
    }
    
    /**
     * Nearest-neighbour resampling in 16.16 fixed point; heightStep walks source columns and
     * widthStep walks source rows. Shrinking width 4 to 2 gives heightStep 131072, picking source
     * columns 1 and 3. Any out-of-range index leaves that byte at zero, and a zero target size
     * makes the division throw ArithmeticException.
     */
    public final byte[] resample(byte[] pixels, int width, int height) {
        int oldWidth = this.width, oldHeight = this.height;
        if (oldWidth == width && oldHeight == height) return pixels;
        byte[] newPixels = new byte[width * height];
        int widthStep = (oldHeight << 16) / height, heightStep = (oldWidth << 16) / width;
        int i = heightStep / 2, j = widthStep / 2;
        for (int k = 0; k < width; k++) {
            int oldI = i >> 16;
            for (int l = 0; l < height; l++) {
                int oldJ = j >> 16;
                int index = k + l * width, oldIndex = oldI + oldJ * oldWidth;
                if (index >= 0 && index < newPixels.length &&
                        oldIndex >= 0 && oldIndex < pixels.length)
                    newPixels[index] = pixels[oldIndex];
                j += widthStep;
            }
            i += heightStep;
            j = widthStep / 2;
        }
        return newPixels;
    }
    
    /**
     * Expands every pixel to its ARGB colour in row-major order.
     */
    public final int[] toIntArray() {
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++)
            result[i] = palette[pixels[i] & 0xff];
        return result;
    }
}

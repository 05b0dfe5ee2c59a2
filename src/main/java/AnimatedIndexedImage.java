/*
 * Loads a palette-indexed animation from a binary stream and plays it back. read decodes a base
 * image and later frames, each a full pixel array or a set of replacement rows; update moves
 * frameIndex along the wall clock; draw renders the frame it selects. Index 0 is the base image
 * held by the superclass and index n is frames[n - 1]. A delta frame holds every row changed since
 * the latest full image, so drawing it never needs earlier frames.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class AnimatedIndexedImage extends IndexedImage implements Animation {
    private FrameDelta[] frames;
    
    private int frameIndex;
    private long startTime;
    
    private int loopDuration;
    private boolean looping;
    
    private AnimatedIndexedImage(int width, int height, int[] palette, byte[] pixels) {
        super(width, height, palette, pixels);
    }
    
    /**
     * Reads in order: an unsigned palette size byte, that many ARGB ints, short width and height,
     * an unsigned frame count byte, the duration int, the looping flag and width*height base pixel
     * bytes, then each later frame as read in the loop. Bad sizes, frame counts, row numbers or
     * pixel indices raise IOException.
     */
    public static AnimatedIndexedImage read(DataInputStream dis) throws IOException {
        int[] palette = new int[dis.readByte() & 0xff];
        for (int i = 0; i < palette.length; i++)
            palette[i] = dis.readInt();
        
        int width = dis.readShort(), height = dis.readShort(), frameCount = dis.readByte() & 0xff;
        if (width < 0 || height < 0)
            throw new IOException("Invalid image size " + width + "x" + height);
        if (frameCount < 1)
            throw new IOException("Invalid frame count " + frameCount);
        // Clamped to at least 1 so the modulo by loopDuration in update cannot divide by zero.
        int duration = Math.max(1, dis.readInt());
        boolean looping = dis.readBoolean();
        byte[] pixels = new byte[width * height];
        dis.readFully(pixels);
        checkIndices(pixels, palette.length);
        
        AnimatedIndexedImage image = new AnimatedIndexedImage(width, height, palette, pixels);
        image.frames = new FrameDelta[frameCount - 1];
        image.loopDuration = duration;
        image.looping = looping;
        
        // Frame times add up: delays of 100 and 50 give frames at 100 and 150 ms into a pass.
        int timeAccumulator = 0;
        FrameDelta frame;
        byte[] oldPixels = pixels;
        
        // Parallel lists of changed row numbers and row bytes, built up over consecutive delta
        // frames and cleared when a full image arrives; FrameDelta copies them into its own
        // arrays.
        Vector oldRowKeys = new Vector();
        Vector oldRows = new Vector();
        
        boolean keepDiffing;
        for (int i = 1; i < frameCount; i++) {
            timeAccumulator += dis.readInt();
            if (dis.readBoolean()) { // new image
                oldPixels = new byte[width * height];
                dis.readFully(oldPixels);
                checkIndices(oldPixels, palette.length);
                frame = new FrameDelta(timeAccumulator, oldPixels);
                image.frames[i - 1] = frame;
                oldRows.removeAllElements();
                oldRowKeys.removeAllElements();
            } else {
                // A delta frame is this flag, then rows given as a short row number plus width
                // bytes, ended by row number -1.
                keepDiffing = dis.readBoolean();
                int modifiedRow;
                while ((modifiedRow = dis.readShort()) != -1) {
                    if (modifiedRow < 0 || modifiedRow >= height)
                        throw new IOException("Invalid row index " + modifiedRow);
                    byte[] row = new byte[width];
                    dis.readFully(row);
                    checkIndices(row, palette.length);
                    Integer rowKey = new Integer(modifiedRow);
                    // A repeated row keeps only its newest bytes, moved to the end, so each row
                    // number appears once.
                    int preExisting = oldRowKeys.indexOf(rowKey);
                    if (preExisting > -1) {
                        // remove the earlier version of this row from the diff
                        oldRowKeys.removeElementAt(preExisting);
                        oldRows.removeElementAt(preExisting);
                    }
                    oldRowKeys.addElement(rowKey);
                    oldRows.addElement(row);
                }
                frame = new FrameDelta(timeAccumulator, oldPixels, oldRowKeys, oldRows, keepDiffing);
                image.frames[i - 1] = frame;
            }
        }
        
        return image;
    }
    
    /**
     * Rejects any byte whose unsigned value is not a palette index, so palette lookups in draw
     * stay in bounds.
     */
    private static void checkIndices(byte[] data, int colours) throws IOException {
        for (int i = 0; i < data.length; i++)
            if ((data[i] & 0xff) >= colours)
                throw new IOException("Pixel index " + (data[i] & 0xff) + " outside the palette");
    }
    
    /**
     * Returns true only when frameIndex changed, moving at most one frame per call. With frame
     * times 100 and 150 and loopDuration 200: at 120 ms the index goes from 0 to 1, at 160 ms to
     * 2, and when looping folds the time to 10 ms, below the last frame's 150, it goes back to 0.
     */
    public final boolean update() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        int realTime = (int) (currentTime - startTime);
        if (looping) {
            realTime %= loopDuration;
        } else if (realTime > loopDuration) return false;
        
        // On the last frame, return to the base image once time reaches the duration or has
        // wrapped below the last frame's time; with no extra frames nothing changes.
        if (frameIndex == frames.length) {
            if (frames.length > 0 && (realTime >= loopDuration || realTime < frames[frames.length - 1].time)) {
                frameIndex = 0;
                return true;
            }
        } else {
            if (realTime >= frames[frameIndex].time) {
                frameIndex++;
                if (frameIndex > frames.length + 1)
                    frameIndex = 0;
                return true;
            }
        }
        return false;
    }
    
    public final void paint(Graphics2 g) {
        draw(g, g.target, 0, 0);
    }
    
    /**
     * Draws one scanline at a time, limited to rows inside the clip: y 10, clip top 15, clip
     * height 20 and height 40 give rows 5 to 24. The static rowBuffer is shared with IndexedImage
     * and only grown.
     */
    public final void draw(Graphics2 g, Object target, int x, int y) {
        if (frameIndex == 0) {
            super.draw(g, target, x, y);
            return;
        }
        
        int scanlineWidth = width;
        if (rowBuffer == null || rowBuffer.length < scanlineWidth)
            rowBuffer = new int[scanlineWidth];
        int top = g.getClipY(), bottom = top + g.getClipHeight();
        int start = 0, end = height;
        if (top > y) start = top - y;
        if (bottom < y + height) end = bottom - y;
        
        FrameDelta frame = frames[frameIndex - 1]; // frameIndex is offset w.r.t. the array, 0 = central image
        byte[] mainPixels = FrameDelta.getPixels(frame);
        byte[] rows = null;
        int srcOffset;
        int[] p = palette;
        for (int i = start; i < end; i++) {
            rows = FrameDelta.getRow(frame, i);
            
            if (rows != null) { // key found, we're using the diff row
                for (int j = 0; j < scanlineWidth; j++)
                    rowBuffer[j] = p[rows[j] & 0xff];
            } else { // key not found, as that is no row difference we're using the original row
                // srcOffset here is different as rows from the diff have an offset of 0
                srcOffset = i * scanlineWidth;
                for (int j = 0; j < scanlineWidth; j++)
                    rowBuffer[j] = p[mainPixels[j + srcOffset] & 0xff];
            }
            g.drawRgb(rowBuffer, 0, x, y + i, scanlineWidth, 1, true);
        }
    }
    
    public final void setSize(int width, int height) {
        // Runs before super.setSize changes width and height, because scale resamples from the
        // current size.
        AnimatedIndexedImage scaledEquivalent = (AnimatedIndexedImage) scale(width, height);
        super.setSize(width, height);
        frames = scaledEquivalent.frames;
    }
    
    public final Image2 scale(int width, int height) {
        int oldWidth = this.width, oldHeight = this.height;
        if (oldWidth == width && oldHeight == height)
            return this;
        
        byte[] pixels = this.pixels, newPixels = resample(pixels, width, height);
        AnimatedIndexedImage image = new AnimatedIndexedImage(width, height, palette, newPixels);
        image.looping = looping;
        image.loopDuration = loopDuration;
        image.startTime = startTime;
        image.frameIndex = frameIndex;
        image.frames = new FrameDelta[frames.length];
        
        newPixels = image.pixels;
        // 16.16 fixed-point source steps per destination pixel: width 100 to 50 gives widthStep
        // 131072, two source pixels each.
        int heightStep = (oldHeight << 16) / height, widthStep = (oldWidth << 16) / width;
        
        for (int i = 0; i < frames.length; i++) {
            byte[] mod = FrameDelta.getPixels(frames[i]);
            // Resamples only when a frame's full pixels differ by reference from the previous
            // ones, so frames sharing a full image share one resampled array.
            if (mod != pixels) {
                pixels = mod;
                newPixels = resample(mod, width, height);
            }
            
            image.frames[i] = new FrameDelta(frames[i].time, newPixels, frames[i],
                    widthStep, heightStep, width, height);
        }
        
        return image;
    }
    
    public final boolean isAnimation() { return true; }
    
    public final Rectangle getChangedArea() {
        // Null for the base image; otherwise a full-width band over the changed rows, e.g. minKey
        // 3 and maxKey 7 give y 3 and height 5.
        int index = frameIndex;
        if (index == 0) return null;
        index--; // frameIndex is offset w.r.t. the array, 0 = central image
        // the changed row range of each frame is cached in FrameDelta
        Rectangle bounds = new Rectangle(0, frames[index].minKey, new Dimension(this.width,
                (frames[index].maxKey - frames[index].minKey + 1)));
        return bounds;
    }
}

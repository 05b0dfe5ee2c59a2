/*
 * Describes one animation frame: its start time, the full pixel array it builds on, and optional
 * replacement rows kept as parallel rowKeys and rows arrays, found by a linear scan. setEntries
 * fills those arrays from Vectors and records the smallest and largest changed row in minKey and
 * maxKey; the rescaling constructor maps an existing delta onto a new size.
 */
import java.util.Vector;

public final class FrameDelta {
    public int time;
    private byte[] pixels;
    public byte[][] rows;
    public int[] rowKeys;
    public int minKey, maxKey;
    
    public FrameDelta(int time, byte[] pixels, Vector rowKeys, Vector rows, boolean keepDiffing) {
        this.time = time;
        this.pixels = pixels;
        setEntries(rowKeys, rows);
    }
    
    private void setEntries(Vector rowKeys, Vector rows) {
        this.rowKeys = new int[rowKeys.size()];
        this.rows = new byte[this.rowKeys.length][];
        for (int i = 0; i < this.rowKeys.length; i++) {
            this.rowKeys[i] = ((Integer) rowKeys.elementAt(i)).intValue();
            this.rows[i] = (byte[]) rows.elementAt(i);
        }
        if (this.rowKeys.length == 0)
            return; // no changed rows, no row range
        minKey = this.rowKeys[0];
        maxKey = this.rowKeys[0];
        for (int i = 1; i < this.rowKeys.length; i++) {
            minKey = Math.min(minKey, this.rowKeys[i]);
            maxKey = Math.max(maxKey, this.rowKeys[i]);
        }
    }
    
    /**
     * A full frame: with an empty key array each getRow returns null, so draw reads every row from
     * pixels.
     */
    public FrameDelta(int time, byte[] pixels) {
        this.time = time;
        this.pixels = pixels;
        this.rowKeys = new int[0];
    }
    
    public FrameDelta(int time, byte[] pixels, FrameDelta diff, int widthStep, int heightStep, int width, int height) {
        this.time = time;
        this.pixels = pixels;
        if (diff.rowKeys.length == 0) {
            this.rowKeys = diff.rowKeys; // no diff rows, the empty key array can be shared
            return;
        }
        
        Vector rowKeys = new Vector();
        Vector rows = new Vector();
        
        // Sampling starts half a step in, near each destination pixel's centre; halving the height
        // gives heightStep 131072, so destination rows 0 and 1 come from source rows 1 and 3.
        int j = heightStep / 2, k = widthStep / 2;
        for (int i = 0; i < height; i++) {
            int cachedI = j >> 16;
            int modY = -1;
            for (int l = 0; l < diff.rowKeys.length; l++) {
                if (diff.rowKeys[l] == cachedI) {
                    modY = l;
                    break;
                }
            }
            if (modY != -1) {
                byte[] row = new byte[width];
                for (int l = 0; l < width; l++) {
                    int cachedK = k >> 16;
                    row[l] = diff.rows[modY][cachedK];
                    k += widthStep;
                }
                // Keys are destination row numbers, so lookups work at the new size.
                rowKeys.addElement(new Integer(i));
                rows.addElement(row);
            }
            j += heightStep;
            k = widthStep / 2;
        }
        
        setEntries(rowKeys, rows);
    }
    
    private byte[] findRow(int key) {
        for (int i = 0; i < rowKeys.length; i++)
            if (rowKeys[i] == key)
                return rows[i];
        return null;
    }
    
    public static byte[] getPixels(FrameDelta fragment) {
        return fragment.pixels;
    }
    
    public static byte[] getRow(FrameDelta fragment, int index) {
        return fragment.findRow(index);
    }
}

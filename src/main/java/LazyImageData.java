/*
 * Wraps encoded image bytes and decodes them into a real image only when a drawing or transform
 * method needs one. The decoded image is held through a weak reference, so it can be reclaimed and
 * is rebuilt from the same bytes on the next call. Width and height are remembered after the first
 * lookup, so later size queries skip decoding.
 */
import java.lang.ref.WeakReference;

/**
 * Lazy instantiated image - i.e. only instantiate when
 * any method accesses the image, without affecting the
 * pre-stored width/height/etc.
 */
public final class LazyImageData extends Image2
{
	/**
	 * Encoded source bytes, kept for the object's whole life so the image can be decoded again
	 * after the weak reference is cleared.
	 */
	private byte[] data;
	private WeakReference imageRef;
	/**
	 * -1 means not yet known; any value of 0 or more is returned without decoding.
	 */
	private int cachedWidth = -1;
	private int cachedHeight = -1;
	private boolean hasCachedFlag = false;
	private boolean cachedFlag = false;

	private LazyImageData(byte[] data)
	{
		super(null);
		this.data = data;
	}

	public static LazyImageData wrap(byte[] data)
	{
		// Rejects null here, at wrap time, rather than at the first decode.
		if(data == null)
		{
			throw new NullPointerException();
		}

		return new LazyImageData(data);
	}

	/**
	 * Get image and create if necessary
	 */
	private Image2 image()
	{
		Image2 ref;

		// Reuses the decoded image while the collector has not cleared it; otherwise the bytes are
		// decoded again and a new weak reference replaces the old one.
		if(imageRef != null && (ref = (Image2)imageRef.get()) != null)
		{
			return ref;
		}

		Image2 img = Image2.createImage(this.data, 0, this.data.length);
		this.imageRef = new WeakReference(img);

		return img;
	}

	public final Image2 frame(int index)
	{
		return image().frame(index);
	}

	public final Graphics2 getGraphics()
	{
		return null;
	}

	public final int getWidth()
	{
		if(cachedWidth > -1)
		{
			return cachedWidth;
		}
		cachedWidth = image().getWidth();
		return cachedWidth;
	}

	public final int getHeight()
	{
		if(cachedHeight > -1)
		{
			return cachedHeight;
		}
		cachedHeight = image().getHeight();
		return cachedHeight;
	}

	public final void draw(Graphics2 g, Object obj, int x, int y)
	{
		image().draw(g, obj, x, y);
	}

	public final void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width)
	{
		image().getRGB(rgb, offset, scanlength, x, y, width);
	}

	public final Image2 rotate(int angle)
	{
		return image().rotate(angle);
	}

	public final Image2 mirror(int mode)
	{
		return image().mirror(mode);
	}

	public final Image2 crop(int s,int d)
	{
		return image().crop(s,d);
	}

	public final Image2 scale(int width, int height)
	{
		return image().scale(width, height);
	}

	public final void setCellSize(int w, int h)
	{
		image().setCellSize(w, h);
	}

	public final boolean isMutable()
	{
		// Always false, answered without decoding the bytes.
		return false;
	}

	public final boolean isOpaque()
	{
		if(hasCachedFlag)
		{
			return cachedFlag;
		}
		cachedFlag = image().isOpaque();
		return cachedFlag;
	}
}

/*
 * Abstract font with a static name-to-font registry and factory methods for image-based and
 * system-backed fonts. Subclasses supply charWidth, getHeight and drawChar, and the shared width
 * and drawing helpers are built on them by summing per-character widths. createCachedFont builds
 * an image font and registers it under a name that getFont later looks up. getDefaultFont reads
 * the shared default from TextSequence on first use and keeps it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class Font2
{
	private static Font2 defaultFont;
	/**
	 * Filled only by createCachedFont; getFont returns null for a name never registered.
	 */
	private static Hashtable fontsByName = new Hashtable ();
	private static boolean cacheEnabled = true;

	public Font2()	{	}

	public static Font2 getFont(String name)
	{
		return (Font2)fontsByName.get(name);
	}

	public static boolean isSupported()
	{
		return Platform.supportsFonts();
	}

	public static boolean isExtended()
	{
		return Platform.supportsExtendedFonts();
	}


	public static Font2 loadFont(InputStream str) throws IOException
	{
		return new TextSequence(Platform.getFontData());
	}

	public static Font2 createPlatformFont(String name)
	{
		return new TextSequence(Platform.getDefaultFontData());
	}
	
	public void setStyle(byte style)	{}

	public static Font2 createCachedFont(String name, Image2 img, int[] chars, int[] widths, String charMap)
	{
		Font2 font = createImageFont(img, chars, widths, charMap);
		fontsByName.put(name, font);
		return font;
	}


	public static Font2 createImageFont(Image2 img, int[] charWidths, int[] charMap, String chars)
	{
		return new BitmapFont(img, charWidths, charMap, chars);
	}
	

	public static Font2 createSystemFont(int face, int style, int size)
	{
		return new TextSequence(face, style, size);
	}

	public int charsWidth(char[] ch, int offset, int length)
	{
		int strLength = 0;
		// Sums the widths of length characters starting at offset; a zero length gives 0, and
		// widths 5, 6 and 5 give 16.
		for (int i=0; i<length; i++)
			strLength += charWidth(ch[i+offset]);
		return strLength;
	}

	public int substringWidth(String str, int offset, int len)
	{
		return charsWidth(str.toCharArray(), offset, len);
	}


	public int stringWidth(String str)
	{
		// Null and empty strings return 0 before toCharArray is reached, which would fail on null.
		if (str == null || str.length() == 0)
			return 0;
		return substringWidth(str, 0, str.length());
	}


	public abstract int charWidth(char ch);

	public abstract int getHeight();

	public abstract void drawChar(Graphics2 g, char ch, int x, int y);

	public static Font2 getDefaultFont()
	{
		// The first call copies TextSequence.defaultFont; if that is still null, later calls read
		// it again.
		if (defaultFont == null)
			defaultFont = TextSequence.defaultFont;
		return defaultFont;
	}


	public void drawChars(Graphics2 g, char[] data, int offset, int length, int x, int y)
	{
		char ch;
		for (int i=0; i<length; i++)
		{
			ch = data[offset + i];
			drawChar(g, ch, x, y);
			// Each glyph is drawn at the running x, then x advances by that glyph's width, so all
			// glyphs share one y.
			x += charWidth(ch);
		}
	}

	public static boolean isCacheEnabled()
	{
		return cacheEnabled;
	}
}

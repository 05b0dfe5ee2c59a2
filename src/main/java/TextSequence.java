/**
 * Font backed by the display's font renderer.
 * Drawing methods do nothing.
 */
public final class TextSequence extends Font2
{
	/**
	 * Shared default whose native font is null, so the renderer receives null for every
	 * measurement.
	 */
	public static Font2 defaultFont= new TextSequence(null);
	public Object nativeFont;
	
	public TextSequence(int face, int style, int size)
	{
		// The native font is built by the display's font renderer, and every measurement below is
		// delegated to that renderer.
		nativeFont = Display2.getInstance().fontRenderer.createFont(face, style, size);
	}

	public TextSequence(Object nativeFont)
	{
		this.nativeFont = nativeFont;
	}
	
	public final int charWidth(char ch)
	{
		return Display2.getInstance().fontRenderer.charWidth(nativeFont, ch);
	}
	
	public final int charsWidth(char[] ch, int offset, int length)
	{
		return Display2.getInstance().fontRenderer.charsWidth(nativeFont, ch, offset, length);
	}
	
	public final int substringWidth(String str, int offset, int len)
	{
		// Converts offset and length to an end index, e.g. offset 1 and len 3 on hello measures
		// ell.
		return Display2.getInstance().fontRenderer.stringWidth(nativeFont, str.substring(offset, offset + len));
	}
	
	public final void drawChar(Graphics2 g, char ch, int x, int y)
	{
	}
	
	public final void drawChars(Graphics2 g, char[] ch, int offset, int len, int x, int y)
	{
	}
	
	public final int getHeight()
	{
		return Display2.getInstance().fontRenderer.getHeight(nativeFont);
	}
	
	public final int stringWidth(String str)
	{
		return Display2.getInstance().fontRenderer.stringWidth(nativeFont, str);
	}
}

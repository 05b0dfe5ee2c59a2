/**
 * Font backed by the display's font renderer.
 * Drawing methods do nothing.
 */
public final class TextSequence extends Font2
{
	public static Font2 emptyText= new TextSequence(null);
	public Object text;
	
	public TextSequence(int face, int style, int size)
	{
		text = Display2.getInstance().fontRenderer.createFont(face, style, size);
	}

	public TextSequence(Object text)
	{
		this.text = text;
	}
	
	public final int charWidth(char ch)
	{
		return Display2.getInstance().fontRenderer.charWidth(text, ch);
	}
	
	public final int charsWidth(char[] ch, int offset, int length)
	{
		return Display2.getInstance().fontRenderer.charsWidth(text, ch, offset, length);
	}
	
	public final int substringWidth(String str, int offset, int len)
	{
		return Display2.getInstance().fontRenderer.stringWidth(text, str.substring(offset, offset + len));
	}
	
	public final void drawChar(Graphics2 g, char ch, int x, int y)
	{
	}
	
	public final void drawChars(Graphics2 g, char[] ch, int offset, int len, int x, int y)
	{
	}
	
	public final int getHeight()
	{
		return Display2.getInstance().fontRenderer.getHeight(text);
	}
	
	public final int stringWidth(String str)
	{
		return Display2.getInstance().fontRenderer.stringWidth(text, str);
	}
}

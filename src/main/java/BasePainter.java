/**
 * Base of the look-and-feel painters: paintBase readies the graphics for an item's content.
 */
public class BasePainter {
	// milliseconds between two ticker steps of a label too wide for its room
	public long tickerDelay = 50;

	/**
	 * Sets the font and the foreground colour of the item's current style.
	 */
	public void paintBase(Graphics2 g, Item item) {
		Style s = item.getStyle();
		g.setFont(s.font);
		g.setColor(s.foregroundColor);
	}
}

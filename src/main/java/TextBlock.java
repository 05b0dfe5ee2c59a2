/**
 * Text area for a block of text; one row of 20 columns unless given.
 */
public class TextBlock extends Caption {

	public TextBlock(String text) {
		this(text, 1, 20);
	}

	public TextBlock(String text, int rows, int columns) {
		super(text, rows, columns);
	}
}

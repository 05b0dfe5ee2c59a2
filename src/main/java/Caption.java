/**
 * Text area with its text, rows and columns given up front.
 */
public class Caption extends TextEntry {

	public Caption(String text, int rows, int columns) {
		super(text, rows, columns);
	}
}

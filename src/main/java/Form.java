/**
 * Multi-line text entry, e.g. the message of a post, with a hint shown while it is empty.
 */
public class Form extends Caption {

	public Form(int rows, int columns) {
		super("", rows, columns);
	}
}

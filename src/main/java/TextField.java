/**
 * Single-line text entry of 20 columns.
 */
public class TextField extends Caption {

	public TextField() {
		this("");
	}

	public TextField(String text) {
		super(text, 1, 20);
	}
}

/**
 * Holds one list row's data: title joins sender and creation time with " | ", subtitle is the
 * text, and release nulls all four fields.
 */
public final class MediaItem {

	public Image2 image = null;
	public String title = "  ";
	public String subtitle = "  ";
	public Image2 typeIcon = null;

	public MediaItem(MediaScreen screen, String fromUser,
			String created, String text,  Image2 image, Image2 typeIcon) {
		this.subtitle = text;
		this.image = image;
		this.title = fromUser + " | " + created;
		this.typeIcon = typeIcon;

	}

	public void release() {
		this.title = null;
		this.subtitle = null;
		this.image = null;
		this.typeIcon = null;
	}

}

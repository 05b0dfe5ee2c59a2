public final class MediaItem {

	public Image2 image = null;
	public String title = "  ";
	public String subtitle = "  ";
	public Image2 selectedImage = null;

	public MediaItem(MediaScreen paramMedia, String fromUser,
			String created, String text,  Image2 paramImage, Image2 mediaType) {
		this.subtitle = text;
		this.image = paramImage;
		this.title = fromUser + " | " + created;
		this.selectedImage = mediaType;

	}

	public void release() {
		this.title = null;
		this.subtitle = null;
		this.image = null;
		this.selectedImage = null;
	}

}

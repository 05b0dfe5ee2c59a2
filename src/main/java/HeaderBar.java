/**
 * A non-focusable header bar with a previous icon on the west edge, a next icon on the east edge,
 * and a title image drawn centred over a gradient background. The screen swaps the title through
 * setTitleImage, which also sets the bar's preferred height to the image's height. paint draws the
 * image after the container has painted its children. Before drawing, it widens the clip to start
 * 10 pixels higher and run 100 pixels tall, and it restores the original clip afterwards.
 */
public final class HeaderBar extends Container {

	public Image2 titleImage;

	public HeaderBar(final MediaScreen screen, final Image2 titleImage) {

		this.titleImage = titleImage;

		setLayout(new BorderLayout());

		prevButton = new Gauge (IconLoader.get(37));
		prevButton.setFocusable(false);
	        prevButton.setAlignment(4);

		nextButton = new Gauge (IconLoader.get(38));
		nextButton.setFocusable(false);
	        nextButton.setAlignment(4);

		Style orientationStyle;
		// A single Style object is shared by all three states of both buttons, so a later change
		// to it restyles both arrows at once.
		orientationStyle = prevButton.getUnselectedStyle();
		orientationStyle.setBorder((Border) null, true);
		orientationStyle.setPadding(3, 3, 3, 3);
		orientationStyle.setMargin(0, 0, 0, 0);
		orientationStyle.setTransparency(0);
		prevButton.setSelectedStyle(orientationStyle);
		prevButton.setUnselectedStyle(orientationStyle);
		prevButton.setPressedStyle(orientationStyle);

		nextButton.setSelectedStyle(orientationStyle);
		nextButton.setUnselectedStyle(orientationStyle);
		nextButton.setPressedStyle(orientationStyle);

		addComponent("West", prevButton);
		addComponent("East", nextButton);

		Style style = getUnselectedStyle();
		style.setBackgroundType((byte) 6);

		style.setGradientColor1(0x45494d);

		style.setGradientColor2(0x10202);
		style.setMarginAt(1, 15);
		style.setMarginAt(3, 15);

		setUnselectedStyle(style);

		setSelectedStyle(style);
		setFocusable(false);

	}

	public void paint(final Graphics2 g) {

		super.paint(g);

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.setClip(clipX, clipY - 10, clipW, 100);

		// title image centred in the bar
		g.drawImage(this.titleImage, (getX() + (getWidth() - this.titleImage
				.getWidth()) / 2), (getY() + (getPreferredHeight() - this.titleImage.getHeight()) / 2));

		g.setClip(clipX, clipY, clipW, clipH);

	}

	public void setTitleImage(Image2 image) {
		titleImage = image;
		setPreferredHeight(titleImage.getHeight());

	}

	public Gauge prevButton = null;
	public Gauge nextButton = null;

}

public final class HeaderBar extends Container {

	public Image2 titleImage;

	public HeaderBar(final MediaScreen paramMedia, final Image2 paramImage) {

		titleImage = paramImage;

		a(new BorderLayout());

		prevButton = new Gauge (IconLoader.get(37));
		prevButton.g(false);
	        prevButton.l(4);

		nextButton = new Gauge (IconLoader.get(38));
		nextButton.g(false);
	        nextButton.l(4);

		Style orientationStyle;
		orientationStyle = prevButton.a_5();
		orientationStyle.a((Border) null, true);
		orientationStyle.b(3, 3, 3, 3);
		orientationStyle.a(0, 0, 0, 0);
		orientationStyle.f(0);
		prevButton.c(orientationStyle);
		prevButton.b(orientationStyle);
		prevButton.d(orientationStyle);

		nextButton.c(orientationStyle);
		nextButton.b(orientationStyle);
		nextButton.d(orientationStyle);

		a("West", prevButton);
		a("East", nextButton);

		Style style = a_5();
		style.a((byte) 6);

		style.b(0x45494d);

		style.c(0x10202);
		style.a(1, 15);
		style.a(3, 15);

		b(style);

		c(style);
		g(false);

	}

	public void a(final Graphics2 paramGraphics) {

		super.a(paramGraphics);

		int clipX = paramGraphics.c();
		int clipY = paramGraphics.d();
		int clipW = paramGraphics.e();
		int clipH = paramGraphics.f();

		paramGraphics.b(clipX, clipY - 10, clipW, 100);

		// title image centred in the bar
		paramGraphics.a(this.titleImage, (j_2() + (f() - this.titleImage
				.a_3()) / 2), (k_2() + (i() - this.titleImage.b_2()) / 2));

		paramGraphics.b(clipX, clipY, clipW, clipH);

	}

	public void setTitleImage(Image2 arg0) {
		titleImage = arg0;
		d(titleImage.b_2());

	}

	public Gauge prevButton = null;
	public Gauge nextButton = null;

}

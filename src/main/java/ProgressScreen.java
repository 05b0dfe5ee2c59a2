import javax.microedition.lcdui.Font;

/**
 * Progress screen. Shows a centered gauge with a percentage annotation and a
 * cancel command.
 */
public final class ProgressScreen extends BaseScreen2 {

	// panel main container
	public Panel panel;

	// main controller
	public AppController app;

	// task started after cancel
	public int cancelStep = -1;

	private MenuItem cancelCommand;
	// gauge progress bar
	public Gauge gauge;

	// text annotation prefix
	public String prefix = "";

	// text annotation suffix
	public String suffix = "";

	// text font
	public Font2 font = Font2.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// screen layout dimensions
	public int width = 0;
	public int height = 0;

	public ProgressScreen(AppController appController) {

		this.app = appController;
		width = (this.getWidth() / 2) + 50;
		height = font.getHeight() + 100;
	}

	/**
	 * Handle command events
	 */
	public final void actionPerformed(Event ae) {

		if (ae.getSource() == this.cancelCommand) {
			app.cancelTask();
			app.startTask(cancelStep);
		}
	}

	/**
	 * Remove references
	 */
	public final void onDestroy() {

		if (panel != null) {
			panel = null;
		}
	}

	/**
	 * Empty implementation
	 */
	public final void onResume() {
	}

	/**
	 * Empty implementation
	 */
	public final void onTick() {
	}

	/**
	 * Empty implementation
	 */
	public final void onFocus() {
	}

	/**
	 * Initialize panel GUI.
	 */
	public final void onShow() {

		suffix = "";

		if (panel != null) {
			panel.release();
		}

		panel = null;

		panel = new Panel("");
		panel.getUnselectedStyle().setTransparency(0);
		panel.getBorderStyle().setBorder(null);
		panel.setLayout(new BorderLayout());

		gauge = null;
		gauge = new Gauge() {

			// animation step, cycles from 0 to 5
			private int i = 0;
			// time of the last update
			private long frame = 0;

			public final void start() {

				panel.setAnimation(this);
			}

			public final boolean update() {

				long time = System.currentTimeMillis();
				if (time - frame > 50) {
					frame = time;
					i++;
					i = (i == 6) ? 0 : i;
					return true;
				}
				return false;
			}

			public final void paint(Graphics2 g) {

				final int w = this.getPreferredWidth();
				final int h = this.getPreferredHeight();
				final int mX = this.getX() + (this.getWidth() - w) / 2;
				final int mY = this.getY() + (this.getHeight() - h) / 2;

				g.setClip(mX, mY, w, h);
				super.paint(g);

				g.setFont(font);
				g.setColor(0x000000);
				// draw the centered annotation
				g.drawString(prefix + suffix, mX
						+ (w - g.font.stringWidth(prefix + suffix)) / 2, mY + 
						+ (h - font.getHeight()) / 2);

				g.setColor(0xffffff);
			}
		};

		gauge.setSize(new Dimension(width, height));
		gauge.getFocusStyle().setBorder(null, true);
		gauge.getNormalStyle().setBorder(null, true);
		gauge.getPressedStyle().setBorder(null, true);

		Style style = gauge.getNormalStyle();
		style.setMargin(0, 0, 0, 0);
		style.setPadding(0, 0, 0, 0);
		style.setBackgroundType((byte) 6);
		style.setGradientColor1(0xeeeeee);
		style.setGradientColor2(0xc2c2c2);

		gauge.setSelectedStyle(style);
		gauge.setPressedStyle(style);

		panel.add("Center", gauge);

		cancelCommand = new MenuItem(AppController.getInstance().getString(25));

		panel.addListener(this);
		panel.addCommand(cancelCommand);
		panel.setCommandsVisible(false);
	}

	/**
	 * Show a new progress panel over the current screen
	 */
	public final void show() {

		hide();
		onShow();
		layoutPanel();
	}

	/**
	 * Take the progress panel down, back to the screen under it
	 */
	public final void hide() {

		if (panel != null) {
			panel.close();
		}
	}

	public final void layoutPanel() {

		panel.showDialog((this.getHeight() - height) / 2, 
				(this.getHeight() - height) / 2, 
				(this.getWidth() - width) / 2, 
				(this.getWidth() - width) / 2, false, false);
	}

	/**
	 * Redraw screen
	 */
	public final void repaint() {

		if (panel != null) {
			panel.repaint();
		}
	}

	/**
	 * Empty implementation
	 */
	public final void onBlur() {
	}

	/**
	 * Update completion percent field
	 */
	public final void setPercent(int percent) {

		this.suffix = (percent != -1) ? percent + "%" : "";
	}
	
	/**
	 * Cleanup all listeners and components.
	 */
	public final void dispose() {

		if (panel != null) {
			panel.clearItems();
			panel.removeListener(this);
		}
	}

	/**
	 * Call super method
	 */
	public final void onClose() {

		super.onClose();
	}
}

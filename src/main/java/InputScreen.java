/*
 * Builds a centered login-style panel with two labelled text fields, the second given the password
 * constraint, plus back and submit commands. onShow assembles the components once, guarded by
 * mainPanel, and onDestroy releases and nulls them. On submit, actionPerformed runs both
 * validators; bad input raises ApiException, which is shown in an error form, while good input is
 * copied into AppConfig before task 50 starts. The back command starts task 70. The layout set in
 * the constructor places only the first child, centered and stretched almost to the container
 * width.
 */
import javax.microedition.lcdui.Font;

/**
 * Input screen with two text fields and submit and back commands.
 */
public final class InputScreen extends BaseScreen2 {

	public AppController app;

	public TextField usernameField = null;

	public Label urlPrefix = null;
	public Label urlLabel = null;

	public TextField passwordField = null;

	public Label namePrefix = null;
	public Label nameLabel = null;

	// submit command
	public MenuItem submitCommand;

	public MenuItem backCommand;

	private Container mainPanel;
	private Container urlPanel;
	private Container fieldsPanel;

	private Font2 font;

	public InputScreen(AppController appController) throws ApiException {

		this.app = appController;

		// Only item 0 of the container is sized and placed; any further children keep their own
		// positions.
		setLayout(new Layout() {

			public final void layoutChildren(Container parent) {

				parent.getComponentCount();
				Style s = parent.getStyle();

				// calculate middle
				int x = (parent.getLayoutWidth() / 2) + s.getPadding(1);
				int y = (parent.getLayoutHeight() / 2) + s.getPadding(0);

				// center the first item, stretched to the container width
				Item item = parent.getItem(0);
				Dimension ps = item.getPreferredSize();

				// The preferred width is replaced to leave 20 pixels in total, while the item's
				// own preferred height is kept.
				ps.width = parent.getLayoutWidth() - 20;
				item.setPreferredSize(ps);
				item.setX(x - ps.width / 2);
				item.setY(y - ps.height / 2);
			}

			public final Dimension computePreferredSize(Container parent) {

				// Children are stacked vertically, each adding its padding at indices 0 and 2 to
				// the height; width is the widest child plus its index 3 and 1 padding plus the
				// container's. Example: container paddings 5 and one 100x30 child with paddings 2
				// give 114x44.
				int c = parent.getComponentCount();
				Style s = parent.getStyle();
				int h = s.getPadding(0)
						+ s.getPadding(2);
				int w = s.getPadding(3) + s.getPadding(1);
				int finalW = w;

				for (int iter = 0; iter < c; iter++) {
					Item item = parent.getItem(iter);
					Dimension ps = item.getPreferredSize();
					Style is = item.getStyle();

					finalW = Math.max(ps.width + w + is.getPadding(3)
							+ is.getPadding(1), finalW);

					h += is.getPadding(0) + ps.height
							+ is.getPadding(2);
				}

				return new Dimension(finalW, h);
			}
		});
	}

	public final void onShow() {

		// Builds only on the first show; later calls keep the existing components and skip
		// super.onShow.
		if (this.mainPanel == null) {

			super.onShow();

			font = Font2.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

			/*
			 * ---------- main panel -----------
			 */

			mainPanel = new Container(new FlowLayout(2));
			mainPanel.getStyle().setBgColor(0x31332f, true);
			mainPanel.getStyle().setTransparency(145);
			mainPanel.getStyle().setMargin(0, 0, 10, 10);

			/*
			 * ---------- url panel ----------
			 */

			urlPanel = new Container(new BorderLayout());
			urlPanel.getStyle().setPaddingAt(0, 10);

			urlLabel = new Label(app.getString(5));
			urlPrefix = new Label();
			usernameField = new TextField("");

			urlLabel.getStyle().setTransparency(0);
			urlLabel.getStyle().setForegroundColorFlagged(0xffffff, true);

			urlPrefix.getStyle().setTransparency(0);
			urlPrefix.setTextAlignment(2);

			// Each row is a BorderLayout with an empty prefix label on the West and a flow panel
			// holding caption and field in the Center.
			urlPanel.add("West", urlPrefix);

			Container inputPanel;
			(inputPanel = new Container(new FlowLayout(2)))
					.addItem(urlLabel);
			inputPanel.addItem(usernameField);

			urlPanel.add("Center", inputPanel);

			/*
			 * ---------- name panel ----------
			 */

			fieldsPanel = new Container(new BorderLayout());

			nameLabel = new Label(app.getString(6));
			namePrefix = new Label();

			passwordField = new TextField("");
			namePrefix.setTextAlignment(2);

			namePrefix.getStyle().setTransparency(0);
			nameLabel.getStyle().setTransparency(0);
			nameLabel.getStyle().setForegroundColorFlagged(0xffffff, true);

			passwordField.getFocusStyle().setFont(font, true);
			passwordField.getNormalStyle().setFont(font, true);
			passwordField.getNormalStyle().setBgColor(Palette.fieldBackground, true);

			usernameField.getFocusStyle().setFont(font, true);
			usernameField.getNormalStyle().setFont(font, true);
			usernameField.getNormalStyle().setBgColor(Palette.fieldBackground, true);

			nameLabel.getStyle().setFont(font, true);
			urlLabel.getStyle().setFont(font, true);

			passwordField.constraints = javax.microedition.lcdui.TextField.PASSWORD;

			fieldsPanel.add("West", namePrefix);

			(inputPanel = new Container(new FlowLayout(2)))
					.addItem(nameLabel);
			inputPanel.addItem(passwordField);

			fieldsPanel.add("Center", inputPanel);

			fieldsPanel.getStyle().setPaddingAt(2, 10);

			mainPanel.addItem(urlPanel);
			mainPanel.addItem(fieldsPanel);

			backCommand = new MenuItem(app.getString(1));
			submitCommand = new MenuItem(app.getString(11));

			// Registers this screen for its own events so command presses reach actionPerformed.
			this.addActionListener(this);
			this.addCommand(backCommand);
			this.addCommand(submitCommand);
			this.setContent(mainPanel);
			this.refresh();
		}
	}

	/**
	 * Nullify all used components and variables.
	 */

	public final void onDestroy() {

		// Must run after onShow, since mainPanel, fieldsPanel and urlPanel are released without
		// null checks.
		this.release();
		this.clearItems();

		this.removeListener((ActionListener) this);

		nameLabel = null;
		urlLabel = null;
		urlPrefix = null;
		namePrefix = null;

		mainPanel.release();
		fieldsPanel.release();
		urlPanel.release();

		mainPanel = null;
		fieldsPanel = null;
		urlPanel = null;

		passwordField = null;
		passwordField = null;
		usernameField = null;

		font = null;
		submitCommand = null;
		backCommand = null;
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onFocus() {
	}

	public final void onBlur() {
	}

	public final void onTick() {
	}

	/**
	 * Handle events from components.
	 */
	public final void actionPerformed(Event ae) {

		// The superclass handles the event first; then the source is matched against this screen's
		// commands.
		super.actionPerformed(ae);

		if (ae.getSource() == submitCommand) {

			try {
				// validate inputs
				if (!validateUsername()) {
					return;
				}

				if (!validatePassword()) {
					return;
				}

				// Credentials reach AppConfig only after both checks pass, and before task 50 is
				// started.
				AppConfig.username = usernameField.text;
				AppConfig.password = passwordField.text;
				// start the task
				app.startTask(50);

			} catch (ApiException la) {
				// Error form titled by string 12, with the exception's message as its text.
				createForm(app.getString(12),
						la.getMessage());
			}

		} else if (ae.getSource() == backButton) {

			// backButton is inherited; pressing it refreshes the controller's screen and then this
			// one.
			super.app.refreshScreen();
			this.refresh();

		} else if (ae.getSource() == backCommand) {

			app.startTask(70);
		}
	}

	/**
	 * Paint current screen.
	 */
	public final void paint(Graphics2 g) {

		// Any exception thrown while painting is dropped, so a failed frame does not leave this
		// call.
		try {
			super.paint(g);
		} catch (Exception e) {
		} // ignore painting errors
	}

	/**
	 * Validate input data for errors.
	 * 
	 * The following rules apply:
	 * <ul>
	 * <li>input data should not be equal to empty string or ""</li>
	 * <li>input data should not contain single space character</li>
	 * </ul>
	 * 
	 * @return <code>true</code> if data is valid
	 * @throws ApiException
	 *             if data is invalid
	 */

	private boolean validateUsername() throws ApiException {

		// Trimmed text must be non-empty and hold no space: " bob " passes as "bob", while "" or
		// "a b" throws ApiException(8); the method never returns false.
		if (usernameField.text.trim().compareTo("") != 0
				&& usernameField.text.trim().indexOf(" ") == -1) {
			return true;
		} else {
			throw new ApiException(8);
		}
	}

	private boolean validatePassword() throws ApiException {

		// Same rule and error code as validateUsername, applied to the password field.
		if (passwordField.text.trim().compareTo("") != 0
				&& passwordField.text.trim().indexOf(" ") == -1) {
			return true;
		} else {
			throw new ApiException(8);
		}
	}

	/**
	 * Call super method
	 */
	public final void onClose() {

		super.onClose();
	}
}

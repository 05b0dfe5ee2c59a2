/*
 * Shows a logo decoded from AppConfig.snapshot, then lets the user write a message of up to 110
 * characters and export it with the image. onShow sets the image label as content and decodes the
 * logo on a background thread. The start command swaps in a Form, caption and footer counter, adds
 * the export command and drops the image label. Export packs filename, MIME type, text and
 * snapshot bytes into an array for task 27; pick asks a yes/no question and runs task 64 on yes.
 * onDestroy releases components and clears AppConfig.snapshot.
 */
import java.util.Date;

/**
 * Main application screen. Shows the logo image and a text form for export.
 */
public final class MainScreen extends BaseScreen2 implements ActionListener,
		KeyListener {

	// label to hold the image
	public Label imageView = null;

	public Label messageLabel = null;

	// text form
	public Form form = null;

	public Container container = null;

	public AppController resources;

	// export menu command
	public MenuItem exportCommand = null;

	// pick menu command
	public MenuItem pickCommand = null;

	public MenuItem startCommand = null;

	public Label footer = null;

	public MainScreen(AppController resources) {

		this.resources = resources;
	}

	/**
	 * Cleanup forms, labels, images and other variables
	 */
	public final void onDestroy() {

		// Releases this screen's items and listener before dropping references; container exists
		// only after the start command, hence its null check.
		release();
		clearItems();
		removeListener((ActionListener) this);

		if (container != null) {
			container.release();
			container = null;
		}

		imageView = null;
		form = null;

		exportCommand = null;
		pickCommand = null;

		// Clearing the shared snapshot means a later onShow needs it set again, since the decoder
		// thread reads its length.
		AppConfig.snapshot = null;

		super.onDestroy();
		System.gc();
	}

	public final void onPause() {

		super.onPause();
	}

	public final void onResume() {

		super.onResume();
	}

	public final void onTick() {

		super.onTick();
	}

	public final void onFocus() {

		super.onFocus();
	}

	/**
	 * Initialize components on screen show
	 */
	public final void onShow() {

		try {

			super.onShow();

			// set layout
			this.setLayout(new FlowLayout(2));

			imageView = new Label();
			// Footer starts at 110, the form's limit, until onBlur shows the characters left.
			this.footer = new Label("110");
			this.footer.setAlignment(3);
			this.footer.getStyle().setTransparency(0);
			this.footer.getStyle().setMargin(0, 0, 2, 2);

			imageView.getStyle().setMargin(0, 0, 0, 0);
			imageView.getStyle().setPadding(0, 0, 0, 0);
			// The image area keeps a 4:3 ratio from the screen width, e.g. 240 wide gives 240x180.
			imageView.setSize(new Dimension(getWidth(), getWidth() * 300 / 400));
			imageView.getStyle().setTransparency(0);

			pickCommand = new MenuItem(resources
					.getString(2));
			startCommand = new MenuItem(resources
					.getString(17));

			this.addCommand(pickCommand);
			this.addCommand(startCommand);

			this.addActionListener(this);

			this.setContent(imageView);

			this.refresh();

			// decode and scale the logo in the background, into this label even if
			// the start command has let it go meanwhile
			final Label logoView = imageView;
			new Thread(new Runnable() {

				public final void run() {

					// Reads AppConfig.snapshot when the thread runs, so it must still be set at
					// that point; onDestroy nulls it.
					Image2 logo = Image2.createImage(AppConfig.snapshot, 0,
							AppConfig.snapshot.length);
					logoView.setIcon(logo.scale(getWidth(), -1));
					revalidate();
				}
			}).start();

		} catch (OutOfMemoryError e) {

		} catch (NullPointerException e) {
			// Both error branches show an error form titled by string 12 with the exception text.
			createForm(resources.getString(12), e.toString());
		} catch (Exception e) {
			createForm(resources.getString(12), e.toString());
		}
	}

	public final void onBlur() {

		super.onBlur();

		if (form != null) {
			// Characters left are 110 minus the form text length, e.g. 30 typed gives "80";
			// nothing happens before the start command creates form.
			int remaining = 110 - ((TextEntry) form).text.length();
			footer.setText(remaining + "");
		}
	}

	// the message was edited: onBlur counts the characters left
	public final void updateCounter() {

		this.onBlur();
	}

	public final void onClose() {

		super.onClose();
	}

	// key event handler
	public final void keyChanged(int key, int down_up) {
	}

	/**
	 * Handle menu events
	 */
	public final void actionPerformed(Event e) {

		if (e.getSource() == pickCommand) {

			MenuItem yesCommand = new MenuItem(resources
					.getString(64));
			MenuItem noCommand = new MenuItem(resources
					.getString(65));

			String title = resources.getString(12);
			String message = resources
					.getString(66);

			// The returned command is compared by identity, so task 64 runs only when the yes item
			// was chosen.
			if (yesCommand == createFormWithCommands(title, message, yesCommand, noCommand)) {
				resources.runTaskNow(64);
			}

		} else if (e.getSource() == exportCommand) {

			Object[] image = new Object[4];
			// The name is j2me_ plus the Base64 of the current date text, so exports made at
			// different times get different names.
			String filename = "j2me_"
					+ Base64.encode(new Date().toString().getBytes()) + ".jpeg";
			image[0] = filename;
			image[1] = "image/jpeg";
			image[2] = ((TextEntry) form).text;
			image[3] = AppConfig.snapshot;

			// Task 27 receives, in this order, filename, MIME type, form text and raw snapshot
			// bytes; exportCommand only exists after start, so form is set by then.
			resources.startTaskWithArgs(27, image);

		} else if (e.getSource() == startCommand) {

			// Old items and commands are dropped, so pick is added again next to the new export
			// command.
			this.release();
			this.clearItems();

			exportCommand = new MenuItem(resources
					.getString(35));

			this.addCommand(pickCommand);
			this.addCommand(exportCommand);

			form = new Form(5, 2);
			form.getNormalStyle().setBgColor(Palette.fieldBackground, true);

			if (AppConfig.replying) {
				// When replying, the form starts with the reply prefix, which the footer counter
				// includes.
				form.setText(AppConfig.replyPrefix);
			}

			messageLabel = new Label(resources
					.getString(24));

			container = new Container(new BorderLayout());
			container.add("North", messageLabel);
			container.add("Center", form);
			container.add("South", footer);

			messageLabel.getStyle().setTransparency(0);

			form.maxSize = 110;
			form.hint = new Label(resources
					.getString(24));

			this.setContent(container);
			setFocused(form);

			// Sets the footer to the characters left for any prefilled text.
			this.onBlur();

			// Drops the logo icon and the image label.
			imageView.setIcon(null);
			imageView = null;
		}
	}
}

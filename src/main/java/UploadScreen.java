/*
 * Screen for choosing a file and a message to upload. Setup builds a header, a read-only file
 * field with a browse button, a message form capped at 110 characters and a counter of remaining
 * characters. The browse button starts task 7; the send command checks the file field and then
 * starts task 42 with a generated remote name, the mime type, the message and the selected path.
 * On resume the field shows the path stored in AppConfig.selectedFile, and on exit listeners and
 * components are removed and that path is reset.
 */
import java.util.Date;

/**
 * Upload screen, lets the user upload a selected file
 */
public final class UploadScreen extends BaseScreen2
{
	public AppController midlet;		
	public Container mainLayout;
	public Label headerLabel;
	public TextField fileField;
	public Gauge browseButton;
	public Label footerLabel;
	public Form messageField;

	// counter label
	public Label counterLabel = null;

	// closes the screen when clicked
	public MenuItem backCommand;

	// starts the upload when clicked
	public MenuItem sendCommand;

	public UploadScreen(AppController midlet)
	{
		this.midlet = midlet;
	}

	public final void actionPerformed(Event event)
	{
		super.actionPerformed(event);

		// The back item is matched through the event's command, while the browse button and send
		// item are matched through its source.
		Object src = event.getCommand();

		// close the screen
		if (src == backCommand)
		{
			midlet.popScreen();
			midlet.refreshScreen();
		}
		// side button
		else if (event.getSource() == browseButton)
		{
			midlet.startTask(7);
		}
		else if (event.getSource() == sendCommand)
		{// start the upload after validation
			try
			{
				// validate url here
				if (!validateUrl())
				{
					return;
				}

				// start the upload task
				Object[] array = new Object[4];
				// Both lookups return null when the path has no dot.
				String mimeType = MimeTypes.getMimeType(AppConfig.selectedFile);
				String extension = MimeTypes.getExtension(AppConfig.selectedFile);
				// remote file name built from the current date
				array[0] = "j2me_"+Base64.encode(new Date().toString().getBytes())+"."+extension;
				array[1] = mimeType;
				array[2] = messageField.text;
				array[3] = AppConfig.selectedFile;
				// Argument order is remote name, mime type, message text, local path.
				midlet.startTaskWithArgs(42, array);
			}
			catch (ApiException e)
			{
				// An empty file field ends here, shown as a form titled with string 12 and the
				// exception's message.
				createForm(midlet.getString(12), e.getMessage());
			}
		}
	}

	// check for URL validity
	private boolean validateUrl() throws ApiException
	{		
		// Whitespace-only text counts as empty; instead of returning false, this throws, so the
		// caller's catch reports the error.
		if (fileField.text.trim().compareTo("") == 0)
		{
			// empty field error
			throw new ApiException(14);
		}

		return true;
	}

	//------------------------------------------------------------------------

	public final void onEnter()
	{
		super.onEnter();
	}

	public final void onExit()
	{		
		try
		{
			// Commands, components and the listener are removed before the fields are cleared,
			// while those references are still set.
			removeAllCommands();

			removeAll();

			removeActionListener(this);

			// release possible memory resident objects
			headerLabel = null;
			footerLabel = null;
			messageField = null;

			fileField = null;
			backCommand = null;
			sendCommand = null;

			// clear selected URL
			AppConfig.selectedFile = "";

			super.onExit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void onPause()
	{
		super.onPause();
	}

	public final void onResume()
	{
		super.onResume();

		if(AppConfig.selectedFile != null)
		{
			// Picks up a file chosen on another screen, since the field is read-only here.
			fileField.setText(AppConfig.selectedFile);
		}
	}

	public final void onShow()
	{
		super.onShow();
	}

	public final void onHide()
	{
		super.onHide();
	}

	//=========================================================================

	public final void setup()
	{
		super.setup();

		// Starts at 110, matching the form's maximum size before any text is set.
		counterLabel = new Label("110");
		counterLabel.setAlignment(3);
		counterLabel.getStyle().setMargin(0, 0, 0, 0);
		counterLabel.getStyle().setPadding(0, 0, 2, 2);

		setLayout(new FlowLayout(2));

		mainLayout = new Container(new BorderLayout());

		headerLabel = new Label(midlet.getString(60));
		headerLabel.getStyle().setMargin(0, 0, 0, 0);

		fileField = new TextField();
		fileField.setEditable(false);
		fileField.getStyle().setPaddingAt(3, 0);

		browseButton = new Gauge(midlet.getString(59));		
		Style style = browseButton.getSelectedStyle();
		style.setTransparency(0); // fully transparent
		style.setBackgroundColor(0xffffff);
		style.setBackgroundTypeFlagged((byte) 6, true);
		style.setForegroundColor(0x61a5);
		style.setGradientColor1(0x75c8);

		style = browseButton.getUnselectedStyle();
		style.setTransparency(0); // fully transparent
		style.setBackgroundColor(0x000000);
		style.setBackgroundTypeFlagged((byte) 6, true);
		style.setForegroundColor(0x9b9b9b);
		style.setGradientColor1(0xc5c5c5);

		browseButton.addActionListener(this);

		mainLayout.addComponent("North", headerLabel);
		mainLayout.addComponent("Center", fileField);
		mainLayout.addComponent("East", browseButton);

		footerLabel = new Label(midlet.getString(24));
		footerLabel.getStyle().setMargin(0, 0, 0, 0);

		// Message entry; the reply prefix set below counts against the 110 limit.
		messageField = new Form(3, 10);
		messageField.maxSize = 110;
		messageField.getSelectedStyle().setBorder(Border.ofRadiusColor(2, 0xff), true);

		if(AppConfig.replying)
		{
			messageField.setText(AppConfig.replyPrefix);
		}

		addItem(mainLayout);
		addItem(footerLabel);
		addItem(messageField);
		addItem(counterLabel);
		// Called after the items are added so the counter already reflects a reply prefix, e.g. a
		// 10-character prefix shows 100.
		updateCounter();

		backCommand = new MenuItem(midlet.getString(2));
		sendCommand = new MenuItem(midlet.getString(35));

		addCommand(backCommand);
		addCommand(sendCommand);

		addActionListener(this);

		revalidate();
	}

	public final void updateCounter()
	{
		super.updateCounter();
		// messageField is null before setup and after onExit, so the label is only touched while
		// the form exists.
		if(messageField != null)
		{
			// remaining characters
			int textLength = 110 - messageField.text.length();
			counterLabel.setText(textLength + "");
		}
	}
}

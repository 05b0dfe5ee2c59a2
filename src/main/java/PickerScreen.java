/**
 * Details of the post chosen on the timelines (the AppConfig fields the timeline screen sets):
 * author, time, text and media type. Open plays an audio or video post in the media player
 * (task 58) and shows the media of an image post (task 47); back returns to the timelines.
 */
public final class PickerScreen extends BaseScreen2 {

	public AppController resources;

	public Label authorLabel = null;

	public Label timeLabel = null;

	public Caption textBox = null;

	public Label typeLabel = null;

	public MenuItem backCommand = null;

	public MenuItem openCommand = null;

	public PickerScreen(AppController resources) {

		this.resources = resources;
	}

	public final void setup() {

		super.setup();

		setTitle(resources.getString(7));
		setLayout(new FlowLayout(2));

		authorLabel = new Label(text(AppConfig.fromUser));
		authorLabel.getStyle().setTransparency(0);

		timeLabel = new Label(text(AppConfig.createdAt));
		timeLabel.getStyle().setTransparency(0);

		textBox = new Caption(text(AppConfig.tweetText), 5, 10);
		textBox.setEditable(false);

		// the type icon of the timeline rows with the type name
		typeLabel = new Label(text(AppConfig.mediaType));
		typeLabel.getStyle().setTransparency(0);
		if ("AUDIO".equals(AppConfig.mediaType)) {
			typeLabel.setIcon(IconLoader.getImage(44));
		} else if ("VIDEO".equals(AppConfig.mediaType)) {
			typeLabel.setIcon(IconLoader.getImage(45));
		} else if ("IMAGE".equals(AppConfig.mediaType)) {
			typeLabel.setIcon(IconLoader.getImage(46));
		}

		addComponent(authorLabel);
		addComponent(timeLabel);
		addComponent(textBox);
		addComponent(typeLabel);

		backCommand = new MenuItem(resources.getString(2));
		openCommand = new MenuItem(resources.getString(27));
		addCommand(backCommand);
		if (AppConfig.fileUrl != null) {
			addCommand(openCommand);
		}
		addActionListener(this);
	}

	/**
	 * Shown again, also when the media player goes back: the progress panel of the download
	 * gives way.
	 */
	public final void onShow() {

		resources.statusScreen.hide();
		show();
	}

	public final void onExit() {

		removeAll();
		removeAllCommands();
		removeActionListener(this);

		authorLabel = null;
		timeLabel = null;
		textBox = null;
		typeLabel = null;
		backCommand = null;
		openCommand = null;
	}

	public final void actionPerformed(Event e) {

		if (e.getCommand() == backCommand) {

			resources.popScreen();

		} else if (e.getCommand() == openCommand) {

			if ("AUDIO".equals(AppConfig.mediaType) || "VIDEO".equals(AppConfig.mediaType)) {
				resources.startTask(58);
			} else {
				resources.startTask(47);
			}
		}
	}

	private static String text(String value) {

		return value != null ? value : "";
	}
}

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Shows the media that task 47 downloaded: the image, scaled to the screen width, read back from
 * the file it was saved to (storagePath + "tvider/" + the name in the media URL); media that is no
 * image is shown as its text (AppConfig.mediaContent). Back returns to the post's details.
 */
public final class TextScreen extends BaseScreen2 {

	public AppController resources;

	public Label imageView = null;

	public Caption contentBox = null;

	public MenuItem backCommand = null;

	public TextScreen(AppController resources) {

		this.resources = resources;
	}

	public final void setup() {

		super.setup();

		// the progress panel of the download gives way
		resources.statusScreen.hide();

		setTitle(resources.getString(7));
		setLayout(new BorderLayout());

		Image2 image = null;
		try {
			byte[] data = readFile();
			if (data == null && AppConfig.mediaContent != null) {
				data = AppConfig.mediaContent.getBytes();
			}
			if (data != null) {
				image = Image2.createImage(data, 0, data.length);
			}
		} catch (Exception e) {
			image = null;
		}

		if (image != null) {
			imageView = new Label();
			imageView.getStyle().setTransparency(0);
			imageView.setAlignment(4);
			if (image.getWidth() > getWidth()) {
				image = image.scale(getWidth(), -1);
			}
			imageView.setIcon(image);
			addComponent("Center", imageView);
		} else {
			contentBox = new Caption(AppConfig.mediaContent != null ? AppConfig.mediaContent : "", 5, 10);
			contentBox.setEditable(false);
			addComponent("Center", contentBox);
		}

		backCommand = new MenuItem(resources.getString(2));
		addCommand(backCommand);
		addActionListener(this);
	}

	/**
	 * The bytes of the downloaded file, or null when it cannot be read.
	 */
	private byte[] readFile() {

		String url = AppConfig.fileUrl;
		if (url == null || AppConfig.storagePath == null) {
			return null;
		}
		String path = AppConfig.storagePath + "tvider/" + url.substring(url.lastIndexOf('/') + 1);

		FileConnection file = null;
		InputStream in = null;
		try {
			file = (FileConnection) Connector.open(path, Connector.READ);
			if (!file.exists()) {
				return null;
			}
			in = file.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public final void onExit() {

		removeAll();
		removeAllCommands();
		removeActionListener(this);

		if (imageView != null) {
			imageView.setIcon(null);
		}
		imageView = null;
		contentBox = null;
		backCommand = null;
	}

	public final void actionPerformed(Event e) {

		if (e.getCommand() == backCommand) {
			resources.popScreen();
		}
	}
}

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Global app state shared by the screens and the client. An instance
 * is the saved login: {@link #load()} loads it at start, setAuthToken/setScreenName/save
 * store it (see {@link AppStorage}).
 */
public final class AppConfig {

	// --- login form
	public static String username;
	public static String password;

	// --- saved login: Base64 "name:password" token (or the logged-out
	// marker, UI string 16) and the service's name for the user
	public static String authToken;
	public static String screenName;

	// --- reply to a post
	public static boolean replying = false;
	public static String replyStatusId = "";
	public static String replyPrefix = "";

	// --- captured media
	public static byte[] snapshot;
	public static byte[] mediaData;
	public static String mimeType;
	public static String fileExtension;
	public static String selectedFile;

	// --- the selected post
	public static String fileUrl;
	public static String fileName;
	public static String streamUrl;
	public static String tweetText;
	public static String thumbUrl;
	public static String createdAt;
	public static String fromUser;
	public static String logUrl;
	public static String mediaId;
	public static String mediaType;
	/** The last downloaded media, as text */
	public static String mediaContent;

	// --- a newer version of the app
	public static boolean upgradeRequired = false;
	public static String platformUrl;

	/** Where downloads go: the first file system root, e.g. file:///c/ */
	public static String storagePath = firstRoot();

	public static String cameraLocator = "capture://image";
	public static String videoLocator = "capture://video";
	public static String audioLocator = "capture://audio";

	private static String firstRoot() {

		try {
			Enumeration roots = FileSystemRegistry.listRoots();
			if (roots.hasMoreElements()) {
				return "file:///" + roots.nextElement();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "file:///";
	}

	public AppConfig() {

		try {
			AppStorage.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the saved token and user name.
	 */
	public final void load() {

		try {
			AppStorage.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the login token.
	 */
	public final void setAuthToken(byte[] value) {

		authToken = new String(value);
		store();
	}

	/**
	 * Stores the user name.
	 */
	public final void setScreenName(byte[] value) {

		screenName = new String(value);
		store();
	}

	/**
	 * Replaces the stored token (the logged-out marker on logout).
	 */
	public final void save(byte[] value) {

		setAuthToken(value);
	}

	private void store() {

		try {
			AppStorage.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

import javax.microedition.rms.RecordStore;

/**
 * The app's record store: the saved login token (record 1) and
 * user name (record 2). Saved and closed when the app exits.
 */
public final class AppStorage {

	private static final String STORE_NAME = "account";
	private static final int TOKEN = 1;
	private static final int USER_NAME = 2;

	private static RecordStore store = null;

	private AppStorage() {
	}

	/**
	 * Opens the store, creating its records the first time.
	 */
	static void open() throws Exception {

		if (store == null) {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			while (store.getNumRecords() < USER_NAME) {
				store.addRecord(new byte[0], 0, 0);
			}
		}
	}

	/**
	 * Reads the saved token and user name into {@link AppConfig}.
	 */
	static void load() throws Exception {

		open();
		AppConfig.authToken = read(TOKEN);
		AppConfig.screenName = read(USER_NAME);
	}

	private static String read(int id) throws Exception {

		byte[] value = store.getRecord(id);
		return value == null || value.length == 0 ? null : new String(value);
	}

	private static void write(int id, String value) throws Exception {

		byte[] data = value == null ? new byte[0] : value.getBytes();
		store.setRecord(id, data, 0, data.length);
	}

	/**
	 * Writes the current token and user name.
	 */
	public static void save() throws Exception {

		open();
		write(TOKEN, AppConfig.authToken);
		write(USER_NAME, AppConfig.screenName);
	}

	public static void close() throws Exception {

		if (store != null) {
			store.closeRecordStore();
			store = null;
		}
	}
}

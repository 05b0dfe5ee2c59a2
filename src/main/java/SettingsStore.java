/**
 * Holds the optional UI theme bundle and the UI state.
 */
public final class SettingsStore {

	/** UI state */
	public static final class State {
		/** Set once the screens may be built */
		public boolean ready = false;
	}

	private static SettingsStore instance = null;

	public State state = new State();

	/** The theme bundle's bytes, null when there is none */
	public byte[] theme = null;

	private SettingsStore() {
	}

	public static SettingsStore get() {

		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	public final void load(byte[] data) {

		theme = data;
	}
}

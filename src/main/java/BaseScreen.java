public abstract class BaseScreen extends ScreenContainer {

	/**
	 * Called when the screen is shown. UI initialization goes here.
	 */
	public void onShow() {
	}

	/**
	 * Called to destroy the screen and release its components.
	 */
	public abstract void onDestroy();

	/**
	 * Called when the screen becomes active again.
	 */
	public abstract void onResume();

	/**
	 * Called when the screen becomes inactive.
	 */
	public abstract void onPause();

	/**
	 * Called when the screen gains focus.
	 */
	public abstract void onFocus();

	/**
	 * Called when the screen loses focus.
	 */
	public abstract void onBlur();

	/**
	 * Called on each tick.
	 */
	public abstract void onTick();

	/**
	 * Called when the screen is closed.
	 */
	public abstract void onClose();

	/**
	 * Called when the screen is pushed: builds it and shows it.
	 */
	public abstract void onEnter();

	/**
	 * Called when another screen is pushed over this one, or before it is popped.
	 */
	public abstract void onStart();

	/**
	 * Called right after onStart.
	 */
	public abstract void onShowing();

	/**
	 * Called when the screen is popped.
	 */
	public abstract void releaseResources();

	/**
	 * Called when the screen above this one was popped, before onShow.
	 */
	public abstract void onHide();
}

/**
 * Worker task. It either sets a new current screen or runs a
 * {@link Runnable} in one of several modes.
 */
public final class WorkerTask implements Runnable {

	// completion flag
	public boolean finished = false;

	// runnable task
	private Runnable task;

	// run mode
	private int mode;

	// error object
	public RuntimeException error;

	// screen to show
	private ScreenContainer target;

	// screen callback
	private ItemCallback callback;

	// flag passed on to setCurrent
	private boolean replace;

	/**
	 * Worker task. Will set a new {@link ScreenContainer} as current.
	 * 
	 * @param target
	 *            the new object to set as current
	 * @param callback
	 *            the callback for the new object
	 * @param doAnimate
	 *            flag passed on to setCurrent
	 */
	public WorkerTask(ScreenContainer target, ItemCallback callback,
			boolean doAnimate) {

		this.target = target;
		this.callback = callback;
		this.replace = doAnimate;
	}

	/**
	 * Worker task. Will run the supplied task.
	 * 
	 * @param task
	 *            the task to run
	 * @param mode
	 *            the execution mode
	 */
	public WorkerTask(Runnable task, int mode) {

		this.task = task;
		this.mode = mode;
	}

	/**
	 * Run the task based on the task parameters supplied.
	 */
	public final void run() {

		// handle case where task is not actually a runnable but a screen
		if (target != null) {
			if (callback == null) {
				Display2.getInstance().setCurrent(target, replace);
			} else {
				Panel container = (Panel) target;
				while (!container.isReady()) {
					try {
						synchronized (Display2.lock) {
							Display2.lock.wait(40);
						}
					} catch (InterruptedException e) {
					}
				}
				target.getUnselectedStyle().painter = callback;
			}
			return;
		} else {
			// run other tasks
			switch (mode) {

				// run, then mark finished and notify waiters, also when it fails
				case 0:
					try {
						task.run();
					} finally {
						finished = true;
						synchronized (Display2.lock) {
							Display2.lock.notify();
						}
					}
					break;

				// run, keeping any runtime error
				case 1:
					try {
						task.run();
					} catch (RuntimeException e) {
						error = e;
					}
					break;

				// wait till done
				case 2:
					while (!finished) {
						synchronized (Display2.lock) {
							try {
								Display2.lock.wait(40);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					break;
			}
		}
	}
}

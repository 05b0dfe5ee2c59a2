/**
 * Message shown when a network step ends: a dialog with the title, the text and one command over
 * the current screen. show blocks the calling task until the command is chosen, then runs the
 * task whose number the caller put in nextStep (-1 runs none).
 */
public final class AlertScreen extends BaseScreen2 {

	// task run once the message is closed
	public int nextStep = -1;

	public AlertScreen(AppController appController) {

		this.app = appController;
	}

	/**
	 * Show the message, wait for its command and go on with nextStep.
	 */
	public final void show(String title, String message) {

		// the progress panel of the step gives way to the message
		app.statusScreen.hide();

		createForm(title, message);
		form = null;

		int step = nextStep;
		nextStep = -1;
		if (step != -1) {
			app.runTaskNow(step);
		}
	}

	/**
	 * Take the message down if it is still shown.
	 */
	public final void cancel() {

		if (form != null) {
			form.close();
		}
	}
}

/*
 * MIDlet entry point that creates the application controller on a background thread the first time
 * startApp runs, and shows any startup failure as an alert. The startPending flag keeps later
 * startApp calls, such as one after a pause, from starting a second controller. The static
 * setEngine and getEngine pair stores the controller on the given MIDlet and reads it back. exit
 * runs destroyApp and then tells the platform the MIDlet has finished.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppMIDlet extends MIDlet {
    public static final String PROPERTY_SERVICE_URL = "SERVICE-URL";
    private AppController controller;
    public boolean startPending = true;

    public void startApp() {
        if (startPending) {
            startPending = false;
            // startApp returns without waiting for the controller to start.
            Thread starter = new Thread() {
                private final AppMIDlet midlet;
                {
                    midlet = AppMIDlet.this;
                }

                public final void run() {
                    try {
                        AppMIDlet.setEngine(midlet, AppController.getInstance());
                        AppController ac = AppMIDlet.getEngine(midlet);
                        AppMIDlet owner = midlet;
                        ac.start(owner);
                    }
                    catch(OutOfMemoryError e) {
                        Display.getDisplay(midlet).setCurrent(new Alert("error", e.toString(), null, AlertType.INFO));
                    }
                    catch(Exception e) {
                        Display.getDisplay(midlet).setCurrent(new Alert("ex ", e.toString(), null, AlertType.INFO));
                    }
                }

            } ;
            starter.start();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }

    public static AppController setEngine(AppMIDlet midlet, AppController engine) {
        return midlet.controller = engine;
    }

    public static AppController getEngine(AppMIDlet midlet) {
        return midlet.controller;
    }
}

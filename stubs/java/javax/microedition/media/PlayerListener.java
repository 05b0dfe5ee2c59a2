/*
 * Stand-in for the JSR-135 (MMAPI 1.1) javax.microedition.media.PlayerListener.
 * MicroEmulator 2.0.4 ships only the MIDP 2.0 subset of this interface; this copy comes
 * before microemu-midp on the class path and holds the event names the app and the
 * stand-in player use, RECORD_STARTED among them. Values are the JSR's.
 */
package javax.microedition.media;

public interface PlayerListener {

    String STARTED = "started";
    String END_OF_MEDIA = "endOfMedia";
    String DEVICE_UNAVAILABLE = "deviceUnavailable";
    String VOLUME_CHANGED = "volumeChanged";
    String ERROR = "error";
    String RECORD_STARTED = "recordStarted";

    void playerUpdate(Player player, String event, Object eventData);
}

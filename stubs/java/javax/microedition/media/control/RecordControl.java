/*
 * Stand-in for the JSR-135 javax.microedition.media.control.RecordControl, which MicroEmulator
 * 2.0.4 lacks: the members the app calls. The camera/microphone stand-in
 * (javax.microedition.media.StandInPlayer) implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    String getContentType();

    void startRecord();

    void commit() throws IOException;

    int setRecordSizeLimit(int size) throws MediaException;
}

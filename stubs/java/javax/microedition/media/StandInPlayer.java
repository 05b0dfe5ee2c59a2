/*
 * Stand-in for a handset's camera, microphone and media player (JSR-135), which MicroEmulator
 * 2.0.4 does not have (its Manager.createPlayer returns null). Created by our
 * javax.microedition.media.Manager. The player is its own controls:
 *  - a camera (image/jpeg): VideoControl, whose getSnapshot returns a generated JPEG frame;
 *  - a video camera (video/3gpp) or microphone (audio/wav): RecordControl, whose commit
 *    writes generated media as long as the recording ran; the video camera also a VideoControl;
 *  - a media player: does not decode, but keeps the media's time (its length from the bytes at
 *    MediaFactory's fixed rate, start/stop, media time, END_OF_MEDIA); video also a VideoControl.
 * Every player has a VolumeControl. Nothing is drawn. Events go to the PlayerListeners in order
 * on the player's own timer thread.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import standin.MediaFactory;

final class StandInPlayer implements Player, VolumeControl, VideoControl, RecordControl {

    private final String contentType;
    private final boolean capture;
    private final long duration;

    private int state = UNREALIZED;
    private final Vector listeners = new Vector();
    private final Timer timer = new Timer(true);
    /** Media time (us) at the last start, seek or stop. */
    private long mediaTime;
    /** System time (ms) of the last start, while STARTED. */
    private long startedAt;
    private TimerTask endTask;
    private int level = 100;
    private OutputStream recordStream;
    /** System time (ms) of startRecord. */
    private long recordSince;

    /** A capture device (duration TIME_UNKNOWN) or a media player of the given length in microseconds. */
    StandInPlayer(String contentType, boolean capture, long duration) {
        this.contentType = contentType;
        this.capture = capture;
        this.duration = duration;
    }

    // ------------------------------------------------------------------ Player

    public synchronized void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        if (duration != TIME_UNKNOWN && mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        scheduleEnd();
        post(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            cancelEnd();
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        stop();
        timer.cancel();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long now) {
        mediaTime = Math.max(0, Math.min(now, duration));
        if (state == STARTED) {
            startedAt = System.currentTimeMillis();
            scheduleEnd();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long t = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
        return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    /** The media's type; of a recorder also the type it records. */
    public String getContentType() {
        return contentType;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener l) {
        listeners.addElement(l);
    }

    public void removePlayerListener(PlayerListener l) {
        listeners.removeElement(l);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /** This player for "VolumeControl", for "VideoControl" when it shows a picture, for "RecordControl" when it records. */
    public Control getControl(String type) {
        boolean picture = contentType.startsWith("video") || contentType.startsWith("image");
        if (type.equals("VolumeControl") || (type.equals("VideoControl") && picture)
                || (type.equals("RecordControl") && capture && !contentType.startsWith("image"))) {
            return this;
        }
        return null;
    }

    private void scheduleEnd() {
        cancelEnd();
        if (duration == TIME_UNKNOWN) {
            return;
        }
        endTask = new TimerTask() {
            public void run() {
                endReached(this);
            }
        };
        timer.schedule(endTask, (duration - mediaTime) / 1000);
    }

    private void cancelEnd() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
    }

    private synchronized void endReached(TimerTask task) {
        if (task == endTask && state == STARTED) {
            endTask = null;
            mediaTime = duration;
            state = PREFETCHED;
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
        }
    }

    /** Calls the listeners on the timer thread, after what it runs now. */
    private void post(final String event, final Object eventData) {
        if (state == CLOSED) {
            return;
        }
        timer.schedule(new TimerTask() {
            public void run() {
                Object[] ls = listeners.toArray();
                for (int i = 0; i < ls.length; i++) {
                    try {
                        ((PlayerListener) ls[i]).playerUpdate(StandInPlayer.this, event, eventData);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);
    }

    // ------------------------------------------------------------------ VolumeControl: no sound to change

    public void setMute(boolean mute) {
    }

    public boolean isMuted() {
        return false;
    }

    public synchronized int setLevel(int newLevel) {
        int l = Math.max(0, Math.min(100, newLevel));
        if (l != level) {
            level = l;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    // ------------------------------------------------------------------ VideoControl: direct video, nothing drawn

    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_DIRECT_VIDEO) {
            throw new IllegalArgumentException("unsupported display mode " + mode);
        }
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setVisible(boolean visible) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public int getSourceWidth() {
        return 320;
    }

    public int getSourceHeight() {
        return 240;
    }

    public int getDisplayWidth() {
        return getSourceWidth();
    }

    public int getDisplayHeight() {
        return getSourceHeight();
    }

    /** A generated camera frame (JPEG) whatever the type asked. */
    public byte[] getSnapshot(String imageType) {
        return MediaFactory.image(getSourceWidth(), getSourceHeight(), System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ RecordControl

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public synchronized void startRecord() {
        recordSince = System.currentTimeMillis();
        post(PlayerListener.RECORD_STARTED, new Long(getMediaTime()));
    }

    /** Writes generated media as long as the time since startRecord. */
    public void commit() throws IOException {
        long ms = System.currentTimeMillis() - recordSince;
        recordStream.write(contentType.startsWith("audio") ? MediaFactory.wav(ms) : MediaFactory.video3gp(ms));
        recordStream.flush();
    }

    public int setRecordSizeLimit(int size) {
        return size;
    }
}

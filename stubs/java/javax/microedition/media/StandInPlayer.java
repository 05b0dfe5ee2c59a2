/*
 * Stand-in for a handset's camera, microphone and media player (JSR-135), which MicroEmulator
 * 2.0.4 does not have (its Manager.createPlayer returns null). Created by our
 * javax.microedition.media.Manager.
 *  - capture://image, capture://video: a camera. VideoControl.getSnapshot returns a generated
 *    PNG or JPEG frame; capture://video also records (RecordControl) generated video/3gpp.
 *  - capture://audio: a microphone; RecordControl records generated audio/x-wav.
 *  - http://, file:// and InputStreams: a media player that does not decode but keeps the
 *    media's time (duration from the headers, start/stop, media time, END_OF_MEDIA, loops,
 *    VolumeControl). Video content also offers a VideoControl (nothing is drawn).
 * Events go to the PlayerListeners on a thread of the player's own, in order.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import standin.MediaFactory;

final class StandInPlayer implements Player {

    static final int CAMERA = 1;
    static final int VIDEO_CAPTURE = 2;
    static final int AUDIO_CAPTURE = 3;
    static final int MEDIA = 4;

    private final int kind;
    private String contentType;
    private InputStream source;
    private byte[] data;

    private volatile int state = UNREALIZED;
    private final Vector listeners = new Vector();
    private long duration = TIME_UNKNOWN;
    /** Media time (us) at the last start, seek or stop. */
    private long mediaTime;
    /** System time (ms) of the last start, while STARTED. */
    private long startedAt;
    private int loopCount = 1;
    private int loopsLeft = 1;

    private final Volume volume = new Volume();
    private final Video video;
    private final Recorder recorder;

    private Timer timer;
    private TimerTask endTask;
    private final Vector events = new Vector();
    private Thread eventThread;

    /** A capture device. */
    StandInPlayer(int kind) {
        this.kind = kind;
        if (kind == AUDIO_CAPTURE) {
            contentType = "audio/x-wav";
            video = null;
            recorder = new Recorder("audio/x-wav");
        } else if (kind == VIDEO_CAPTURE) {
            contentType = "video/3gpp";
            video = new Video(320, 240);
            recorder = new Recorder("video/3gpp");
        } else {
            contentType = "image/jpeg";
            video = new Video(320, 240);
            recorder = null;
        }
    }

    /** A media player over stream or data (one of them null); type may be null. */
    StandInPlayer(InputStream stream, byte[] content, String type) {
        kind = MEDIA;
        source = stream;
        data = content;
        contentType = type;
        recorder = null;
        if (data != null) {
            examine();
        }
        video = contentType != null && contentType.startsWith("video") ? new Video(0, 0) : null;
    }

    /** Reads what the player needs from the media data. */
    private void examine() {
        if (contentType == null) {
            contentType = MediaFactory.sniff(data);
        }
        duration = MediaFactory.durationMicros(data, contentType);
        if (duration <= 0) {
            duration = 1000;
        }
    }

    // ------------------------------------------------------------------ Player

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state != UNREALIZED) {
            return;
        }
        if (kind == MEDIA && data == null) {
            try {
                data = readAll(source);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            source = null;
            examine();
            if (video != null) {
                int[] size = MediaFactory.videoSize(data);
                if (size != null) {
                    video.sourceWidth = size[0];
                    video.sourceHeight = size[1];
                }
            }
        }
        if (video != null && video.sourceWidth == 0) {
            video.sourceWidth = MediaFactory.VIDEO_WIDTH;
            video.sourceHeight = MediaFactory.VIDEO_HEIGHT;
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            realize();
        }
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        checkOpen();
        if (state < PREFETCHED) {
            prefetch();
        }
        if (state == STARTED) {
            return;
        }
        if (duration != TIME_UNKNOWN && mediaTime >= duration) {
            mediaTime = 0;
        }
        loopsLeft = loopCount;
        state = STARTED;
        startedAt = System.currentTimeMillis();
        scheduleEnd();
        post(PlayerListener.STARTED, new Long(mediaTime));
        if (recorder != null) {
            recorder.playerStarted();
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state != STARTED) {
            return;
        }
        mediaTime = currentTime();
        state = PREFETCHED;
        cancelEnd();
        if (recorder != null) {
            recorder.playerStopped();
        }
        post(PlayerListener.STOPPED, new Long(mediaTime));
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // not thrown by this player
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            if (state == STARTED) {
                mediaTime = currentTime();
                if (recorder != null) {
                    recorder.playerStopped();
                }
            }
            cancelEnd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            state = CLOSED;
            data = null;
            post(PlayerListener.CLOSED, null);
        }
        org.microemu.MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        if (kind != MEDIA) {
            throw new MediaException("Cannot set the time of a capture device");
        }
        long t = Math.max(0, Math.min(now, duration));
        mediaTime = t;
        if (state == STARTED) {
            startedAt = System.currentTimeMillis();
            scheduleEnd();
        }
        return t;
    }

    public synchronized long getMediaTime() {
        checkOpen();
        return currentTime();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkOpen();
        return duration;
    }

    public synchronized String getContentType() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener l) {
        checkOpen();
        if (l != null && !listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public void removePlayerListener(PlayerListener l) {
        checkOpen();
        listeners.removeElement(l);
    }

    public synchronized Control[] getControls() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        Vector v = new Vector();
        if (kind != CAMERA && kind != VIDEO_CAPTURE) {
            v.addElement(volume);
        }
        if (video != null) {
            v.addElement(video);
        }
        if (recorder != null) {
            v.addElement(recorder);
        }
        Control[] c = new Control[v.size()];
        v.copyInto(c);
        return c;
    }

    public synchronized Control getControl(String type) {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        if (type == null) {
            throw new IllegalArgumentException();
        }
        String name = type.startsWith("javax.microedition.media.control.") ? type.substring(33) : type;
        Control[] controls = getControls();
        for (int i = 0; i < controls.length; i++) {
            if ((name.equals("VolumeControl") && controls[i] instanceof VolumeControl)
                    || ((name.equals("VideoControl") || name.equals("GUIControl")) && controls[i] instanceof VideoControl)
                    || (name.equals("RecordControl") && controls[i] instanceof RecordControl)) {
                return controls[i];
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ time

    private long currentTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        long t = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
        return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
    }

    private void scheduleEnd() {
        cancelEnd();
        if (duration == TIME_UNKNOWN) {
            return;
        }
        if (timer == null) {
            timer = new Timer(true);
        }
        endTask = new TimerTask() {
            public void run() {
                endReached(this);
            }
        };
        timer.schedule(endTask, Math.max(0, (duration - mediaTime) / 1000));
    }

    private void cancelEnd() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
    }

    private synchronized void endReached(TimerTask task) {
        if (task != endTask || state != STARTED) {
            return;
        }
        endTask = null;
        post(PlayerListener.END_OF_MEDIA, new Long(duration));
        if (loopsLeft == -1 || --loopsLeft > 0) {
            mediaTime = 0;
            startedAt = System.currentTimeMillis();
            scheduleEnd();
        } else {
            mediaTime = duration;
            state = PREFETCHED;
        }
    }

    // ------------------------------------------------------------------ events

    private void post(String event, Object eventData) {
        if (state == CLOSED && event != PlayerListener.CLOSED) {
            return;
        }
        synchronized (events) {
            events.addElement(new Object[] {event, eventData});
            if (eventThread == null) {
                eventThread = new Thread("StandInPlayer events") {
                    public void run() {
                        dispatch();
                    }
                };
                eventThread.setDaemon(true);
                eventThread.start();
            }
            events.notifyAll();
        }
    }

    private void dispatch() {
        while (true) {
            Object[] e;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        events.wait();
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                e = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            String event = (String) e[0];
            PlayerListener[] ls;
            synchronized (listeners) {
                ls = new PlayerListener[listeners.size()];
                listeners.copyInto(ls);
            }
            for (int i = 0; i < ls.length; i++) {
                try {
                    ls[i].playerUpdate(this, event, e[1]);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (event == PlayerListener.CLOSED) {
                synchronized (events) {
                    eventThread = null;
                }
                return;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ controls

    /** VolumeControl: level 0..100 and mute; there is no sound output to change. */
    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public void setMute(boolean mute) {
            if (mute != muted) {
                muted = mute;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            int l = Math.max(0, Math.min(100, newLevel));
            if (l != level) {
                level = l;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * VideoControl: keeps the display area; getSnapshot returns a generated frame.
     * USE_GUI_PRIMITIVE gives an lcdui Item showing the frame; USE_DIRECT_VIDEO draws nothing
     * over the Canvas.
     */
    private final class Video implements VideoControl {
        int sourceWidth;
        int sourceHeight;
        private int mode = -1;
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean visible;
        private boolean fullScreen;
        private Canvas canvas;
        private Frame item;

        Video(int w, int h) {
            sourceWidth = w;
            sourceHeight = h;
        }

        public Object initDisplayMode(int displayMode, Object arg) {
            checkOpen();
            checkRealized();
            if (mode != -1) {
                throw new IllegalStateException("display mode already set");
            }
            if (displayMode == USE_GUI_PRIMITIVE) {
                if (arg != null && !"javax.microedition.lcdui.Item".equals(arg)) {
                    throw new IllegalArgumentException("unsupported GUI primitive: " + arg);
                }
                mode = displayMode;
                width = sourceWidth;
                height = sourceHeight;
                item = new Frame();
                return item;
            }
            if (displayMode == USE_DIRECT_VIDEO) {
                if (!(arg instanceof Canvas)) {
                    throw new IllegalArgumentException("USE_DIRECT_VIDEO needs a Canvas");
                }
                mode = displayMode;
                canvas = (Canvas) arg;
                width = sourceWidth;
                height = sourceHeight;
                return null;
            }
            throw new IllegalArgumentException("unsupported display mode " + displayMode);
        }

        public void setDisplayLocation(int newX, int newY) {
            checkMode();
            if (mode == USE_DIRECT_VIDEO) {
                x = newX;
                y = newY;
            }
        }

        public int getDisplayX() {
            return mode == -1 ? 0 : x;
        }

        public int getDisplayY() {
            return mode == -1 ? 0 : y;
        }

        public void setVisible(boolean v) {
            checkMode();
            visible = v;
        }

        public void setDisplaySize(int w, int h) throws MediaException {
            checkMode();
            if (w < 1 || h < 1) {
                throw new IllegalArgumentException("size " + w + "x" + h);
            }
            boolean changed = w != width || h != height;
            width = w;
            height = h;
            if (item != null) {
                item.resized();
            }
            if (changed) {
                post(PlayerListener.SIZE_CHANGED, this);
            }
        }

        public void setDisplayFullScreen(boolean full) throws MediaException {
            checkMode();
            if (full != fullScreen) {
                fullScreen = full;
                if (canvas != null) {
                    if (full) {
                        width = canvas.getWidth();
                        height = canvas.getHeight();
                    } else {
                        width = sourceWidth;
                        height = sourceHeight;
                    }
                    post(PlayerListener.SIZE_CHANGED, this);
                }
            }
        }

        public int getSourceWidth() {
            checkRealized();
            return sourceWidth;
        }

        public int getSourceHeight() {
            checkRealized();
            return sourceHeight;
        }

        public int getDisplayWidth() {
            checkRealized();
            return mode == -1 ? sourceWidth : width;
        }

        public int getDisplayHeight() {
            checkRealized();
            return mode == -1 ? sourceHeight : height;
        }

        /**
         * imageType: null for the default (PNG at the source size), or
         * "encoding=png|jpeg[&width=W&height=H]".
         */
        public byte[] getSnapshot(String imageType) throws MediaException {
            checkOpen();
            checkRealized();
            String encoding = "png";
            int w = kind == MEDIA ? sourceWidth : 320;
            int h = kind == MEDIA ? sourceHeight : 240;
            if (imageType != null) {
                String e = param(imageType, "encoding");
                if (e == null || !(e.equals("png") || e.equals("jpeg") || e.equals("jpg"))) {
                    throw new MediaException("Unsupported snapshot type: " + imageType);
                }
                encoding = e;
                String pw = param(imageType, "width");
                String ph = param(imageType, "height");
                try {
                    if (pw != null) {
                        w = Integer.parseInt(pw);
                    }
                    if (ph != null) {
                        h = Integer.parseInt(ph);
                    }
                } catch (NumberFormatException nfe) {
                    throw new MediaException("Unsupported snapshot type: " + imageType);
                }
                if (w < 1 || h < 1 || w > 2048 || h > 2048) {
                    throw new MediaException("Unsupported snapshot size: " + imageType);
                }
            }
            return frame(encoding, w, h);
        }

        byte[] frame(String encoding, int w, int h) {
            String caption = kind == MEDIA ? "video " + (currentTime() / 1000000) + "s" : "camera";
            return MediaFactory.image(encoding, w, h, System.currentTimeMillis(), caption, 7);
        }

        /** Display members stay usable after close (handset code hides the video after closing). */
        private void checkRealized() {
            if (state == UNREALIZED) {
                throw new IllegalStateException("Player is unrealized");
            }
        }

        private void checkMode() {
            if (mode == -1) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        /** The lcdui Item of USE_GUI_PRIMITIVE: shows a generated frame at the display size. */
        private final class Frame extends CustomItem {
            private Image image;

            Frame() {
                super(null);
            }

            void resized() {
                image = null;
                invalidate();
            }

            protected int getMinContentWidth() {
                return 1;
            }

            protected int getMinContentHeight() {
                return 1;
            }

            protected int getPrefContentWidth(int h) {
                return width;
            }

            protected int getPrefContentHeight(int w) {
                return height;
            }

            protected void paint(Graphics g, int w, int h) {
                if (!visible) {
                    return;
                }
                if (image == null) {
                    byte[] png = frame("png", Math.max(1, width), Math.max(1, height));
                    image = Image.createImage(png, 0, png.length);
                }
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * RecordControl: records for as long as the player is started between startRecord and
     * stopRecord; commit writes a generated file of that length to the stream or locator.
     */
    private final class Recorder implements RecordControl {
        private final String type;
        private OutputStream stream;
        private String locator;
        private boolean requested;
        private boolean recording;
        private long recordedMillis;
        private long since;
        private int sizeLimit = Integer.MAX_VALUE;

        Recorder(String type) {
            this.type = type;
        }

        public void setRecordStream(OutputStream out) {
            if (out == null) {
                throw new IllegalArgumentException("stream is null");
            }
            if (requested) {
                throw new IllegalStateException("recording in progress");
            }
            stream = out;
            locator = null;
        }

        public void setRecordLocation(String recordLocator) throws IOException, MediaException {
            if (recordLocator == null) {
                throw new IllegalArgumentException("locator is null");
            }
            if (requested) {
                throw new IllegalStateException("recording in progress");
            }
            if (!recordLocator.startsWith("file://")) {
                throw new MediaException("Unsupported record location: " + recordLocator);
            }
            locator = recordLocator;
            stream = null;
        }

        public String getContentType() {
            return type;
        }

        public void startRecord() {
            synchronized (StandInPlayer.this) {
                if (stream == null && locator == null) {
                    throw new IllegalStateException("no record stream or location");
                }
                if (requested) {
                    return;
                }
                requested = true;
                if (state == STARTED) {
                    begin();
                }
            }
        }

        public void stopRecord() {
            synchronized (StandInPlayer.this) {
                if (!requested) {
                    return;
                }
                requested = false;
                end();
            }
        }

        public void commit() throws IOException {
            byte[] content;
            OutputStream out;
            String target;
            synchronized (StandInPlayer.this) {
                if (stream == null && locator == null) {
                    throw new IllegalStateException("no record stream or location");
                }
                stopRecord();
                long ms = Math.max(500, recordedMillis);
                int seed = (int) System.currentTimeMillis();
                content = type.startsWith("audio") ? MediaFactory.wav(ms, seed)
                        : MediaFactory.video3gp(ms, MediaFactory.VIDEO_WIDTH, MediaFactory.VIDEO_HEIGHT, seed);
                if (content.length > sizeLimit) {
                    byte[] cut = new byte[sizeLimit];
                    System.arraycopy(content, 0, cut, 0, sizeLimit);
                    content = cut;
                }
                out = stream;
                target = locator;
                stream = null;
                locator = null;
                recordedMillis = 0;
            }
            if (out != null) {
                out.write(content);
                out.flush();
            } else {
                OutputConnection c = (OutputConnection) Connector.open(target, Connector.WRITE);
                try {
                    if (c instanceof javax.microedition.io.file.FileConnection
                            && !((javax.microedition.io.file.FileConnection) c).exists()) {
                        ((javax.microedition.io.file.FileConnection) c).create();
                    }
                    OutputStream os = c.openOutputStream();
                    os.write(content);
                    os.close();
                } finally {
                    c.close();
                }
            }
        }

        public int setRecordSizeLimit(int size) throws MediaException {
            if (size <= 0) {
                throw new IllegalArgumentException("size " + size);
            }
            sizeLimit = size;
            return size;
        }

        public void reset() throws IOException {
            synchronized (StandInPlayer.this) {
                recordedMillis = 0;
                if (recording) {
                    since = System.currentTimeMillis();
                }
            }
        }

        void playerStarted() {
            if (requested) {
                begin();
            }
        }

        void playerStopped() {
            end();
        }

        private void begin() {
            if (!recording) {
                recording = true;
                since = System.currentTimeMillis();
                post(PlayerListener.RECORD_STARTED, new Long(currentTime()));
            }
        }

        private void end() {
            if (recording) {
                recording = false;
                recordedMillis += System.currentTimeMillis() - since;
                post(PlayerListener.RECORD_STOPPED, new Long(currentTime()));
            }
        }
    }

    private static String param(String s, String key) {
        int i = 0;
        while (i <= s.length()) {
            int amp = s.indexOf('&', i);
            if (amp == -1) {
                amp = s.length();
            }
            String part = s.substring(i, amp);
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1).trim().toLowerCase();
            }
            i = amp + 1;
        }
        return null;
    }
}

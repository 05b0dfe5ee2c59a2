/*
 * Previews the media bytes in AppConfig.mediaData. Audio plays behind an info label and video
 * plays inside an ObjectNode, and in both cases a background polling task drives a progress bar.
 * setup builds the components, creates the Player and registers this screen for its own events.
 * The back command pauses and asks for confirmation in a dialog, the send command hands the media
 * to a task, and the next command tears the player down. onHide and onRestart pause and resume
 * playback; the shared player field and paused flag tie the polling task to these handlers.
 */
import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class AudioPreviewScreen extends BaseScreen2 {

    /**
     * Shared with the polling task, which reads the duration once when it starts.
     */
    public Player player;
    public ObjectNode videoView = null;
    public Label header = null;
    public Form content = null;
    public Label counterLabel = null;

    private Label infoPanel;

    /**
     * While true, the polling loop waits in 100 ms steps without advancing elapsedTime.
     */
    public volatile boolean paused;
    /**
     * The poll step in milliseconds. elapsedTime grows by this amount on each tick.
     */
    public int pollInterval = 200;
    public int elapsedTime = 0;
    public float percentDone = 0.0f;

    public MenuItem sendCommand;
    public MenuItem nextCommand;
    public MenuItem backCommand;
    public ProgressGauge progressBar;

    public AppController resources;

    public AudioPreviewScreen(AppController resources) {
        this.resources = resources;
    }

    /**
     * The inner try lets close run even when stop throws. player is set to null again afterwards,
     * so it ends null even if close fails.
     */
    public final void onExit() {
        paused = false;
        if (videoView != null) {
            try {
                videoView.setActive(false);
                videoView.remove();
            } catch (Exception e) {
            }
            videoView = null;
        }

        if (player != null) {
            try {
                try {
                    player.stop();
                } catch (Exception e) {
                }
                player.close();
                player = null;
            } catch (Exception e) {
            }
        }
        player = null;

        removeAllCommands();
        removeAll();

        removeActionListener(this);
        super.onExit();
    }

    public final void onShow() {
    }

    public final void onFocus() {
    }

    public final void onPause() {
    }

    public final void onInit() {
        super.onInit();
    }

    public final void setup() {
        super.setup();
        setLayout(new BoxLayout());

        // Set only when the exception text contains the quoted phrase. Any other failure leaves
        // the screen without a player and shows its text.
        boolean soundsBlocked = false;
        String errorText = null;
        // Later replaced by onRestart with the count of characters left out of 110.
        counterLabel = new Label("110");
        counterLabel.setAlignment(3);
        counterLabel.getStyle().setTransparency(0);
        counterLabel.getStyle().setMargin(0, 0, 2, 2);

        progressBar = new ProgressGauge();
        progressBar.getStyle().setMargin(0, 0, 0, 0);
        progressBar.getStyle().setPadding(0, 0, 0, 0);
        progressBar.getStyle().setBackgroundColor(0);
        // Changes the background of the first Item listening on the progress bar's style, and does
        // nothing if there is none.
        progressBar.getStyle().setParentBackgroundColor(0xFF0000);
        progressBar.setPreferredHeight(5);

        content = new Form(5, 30);
        content.maxSize = 110;
        if (AppConfig.replying)
            content.setText(AppConfig.replyPrefix);

        header = new Label(resources.getString(24));
        header.getStyle().setTransparency(0);
        content.getUnselectedStyle().setFontFlagged(Palette.textFont, true);

        this.infoPanel = new Label();
        Style infoStyle = this.infoPanel.getStyle();
        infoStyle.setMargin(0, 0, 0, 0);
        infoStyle.setPadding(0, 0, 0, 0);
        infoStyle.setBorderFlagged(null, true);
        infoStyle.setBackgroundColor(0);
        // One Style object serves both states, so the foreground set below applies whether or not
        // the panel is selected.
        this.infoPanel.setSelectedStyle(infoStyle);
        this.infoPanel.setUnselectedStyle(infoStyle);
        // Height is three quarters of the width; for example, a screen 240 wide gives 180.
        this.infoPanel.setPreferredSize(new Dimension (getWidth(),getWidth()*300/400));
        this.infoPanel.setAlignment(4);
        this.infoPanel.getSelectedStyle().setForegroundColor(0xFFFFFF);
        this.infoPanel.setText(resources.getString(54));
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(AppConfig.mediaData);
            // Any MIME type not containing "audio" takes the video path.
            if (AppConfig.mimeType.indexOf("audio") != -1) {
                addComponent(this.infoPanel);
                addComponent(this.progressBar);

                // The Player is moved through realize and prefetch before start, following the
                // standard javax.microedition.media state order.
                player = Manager.createPlayer(bais, AppConfig.mimeType);
                player.realize();
                player.prefetch();
                player.start();

                startProgressTimer();
            } else {
                // Video is only prefetched here and not started; the ObjectNode is built on the
                // prefetched player.
                player = Manager.createPlayer(bais, AppConfig.mimeType);
                player.realize();
                player.prefetch();
                videoView = new ObjectNode(player);
                videoView.setFocusable(false);
                videoView.getStyle().setMargin(0, 0, 0, 0);
                videoView.setPreferredSize(new Dimension (getWidth(),getWidth()*300/400));
                videoView.getStyle().setBackgroundColor(0);
                videoView.getSelectedStyle().setBackgroundColor(0);
                videoView.getUnselectedStyle().setBackgroundColor(0);
                videoView.setActive(true);
                videoView.save();

                addComponent(videoView);
                addComponent(this.progressBar);
                startProgressTimer();
            }
        } catch (Exception e) {
            if (e.toString().indexOf("Sounds not allowed") != -1)
                soundsBlocked = true;
            else
                errorText = e.toString();
        }

        sendCommand = new MenuItem(resources.getString(35));
        backCommand = new MenuItem(resources.getString(2));
        nextCommand = new MenuItem(resources.getString(17));

        addCommand(backCommand);
        addCommand(nextCommand);

        addActionListener(this);

        // The screen is shown before the optional error dialog, so the dialog appears over it.
        show();

        if (soundsBlocked)
            createForm(resources.getString(12), 
              "Unable to play Audio Preview. Please go to your phone 'Profile' and set 'Application tone' to 'on'.");
        else if (errorText != null)
            createForm(resources.getString(12), errorText);

        titleBar.repaint();
    }

    /**
     * getDuration is in microseconds, so dividing by 1000 gives milliseconds. For example,
     * 5,000,000 µs gives 5000 ms. At 200 ms steps, an elapsedTime of 1000 gives 1000 * 100 / 5000
     * = 20 percent. The loop runs until elapsedTime passes the duration and then sets the bar to
     * 100.
     */
    private void startProgressTimer() {
        BackgroundTask countTask = new BackgroundTask() {
            public void doWork() {
                pollInterval = 200;
                elapsedTime = 0;
                percentDone = 0.0f;
                int duration = (int) (player.getDuration() / 1000);
                 
                while (elapsedTime <= duration) {
                    try {
                        titleBar.repaint();
                        // an unknown duration gives 0 ms: no share to show, and the loop ends after this step
                        percentDone = duration > 0 ? elapsedTime * 100 / duration : 0;
                        Thread.sleep(pollInterval);
                        progressBar.setPercent((byte) percentDone);
                        elapsedTime = elapsedTime + pollInterval;
                        // Holds while paused. onHide also resets elapsedTime to 0, so after a
                        // pause the bar counts again from the start.
                        while (paused)
                            Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                if (progressBar != null)
                    progressBar.setPercent((byte) 100);
            }
            public void onFinished() {
            }
        };
        countTask.start();
    }

    public final void actionPerformed(Event ev) {
        super.actionPerformed(ev);

        if (ev.getEntity() == backCommand) {
            try {

                // onHide stops the player and sets paused before the dialog opens, so the polling
                // task holds while the dialog is up.
                onHide();
                repaint();
                paused = true;

                MenuItem okCommand = new MenuItem(this.resources.getString(64));
                MenuItem cancelCommand = new MenuItem(this.resources.getString(65));
                // The dialog returns the chosen MenuItem object, so the identity check against
                // okCommand tells which button was picked.
                if (okCommand == createFormWithCommands(this.resources.getString(12),
                                                        this.resources.getString(66),
                                                        okCommand, cancelCommand)) {
                    this.resources.runTaskNow(57);
                } else {
                    // On cancel, playback resumes through onRestart.
                    onRestart();
                    repaint();
                }
            } catch (Exception e) {
            }
        } else if (ev.getEntity() == sendCommand) {
            if (this.videoView != null)  {
                this.videoView.remove();
                this.videoView.setActive(false);
            }

            Object [] transferArgs = new Object[4];

            // The name is "j2me_" followed by the Base64 of the current Date's string form and the
            // configured file extension.
            transferArgs[0] = new StringBuffer().append("j2me_").
                                                 append(Base64.encode(new Date().toString().getBytes())).
                                                 append(AppConfig.fileExtension).toString();
            transferArgs[1] = AppConfig.mimeType;
            transferArgs[2] = this.content.text;
            transferArgs[3] = AppConfig.mediaData;

            // The task id depends on the MIME type; a type containing neither "video" nor "audio"
            // starts no task.
            if (AppConfig.mimeType.indexOf("video") != -1)
                this.resources.startTaskWithArgs(32, transferArgs);
            else if (AppConfig.mimeType.indexOf("audio") != -1)
                 this.resources.startTaskWithArgs(37, transferArgs);
  
        } else if (ev.getEntity() == nextCommand) {
            closePreview();
        }
    }

    // the message was edited: onRestart counts the characters left
    public final void updateCounter() {
        onRestart();
    }

    /**
     * Each block rebuilds the text layout (header, content and character counter) with play and
     * back commands, then calls onRestart. When both videoView and player are set, both blocks
     * run.
     */
    private void closePreview() {
        try {
            if (videoView != null) {
                this.videoView.remove();
                this.videoView = null;
                removeAllCommands();
                removeAll();
                addCommand(backCommand);
                addCommand(sendCommand);
                setLayout(new BorderLayout());
                addComponent("North", header);
                addComponent("Center", content);
                addComponent("South", counterLabel);
                setFocused(content);
                this.onRestart();
            }
            if (player != null) {
                try {
                    player.stop();
                    player.close();
                    player = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                removeAllCommands();
                removeAll();

                addCommand(backCommand);
                addCommand(sendCommand);
                setLayout(new BorderLayout());
                addComponent("North", header);
                addComponent("Center", content);
                addComponent("South", counterLabel);
                setFocused(content);
                this.onRestart();
            }


            repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onRestart() {
        super.onRestart();
        try {
            paused = false;
            if (player != null) {
                // A bar at 100 means the polling task has finished, so the player is not
                // restarted.
                if (progressBar.percent != 100) {
                    try {
                        player.start();
                    } catch (Exception ex) {
                    }
                }
            }
            // A fresh Player is built from the media bytes, because onHide closes the video
            // player. The new node takes the info panel's place, which reverses the swap made in
            // onHide.
            if (videoView != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(AppConfig.mediaData);
                player = Manager.createPlayer(bais, AppConfig.mimeType);
                player.realize();
                player.prefetch();
                videoView = new ObjectNode(player);
                videoView.setFocusable(false);
                videoView.getStyle().setMargin(0, 0, 0, 0);
                videoView.setPreferredSize(new Dimension (getWidth(),getWidth()*300/400));
                videoView.getStyle().setBackgroundColor(0);
                videoView.getSelectedStyle().setBackgroundColor(0);
                videoView.getUnselectedStyle().setBackgroundColor(0);
                videoView.setActive(true);
                videoView.save();
                replace(this.infoPanel, videoView, null);
            }
        } catch (Exception e) {
        }

        repaint();

        if (content != null) {
            // For example, content text of 30 characters shows "80".
            String msg = String.valueOf(110 - content.text.length());
            counterLabel.setText(msg);
        }
    }

    /**
     * paused is set first so the polling loop holds. Stop and deallocate run only while the player
     * is not CLOSED.
     */
    public final void onHide() {
        paused = true;
        if (player != null) {
            try {
                if (player.getState() != Player.CLOSED) {
                    progressBar.setPercent((byte) 0);
                    elapsedTime = 0;
                    player.stop();
                    player.deallocate();
                }
            } catch (Exception ex) {
            }
            // For video the player is also closed and set to null, and the info panel replaces the
            // video node until onRestart rebuilds it.
            if (this.videoView != null) {
                this.videoView.setActive(false);
                this.infoPanel.setText(resources.getString(39));
                replace(this.videoView, this.infoPanel, null);
                try {
                    progressBar.setPercent((byte) 0);
                    elapsedTime = 0;
                    player.deallocate();
                    player.close();
                    player = null;
                } catch (Exception e) {
                    Panel.showMessage("messsss", e.toString(),
                             "ok", null);
                }
            }
        }
    }
}

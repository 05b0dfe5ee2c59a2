/*
 * Drives a capture screen that previews a camera or microphone through a javax.microedition.media
 * Player and records a photo, a video or an audio clip into shared AppConfig fields. Moving focus
 * along a row of thumbnails picks the mode. focusGained builds the matching player on a background
 * thread and swaps the preview label for a video node, and focusLost tears both down again.
 * Activating a thumbnail, or the select command, which is routed to the last focused one, takes a
 * snapshot or starts a RecordControl recording. The RECORD_STARTED player event launches a
 * progress task that, unless cancelled, calls finishRecording to copy the buffer into AppConfig.
 * Flags such as recording, cancelled, stopRequested, snapshotPending and cameraReady are shared by
 * the UI thread, the focus thread and the background task, and decide which keys and actions are
 * accepted.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Listens to its own command actions, to focus changes of its items and to events of whichever
 * player is current, so one instance is registered in all three roles and must be detached from
 * each in releaseResources.
 */
public final class RecordScreen extends BaseScreen2 implements ActionListener, SelectListener, PlayerListener
{
    // Row of mode thumbnails.
    public Container pageLayout = null;
    // Buttons of the playback overlay.
    public Gauge saveButton, backButton, retakeButton;
    // Preview area and recording progress indicator.
    public Label previewBox;
    public ProgressGauge progressBar;
    
    /**
     * Node that wraps the current player's video output. It is null in audio mode, before any
     * player exists and after teardown, and many handlers test it to decide whether a camera view
     * is on screen.
     */
    public ObjectNode videoItem = null;
    /**
     * Supplies localized strings by index and runs the numbered follow-up tasks that this screen
     * hands over to.
     */
    public AppController resources;
    /**
     * Player for the current mode. createPlayer replaces it, and exit, finishRecording, focusLost
     * and releaseResources close it.
     */
    public Player player;

    /**
     * Command whose action is redirected in actionPerformed to lastSelected, so it behaves like
     * activating the focused thumbnail.
     */
    public MenuItem selectButton = null;
    public MenuItem exitButton = null;
    public MenuItem stopButton = null;
    public MenuItem cancelButton = null;
    /**
     * Shown instead of exitButton while AppConfig.replying is set. Every place in this class that
     * restores the default commands chooses between the two in the same way.
     */
    public MenuItem replyBackButton = null;
    public MenuItem previewButton = null;
    public MenuItem yesCommand, noCommand;

    /**
     * Positions have fixed meanings in the handlers: 0 photo, 1 video, 2 audio, 3 runs task 8 and
     * 4 opens the playback overlay.
     */
    public Gauge[] thumbnails = null;
    /**
     * Icon id for each thumbnail slot, looked up by position in setup.
     */
    public int[] thumbnailIconIds = { 60, 61, 62, 63, 10 };
    public int thumbnailCount = 0;
    /**
     * RecordControl of the player while a take is being made. It is set when a video or audio
     * recording starts and cleared by finishRecording or releaseResources.
     */
    private RecordControl recordControl;
    /**
     * In-memory sink for the current take. finishRecording turns its bytes into
     * AppConfig.mediaData.
     */
    private ByteArrayOutputStream recordBuffer;

    /**
     * True while the progress task loops. It is cleared by the stop and cancel commands,
     * onPlaybackReady, finishRecording and the video error path, and the key handlers use it to
     * limit which keys reach the base class.
     */
    private boolean recording;
    /**
     * Makes the progress task's onFinished skip finishRecording. The cancel command and
     * releaseResources set it, and the task resets it to false as it starts.
     */
    private boolean cancelled = false;
    /**
     * Modal overlay built by showPlaybackOverlay. The option and save or retake handlers close it.
     */
    private Panel playbackDialog;
    
    // Index of the selected thumbnail: 0 = photo, 1 = video, 2 = audio
    public int mode = 0;
    /**
     * Bottom caption. focusGained changes its text for each mode and restarts its ticker when
     * needsTicker reports one is needed.
     */
    public Label countdownLabel;

    /**
     * Item that most recently gained or lost focus. The select command acts on it.
     */
    public Item lastSelected;
    /**
     * Set by onPlaybackReady when it ends a take. finishRecording then skips task 56, and the
     * video ERROR handler shows an alert and clears it. onResume clears it as well.
     */
    private boolean stopRequested;
    /**
     * Blocks a second snapshot while one is queued. The failure paths release it, while a
     * successful capture leaves it set until setup runs again.
     */
    private boolean snapshotPending;

    // overlay controls for playback layout
    public OptionList playbackOptions = null;
    /**
     * Returned by the overlay dialog on confirmation. showPlaybackOverlay then replays the
     * highlighted option as an action.
     */
    public MenuItem okButton = null;
    public MenuItem overlayCancelButton = null;
    
    // First layout tracking
    public boolean firstLayoutDone = false;
    /**
     * False while focusGained's thread builds a player. Photo actions and most key presses are
     * ignored until that thread sets it back to true.
     */
    public boolean cameraReady = false;

    /**
     * Only allocates the thumbnail array. The thumbnails themselves, their styles and the commands
     * are created later by setup.
     */
    public RecordScreen(AppController aRsc, int aThumbnailCount)
    {
        super();
        resources = aRsc;
        thumbnailCount = aThumbnailCount;
        thumbnails = new Gauge[ thumbnailCount ];
    }

    /**
     * Builds the whole screen: the overlay option list, the thumbnail row, the progress gauge, the
     * preview and caption labels and the commands. It then focuses the thumbnail for the current
     * mode. onRestart calls it again after releaseResources.
     */
    public final void setup()
    {
        super.setup();

        // reset the snapshot guard
        snapshotPending = false;
        
        // Reset first layout flag
        firstLayoutDone = false;

        // build overlay options list
        Vector opts = new Vector();
        // Two options. actionPerformed maps index 0 to task 67 and index 1 to a deferred task 59.
        opts.addElement( resources.getString( 28 ) );
        opts.addElement( resources.getString( 51 ) );
        playbackOptions = new OptionList( opts );
        okButton = new MenuItem( resources.getString( 3 ) );
        overlayCancelButton = new MenuItem( resources.getString( 25 ) );
        playbackOptions.addActionListener( (ActionListener) this );
        playbackOptions.setItemFactory( new BaseScreen2.StyledItem() );
        playbackOptions.getPressedStyle().setPadding( 0, 0, 0, 0 );
        playbackOptions.getPressedStyle().setMargin( 0, 0, 0, 0 );
        // Opens the overlay with the first option highlighted.
        playbackOptions.focusIndex = 0;

        super.uiBuilt = true;

        // Build the page layout with dynamic thumbnail count
        pageLayout = new Container( new GridLayout( 1, thumbnailCount ) );
        pageLayout.setScrollable( false );
        pageLayout.getUnselectedStyle().setBackgroundAlign( (byte) 0 );
        for ( int ix = 0; ix < thumbnailCount; ++ix )
        {
            thumbnails[ ix ] = new Gauge();
            // Icon ids are read by slot index, so a thumbnail count above the length of
            // thumbnailIconIds would fail here.
            thumbnails[ ix ].setIcon( IconLoader.getImage( thumbnailIconIds[ ix ] ) );
            thumbnails[ ix ].addActionListener( (ActionListener) this );
            Style st = thumbnails[ ix ].getUnselectedStyle();
            st.setForegroundColorFlagged( Palette.BUTTON, true );
            st.setPadding( 1, 1, 1, 1 );
            st.setBackgroundType( (byte) 6 );
            st.setGradientColor1( 0x00F9F9F9 );
            st.setGradientColor2( 0x00D7D7D7 );
            Style sel = thumbnails[ ix ].getSelectedStyle();
            sel.setForegroundColorFlagged( Palette.BUTTON_SELECTED, true );
            sel.setPadding( 1, 1, 1, 1 );
            sel.setBackgroundType( (byte) 6 );
            sel.setGradientColor1( 0x00F9F9F9 );
            sel.setGradientColor2( 0x00D7D7D7 );
            // The edited selected style is written back explicitly after its colors and padding
            // are changed.
            thumbnails[ ix ].setSelectedStyle( sel );
            // Force 40x40 thumbnails
            final int thumbSize = 40;
            // Fixed 40-pixel size. The centering below counts each slot as 40 pixels plus 1 pixel
            // of padding on each side.
            thumbnails[ ix ].setPreferredSize( new Dimension( thumbSize, thumbSize ) );
            thumbnails[ ix ].setAlignment( 4 );
            pageLayout.addItem( thumbnails[ ix ] );
            
        } 
        // center the row of thumbnails
        int slot = 40 + 2;
        // Example: a 240-pixel display with five thumbnails gives a slot of 42, a total of 210, rm
        // of 30 and leftPadding of 15. If the row is wider than the display, rm and the padding go
        // negative.
        int total = slot * thumbnailCount;
        int rm = ( this.getDisplayWidth() - total );
        int leftPadding = rm / 2;
        // Padding index 1 receives the centering offset, and index 0 receives a fixed 2-pixel gap.
        pageLayout.getUnselectedStyle().setPaddingAt( 1, leftPadding );
        pageLayout.getUnselectedStyle().setPaddingAt( 0, 2 );
        
        recording = false;

        // Filled from 0 to 100 by runProgressTimer while a take runs. It has a black background
        // and turns red when pressed.
        progressBar = new ProgressGauge();
        progressBar.getStyle().setPadding( 0, 0, 0, 0 );
        progressBar.getStyle().setMargin( 0, 0, 0, 0 );
        progressBar.getStyle().setBackgroundColor( 0 );
        progressBar.getPressedStyle().setBackgroundColor( 0x00FF0000 );
        progressBar.setBarAlignment( 5 );

        // Layout: Preview box main panel (use a simple Label as preview container)
        previewBox = new Label();

        // Label with instructions for the current mode
        countdownLabel = new Label( resources.getString( 30 ) );
        Style cl = countdownLabel.getStyle();
        cl.setForegroundColorFlagged( Palette.CAPTION, true );
        cl.setBackgroundColor( 0x00E6E6E6 );
        cl.setForegroundColorFlagged( Palette.CAPTION_TEXT, true );
        cl.setPadding( 4, 0, 2, 6 );

        cancelButton = new MenuItem(resources.getString(25));
        stopButton = new MenuItem(resources.getString(29));
        previewButton = new MenuItem(resources.getString(68));
        yesCommand = new MenuItem(resources.getString(64));
        noCommand = new MenuItem(resources.getString(65));

        // A failure while styling the preview or adding commands is only printed, which leaves a
        // partly built screen.
        try
        {
            Style sty = previewBox.getStyle();
            sty.setPadding( 0, 0, 0, 0 );
            sty.setMargin( 0, 0, 0, 0 );
            sty.setBorder( null, true );
            sty.setBackgroundColor( 0 );
            previewBox.setUnselectedStyle( sty );
            previewBox.setSelectedStyle( sty );
            // Height follows a 4:3 ratio of the width minus 10. For a 240-pixel width that is
            // 240*300/400 - 10 = 170. createPlayer sizes the video node the same way, so swapping
            // one for the other keeps the layout.
            previewBox.setPreferredSize( new Dimension( getDisplayWidth(), (getDisplayWidth()*300/400 - 10) ) );
            previewBox.getStyle().setForegroundColor( 0x00FFFFFF );
            previewBox.setAlignment( 4 );
            previewBox.setVerticalAlignment( 4 );

            selectButton = new MenuItem( resources.getString( 3 ) );
            exitButton = new MenuItem( resources.getString( 1 ) );
            replyBackButton = new MenuItem( resources.getString( 2 ) );
            // Reply mode gets the back command and otherwise the exit command. select is always
            // added after it.
            addCommand((AppConfig.replying ? replyBackButton : exitButton));

            addCommand( selectButton );
            addActionListener((ActionListener) this);
            // Show instructional label into the preview box
            previewBox.setText( resources.getString( 19 ) );
            // Build the container hierarchy
            this.addItem( previewBox );
            this.addItem( progressBar );
            this.addItem( pageLayout );
            this.addItem( countdownLabel );
            addSelectListener((SelectListener)this);
            // mode survives onRestart, so a rebuild focuses the same thumbnail again unless
            // resetMode ran first.
            this.setFocused( thumbnails[ mode ] );
            updateCommands();
            // Scrolls the instruction text only when the label reports that a ticker is needed.
            // The width is set from the display either way.
            if(countdownLabel.needsTicker())
            {
                countdownLabel.startTicker(200L, true);
            }
            countdownLabel.setTickerWidth(getDisplayWidth());

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        // The title bar is repainted once the items are in place.
        titleBar.repaint();

    }

    public final void onPause()
    {
        super.onPause();
    }

    /**
     * Undoes setup. It removes items and commands, detaches this screen from every listener role,
     * stops and closes the player, and drops references so the next setup starts from nothing.
     * Errors are printed, and the first-layout flag is reset in every case.
     */
    public final void releaseResources()
    {
        try
        {
            // remove items and commands before detaching the listeners
            removeAll();
            removeAllCommands();
            
            removeActionListener( (ActionListener) this );
            this.removeSelectListener( (SelectListener) this );
            previewBox = null;

            if ( thumbnails != null )
            {
                // Each thumbnail loses both listeners and its icon before its slot is cleared. The
                // array itself is kept so setup can refill it.
                for ( int ix = 0; ix < thumbnailCount; ix++ )
                {
                    if ( thumbnails[ ix ] != null )
                    {
                        thumbnails[ ix ].removeActionListener( (ActionListener) this );
                        thumbnails[ ix ].removeSelectListener( (SelectListener) this );
                        thumbnails[ ix ].setIcon( null );
                        thumbnails[ ix ] = null;
                    }
                }
            }

            if ( player != null )
            {
                try
                {
                    // A player that is already closed skips listener removal and stop, but close
                    // is still called. Any failure is ignored so the rest of the cleanup runs.
                    if ( player.getState() != Player.CLOSED )
                    {
                        player.removePlayerListener( this );
                        player.stop();
                    }
                    player.close();
                    player = null;
                }
                catch ( Exception ex )
                {
                }
            }

            videoItem = null;
            if ( recordControl != null )
            {
                // the recording is dropped with the screen: the progress timer does not finish it
                cancelled = true;
                recordControl = null;
            }

            pageLayout = null;
            if ( pageLayout != null )
            {
                pageLayout.removeAll();
                pageLayout = null;
            }

            // detach overlay listeners before clearing references
            if ( saveButton != null )
            {
                saveButton.removeActionListener( (ActionListener) this );
            }
            if ( backButton != null )
            {
                backButton.removeActionListener( (ActionListener) this );
            }
            if ( retakeButton != null )
            {
                retakeButton.removeActionListener( (ActionListener) this );
            }

            // clear overlay references
            if ( playbackDialog != null )
            {
                playbackDialog = null;
            }
            saveButton = null;
            backButton = null;
            retakeButton = null;
            progressBar = null;
            selectButton = null;
            exitButton = null;
            replyBackButton = null;
            stopButton = null;
            previewButton = null;
            cancelButton = null;
            recordBuffer = null;
            
            if ( playbackOptions != null )
            {
                playbackOptions = null;
            }

            // Requests a collection after the media buffers and UI references have been dropped.
            System.gc();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        
        // Reset first layout flag
        firstLayoutDone = false;
    }

    /**
     * Rebuilds the player for the current mode after a cancelled take, swaps the new video node in
     * for the old one and restores the default commands. Modes 3 and 4 match no case and only have
     * their commands reset.
     */
    private void applyMode()
    {
        switch ( mode )
        {
            case 0: // PHOTO
            {
                ObjectNode prev = videoItem;
                createPlayer( AppConfig.cameraLocator );
                // Only add to container if creation was successful
                if ( videoItem != null )
                {
                    // prev was captured before createPlayer cleared videoItem, so it still names
                    // the slot the new node replaces. If creation failed, videoItem stays null and
                    // nothing is swapped.
                    this.replaceItem( prev, videoItem, null );
                }
                break;
            }
            case 1: // VIDEO
            {
                ObjectNode prev2 = videoItem;
                createPlayer( AppConfig.videoLocator );
                // Only add to container if creation was successful
                if ( videoItem != null )
                {
                    this.replaceItem( prev2, videoItem, null );
                }
                if ( progressBar != null )
                {
                    // Clears the gauge left over from the cancelled take.
                    progressBar.setValue( (byte) 0 );
                }
                break;
            }
            case 2: // AUDIO
            {
                // Audio makes no video node, so there is nothing to swap.
                createPlayer( AppConfig.audioLocator );
                if ( progressBar != null )
                {
                    progressBar.setValue( (byte) 0 );
                }
                break;
            }
        }
        // Restore the default commands
        removeAllCommands();
        addCommand( (AppConfig.replying ? replyBackButton : exitButton)  );
        addCommand( selectButton );
        updateCommands();
    }

    /**
     * releaseResources must run before setup, because setup allocates fresh items and commands
     * while release clears the old ones and their listeners.
     */
    public final void onRestart()
    {
        System.out.println(" >>>>>>> "+AppConfig.upgradeRequired);
        // rebuilt from scratch: the camera starts again and a new snapshot can be taken
        releaseResources();
        setup();
        titleBar.repaint();
    }

    public final void onShow()
    {
    }

    /**
     * Called when playback is ready. If a take is in progress, it ends the screen's tracking of
     * that take without committing it here.
     */
    public final void onPlaybackReady()
    {
        // stop tracking an active recording and reset the commands
        if ( recording )
        {
            // Audio switches to cancel and preview so the clip can be reviewed. Video returns to
            // the default commands. Any other mode leaves recording set and returns.
            if(mode==2)
            {
                // With stopRequested set, finishRecording skips its own call to task 56. The
                // preview command runs that same task on demand instead.
                stopRequested = true;
                recording = false;
                removeAllCommands();
                addCommand( cancelButton );
                addCommand( previewButton );
            }
            else if(mode!=1)
            {
                return;
            }
            else
            {
                stopRequested = true;
                recording = false;
                removeAllCommands();
                addCommand( (AppConfig.replying ? replyBackButton : exitButton)  );
                addCommand( selectButton );
            }

        }
    }

    /**
     * Clears stopRequested so that a later take finishes with task 56 again.
     */
    public final void onResume()
    {
        stopRequested = false;
    }

    public final void onDestroy()
    {
        // removal handled by releaseResources
        releaseResources();
    }

    /**
     * Dispatches by source in this order: the overlay option list, the thumbnails by index, the
     * overlay buttons, then the commands. The select command is first rewritten to the last
     * focused item, so pressing select and activating a thumbnail directly behave alike.
     */
    public final void actionPerformed( Event ev )
    {
        Object src = ev.getSource();

        // The select command acts on the last selected thumbnail
        if ( ev.getCommand() == selectButton )
        {
            src = lastSelected;
        }

        // Reached both from the list itself and from showPlaybackOverlay's ok path, which sends an
        // Event with the list as its source.
        if ( src == playbackOptions )
        {
            // the list's own select ends the overlay as its ok does, before the task runs
            if ( playbackDialog != null )
            {
                playbackDialog.close();
            }
            // Index 0 detaches the video node and starts task 67. Index 1 defers task 59 to a
            // later UI pass through runLater. Any other index does nothing.
            if ( playbackOptions.getSelectedIndex() == 0 )
            {
                if ( videoItem != null )
                {
                    videoItem.remove();
                    videoItem.setActive( false );
                }
                resources.startTask( 67 );
                return;
            }
            else if ( playbackOptions.getSelectedIndex() == 1 )
            {
                Display2.getInstance().runLater( new Runnable()
                {
                    public void run()
                    {
                        resources.runTaskNow( 59 );
                    }
                } );
                return;
            }
            return;
        }


        // Thumbnail selection handling
        if ( src == thumbnails[ 2 ] )
        {
            // Start recording audio
            try
            {
                // Audio takes the RecordControl from the player that focusGained built for the
                // audio locator. The take does not count as started here, because the progress
                // task begins only when the player reports RECORD_STARTED.
                recordControl = (RecordControl) ((Controllable) player).getControl("RecordControl");
                if ( recordControl == null )
                {
                    showAlert( resources.getString(12),
                            resources.getString(40) );
                    return;
                }
                // A fresh buffer for every take, so bytes from an earlier take are never mixed in.
                recordBuffer = new ByteArrayOutputStream();
                recordControl.setRecordStream( recordBuffer );
                recordControl.startRecord();
                // While recording, only cancel and stop are offered.
                removeAllCommands();
                addCommand( cancelButton );
                addCommand( stopButton );
                repaint();
            }
            catch ( SecurityException sec )
            {
                // MMAPI raises SecurityException when permission to record is refused. The alert
                // text differs from the no-control case.
                showAlert( resources.getString(12) , resources.getString(43) );
                return;
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            return;
        }
        else if ( src == thumbnails[ 1 ] )
        {
            // Start recording video
            // Need player and videoItem for video recording
            if ( player == null )
            {
                // Video needs both a player and its node. Without the node the action returns
                // silently.
                showAlert( resources.getString(12) , resources.getString(40) );
                return;
            }
            if ( videoItem == null )
            {
                // Camera video not available; nothing to record
                return;
            }
            // Camera video available; proceed with actual recording
            try
            {
                recordControl = (RecordControl) ((Controllable) player).getControl("RecordControl");
                if ( recordControl == null )
                {
                    // hide the video while the alert is shown
                    videoItem.setActive( false );
                    showAlert( resources.getString(12) ,
                            resources.getString(40) );
                    videoItem.setActive( true );
                    return;
                }
                recordBuffer = new ByteArrayOutputStream();
                recordControl.setRecordStream( recordBuffer );
                // The size limit is lifted so it does not end the take. The progress task and the
                // stop command end it instead, through finishRecording.
                recordControl.setRecordSizeLimit( Integer.MAX_VALUE );
                recordControl.startRecord();
                removeAllCommands();
                addCommand( cancelButton );
                addCommand( stopButton );
                repaint();
            }
            catch ( SecurityException sec )
            {
                // The video node is hidden while the alert is shown and reactivated afterwards, as
                // in the other video error paths.
                videoItem.setActive( false );
                showAlert( resources.getString(12) , resources.getString(42) );
                videoItem.setActive( true );
                return;
            }
            catch ( Exception ex )
            {
                videoItem.setActive( false );
                showAlert( resources.getString(12) , ex.toString() );
                videoItem.setActive( true );
                return;
            }
        }
        else if ( src == thumbnails[ 0 ] )
        {
            // Ignore while the camera is starting or a snapshot is in progress
            if ( !cameraReady || snapshotPending ) return;

            // Take snapshot (photo)
            if ( player == null )
            {
                showAlert( resources.getString(12) , resources.getString(40) );
                return;
            }
            if ( videoItem == null )
            {
                // Camera video not available; nothing to snapshot
                return;
            }
            // Only one snapshot is held in AppConfig.snapshot. While it is set, further photo
            // actions return without capturing.
            if ( AppConfig.snapshot != null )
            {
                // a snapshot is already available
                return;
            }
            // Set before the capture is queued, so repeated presses queue nothing more. The
            // failure paths below reset it, and success leaves it set.
            snapshotPending = true;
            // The capture runs later on the UI queue through runLater rather than inside this
            // event handler.
            Display2.getInstance().runLater(
                  new Runnable()
            {
                public void run()
                {
                    try
                    {
                        try
                        {
                            // Picks jpeg, else png, from the system property listing the supported
                            // snapshot encodings, and asks for 400x300 before 320x240. If neither
                            // encoding is listed, or both sizes return null, getSnapshot(null)
                            // uses the device default. If the property is absent, indexOf throws
                            // and the fallback catch takes the default path.
                            if ( System.getProperty( "video.snapshot.encodings" ).indexOf( "encoding=jpeg" ) != -1 )
                            {
                                AppConfig.snapshot = ((VideoControl) ((Controllable) player).getControl("VideoControl")).getSnapshot( "encoding=jpeg&width=400&height=300" );
                                if ( AppConfig.snapshot == null )
                                {
                                    AppConfig.snapshot = ((VideoControl) ((Controllable) player).getControl("VideoControl")).getSnapshot( "encoding=jpeg&width=320&height=240" );
                                }
                            }
                            else if ( System.getProperty( "video.snapshot.encodings" ).indexOf( "encoding=png" ) != -1 )
                            {
                                AppConfig.snapshot = ((VideoControl) ((Controllable) player).getControl("VideoControl")).getSnapshot( "encoding=png&width=400&height=300" );
                                if ( AppConfig.snapshot == null )
                                {
                                    AppConfig.snapshot = ((VideoControl) ((Controllable) player).getControl("VideoControl")).getSnapshot( "encoding=png&width=320&height=240" );
                                }
                            }
                            if ( AppConfig.snapshot == null )
                            {
                                AppConfig.snapshot = ((VideoControl) ((Controllable) player).getControl("VideoControl")).getSnapshot( null );
                            }
                        }
                        catch ( Exception ex )
                        {
                            // fall back to the default snapshot format
                            AppConfig.snapshot = ((VideoControl) ((Controllable) player).getControl("VideoControl")).getSnapshot( null );
                        }
                        // If there is still no image, the video node is taken down and the guard
                        // is released so the user can try again.
                        if ( AppConfig.snapshot == null )
                        {
                            videoItem.remove();
                            videoItem.setActive( false );
                            showAlert( resources.getString(12) , resources.getString(40) );
                            snapshotPending = false;
                            return;
                        }
                        // On success, task 4 takes over with the image left in AppConfig.snapshot.
                        resources.startTask( 4 );
                        return;
                    }
                    catch ( IllegalStateException ins )
                    {
                        // Each failure shows an alert built from the exception text followed by
                        // string 41, then releases the guard. The SecurityException case shows
                        // only string 41 and hides the video node around its alert.
                        showAlert( resources.getString(12) , ins.toString() +
                              resources.getString( 41 ) );
                        snapshotPending = false;
                        return;
                    }
                    catch ( MediaException plyr )
                    {
                        showAlert( resources.getString(12) ,  plyr.toString() +
                              resources.getString( 41 ) );
                        snapshotPending = false;
                        return;
                    }
                    catch ( SecurityException sec )
                    {
                        videoItem.setActive( false );
                        showAlert( resources.getString(12) ,  resources.getString(41)  );
                        videoItem.setActive( true );
                        snapshotPending = false;
                        return;
                    }
                    catch ( Exception ex )
                    {
                        showAlert( resources.getString(12) ,  ex.toString() +
                              resources.getString( 41 ) );
                        snapshotPending = false;
                        return;
                    }
                }
            }
            );
            return;
        }
        else if ( src == thumbnails[ 3 ] )
        {
            // Thumbnail 3 detaches the video node and runs task 8 at once.
            if ( videoItem != null )
            {
                videoItem.remove();
                videoItem.setActive( false );
            }
            resources.runTaskNow( 8 );
            return;
        }
        else if ( thumbnails.length == 5 && src == thumbnails[ 4 ] )
        {
            // The length check keeps a four-thumbnail screen from reading slot 4. The overlay is
            // then positioned against that thumbnail.
            if ( videoItem != null )
            {
                videoItem.remove();
                videoItem.setActive( false );
            }
            showPlaybackOverlay();
            return;
        }
        

        // Overlay buttons: back defers task 59, save detaches the video node, closes the overlay
        // and starts task 67, and retake keeps the node, reactivates it and only closes the
        // overlay.
        if ( ev.getSource() == backButton )
        {
            Display2.getInstance().runLater( new Runnable()
            {
                public void run()
                {
                    resources.runTaskNow( 59 );
                }
            } );
            return;
        }


        if ( ev.getSource() == saveButton )
        {
            if ( videoItem != null )
            {
                videoItem.remove();
                videoItem.setActive( false );
            }
            if ( playbackDialog != null )
            {
                playbackDialog.close();
            }
            resources.startTask( 67 );
            return;
        }
        if ( ev.getSource() == retakeButton )
        {
            if ( videoItem != null )
            {
                videoItem.save();
                videoItem.setActive( true );
            }
            if ( playbackDialog != null )
            {
                playbackDialog.close();
            }
            return;
        }

        // Exit command: release the camera first
        if ( ev.getCommand() == exitButton )
        {
            // The player is closed here only when a video node exists. In audio mode it is left to
            // releaseResources, and task 70 starts in both cases.
            if (videoItem!=null)
            {
                videoItem.setActive(false);
                if ( player != null )
                {
                    try
                    {
                        if ( player.getState() != Player.CLOSED )
                        {
                            player.removePlayerListener( this );
                            player.stop();
                        }
                        player.close();
                        player = null;
                    }
                    catch ( Exception ex )
                    {
                    }
                }
            }
            resources.startTask(70);
            return;
        }

        // Back command, shown instead of Exit when replying
        if (ev.getCommand() == replyBackButton)
        {
            resources.clearScreensTo( this );
            return;
        }
        
        // Preview command
        if (ev.getCommand() == previewButton)
        {
            resources.runTaskNow(56);
            return;
        }

        // Restore the default commands
        if (ev.getCommand() == stopButton)
        {
            // Clearing recording ends the progress loop within one sleep of 1000 ms. Because
            // cancelled is still false, onFinished then commits the take through finishRecording.
            recording = false;
            removeAllCommands();
            addCommand( (AppConfig.replying ? replyBackButton : exitButton)  );
            addCommand( selectButton );
            return;
        }
        
        // Stop recording and reinitialize the current mode
        if (ev.getCommand() == cancelButton)
        {
            // cancelled makes the progress task skip finishRecording, so the buffered take is
            // dropped. applyMode then closes this player and builds a fresh one.
            cancelled = true;
            recording = false;
            
            progressBar.setValue( (byte) 0 );
            applyMode();
        }
        
    }

    /**
     * Builds a modal panel around the shared playbackOptions list with cancel and ok commands,
     * places it next to thumbnail 4 and waits for showDialog's result. An ok result is replayed as
     * an action from the list. It relies on setup having created the list and on thumbnail 4
     * existing.
     */
    private void showPlaybackOverlay()
    {
        playbackDialog = new Panel();
        playbackDialog.setLayout(new BorderLayout());
        
        // Set transparent styles for all section labels
        playbackDialog.getTitleStyle().setPadding(0, 0, 0, 0);
        playbackDialog.getTitleStyle().setMargin(0, 0, 0, 0);
        playbackDialog.getCommandBarStyle().setPadding(0, 0, 0, 0);
        playbackDialog.getCommandBarStyle().setMargin(0, 0, 0, 0);
        
        // Options in the center, cancel and ok as commands
        playbackDialog.addComponent("Center", playbackOptions);
        playbackDialog.addActionListener((ActionListener)this);    
        playbackDialog.addCommand(overlayCancelButton);
        playbackDialog.addCommand(okButton);
        
        // Calculate position and size
        int top = thumbnails[ 4 ].getY() - playbackOptions.getHeight();
        int bottom = ( getDisplayHeight() - (playbackDialog.getSoftButton(0).getHeight()) ) - thumbnails[ 4 ].getY() ;
        int left =  (getDisplayWidth() - playbackOptions.getWidth());
        
        // Show the overlay as modal dialog
        MenuItem res = playbackDialog.showDialog( top , bottom, left, 0,false, true);
        if (res == okButton)
        {
            // Ok: act on the selected option
            this.actionPerformed(new Event(playbackOptions));
        }
        
        // Cleanup
        playbackDialog.removeAll();
        // Detaches the shared list and commands, so the next overlay can add them to a new panel
        // without keeping this one attached.
        playbackDialog.removeAllCommands();
        playbackDialog.removeActionListener( (ActionListener)this );
    }


    /**
     * Started from the RECORD_STARTED player event. Its background task marks the take active and
     * advances the gauge once a second through 31 steps covering 0 to 30000 ms, stopping early
     * when recording is cleared.
     */
    private void runProgressTimer()
    {
        BackgroundTask bgt = new BackgroundTask()
            {
                public void doWork()
                {
                    try
                    {
                        // Because cancelled is reset here, only a cancel that arrives during the
                        // loop keeps onFinished from committing.
                        cancelled = false;
                        recording = true;
                        float progress = 0;
                        // Trace: i = 0, 1000 and so on up to 30000 gives progress 0, 3, 6 and so
                        // on up to 100. For i = 15000, 15000*100/30000 = 50. The division is
                        // integer, so the float holds only whole percentages.
                        for ( int i = 0; i <= 30000 && recording; i += 1000 )
                        {
                            progress = ( i * 100 ) / 30000;
                            // use progress gauge instead of time label
                            progressBar.setValue( (byte) (int) progress );
                            Thread.sleep( 1000 );
                        }

                    }
                    catch ( Exception exEc )
                    {
                        exEc.printStackTrace();
                    }
                }

                // Runs once doWork returns, including after an exception caught inside it. A
                // cancel during the loop, or releaseResources, makes it skip the commit.
                public void onFinished()
                {
                    if(!cancelled)
                    {
                        finishRecording();
                    }
                   
                }
            };
        bgt.start();
    }

    /**
     * Commits the RecordControl and copies the buffer into AppConfig.mediaData along with its MIME
     * type and a file extension derived from it. It runs task 56 unless stopRequested is set, and
     * in either case closes the player and detaches the video node. Any failure is printed and
     * stops the remaining steps.
     */
    public final void finishRecording()
    {
        recording = false;
        try
        {
            if ( recordControl != null )
            {
                recordControl.commit();
            }
            // Store only the final data, clear any previous recording
            AppConfig.mediaData = null;
            AppConfig.mediaData = recordBuffer.toByteArray();
            AppConfig.mimeType = recordControl.getContentType();
            // The extension is the lookup result with a leading dot, so a result of 3gp gives
            // .3gp.
            AppConfig.fileExtension = "." + MimeTypes.getExtensionForMime( AppConfig.mimeType );
            recordControl = null;

            // Skipped when onPlaybackReady has already ended the take.
            if(!stopRequested)
            {
                resources.runTaskNow( 56 );
            }            

            if ( player != null )
            {
                player.close();
                player = null;
            }
            if ( videoItem != null )
            {
                videoItem.remove();
                videoItem.setActive( false );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the current player with a new one for the locator and, unless it is the audio
     * locator, wraps it in a video node sized to the 4:3 preview area. Callers read videoItem
     * afterwards: null means no video view was produced, either because the mode is audio or
     * because creation failed.
     */
    public final void createPlayer( String path )
    {
        try
        {
            // Clean up any previously created player before switching mode
            if ( videoItem != null )
            {
                // Both branches finish with no player, and this one also drops the old node.
                // Callers that still need the old node must keep their own reference first, as
                // applyMode does.
                videoItem.setActive( false );
                videoItem = null;
                // dispose existing player and its resources
                if ( player != null )
                {
                    if ( player.getState() != Player.CLOSED )
                    {
                        player.removePlayerListener( this );
                        player.stop();
                    }
                    player.close();
                }
                player = null;
            }
            else if ( player != null )
            {
                // player exists but no video item — dispose player
                if ( player.getState() != Player.CLOSED )
                {
                    player.removePlayerListener( this );
                    player.stop();
                }
                player.close();
                player = null;
            }

            // The new player goes through realize, prefetch and start in that order, and a failure
            // at any step lands in the catch below.
            player = Manager.createPlayer(path);
            player.addPlayerListener( this );
            player.realize();
            player.prefetch();
            player.start();
            // Audio stops here with a started player and no video node, because videoItem was
            // already cleared above.
            if ( path.compareTo( AppConfig.audioLocator ) == 0 )
            {
                return;
            }
            videoItem = new ObjectNode( player );
            videoItem.getStyle().setPadding( 0, 0, 0, 0 );
            // Size the video to the screen width
            videoItem.setPreferredSize( new Dimension( getDisplayWidth(), (getDisplayWidth()*300/400 - 10) ) );
            videoItem.getStyle().setBackgroundColor( 0 );
            videoItem.getUnselectedStyle().setBackgroundColor( 0 );
            videoItem.getPressedStyle().setBackgroundColor( 0 );
            // Activates the node, then matches the VideoControl display area to the same 4:3 size
            // before the node is saved.
            videoItem.setActive( true );
            ((VideoControl)videoItem.value).setDisplaySize( getDisplayWidth(), (getDisplayWidth()*300/400 - 10) );
            videoItem.save();
        }
        catch ( Exception me )
        {
            // a player that failed before its video item was made still holds the device: release it
            if ( player != null && videoItem == null )
            {
                player.close();
                player = null;
            }
        }
    }

    
    /**
     * Up and down game actions are swallowed. Other keys wait for cameraReady, and while recording
     * only the two listed key codes reach the base handler.
     */
    public final void onKeyPress(int key)
    {
        if(Canvas.DOWN == Display2.getInstance().getGameAction(key) || Display2.getInstance().getGameAction(key) == Canvas.UP)
        {
            return;
        }
        else if(!cameraReady)
        {
            return;
        }
        else if(!recording || key == 0xFFFFFFFA || key == 0xFFFFFFF9 )
        {
            super.onKeyPress(key);
        }
        
    }

    /**
     * Applies the same recording filter as onKeyPress, but without the game-action and cameraReady
     * checks.
     */
    public final void onKeyRelease(int key)
    {
        if(!recording || key == 0xFFFFFFFA || key == 0xFFFFFFF9 )
        {
            super.onKeyRelease(key);
        }
    }

    /**
     * Key repeats are dropped.
     */
    public final void onKeyRepeat(int key)
    {
        
    }


    /**
     * Called when a thumbnail gains focus. When upgradeRequired is set it shows a yes/no form
     * instead of starting a camera. Otherwise it clears cameraReady and starts a thread that
     * records the target and sets mode, builds the player for that mode, swaps the preview label
     * or video node in, updates the caption and repaints, then sets cameraReady again.
     */
    public final void focusGained(final Item target) 
    {
        // An upgrade is required before the camera can be used
        if(AppConfig.upgradeRequired)
        {
            if ( videoItem != null )
            {
                videoItem.setActive( false );
            }            
            // The form returns the chosen command. yes opens the platform URL and starts task 70,
            // and no only closes the form.
            MenuItem ret = createFormWithCommands(resources.getString(12) ,
                    resources.getString( 53 ), yesCommand, noCommand );
            if ( ret == yesCommand )
            {
                try
                {
                    resources.midlet.platformRequest( AppConfig.platformUrl );
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
                if ( videoItem != null )
                {
                    // Remove it from display immediately
                    videoItem.setActive( false );
                }
                resources.startTask( 70 );
            }
            // no camera to wait for: the keys move on, and the next thumbnail asks again
            cameraReady = true;
            return;
        }

        // Cleared before the thread starts, so presses that arrive while the player is built are
        // dropped. The thread sets it back even when its work throws, because the catch sits
        // inside run before the final assignment.
        cameraReady = false;
        // Run camera initialization in background thread
        (new Thread(new Runnable() {
            public void run() {
                try {
                    lastSelected = target;

                    if (target == thumbnails[0]) {
                        mode = 0;
                        // Photo tries the camera locator first and falls back to the video locator
                        // when no video node came out.
                        createPlayer(AppConfig.cameraLocator);
                        if (videoItem == null) {
                            createPlayer(AppConfig.videoLocator);
                        }

                        // The node is swapped in only while the preview label still holds the top
                        // slot. Otherwise the label's text is set to string 61 instead.
                        if (items.get(0) == previewBox && videoItem != null) {  // first time
                            replaceItem(previewBox, videoItem, null);
                            videoItem.setActive(true);
                        } else {
                            previewBox.getStyle().setBackgroundImage(null);
                            previewBox.setText(resources.getString(61));
                        }

                        countdownLabel.stopTicker();
                        countdownLabel.setText(resources.getString(30));

                        if(countdownLabel.needsTicker()) {
                            countdownLabel.startTicker(200L, true);
                        }

                        // After the first layout, only the video area below the title bar is
                        // repainted. The first pass repaints everything and sets firstLayoutDone.
                        if (videoItem != null && firstLayoutDone) {
                            repaintArea(0, titleBar.getHeight(), videoItem.getWidth(), videoItem.getHeight());
                        } else {
                            repaint();
                            firstLayoutDone = true;
                        }
                        Thread.sleep(200L); 
                        titleBar.repaint();
                    }
                    else if (target == thumbnails[1]) {
                        mode = 1;
                        // Video repeats the photo steps without the fallback locator and with
                        // caption string 31.
                        createPlayer(AppConfig.videoLocator);

                        if (items.get(0) == previewBox && videoItem != null) {  // first time
                            replaceItem(previewBox, videoItem, null);
                            videoItem.setActive(true);
                        } else {
                            previewBox.getStyle().setBackgroundImage(null);
                            previewBox.setText(resources.getString(61));
                        }

                        countdownLabel.stopTicker();
                        countdownLabel.setText(resources.getString(31));

                        if(countdownLabel.needsTicker()) {
                            countdownLabel.startTicker(200L, true);
                        }

                        if (videoItem != null && firstLayoutDone) {
                            repaintArea(0, titleBar.getHeight(), videoItem.getWidth(), videoItem.getHeight());
                        } else {
                            repaint();
                            firstLayoutDone = true;
                        }
                        Thread.sleep(200L); 
                        titleBar.repaint();
                    }
                    else if (target == thumbnails[2]) {
                        mode = 2;
                        // Audio keeps the preview label on screen. A collection runs before its
                        // text is set, and an OutOfMemoryError there is swallowed.
                        createPlayer(AppConfig.audioLocator);

                        if (player == null) {
                            previewBox.getStyle().setBackgroundImage(null);
                            previewBox.setText(resources.getString(47));
                        } else {
                            try {
                                System.gc();
                                previewBox.setText(resources.getString(47));
                            } catch (java.lang.OutOfMemoryError e) {
                            }
                        }

                        countdownLabel.stopTicker();
                        countdownLabel.setText(resources.getString(32));

                        if(countdownLabel.needsTicker()) {
                            countdownLabel.startTicker(200L, true);
                        }

                        if (previewBox != null && firstLayoutDone) {
                            repaintArea(0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight());
                        } else {
                            repaint();
                            firstLayoutDone = true;
                        }
                    }
                    else if (target == thumbnails[3]) {
                        // Modes 3 and 4 build no player. They only change the label texts and
                        // repaint.
                        mode = 3;
                        previewBox.getStyle().setBackgroundImage(null);
                        previewBox.setText(resources.getString(37));

                        countdownLabel.stopTicker();
                        countdownLabel.setText(resources.getString(33));

                        if(countdownLabel.needsTicker()) {
                            countdownLabel.startTicker(200L, true);
                        }

                        if (previewBox != null && firstLayoutDone) {
                            repaintArea(0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight());
                        } else {
                            repaint();
                            firstLayoutDone = true;
                        }
                    }
                    else if (target == thumbnails[4]) {
                        mode = 4;
                        previewBox.getStyle().setBackgroundImage(null);
                        previewBox.setText(resources.getString(36));

                        countdownLabel.stopTicker();
                        countdownLabel.setText(resources.getString(34));

                        if(countdownLabel.needsTicker()) {
                            countdownLabel.startTicker(200L, true);
                        }

                        if (previewBox != null && firstLayoutDone) {
                            repaintArea(0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight());
                        } else {
                            repaint();
                            firstLayoutDone = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cameraReady = true;
            }
        })).start();
    }

    /**
     * Reverses focusGained for the thumbnail losing focus. It puts the preview label back in the
     * top slot and, for photo, video and audio, detaches the video node and closes the player.
     * Each branch sets mode to the losing thumbnail's index, and the focus thread sets it again
     * for the new target.
     */
    public final void focusLost(final Item target) 
    {
        try
        {
            lastSelected = target;

            if ( target == thumbnails[ 0 ] )
            {
                mode = 0;
                previewBox.setText( resources.getString(19) );
                // The swap back happens only while the video node holds the top slot, mirroring
                // the check in focusGained.
                if ( this.items.get(0) == videoItem )
                {
                    replaceItem( videoItem, previewBox, null );
                }

                // dispose the video item and player to free memory
                try
                {
                    if ( videoItem != null )
                    {
                        videoItem.remove();
                        videoItem.setActive( false );
                        videoItem = null;
                    }
                    if ( player != null )
                    {
                        player.close();
                        player = null;
                    }
                }
                catch ( Exception ex )
                {
                }

                // After the first layout, only the preview area under the title bar is repainted.
                if ( previewBox != null && firstLayoutDone )
                {
                    repaintArea( 0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight() );
                    return;
                }
                // First time: full layout
                repaint();
                firstLayoutDone = true;
                return;
            }

            if ( target == thumbnails[ 1 ] )
            {
                mode = 1;
                previewBox.setText( resources.getString(19) );
                if ( this.items.get(0) == videoItem )
                {
                    replaceItem( videoItem, previewBox, null );
                }

                // dispose the video item and player to free memory
                try
                {
                    if ( videoItem != null )
                    {
                        videoItem.remove();
                        videoItem.setActive( false );
                        videoItem = null;
                    }
                    if ( player != null )
                    {
                        player.close();
                        player = null;
                    }
                }
                catch ( Exception ex )
                {
                }

                if ( previewBox != null && firstLayoutDone )
                {
                    repaintArea( 0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight() );
                    return;
                }
                // First time: full layout
                repaint();
                firstLayoutDone = true;
                return;
            }

            if ( target == thumbnails[ 2 ] )
            {
                mode = 2;
                previewBox.setText( resources.getString(19) );
                if ( this.items.get(0) == videoItem )
                {
                    replaceItem( videoItem, previewBox, null );
                }

                // dispose the video item and player to free memory
                try
                {
                    if ( videoItem != null )
                    {
                        videoItem.remove();
                        videoItem.setActive( false );
                        videoItem = null;
                    }
                    if ( player != null )
                    {
                        player.close();
                        player = null;
                    }
                }
                catch ( Exception ex )
                {
                }

                if ( previewBox != null && firstLayoutDone )
                {
                    repaintArea( 0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight() );
                    return;
                }
                // First time: full layout
                repaint();
                firstLayoutDone = true;
                return;
            }

            // Thumbnails 3 and 4 own no player, so only the label is restored.
            if ( target == thumbnails[ 3 ] )
            {
                mode = 3;
                previewBox.setText( resources.getString(19) );
                if ( this.items.get(0) == videoItem )
                {
                    replaceItem( videoItem, previewBox, null );
                }

                if ( previewBox != null && firstLayoutDone )
                {
                    repaintArea( 0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight() );
                    return;
                }
                // First time: full layout
                repaint();
                firstLayoutDone = true;
                return;
            }

            if ( target == thumbnails[ 4 ] )
            {
                mode = 4;
                previewBox.setText( resources.getString(19) );
                if ( this.items.get(0) == videoItem )
                {
                    replaceItem( videoItem, previewBox, null );
                }

                if ( previewBox != null && firstLayoutDone )
                {
                    repaintArea( 0, titleBar.getHeight(), previewBox.getWidth(), previewBox.getHeight() );
                    return;
                }
                // First time: full layout
                repaint();
                firstLayoutDone = true;
            }
            return;
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sets photo as the mode. setup focuses thumbnails[mode], so the next rebuild starts on photo.
     */
    public final void resetMode()   
    {
            mode = 0;
    }

    /**
     * Handles events of the current player. Device loss shows string 61 in the preview label. An
     * error in video mode resets the take and rebuilds the video player through focusLost and
     * focusGained. RECORD_STARTED starts the progress task.
     */
    public final void playerUpdate(Player p, String evt, Object data)    
    {

        if ( evt.equals( PlayerListener.DEVICE_UNAVAILABLE ) )
        {
            if ( previewBox != null )
            {
                previewBox.setText( resources.getString(61) );
            }
        }
        else if ( evt.equals( PlayerListener.STARTED ) )
        {
            // nothing to do once the player has started
        }
        else if ( evt.equals( PlayerListener.ERROR ) )
        {
            // restore the video preview so the camera/video view returns to normal
            if(mode==1)
            {
                // When onPlaybackReady has already ended a video take, the error also clears the
                // gauge, shows an alert, refreshes the commands and resets both flags.
                if (stopRequested)
                {
                    if ( progressBar != null )
                    {
                        progressBar.setValue( (byte) 0 );
                    }
                    showAlert( resources.getString(12),
                        	resources.getString( 69 ) );
                    updateCommands();
                    stopRequested = false;
                    recording = false;
                }
                // Force switch thumbnail to video mode to reinitialize player
                focusLost(thumbnails[1]);
                // In this order, the failed player and node are released first, and then
                // focusGained builds a new video player on its own thread.
                focusGained(thumbnails[1]);
            }
        }
        else if ( evt.equals( PlayerListener.RECORD_STARTED ) )
        {
            // start progress timer now that recording has actually started
            runProgressTimer();
        }
       
    }

}

import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen video and audio player canvas. The video is scaled to fit the
 * available area of the screen.
 */
public final class VideoPlayerCanvas extends Canvas implements PlayerListener,
		Runnable {

	private int mediaType; // 1 video, 2 audio
	private Player player = null;
	private VolumeControl volumeControl;

	private static boolean seekLocked = false; // Disables seeking when true

	private long mediaDuration; // Media duration (in microseconds)
	private long mediaPosition = -1L; // Current media position (in
										// microseconds)
	private Thread playbackThread;
	
	// Video rendering
    private VideoControl videoControl;
	private int progressY = 0; /*
								 * Vertical position of progress bar (the y
								 * coordinate of the top left corner of the
								 * progress bar)
								 ***/
	private int screenWidth;
	private int screenHeight;
	private int progressWidth;
	private int videoAreaHeight; // Height of area for playing video
	private volatile boolean paused = false; // true while the canvas is hidden.
									// Player will be paused.
	private boolean resumeOnShow = false; // true when playback was running
											// as the canvas was hidden.
	private long savedPosition; // Position at which player is paused.

	private String mediaLocator; // Media to be played
	private boolean spriteRendering = false;
	private long lastKeyTime = System.currentTimeMillis();
	

	// === Images ===
	private Sprite videoSprite; // Rotated sprite for drawing the off-screen
								// buffer
	private Image spriteBuffer;

	private Image volumeMeterImage; // On volume meter dimension
	private Image volumeMeterGray; // Gray background for volume meter
	private Image volumeOnIcon; // Speaker icon denotes non-mute
	private Image volumeOffIcon; // Speaker icon denotes mute

	private Image saveIcon; // Navigation image for save media
	private Image backIcon; // Navigation image for going back
	private Image playIcon; // Playback image for resuming play
	private Image pauseIcon; // Playback image for pausing
	private Image audioAnim; // Animation image when playing audio
	private Image loadingAnim; // Animation image when loading
	private Image homeIcon;
	private Image forwardArrow;
	private Image reverseArrow;
	private Image headerBackground;
	private Image logoImage;

	
	public int volumeBarHeight;
	private Graphics spriteGraphics;
	private Font textFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL); // Font for text messages
	private int fontHeight = textFont.getHeight(); // Height of the text
													// font
	private int rowHeight = fontHeight + 4;

	// Position offset of video actual size in canvas.
	// Normally, the video size will be smaller than canvas, leaving a few
	// lines
	// of blank space around the video region. To center the video, the start
	// position of the video is offset by integral number of pixels.
	public int videoX;
	public int videoY;

	// Dimension of video.
	// Video size may be different and need to be resized to fit the screen.
	public int videoWidth;
	public int videoHeight;

	public int growStep = 1;

	
	private int audioFrame; // Animation position for audio playback
	private int loadingFrame; // Animation position for loading

	
	private boolean errorOccurred = false; // Set to true if the media file
											// can't be played.

	private String errorMessage = "Invalid File";

	private long pendingSeekTime = -1; // When a seek is requested when
										// the
										// player is not started, the seek
										// time
										// will be saved until player is
										// started.

	private volatile boolean exiting = false; // Set to true when the canvas
										// needs
										// to exit. Stops the playback
										// thread.

	private int defaultVolume = 50;

	private long lastActionTime = 0;
	private boolean showLoading = false;


	private boolean landscape = false;
	private int previousWidth = 0;
	private int audioFrameCount = 5;
	private int fastSpeed = 0;
	private int audioFrameWidth;
	private int loadingFrameWidth;

	/**
	 * Constructor. Set up interface and media to be played. If a valid media
	 * file name is specified, player will be created and player starts.
	 */
	public VideoPlayerCanvas() {

		setFullScreenMode(true);

		loadImages();

		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		previousWidth = screenWidth;

		landscape = screenWidth > screenHeight;

		Logger.log("before initialize");
		layoutScreen();

		Logger.log("afters initialize");
		repaint();

		Logger.log("before procssFile and play");

		
		openAndPlayInBackground();
		

		playbackThread = new Thread(this);

		playbackThread.start();
	}

	/**
	 * Load all the images such as play, pause icons.
	 */
	private void loadImages() {
		try {
			volumeOnIcon = Image.createImage("/volume_on.png");
			volumeOffIcon = Image.createImage("/volume_off.png");
			volumeMeterImage = Image.createImage("/volume_meter.png");
			volumeMeterGray = Image.createImage("/volume_meter_gray.png");
			saveIcon = Image.createImage("/save_icon.png");
			backIcon = Image.createImage("/back_icon.png");
			playIcon = Image.createImage("/play_icon.png");
			pauseIcon = Image.createImage("/pause_icon.png");
			audioAnim = Image.createImage("/audio_anim.png");
			loadingAnim = Image.createImage("/loading_anim.png");
			homeIcon = Image.createImage("/home.png");
			forwardArrow = Image.createImage("/forward_arrow.png");
			reverseArrow = Image.createImage("/reverse_arrow.png");
			headerBackground = Image.createImage("/hearder_remaining.png");
			logoImage = Image.createImage("/twiteract.png");
			loadingFrameWidth = loadingAnim.getWidth() / 8;
			audioFrameWidth = audioAnim.getWidth() / audioFrameCount;
		} catch (Exception e) {
		}
	}

	private void updateVolumeLevel() {
		volumeBarHeight = volumeControl.getLevel() * volumeMeterImage.getHeight() / 100;

	}

	/**
	 * Opens the configured media file on a background thread and starts
	 * playback. If the file is invalid an error message will be shown.
	 */

	private void openAndPlayInBackground() {
		volumeBarHeight = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = AppConfig.fileUrl;
					String mime = MimeTypes.getMimeType(url);
					mediaLocator = url;
					if (mime.equals("video/3gpp")) {
						mediaType = 1;
					} else if (mime.equals("audio/mpeg")) {
						mediaType = 2;
						audioFrame = loadingFrame = 0;
					}
					Logger.log("before open");
					openMedia(url);
					Logger.log("after open");
					if (volumeControl != null) {
						volumeControl.setLevel(defaultVolume);
					}
					if (player != null && pendingSeekTime != -1) {
						try {
							player.setMediaTime(pendingSeekTime);
							pendingSeekTime = -1;
						} catch (Exception e) {
						}
					}
					startPlayer();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	

	private int drawPlayPauseButton(Graphics g, int x) {
		if (player != null && player.getState() == Player.STARTED
				&& fastSpeed == 0) {
			g.drawImage(pauseIcon, x, screenHeight - rowHeight
					+ (rowHeight - pauseIcon.getHeight()) / 2, Graphics.TOP
					| Graphics.LEFT);
		} else {
			g.drawImage(playIcon, x,
					screenHeight - rowHeight
							+ (rowHeight - playIcon.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		x += playIcon.getWidth();
		return x;
	}

	private int drawVolumeControl(Graphics g, int x) {
		// Draw background gray rectangle
		g.drawImage(volumeMeterGray, x, screenHeight - rowHeight
				+ (rowHeight - volumeMeterImage.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);

		// Draw upward rising vu meter
		g.setClip(x, screenHeight - rowHeight
				+ (rowHeight - volumeMeterImage.getHeight()) / 2
				- volumeBarHeight + volumeMeterImage.getHeight(),
				volumeMeterImage.getWidth(), volumeBarHeight);
		g.drawImage(volumeMeterImage, x, screenHeight - rowHeight
				+ (rowHeight - volumeMeterImage.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);

		// reset clip
		g.setClip(0, 0, screenWidth, screenHeight);

		x += volumeMeterImage.getWidth() + 2;
		// draw speaker icon, the muted one when the level is zero
		
		if (0 == volumeBarHeight) {
			g.drawImage(volumeOffIcon, x,
					screenHeight - rowHeight
							+ (rowHeight - volumeOffIcon.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(volumeOnIcon, x,
					screenHeight - rowHeight
							+ (rowHeight - volumeOnIcon.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		x += volumeOffIcon.getWidth();
		return x;
	}

	private void drawNavigation(Graphics g) {
		if (landscape) {
			g.drawImage(backIcon,
					(screenWidth - backIcon.getWidth() - (2)), (rowHeight - backIcon.getHeight()) / 2, Graphics.TOP
							| Graphics.LEFT);
			if (errorOccurred || player == null) {
				return;
			}
			switch (mediaType) {
			case 1:
			case 2:
				g.drawImage(homeIcon,
						((screenWidth - homeIcon.getWidth() - (2))),
						(screenHeight - rowHeight
								+ (rowHeight - homeIcon.getHeight()) / 2),
						Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(saveIcon,
						((screenWidth - saveIcon.getWidth() - (2))),
						(screenHeight - rowHeight
								+ (rowHeight - saveIcon.getHeight()) / 2),
						Graphics.TOP | Graphics.LEFT);
				break;
			}
		} else {
			g.drawImage(
					backIcon,
					(screenWidth - backIcon.getWidth() - (2)),
					(screenHeight - rowHeight + (rowHeight - backIcon.getHeight()) / 2),
					Graphics.TOP | Graphics.LEFT);
			if (errorOccurred || player == null) {
				return;
			}
			switch (mediaType) {
			case 1:
			case 2:
				g.drawImage(homeIcon, (2),
						(screenHeight - rowHeight
								+ (rowHeight - homeIcon.getHeight()) / 2),
						Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(saveIcon, (2),
						(screenHeight - rowHeight
								+ (rowHeight - saveIcon.getHeight()) / 2),
						Graphics.TOP | Graphics.LEFT);
				break;
			}
		}
	}

	/**
	 * Draw control bar in the canvas. <br>
	 * [vu Meter] [ Play Time/Total Time ] [ Play | Pause ] [ Screen Position
	 * Bar ] [ Navigation ]
	 *
	 * @param g
	 */
	private void drawControlBar(Graphics g) {
		if (fullScreenVideo) {
			return;
		}
		// Clear screen with black color
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (landscape && mediaType == 1) {
			return;
		}
		
		g.setColor(0x444444);
		g.fillRect(0, 0, screenWidth, IconLoader.getImage(22).getHeight());
		for (int x = 0; x < screenWidth; x++) {
			g.drawImage(headerBackground, x, 0, Graphics.LEFT | Graphics.TOP);
		}
		// draw logo on top
		g.drawImage(logoImage,
				screenWidth - logoImage.getWidth(),
				0, Graphics.LEFT | Graphics.TOP);

		// Control bars (at the bottom)
		g.setFont(textFont);
		// White color
		g.setColor(0xFFFFFF);
		g.setFont(textFont);
		drawSpeedIndicator(g);
		 	
			g.setColor(0x202050);
			g.drawLine(-1, -1, 0 + progressWidth - 1, -1);
			g.drawLine(- 1, -1, - 1, 0 + videoAreaHeight - 1);
	
			g.setColor(0xdcdcdc);
			g.fillRect(- 1, progressY + 1, 0 + progressWidth - 1, 2);
			g.setColor(0x878787);
			g.fillRect(- 1, progressY + 3, 0 + progressWidth - 1, 2);
			
			g.setColor(0x444444);
			g.fillRect(0, progressY + 4 + 2 , screenWidth, (screenHeight - (progressY + 4)) / 2);
			
			g.setColor(0x000000);
			g.fillRect(0, progressY + 4 + 2 + (screenHeight - (progressY + 4)) / 2, screenWidth, (screenHeight - (progressY + 4)) / 2);
		
		if (errorOccurred) {
			drawErrorMessage(g);
			return;
		}
		

		if (player == null && !showLoading) {
			drawLoadingAnimation(g);
		}

		if (playbackThread != null && player != null) {

			// Progress bar length for the current position
			int playPos = positionToX(mediaPosition);

			// Draw the play progress bar, light red color
			g.setColor(0xFFB1B1);
			g.fillRect(1, progressY + 1, 0 + playPos + 4, 2);
			g.setColor(0xFF0000);
			g.fillRect(1, progressY + 3, 0 + playPos + 4, 2);

			// White color
			g.setColor(0xffffff);
			g.setFont(textFont);
			// Draw the current elapsed and total duration below the progress
			// bar
			g.drawString(
					formatTime(mediaPosition),
					screenWidth - backIcon.getWidth()- g.getFont().stringWidth(formatTime(mediaPosition)) - 10 - g.getFont().stringWidth("/" + formatTime(mediaDuration)),
					screenHeight - rowHeight + (rowHeight - fontHeight) / 2,
					Graphics.TOP | Graphics.LEFT);

			g.drawString(
					"/" + formatTime(mediaDuration),
					screenWidth - backIcon.getWidth()
							- g.getFont().stringWidth("/" + formatTime(mediaPosition)) - 10,
					screenHeight - rowHeight + (rowHeight - fontHeight) / 2,
					Graphics.TOP | Graphics.LEFT);

			int x = saveIcon.getWidth() + 5;
			x += 10;
			drawVolumeControl(g, x);

			x = (screenWidth - playIcon.getWidth()) / 2;
			drawPlayPauseButton(g, x);

			if (mediaType != 1) {
				drawAudioAnimation(g);
			}
		}

		drawNavigation(g);

	}

	private void drawSpeedIndicator(Graphics g) {
		// Calculate speed
		int absSpeed = fastSpeed;
		if (absSpeed < 0) {
			absSpeed = -absSpeed;
		}
		String speed = "" + 2 * absSpeed + "x";
		if (fastSpeed < 0) {
			// Reverse
			g.drawImage(reverseArrow, (2),
					(screenHeight - (progressY + 4) + (g.getFont().getHeight() - reverseArrow.getHeight()) / 2),
					Graphics.LEFT | Graphics.TOP);
			g.drawString(speed, (2) + reverseArrow.getWidth()
					+ 2, (screenHeight - (progressY + 4)), Graphics.TOP
					| Graphics.LEFT);
		} else if (fastSpeed > 0) {
			// Forward
			g.drawString(speed, (2) + reverseArrow.getWidth()
					+ 2, (screenHeight - (progressY + 4)), Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(forwardArrow,
					(2) + reverseArrow.getWidth()
							+ 2 + g.getFont().stringWidth(speed) + 2, (screenHeight
							- (progressY + 4) + (g.getFont().getHeight() - reverseArrow
							.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
		}
	}

	// Layout screen info.
	private void layoutScreen() {

		if (spriteRendering) {
			screenWidth = this.getHeight();
			screenHeight = this.getWidth();

			try {
				// Off-screen buffer drawn rotated through a sprite
				spriteBuffer = Image.createImage(screenWidth, screenWidth);
				spriteGraphics = spriteBuffer.getGraphics();
				videoSprite = new Sprite(spriteBuffer);
				videoSprite.setTransform(Sprite.TRANS_ROT90);
			} catch (Exception e) {
			}
		}

		progressY = screenHeight - 4 - 0 - rowHeight;
		
		progressWidth = screenWidth - 0;
		videoAreaHeight = screenHeight - 4 - 0 - rowHeight * 2;
	}

	/**
	 * Compute the length of the progress bar (in pixels) for the given media
	 * position (in microseconds).
	 *
	 * @param pos
	 *            Video position in microseconds.
	 */
	private int positionToX(long pos) {
		int x = 0;
		if (mediaDuration > 0) {
			x = (int) (pos * (progressWidth - 1 - 6) / mediaDuration);
		}
		return x;
	}

	/**
	 * Format the time value in mm:ss string format.
	 *
	 * @param microSecond
	 *            Video position in microseconds.
	 */
	private static String formatTime(long microSecond) {

		long second = microSecond / 1000000;

		String ret = "" + (second % 10);
		second /= 10;
		ret = "" + (second % 6) + ret;
		second /= 6;
		ret = "" + (second % 10) + ":" + ret;
		second /= 10;
		ret = "" + (second % 6) + ret;

		return ret;
	}

	/**
	 * Playback loop: tracks the media position and screen size and repaints.
	 */
	public final void run() {
		while (!exiting) {

			if (player == null) {
				try {
					Thread.sleep(1000);
					this.repaint();
				} catch (Exception e) {
				}
			}

			int canvasWidth = this.getWidth();
			if (previousWidth < canvasWidth) {
				landscape = true;
				onSizeChanged();
			} else if (previousWidth > canvasWidth) {
				landscape = false;
				onSizeChanged();
			}
			previousWidth = canvasWidth;
			
			try {
				if (player != null
						&& (player.getState() == Player.STARTED)) {
					mediaPosition = player.getMediaTime();
				}

				if (mediaType == 1) {
					// Video playback
					if (spriteRendering) {
						// In full screen video, don't repaint once 3 seconds
						// have elapsed since the last key press
						if (System.currentTimeMillis() - lastKeyTime > 3000
								&& fullScreenVideo) {
							// Do nothing
						} else {
							// Repaint the control strip only
							repaint(0, 0, (6) + rowHeight,
									(2) + progressWidth);
						}
					} else {
						// Repaint the control strip only
						repaint((-2) , progressY,
								(2) + progressWidth, (6)
										+ rowHeight);
					}
				} else {
					// Repaint everything
					repaint();
				}
				if(fastSpeed != 0) { 
					seekByFastSpeed(); 
				}
				String mime = MimeTypes.getMimeType(mediaLocator);
				if (mime.equals("video/3gpp")) {
					updateFullScreenVideo();
				}

				do {
					Thread.sleep(250);
				} while (player != null && paused);

			} catch (Exception ex) {
				if (mediaType != 1) {
					// Repaint text and buttons unless playing video.
					repaint();
				}
				break;
			}
		}
		playbackThread = null;
	}

	/**
	 * Handle mouse touch event on touch screen devices.
	 *
	 * @param x
	 *            X coordinate of the tap event.
	 * @param y
	 *            Y coordinate of the tap event.
	 */
	public final void pointerPressed(int x, int y) {
		
			if (player == null || mediaDuration == -1 || (seekLocked == true)) {
				return; // No player yet, or seeking is not supported
			}

			if (y < progressY || y >= progressY + 4) {
				return;
			}

			if (x < -2 || x > -2 + progressWidth) {
				return;
			}
			x--;
			if (x < 0) {
				x = 0;
			}
			if (x > progressWidth - 1 - 5) {
				x = progressWidth - 1 - 5;
			}

			long pos = (mediaDuration) * (x) / (progressWidth - 1 - 5); // In microseconds
			try {

				player.setMediaTime(pos);
				
			} catch (MediaException e) {
			}
			
	}

	public final void pointerDragged(int x, int y) {

		pointerPressed(x, y);
	}
	
	
	public final void openMedia(String url) {
		InputStream inputStream = null;
		FileConnection fc = null;
		try {
			Logger.log("before syn");
			synchronized (this) {

				// Attempt process media file in normal method first
				if (player == null) {
					try {
						if (exiting) {
							return;
						}
						Logger.log("before createPlayer");
						Logger.log("url " + url);
						player = Manager.createPlayer(url);
						Logger.log("after create player " + url);
					} catch (Exception ex) {
						// Process the media file as an InputStream
						try {
							fc = (FileConnection) Connector.open(url,
									Connector.READ_WRITE);
							inputStream = fc.openInputStream();
							player = Manager.createPlayer(inputStream,
									MimeTypes.getMimeType(url));
						} catch (Exception ee) {
							// Can't play this file type
							errorOccurred = true;
							repaint();
							return;
						}
					}
					player.addPlayerListener(this);
				}
			}

			Logger.log("before realize");
			player.realize();

			Logger.log("before videocontrol");
			videoControl = (VideoControl) player
					.getControl("VideoControl");
			if (videoControl != null) {
				try {
					Logger.log("before initdisplay sprite");
					

					videoControl.initDisplayMode(81, this);
					spriteRendering = true;
					layoutScreen();
				} catch (Exception e) {
					Logger.log("before initdisplay normal");
					
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
							this);
				}

				Logger.log("before getting source width");

				videoWidth = videoControl.getSourceWidth();
				videoHeight = videoControl.getSourceHeight();
				
				
				int areaWidth = progressWidth;
				int areaHeight = videoAreaHeight;
				
				int fitWidth = 0;
				int fitHeight = 0;
				
				Logger.log("before calc hight width");
			try{
				// Compute the offset and size of actual video
				if ((fitHeight = videoHeight * areaWidth / videoWidth) <= areaHeight) {
					// Real video fits width, with offset in y direction
					fitWidth = areaWidth;
				} else if ((fitWidth = videoWidth * areaHeight / videoHeight) <= areaWidth) {
					// Real video fits height, with offset in x direction
					fitHeight = areaHeight;
				} else {
					// Video fills the whole area
					fitWidth = areaWidth;
					fitHeight = areaHeight;
				}
			
			
			}
			catch(ArithmeticException e){
				Logger.log("arithmetic " +e.toString());
			}
			catch(Exception e){
				Logger.log("exception after arith "+e.toString());
			}
			
				videoWidth = fitWidth;
				videoHeight = fitHeight;
				// Get the distance relative to starting position in top left
				// corner
				videoX = 0 + (progressWidth - videoWidth) / 2;
				videoY = 0
						+ (videoAreaHeight - videoHeight) / 2
						+ (rowHeight);
	
				Logger.log("before setdisply");
				

				if (spriteRendering) {
					// Set position
					videoX = 0 + (progressWidth - videoWidth) / 2;
					videoY = 0
							+ (videoAreaHeight - videoHeight) / 2
							+ (rowHeight) + 4;
					videoControl.setDisplayLocation(videoY - 1, videoX);
					videoControl.setDisplaySize(videoHeight, videoWidth);
				} else {
					videoControl.setDisplayLocation(videoX, videoY);
					videoControl.setDisplaySize(videoWidth, videoHeight);
				}

				// Show the video screen so frames will be displayed on screen
				// when playback starts.
				videoControl.setVisible(true);

			}
			Logger.log("before control");
			Control[] supportedControls = player
					.getControls();
			for (int i = 0; i < supportedControls.length; i++) {
				if (supportedControls[i] instanceof VolumeControl) {
					volumeControl = (VolumeControl) supportedControls[i];
					updateVolumeLevel();
				}
			}
			Logger.log("before prefetch");
			player.prefetch();

			DeviceControl.setLights(0, 100);

			if (inputStream != null) {
				inputStream.close();
			}

		} catch (Exception e) {
			errorOccurred = true;
			Logger.log("error here"+e.toString());
			repaint();
			System.err.println(e);
			closePlayer();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fc != null) {
					fc.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public final void startPlayer() {
		if (player == null) {
			return;
		}

		try {

			mediaDuration = player.getDuration();
			player.start();
			this.serviceRepaints();
			

		} catch (Exception e) {
			closePlayer();
		}
	}

	
	private void closePlayer() {
		synchronized (this) {
			stopPlayer();
			if (player != null) {
				player.close();
				player = null;
			}
		}
	}

	private void stopPlayer() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException me) {
			}
		}
	}

	/**
	 * Implement the PlayerListener to receive player events. Handles the
	 * end-of-media, volume change and started events.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if (exiting) {
			closePlayer();
			return;
		}

		// Event may be END_OF_MEDIA Reposition back to start.
		if (event == PlayerListener.END_OF_MEDIA) {
			try {
				if (fullScreenVideo) {
					videoControl.setDisplaySize(videoHeight, videoWidth);
					videoControl.setDisplayLocation(videoY - 1, videoX);
					fullScreenVideo = false;
				}
			} catch (Exception e) {
			}
			try {

				mediaPosition = mediaDuration;
				this.player.setMediaTime(0);
				repaint();

			} catch (Exception me) {
			}
		} else if (event == PlayerListener.VOLUME_CHANGED) {
			updateVolumeLevel();
		} else if (event == PlayerListener.STARTED) {
			try {
				if (videoControl != null) {
					videoControl.setDisplayFullScreen(true);
				}
			} catch (Exception e) {
			}
		}
	}

	// ///////////////////////////////////////////
	// ///////////////// MIDlet lifecycle change
	// //////////////////////////////
	// //////////////////////////////////////////
	/**
	 * Called when the canvas is hidden. A running player is stopped and its
	 * position saved.
	 */
	public final void hideNotify() {
		pausePlayback();
	}

	/**
	 * Called when the canvas is shown again. The saved position is restored
	 * only if the player was playing previously.
	 */
	public final void showNotify() {
		resumePlayback();
	}

	private synchronized void pausePlayback() {
		// Pause playback.
		paused = true;

		// If player is started, save position and then stop.
		if (player != null
				&& player.getState() >= Player.STARTED) {
			if (seekLocked == false) {
				// Remember position only when
				// !seekLocked
				savedPosition = player.getMediaTime();
			}
			try {
				player.stop();
			} catch (Exception e) {
			}
			resumeOnShow = true;
		} else {
			resumeOnShow = false;
		}
	}

	private synchronized void resumePlayback() {
		paused = false;
		// Restore position only when it was previously playing.
		if (player != null && resumeOnShow) {
			try {
				try {
					
					if (seekLocked == false) {
						player.setMediaTime(savedPosition);
					}
				} catch (MediaException me) {
				}
			} catch (Exception e) {
			}
		}
		resumeOnShow = false;
	}

	
	// To full screen
	private boolean fullScreenVideo = false;

	/**
	 * Grow the video frame step by step to full screen once no key has been
	 * pressed for a while; restore the normal size when playback stops.
	 */
	private void updateFullScreenVideo() {
		
		// Grow the video while it is playing in sprite rendering mode
		if (spriteRendering && player != null
				&& player.getState() == Player.STARTED) {
			
			if (!fullScreenVideo
					&& System.currentTimeMillis() - lastKeyTime > 3000) {
			
				int h = videoControl.getDisplayWidth();
				int w = videoControl.getDisplayHeight();
				growStep *= 2;
				try {
					h = h < screenHeight ? h + growStep : screenHeight;
					w = w < screenWidth ? w + growStep : screenWidth;
					videoControl.setDisplaySize(h, w);
					videoControl.setDisplayLocation((screenHeight - h) / 2,
							(screenWidth - w) / 2);
					// Stop once the screen is filled
					if (h >= screenHeight && w >= screenWidth) {
						fullScreenVideo = true;
						growStep = 1; // Reset growth step
					}

				} catch (Exception e) {
					fullScreenVideo = true;
					growStep = 1; // Reset growth step
				}
			}
		} else {
			if (player == null || player.getState() == Player.STARTED) {
				return;
			}
			// Restore the normal video size when not playing
			try {
				if (videoControl != null) {
					videoControl.setDisplaySize(videoHeight, videoWidth);
					videoControl.setDisplayLocation(videoY - 1, videoX);
				}
				fullScreenVideo = false;
				growStep = 1;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Handles all keypress events
	 *
	 * @param keyCode
	 */
	public final void keyPressed(int keyCode) {
		if (errorOccurred) {
			if (keyCode == -7) { // right soft key
				if (!spriteRendering) {
					exit();
				}
			} else if (keyCode == -6) { // left soft key
				if (spriteRendering) {
					exit();
				}
			}
			return;
		}

		// Ignore keys while the video is growing to full screen
		if (growStep != 1) {
			return;
		}

		if (player != null) {
			if (player.getState() == Player.PREFETCHED
					&& getGameAction(keyCode) != Canvas.FIRE
					&& keyCode != -6 && keyCode != -7
					&& mediaType != 3) {
				return;
			}
		}
		lastKeyTime = System.currentTimeMillis();

		if (spriteRendering && fullScreenVideo
				&& getGameAction(keyCode) != Canvas.FIRE) {
			// Restore the normal video size and position
			try {
				videoControl.setDisplaySize(videoHeight, videoWidth);
				videoControl.setDisplayLocation(videoY - 1, videoX);
				fullScreenVideo = false;
				return;
			} catch (Exception e) {
			}
		}

		switch (keyCode) {
		// Check for soft buttons
		case -7: { // right soft key
			if (!spriteRendering) {
				exit();
			}
			break;
		}
		case -6: { // left soft key
			if (spriteRendering) {
				exit();
				return;
			}
			if (mediaType != 1 && mediaType != 2) {
				break;
			}
			try {
				player.stop();
				
				fastSpeed=0;
				if (!spriteRendering) {
					// Repaint only the speed indicator
					String speed = "" + (2 * fastSpeed);
					this.repaint(2, screenHeight - (progressY + 4),
							(2) + reverseArrow.getWidth() + 2
									+ textFont.stringWidth(speed + "xx")
									+ reverseArrow.getWidth() + 2,
							textFont.getHeight());
				}
				player.setMediaTime(0);
				player.start();
				
			} catch (Exception e) {
				
			}
			break;
		}
		}

		int gameKeyCode = getGameAction(keyCode);

		if (gameKeyCode == Canvas.FIRE) {
			try {
				if (player.getState() == Player.STARTED
						&& fastSpeed == 0) {
					player.stop();
				} else {
					player.start();
				}
				fastSpeed = 0;
				if (!spriteRendering) {
					// Repaint only the speed indicator
					String speed = "" + (2 * fastSpeed);
					this.repaint(2, screenHeight - (progressY + 4),
							(2) + reverseArrow.getWidth() + 2
									+ textFont.stringWidth(speed + "xx")
									+ reverseArrow.getWidth() + 2,
							textFont.getHeight());
				}
			} catch (Exception e) {
			}
		}

		if (spriteRendering) {
			// Screen is rotated: right/left change volume, up/down change speed
			if (gameKeyCode == Canvas.RIGHT) {
				if (volumeControl != null) {
					int volume = volumeControl.getLevel();
					volume += 10;
					volumeControl.setLevel(volume);
				}
			} else if (gameKeyCode == Canvas.LEFT) {
				if (volumeControl != null) {
					int volume = volumeControl.getLevel();
					volume -= 10;
					volumeControl.setLevel(volume);
				}
			} else if (gameKeyCode == Canvas.UP
					|| gameKeyCode == Canvas.DOWN) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastActionTime < 500) {
					return;
				}
				lastActionTime = currentTime;
				if (gameKeyCode == Canvas.DOWN) {
					increaseSpeed();
				} else if (gameKeyCode == Canvas.UP) {
					decreaseSpeed();
				}
			}
		} else {
			if (gameKeyCode == Canvas.UP) {
				if (volumeControl != null) {
					int volume = volumeControl.getLevel();
					volume += 10;
					volumeControl.setLevel(volume);
				}
			} else if (gameKeyCode == Canvas.DOWN) {
				if (volumeControl != null) {
					int volume = volumeControl.getLevel();
					volume -= 10;
					volumeControl.setLevel(volume);
				}
			} else if (gameKeyCode == Canvas.LEFT
					|| gameKeyCode == Canvas.RIGHT) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastActionTime < 500) {
					return;
				}
				lastActionTime = currentTime;
				if (gameKeyCode == Canvas.RIGHT) {
					increaseSpeed();
				} else if (gameKeyCode == Canvas.LEFT) {
					decreaseSpeed();
				}
			}
		}
	}

	

	///////////////////////////////////////////
	//////////// Paint method ///////////////
	/// ///////////////////////////////////////
	public final void paint(Graphics g) {
		if (fullScreenVideo) {
			// No need to paint since video enlarges to full screen
			return;
		}
		if (spriteRendering) {
			// Draw the control bar into the off-screen buffer
			drawControlBar(spriteGraphics);

			// Position the rotated sprite and paint it
			videoSprite.setPosition(screenHeight - screenWidth, 0);
			videoSprite.paint(g);
			return;
		}
		drawControlBar(g);
	}

	
	private int exit() {
		exiting = true;
		closePlayer();
		AppController.getInstance().refreshScreen();
		return 0;
	}

	
	private void drawLoadingAnimation(Graphics g) {
		if (player != null) {
			return;
		}
		// Paint only animation. The parameter "loadingFrame" indicates the
		// sub-region location of the whole image and this rectangle section
		// will be paint in the region
		g.setClip((screenWidth - loadingFrameWidth) / 2, (screenHeight - loadingAnim.getHeight()) / 2, loadingFrameWidth, loadingAnim.getHeight());
		g.drawImage(loadingAnim,
				(screenWidth - loadingFrameWidth) / 2 -
				loadingFrame * loadingFrameWidth,
				(screenHeight - loadingAnim.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);

		g.setClip(0, 0, screenWidth, screenHeight);

		loadingFrame++;
		if (loadingFrame >= loadingAnim.getWidth() / loadingFrameWidth) {
			// When a cycle is completed, reset to start again
			loadingFrame = 0;
		}
	}

	// Entertainment animation when playing audio
	private void drawAudioAnimation(Graphics g) {
		if (player == null) {
			return;
		}
		g.setClip((screenWidth - audioFrameWidth) / 2,
				(screenHeight - audioAnim.getHeight()) / 2, audioFrameWidth, audioAnim.getHeight());
		g.drawImage(audioAnim,
				(screenWidth - audioFrameWidth) / 2 -
				audioFrame * audioFrameWidth,
				(screenHeight - audioAnim.getHeight()) / 2, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);

		if (player.getState() == Player.STARTED) {
			++audioFrame;
			if (audioFrame >= audioAnim.getWidth() / audioFrameWidth) {
				// Wrap around after the last frame
				audioFrame = 0;
			}
		}
	}

	/**
	 * Draw error message in the center of screen.
	 *
	 * @param g
	 */
	private void drawErrorMessage(Graphics g) {

		if (spriteRendering) {
		}

		// Exit button icon
		g.drawImage(backIcon,
				(screenWidth - backIcon.getWidth() - (2)),
				(screenHeight - rowHeight
						+ (rowHeight - backIcon.getHeight()) / 2), Graphics.TOP
						| Graphics.LEFT);

		// Error message in center of screen
		g.setColor(0xFFFFFF);
		g.drawString(errorMessage, (screenWidth - g.getFont().stringWidth(errorMessage)) / 2,
				(screenHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
	}

	private void onSizeChanged() {
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		layoutScreen();
		this.repaint();
	}

	

	/**
	 * Seek media file for fast forward / rewind
	 */
	private void seekByFastSpeed() {
		if (seekLocked == true) {
			return;
		}

		if (player.getState() != Player.STARTED) {
			return;
		}

		long currentTime = player.getMediaTime();
		mediaPosition = currentTime; // Fetch current media position
		if (mediaDuration != -1 && currentTime != -1) {
			try {

				// Current time. (Unit: microseconds)
				player.stop(); // Stop the player before seeking
				long setTime;
				// Jump 2 * fastSpeed seconds
				setTime = currentTime + fastSpeed * 2000000;
				if (setTime >= mediaDuration) {
					setTime = mediaDuration - 100000;
					fastSpeed = 0;
				} else if (setTime <= 0) {
					fastSpeed = 0;
				}
				player.setMediaTime(setTime);
				player.start(); // Start after seeking
				repaint();
				Thread.sleep(700);
			} catch (MediaException ex) {
			} catch (Exception ex) {
			}
		}
	}

	private void increaseSpeed() {
		if (fastSpeed == 0) {
			fastSpeed = 1;
		} else if (fastSpeed >= 0 && fastSpeed < 32) { // Fast forward
			fastSpeed *= 2;
		} else if (fastSpeed <= 0 && fastSpeed >= -32) { // Fast backward
			fastSpeed /= 2;
		} // For other cases, do nothing
		if (fastSpeed == 0) {
			repaint();
		}
	}

	private void decreaseSpeed() {
		if (fastSpeed == 0) {
			fastSpeed = -1;
		} else if (fastSpeed >= 0 && fastSpeed <= 32) { // Fast forward
			fastSpeed /= 2;
		} else if (fastSpeed <= 0 && fastSpeed > -32) { // Fast backward
			fastSpeed *= 2;
		} // For other cases, do nothing
		if (fastSpeed == 0) {
			repaint();
		}
	}

}

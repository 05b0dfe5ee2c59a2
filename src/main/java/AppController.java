/*
 * Singleton controller for a MIDlet. It owns every screen, the three tweet timelines, a navigation
 * stack and the numbered steps that make up the UI and network flows. start() loads resources and
 * settings, shows the splash and builds all screens, then runs step 2 to pick the first real
 * screen. TaskThread runs one step either on a new thread (startTask, startTaskWithArgs) or on the
 * calling thread (runTaskNow). Steps chain by starting the next step number and by storing step
 * numbers in statusScreen.cancelStep and alertScreen.nextStep before showing those screens. Every
 * screen change goes through the stack methods while holding Display2.lock, and network calls are
 * passed on to session.client.
 */
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AppController
{
  /**
   * Created by getInstance; the constructor is private and only getInstance calls it, so this is
   * the same object as `this` inside start() and inside the steps.
   */
  public static AppController instance = null;

  /**
   * Normally the top element of screenStack. It is null before the first push and can be null
   * after a clear that empties the stack; refreshScreen dereferences it without a check.
   */
  private BaseScreen currentScreen;

  /**
   * Minimum time in milliseconds between the end of step 1 and the start of step 2; start() sleeps
   * for whatever part of it building the screens did not use.
   */
  private long splashDelayMs;

  public AlertScreen alertScreen;

  public InputScreen loginScreen;

  public RecordScreen homeScreen;

  /**
   * Filled by step 50 from the account response; its screen name becomes AppConfig.screenName.
   */
  public ApiResponse account;

  public MediaScreen timelineScreen;

  /**
   * Splash screen. Step 1 pushes it, and step 2 pops it and sets this field to null so the screen
   * can be garbage collected.
   */
  public AboutScreen loadingScreen;

  public RecordScreen replyScreen;

  /**
   * Progress screen shared by every network step. Each step sets cancelStep and prefix and calls
   * buildUi again before show(), because the previous step's values remain in place.
   */
  public ProgressScreen statusScreen;

  /**
   * String table loaded from the "UIResources" bundle; getString indexes into it.
   */
  private StringTable uiResources;

  public MainScreen postScreen;

  public InfoScreen fileBrowser;

  public UploadScreen uploadScreen;

  public PickerScreen pickerScreen;

  public AudioPreviewScreen previewScreen;

  public TextScreen textScreen;

  /**
   * Navigation stack of BaseScreen objects. pushScreen refuses duplicates, so a screen appears in
   * it at most once.
   */
  private Stack screenStack;

  public MIDlet midlet;

  /**
   * The most recently started TaskThread. Each start replaces it, so cancelTask can only flag the
   * latest task.
   */
  private TaskThread workerThread;

  public ResourceManager session;

  public VideoPlayerCanvas mainCanvas;

  /**
   * Timelines are tied to timelineScreen.currentIndex: friends is 0, public is 1 and user is 2.
   * Steps notify a timeline's listeners only when its index is the active one.
   */
  public TweetTimeline friendsTimeline;

  public TweetTimeline publicTimeline;

  public TweetTimeline userTimeline;

  /**
   * Filled by loadProperties with lowercased keys; getProperty reads it and needs loadProperties
   * to have run first.
   */
  public Hashtable properties;

  /**
   * Only the splash delay gets a real value here; every screen and model stays null until start()
   * builds it.
   */
  private AppController() {
    this.splashDelayMs = 3000;

    currentScreen = null;
    session = null;
    loginScreen = null;
    homeScreen = null;
    postScreen = null;
    timelineScreen = null;
    fileBrowser = null;

    loadingScreen = null;

    uploadScreen = null;
    previewScreen = null;

    account = null;
    mainCanvas = null;
    textScreen = null;

    statusScreen = null;

    replyScreen = null;

    pickerScreen = null;

    alertScreen = null;

    friendsTimeline = null;

    publicTimeline = null;

    userTimeline = null;
  }

  /**
   * Lazy creation. The first call builds the controller, and every later call returns the same
   * object.
   */
  public static AppController getInstance() {
    if (AppController.instance == null) {
      AppController.instance = new AppController();
    }
    return AppController.instance;
  }

  /**
   * Order matters: screenStack and session must exist before step 1 pushes the splash screen, and
   * Display2.init must run before any screen is constructed. An ApiException from the resource
   * bundle load stops start() before any UI exists.
   */
  public final void start(MIDlet midlet) throws ApiException {
    this.midlet = midlet;
    this.screenStack = new Stack();
    this.session = new ResourceManager();
    this.uiResources = this.session.loadBundle("UIResources");
    this.session.clear();

    // Display2 is set up before the first screen is created or pushed.
    Display2.init(this.midlet);
    try {
      ResourceFile resFile;
      // Settings come from the first entry listed in the bundled resource file. Any failure here
      // is only printed, and start() continues with whatever SettingsStore already holds.
      resFile = ResourceFile.open("/twiteract.res");

      byte[] arrayOfByte;
      arrayOfByte = resFile.read(resFile.list()[0]);

      SettingsStore.get().load(arrayOfByte);
    } catch (Exception localException) {
      localException.printStackTrace();
    }

    this.loadingScreen = new AboutScreen(this);
    // runTaskNow runs step 1 on this thread. The splash is therefore on the stack when this
    // returns, while step 72 (the update check) runs on its own thread in parallel with the rest
    // of start().
    runTaskNow(1);

    // Timing starts after the splash is shown, so the wait below covers only the time spent
    // building the models and screens.
    long time = System.currentTimeMillis();
    SettingsStore.get().state.ready = true;

    this.friendsTimeline = new TweetTimeline();
    this.publicTimeline = new TweetTimeline();
    this.userTimeline = new TweetTimeline();

    this.account = new ApiResponse();
    this.loginScreen = new InputScreen(this);
    this.homeScreen = new RecordScreen(this, 5);
    this.postScreen = new MainScreen(this);
    this.timelineScreen = new MediaScreen(this, this.friendsTimeline,
        this.publicTimeline, this.userTimeline);
    this.fileBrowser = new InfoScreen(this);
    this.uploadScreen = new UploadScreen(this);
    this.previewScreen = new AudioPreviewScreen(this);
    this.replyScreen = new RecordScreen(this, 4);
    this.pickerScreen = new PickerScreen(this);
    this.textScreen = new TextScreen(this);
    this.alertScreen = new AlertScreen(this);
    this.statusScreen = new ProgressScreen(this);
    // This is the first buildUi; each network step calls it again before showing the progress
    // screen.
    this.statusScreen.buildUi();

    long elapsed = 0;
    // Example: if building the screens took 1200 ms, the thread sleeps 3000 - 1200 = 1800 ms; if
    // it took 3000 ms or more, there is no sleep. An interrupted sleep is ignored.
    if ((elapsed = System.currentTimeMillis() - time) < this.splashDelayMs)
    {
      try
      {
        Thread.sleep(this.splashDelayMs - elapsed);
      }
      catch (Exception localException)
      {
      }
    }

    // Step 2 also runs synchronously, so start() returns only once the login or home screen has
    // been routed.
    instance.runTaskNow(2);
  }

  /* Parses "key: value" lines; lines starting with '#' are skipped. */
  public final void loadProperties(byte[] paramArrayOfByte)
  {
    // Each call replaces the table, so keys from an earlier load do not survive.
    this.properties = new Hashtable();
    try {
      boolean bool = false;
      StringBuffer localStringBuffer = new StringBuffer();
      int i = 0;
      // Each byte is appended as one char, so only single-byte text comes through as written. Byte
      // 10 or the end of the array ends a line; trim() then drops a trailing carriage return and
      // surrounding spaces.
      while (!bool) {
        // Reaching the array length sets bool before the index check below, and the ||
        // short-circuits, so the final line is flushed without reading past the end.
        if (i == paramArrayOfByte.length)
          bool = true;
        if (bool || paramArrayOfByte[i] == 10) {
          String str1;
          str1 = localStringBuffer.toString().trim();
          // Lines of 2 characters or fewer, comment lines and lines without a colon are dropped.
          // Example: "MIDlet-Version: 1.2.3" is stored as key "midlet-version" with value "1.2.3".
          // Only the first colon splits, and a repeated key keeps its last value.
          if ((!str1.startsWith("#")) && (str1.length() > 2) && (str1.indexOf(':') != -1)) {
            String str2 = str1.substring(0, str1.indexOf(':')).trim().toLowerCase();
            String str3 = str1.substring(str1.indexOf(':') + 1).trim();
            this.properties.put(str2 , str3);
          }
          localStringBuffer.setLength(0);
        } else {
          localStringBuffer.append((char)paramArrayOfByte[i]);
        }
        i++;
      }
    }
    catch (Exception localException)
    {
    }
  }

  private String getProperty(String paramString)
  {
    String str2;

    // Lookup is case-insensitive because loadProperties lowercased the stored keys.
    String str1 = (String)this.properties.get(paramString.toLowerCase());
    if (str1 != null) {
      str2 = str1;
    }
    else
    {
      // A missing key returns the key itself; for example getProperty("MIDlet-Version") with no
      // entry returns "MIDlet-Version", which then fails parseInt in step 72.
      str2 = paramString;
    }
    return str2;
  }

  public final String getString(int paramInt)
  {
    return this.uiResources.get(paramInt);
  }

  /*
   * Runs one numbered step of the UI/network flow. Step 35 leaves the
   * switch and continues with the code that finishes a media upload.
   */
  private final class TaskThread extends Thread
  {
    /**
     * Step number chosen by the caller; execute's switch dispatches on it.
     */
    private int action;

    /**
     * Step arguments; only steps 27, 30, 32, 35, 37, 40, 42, 45 and 53 read them, and the rest
     * pass null.
     */
    private Object[] args;

    /**
     * Set by cancel(). Steps check it after their blocking call returns and then leave without
     * touching screens or alerts, leaving the cancel step stored in statusScreen.cancelStep to
     * clean up.
     */
    private boolean cancelRequested;
    /**
     * The enclosing controller; all steps act on its shared screens and models.
     */
    private final AppController app;

    TaskThread(int paramInt, Object[] paramArrayOfObject)
    {
      this.app = AppController.this;
      this.cancelRequested = false;
      this.action = paramInt;
      this.args = paramArrayOfObject;
    }

    public final void cancel()
    {
      this.cancelRequested = true;
    }

    public final void run()
    {
      // When started as a thread this runs on the new thread; runTaskNow calls run() directly, so
      // the same code then runs on the caller's thread.
      execute(this.action, this.args);
    }

    /**
     * Most network steps follow a triple pattern: step N does the work with cancelStep N+1, N+1
     * resets session.client and redraws, and N+2 redraws after the error alert. An ApiException
     * with code 10 shows no alert; any other code shows its message with nextStep pointing at the
     * error step.
     */
    private void execute(int paramInt, Object[] paramArrayOfObject)
    {
      try {
        switch (paramInt)
        {
        case 1:
          // The update check in step 72 is started on a separate thread so the splash stays
          // visible while it runs.
          this.app.pushScreen(this.app.loadingScreen);
          this.app.startTask(72);
          return;
        case 2:
          // Step 2 can run again through step 59 after the splash was already released, hence the
          // null check.
          if (this.app.loadingScreen != null) {
            this.app.popScreensTo(this.app.loadingScreen);
            this.app.loadingScreen = null;
            System.gc();
          }

          // A saved token goes to the home screen only if it does not contain UI string 16, the
          // value storeToken writes; a null token or one holding that value sends the user to the
          // login screen.
          if ((AppConfig.authToken != null) &&
                  (AppConfig.authToken.indexOf(AppController.getInstance().getString(16)) == -1))
          {
            this.app.startTask(3);
          } else {
            this.app.pushScreen(this.app.loginScreen);
          }
          return;
        case 3:
          this.app.pushScreen(this.app.homeScreen);
          return;
        case 4:
          this.app.pushScreen(this.app.postScreen);
          return;
        case 7:
          this.app.pushScreen(this.app.fileBrowser);
          return;
        case 8:
          this.app.pushScreen(this.app.uploadScreen);
          return;
        case 9:
          // First friends-timeline load: pressing cancel leads to step 10, which resets the client
          // and ends the timeline screen's loading state.
          this.app.statusScreen.cancelStep = 10;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte1 = this.app.session.refreshFriendsTimeline();

            // On cancel the progress screen is left up; step 10, triggered by the cancel, resets
            // the client and redraws.
            if (this.cancelRequested) {
              return;
            }
            this.app.statusScreen.hide();

            // The timeline is parsed before timelineScreen is pushed, so the screen's first draw
            // already has data; listeners are notified after the push.
            this.app.friendsTimeline.parse(arrayOfByte1);
            this.app.pushScreen(this.app.timelineScreen);
            this.app.friendsTimeline.notifyListeners();
          } catch (ApiException localAppException1) {
            this.app.statusScreen.prefix = this.app.getString(39);

            // Only this first-load path calls finishLoading on an error, so the timeline screen
            // stops waiting before the alert appears.
            if (localAppException1.code != 10)
            {
              this.app.timelineScreen.finishLoading();

              this.app.alertScreen.nextStep = 11;
              this.app.alertScreen.show(this.app.getString(12), localAppException1.getMessage());
            }
          }
          return;
        case 10:
          this.app.session.client.reset();
          this.app.timelineScreen.finishLoading();
          this.app.refreshScreen();
          return;
        case 11:
          this.app.refreshScreen();
          return;
        // Refresh of the friends timeline while it may already be showing; only tab 0 redraws its
        // list.
        case 12:
          this.app.statusScreen.cancelStep = 13;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte2 = this.app.session.refreshFriendsTimeline();

            if (this.cancelRequested) {
              return;
            }
            this.app.statusScreen.hide();

            this.app.friendsTimeline.parse(arrayOfByte2);

            if (this.app.timelineScreen.currentIndex == 0)
            {
              this.app.friendsTimeline.notifyListeners();
            }
            this.app.statusScreen.prefix = this.app.getString(39);
            this.app.refreshScreen();
          } catch (ApiException localAppException2) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException2.code != 10)
            {
              this.app.alertScreen.nextStep = 14;
              this.app.alertScreen.show(this.app.getString(12), localAppException2.getMessage());
            }
          }
          return;
        case 13:
          this.app.session.client.reset();
          this.app.refreshScreen();
          return;
        case 14:
          this.app.refreshScreen();
          return;
        // Steps 15 and 18 share the public-timeline load, and 16/19 and 17/20 share its cancel and
        // error handling.
        case 15:
        case 18:
          this.app.statusScreen.cancelStep = 19;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte3 = this.app.session.refreshPublicTimeline();

            if (this.cancelRequested) {
              return;
            }
            this.app.statusScreen.hide();

            this.app.publicTimeline.parse(arrayOfByte3);

            if (this.app.timelineScreen.currentIndex == 1)
            {
              this.app.publicTimeline.notifyListeners();
            }
            this.app.refreshScreen();
          } catch (ApiException localAppException3) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException3.code != 10)
            {
              this.app.alertScreen.nextStep = 20;
              this.app.alertScreen.show(this.app.getString(12), localAppException3.getMessage());
            }
          }
          return;
        case 16:
        case 19:
          this.app.session.client.reset();
          this.app.refreshScreen();
          return;
        case 17:
        case 20:
          this.app.refreshScreen();
          return;
        // Steps 21 and 24 share the user-timeline load with cancel step 22 and error step 23.
        case 21:
        case 24:
          this.app.statusScreen.cancelStep = 22;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte4 = this.app.session.refreshUserTimeline();

            if (this.cancelRequested) {
              return;
            }
            this.app.statusScreen.hide();

            this.app.userTimeline.parse(arrayOfByte4);

            if (this.app.timelineScreen.currentIndex == 2)
            {
              this.app.userTimeline.notifyListeners();
            }
            this.app.refreshScreen();
          } catch (ApiException localAppException4) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException4.code != 10)
            {
              this.app.alertScreen.nextStep = 23;
              this.app.alertScreen.show(this.app.getString(12), localAppException4.getMessage());
            }
          }
          return;
        case 22:
        case 25:
          this.app.session.client.reset();
          this.app.refreshScreen();
          return;
        case 23:
        case 26:
          this.app.refreshScreen();
          return;
        // Media upload from a byte array: args are {field1, field2, update text, bytes}. The text
        // in args[2] is not used by the upload itself; it is forwarded to step 30 together with
        // the returned mediaId.
        case 27:
          this.app.statusScreen.cancelStep = 28;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte5 = this.app.postRequest((String)paramArrayOfObject[0],
                    (String)paramArrayOfObject[1], (String)paramArrayOfObject[2], (byte[])paramArrayOfObject[3]);

            if (this.cancelRequested) {
              return;
            }

            // The response must be a success envelope whose result holds "mediaId"; otherwise
            // parseJsonResponse throws and the error alert leads to step 29.
            JsonObject localJsonObject2 = AppController.parseJsonResponse(arrayOfByte5);

            String[] arrayOfString = new String[2];
            arrayOfString[0] = localJsonObject2.get("mediaId").toString();

            arrayOfString[1] = (String)paramArrayOfObject[2];

            // The follow-up runs on a new thread; this thread ends, and the progress screen stays
            // up for step 30.
            this.app.startTaskWithArgs(30, arrayOfString);
          }
          catch (ApiException localAppException5)
          {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException5.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 29;
              this.app.alertScreen.show(this.app.getString(12), localAppException5.getMessage());
            }
          }
          return;
        // Unlike step 10, this redraws first and resets the client afterwards.
        case 28:
          this.app.refreshScreen();
          this.app.session.client.reset();
          return;
        case 29:
          this.app.refreshScreen();
          return;
        // Posts the status update for the uploaded media. Example: args {"123", "hello"} becomes
        // postUpdate(123, "hello").
        case 30:
          try {
            // A percent of -1 is passed while the update is posted, and both client status
            // messages are set to string 22; resetStatusMessages below restores them on every path
            // that does not return early.
            this.app.statusScreen.setPercent(-1);

            this.app.session.client.request.connectingMessage =
                    this.app.getString(22);
            this.app.session.client.request.loadingMessage =
                    this.app.getString(22);

            int j = Integer.parseInt(paramArrayOfObject[0].toString());

            byte[] arrayOfByte6 = this.app.postUpdate(j,
                    paramArrayOfObject[1].toString());

            if (this.cancelRequested) {
              return;
            }
            this.app.statusScreen.hide();

            AppController.parseJsonResponse(arrayOfByte6);

            this.app.statusScreen.prefix = this.app.getString(39);

            Thread.sleep(500L);

            // After a successful post, a reply returns through step 62 to refresh the active
            // timeline; otherwise step 64 clears back through the post screen.
            if (AppConfig.replying)
            {
              this.app.alertScreen.nextStep = 62;
            }
            else
            {
              this.app.alertScreen.nextStep = 64;
            }
            this.app.alertScreen.show(this.app.getString(12), this.app.getString(18));
          } catch (ApiException localAppException7) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException7.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 31;
              this.app.alertScreen.show(this.app.getString(12), localAppException7.getMessage());
            }
          }
          catch (Exception localSleepException)
          {
            this.app.statusScreen.hide();
          }

          this.app.session.client.request.resetStatusMessages();
          return;
        case 31:
          this.app.refreshScreen();
          return;
        // Same upload flow as step 27, but the follow-up is step 35, which runs the code placed
        // after the switch.
        case 32:
          this.app.statusScreen.cancelStep = 33;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte7 = this.app.postRequest((String)paramArrayOfObject[0],
                    (String)paramArrayOfObject[1], (String)paramArrayOfObject[2], (byte[])paramArrayOfObject[3]);

            if (this.cancelRequested) {
              return;
            }
            JsonObject localJsonObject5 = AppController.parseJsonResponse(arrayOfByte7);

            String[] arrayOfString = new String[2];
            arrayOfString[0] = localJsonObject5.get("mediaId").toString();

            arrayOfString[1] = (String)paramArrayOfObject[2];

            this.app.startTaskWithArgs(35, arrayOfString);
          }
          catch (ApiException localAppException8)
          {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException8.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 34;
              this.app.alertScreen.show(this.app.getString(12), localAppException8.getMessage());
            }
          }
          return;
        case 33:
          this.app.session.client.reset();
          this.app.refreshScreen();
          return;
        case 34:
          this.app.refreshScreen();
          return;
        // Leaves the switch; the post-update code after it handles this step.
        case 35:
          break;
        case 36:
          this.app.refreshScreen();
          return;
        // Same upload flow as step 27, continuing in step 40.
        case 37:
          this.app.statusScreen.cancelStep = 38;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte9 = this.app.postRequest((String)paramArrayOfObject[0],
                    (String)paramArrayOfObject[1], (String)paramArrayOfObject[2], (byte[])paramArrayOfObject[3]);

            if (this.cancelRequested) {
              return;
            }
            JsonObject localJsonObject7 = AppController.parseJsonResponse(arrayOfByte9);

            String[] arrayOfString = new String[2];
            arrayOfString[0] = localJsonObject7.get("mediaId").toString();

            arrayOfString[1] = (String)paramArrayOfObject[2];

            this.app.startTaskWithArgs(40, arrayOfString);
          }
          catch (ApiException localAppException9)
          {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException9.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 39;
              this.app.alertScreen.show(this.app.getString(12), localAppException9.getMessage());
            }
          }
          return;
        case 38:
          this.app.refreshScreen();
          this.app.session.client.reset();
          return;
        case 39:
          this.app.refreshScreen();
          return;
        // Unlike step 30, this hides the progress screen before the cancel check, and on success
        // it redraws before the alert and goes to step 57 when not replying.
        case 40:
          try {
            this.app.statusScreen.setPercent(-1);

            this.app.session.client.request.connectingMessage =
                    this.app.getString(22);
            this.app.session.client.request.loadingMessage =
                    this.app.getString(22);

            int i = Integer.parseInt(paramArrayOfObject[0].toString());

            byte[] arrayOfByte10 = this.app.postUpdate(i,
                    paramArrayOfObject[1].toString());
            this.app.statusScreen.hide();

            if (this.cancelRequested) {
              return;
            }

            AppController.parseJsonResponse(arrayOfByte10);

            this.app.statusScreen.prefix = this.app.getString(39);
            this.app.refreshScreen();

            if (AppConfig.replying)
            {
              this.app.alertScreen.nextStep = 62;
            }
            else
            {
              this.app.alertScreen.nextStep = 57;
            }

            this.app.alertScreen.show(this.app.getString(12), this.app.getString(18));
          } catch (ApiException localAppException10) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException10.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 41;
              this.app.alertScreen.show(this.app.getString(12), localAppException10.getMessage());
            }
          }

          this.app.session.client.request.resetStatusMessages();
          return;
        case 41:
          this.app.refreshScreen();
          return;
        // Upload from a file: args[3] is a URL that Connector opens as a FileConnection, and the
        // other three args match step 27.
        case 42:
          this.app.statusScreen.cancelStep = 43;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            FileConnection connection = (FileConnection)Connector.open(paramArrayOfObject[3].toString());
            byte[] arrayOfByte11;
            try {
              arrayOfByte11 = this.app.uploadFile((String)paramArrayOfObject[0],
                    (String)paramArrayOfObject[1], (String)paramArrayOfObject[2], connection);
            } finally {
              // The connection is closed in finally, so it is released even when the upload
              // throws; the response is checked only afterwards.
              connection.close();
            }

            if (this.cancelRequested) {
              return;
            }
            JsonObject localJsonObject8 = AppController.parseJsonResponse(arrayOfByte11);

            String[] arrayOfString = new String[2];
            arrayOfString[0] = localJsonObject8.get("mediaId").toString();

            arrayOfString[1] = (String)paramArrayOfObject[2];

            this.app.startTaskWithArgs(45, arrayOfString);
          }
          catch (ApiException localAppException11)
          {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException11.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 44;
              this.app.alertScreen.show(this.app.getString(12), localAppException11.getMessage());
            }
          }
          return;
        case 43:
          this.app.refreshScreen();
          this.app.session.client.reset();
          return;
        case 44:
          this.app.refreshScreen();
          return;
        // Post-update for the file upload; when not replying, success returns through step 65 to
        // the upload screen.
        case 45:
          try {
            this.app.statusScreen.setPercent(-1);

            this.app.session.client.request.connectingMessage =
                    this.app.getString(22);
            this.app.session.client.request.loadingMessage =
                    this.app.getString(22);

            int i = Integer.parseInt(paramArrayOfObject[0].toString());

            byte[] arrayOfByte8 = this.app.postUpdate(i,
                    paramArrayOfObject[1].toString());
            this.app.statusScreen.hide();

            if (this.cancelRequested) {
              return;
            }

            AppController.parseJsonResponse(arrayOfByte8);

            this.app.statusScreen.prefix = this.app.getString(39);

            if (AppConfig.replying)
            {
              this.app.alertScreen.nextStep = 62;
            }
            else
            {
              this.app.alertScreen.nextStep = 65;
            }

            this.app.alertScreen.show(this.app.getString(12), this.app.getString(18));
          } catch (ApiException localAppException6) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException6.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 46;
              this.app.alertScreen.show(this.app.getString(12), localAppException6.getMessage());
            }
          }

          this.app.session.client.request.resetStatusMessages();
          return;
        case 46:
          this.app.refreshScreen();
          return;
        case 47:
          try {
            this.app.statusScreen.cancelStep = 48;
            this.app.statusScreen.buildUi();
            this.app.statusScreen.prefix = this.app.getString(20);
            this.app.statusScreen.show();
            String mediaUrl;
            // The local name is the text after the last '/'; for example "a/b/clip.txt" gives
            // "clip.txt", and a URL with no '/' keeps the whole string because lastIndexOf returns
            // -1 and substring starts at 0.
            String fileName = (mediaUrl = AppConfig.fileUrl).substring(mediaUrl.lastIndexOf('/') + 1, mediaUrl.length());
            byte[] arrayOfByte12 = this.app.downloadFile(AppConfig.fileUrl,
                    new StringBuffer().append(AppConfig.storagePath).append("tvider/").append(fileName).toString());
            if (this.cancelRequested) {
              return;
            }
            // The downloaded bytes are decoded with the platform default charset before the text
            // screen shows them.
            AppConfig.mediaContent = new String(arrayOfByte12);
            this.app.pushScreen(this.app.textScreen);
          } catch (ApiException localAppException12) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException12.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 49;
              this.app.alertScreen.show(this.app.getString(12), localAppException12.getMessage());
            }
          }
          return;
        case 49:
          this.app.refreshScreen();
          return;
        // Login: fetches the account, takes its screen name, and stores the Base64 credentials and
        // the user name through the session.
        case 50:
          this.app.statusScreen.cancelStep = 51;
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(20);
          this.app.statusScreen.show();
          try {
            byte[] arrayOfByte13 = this.app.fetchSessionData();
            this.app.statusScreen.hide();
            if (this.cancelRequested) {
              return;
            }
            this.app.account.parse(arrayOfByte13);
            AppConfig.screenName = this.app.account.getScreenName();
            // popScreensTo removes the login screen itself, so the home screen pushed below
            // replaces it rather than sitting on top of it.
            this.app.popScreensTo(this.app.loginScreen);
            // Basic-auth style "user:password" token, Base64 encoded
            String credentials = Base64.encode(new StringBuffer().append(AppConfig.screenName).append(":")
                    .append(AppConfig.password).toString().getBytes());
            this.app.session.storeCredentials(credentials.getBytes());
            this.app.session.storeUserName(AppConfig.screenName.getBytes());
            // hide() is called before the push so the home screen starts from its hidden state
            // when it enters.
            this.app.homeScreen.hide();
            this.app.pushScreen(this.app.homeScreen);
          } catch (ApiException localAppException13) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException13.code != 10)
            {
              this.app.alertScreen.nextStep = 52;
              this.app.alertScreen.show(this.app.getString(12), localAppException13.getMessage());
            }
          }
          return;
        case 51:
          this.app.session.client.reset();
          this.app.refreshScreen();
          return;
        case 52:
          this.app.refreshScreen();
          return;
        case 53:
          try {
            this.app.statusScreen.cancelStep = 54;
            this.app.statusScreen.buildUi();
            this.app.statusScreen.prefix = this.app.getString(20);
            this.app.statusScreen.show();
            // args[0] must be the tweet id as numeric text; a parse failure is caught only by the
            // outer handler and printed, with no alert.
            int code = Integer.parseInt(paramArrayOfObject[0].toString());
            byte[] arrayOfByte14 = this.app.retweet(code);
            this.app.statusScreen.hide();
            if (this.cancelRequested) {
              return;
            }
            AppController.parseJsonResponse(arrayOfByte14);
            this.app.statusScreen.prefix = this.app.getString(39);
            // A successful retweet shows string 23, and the alert then leads to step 66, which
            // refreshes the active timeline.
            this.app.alertScreen.nextStep = 66;
            this.app.alertScreen.show(this.app.getString(12), this.app.getString(23));
          } catch (ApiException localAppException14) {
            this.app.statusScreen.prefix = this.app.getString(39);
            if (localAppException14.code != 10)
            {
              if (this.cancelRequested) {
                return;
              }
              this.app.alertScreen.nextStep = 55;
              this.app.alertScreen.show(this.app.getString(12), localAppException14.getMessage());
            }
          }
          return;
        case 54:
          this.app.refreshScreen();
          this.app.session.client.reset();
          return;
        case 55:
          this.app.refreshScreen();
          return;
        case 56:
          this.app.pushScreen(this.app.previewScreen);
          return;
        case 57:
          this.app.clearScreensTo(this.app.previewScreen);
          return;
        // Downloads the media to storagePath + "tvider/" + fileName. A download error is only
        // printed, and the player canvas is still created and shown.
        case 58:
          try {
            this.app.statusScreen.buildUi();
            this.app.statusScreen.prefix = this.app.getString(19);
            this.app.statusScreen.show();
            byte[] arrayOfByte15 = this.app.downloadFile(AppConfig.fileUrl,
                    new StringBuffer().append(AppConfig.storagePath).append("tvider/").append(AppConfig.fileName).toString());
            if (this.cancelRequested) {
              return;
            }
            AppConfig.mediaContent = new String(arrayOfByte15);
          } catch (ApiException localAppException15) {
            localAppException15.printStackTrace();
          }
          this.app.mainCanvas = null;
          this.app.mainCanvas = new VideoPlayerCanvas();
          // The canvas is set directly on the Display, outside screenStack, so currentScreen does
          // not change.
          Display.getDisplay(this.app.midlet).setCurrent(this.app.mainCanvas);
          return;
        // Saves the token value, returns to the home screen by popping it (and anything above it)
        // off the stack, then reruns step 2's routing on a new thread.
        case 59:
          AppController.instance.storeToken();
          AppController.instance.popScreensTo(this.app.homeScreen);
          AppController.instance.startTask(2);
          return;
        case 60:
          this.app.replyScreen.hide();
          this.app.pushScreen(this.app.replyScreen);
          return;
        case 62:
          // The reply screen is popped off along with anything above it, and the screen now on top
          // is hidden and shown again so it redraws before the refresh.
          this.app.popScreensTo(this.app.replyScreen);
          this.app.currentScreen.onHide();
          this.app.currentScreen.onShow();
          // The active tab picks the refresh step: 0 runs 12, 1 runs 18 and 2 runs 24; any other
          // index refreshes nothing.
          if (this.app.timelineScreen.currentIndex == 0) {
            this.app.startTask(12);
            return;
          }
          if (this.app.timelineScreen.currentIndex == 1) {
            this.app.startTask(18);
            return;
          }
          if (this.app.timelineScreen.currentIndex == 2) {
            this.app.startTask(24);
            return;
          }
          return;
        case 63:
          this.app.pushScreen(this.app.pickerScreen);
          return;
        case 64:
          this.app.clearScreensTo(this.app.postScreen);
          return;
        case 65:
          this.app.clearScreensTo(this.app.uploadScreen);
          return;
        case 66:
          // After a retweet alert, the alert is dismissed and the timeline screen is hidden and
          // re-shown, then the active tab is refreshed as in step 62.
          this.app.alertScreen.cancel();
          this.app.timelineScreen.hide();
          this.app.timelineScreen.show();
          this.app.refreshScreen();
          if (this.app.timelineScreen.currentIndex == 0) {
            this.app.startTask(12);
            return;
          }
          if (this.app.timelineScreen.currentIndex == 1) {
            this.app.startTask(18);
            return;
          }
          if (this.app.timelineScreen.currentIndex == 2) {
            this.app.startTask(24);
            return;
          }
          return;
        // Pushes the timeline screen, then fills all three timelines in turn from the session's
        // load methods. One that fails gets status -2, and the loop continues with the next; only
        // the active tab's listeners are notified.
        case 67:
          this.app.pushScreen(this.app.timelineScreen);
          try {
            this.app.friendsTimeline.clear();
            byte[] arrayOfByte16 = this.app.session.loadFriendsTimeline();
            if (this.cancelRequested) {
              return;
            }
            this.app.friendsTimeline.parse(arrayOfByte16);
          } catch (ApiException localAppException16) {
            if (this.cancelRequested) {
              return;
            }
            this.app.friendsTimeline.status = -2;
          }
          if (this.app.timelineScreen.currentIndex == 0) {
            if (this.cancelRequested) {
              return;
            }
            this.app.friendsTimeline.notifyListeners();
          }
          try {
            this.app.publicTimeline.clear();
            byte[] arrayOfByte17 = this.app.session.loadPublicTimeline();
            if (this.cancelRequested) {
              return;
            }
            this.app.publicTimeline.parse(arrayOfByte17);
          } catch (ApiException localAppException17) {
            if (this.cancelRequested) {
              return;
            }
            this.app.publicTimeline.status = -2;
          }
          if (this.app.timelineScreen.currentIndex == 1) {
            if (this.cancelRequested) {
              return;
            }
            this.app.publicTimeline.notifyListeners();
          }
          try {
            this.app.userTimeline.clear();
            byte[] arrayOfByte18 = this.app.session.loadUserTimeline();
            if (this.cancelRequested) {
              return;
            }
            this.app.userTimeline.parse(arrayOfByte18);
          } catch (ApiException localAppException18) {
            if (this.cancelRequested) {
              return;
            }
            this.app.userTimeline.status = -2;
          }
          if (this.app.timelineScreen.currentIndex == 2) {
            if (this.cancelRequested) {
              return;
            }
            this.app.userTimeline.notifyListeners();
            return;
          }
          return;
        // Exit: shows string 55 on the progress screen, saves and closes AppStorage while ignoring
        // any error, then tells the platform the MIDlet is finished.
        case 70:
          this.app.statusScreen.buildUi();
          this.app.statusScreen.prefix = this.app.getString(55);
          this.app.statusScreen.hide();
          this.app.statusScreen.show();
          try {
            AppStorage.save();
            AppStorage.close();
          } catch (Exception localExitException) {
          }
          this.app.midlet.notifyDestroyed();
          return;
        case 71:
          this.app.session.client.reset();
          this.app.timelineScreen.finishLoading();
          this.app.refreshScreen();
          return;
        // Version check. Dots are removed and the remaining digits are compared as integers; for
        // example an installed "1.2.3" becomes 123, and a published "1.3.0" becomes 130, which is
        // greater and triggers an upgrade.
        case 72:
          // Compares the installed version with the published one; a newer one points the update URL at the .jad
          try {
            this.app.loadProperties(this.app.checkForUpdate());
            StringBuffer installedVersion = new StringBuffer(this.app.midlet.getAppProperty("MIDlet-Version").trim());
            int i1 = 0;
            for (int i2 = 0; i2 < installedVersion.length(); i2++) {
              // i1 is the index of the next dot; deleting it shifts the following characters left,
              // so the search resumes from the same index. Looping once per character is enough to
              // remove every dot.
              if ((i1 = installedVersion.toString().indexOf(".", i1)) != -1) {
                installedVersion.deleteCharAt(i1);
              }
            }
            StringBuffer latestVersion = new StringBuffer(this.app.getProperty("MIDlet-Version"));
            int i3 = 0;
            for (int i4 = 0; i4 < latestVersion.length(); i4++) {
              if ((i3 = latestVersion.toString().indexOf(".", i3)) != -1) {
                latestVersion.deleteCharAt(i3);
              }
            }
            // Any parse failure, including a missing property that getProperty returns as its own
            // key, lands in the catch below and leaves upgradeRequired unchanged.
            if (Integer.parseInt(latestVersion.toString()) > Integer.parseInt(installedVersion.toString())) {
              String jarUrl = this.app.getProperty("MIDlet-Jar-URL");
              // The last character of the jar URL is replaced with "d", so "app.jar" becomes
              // "app.jad".
              AppConfig.platformUrl = new StringBuffer().append(jarUrl.substring(0, jarUrl.length() - 1)).append("d")
                      .toString();
              AppConfig.upgradeRequired = true;
            }
          } catch (Exception localVersionException) {
            localVersionException.printStackTrace();
          }
          return;
        // Any step number without a case returns at once.
        default:
          return;
        }
        // Only step 35 reaches this point. It posts the update for the media from step 32; success
        // goes to step 62 when replying and to step 57 otherwise, and errors go to step 36.
        try {
          this.app.statusScreen.setPercent(-1);

          this.app.session.client.request.connectingMessage =
                  this.app.getString(22);
          this.app.session.client.request.loadingMessage =
                  this.app.getString(22);

          int i = Integer.parseInt(paramArrayOfObject[0].toString());

          byte[] arrayOfByte19 = this.app.postUpdate(i,
                  paramArrayOfObject[1].toString());

          if (this.cancelRequested) {
            return;
          }
          this.app.statusScreen.hide();

          AppController.parseJsonResponse(arrayOfByte19);

          this.app.statusScreen.prefix = this.app.getString(39);

          if (AppConfig.replying)
          {
            this.app.alertScreen.nextStep = 62;
          }
          else
          {
            this.app.alertScreen.nextStep = 57;
          }

          this.app.alertScreen.show(this.app.getString(12), this.app.getString(18));
        } catch (ApiException localAppException19) {
          this.app.statusScreen.prefix = this.app.getString(39);
          if (localAppException19.code != 10)
          {
            if (this.cancelRequested) {
              return;
            }
            this.app.alertScreen.nextStep = 36;
            this.app.alertScreen.show(this.app.getString(12), localAppException19.getMessage());
          }
        }

        // Restores the client's status messages that this block set to string 22.
        this.app.session.client.request.resetStatusMessages();
      } catch (Exception localException) {
        // Any exception not handled inside a step ends the step here and is only printed.
        localException.printStackTrace();
      }
    }
  }

  public final void startTask(int paramInt)
  {
    // Every call creates a new thread, and the previous thread keeps running unreferenced.
    this.workerThread = new TaskThread(paramInt, null);
    this.workerThread.start();
  }

  public final void startTaskWithArgs(int paramInt, Object[] paramArrayOfObject)
  {
    this.workerThread = new TaskThread(paramInt, paramArrayOfObject);
    this.workerThread.start();
  }

  /**
   * Calls run() rather than start(), so the step blocks the caller until it finishes; start()
   * relies on this for steps 1 and 2.
   */
  public final void runTaskNow(int paramInt)
  {
    this.workerThread = new TaskThread(paramInt, null);
    this.workerThread.run();
  }

  /**
   * Only sets the flag on the latest task. A blocking network call still runs to completion, and
   * the step returns after it.
   */
  public final void cancelTask()
  {
    if (this.workerThread != null) {
      this.workerThread.cancel();
    }
  }

  public final void pushScreen(BaseScreen paramBaseScreen)
  {
    // screens change while no paint or UI event runs (they hold Display2.lock too)
    synchronized (Display2.lock) {
    try
    {
      System.gc();
      // A screen that is already anywhere in the stack is ignored, so pushing it again neither
      // duplicates nor raises it.
      if (!this.screenStack.contains(paramBaseScreen))
      {
        if (this.currentScreen != null) {
          // The screen being left gets onStart and onShowing; the new screen gets only onEnter.
          this.currentScreen.onStart();
          this.currentScreen.onShowing();
        }

        this.currentScreen = null;
        this.currentScreen = paramBaseScreen;
        this.screenStack.push(this.currentScreen);
        this.currentScreen.onEnter();
      }
    }
    catch (Exception localException)
    {
      // An exception is printed, and the stack may be left partly updated.
      localException.printStackTrace();
    }
    }
  }

  /**
   * Needs at least two screens. With one, lastElement throws on the emptied stack; the exception
   * is caught and printed, and currentScreen is left null.
   */
  public final void popScreen()
  {
    synchronized (Display2.lock) {
    try
    {
      System.gc();
      this.currentScreen.onStart();
      this.currentScreen.onShowing();
      // The leaving screen releases its resources before it is dropped from the stack.
      this.currentScreen.releaseResources();

      this.currentScreen = null;
      this.screenStack.pop();
      this.currentScreen = (BaseScreen)this.screenStack.lastElement();
      // The screen revealed underneath gets onHide then onShow to redraw.
      this.currentScreen.onHide();
      this.currentScreen.onShow();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    }
  }

  /**
   * Pops every screen down to and including the target, releasing each one. Example: with [login,
   * home, timeline, reply], popScreensTo(timeline) removes reply and timeline and leaves home
   * current. A target not on the stack changes nothing.
   */
  public final void popScreensTo(BaseScreen paramBaseScreen)
  {
    synchronized (Display2.lock) {
    try
    {
      if (this.screenStack.contains(paramBaseScreen))
      {
        BaseScreen localBaseScreen = null;
        while (localBaseScreen != paramBaseScreen) {
          this.currentScreen = ((BaseScreen)this.screenStack.pop());
          localBaseScreen = this.currentScreen;
          this.currentScreen.onStart();
          this.currentScreen.onShowing();
          this.currentScreen.releaseResources();
        }

        // The new top gets no onHide or onShow here, unlike in clearScreensTo. If the stack ends
        // up empty, currentScreen stays pointing at the released target.
        if (!this.screenStack.empty())
          this.currentScreen = ((BaseScreen)this.screenStack.lastElement());
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    }
  }

  /**
   * Same popping as popScreensTo, but the revealed screen then gets onHide and onShow. An empty
   * stack makes lastElement throw; the exception is caught, and currentScreen stays null.
   */
  public final void clearScreensTo(BaseScreen paramBaseScreen)
  {
    synchronized (Display2.lock) {
    try
    {
      if (this.screenStack.contains(paramBaseScreen))
      {
        BaseScreen localBaseScreen = null;
        while (localBaseScreen != paramBaseScreen) {
          this.currentScreen = ((BaseScreen)this.screenStack.pop());
          localBaseScreen = this.currentScreen;
          this.currentScreen.onStart();
          this.currentScreen.onShowing();
          this.currentScreen.releaseResources();
          this.currentScreen = null;
        }
        this.currentScreen = ((BaseScreen)this.screenStack.lastElement());
        this.currentScreen.onHide();
        this.currentScreen.onShow();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    }
  }

  public final byte[] postRequest(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte)
          throws ApiException
  {
    // paramString3 is not passed to the client; steps 27, 32 and 37 forward it separately as the
    // update text.
    return this.session.client.uploadMedia(paramString1, paramString2, paramArrayOfByte);
  }

  public final byte[] uploadFile(String paramString1, String paramString2, String paramString3, FileConnection paramFileConnection)
          throws ApiException
  {
    // The caller owns the FileConnection and closes it, as step 42 does.
    return this.session.client.uploadMediaFile(paramString1, paramString2,
            paramFileConnection);
  }

  public final byte[] postUpdate(int mediaId, String message)
          throws ApiException
  {
    return this.session.client.postUpdate(mediaId, message);
  }

  public final byte[] retweet(int tweetId) throws ApiException
  {
    return this.session.client.retweet(tweetId);
  }

  public final byte[] checkForUpdate() throws ApiException {
    // Calls the static client method and does not go through the session, so step 72 can use it
    // during startup.
    return TwiteractClient.checkForUpdate();
  }

  public final byte[] downloadFile(String url, String path) throws ApiException {
    return this.session.client.download(url, path);
  }

  public final byte[] fetchSessionData() throws ApiException {
    return this.session.fetchAccount();
  }

  /**
   * Redraws the current screen; it needs currentScreen to be non-null.
   */
  public final void refreshScreen() {
    this.currentScreen.onShow();
  }

  public final void storeToken() {
    // Writes the bytes of UI string 16 as the saved login, the same value step 2 checks the token
    // for.
    this.session.savedLogin.save(getInstance().getString(16).getBytes());
  }

  public final void setProgress(int paramInt) {
    this.statusScreen.setPercent(paramInt);
  }

  public final void setStatusText(String paramString) {
    this.statusScreen.prefix = paramString;
  }

  /**
   * Unwraps the server's JSON envelope. For {"result":{"mediaId":5}} it returns the inner object,
   * and for {"error":{"errorMessage":"x"}} it throws an ApiException wrapping an Exception with
   * message "x".
   */
  public static JsonObject parseJsonResponse(byte[] paramArrayOfByte)
          throws ApiException
  {
    try
    {
      JsonObject localJsonObject2 = null;
      String str;
      // The bytes are decoded with the platform default charset.
      JsonObject localJsonObject1 = new JsonObject(new String(paramArrayOfByte));
      Object localObject1;
      if ((localObject1 = localJsonObject1.get("result")) == JsonObject.MISSING)
      {
        localJsonObject2 = (JsonObject)localJsonObject1.get("error");
        str = localJsonObject2.get("errorMessage").toString();
        throw new ApiException(new Exception(str));
      }

      localJsonObject2 = (JsonObject)localObject1;

      return localJsonObject2; } catch (ApiException localAppException) {
      // The error-envelope exception thrown above is rethrown unchanged.
      throw localAppException;
    } catch (AppException localParseException) {
    } catch (Exception localException) {
    }
    // Unparsable JSON, a result that is not an object, or an error without the expected fields all
    // end here as ApiException code 1.
    throw new ApiException(1);
  }
}

/*
 * Shows one of three timelines in one list (page 0 friendsTimeline, 1 publicTimeline, 2
 * userTimeline), switched with the left and right game keys. Each page has a list model and a
 * thumbnail loader in loaderThreads at the same index. switchPage resets the models and calls
 * loadItems, which picks loading text, a message or a filled list from the timeline's status and
 * starts the page's loader when there are rows. In onValue a negative value rebuilds the page and
 * a row index updates the row commands. actionPerformed copies the selected row into static
 * AppConfig fields, then asks the host to run a numbered task.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class MediaScreen extends BaseScreen2 implements ActionListener, IntListener {

	public TweetTimeline friendsTimeline;
	public TweetTimeline publicTimeline;
	public TweetTimeline userTimeline;

	public ItemListModel friendsItems;
	public ItemListModel publicItems;
	public ItemListModel userItems;

	/**
	 * On each key press previousIndex takes the old pendingIndex, then pendingIndex and
	 * currentIndex both take the new page. previousIndex is therefore the page being left, which
	 * restorePreviousPage returns to and switchPage pauses.
	 */
	public int pendingIndex = 0;
	public int previousIndex = 0;
	public int currentIndex = 0;
	public HeaderBar headerBar;
	public AppController host;
	public MenuItem openCommand;
	public MenuItem backCommand;
	public MenuItem replyCommand;
	public MenuItem refreshCommand;
	public MenuItem detailCommand;
	public MenuItem retweetCommand;
	public OptionList mediaList;
	public TextBlock messageLabel = null;
	public Label loadingLabel = null;
	/**
	 * One thumbnail loader per page, indexed 0, 1 and 2 like the pages; an entry stays null until
	 * that page's list is first filled with rows.
	 */
	public LoaderThread loaderThreads[] = new LoaderThread[3];

	/**
	 * Task number used to reload the current page: 12 for page 0, 18 for page 1, 24 for page 2,
	 * set by showCurrentPage and by the refresh command.
	 */
	public int commandId = 12;

	public MediaScreen(AppController host,
			TweetTimeline friendsTimeline,
			TweetTimeline publicTimeline,
			TweetTimeline userTimeline){

	       this.host = host;
	       this.friendsTimeline = friendsTimeline;
	       this.friendsTimeline.addListener(this);
	       this.publicTimeline = publicTimeline;
	       this.publicTimeline.addListener(this);
	       this.userTimeline = userTimeline;
	       this.userTimeline.addListener(this);

	        setLayout(new BorderLayout());
	        setScrollable(false);

	        backCommand = new MenuItem(host.getString(2));
	        detailCommand = new MenuItem(host.getString(7));
	        replyCommand = new MenuItem(host.getString(9));
	        retweetCommand = new MenuItem(host.getString(8));
	        openCommand = new MenuItem(host.getString(27));
	        refreshCommand = new MenuItem(host.getString(10));

	        addActionListener(this);
	        setItemFactory(new BaseScreen2.StyledItem());

	        // Left and right game keys both report to actionPerformed, which tells them apart by
	        // e.slot.
	        addGameKeyListener(Canvas.LEFT, this);

	        addGameKeyListener(Canvas.RIGHT, this);

	        loadingLabel = new Label(host.getString(57));
	        loadingLabel.getStyle().setTransparency(0);
	        loadingLabel.setAlignment(4);

            mediaList = new OptionList();
	        mediaList.setSmoothScrolling(false);
	        mediaList.orientation = 0;
	        // Every row is drawn by one ItemRow built with the width the screen reports at this
	        // point.
	        mediaList.setItemFactory(new ItemRow(getWidth()));
	        // Selection changes in the list reach onValue with the selected row index.
	        mediaList.addIndexListener(this);
	        mediaList.getStyle().setMarginAt(1, 0);
	        mediaList.getStyle().setMarginAt(3, 0);

	        headerBar = new HeaderBar(this, IconLoader.get(40));

	        // The three page models behave the same. setItems keeps the array and appends each
	        // element, so callers reset first or old rows remain. reset empties the model and
	        // nulls every slot of the kept array before dropping it.
	        publicItems = new ItemListModel() {
				public Object[] items = null;

				public void setItems(final Object[] anItems) {
					this.items = anItems;

					for (int i = 0; i < this.items.length; i++) {
						this.addItem(anItems[i]);
					}

				}

				public void reset() {
					super.removeAll();
					if (this.items != null) {
						for (int i = 0; i < this.items.length; i++) {
							this.items[i] = null;
						}
					}

					this.items = null;
				}

	        };

            // Same model as publicItems, used for page 0.
            friendsItems = new ItemListModel() {
				public Object[] items = null;

				public void setItems(Object[] anItems) {
					this.items = anItems;

					for (int i = 0; i < this.items.length; i++) {
						this.addItem(anItems[i]);
					}

				}

				public void reset() {
					super.removeAll();
					if (this.items != null) {
						for (int i = 0; i < this.items.length; i++) {
							this.items[i] = null;
						}
					}

					this.items = null;
				}

	        };

            // Same model again, used for page 2.
            userItems = new ItemListModel() {
				public Object[] items = null;

				public void setItems(Object[] anItems) {
					this.items = anItems;

					for (int i = 0; i < this.items.length; i++) {
						this.addItem(anItems[i]);
					}

				}

				public void reset() {
					super.removeAll();
					if (this.items != null) {
						for (int i = 0; i < this.items.length; i++) {
							this.items[i] = null;
						}
					}

					this.items = null;
				}

	        };

	      getSoftButton(1).addActionListener(this);

	      // One read-only text block is reused for the empty-timeline text, the failure text set
	      // in loadItems, and the exception case there.
	      messageLabel = new TextBlock(host.getString(38));
	      messageLabel.setEditable(false);
	      messageLabel.getPressedStyle().setTransparency(0);
	      messageLabel.getSelectedStyle().setTransparency(0);

	        setSmoothScrolling(true);

	}

	/**
	 * Empties all three models, places the header and the loading label, adds back, and shows the
	 * screen on page 0. The page-0 title icon is requested again after IconLoader.releaseAll.
	 */
	public void setup() {
        clearItems(friendsItems);
        clearItems(publicItems);
        clearItems(userItems);

		addComponent("North", headerBar);
		addComponent("Center", loadingLabel);
		addCommand(backCommand);

		this.currentIndex = 0;
		IconLoader.releaseAll();
		if(headerBar != null){
		headerBar.setTitleImage(IconLoader.get(40));
		}
		show();
	}

	/**
	 * The four row commands are removed before being added back, so they are re-added in a fixed
	 * order: refresh, retweet, reply, detail.
	 */
	private void showItemCommands() {
		removeCommand(this.refreshCommand);
		removeCommand(this.retweetCommand);
		removeCommand(this.replyCommand);
		removeCommand(this.detailCommand);

        setItemFactory(new BaseScreen2.StyledItem());
        addCommand(this.refreshCommand);
		addCommand(this.retweetCommand);
		addCommand(this.replyCommand);
		addCommand(this.detailCommand);
	}

	/**
	 * Tears the screen down: releases and empties the models, stops and drops every loader, clears
	 * the timelines and removes every component. currentIndex ends at -1, and onPause and onResume
	 * index loaderThreads with it, so setup has to set it back to 0 before they run again.
	 */
	public void onDestroy() {
		clearItems(friendsItems);
		clearItems(publicItems);
		clearItems(userItems);
		removeAllCommands();
		previousIndex = 0;
		pendingIndex = 0;
		currentIndex = -1;

		for(int i = 0; i < loaderThreads.length; i++){

			if(loaderThreads[i] != null){
				// release clears both flags and drops the loader's model and timeline references;
				// the array slot is nulled either way.
				loaderThreads[i].release();
			}
			loaderThreads[i] = null;
		}

		friendsTimeline.clear();
	    publicTimeline.clear();
	    userTimeline.clear();
		removeAll();
		System.gc();

		currentIndex = -1;

	}

	/**
	 * Calls release on every element and then resets the model; an empty model is left as it is.
	 * Each element must be a MediaItem or the cast throws.
	 */
	private static void clearItems(ItemListModel paramt) {
	      if (paramt.size() != 0) {
	    	   int count = paramt.size();
	    	   MediaItem item = null;
	    	   for(int i = 0; i < count; i++){
	    	      MediaItem myitem = (MediaItem)paramt.getItem(i);
	    		  item = myitem;
	    		  item.release();
	    	   }
	            paramt.reset();
	        }
	}

	public void onResume() {
		// Any reply state left in AppConfig is cleared when the screen returns, so a later post
		// does not reuse it.
		AppConfig.replying		= false;
		AppConfig.replyStatusId	= "";
		AppConfig.replyPrefix	= "";

		if(loaderThreads[this.currentIndex] != null){
			loaderThreads[this.currentIndex].paused = false;
		}

	}

	public void onPause() {
		// A paused loader finishes its current row and then sleeps in 2-second steps until it is
		// unpaused or stopped.
		if(loaderThreads[this.currentIndex] != null){
			loaderThreads[this.currentIndex].paused = true;
		}
	}

	public void onFocus() {
	}

	public void onLeave() {
	}

	public void onExit() {
	}

	// Loading was cancelled or has ended: the thumbnail loaders stop.
	public void finishLoading() {
		// cancel only clears running, so each loader exits at its next check, after the row it is
		// on.
		for (int i = 0; i < loaderThreads.length; i++) {
			if (loaderThreads[i] != null) {
				loaderThreads[i].cancel();
			}
		}
	}

	public void hideCommands() {
		removeCommand(this.refreshCommand);
		removeCommand(this.retweetCommand);
		removeCommand(this.replyCommand);
		removeCommand(this.detailCommand);
	}

	/**
	 * Checks page keys first, then back, retweet, reply, refresh, open, a list click and detail.
	 * It uses the timeline of the page shown before any key changes currentIndex.
	 */
	public void actionPerformed(Event e) {
		TweetTimeline data = null;

		System.gc();

		// data stays null when currentIndex is outside 0 to 2, for example -1 after onDestroy;
		// branches that read it then throw into their catch blocks.
		switch(this.currentIndex){
		case 0:{
			data = this.friendsTimeline;
			break;
		}

		case 1:{
			data = this.publicTimeline;
			break;
		}

		case 2:{
			data = this.userTimeline;
			break;
		}

		}

    // game keys 2 and 5 (left and right) cycle through the three pages
    if (e.slot == Canvas.LEFT) {

        // LEFT steps back with wrap-around: 0 goes to 2, 1 to 0, 2 to 1. The page being left is
        // recorded before switchPage rebuilds the list.
        switch(this.currentIndex){
        case 0:{
        	previousIndex = pendingIndex;
        	pendingIndex = 2;
        	this.currentIndex = this.pendingIndex;
        	switchPage();
           break;
        }

        case 1:{
        	previousIndex = pendingIndex;
        	pendingIndex = 0;
        	this.currentIndex = this.pendingIndex;

        	switchPage();

           break;
        }

        case 2:{
        	previousIndex = pendingIndex;
        	pendingIndex = 1;
        	this.currentIndex = this.pendingIndex;

        	switchPage();

           break;
        }

        }

    } else if(e.slot == Canvas.RIGHT) {

        // RIGHT steps forward: 0 goes to 1, 1 to 2, 2 wraps to 0.
        switch(this.currentIndex){
        case 0:{
        	previousIndex = pendingIndex;
        	pendingIndex = 1;
        	this.currentIndex = this.pendingIndex;
        	switchPage();
           break;
        }

        case 1:{
        	previousIndex = pendingIndex;
        	pendingIndex = 2;
        	this.currentIndex = this.pendingIndex;

            switchPage();

           break;
        }

        case 2:{
        	previousIndex = pendingIndex;
        	pendingIndex = 0;
        	this.currentIndex = this.pendingIndex;

        switchPage();

           break;
        }

        }

    }

			// Back cancels the host's current task, runs task 71 at once and asks the host to
			// clear screens down to this one.
			if (e.getCommand() == this.backCommand) {

				host.cancelTask();
				host.runTaskNow(71);
				host.clearScreensTo(this);
				return;

			}

			if(e.getCommand() == this.retweetCommand){
				StringBuffer sb = new StringBuffer();

                try {
                    String source;
                    // The selected row's id, as a string, is the single argument of task 53; for
                    // example, id 42 is passed as "42".
                    source = "" + data.getId(this.mediaList.getSelectedIndex());

                    sb = sb.append(source).append("");

                    Object[] params = new Object[1];
                    params[0] = sb.toString();
					host.startTaskWithArgs(53, params);
					return;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return;
			}

			if(e.getCommand() == this.replyCommand){

                try {

                        // Replying to one's own row shows a form built from strings 12 and 58
                        // instead. Otherwise AppConfig gets the status id and an "@" prefix such
                        // as "@user", and task 60 starts after the try block.
                        if(AppConfig.screenName.equals("" + data.getFromUser(this.mediaList.getSelectedIndex()))){

                        	createForm(host.getString(12), host.getString(58));
                        	return;

                        }else{

                     String fromUser = "" + data.getFromUser(this.mediaList.getSelectedIndex());

                     AppConfig.replyStatusId	= data.getStatusId(this.mediaList.getSelectedIndex());
                     AppConfig.replyPrefix	= "@" + fromUser;
                     AppConfig.replying		= true;
                        }
				} catch (Exception e1) {
					e1.printStackTrace();
				}

                host.startTask(60);
                return;

			}

			if(e.getCommand() == this.refreshCommand){

				Display2.getInstance().runLater(new Runnable() {
					public void run() {

					}
				});

				// The refresh task follows the page: 12, 18 or 24 for pages 0, 1 and 2. commandId
				// keeps its last value if currentIndex is outside that range.
				switch(this.currentIndex){
				case 0:{
					commandId = 12;
					break;
				}

				case 1:{
					commandId = 18;
					break;
				}

				case 2:{
					commandId = 24;
					break;
				}

				}

				host.startTask(this.commandId);

				return;
			}

			if(e.getCommand() == openCommand) {

				// Open starts task 63 with whatever AppConfig already holds.
				host.startTask(63);

			} else if (e.getSource() instanceof OptionList) {

				// A click on a row of page 2 does nothing.
				if (pendingIndex == 2) {
					return;
				}

				try
				{

					OptionList list = (OptionList)(e.getSource());

					// All media fields are cleared first, so if a getter throws part-way, the
					// later fields stay null instead of keeping the previous row's values.
					AppConfig.fileUrl = null;
					AppConfig.fileName = null;
					AppConfig.streamUrl = null;
					AppConfig.fileName = null;
					AppConfig.tweetText = null;
					AppConfig.thumbUrl = null;
					AppConfig.createdAt = null;
					AppConfig.fromUser = null;
					AppConfig.logUrl = null;
					AppConfig.mediaId = null;
					AppConfig.mediaType = null;

					AppConfig.fileUrl	= data.getFileUrl(list.getSelectedIndex());
					AppConfig.fileName	= data.getId(list.getSelectedIndex());
					AppConfig.streamUrl	= data.getStreamUrl(list.getSelectedIndex());
					AppConfig.tweetText 	= data.getTextTweet(list.getSelectedIndex());
					AppConfig.thumbUrl 	= data.getMobThumbUrl(list.getSelectedIndex());
					AppConfig.createdAt 	= data.getCreatedAt(list.getSelectedIndex());

					AppConfig.fromUser		= data.getFromUser(list.getSelectedIndex());

					AppConfig.logUrl 		= data.getLogUrl(list.getSelectedIndex());
					AppConfig.mediaId 		= data.getId(list.getSelectedIndex());
					AppConfig.mediaType  =  data.getSourceMediaType(list.getSelectedIndex());

					// fileName is rebuilt from the id and the extension taken from the file URL;
					// for example, id 42 with extension mp3 gives "42.mp3", replacing the bare id
					// set above.
					String ext = MimeTypes.getExtension(AppConfig.fileUrl);
					AppConfig.fileName = "" + data.getId(list.getSelectedIndex()) + "." + ext ;

					host.runTaskNow(63);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			} else if(e.getCommand() == detailCommand) {

				try
				{

					// Same copy as a list click, but it reads mediaList's selection and has no
					// page-2 guard.
					AppConfig.fileUrl = null;
					AppConfig.fileName = null;
					AppConfig.streamUrl = null;
					AppConfig.fileName = null;
					AppConfig.tweetText = null;
					AppConfig.thumbUrl = null;
					AppConfig.createdAt = null;
					AppConfig.fromUser = null;
					AppConfig.logUrl = null;
					AppConfig.mediaId = null;
					AppConfig.mediaType = null;

                    int num = this.mediaList.getSelectedIndex();

					AppConfig.fileUrl	= data.getFileUrl(num);
					AppConfig.fileName	= data.getId(num);
					AppConfig.streamUrl	= data.getStreamUrl(num);
					AppConfig.tweetText 	= data.getTextTweet(num);
					AppConfig.thumbUrl 	= data.getMobThumbUrl(num);
					AppConfig.createdAt 	= data.getCreatedAt(num);

					AppConfig.fromUser		= data.getFromUser(num);

					AppConfig.logUrl 		= data.getLogUrl(num);
					AppConfig.mediaId 		= data.getId(num);
					AppConfig.mediaType  =  data.getSourceMediaType(num);

					String ext = MimeTypes.getExtension(AppConfig.fileUrl);
					AppConfig.fileName = "" + data.getId(num) + "." + ext ;

					host.runTaskNow(63);
					return;

				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}

	}

	/**
	 * Puts the loading label back if it is absent, empties only the current page's model and sets
	 * commandId to that page's reload task. It loads nothing by itself.
	 */
	public void showCurrentPage() {

		if(getComponentIndex(this.loadingLabel) == -1){

			   addComponent("Center", loadingLabel);
		}

        switch(this.currentIndex){
        case 0:{
        	clearItems(this.friendsItems);

        	this.commandId = 12;
           break;
        }

        case 1:{

        	clearItems(this.publicItems);
        	this.commandId = 18;
        	break;
        }

        case 2:{
        	clearItems(this.userItems);

        	this.commandId = 24;

           break;
        }

        }

	}

	/**
	 * Returns both indices to the page left by the last key press. It does not call switchPage, so
	 * the list on screen is unchanged until something else rebuilds it.
	 */
	public void restorePreviousPage() {
		this.pendingIndex = this.previousIndex;
		this.currentIndex = this.pendingIndex;
	}

	/**
	 * Resets all three models and pauses the loader of the page being left. It then rebuilds the
	 * current page from its timeline, sets the matching header title icon, repaints and unpauses
	 * the new page's loader.
	 */
	public void switchPage() {

		friendsItems.reset();
		userItems.reset();
		publicItems.reset();

		if(loaderThreads[previousIndex] != null){
			loaderThreads[previousIndex].paused = true;
		}

        switch(this.currentIndex){
        case 0:{

        	friendsItems.reset();

            System.gc();
            loadItems(friendsItems, friendsTimeline, currentIndex);

        	headerBar.setTitleImage(IconLoader.get(40));
        	repaint();

           break;
        }

        case 1:{

        	publicItems.reset();
            System.gc();
            loadItems(publicItems, publicTimeline, currentIndex);

        	headerBar.setTitleImage(IconLoader.get(41));
        	repaint();
        	break;
        }

        case 2:{

        	// On page 2, once its timeline has rows, reply, retweet and detail are removed and
        	// only refresh is added.
        	setItemFactory(new BaseScreen2.StyledItem());
            userItems.reset();

            System.gc();
            loadItems(userItems, userTimeline, currentIndex);
             if(userTimeline.size() > 0){
                 removeCommand(this.replyCommand);
                 removeCommand(this.retweetCommand);
                 removeCommand(this.detailCommand);
                 addCommand(this.refreshCommand);
            }

        	headerBar.setTitleImage(IconLoader.get(59));

        	repaint();
           break;
        }

        }

        // After a key press pendingIndex equals currentIndex, so this resumes the loader of the
        // page just built.
        if(loaderThreads[pendingIndex] != null){
			loaderThreads[pendingIndex].paused = false;
		}

	}

	/**
	 * Chooses the page content from data.status. At -1 the loading label stays and every row
	 * command is removed. At -2 the failure text shows with refresh only. PARSED or -3 gives the
	 * empty text or the filled list. Any other status changes nothing.
	 */
	private void loadItems(ItemListModel items, TweetTimeline data, final int page) {

		try {

			// -1: nothing loaded yet, keep the loading label
			if(data.status== -1){

				if (getComponentIndex(loadingLabel) == -1) {

					addComponent("Center", loadingLabel);

				}

				removeCommand(this.replyCommand);
				removeCommand(this.retweetCommand);
				removeCommand(this.detailCommand);
				removeCommand(this.refreshCommand);

				return;

			}

			if(data.status == -2){

                String text = host.getString(52);

				messageLabel.setText(text);

				if (getComponentIndex(messageLabel) == -1) {
					addComponent("Center", messageLabel);
				}

				removeCommand(this.replyCommand);
				removeCommand(this.retweetCommand);
				removeCommand(this.detailCommand);
				addCommand(this.refreshCommand);
				return;

			}

			if(data.status == TweetTimeline.PARSED || data.status == -3){

               int _size = data.size();

               if(_size == 0){

            	   messageLabel.setText(host.getString(38));

            	   if (getComponentIndex(messageLabel) == -1) {
	               		addComponent("Center", messageLabel);
	                }

            	   removeCommand(this.replyCommand);
            	   removeCommand(this.retweetCommand);
            	   removeCommand(this.detailCommand);
            	   addCommand(this.refreshCommand);

		               return;
             }

               if(_size > 0){

                   // A single 50x50 loading icon is shared by every row until that page's loader
                   // replaces each row's image.
                   Image2 _loadingIcon = IconLoader.get(21).scale(50, 50);
                   Image2 _mediaType = null;

                   MediaItem _mediaItem = null;
                   MediaItem[] masterItems = new MediaItem[_size];

                   for (int i = 0; i < masterItems.length; i++) {
                	   _mediaType = null;
                	   // AUDIO, VIDEO and IMAGE get type icons 44, 45 and 46, and any other type
                	   // gets none. A null type makes compareTo throw, which ends in the catch
                	   // below.
                	   String _tweetType = data.getSourceMediaType(i);
                       if (_tweetType.compareTo("AUDIO") == 0) {
                            _mediaType = IconLoader.get(44);
                        } else if (_tweetType.compareTo("VIDEO") == 0) {
                            _mediaType = IconLoader.get(45);
                        } else if (_tweetType.compareTo("IMAGE") == 0) {
                            _mediaType = IconLoader.get(46);
                        }
                        // On page 2 the row title uses the media status in place of the sender,
                        // giving "status | created".
                        if(page == 2){
                        _mediaItem = new MediaItem(this, data.getMediaStatus(i), data.getCreatedAt(i), data.getTextTweet(i), _loadingIcon, _mediaType);
                        }else{
                        _mediaItem = new MediaItem(this, data.getFromUser(i), data.getCreatedAt(i), data.getTextTweet(i), _loadingIcon, _mediaType);
                        }
                        masterItems[i] = _mediaItem;
                    }

                   // setItems appends, which relies on switchPage having reset all three models
                   // first.
                   items.setItems(masterItems);
                   mediaList.setModel(items);
                   mediaList.setSelectedIndex(0);
                   if (getComponentIndex(mediaList) == -1) {
                       addComponent("Center", mediaList);
                   }

                   // An older loader for this page is cancelled before the new one starts, so only
                   // the new loader continues past its next running check.
                   if(loaderThreads[page] != null){
                   loaderThreads[page].cancel();
                   loaderThreads[page] = null;
                   }

                  // thumbnails are fetched in the background, one loader per page
                  loaderThreads[page] = new LoaderThread(items, data);
                  loaderThreads[page].start();
                   }

			}

		} catch (Exception ex) {

			// On any failure the message label is placed at the South edge with whatever text it
			// last held.
			if (getComponentIndex(messageLabel) == -1) {
				addComponent("South", messageLabel);
			}

			ex.printStackTrace();
		}

	}

	/**
	 * For a row index, showItemCommands first restores all four row commands, then each page
	 * adjusts them. A row with no sender loses reply, detail and retweet; the user's own row loses
	 * reply; any other sender gets reply at position 1. Page 2 always loses all three.
	 */
	public void onValue(final int index) {

		// a timeline was loaded (its status is negative): show the current page
		if (index < 0) {
			switchPage();
			return;
		}

		showItemCommands();

		try {
			String _fromUser = "";

			TweetTimeline data = null;

			switch(this.currentIndex){
			case 0:{
				data = this.friendsTimeline;

				// compareTo throws if AppConfig.screenName is null; the catch then leaves the
				// commands as showItemCommands set them.
				_fromUser = data.getFromUser(index);

				if (_fromUser == null) {

					removeCommand(this.replyCommand);
				removeCommand(this.detailCommand);
				removeCommand(this.retweetCommand);

				} else if (_fromUser != null && _fromUser.compareTo(AppConfig.screenName) == 0) {
					removeCommand(this.replyCommand);

					setItemFactory(new BaseScreen2.StyledItem());
				} else {
					addCommand(this.replyCommand, 1);
				}
				break;
			}

			case 1:{
				data = this.publicTimeline;

				_fromUser = data.getFromUser(index);

				if (_fromUser == null) {

					removeCommand(this.replyCommand);
				removeCommand(this.detailCommand);
				removeCommand(this.retweetCommand);

				} else if (_fromUser != null && _fromUser.compareTo(AppConfig.screenName) == 0) {

					removeCommand(this.replyCommand);

					setItemFactory(new BaseScreen2.StyledItem());
				} else {

					addCommand(this.replyCommand, 1);

				}

				break;
			}

			case 2:{

				removeCommand(this.replyCommand);
				removeCommand(this.detailCommand);
				removeCommand(this.retweetCommand);

				break;
			}

			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    public class LoaderThread extends Thread
    {
        /**
         * running stops the thread at its next check and paused holds it after the current row;
         * both are volatile because the UI thread writes them while this thread reads them.
         */
        public volatile boolean running, paused;
        public TweetTimeline source;
        public ItemListModel items;

        LoaderThread(ItemListModel items, TweetTimeline source)
        {
        	running = true;
        	paused = false;
            this.items = items;
            this.source = source;
        }

        public void run()
        {
		try {
				Thread.sleep(1000L);

	                   new java.io.ByteArrayOutputStream();

				Image2 _audioMediaType = IconLoader.get(43).scale(50, 50);
				Image2 _loadingIcon = IconLoader.get(21).scale(50, 50);

				// released while it waited: the screen is gone
				if (!running) {
					return;
				}
	            // The loop counts the timeline's rows and reads the model at the same index, which
	            // relies on loadItems having added exactly one MediaItem per timeline row, in
	            // order.
	            int size = source.size();

	           for(int i =0; i < size; i++) {
	            	System.gc();

						if (!running) {
							return;
						}

		                   MediaItem _mediaItem = (MediaItem)this.items.getItem(i);

		                   if(source.getSourceMediaType(i).compareTo("AUDIO") == 0){
		                	   _mediaItem.image = null;
		                	   _mediaItem.image = _audioMediaType;

		                   }else if(source.getSourceMediaType(i).compareTo("VIDEO") == 0 || source.getSourceMediaType(i).compareTo("IMAGE") == 0){

		                       Image2 largeImage = null;
		                       Image2 smallImage = null;

		                       String iconString = source.getMobThumbUrl(i);

		                       if(iconString != null && iconString.indexOf("http://") != -1){

		                       byte[] textureData = ImageCache.getInstance().downloadToCache(iconString, source.getId(i));

		                       // When no bytes come back, the row keeps the loading icon.
		                       if (textureData == null) {

		                    	   _mediaItem.image = null;
		                    	   _mediaItem.image = _loadingIcon;

		                       } else {

		                           try {
		                               // Decode or scale errors are ignored, so the row keeps its
		                               // current image.
		                               largeImage = Image2.createImage(textureData, 0, textureData.length);
		                               smallImage = MiscUtils.scaleToFit(largeImage, 50, 50);

		                        	   _mediaItem.image = null;
		                        	   _mediaItem.image = smallImage;

		                           } catch (Exception e) {
		                           }
		                       }

		                       }else{
		                    	   _mediaItem.image = null;
		                    	   _mediaItem.image = _loadingIcon;
		                       }

		                   }else{
		                	   _mediaItem.image = null;
		                	   _mediaItem.image = _loadingIcon;
		                   }

		                   // The list is repainted after every row so thumbnails appear one at a
		                   // time.
		                   if (mediaList != null) {
		                	   mediaList.repaint();
							}

	               // wait while the page is not shown
	               while (paused && running) {
					Thread.sleep(2000L);
				}

			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
        }

        /**
         * Stops the thread at its next running check and drops its model and timeline references.
         */
        public void release(){
        	paused = false;
	    	running = false;
	    	source = null;
	    	items = null;
        }

        /**
         * Only clears running; unlike release, it keeps the references, so the row being processed
         * completes normally.
         */
        public void cancel(){
        	running = false;
        }
    }

    /**
     * One renderer draws every row: createItem loads a MediaItem's title, type icon, text and
     * image into the same children and returns this container. Layout is fixed: a 50x50 thumbnail
     * at (4,4), the description to its right, and the name line below the thumbnail.
     */
    public final class ItemRow extends Container implements ItemFactory {
    	 public Label thumbnail = null;
         public Label nameLabel = new Label("Name");
         public TextBlock descriptionLabel = new TextBlock("description ", 2, 10);
        public Style selectedStyle = null;
        public Style nameStyle = null;
        public Style descStyle = null;
        private Label spacer = new Label("");

            public ItemRow(int width) {

                thumbnail = new Label("") {

                    // The thumbnail always reserves 50x50, the size the loaders scale thumbnails
                    // to.
                    public int getPreferredWidth() {

                        int pw = 50;

                        return pw;
                    }

                    public int getPreferredHeight() {

                        int ph = 50;

                        return ph;
                    }
                };

                Style base = new Style();
                base.setTransparency(0);
                base.setMargin(0, 0, 0, 0);
                base.setFont(Font2.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                nameStyle = new Style(base);
                nameLabel.setUnselectedStyle(nameStyle);
                nameLabel.truncate = true;
                selectedStyle = new Style(base);
                selectedStyle.setMarginAt(0, 2);
                selectedStyle.setBorderFlagged(Border.ofRadiusColor(2, 0), true);
                selectedStyle.setPadding(2, 2, 2, 2);
                selectedStyle.setMargin(4, 2, 4, 10);
                selectedStyle.setTransparency(255);
                selectedStyle.setBackgroundColor(0);
                thumbnail.setUnselectedStyle(selectedStyle);
                thumbnail.setSelectedStyle(selectedStyle);
                thumbnail.setVerticalAlignment(4);
                thumbnail.setAlignment(4);

                base = new Style(base);

                Font2 f = Font2.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
                base.setFont(f);
                base.setBorderFlagged(Border.create(), false);
                base.setTransparency(0);
                base.setMargin(0, 0, 0, 0);
                descStyle = new Style(base);
                descriptionLabel.setUnselectedStyle(descStyle);
                descriptionLabel.growByContent = false;
                descriptionLabel.setEditable(false);
                descriptionLabel.setFocusable(false);
                descriptionLabel.setAlignment(2);
                descriptionLabel.rows = 3;
                getSelectedStyle().setBackgroundColor(0xffffff);
                getSelectedStyle().setMargin(0, 0, 0, 0);

                spacer.getStyle().setBackgroundColorFlagged(18100, true);

                thumbnail.setX(4);
                thumbnail.setY(4);

                // The description starts 10 pixels right of the thumbnail, at x 60. Its width
                // leaves 14 pixels at the right edge: with width 240, 240 - 60 - 14 = 166.
                descriptionLabel.setX(thumbnail.getPreferredWidth() + 10);
                descriptionLabel.setY(0);

                nameLabel.setX(0);

                // The name line sits 2 pixels below the 50-pixel thumbnail, at y 52.
                nameLabel.setY(thumbnail.getPreferredHeight() + 2);

                descriptionLabel.setPreferredWidth(width - descriptionLabel.getX() - 14);

                // The layout height is 50 plus the name height plus 2; a 14-pixel name line gives
                // 66, while the preferred height below gives 64.
                setLayout(new ScaleLayout(width, thumbnail.getPreferredHeight() + nameLabel.getPreferredHeight() + 2));
                setPreferredHeight(thumbnail.getPreferredHeight() + nameLabel.getPreferredHeight() );

                setPreferredWidth(width);

                addComponent(thumbnail);
                addComponent(descriptionLabel);
                addComponent(nameLabel);
            }

            /**
             * A non-MediaItem argument is swallowed by the catch, and the row keeps the previous
             * item's content.
             */
            public Item createItem(Object o, int index, boolean selected) {
                try {
                    MediaItem item = (MediaItem) o;

                    nameLabel.setText(item.title);
                    nameLabel.setIcon(item.typeIcon);

                    descriptionLabel.setText(item.subtitle);

                     thumbnail.setIcon(item.image);

                    // The styles are shared by every row, so each call sets both colours. Selected
                    // rows get white text and a light blue name; other rows get black text and a
                    // dark grey name.
                    if(selected){
                    descStyle.setForegroundColorFlagged(0xffffff, true);
                    nameStyle.setForegroundColorFlagged(0xb7deff, true);
                    }else{
                       descStyle.setForegroundColorFlagged(0, true);
                    	nameStyle.setForegroundColorFlagged(0x2b2b2b, true);
                    }
                } catch (Exception e) {
                }

                return this;
            }

            public Item getFocusItem() {
                return spacer;
            }

            public void setFocus(boolean focus) {
                super.setFocus(focus);
            }

            /**
             * Limits drawing to the row and draws a one-pixel black line on its bottom edge. It
             * then draws icon 58 just right of the thumbnail, 4 pixels below the thumbnail's top.
             */
            public void paint(Graphics2 g) {
                super.paint(g);
                g.setColor(0);
                g.clipRect(getX(), getY(), getWidth(), getHeight());
                g.drawLine(getX(), getY() + getHeight() - 1, getX() + getWidth(), getY() + getHeight() - 1);

                g.drawImage(IconLoader.get(58), getX() + thumbnail.getX() + thumbnail.getWidth(), getY() + thumbnail.getY() + 4);
            }

	    }

}

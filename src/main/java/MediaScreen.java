public final class MediaScreen extends BaseScreen2 implements ActionListener, IntListener {

	public MediaSource photoSource;
	public MediaSource audioSource;
	public MediaSource videoSource;

	public ItemListModel photoItems;
	public ItemListModel audioItems;
	public ItemListModel videoItems;

	public int pendingIndex = 0;
	public int previousIndex = 0;
	public int currentIndex = 0;
	public HeaderBar headerBar;
	public AppController host;
	public MenuItem exitCommand;
	public MenuItem backCommand;
	public MenuItem openCommand;
	public MenuItem nextCommand;
	public MenuItem detailCommand;
	public MenuItem infoCommand;
	public OptionList mediaList;
	public TextBlock messageLabel = null;
	public Label loadingLabel = null;
	public LoaderThread loaderThreads[] = new LoaderThread[3];

	public int commandId = 12;

	public MediaScreen(AppController host,
			MediaSource photo,
			MediaSource audio,
			MediaSource video){

	       this.host = host;
	       this.photoSource = photo;
	       this.photoSource.addListener(this);
	       this.audioSource = audio;
	       this.audioSource.addListener(this);
	       this.videoSource = video;
	       this.videoSource.addListener(this);

	        a(new BorderLayout());
	        d(false);

	        backCommand = new MenuItem(host.getString(2));
	        detailCommand = new MenuItem(host.getString(7));
	        openCommand = new MenuItem(host.getString(9));
	        infoCommand = new MenuItem(host.getString(8));
	        exitCommand = new MenuItem(host.getString(27));
	        nextCommand = new MenuItem(host.getString(10));

	        a((ActionListener) this);
	        a((CellRenderer)new BaseScreen2.MenuRenderer());

	        a(2, this);

	        a(5, this);

	        loadingLabel = new Label(host.getString(57));
	        loadingLabel.a_5().f(0);
	        loadingLabel.l(4);

            mediaList = new OptionList();
	        mediaList.j(false);
	        mediaList.e = 0;
	        mediaList.a (new ItemRow(f()));
	        mediaList.a(this);
	        mediaList.a_5().b(1, 0);
	        mediaList.a_5().b(3, 0);

	        headerBar = new HeaderBar(this, IconLoader.get(40));

	        audioItems = new ItemListModel() {
				public Object[] items = null;

				public void setItems(final Object[] anItems) {
					this.items = anItems;

					for (int i = 0; i < this.items.length; i++) {
						this.a(anItems[i]);
					}

				}

				public void reset() {
					super.b_2();
					if (this.items != null) {
						for (int i = 0; i < this.items.length; i++) {
							this.items[i] = null;
						}
					}

					this.items = null;
				}

	        };

            photoItems = new ItemListModel() {
				public Object[] items = null;

				public void setItems(Object[] anItems) {
					this.items = anItems;

					for (int i = 0; i < this.items.length; i++) {
						this.a(anItems[i]);
					}

				}

				public void reset() {
					super.b_2();
					if (this.items != null) {
						for (int i = 0; i < this.items.length; i++) {
							this.items[i] = null;
						}
					}

					this.items = null;
				}

	        };

            videoItems = new ItemListModel() {
				public Object[] items = null;

				public void setItems(Object[] anItems) {
					this.items = anItems;

					for (int i = 0; i < this.items.length; i++) {
						this.a(anItems[i]);
					}

				}

				public void reset() {
					super.b_2();
					if (this.items != null) {
						for (int i = 0; i < this.items.length; i++) {
							this.items[i] = null;
						}
					}

					this.items = null;
				}

	        };

	      a_14(1).a(this);

	      messageLabel = new TextBlock(host.getString(38));
	      messageLabel.b(false);
	      messageLabel.c_4().f(0);
	      messageLabel.b_5().f(0);

	        j(true);

	}

	public void initLayout() {
        clearItems(photoItems);
        clearItems(audioItems);
        clearItems(videoItems);

		a("North", headerBar);
		a("Center", loadingLabel);
		d(backCommand);

		this.currentIndex = 0;
		IconLoader.reload();
		if(headerBar != null){
		headerBar.setTitleImage(IconLoader.get(40));
		}
		H();
	}

	private void updateCommands() {
		e(this.nextCommand);
		e(this.infoCommand);
		e(this.openCommand);
		e(this.detailCommand);

        a((CellRenderer)new BaseScreen2.MenuRenderer());
        d(this.nextCommand);
		d(this.infoCommand);
		d(this.openCommand);
		d(this.detailCommand);
	}

	public void clearState() {
		clearItems(photoItems);
		clearItems(audioItems);
		clearItems(videoItems);
		d_4();
		previousIndex = 0;
		pendingIndex = 0;
		currentIndex = -1;

		for(int i = 0; i < loaderThreads.length; i++){

			if(loaderThreads[i] != null){
				loaderThreads[i].release();
			}
			loaderThreads[i] = null;
		}

		photoSource.clear();
	    audioSource.clear();
	    videoSource.clear();
		M();
		System.gc();

		currentIndex = -1;

	}

	private static void clearItems(ItemListModel paramt) {
	      if (paramt.a() != 0) {
	    	   int count = paramt.a();
	    	   MediaItem item = null;
	    	   for(int i = 0; i < count; i++){
	    	      MediaItem myitem = (MediaItem)paramt.a(i);
	    		  item = myitem;
	    		  item.release();
	    	   }
	            paramt.reset();
	        }
	}

	public void resetSelection() {
		AppConfig.replying		= false;
		AppConfig.replyStatusId	= "";
		AppConfig.replyPrefix	= "";

		if(loaderThreads[this.currentIndex] != null){
			loaderThreads[this.currentIndex].paused = false;
		}

	}

	public void pauseLoader() {
		if(loaderThreads[this.currentIndex] != null){
			loaderThreads[this.currentIndex].paused = true;
		}
	}

	public void onEnter() {
	}

	public void onLeave() {
	}

	public void onExit() {
	}

	public void hideCommands() {
		e(this.nextCommand);
		e(this.infoCommand);
		e(this.openCommand);
		e(this.detailCommand);
	}

	public void a(Event e) {
		MediaSource data = null;

		System.gc();

		switch(this.currentIndex){
		case 0:{
			data = this.photoSource;
			break;
		}

		case 1:{
			data = this.audioSource;
			break;
		}

		case 2:{
			data = this.videoSource;
			break;
		}

		}

    // game keys 2 and 5 (left and right) cycle through the three pages
    if (e.a_3 == 2) {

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

    } else if(e.a_3 == 5) {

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

			if (e.a() == this.backCommand) {

				host.cancelTask();
				host.runTaskNow(71);
				host.clearScreensTo(this);
				return;

			}

			if(e.a() == this.infoCommand){
				StringBuffer sb = new StringBuffer();

                try {
                    String source;
                    source = "" + data.getId(this.mediaList.b_7());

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

			if(e.a() == this.openCommand){

                try {

                        if(AppConfig.screenName.equals("" + data.getFromUser(this.mediaList.b_7()))){

                        	a(host.getString(12), host.getString(58));
                        	return;

                        }else{

                     String accUrl = "" + data.getFromUser(this.mediaList.b_7());

                     AppConfig.replyStatusId	= data.getStatusId(this.mediaList.b_7());
                     AppConfig.replyPrefix	= "@" + accUrl;
                     AppConfig.replying		= true;
                        }
				} catch (Exception e1) {
					e1.printStackTrace();
				}

                host.startTask(60);
                return;

			}

			if(e.a() == this.nextCommand){

				Display2.a().c(new Runnable() {
					public void run() {

					}
				});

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

			if(e.a() == exitCommand) {

				host.startTask(63);

			} else if (e.a_2 instanceof OptionList) {

				if (pendingIndex == 2) {
					return;
				}

				try
				{

					OptionList _mediaList2 = (OptionList)(e.a_2);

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

					AppConfig.fileUrl	= data.getFileUrl(_mediaList2.b_7());
					AppConfig.fileName	= data.getId(_mediaList2.b_7());
					AppConfig.streamUrl	= data.getStreamUrl(_mediaList2.b_7());
					AppConfig.tweetText 	= data.getTextTweet(_mediaList2.b_7());
					AppConfig.thumbUrl 	= data.getMobThumbUrl(_mediaList2.b_7());
					AppConfig.createdAt 	= data.getCreatedAt(_mediaList2.b_7());

					AppConfig.fromUser		= data.getFromUser(_mediaList2.b_7());

					AppConfig.logUrl 		= data.getLogUrl(_mediaList2.b_7());
					AppConfig.mediaId 		= data.getId(_mediaList2.b_7());
					AppConfig.mediaType  =  data.getSourceMediaType(_mediaList2.b_7());

					String ext = MimeTypes.getExtension(AppConfig.fileUrl);
					AppConfig.fileName = "" + data.getId(_mediaList2.b_7()) + "." + ext ;

					host.runTaskNow(63);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			} else if(e.a() == detailCommand) {

				try
				{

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

                    int num = this.mediaList.b_7();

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

	public void showCurrentPage() {

		if(a_12(this.loadingLabel) == -1){

			   a("Center", loadingLabel);
		}

        switch(this.currentIndex){
        case 0:{
        	clearItems(this.photoItems);

        	this.commandId = 12;
           break;
        }

        case 1:{

        	clearItems(this.audioItems);
        	this.commandId = 18;
        	break;
        }

        case 2:{
        	clearItems(this.videoItems);

        	this.commandId = 24;

           break;
        }

        }

	}

	public void restorePreviousPage() {
		this.pendingIndex = this.previousIndex;
		this.currentIndex = this.pendingIndex;
	}

	public void switchPage() {

		photoItems.reset();
		videoItems.reset();
		audioItems.reset();

		if(loaderThreads[previousIndex] != null){
			loaderThreads[previousIndex].paused = true;
		}

        switch(this.currentIndex){
        case 0:{

        	photoItems.reset();

            System.gc();
            loadItems(photoItems, photoSource, currentIndex);

        	if (photoSource.size() > 0) {
        		updateCommands();

        	}

        	headerBar.setTitleImage(IconLoader.get(40));
        	o();

           break;
        }

        case 1:{

        	audioItems.reset();
            System.gc();
            loadItems(audioItems, audioSource, currentIndex);
            if (audioSource.size() > 0) {
            	updateCommands();
            }

        	headerBar.setTitleImage(IconLoader.get(41));
        	o();
        	break;
        }

        case 2:{

        	a((CellRenderer)new BaseScreen2.MenuRenderer());
            videoItems.reset();

            System.gc();
            loadItems(videoItems, videoSource, currentIndex);
             if(videoSource.size() > 0){
                 e(this.openCommand);
                 e(this.infoCommand);
                 e(this.detailCommand);
                 d(this.nextCommand);
            }

        	headerBar.setTitleImage(IconLoader.get(59));

        	o();
           break;
        }

        }

        if(loaderThreads[pendingIndex] != null){
			loaderThreads[pendingIndex].paused = false;
		}

	}

	private void loadItems(ItemListModel items, MediaSource data, final int page) {

		try {

			// -1: nothing loaded yet, keep the loading label
			if(data.loadState== -1){

				if (a_12(loadingLabel) == -1) {

					a("Center", loadingLabel);

				}

				e(this.openCommand);
				e(this.infoCommand);
				e(this.detailCommand);
				e(this.nextCommand);

				return;

			}

			if(data.loadState == -2){

                String text = host.getString(52);

				messageLabel.c(text);

				if (a_12(messageLabel) == -1) {
					a("Center", messageLabel);
				}

				e(this.openCommand);
				e(this.infoCommand);
				e(this.detailCommand);
				d(this.nextCommand);
				return;

			}

			if(data.loadState == -4 || data.loadState == -3){

               int _size = data.size();

               if(_size == 0){

            	   messageLabel.c(host.getString(38));

            	   if (a_12(messageLabel) == -1) {
	               		a("Center", messageLabel);
	                }

            	   e(this.openCommand);
            	   e(this.infoCommand);
            	   e(this.detailCommand);
            	   d(this.nextCommand);

		               return;
             }

               if(_size > 0){

                   Image2 _loadingIcon = IconLoader.get(21).c(50, 50);
                   Image2 _mediaType = null;

                   MediaItem _mediaItem = null;
                   MediaItem[] masterItems = new MediaItem[_size];

                   for (int i = 0; i < masterItems.length; i++) {
                	   String _tweetType = data.getSourceMediaType(i);
                       if (_tweetType.compareTo("AUDIO") == 0) {
                            _mediaType = IconLoader.get(44);
                        } else if (_tweetType.compareTo("VIDEO") == 0) {
                            _mediaType = IconLoader.get(45);
                        } else if (_tweetType.compareTo("IMAGE") == 0) {
                            _mediaType = IconLoader.get(46);
                        }
                        if(page == 2){
                        _mediaItem = new MediaItem(this, data.getMediaStatus(i), data.getCreatedAt(i), data.getTextTweet(i), _loadingIcon, _mediaType);
                        }else{
                        _mediaItem = new MediaItem(this, data.getFromUser(i), data.getCreatedAt(i), data.getTextTweet(i), _loadingIcon, _mediaType);
                        }
                        masterItems[i] = _mediaItem;
                    }

                   items.setItems(masterItems);
                   mediaList.a(items);
                   mediaList.l(0);
                   if (a_12(mediaList) == -1) {
                       a("Center", mediaList);
                   }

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

			if (a_12(messageLabel) == -1) {
				a("South", messageLabel);
			}

			ex.printStackTrace();
		}

	}

	public void a_10(final int paramInt) {

		updateCommands();

		try {
			String _fromUser = "";

			MediaSource data = null;

			switch(this.currentIndex){
			case 0:{
				data = this.photoSource;

				_fromUser = data.getFromUser(paramInt);

				if (_fromUser == null) {

					e(this.openCommand);
				e(this.detailCommand);
				e(this.infoCommand);

				} else if (_fromUser != null && _fromUser.compareTo(AppConfig.screenName) == 0) {
					e(this.openCommand);

					a((CellRenderer)new BaseScreen2.MenuRenderer());
				} else {
					a(this.openCommand, 1);
				}
				break;
			}

			case 1:{
				data = this.audioSource;

				_fromUser = data.getFromUser(paramInt);

				if (_fromUser == null) {

					e(this.openCommand);
				e(this.detailCommand);
				e(this.infoCommand);

				} else if (_fromUser != null && _fromUser.compareTo(AppConfig.screenName) == 0) {

					e(this.openCommand);

					a((CellRenderer)new BaseScreen2.MenuRenderer());
				} else {

					a(this.openCommand, 1);

				}

				break;
			}

			case 2:{

				e(this.openCommand);
				e(this.detailCommand);
				e(this.infoCommand);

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
        public boolean running, paused;
        public MediaSource source;
        public ItemListModel items;

        LoaderThread(ItemListModel paramt, MediaSource paramData)
        {
        	running = true;
        	paused = false;
            items = paramt;
            source = paramData;
        }

        public void run()
        {
		try {
				Thread.sleep(1000L);

	                   new ByteStream();

				Image2 _audioMediaType = IconLoader.get(43).c(50, 50);
				Image2 _loadingIcon = IconLoader.get(21).c(50, 50);

	            int size = source.size();

	           for(int i =0; i < size; i++) {
	            	System.gc();

						if (!running) {
							return;
						}

		                   MediaItem _mediaItem = (MediaItem)this.items.a(i);

		                   if(source.getSourceMediaType(i).compareTo("AUDIO") == 0){
		                	   _mediaItem.image = null;
		                	   _mediaItem.image = _audioMediaType;

		                   }else if(source.getSourceMediaType(i).compareTo("VIDEO") == 0 || source.getSourceMediaType(i).compareTo("IMAGE") == 0){

		                       Image2 largeImage = null;
		                       Image2 smallImage = null;

		                       String iconString = source.getMobThumbUrl(i);

		                       if(iconString != null && iconString.indexOf("http://") != -1){

		                       byte[] textureData = ImageCache.getInstance().fetch(iconString, source.getId(i));

		                       if (textureData == null) {

		                    	   _mediaItem.image = null;
		                    	   _mediaItem.image = _loadingIcon;

		                       } else {

		                           try {
		                               largeImage = Image2.a(textureData, 0, textureData.length);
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

		                   if (mediaList != null) {
		                	   mediaList.o();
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

        public void release(){
        	paused = false;
	    	running = false;
	    	source = null;
	    	items = null;
        }

        public void cancel(){
        	running = false;
        }
    }

    public final class ItemRow extends Container implements CellRenderer {
    	 public Label thumbnail = null;
         public Label nameLabel = new Label("Name");
         public TextBlock descriptionLabel = new TextBlock("description ", 2, 10);
        public Style selectedStyle = null;
        public Style nameStyle = null;
        public Style descStyle = null;
        private Label spacer = new Label("");

            public ItemRow(int width) {

                thumbnail = new Label("") {

                    public int h() {

                        int pw = 50;

                        return pw;
                    }

                    public int i() {

                        int ph = 50;

                        return ph;
                    }
                };

                Style base = new Style();
                base.f(0);
                base.b(0, 0, 0, 0);
                base.a(Font2.createSystemFont(32, 0, 8));
                nameStyle = new Style(base);
                nameLabel.b(nameStyle);
                nameLabel.n = true;
                selectedStyle = new Style(base);
                selectedStyle.b(0, 2);
                selectedStyle.a(Border.a(2, 0), true);
                selectedStyle.a(2, 2, 2, 2);
                selectedStyle.b(4, 2, 4, 10);
                selectedStyle.f(255);
                selectedStyle.a(0);
                thumbnail.b(selectedStyle);
                thumbnail.c(selectedStyle);
                thumbnail.m(4);
                thumbnail.l(4);

                base = new Style(base);

                Font2 f = Font2.createSystemFont(32, 1, 8);
                base.a(f);
                base.a(Border.b(), false);
                base.f(0);
                base.b(0, 0, 0, 0);
                descStyle = new Style(base);
                descriptionLabel.b(descStyle);
                descriptionLabel.l = false;
                descriptionLabel.b(false);
                descriptionLabel.g(false);
                descriptionLabel.l(2);
                descriptionLabel.h = 3;
                b_5().a(0xffffff);
                b_5().b(0, 0, 0, 0);

                spacer.a_5().a(18100, true);

                thumbnail.a_(4);
                thumbnail.b(4);

                descriptionLabel.a_(thumbnail.h() + 10);
                descriptionLabel.b(0);

                nameLabel.a_(0);

                nameLabel.b(thumbnail.i() + 2);

                descriptionLabel.c(width - descriptionLabel.d() - 14);

                a(new ScaleLayout(width, thumbnail.i() + nameLabel.i() + 2));
                d(thumbnail.i() + nameLabel.i() );

                c(width);

                a_11(thumbnail);
                a_11(descriptionLabel);
                a_11(nameLabel);
            }

            public Item a(Object o, int index, boolean selected) {
                try {
                    MediaItem item = (MediaItem) o;

                    nameLabel.c(item.title);
                    nameLabel.a(item.selectedImage);

                    descriptionLabel.c(item.subtitle);

                     thumbnail.a(item.image);

                    if(selected){
                    descStyle.d(0xffffff, true);
                    nameStyle.d(0xb7deff, true);
                    }else{
                       descStyle.d(0, true);
                    	nameStyle.d(0x2b2b2b, true);
                    }
                } catch (Exception e) {
                }

                return this;
            }

            public Item a_10() {
                return spacer;
            }

            public void i(boolean focus) {
                super.i(focus);
            }

            public void a(Graphics2 g) {
                super.a(g);
                g.a(0);
                g.a(d(), e(), f(), g_2());
                g.c(d(), e() + g_2() - 1, d() + f(), e() + g_2() - 1);

                g.a(IconLoader.get(58), d() + thumbnail.d() + thumbnail.f(), e() + thumbnail.e() + 4);
            }

	    }

}

/**
 * Background task that keeps doing work until the display is ready
 */
public abstract class BackgroundTask
{	
	/**
	 * Do some processing here. This is first run on a separate thread.
	 */
	public abstract void doWork();
	
	/**
	 * Callback for when the display is ready.
	 */
	public void onFinished() 
	{
	}
	
	public final void start()
	{
		if (!Display2.getInstance().isReady())
		{
			Display2.getInstance().runLater(new Runnable()
			{
				public final void run()
				{
				}
			});
		}

		// Start doWork thread
		new Thread(new Runnable()
		{
			public final void run() 
			{
				if (Display2.getInstance().isReady())
				{
					onFinished();
					return;
				}

				doWork();
				Display2.getInstance().runLater(this);
			}
		}).start();
	}
}

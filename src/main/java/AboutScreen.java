public final class AboutScreen extends BaseScreen2 implements ActionListener
{
	public  Image2			logo				= null;
	public	String			copyright			= "";
	public	String			version				= "";
	
	
	public AboutScreen(AppController appController) throws ApiException
	{
		try
		{
			logo = IconLoader.getImage(0);

		  copyright = "\u00A9" + appController.getString(49);

			version = appController.getString(48) + " " + appController.midlet.getAppProperty("MIDlet-Version");
		}
		catch (Exception ex)
		{
			// If any lookup throws, the fields not yet set keep their initial values (null logo,
			// empty strings), so paint still runs and simply skips the logo.
			return;
		}
	}
	

	public final void paint(Graphics2 g)
	{
		super.paint(g);
		
		// Paint logotype
		if(logo != null)
		{
			// Centering example: on a 240x320 screen a 100x60 logo lands at (70, 130); integer
			// division drops any odd pixel.
			int logoX = (getWidth() - logo.getWidth()) / 2;
			int logoY = (getHeight() - logo.getHeight()) / 2;
			g.drawImage(logo, logoX, logoY);
			
			// Paint small icon at the logo's top-right corner
			g.drawImage(IconLoader.getImage(25),
					(logoX + logo.getWidth() - IconLoader.getImage(25).getWidth()) - 5,
					logoY - (IconLoader.getImage(25).getHeight() ) + 5);
		}
		
		// Paint copyright text
		g.setColor(Palette.textColor);
		g.setColor(0);
		g.drawString(copyright, (getWidth() - g.font.stringWidth(copyright)) / 2,  // x
		                        getHeight() - g.font.getHeight());                  // y
		
		// Paint version information
		
		g.drawString(version,
		             (getWidth() - g.font.stringWidth(version)) / 2,              // x
		             getHeight() - g.font.getHeight() * 2 - 2);                   // y
	}
	

	public final void onEnter()
	{
		show();
	}
	

	public final void actionPerformed(Event event) { }
	

	public final void onKeyPressed(int keyCode) { }
	
	
	public final void onShowing() { }
	

	public final void onHide() { }
	

	public final void onStart() { }
	

	public final void onResume() { }
	
	
	public final void onLeave() { }
	
	
	public final void releaseResources()
	{
		// Clear references to static-kept data, so that no memory leaks can occur.
		setIcon((Image2)null);
		// With the logo null, the next paint skips both the logo and its corner icon.
		logo = null;
		
		// Release static resources
		IconLoader.releaseImage(0);
	}
	
	
	public final void onRestore()
	{
		super.onRestore();
	}
}

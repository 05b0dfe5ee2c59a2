import java.io.IOException;
import java.io.InputStream;

/**
 * Store for app resources
 */
public final class ResourceManager
{	
	public TwiteractClient fileReader;

	public AppConfig errorTable;

	private String locale = "en_US";

	public ResourceManager() throws ApiException
	{
		fileReader = new TwiteractClient();
		errorTable = new AppConfig();

		// load required common bundles
		loadErrorResources();
	}

	public final void clear()
	{
		errorTable.load();
	}

	/**
	 * Loads the error table from the current language bundle
	 * @throws ApiException
	 */
	private void loadErrorResources() throws ApiException
	{		
		StringTable table = loadBundle("ErrorResources");

		// hand the error table over
		ApiException.setResources(table);
	}

	/**
	 * Helper method for loading proper language files.
	 */
	public final StringTable loadBundle(String bundleName) throws ApiException
	{
		try
		{
			InputStream stream = getClass().getResourceAsStream(bundle(bundleName, locale));

			StringTable table = stream == null 
				? null
				: StringTable.load(bundleName, stream);

			return table; 
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new ApiException(e);
		}
	}	

	private static String bundle(String base, String locale)
	{
		return "/l10n/"+base+"_"+locale+".properties";
	}
	
	//=========================================================================

	public final byte[] fetchAccount() throws ApiException
	{
		return fileReader.verifyCredentials();
	}

	public final byte[] loadSecondary() throws ApiException
	{
		return fileReader.getPublicTimeline();
	}

	public final byte[] refreshSecondary() throws ApiException
	{
        return fileReader.refreshPublicTimeline();
	}

	public final byte[] loadPrimary() throws ApiException
	{
        return fileReader.getFriendsTimeline();
	}

	public final byte[] refreshPrimary() throws ApiException
	{
        return fileReader.refreshFriendsTimeline();
	}

	public final byte[] loadTertiary() throws ApiException
	{
        return fileReader.getUserTimeline();
	}

	public final byte[] refreshTertiary() throws ApiException
	{
        return fileReader.refreshUserTimeline();
	}

	public final void storeCredentials(byte[] value)
	{
        errorTable.setAuthToken(value);
	}

	public final void storeUserName(byte[] value)
	{
		errorTable.setScreenName(value);
	}
}

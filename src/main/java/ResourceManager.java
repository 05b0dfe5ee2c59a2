/*
 * Holds the API client and saved login settings and loads localized string tables from properties
 * files on the classpath. Construction creates both objects and then loads the error table,
 * handing it to ApiException. The timeline and account methods pass straight through to the client
 * and return its raw response bytes.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Store for app resources
 */
public final class ResourceManager
{	
	public TwiteractClient client;

	public AppConfig savedLogin;

	private String locale = "en_US";

	public ResourceManager() throws ApiException
	{
		// The client and saved login are created before the bundle load, so both exist even though
		// loading may then throw.
		client = new TwiteractClient();
		savedLogin = new AppConfig();

		// load required common bundles
		loadErrorResources();
	}

	public final void clear()
	{
		savedLogin.load();
	}

	/**
	 * Loads the error table from the current language bundle
	 * @throws ApiException
	 */
	private void loadErrorResources() throws ApiException
	{		
		// A missing bundle yields null here, which is passed on to ApiException unchanged.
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
			// A null stream means the file is absent; this returns null instead of throwing.
			InputStream stream = getClass().getResourceAsStream(bundle(bundleName, locale));

			StringTable table = stream == null 
				? null
				: StringTable.load(bundleName, stream);

			return table; 
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Read failures are wrapped so callers only handle ApiException.
			throw new ApiException(e);
		}
	}	

	private static String bundle(String base, String locale)
	{
		// For example, ErrorResources with en_US gives /l10n/ErrorResources_en_US.properties.
		return "/l10n/"+base+"_"+locale+".properties";
	}
	
	//=========================================================================

	public final byte[] fetchAccount() throws ApiException
	{
		return client.verifyCredentials();
	}

	public final byte[] loadPublicTimeline() throws ApiException
	{
		return client.getPublicTimeline();
	}

	public final byte[] refreshPublicTimeline() throws ApiException
	{
        return client.refreshPublicTimeline();
	}

	public final byte[] loadFriendsTimeline() throws ApiException
	{
        return client.getFriendsTimeline();
	}

	public final byte[] refreshFriendsTimeline() throws ApiException
	{
        return client.refreshFriendsTimeline();
	}

	public final byte[] loadUserTimeline() throws ApiException
	{
        return client.getUserTimeline();
	}

	public final byte[] refreshUserTimeline() throws ApiException
	{
        return client.refreshUserTimeline();
	}

	public final void storeCredentials(byte[] value)
	{
        savedLogin.setAuthToken(value);
	}

	public final void storeUserName(byte[] value)
	{
		savedLogin.setScreenName(value);
	}
}

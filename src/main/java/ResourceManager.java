import java.io.IOException;
import java.io.InputStream;

/**
 * Store for app resources
 */
public final class ResourceManager
{	
	public ProgressListener fileReader;

	public AppConfig errorTable;

	private String locale = "en_US";

	public ResourceManager() throws ApiException
	{
		fileReader = new ProgressListener();
		errorTable = new AppConfig();

		// load required common bundles
		loadErrorResources();
	}

	public final void clear()
	{
		errorTable.clear();
	}

	/**
	 * Loads the error table from the current language bundle
	 * @throws ApiException
	 */
	private void loadErrorResources() throws ApiException
	{		
		StringTable table = loadBundle("ErrorResources");

		// hand the error table over
		ApiException.validate(table);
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
				: StringTable.load(locale, stream);

			return table; 
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}	

	private static String bundle(String base, String locale)
	{
		return "/l10n/"+base+"_"+locale+".properties";
	}
	
	//=========================================================================

	public final byte[] readA() throws ApiException
	{
		return fileReader.readA();
	}

	public final byte[] readB() throws ApiException
	{
		return fileReader.readD();
	}

	public final byte[] readC() throws ApiException
	{
        return fileReader.readE();
	}

	public final byte[] readD() throws ApiException
	{
        return fileReader.readB();
	}

	public final byte[] readE() throws ApiException
	{
        return fileReader.readC();
	}

	public final byte[] readF() throws ApiException
	{
        return fileReader.readF();
	}

	public final byte[] readG() throws ApiException
	{
        return fileReader.readG();
	}

	public final void setA(byte[] value)
	{
        errorTable.setA(value);
	}

	public final void setB(byte[] value)
	{
		errorTable.setB(value);
	}
}

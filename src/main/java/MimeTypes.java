import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;

/**
 * Mime type helper class for J2ME
 */
public final class MimeTypes
{	
	// supported encodings by extension
	private static final Hashtable extensionToMime = new Hashtable();

	// preferred alternate mime type if running into device / server incompatibility
	private static final Hashtable mimeToAlternate = new Hashtable();

	private static final Hashtable extensionOverrides = new Hashtable();

	private static final Hashtable mimeToExtension = new Hashtable();

	// add supported encodings per device / onboard servers
	// add other supported encodings
	static
	{
		extensionToMime.put("3gp", new String[] { "video/3gpp" });		
		extensionToMime.put("gif", new String[] { "image/gif" });

		extensionToMime.put("wav", new String[] { "audio/wav" });
		extensionToMime.put("mp4", new String[] { "video/mp4" });

		extensionToMime.put("mp3", new String[] { "audio/mpeg" });
		extensionToMime.put("amr", new String[] { "audio/amr" });

		mimeToExtension.put("video/3gpp", "3gp");
		mimeToExtension.put("image/gif", "gif");
		mimeToExtension.put("audio/wav", "wav");
		mimeToExtension.put("video/mp4", "mp4");

		mimeToExtension.put("audio/mpeg", "mp3");
		mimeToExtension.put("audio/amr", "amr");

		// add mime type for extension helper
		extensionOverrides.put("jpg", "image/jpeg");
		extensionOverrides.put("jpeg", "image/jpeg");
		extensionOverrides.put("png", "image/png");
		extensionOverrides.put("gif", "image/gif");

		// add alternate mime types for a mime type
		// important for device / server compatibility issues
		mimeToAlternate.put("video/3gpp", new String[] { "audio/3gpp" });
		mimeToAlternate.put("image/jpg", new String[] { "image/jpeg" });

		// filter the supported content types from the device
		filterSupportedTypes();
	}

	// private constructor
	private MimeTypes() 
	{
	}

	private static void filterSupportedTypes()
	{	
		Object obj;
		
		// get supported types
		String[] supportedTypes = Manager.getSupportedContentTypes(null);
		
		// enumerate and filter
		Enumeration enu = extensionToMime.keys();

		// enumerate extensions
		while(enu.hasMoreElements())
		{
			// get obj for extension
			String ext = (String)enu.nextElement();

			// the value can be either a String object or a String[] array
			// treat according to that 
			
			if ((obj = extensionToMime.get(ext)) == null)
			{
				continue;
			}
				
			// foolproof
			if (obj instanceof String)
			{
				continue;
			}
			
			// process the array
			String[] array = (String[])obj;
			 
			// find first supported type
			boolean supported = false;
			
			// enumerate over the array
			for(int i=0; i<array.length; i++)
			{
				// enumerate over supported types and match with current one 
				for(int j=0; j<supportedTypes.length; j++)
				{
					// check if this type is supported 
					if (supportedTypes[j].toLowerCase().equals(array[i].toLowerCase()))
					{
						supported = true;
						break;
					}
				}
				
				// compatible one is found for this ext
				if (supported)
				{
					// replace the extension to mime mapping to compatible mime type
					extensionToMime.put(ext, array[i]);
					
					break;
				}
			}
		}

        // now cleanup array types from the filtered ones
		enu = extensionToMime.keys();

		// go ahead
		while(enu.hasMoreElements())
		{
			// get obj for extension
			String ext = (String)enu.nextElement();

			// the new value can be String object or String[] array
			// treat according to that

			if ((obj = extensionToMime.get(ext)) == null)
			{
				continue;
			}

			// foolproof
			if (obj instanceof String)
			{
				continue;
			}

			// remove this mapping from the table
			extensionToMime.remove(ext);
		}
	}

	/**
	 * Get mime type for the given filename
	 * @param fileName
	 * @return mime type, or null if not known
	 */
	public static String getMimeType(String fileName)
	{
		// foolproof
		if (fileName == null)
		{
			return null;
		}

		// get file extension
		int p = fileName.lastIndexOf('.');

		if (p == -1)
		{
			return null;
		}

		String ext = fileName.substring(p+1).toLowerCase();

		String mimeType = (String)extensionToMime.get(ext);

		// if mime type exist return it
		if (mimeType != null)
		{
			return mimeType;
		}

		// otherwise return the alternate from extension overrides
		return (String)extensionOverrides.get(ext);
	}

	public static String getExtension(String fileName)
	{
		// foolproof
		if (fileName == null)
		{
			return null;
		}

		// get file extension
		int p = fileName.lastIndexOf('.');

		if (p == -1)
		{
			return null;
		}

		String ext = fileName.substring(p+1).toLowerCase();

		return ext;
	}

	// return the valid extension for a mime type
	public static String getExtensionForMime(String mime)
	{
		return (String)mimeToExtension.get(mime);
	}
}

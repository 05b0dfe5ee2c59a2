/**
 * Returns a new DefaultPlatform on every createPlatform call.
 */
public final class PlatformFactory
{
	private static PlatformFactory instance = new PlatformFactory();
	
	public static Platform createPlatform()
	{
		return new DefaultPlatform();
	}
}

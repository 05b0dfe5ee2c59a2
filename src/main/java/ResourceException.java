/**
 * Checked exception with no message or cause; its type alone identifies the error.
 */
public final class ResourceException extends Exception
{
	public ResourceException()
	{
		super();
	}
}

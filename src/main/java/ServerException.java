/**
 * Thrown on an unexpected server response
 */
public final class ServerException extends Exception
{
	public ServerException()
	{
	}

	public ServerException(int errorCode)
	{
	}
}

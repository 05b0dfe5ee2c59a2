/**
 * Thrown when a network request does not complete (the base of
 * {@link CancelledException}). Not an IOException on purpose.
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {

		super(message);
	}
}

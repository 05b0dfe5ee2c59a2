/**
 * Thrown when the user cancels a running request.
 */
public final class CancelledException extends NetworkException {

	public CancelledException(String message) {

		super(message);
	}
}

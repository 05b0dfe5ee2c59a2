/**
 * The general purpose exception to be thrown on errors.
 */
public final class AppException extends Exception {

	/**
	 * Creates exception with message.
	 */
	public AppException(String message) {

		super(message);
	}

	/**
	 * Creates exception from supplied general exception.
	 */
	public AppException(Throwable cause) {

		super(cause.getMessage());
	}
}

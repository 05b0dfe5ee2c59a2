/*
 * Loads a resource over HTTP through HttpRequest, turning exceptions from get and post into
 * ApiException codes: 1 for connection, I/O and runtime failures, 7, 6 and 10 for resource, server
 * and network errors, and 11 for security errors, while an ApiException passes through unchanged.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public final class ResourceLoader extends HttpRequest {

	public ResourceLoader(String resource) {

		this.url = resource;
	}

	/**
	 * Load bytes, mapping failures to {@link ApiException} codes.
	 */
	public final byte[] get() throws ApiException {

		try {
			return super.get();

		} catch (Exception e) {

			// ConnectionNotFoundException is an IOException, so it is tested before the
			// IOException branch; both map to code 1.
			if (e instanceof ConnectionNotFoundException) {

				throw new ApiException(1);

			} else if (e instanceof ResourceException) {

				throw new ApiException(7);

			} else if (e instanceof ServerException) {

				throw new ApiException(6);

			} else if (e instanceof NetworkException) {

				throw new ApiException(10);

			} else if (e instanceof ApiException) {

				throw (ApiException) e;

			} else if (e instanceof SecurityException) {

				throw new ApiException(11);

			} else if (e instanceof IOException || e instanceof RuntimeException) {

				throw new ApiException(1);
			}
		}

		// Reached only when a caught exception matches no branch above; the caller then gets null.
		return null;
	}

	/**
	 * Load bytes from the given url, mapping failures to
	 * {@link ApiException} codes.
	 */
	public final byte[] post(String params) throws ApiException {

		try {
			return super.post(params);

		} catch (Exception e) {

			// Here IOException comes first and already covers ConnectionNotFoundException, with
			// the same code.
			if (e instanceof IOException) {

				throw new ApiException(1);

			} else if (e instanceof ConnectionNotFoundException) {

				throw new ApiException(1);

			} else if (e instanceof ResourceException) {

				throw new ApiException(7);

			} else if (e instanceof ServerException) {

				throw new ApiException(6);

			} else if (e instanceof NetworkException) {

				throw new ApiException(10);

			} else if (e instanceof ApiException) {

				throw (ApiException) e;

			} else if (e instanceof SecurityException) {

				throw new ApiException(11);

			} else if (e instanceof RuntimeException) {

				throw new ApiException(1);

			}
		}
		// Reached only when a caught exception matches no branch above; the caller then gets null.
		return null;
	}
}

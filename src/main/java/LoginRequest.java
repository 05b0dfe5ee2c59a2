import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Downloads a media file: GETs {@link #url} (the remote URL) and
 * saves it to {@link #path} (a file:/// path).
 */
public final class LoginRequest {

	/** Receives the status messages */
	public TwiteractClient client;
	/** URL to download */
	public String url;
	/** Local file URL to write */
	public String path;

	private ResourceLoader request = null;
	private boolean cancelled = false;

	/**
	 * Downloads the file and saves it.
	 * @return the downloaded bytes
	 */
	public final byte[] execute() throws ApiException {

		request = new ResourceLoader(url);
		request.listener = client;
		byte[] data = request.get();
		if (data == null) {
			throw new ApiException(1);
		}
		if (cancelled) {
			throw new ApiException(10);
		}

		FileConnection dir = null;
		FileConnection file = null;
		OutputStream out = null;
		try {
			dir = (FileConnection) Connector.open(path.substring(0, path.lastIndexOf('/') + 1));
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = (FileConnection) Connector.open(path);
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			out = file.openOutputStream();
			out.write(data);
		} catch (SecurityException se) {
			throw new ApiException(11);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new ApiException(7);
		} finally {
			try {
				if (out != null) out.close();
				if (file != null) file.close();
				if (dir != null) dir.close();
			} catch (IOException ioe) { ; }
		}
		return data;
	}

	public final void cancel() {

		cancelled = true;
		if (request != null) {
			request.cancel();
		}
	}

	public final void reset() {

		client = null;
		url = null;
		path = null;
		request = null;
	}
}

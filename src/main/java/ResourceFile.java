import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource bundle read from the jar. It holds one entry, named by
 * its path.
 */
public final class ResourceFile {

	private String name;
	private byte[] data;

	private ResourceFile(String name, byte[] data) {

		this.name = name;
		this.data = data;
	}

	/**
	 * Reads the resource.
	 * @throws IOException if there is no such resource
	 */
	public static ResourceFile open(String path) throws IOException {

		InputStream in = ResourceFile.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("Resource not found: " + path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			return new ResourceFile(path, out.toByteArray());
		} finally {
			in.close();
		}
	}

	public final String[] list() {

		return new String[] { name };
	}

	public final byte[] read(String entry) throws IOException {

		if (!name.equals(entry)) {
			throw new IOException("No entry " + entry);
		}
		return data;
	}
}

import java.io.IOException;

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

		return new ResourceFile(path, StringTable.readResource(path, ""));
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Class provides convenient access to string resources.
 */
public final class StringTable {

	private String name; // bundle name
	private Object[] values; // string resources

	private StringTable() {
	}

	private StringTable(String name, Object[] values) {

		this.name = name;
		this.values = values;
	}

	/**
	 * Return string value for specified key.
	 * 
	 * @param key
	 *            bundle key
	 * 
	 * @return keyed value or null if not found
	 */
	public final String get(int key) {

		return key >= 0 && key < values.length ? (String) values[key] : null;
	}

	/**
	 * Load resources from bundle.
	 * 
	 * Each value can be a pointer to an external file with the resource
	 * value. In this case, the name of the external file should be preceded
	 * by '@' sign.
	 * 
	 * @param name
	 *            bundle name
	 * @param stream
	 *            stream with resource contents. Each key=value pair on
	 *            separate line, keys are sequentially going from 0.
	 * @return string table object
	 * @exception IOException
	 *                in case of problems with input file
	 */
	public static StringTable load(String name, InputStream stream)
			throws IOException {

		return loadEntries(name, stream, "");
	}

	private static StringTable loadEntries(String bundleName,
			InputStream stream, String prefix) throws IOException {

		Vector vStrings = new Vector(); // created strings vector
		String line = null;
		int index = 0;
		int r;
		ByteArrayOutputStream buffer = null;

		try {

			buffer = new ByteArrayOutputStream();

			// the last line may end without a newline
			while ((r = stream.read()) != -1 || buffer.size() > 0) {
				if (r != -1 && r != '\n' && r != '\r') {
					buffer.write(r);
					continue;
				}

				line = buffer.toString();
				int idx = line.indexOf('=');

				if (idx != -1) {
					if (!line.substring(0, idx).equals(String.valueOf(index))) {
						throw new IOException("Index not sequential: "
								+ line.substring(0, idx));
					}

					String val = line.substring(idx + 1).trim();

					if (val.startsWith("@")) {
						vStrings.addElement(new String(readResource(
								val.substring(1), prefix)));

					} else {
						if (val.startsWith("\\@")) {
							val = val.substring(1);
						}

						vStrings.addElement(val);
					}
					index++;
				}

				buffer.reset();
			}

		} finally {
			if (buffer != null) {
				buffer.close();
			}

			if (stream != null) {
				stream.close();
			}
		}

		Object[] values = new Object[vStrings.size()];
		vStrings.copyInto(values);
		return new StringTable(bundleName, values);
	}

	static byte[] readResource(String extFile, String prefix)
			throws IOException {

		InputStream rdr = null; // resource stream
		byte[] data = null; // byte buffer to store data

		Class cl = new StringTable().getClass();

		String path = extFile.startsWith("/") ? extFile : (prefix + extFile);
		rdr = cl.getResourceAsStream(path);

		if (rdr == null) {
			throw new IOException("Resource can't be open: " + extFile);
		}

		byte[] buffer = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = 0;
		try {
			while ((size = rdr.read(buffer)) >= 0) {
				out.write(buffer, 0, size);
			}
		} finally {
			rdr.close();
		}

		data = out.toByteArray();
		return data;
	}

	/**
	 * Method toString. Convert the StringTable object to text.
	 * 
	 * @return StringTable object in text format.
	 */
	public final String toString() {
		StringBuffer text = new StringBuffer();
		text.append("Contents of resource bundle: " + name + "\n");
		for (int i = 0; i != values.length; i++) {
			text.append(i);
			text.append('=');
			text.append(values[i]);
			text.append('\n');
		}
		return text.toString();
	}
}

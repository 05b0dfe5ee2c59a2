/*
 * The parsing constructor reads '[' and then values separated by commas up to ']', each through
 * the shared Reader's readValue, so nested objects and arrays recurse into JsonObject's parser on
 * the same cursor. getObject checks the index and the type, and toString writes each element back
 * through JsonObject.write.
 */
import java.util.Vector;

/**
 * A JSON array, read by {@link JsonObject}'s parser.
 */
public final class JsonArray {

	/** The values in order */
	public Vector elements = new Vector();

	JsonArray(JsonObject.Reader in) throws AppException {

		in.expect('[');
		if (in.next() == ']') {
			return;
		}
		// The array is not empty, so the character next consumed is pushed back for readValue to
		// read.
		in.back();
		while (true) {
			elements.addElement(in.readValue());
			char c = in.next();
			if (c == ']') {
				return;
			}
			if (c != ',') {
				throw in.error("Expected , or ]");
			}
		}
	}

	public final int size() {

		return elements.size();
	}

	public final JsonObject getObject(int index) throws AppException {

		Object value = index >= 0 && index < elements.size() ? elements.elementAt(index) : null;
		if (value instanceof JsonObject) {
			return (JsonObject) value;
		}
		throw new AppException("Not an object at " + index);
	}

	public final String toString() {

		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JsonObject.write(elements.elementAt(i), sb);
		}
		return sb.append(']').toString();
	}
}

/*
 * Parses JSON text with the nested Reader, a cursor over one string that the JsonObject and
 * JsonArray constructors share, so nested values advance the same position; toString writes the
 * tree back through write and quote. Values are held as Java objects: String, Boolean, Integer or
 * Long for whole numbers, Double for numbers with a point or an exponent, and MISSING for JSON
 * null, which get also returns for absent keys. The typed getters throw AppException when the
 * value is absent or of another type.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A JSON object: parses JSON text and writes it back out.
 * Absent keys (and JSON null) read as {@link #MISSING}.
 */
public final class JsonObject {

	/** Value returned for an absent key or a JSON null */
	public static final Object MISSING = new Object() {
		public String toString() {
			return "null";
		}
	};

	/** The members, key to value (String, Integer, Long, Double, Boolean, JsonObject, JsonArray or MISSING) */
	public Hashtable fields;

	/**
	 * Parses an object from JSON text.
	 */
	public JsonObject(String json) throws AppException {

		this(new Reader(json));
	}

	/**
	 * Wraps the given key/value table.
	 */
	public JsonObject(Hashtable table) {

		fields = table;
	}

	JsonObject(Reader in) throws AppException {

		fields = new Hashtable();
		in.expect('{');
		if (in.next() == '}') {
			return;
		}
		// Not empty: back() lets expect('"') read the key's opening quote again.
		in.back();
		while (true) {
			in.expect('"');
			String key = in.readString();
			in.expect(':');
			// A duplicate key keeps the value read last, since put replaces the earlier one.
			fields.put(key, in.readValue());
			char c = in.next();
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw in.error("Expected , or }");
			}
		}
	}

	/**
	 * Returns the value for the key, or {@link #MISSING}.
	 */
	public final Object get(String key) {

		Object value = fields.get(key);
		// A Hashtable holds no null values, so null here means the key is absent.
		return value == null ? MISSING : value;
	}

	public final String getString(String key) throws AppException {

		Object value = get(key);
		if (value == MISSING) {
			throw new AppException("No value for " + key);
		}
		// Non-string values come back as their JSON text, e.g. Integer 5 gives "5" and a nested
		// object its serialised form.
		return value.toString();
	}

	public final long getLong(String key) throws AppException {

		Object value = get(key);
		try {
			if (value instanceof Integer) {
				return ((Integer) value).intValue();
			} else if (value instanceof Long) {
				return ((Long) value).longValue();
			} else if (value instanceof Double) {
				// A Double is cut toward zero, so 2.9 gives 2; anything else is parsed from its
				// text, so "42" works, while true throws AppException and a missing key throws
				// from getString.
				return (long) ((Double) value).doubleValue();
			}
			return Long.parseLong(getString(key));
		} catch (NumberFormatException e) {
			throw new AppException(e);
		}
	}

	public final JsonObject getJsonObject(String key) throws AppException {

		Object value = get(key);
		if (value instanceof JsonObject) {
			return (JsonObject) value;
		}
		throw new AppException("Not an object: " + key);
	}

	public final JsonArray getArray(String key) throws AppException {

		Object value = get(key);
		if (value instanceof JsonArray) {
			return (JsonArray) value;
		}
		throw new AppException("Not an array: " + key);
	}

	/**
	 * Writes the object as JSON text.
	 */
	public final String toString() {

		StringBuffer sb = new StringBuffer("{");
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			String key = e.nextElement().toString();
			// The buffer holds only "{" until the first member is written, so every later member
			// gets a leading comma; members come out in Hashtable order, not input order.
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(key, sb);
			sb.append(':');
			write(fields.get(key), sb);
		}
		return sb.append('}').toString();
	}

	static void write(Object value, StringBuffer sb) {

		if (value instanceof String) {
			quote((String) value, sb);
		} else {
			// MISSING prints null, and nested objects and arrays write themselves recursively
			// through their toString.
			sb.append(value.toString());
		}
	}

	static void quote(String s, StringBuffer sb) {

		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20) {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int j = hex.length(); j < 4; j++) {
						sb.append('0');
					}
					sb.append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/**
	 * Reads JSON text one token at a time.
	 */
	static final class Reader {

		private final String text;
		private int pos = 0;

		Reader(String text) {
			this.text = text;
		}

		/** Next character that is not white space, 0 at the end */
		char next() {
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c > ' ') {
					return c;
				}
			}
			// Stepping past the end means a back() after a 0 result restores pos to text.length().
			pos++;
			return 0;
		}

		void back() {
			pos--;
		}

		void expect(char c) throws AppException {
			if (next() != c) {
				throw error("Expected " + c);
			}
		}

		AppException error(String message) {
			return new AppException(message + " at " + pos);
		}

		/** Reads a string body; the opening quote is already read */
		String readString() throws AppException {
			StringBuffer sb = new StringBuffer();
			while (true) {
				if (pos >= text.length()) {
					throw error("Unterminated string");
				}
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= text.length()) {
					throw error("Unterminated string");
				}
				c = text.charAt(pos++);
				switch (c) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					try {
						// Exactly four hex digits are read; a short or non-hex sequence makes
						// substring or parseInt throw, reported as "Bad escape".
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					} catch (Exception e) {
						throw error("Bad escape");
					}
					pos += 4;
					break;
				// Escapes such as \", \\ and \/ append the escaped character itself.
				default: sb.append(c);
				}
			}
		}

		Object readValue() throws AppException {
			char c = next();
			switch (c) {
			case '"':
				return readString();
			case '{':
				back();
				return new JsonObject(this);
			case '[':
				back();
				return new JsonArray(this);
			}
			// a number or a literal runs up to the next delimiter
			int start = --pos;
			// The token stops before any delimiter, quote or white space, which is left for the
			// caller to read.
			while (pos < text.length() && ",:]}\" \t\r\n".indexOf(text.charAt(pos)) == -1) {
				pos++;
			}
			String token = text.substring(start, pos);
			if (token.equals("true")) {
				return Boolean.TRUE;
			} else if (token.equals("false")) {
				return Boolean.FALSE;
			} else if (token.equals("null")) {
				return MISSING;
			}
			try {
				if (token.indexOf('.') != -1 || token.indexOf('e') != -1 || token.indexOf('E') != -1) {
					return Double.valueOf(token);
				}
				long number = Long.parseLong(token);
				// Whole numbers that fit an int become Integer, larger ones Long, e.g. 3000000000;
				// an empty token at the end of the text fails parsing and is reported as "Bad
				// value".
				if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
					return new Integer((int) number);
				}
				return new Long(number);
			} catch (NumberFormatException e) {
				throw error("Bad value " + token);
			}
		}
	}
}

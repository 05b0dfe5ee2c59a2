/**
 * Width and height pair.
 */
public final class Dimension {

	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width1, int height1) {
		width = width1;
		height = height1;
	}

	public final String toString() {
		return "width = " + width + " height = " + height;
	}

	public final int hashCode() {
		// Mixes both fields so equal dimensions hash alike, e.g. 10x20 gives 71*(213+10)+20 =
		// 15853.
		return 71 * (213 + width) + height;
	}

	public final boolean equals(Object data) {
		// Only another Dimension with the same width and height is equal; null fails the
		// instanceof test.
		if (data instanceof Dimension && ((Dimension) data).width == width
				&& ((Dimension) data).height == height) {
			return true;
		}
		return false;
	}
}

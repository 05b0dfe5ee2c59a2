/**
 * Mutable rectangle made of an origin and a Dimension size, with tests for containment and
 * overlap. Containment counts the edges as inside, so a point on the right or bottom edge is
 * contained.
 */
public final class Rectangle {
    public int x;
    public int y;
    public Dimension size;

    public Rectangle() {
        size = new Dimension();
    }

    /**
     * The given Dimension is stored as is, so changes made through either reference affect both.
     */
    public Rectangle(int x_coord, int y_coord, Dimension s) {
        x = x_coord;
        y = y_coord;
        size = s;
    }

    public Rectangle(int x_coord, int y_coord, int w, int h) {
        x = x_coord;
        y = y_coord;
        size = new Dimension(w, h);
    }

    public Rectangle(Rectangle r) {
       // A new Dimension is built, so the copy does not share the original's size.
       this(r.x, r.y, r.size.width, r.size.height);
    }

    public final String toString() {
        return (new StringBuffer()).append("x = ").append(x).append(" y = ").append(y).append(" size = ").append(size).toString();
    }

    public final boolean containsBox(Rectangle r) {
        return containsRect(r.x, r.y, r.size.width, r.size.height);
    }

    public final boolean containsRect(int rx, int ry, int rw, int rh) {
        return x <= rx && y <= ry && x + size.width >= rx + rw && y + size.height >= ry + rh;
    }

    public final boolean containsPoint(int px, int py) {
        return x <= px && y <= py && x + size.width >= px && y + size.height >= py;
    }

    public final boolean intersects(int rx, int ry, int rw, int rh) {
        int w = size.width;
        int h = size.height;
        return rectsIntersect(x, y, w, h, rx, ry, rw, rh);
    }

    public final boolean intersectsBox(Rectangle r) {
       return intersects(r.x, r.y, r.size.width, r.size.height);
    }

    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Any zero or negative width or height means there is no intersection.
        if (w2 <= 0 || h2 <= 0 || w1 <= 0 || h1 <= 0)
            return false;
        int left2 = x2;
        int top2 = y2;
        int right2 = w2;
        int bottom2 = h2;
        int left1 = x1;
        int top1 = y1;
        int right1 = w1;
        int bottom1 = h1;
        // The sizes become far edges, so x 10 with width 5 gives a right edge of 15.
        right2 += left2;
        bottom2 += top2;
        right1 += left1;
        bottom1 += top1;
        // Disjoint when one rectangle ends at or before the other begins on either axis
        if (right2 < left2 || right2 > left1)
            if (bottom2 < top2 || bottom2 > top1)
                if (right1 < left1 || right1 > left2)
                    if (bottom1 < top1 || bottom1 > top2)
                        return true;
        return false;
    }
}

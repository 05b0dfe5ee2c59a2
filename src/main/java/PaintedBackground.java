/**
 * Paints a background into a box; a Style's painter (Border draws it into the image of a round
 * border's background).
 */
public interface PaintedBackground {
    public void paint(Graphics2 g, Rectangle bounds);
}

/**
 * Contract for an animation stepped by update and drawn by paint.
 */
public interface Animation {

	public boolean update();

	public void paint(Graphics2 g);
}

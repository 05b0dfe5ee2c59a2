/**
 * A background painter under the name WorkerTask gives it: the same role as PaintedBackground,
 * stored into a Style's painter.
 */
public interface ItemCallback extends PaintedBackground {
}

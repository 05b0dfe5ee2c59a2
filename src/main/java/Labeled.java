/**
 * Lets an object report its text label through getLabel.
 */
public interface Labeled {
    String getLabel();
}

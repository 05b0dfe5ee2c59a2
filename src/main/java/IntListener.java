/**
 * Callback interface receiving an integer value.
 */
public interface IntListener {
 public void onValue(int status);
}

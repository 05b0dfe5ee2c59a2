/**
 * Key callback: downUp is 1 when the key goes down and 0 when it comes up.
 */
public interface KeyListener {
    public void keyChanged(int key, int downUp);
}

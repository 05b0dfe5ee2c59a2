/**
 * Receives the action of a command, a button or a list: the Event carries the MenuItem or the
 * item that fired it.
 */
public interface ActionListener {
    public void actionPerformed(Event e);
}

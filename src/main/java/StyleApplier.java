/**
 * Callback that receives a string and the Style that apply works on.
 */
public interface StyleApplier {
    public void apply(String property, Style source);
}

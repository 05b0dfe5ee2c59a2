/**
 * Drop-down box: a list that shows only its selected entry; selected is true while it is open.
 */
public class BoxNode extends OptionList {
	public boolean selected;
}

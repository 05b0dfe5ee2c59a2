/**
 * Data behind an OptionList: the items and the selected index.
 */
public interface Model {

	public Object getItem(int index);

	public int getSelectedIndex();

	public void setSelectedIndex(int index);

	public int size();
}

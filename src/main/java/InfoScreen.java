import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * File browser of the upload screen. The list shows the file system roots first, then the
 * folders and files of the opened folder, with the folder and file icons. Choosing a folder opens
 * it and back goes up one level (from the roots back to the upload screen); choosing a file puts
 * its file:/// URL in AppConfig.selectedFile and returns to the upload screen.
 */
public final class InfoScreen extends BaseScreen2 {

	public AppController resources;

	public OptionList fileList = null;

	public ItemListModel entries = null;

	// the opened folder as a file:/// URL ending in "/", null while the roots are listed
	public String currentPath = null;

	public MenuItem backCommand = null;

	public MenuItem openCommand = null;

	public InfoScreen(AppController resources) {

		this.resources = resources;
	}

	public final void setup() {

		super.setup();

		setTitle(resources.getString(59));
		setLayout(new BorderLayout());

		entries = new ItemListModel() {

			public void setItems(Object[] values) {

				for (int i = 0; i < values.length; i++) {
					addItem(values[i]);
				}
			}

			public void reset() {

				removeAll();
			}
		};

		fileList = new OptionList();
		fileList.setModel(entries);
		fileList.setItemFactory(new EntryItem());
		fileList.addActionListener(this);

		addComponent("Center", fileList);

		backCommand = new MenuItem(resources.getString(2));
		openCommand = new MenuItem(resources.getString(3));
		addCommand(backCommand);
		addCommand(openCommand);
		addActionListener(this);

		list(null);
		setFocused(fileList);
	}

	public final void onExit() {

		removeAll();
		removeAllCommands();
		removeActionListener(this);

		fileList = null;
		entries = null;
		currentPath = null;
		backCommand = null;
		openCommand = null;
	}

	public final void actionPerformed(Event e) {

		if (e.getCommand() == backCommand) {

			if (currentPath == null) {
				resources.popScreen();
			} else {
				list(parentOf(currentPath));
			}

		} else if (e.getCommand() == openCommand || e.getSource() == fileList) {

			Object entry = entries.getItem(fileList.getSelectedIndex());
			if (entry == null) {
				return;
			}
			String name = entry.toString();
			String url = (currentPath == null ? "file:///" : currentPath) + name;

			if (name.endsWith("/")) {
				list(url);
			} else {
				AppConfig.selectedFile = url;
				resources.popScreen();
			}
		}
	}

	/**
	 * Fill the list with the roots (path null) or with the entries of a folder.
	 */
	private void list(String path) {

		Vector names = new Vector();
		FileConnection folder = null;
		try {
			Enumeration e;
			if (path == null) {
				e = FileSystemRegistry.listRoots();
			} else {
				folder = (FileConnection) Connector.open(path, Connector.READ);
				e = folder.list();
			}
			while (e.hasMoreElements()) {
				names.addElement(e.nextElement());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (folder != null) {
				folder.close();
			}
		} catch (Exception ex) {
		}

		currentPath = path;

		Object[] values = new Object[names.size()];
		names.copyInto(values);
		entries.reset();
		entries.setItems(values);
		fileList.setSelectedIndex(0);
		repaint();
	}

	/**
	 * The folder above a folder URL, or null above a root.
	 */
	private static String parentOf(String path) {

		String inner = path.substring("file:///".length(), path.length() - 1);
		int slash = inner.lastIndexOf('/');
		if (slash == -1) {
			return null;
		}
		return "file:///" + inner.substring(0, slash + 1);
	}

	/**
	 * Renders an entry as the screens' list rows do (StyledItem), with the folder or file icon.
	 */
	public static final class EntryItem implements ItemFactory {

		private BaseScreen2.StyledItem row = new BaseScreen2.StyledItem();

		public final Item createItem(Object value, int index, boolean selected) {

			if (value != null) {
				row.setIcon(IconLoader.getImage(value.toString().endsWith("/") ? 12 : 13));
			}
			return row.createItem(value, index, selected);
		}

		public final Item getFocusItem() {

			return row.getFocusItem();
		}
	}
}

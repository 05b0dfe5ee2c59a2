/**
 * Base screen that styles the title bar and offers modal dialog helpers, while leaving every
 * lifecycle hook empty for subclasses to override. setup gives the title bar an icon and zero
 * margin and padding, sets its image, transparency and type through internal setters so they stay
 * unmarked, and installs StyledItem as the item factory. createForm and createFormWithCommands
 * each build a fresh Panel around a centered read-only Caption and return whatever MenuItem
 * showDialog returns, which callers compare by identity.
 */
public class BaseScreen2 extends BaseScreen implements ActionListener {
    public MenuItem backButton;
    public MenuItem spacer;
    public Panel form;
    public Caption title;
    public AppController app = AppController.getInstance();
    // set by screens once their components exist
    public boolean uiBuilt;

    public void setup() {
        // Any exception ends setup silently, and the steps after the failing one are skipped.
        try {
            setTitle("");

            super.titleBar.setIcon(IconLoader.getImage(22));
            Style style = super.titleBar.getStyle();
            // internalCaller true keeps these properties unmarked, so inheriting from a parent
            // style can still override them.
            style.setBackgroundImageFlagged(null, true);
            style.setMargin(0, 0, 0, 0);
            style.setPadding(0, 0, 0, 0);
            style.setTransparencyFlagged(0, true);
            style.setBackgroundTypeFlagged((byte) 1, true);
            super.titleBar.setAlignment(1);
            setItemFactory(new StyledItem());
            setTransitions((BaseAnimation) null, (BaseAnimation) null);
            // The bar is two pixels taller than the icon; for example, a 20-pixel icon gives a
            // preferred height of 22.
            super.titleBar.setPreferredHeight(IconLoader.getImage(22).getHeight() + 2);
        } catch (Exception e) {
        }
    }

    // Same as setup, for the callers that build a screen by this name.
    public void buildUi() {
        setup();
    }

    public void onInit() {
    }

    public void onExit() {
    }

    /**
     * Pushed: the screen builds its components (setup, or onShow for the screens that build
     * there) and is shown.
     */
    public void onEnter() {
        setup();
        onShow();
        show();
    }

    public void actionPerformed(Event e) {
    }

    public void onShow() {
    }

    /**
     * The screen above was popped: the screen resumes and is made current again.
     */
    public void onHide() {
        onResume();
        onRestart();
        show();
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    // Covered by another screen, or about to be popped.
    public void onStart() {
        onPause();
    }

    public void onShowing() {
        onBlur();
    }

    // Popped: the screen lets go of its components.
    public void releaseResources() {
        onClose();
        onDestroy();
    }

    public void onDestroy() {
        onExit();
    }

    public void onResume() {
    }

    public void onFocus() {
    }

    public void onBlur() {
    }

    public void onTick() {
    }

    public void onClose() {
    }

    public void onRestore() {
    }

    // The message dialog under the name the capture screen uses.
    public MenuItem showAlert(String title, String message) {
        return createForm(title, message);
    }

    public MenuItem createForm(String titleText, String message) {
        // The form and title fields are replaced on every call, so they always refer to the most
        // recent dialog.
        form = null;
        form = new Panel();
        form.setLayout(new BorderLayout());

        this.form.setTitle(titleText);

        this.form.setScrollable(false);
        title = null;
        title = new Caption(message, 5, 10);
        title.setEditable(false);
        title.getUnselectedStyle().setBorder(null);
        title.getUnselectedStyle().setMargin(0, 0, 0, 0);
        title.getUnselectedStyle().setFont(Palette.titleFont);
        title.setTextStyle(1);
        title.setTextAlignment(1);

        backButton = new MenuItem (AppController.getInstance().getString(26));

        spacer = new MenuItem(" ");
        ((MenuItem) spacer).enabled = false;
        this.form.addComponent("Center", title);
        this.form.addCommand(spacer);
        this.form.addCommand(backButton);

        MenuItem selected_item = this.form.showDialog(50, 50, 20,  20, true, true);
        return selected_item; 
    }
    
    public final MenuItem createFormWithCommands(String titleText, String message, MenuItem leftButton, MenuItem rightButton) {
        form = null;
        form = new Panel();
        form.setLayout(new BorderLayout());

        this.form.setTitle(titleText);

        this.form.setScrollable(false);
        title = null;
        title = new Caption(message, 5, 10);
        title.setEditable(false);
        title.getUnselectedStyle().setBorder(null);
        title.getUnselectedStyle().setMargin(0, 0, 0, 0);
        title.getUnselectedStyle().setFont(Palette.titleFont);
        title.setTextStyle(1);
        title.setTextAlignment(1);

        this.form.addComponent("Center", title);
        // The right button is added first and the left button second, the same order createForm
        // uses for the spacer and back command.
        this.form.addCommand(rightButton);
        this.form.addCommand(leftButton);

        MenuItem selected_item = this.form.showDialog(50, 50, 20,  20, true, true);
        return selected_item; 
    }

    /**
     * Renders list entries with the gradient styling of the screen.
     */
    public static final class StyledItem extends Label implements ItemFactory {
        public Label label;

        public Style style;

        /**
         * The type-6 gradient style is applied only to the label field, not to this item's own
         * style. The gradient colors are set as internal, and the foreground is marked explicit.
         */
        public StyledItem() {
            super("");
            label = new Label("");

            style = new Style();
            style.setBackgroundTypeFlagged((byte) 6, true);
            style.setGradientColor2Flagged(0x61a5, true);
            style.setGradientColor1Flagged(0x75c8, true);
            style.setForegroundColor(0xffffff);
            label.setUnselectedStyle(style);
        }

        /**
         * The same instance is returned for every row; only its text and foreground change, white
         * when focused and black otherwise. A null value yields null.
         */
        public final Item createItem(Object value, int index, boolean isFocus) {
            if (value != null) {
                setText(value.toString());
                getStyle().setTransparencyFlagged(0x0, true);
                if (isFocus)
                    getStyle().setForegroundColor(0xffffff);
                else
                    getStyle().setForegroundColor(0x000000);
                return this;
            } else {
                return null;
            }
        }

        public final Item getFocusItem () {
            return label;
        }

    }

}

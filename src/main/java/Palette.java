import javax.microedition.lcdui.Font;

/**
 * The application's colours and fonts. Colours are 0xRRGGBB; BUTTON to CAPTION_TEXT are the
 * foreground colours of thumbnail buttons and captions.
 */
public final class Palette {
    public static final int BUTTON = 0x333333;
    public static final int BUTTON_SELECTED = 0x0066cc;
    public static final int CAPTION = 0x000000;
    public static final int CAPTION_TEXT = 0x333333;

    // text fields on the dark login panel
    public static final int fieldBackground = 0xffffff;
    public static final int textColor = 0x000000;

    // created on first use, so only after Display2 is set up
    public static final Font2 textFont = Font2.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font2 titleFont = Font2.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
}

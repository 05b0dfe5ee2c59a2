import javax.microedition.lcdui.Font;

/**
 * The platform layer: native drawing and fonts (Graphics) plus the native peer store. One
 * instance from PlatformFactory.createPlatform() fills Display2.graphics, fontRenderer and store.
 * The statics tell Font2 which fonts the platform offers.
 */
public abstract class Platform extends Graphics implements Store {

    // lcdui always has its system fonts
    public static boolean supportsFonts() {
        return true;
    }

    // MIDP 2.0 loads no font files
    public static boolean supportsExtendedFonts() {
        return false;
    }

    /** The native font for loaded text: MIDP 2.0 cannot read font data, so its static text font. */
    public static Object getFontData() {
        return Font.getFont(Font.FONT_STATIC_TEXT);
    }

    public static Object getDefaultFontData() {
        return Font.getDefaultFont();
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text area: the text is wrapped into lines at the item width and painted with the style's font
 * and foreground colour, masked with '*' when the constraints hold 0x10000 (password). rows and
 * columns give the preferred size. An empty entry shows its hint label's text instead.
 *
 * An editable entry with the focus opens a native TextBox when select (or a printable key) goes
 * down. OK stores the box's text, shows the canvas again and then, on the UI thread, fires an
 * Event whose source is the entry to the entry's action listeners, or to its screen's when the
 * entry has none. Cancel only shows the canvas again.
 */
public class TextEntry extends Item implements CommandListener {
    public String text = "";
    // longest text the native editor accepts
    public int maxSize = 124;
    // TextField constraints; 0x10000 masks the text
    public int constraints = 0;
    public boolean editable = true;
    public int rows;
    public int columns;
    // preferred height follows the wrapped lines when they outgrow rows
    public boolean growByContent = true;
    // pixels between two lines
    public int lineGap = 2;
    // font style of the text (1 bold, 2 italic, 4 underlined), 0 keeps the style's font
    public int textStyle = 0;
    // 1 left, 3 right, 4 centre
    public int alignment = 1;
    // shown while the text is empty
    public Label hint;
    // the input-mode list is open; never, as editing is native
    public boolean expanded;
    private int caretPosition;
    // the wrapped lines of lineText at lineWidth
    private Vector lines;
    private String lineText;
    private int lineWidth = -1;
    private Font2 lineFont;
    // the font of textStyle made from baseFont
    private Font2 baseFont;
    private Font2 styledFont;
    // the open native editor and its commands
    private TextBox editor;
    private Command okCommand;
    private Command cancelCommand;

    public TextEntry(String text, int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        setText(text);
    }

    public void setText(String text) {
        this.text = (text == null) ? "" : text;
        caretPosition = this.text.length();
        repaint();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // a read-only entry only shows its text and takes no focus
        setFocusable(editable);
    }

    public void setTextStyle(int style) {
        textStyle = style;
        repaint();
    }

    public void setAlignment(int align) {
        alignment = align;
        repaint();
    }

    public void setTextAlignment(int align) {
        setAlignment(align);
    }

    /**
     * The widest character, used to size the columns.
     */
    public static char getMaskChar() {
        return 'W';
    }

    /**
     * The text as painted: one '*' per character when masked.
     */
    public String getDisplayText() {
        if ((constraints & javax.microedition.lcdui.TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * The style's font in textStyle: for a system font the same face and size in that style.
     */
    public Font2 getTextFont() {
        Font2 f = getStyle().font;
        if (textStyle == 0 || !(f instanceof TextSequence)
                || !(((TextSequence) f).nativeFont instanceof javax.microedition.lcdui.Font)) {
            return f;
        }
        if (f != baseFont) {
            javax.microedition.lcdui.Font nativeFont = (javax.microedition.lcdui.Font) ((TextSequence) f).nativeFont;
            baseFont = f;
            styledFont = Font2.createSystemFont(nativeFont.getFace(), textStyle, nativeFont.getSize());
        }
        return styledFont;
    }

    // room for text inside the padding; before the first layout the preferred width
    private int getTextWidth() {
        Style s = getStyle();
        int w = getWidth();
        if (w <= 0) {
            w = getPreferredWidth();
        }
        return w - s.getPadding(1) - s.getPadding(3);
    }

    /**
     * The displayed text broken into lines no wider than width: at line feeds, between words,
     * and inside a word that alone is too wide.
     */
    private Vector getLines(int width) {
        Font2 f = getTextFont();
        String t = getDisplayText();
        if (lines != null && width == lineWidth && f == lineFont && t.equals(lineText)) {
            return lines;
        }
        Vector v = new Vector();
        int start = 0;
        int len = t.length();
        while (start <= len) {
            int nl = t.indexOf('\n', start);
            int end = (nl < 0) ? len : nl;
            wrapParagraph(t.substring(start, end), f, width, v);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        lines = v;
        lineText = t;
        lineWidth = width;
        lineFont = f;
        return v;
    }

    private static void wrapParagraph(String p, Font2 f, int width, Vector out) {
        if (p.length() == 0 || width <= 0) {
            out.addElement(p);
            return;
        }
        int start = 0;
        while (start < p.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < p.length() && f.substringWidth(p, start, end - start + 1) <= width) {
                if (p.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end >= p.length()) {
                out.addElement(p.substring(start));
                return;
            }
            if (lastSpace > start) {
                end = lastSpace;
            } else if (end == start) {
                end = start + 1;
            }
            out.addElement(p.substring(start, end));
            start = end;
            // the space that broke the line starts no line
            if (start < p.length() && p.charAt(start) == ' ') {
                start++;
            }
        }
    }

    /**
     * Number of wrapped lines of the text at the current width.
     */
    public int getLineCount() {
        return getLines(getTextWidth()).size();
    }

    /**
     * Line i of the wrapped text.
     */
    public String getItemText(int i) {
        return (String) getLines(getTextWidth()).elementAt(i);
    }

    /**
     * The rows the entry takes: rows, or the wrapped lines when more and growing by content.
     */
    public int getWrappedLineCount() {
        if (growByContent) {
            return Math.max(rows, getLineCount());
        }
        return rows;
    }

    public int getCaretPosition() {
        return caretPosition;
    }

    /**
     * The text is edited in a native box, so the entry shows no input mode.
     */
    public String getSuffixText() {
        return "";
    }

    public boolean isSuffixHidden() {
        return true;
    }

    public Object[] getChoices() {
        return null;
    }

    /**
     * A single line scrolls sideways.
     */
    public boolean isScrollable() {
        return rows == 1;
    }

    /**
     * Masked text never shows its last character.
     */
    public boolean isLastCharShown() {
        return false;
    }

    /**
     * Width of columns widest characters (a single row at least the text), height of the rows.
     */
    public Dimension getBounds() {
        Style s = getStyle();
        Font2 f = getTextFont();
        int w = f.charWidth(getMaskChar()) * columns;
        if (rows == 1) {
            w = Math.max(w, f.stringWidth(getDisplayText()));
        }
        int n = rows;
        if (growByContent && getWidth() > 0) {
            n = Math.max(rows, getLines(getWidth() - s.getPadding(1) - s.getPadding(3)).size());
        }
        if (n < 1) {
            n = 1;
        }
        int h = n * f.getHeight() + (n - 1) * lineGap;
        return new Dimension(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }

    /**
     * Paints the wrapped lines (or the hint) inside the padding; lines below the bottom are cut,
     * and when the text has more lines than fit the last ones are shown.
     */
    public void paint(Graphics2 g) {
        Style s = getStyle();
        int x0 = getX() + s.getPadding(1);
        int y0 = getY() + s.getPadding(0);
        int w = getWidth() - s.getPadding(1) - s.getPadding(3);
        int h = getHeight() - s.getPadding(0) - s.getPadding(2);
        if (w <= 0 || h <= 0) {
            return;
        }
        Font2 oldFont = g.font;
        int oldColor = g.color;
        int[] clip = Container.clipTo(g, x0, y0, w, h);
        if (text.length() == 0 && hint != null && hint.text.length() > 0) {
            Style hs = hint.getStyle();
            g.setFont(hs.font);
            g.setColor(hs.foregroundColor);
            g.drawString(hint.text, x0, y0);
        } else {
            Font2 f = getTextFont();
            int fh = f.getHeight();
            Vector v = getLines(w);
            int visible = Math.max(1, (h + lineGap) / (fh + lineGap));
            int first = Math.max(0, v.size() - visible);
            g.setFont(f);
            g.setColor(s.foregroundColor);
            for (int i = first; i < v.size(); i++) {
                String line = (String) v.elementAt(i);
                int lx = x0;
                if (alignment == 4) {
                    lx = x0 + (w - f.stringWidth(line)) / 2;
                } else if (alignment == 3) {
                    lx = x0 + w - f.stringWidth(line);
                }
                g.drawString(line, lx, y0 + (i - first) * (fh + lineGap));
            }
        }
        Container.restoreClip(g, clip);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /**
     * Select or a printable key opens the native editor of an editable entry.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        if (!editable) {
            return false;
        }
        if (keyCode == -5 || gameAction == Canvas.FIRE || keyCode > 0) {
            edit();
            return true;
        }
        return false;
    }

    /**
     * Shows a native TextBox holding the text, with OK and Cancel.
     */
    public void edit() {
        int type = ((constraints & javax.microedition.lcdui.TextField.PASSWORD) != 0) ? javax.microedition.lcdui.TextField.PASSWORD
                : javax.microedition.lcdui.TextField.ANY;
        String t = (hint != null) ? hint.text : "";
        editor = new TextBox(t, text, maxSize, type);
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        editor.addCommand(okCommand);
        editor.addCommand(cancelCommand);
        editor.setCommandListener(this);
        Display2.getInstance().showNative(editor);
    }

    /**
     * OK or Cancel of the native editor.
     */
    public void commandAction(Command c, Displayable d) {
        if (d != editor) {
            return;
        }
        boolean ok = (c == okCommand);
        if (ok) {
            setText(editor.getString());
        }
        editor = null;
        Display2.getInstance().showCanvas();
        if (!ok) {
            return;
        }
        Runnable changed = new Runnable() {
            public void run() {
                fireChanged();
            }
        };
        if (Display2.getInstance().isReady()) {
            changed.run();
        } else {
            Display2.getInstance().runLater(changed);
        }
    }

    /**
     * Tells the action listeners, or the screen's when the entry has none, that the text changed,
     * and lets the screen count the characters left.
     */
    public void fireChanged() {
        fireActionEventOrScreen(new Event(this));
        ScreenContainer screen = getScreen();
        if (screen != null) {
            screen.updateCounter();
        }
        repaint();
    }
}

/*
 * Holds the look of one UI item (colors, font, background image, type, alignment and gradient,
 * padding, margin, transparency and border) and records in a bit mask which properties were set
 * explicitly. Each setter leads to a Flagged variant that stores the value, sets the property's
 * bit unless the caller passes internalCaller true, and then calls notifyChanged, which drops
 * weakCache and fires the StyleApplier listeners with a property name. inheritUnset copies a
 * parent style's values into the properties whose bits are still clear. link joins two styles
 * through one shared listener so that most changes on either one are copied to the other.
 */
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * The changedFlags bits are 0x1 foreground, 0x2 background color, 0x10 font, 0x20 background
 * image, 0x80 transparency, 0x100 padding, 0x200 margin, 0x400 border, 0x800 background type,
 * 0x1000 background align and 0x2000 for all five gradient values together. Padding and margin
 * arrays use slot 0 for top, 1 for bottom, 2 for right and 3 for left.
 */
public final class Style {
    /**
     * Static, so one value is shared by every Style, and it is read and written only through
     * getDebugMode and setDebugMode.
     */
    private static boolean debugMode = true;
    
    /**
     * Foreground color is default black.
     */
    public int foregroundColor = 0;
    
    /**
     * Background color is default white.
     */
    public int backgroundColor = 0xFFFFFF;
    
    /**
     * The font of the style, the default font unless set.
     */
    public Font2 font = Font2.getDefaultFont();
    
    /** 
     * The background image.
     */
    public Image2 backgroundImage;
    
    /** 
     * The padding in pixels for the four sides of the component
     */
    private int[] padding = new int[4];
    
    /** 
     * The margin in pixels for the four sides of the component
     */
    private int[] margin = new int[4];
        
    /**
     * The transparency for the component.
     */
    private byte transparency = (byte)0xff;

    public PaintedBackground painter;

    /**
     * Indicates how to draw the background.
     */
    public byte backgroundType = 1;

    /**
     * Indicates how the image is aligned if the backgroundImage is set
     */
    public byte backgroundAlign = -95;
    
    /**
     * Gradient information.
     */
    public Object[] gradientValues;

    /**
     * The border of the style
     */
    public Border border = null;
    
    // flags of the attributes that were explicitly set
    private short changedFlags;

    /**
     * Created lazily by addListener; while it is null, notifyChanged only clears weakCache.
     * getParent treats the first entry as the owning item.
     */
    private ListenerList listeners;
    
    // cleared whenever a property changes
    public WeakReference weakCache;

    /**
     * setPadding and setMargin always set their bits, so the mask is cleared afterwards. Without
     * that, a new style would count its default 3-pixel padding and 2-pixel margin as explicit,
     * and inheritUnset would never replace them.
     */
    public Style(){
        setPadding(3, 3, 3, 3);
        setMargin(2, 2, 2, 2);
        changedFlags = 0;
    }

    /**
     * Creates a copy of the given style.
     *
     * @param style the style to copy
     */
    public Style(Style style) {
        // Transparency is read through getTransparency, so a source whose background image is
        // opaque or animated gives 0xff rather than its stored byte.
        this(style.foregroundColor, style.backgroundColor, style.font, style.getTransparency(), style.backgroundImage, style.isGradient());
        // The getters are read in slot order 0, 2, 1, 3, which matches setPadding's top, right,
        // bottom, left parameters.
        setPadding(style.getPadding(0), style.getPadding(2), style.getPadding(1), style.getPadding(3));
        setMargin(style.getMargin(0), style.getMargin(2), style.getMargin(1), style.getMargin(3));
        setBorder(style.border);
        // The copy starts with no explicit properties even though every value came from the
        // source, so a later inheritUnset may overwrite all of them.
        changedFlags = 0;
        // The private constructor could only store type 1 or 2 through setGradient. Copying the
        // byte directly keeps any other type, such as 6.
        backgroundType = style.backgroundType;
        backgroundAlign = style.backgroundAlign;
        if (style.gradientValues != null) {
            // The array is copied so that gradient setters on one style don't write into the other
            // style's slots. The Integer and Float elements are immutable, so sharing them links
            // nothing.
            gradientValues = new Object[style.gradientValues.length];
            System.arraycopy(style.gradientValues, 0, gradientValues, 0, gradientValues.length);
        }
    }

    private Style(int color, int backgroundColor,  Font2 font,
            byte transparency, Image2 bgImage, boolean gradient) {
        // Runs the default constructor first, so padding, margin and the cleared mask are in place
        // before these fields are overwritten.
        this();
        this.foregroundColor = color;
        this.backgroundColor = backgroundColor;
        this.font = font;
        this.transparency = transparency;
        setGradient(gradient);
        backgroundImage = bgImage;
    }

    /**
     * Each guarded block takes one property from s only when its bit is clear, so explicitly set
     * values win. The setters used here mark bits as they go, so savedFlags keeps the mask and the
     * last line restores it. Otherwise inherited values would count as explicit, and a later call
     * with another parent would skip them. Example: with changedFlags 0x11, only foreground and
     * font are kept, and every other property is copied from s.
     */
    public final void inheritUnset(Style s) {
        short savedFlags = changedFlags;
        if ((changedFlags & 0x1) == 0) {
            setForegroundColor(s.foregroundColor);
        }
        if ((changedFlags & 0x2) == 0) {
            setBackgroundColor(s.backgroundColor);
        }
        if ((changedFlags & 0x20) == 0) {
            setBackgroundImage(s.backgroundImage);
        }
        if ((changedFlags & 0x800) == 0) {
            setBackgroundType(s.backgroundType);
        }
        if ((changedFlags & 0x1000) == 0) {
            setBackgroundAlign(s.backgroundAlign);
        }
        if ((changedFlags & 0x2000) == 0) {
            // The five gradient values are copied as a group. If s has no array, its getters
            // return the defaults and this style still gets a fully filled array of its own.
            setGradientColor1(s.getGradientColor1());
            setGradientColor2(s.getGradientColor2());
            setGradientPosition1(s.getGradientPosition1());
            setGradientPosition2(s.getGradientPosition2());
            setGradientScale(s.getGradientScale());
        }
        if ((changedFlags & 0x10) == 0) {
            setFont(s.font);
        }
        if ((changedFlags & 0x80) == 0) {
            // Goes through getTransparency, so s's background image can turn this value into 0xff.
            setTransparencyByte(s.getTransparency());
        }
        if ((changedFlags & 0x100) == 0) {
            setPadding(s.getPadding(0), s.getPadding(2), s.getPadding(1), s.getPadding(3));
        }
        if ((changedFlags & 0x200) == 0) {
            setMargin(s.getMargin(0), s.getMargin(2), s.getMargin(1), s.getMargin(3));
        }
        if ((changedFlags & 0x400) == 0) {
            setBorder(s.border);
        }
        // Every property setter above also notified listeners once, so a full inherit fires many
        // change events.
        changedFlags = savedFlags;
    }

    /**
     * Returns the first gradient color, part of the gradient background.
     *
     * @return the start gradient color of the style
     */
    public final int getGradientColor1() {
        // Slot 0 is read only when the array has at least two entries. A slot holding anything
        // other than an Integer throws ClassCastException, because gradientValues is public and
        // can be replaced.
        if(gradientValues != null && gradientValues.length > 1) {
            return ((Integer)gradientValues[0]).intValue();
        }
        // The defaults in these getters match what ensureGradientValues puts into a new array.
        return 0xffffff;
    }

    /**
     * Returns the second gradient color, part of the gradient background.
     *
     * @return the end gradient color of the style
     */
    public final int getGradientColor2() {
        if(gradientValues != null && gradientValues.length > 1) {
            return ((Integer)gradientValues[1]).intValue();
        }
        return 0;
    }

    /**
     * Returns the first gradient color position, part of the gradient background.
     *
     * @return the start gradient color position of the style
     */
    public final float getGradientPosition1() {
        // Slots 2 to 4 each need the array to reach that index; a shorter array falls back to the
        // default for that slot alone.
        if(gradientValues != null && gradientValues.length > 2) {
            return ((Float)gradientValues[2]).floatValue();
        }
        return 0.5f;
    }

    /**
     * Returns the second gradient color position, part of the gradient background.
     *
     * @return the end gradient color position of the style
     */
    public final float getGradientPosition2() {
        if(gradientValues != null && gradientValues.length > 3) {
            return ((Float)gradientValues[3]).floatValue();
        }
        return 0.5f;
    }

    /**
     * Returns the scale of the gradient, part of the gradient background.
     *
     * @return the gradient scale of the style
     */
    public final float getGradientScale() {
        if(gradientValues != null && gradientValues.length > 4) {
            return ((Float)gradientValues[4]).floatValue();
        }
        return 1.0f;
    }

    /**
     * Sets the background color of the component.
     *
     * @param color a color value in RGB format: 0xff0000 is Red
     */
    public final void setBackgroundColor(int color) {
        // The public setters pass internalCaller false, so they always mark the property as
        // explicitly set.
        setBackgroundColorFlagged(color, false);
    }

    /** 
     * Sets the background image to use 
     * @param img the image
     */
    public final void setBackgroundImage(Image2 img) {
        setBackgroundImageFlagged(img, false);
    }

    /**
     * Sets the background drawing style.
     *
     * @param t value indicating how to paint the background of the component
     */
    public final void setBackgroundType(byte t) {
        setBackgroundTypeFlagged(t, false);
    }

    /** 
     * Sets the way the background image is aligned within the component 
     * 
     * @param align the way the image is aligned within the component 
     */
    public final void setBackgroundAlign(byte align) {
        setBackgroundAlignFlagged(align, false);
    }

    /**
     * Sets the start gradient color, part of the gradient background.
     *
     * @param gradient the start gradient color of the style
     */
    public final void setGradientColor1(int gradient) {
        setGradientColor1Flagged(gradient, false);
    }

    /**
     * Sets the end gradient color, part of the gradient background.
     *
     * @param gradient the end gradient color of the style
     */
    public final void setGradientColor2(int gradient) {
        setGradientColor2Flagged(gradient, false);
    }

    /**
     * Sets the first gradient color position, part of the gradient background.
     *
     * @param gradientX1 the start gradient position of the style
     */
    private void setGradientPosition1(float gradientX1) {
        // This and the two setters below are used only by inheritUnset, and they still mark the
        // shared 0x2000 gradient bit.
        setGradientPosition1Flagged(gradientX1, false);
    }

    /**
     * Sets the second gradient color position, part of the gradient background.
     *
     * @param gradientX2 the end gradient position of the style
     */
    private void setGradientPosition2(float gradientX2) {
        setGradientPosition2Flagged(gradientX2, false);
    }

    /**
     * Sets the gradient scale, part of the gradient background.
     *
     * @param gradientScale the scale of the gradient
     */
    private void setGradientScale(float gradientScale) {
        setGradientScaleFlagged(gradientScale, false);
    }

    /**
     * Sets the foreground (text and graphics) color of the component.
     *
     * @param color a color value in RGB format: 0xff0000 is Red
     */
    public final void setForegroundColor(int color) {
        setForegroundColorFlagged(color, false);
    }

    /**
     * Sets the font of the style.
     *
     * @param fnt the font to use
     */
    public final void setFont(Font2 fnt) {
        setFontFlagged(fnt, false);
    }

    /**
     * Returns the background color of the parent.
     *
     * @return the parent's background color, 0 if there is no parent
     */
    public final int getParentBackgroundColor() {
        // Also returns 0 when listeners exist but the first one is not an Item.
        Style p = getParent();
        if(p != null) {
            return p.backgroundColor;
        }
        return 0;
    }

    /**
     * Allows setting the background color of the parent.
     *
     * @param parentBackgroundColor the parent's background color
     */
    public final void setParentBackgroundColor(int parentBackgroundColor) {
        // With no parent this does nothing. Otherwise the parent's background bit 0x2 is marked
        // and the parent's listeners are notified.
        Style p = getParent();
        if(p != null) {
            p.setBackgroundColor(parentBackgroundColor);
        }
    }

    // the pressed style of the item registered as first listener, if any
    private Style getParent() {
        // Only the first listener is checked. If a link applier was registered first, this returns
        // null even when an Item listens later.
        if (listeners != null) {
            Vector l = listeners.items;
            int s = l.size();
            if (s > 0) {
                Object o = l.elementAt(0);
                if (o instanceof Item) {
                    return ((Item) o).getPressedStyle();
                }
            }
        }
        return null;
    }

    /**
     * Indicates whether the background type chosen for a gradient is set
     *
     * @return true if the background type is the gradient one
     */
    public final boolean isGradient() {
        // Only type 1 counts, and setGradient(false) stores type 2. A new style starts at type 1.
        return backgroundType == 1;
    }

    /**
     * Chooses the background type depending on whether a gradient is wanted
     *
     * @param gradient true for the gradient background type
     */
    public final void setGradient(boolean gradient) {
        // Goes through the public setBackgroundType, so it marks bit 0x800.
        chooseBackgroundType(gradient);
    }

    /**
     * Indicates the transparency of the component from 0 meaning transparent to 255 meaning opaque.
     *
     * @return the component transparency
     */
    public final byte getTransparency() {
        // An opaque or animated background image reports full opacity whatever byte is stored.
        if (backgroundImage != null && (backgroundImage.isOpaque() || backgroundImage.isAnimation())) {
            return (byte) 0xff;
        }
        return transparency;
    }

    /** The transparency under the name Border reads: -1 (0xff) is opaque. */
    public final byte getAlpha() {
        return getTransparency();
    }

    private void setTransparencyByte(byte transparency) {
        // Masking turns the signed byte back into 0 to 255; for example (byte)0xff is -1, and -1 &
        // 255 gives 255, which passes the range check.
        setTransparencyFlagged(transparency & 255, false);
    }

    /**
     * Indicates the transparency of the component from 0 meaning transparent to 255 meaning opaque.
     *
     * @param alpha transparency of the component from 0 meaning transparent to 255 meaning opaque.
     */
    public final void setTransparency(int alpha) {
        setTransparencyFlagged(alpha, false);
    }

    /**
     * Sets padding for all sides of the component in pixels
     *
     * @param top padding for top side
     * @param right padding for right side
     * @param bottom padding for bottom side
     * @param left padding for left side
     */
    public final void setPadding(final int top, final int right, final int bottom, final int left) {
        // All four sides are checked before any slot is written, so a rejected call leaves the
        // padding unchanged.
        if(top < 0 || right < 0 || bottom < 0 || left < 0) {
            throw new IllegalArgumentException("padding cannot be negative");
        }
        padding[0] = top;
        padding[2] = right;
        padding[1] = bottom;
        padding[3] = left;
        // Unlike setPaddingAtFlagged, this marks the bit every time.
        changedFlags |= 0x100;
        notifyChanged("padding");
    }

    /**
     * Sets padding for the component for the given orientation
     *
     * @param orientation the orientation
     * @param p the padding value
     */
    public final void setPaddingAt(int orientation, int p) {
        setPaddingAtFlagged(orientation, p, false);
    }

    /**
     * Sets the margin for all sides of the component in pixels
     *
     * @param top top margin to set
     * @param right right margin to set
     * @param bottom bottom margin to set
     * @param left left margin to set
     */
    public final void setMargin(int top, int right, int bottom, int left) {
        if(top < 0 || right < 0 || bottom < 0 || left < 0) {
            throw new IllegalArgumentException("margin cannot be negative");
        }
        margin[0] = top;
        margin[2] = right;
        margin[1] = bottom;
        margin[3] = left;
        changedFlags |= 0x200;
        notifyChanged("margin");
    }

    /**
     * Sets the margin for the component for the given orientation
     *
     * @param orientation the orientation
     * @param m the margin value
     */
    public final void setMarginAt(int orientation, int m) {
        setMarginAtFlagged(orientation, m, false);
    }

    /**
     * Gets padding from the component for the given orientation
     *
     * @param orientation the orientation
     * @return the padding value
     */
    public final int getPadding(int orientation) {
        // Only 0 to 3 are accepted. Any other value throws before the array is touched.
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation " + orientation);
        }
        return padding[orientation];
    }

    /**
     * Gets the margin from the component for the given orientation
     *
     * @param orientation the orientation
     * @return the margin value
     */
    public final int getMargin(int orientation) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation " + orientation);
        }
        return margin[orientation];
    }

    /**
     * With internalCaller true the value is stored and listeners are notified, but the bit stays
     * clear, so inheritUnset can still replace the value.
     */
    public final void setBackgroundColorFlagged(int color, boolean internalCaller) {
        backgroundColor = color;
        if (!internalCaller) {
            changedFlags |= 0x2;
        }
        notifyChanged("bgColor");
    }

    public final void setBackgroundImageFlagged(Image2 img, boolean internalCaller) {
        backgroundImage = img;
        if (!internalCaller) {
            changedFlags |= 0x20;
        }
        notifyChanged("bgImage");
    }

    public final void setBackgroundTypeFlagged(byte t, boolean internalCaller) {
        backgroundType = t;
        if (!internalCaller) {
            changedFlags |= 0x800;
        }
        notifyChanged("bgType");
    }

    private void setBackgroundAlignFlagged(byte align, boolean internalCaller) {
        backgroundAlign = align;
        if (!internalCaller) {
            changedFlags |= 0x1000;
        }
        notifyChanged("bgAlign");
    }

    /**
     * Creates the five slots on first use: color1, color2, position1, position2 and scale. Slots 2
     * and 3 share one immutable Float, and every gradient setter replaces exactly one slot.
     */
    private Object[] ensureGradientValues() {
        if(gradientValues == null) {
            Float defF = new Float(0.5f);
            gradientValues = new Object[] {new Integer(0xffffff), new Integer(0), defF, defF, new Float(1.0f)};
        }
        return gradientValues;
    }

    public final void setGradientColor1Flagged(int gradient1, boolean internalCaller) {
        ensureGradientValues()[0] = new Integer(gradient1);
        if (!internalCaller) {
            // All five gradient setters share this bit, so setting any one gradient value stops
            // inheritUnset from copying all five.
            changedFlags |= 0x2000;
        }
        notifyChanged("bgGradient");
    }

    public final void setGradientColor2Flagged(int gradient2, boolean internalCaller) {
        ensureGradientValues()[1] = new Integer(gradient2);
        if (!internalCaller) {
            changedFlags |= 0x2000;
        }
        notifyChanged("bgGradient");
    }

    private void setGradientPosition1Flagged(float gradientX1, boolean internalCaller) {
        ensureGradientValues()[2] = new Float(gradientX1);
        if (!internalCaller) {
            changedFlags |= 0x2000;
        }
        notifyChanged("bgGradient");
    }

    private void setGradientPosition2Flagged(float gradientX2, boolean internalCaller) {
        ensureGradientValues()[3] = new Float(gradientX2);
        if (!internalCaller) {
            changedFlags |= 0x2000;
        }
        notifyChanged("bgGradient");
    }

    private void setGradientScaleFlagged(float gradientScale, boolean internalCaller) {
        ensureGradientValues()[4] = new Float(gradientScale);
        if (!internalCaller) {
            changedFlags |= 0x2000;
        }
        notifyChanged("bgGradient");
    }

    public final void setForegroundColorFlagged(int foregroundColor, boolean internalCaller) {
        this.foregroundColor = foregroundColor;
        if (!internalCaller) {
            changedFlags |= 0x1;
        }
        notifyChanged("fgColor");
    }

    public final void setFontFlagged(Font2 fnt, boolean internalCaller) {
        this.font = fnt;
        if (!internalCaller) {
            changedFlags |= 0x10;
        }
        notifyChanged("font");
    }

    // the (value, internalCaller) setters under the names screens call
    public final void setBgColor(int color, boolean internalCaller) { setBackgroundColorFlagged(color, internalCaller); }
    public final void setFont(Font2 fnt, boolean internalCaller) { setFontFlagged(fnt, internalCaller); }
    public final void setBorder(Border border, boolean internalCaller) { setBorderFlagged(border, internalCaller); }

    private void chooseBackgroundType(boolean gradient) {
        // true stores type 1 and false stores type 2.
        setBackgroundType(gradient ? (byte) 1 : (byte) 2);
    }

    public final void setTransparencyFlagged(int alpha, boolean internalCaller) {
        // Rejects values outside 0 to 255 before storing. A value of 200 is stored as (byte)200,
        // which is -56, so readers mask with 0xff, as link does.
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("valid values are between 0-255");
        }
        transparency = (byte) (alpha & 0xff);
        if (!internalCaller) {
            changedFlags |= 0x80;
        }
        notifyChanged("transparency");
    }

    public final void setPaddingAtFlagged(int orientation, int p, boolean internalCaller) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation " + orientation);
        }
        if(p < 0) {
            throw new IllegalArgumentException("padding cannot be negative");
        }
        // Only the one side changes; the other three keep their values.
        padding[orientation] = p;
        if (!internalCaller) {
            changedFlags |= 0x100;
        }
        notifyChanged("padding");
    }

    public final void setMarginAtFlagged(int orientation, int m, boolean internalCaller) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation " + orientation);
        }
        if(m < 0) {
            throw new IllegalArgumentException("margin cannot be negative");
        }
        margin[orientation] = m;
        if (!internalCaller) {
            changedFlags |= 0x200;
        }
        notifyChanged("margin");
    }

    /**
     * Clears the cache and notifies the listeners that a property was changed.
     * @param property the name of the changed property, passed to the listeners
     */
    private void notifyChanged(String property) {
        // Cleared on every change, even when no listeners are registered.
        weakCache = null;
        if(listeners == null) {
            return;
        }
        // The names fired are fgColor, bgColor, bgImage, bgType, bgAlign, bgGradient, font,
        // transparency, padding, margin and border; link relies on these exact strings.
        listeners.fireChanged(property, this);
    }

    /**
     * Adds a style listener
     * @param l the listener to add
     */
    public final void addListener(StyleApplier l) {
        if (listeners == null) {
            listeners = new ListenerList();
        }
        listeners.add(l);
    }

    /**
     * Removes the listener.
     * @param l the listener to remove
     */
    public final void removeListener(StyleApplier l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    /**
     * Toggles all changed flags to false
     */
    public final void reset() {
        // After this, the next inheritUnset overwrites every property.
        changedFlags = 0;
    }

    /**
     * Sets the border of the style
     * @param border the border of the Style
     */
    public final void setBorder(Border border) {
        this.border = border;
        // Always marks the bit. setBorderFlagged lets internal callers leave it clear.
        changedFlags |= 0x400;
        notifyChanged("border");
    }

    public final void setBorderFlagged(Border border, boolean internalCaller) {
        this.border = border;
        if (!internalCaller) {
            changedFlags |= 0x400;
        }
        notifyChanged("border");
    }

    /**
     * @param aDebugMode the debugMode to set
     */
    public static void setDebugMode(boolean aDebugMode) {
        debugMode = aDebugMode;
    }

    /**
     * @return the debugMode
     */
    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Links the two styles causing all future style changes to be applied to one
     * when applied to another. The links ensure that the values of the first style
     * correspond to the values of the second one and vice versa.
     * For future changes colors are the exception, they will not be applied in sync.
     *
     * @param firstStyle a style to link to
     * @param secondStyle a style to link to
     */
    public static void link(final Style firstStyle, final Style secondStyle) {
        // One applier is registered on both styles. Setting a value on the target fires the same
        // applier again from the target's listener list. applying makes that nested call return at
        // once, so the change is not copied back and forth without end.
        StyleApplier apply = new StyleApplier() {
            private  final Style one = firstStyle;
            private  final Style two = secondStyle;
            private boolean applying;

            public final void apply(String property, Style source) {
                // Colors are skipped. bgType, bgAlign and bgGradient match none of the branches
                // below, so they are not copied either.
                if(property.equals("fgColor") || property.equals("bgColor"))  {
                    return;
                }
                if(!applying) {
                    applying = true;
                    Style target = one;
                    // The target is whichever of the two styles did not fire the change.
                    if(source == one) {
                        target = two;
                    }

                    if(property.equals("bgImage")) {
                        // The target marks the property as explicit only if the source had it
                        // marked. For example, after source.setBackgroundImage the source has bit
                        // 0x20, so false is passed and the target sets 0x20 too.
                        target.setBackgroundImageFlagged(source.backgroundImage, (getChangedFlags(source) & 0x20) == 0);
                    } else if (property.equals("border")) {
                        target.setBorderFlagged(source.border, (getChangedFlags(source) & 0x400) == 0);
                    } else if(property.equals("font")) {
                        target.setFontFlagged(source.font, (getChangedFlags(source) & 0x10) == 0);
                    } else if(property.equals("margin")) {
                        // The margin is copied one side at a time. Each call notifies listeners,
                        // and applying stops the nested calls from copying back.
                        boolean internalCaller = (getChangedFlags(source) & 0x200) == 0;
                        target.setMarginAtFlagged(0, source.getMargin(0), internalCaller);
                        target.setMarginAtFlagged(2, source.getMargin(2), internalCaller);
                        target.setMarginAtFlagged(1, source.getMargin(1), internalCaller);
                        target.setMarginAtFlagged(3, source.getMargin(3), internalCaller);
                    } else if(property.equals("padding")) {
                        boolean internalCaller = (getChangedFlags(source) & 0x100) == 0;
                        target.setPaddingAtFlagged(0, source.getPadding(0), internalCaller);
                        target.setPaddingAtFlagged(2, source.getPadding(2), internalCaller);
                        target.setPaddingAtFlagged(1, source.getPadding(1), internalCaller);
                        target.setPaddingAtFlagged(3, source.getPadding(3), internalCaller);
                    } else if(property.equals("transparency")) {
                        // Masking turns the signed byte into 0 to 255 so the range check passes.
                        // Because getTransparency is used, the source's background image can force
                        // 255.
                        target.setTransparencyFlagged(source.getTransparency() & 0xff, (getChangedFlags(source) & 0x80) == 0);
                    }
                    applying = false;
                }
            }
        };
        firstStyle.addListener(apply);
        secondStyle.addListener(apply);
    }

    /**
     * Returns the flags of the properties that were explicitly set on the given style.
     *
     * @param s the style
     * @return the changed flags of the style
     */
    public static short getChangedFlags(Style s) {
        return s.changedFlags;
    }

}

import java.lang.ref.WeakReference;

/**
 * Represents a border that can be drawn around an item.
 * A border can be drawn around any item to make it stand out. Rather than 
 * instantiate new borders for each item, an application normally obtains a 
 * border by calling one of the factory methods, instead. For example,
 * <pre>
 * box = Border.ofBoxColor(0x336699, 0xccddee);
 * frame = Border.ofFrameColor(0xffffff, 0x666666);
 * bevel = Border.ofBevel();
 * inset = Border.ofInset();
 * </pre>
 * The default border can be accessed by calling 
 * <pre>Border.getDefault()</pre>
 */
public final  class Border{
    
    private static Border defaultInstance = Border.ofBoxColor(0x020202, 0xbbbbbb);
    
    /**
    * The border type: 1 => radius, 2 => sized rounded rectangle, 3 => sized 
    * rounded rectangle inset by one pixel, 4 => frame, 5 => box, 6 => inset, 
    * 7 => bevel, 8 => nine tiled images
    */
    public int type ;
    /**
    * Initialized to true if the border should use the item's style colors
    */
    public boolean useDefault;
    /**
    * The primary color of the border
    */
    public int primaryColor;
    /**
    * The secondary color of the border
    */
    public int secondaryColor;
    /**
    * The tertiary color of the border
    */
    public int tertiaryColor;
    /**
    * The quaternary color of the border
    */
    public int quaternaryColor ;
    /**
    * The radius of a radius border
    */
    public int radius;
    /**
    * The nine images of a tiled border
    */
    public Image2[] tiles;
    /**
    * The arc width of a sized border
    */
    public int width;
    /**
    * The arc height of a sized border
    */
    public int height;
    /**
    * If true a surrounding rectangle is drawn
    */
    public boolean drawOutline = true;
    /**
    * The border returned by {@link #getNext}, if set
    */
 
    public Border next;
    /**
    * The border returned by {@link #getPrevious}, if set
    */
    public Border previous;
    private static Border instance;
    /**
    * Creates and returns a singleton instance of a Border
    * @return a singleton instance of a Border
    */
    public static Border getInstance() {
    	if (instance == null) {
            instance = new Border();
    	}
    	return instance;
    }
    /**
     * Creates a new empty Border
     * @return a new fresh border
     */
    public static Border create(){
        return new Border();
    }
    /**
    * Creates a nine tiled border using 9 resource images
    * @param topSideRes top side border repeating image
    * @param bottomSideRes bottom side border repeating image
    * @param leftSideRes left side border repeating image
    * @param rightSideRes right side border repeating image
    * @param topLeft top left corner of the border
    * @param topRight top right corner of the border
    * @param bottomLeft bottom left corner of the border
    * @param bottomRight bottom right corner of the border
    * @param centerTile optional and repeating image for filling the surface of the item
    * @return the ninetiled border object
    */
    public static Border ofNineTiles(Image2 topSideRes, Image2 bottomSideRes, Image2 leftSideRes, 
        Image2 rightSideRes, 
        Image2 topLeft, Image2 topRight, Image2 bottomLeft, Image2 bottomRight, Image2 centerTile) {
        Border b = new Border();
        b.type = 8;
        b.tiles = new Image2[]{topSideRes, bottomSideRes, leftSideRes, rightSideRes, topLeft, topRight, bottomLeft, bottomRight, centerTile};
        return b;
    }
    
    /**
     * This factory method creates a nine tiled border from three images,
     * rotating them as needed for the sides and corners
     * @param topRes the side image, rotated for each of the four sides
     * @param middleRes the corner image, rotated for each of the four corners
     * @param bottomRes the center tile
     * @return the nine tiled border
     */
    public static Border ofThreeRows(Image2 topRes, Image2 middleRes, Image2 bottomRes) {
        Border b = new Border();
        b.type = 8;
        b.tiles = new Image2[]{topRes, topRes.rotate(180), topRes.rotate(270), topRes.rotate(90), middleRes, 
            middleRes.rotate(90), middleRes.rotate(270), middleRes.rotate(180), bottomRes};
        return b;
    }

    /**
     * Creates a border with the given rounded radius
     * @param radius the radius of the border
     * @return a new border instance
     * @see #ofRadiusColor
     */
    public static Border ofRadius(int radius) {
    	Border b = new Border();
    	b.type = 1;
    	b.useDefault = true;
    	b.radius = radius;
    	return b;
    }
    
    /**
     * Creates a border with the given rounded radius with the given color
     * @param radius the radius of the border
     * @param color argb
     * @return a new border instance
     * @see #ofRadius
     */
    public static Border ofRadiusColor(int radius, int color) {
    	Border b = new Border();
    	b.type = 1;
    	b.useDefault = false;
    	b.radius = radius;
    	b.primaryColor = color;
    	return b;
    }
    
    /**
     * Creates a sized border of the given size
     * @param width the arc width of the border corners
     * @param height the arc height of the border corners
     * @return a new border instance
     * @see #ofSizeColor
     * @see #ofSizeFlag
     */
    public static Border ofSize(int width, int height) {
    	Border b = new Border();
    	b.type = 2;
    	b.useDefault = true;
    	b.height = height;
    	b.width = width;
    	return b;
    }
    /**
     * Creates a sized border, choosing whether its outline is drawn
     * @param width the arc width of the border corners
     * @param height the arc height of the border corners
     * @param drawOutline indicates whether an outline rectangle of the border should be drawn too
     * @return a new fresh border
     */
    public static Border ofSizeFlag(int width, int height, boolean drawOutline) {
        Border b = ofSize(width, height);
        b.drawOutline = drawOutline;
        return b;
    }
    /**
     * Creates a sized border of the given size and color
     * @param width the arc width of the border corners
     * @param height the arc height of the border corners
     * @param color argb
     * @return a new border instance
     * @see #ofSize
     * @see #ofSizeFlag
     */
    public static Border ofSizeColor(int width, int height, int color) {
    	Border b = new Border();
    	b.type = 2;
    	b.useDefault = false;
    	b.primaryColor = color;
    	b.height = height;
    	b.width = width;
    	return b;
    }
    /** 
     * Creates a frame border style
     * @return a new border instance
     * @see #ofFrameColor 
     */
    public static Border ofFrame() {
    	Border b = new Border();
    	b.type = 4;
    	b.useDefault = true;
    	return b;
    }
    
    /**
     * Creates a frame border style of the given colors
     * @param secondaryColour color of the border lines
     * @param primaryColor color of the rectangle
     * @return a new border instance
     * @see #ofFrame
     */
    public static Border ofFrameColor(int secondaryColour, int primaryColor) {
    	Border b = new Border();
    	b.type = 4;
    	b.useDefault = false;
    	b.primaryColor = primaryColor;
    	b.secondaryColor = secondaryColour;
    	return b;
    }
    
    /**
     * Creates a box border style
     */
    public static Border ofBox() {
    	Border b = new Border();
    	b.type = 5;
    	b.useDefault = true;
    	return b;
    }
    
    /**
     * Creates a box border style with the given colors
     * @param primaryColor color of the rectangle
     * @param secondaryColour color of the border lines
     * @return a new border instance
     * @see #ofBox
     */
    public static Border ofBoxColor(int primaryColor, int secondaryColour) {
    	Border b = new Border();
    	b.type = 5;
    	b.useDefault = false;
    	b.primaryColor = primaryColor;
    	b.secondaryColor = secondaryColour;
    	return b;
    }
    
    /**
     * Creates a beveled border style 
     * @return - a new border instance
     * @see #ofBevelColors
     */
    public static Border ofBevel() {
    	Border b = new Border();
    	b.type = 7;
    	b.useDefault = true;
    	return b;
    }
    
    /**
     * Creates a beveled border style with the appropriate colors
     * @param primaryColor inner bottom and right line color
     * @param secondaryColour secondary color
     * @param tertiaryColor inner top and left line and outer bottom and right line color
     * @param quaternaryColour outer top and left line color
     * @return a new border instance
     * @see #ofBevel
     */
    public static Border ofBevelColors(int primaryColor, int secondaryColour, int tertiaryColor, int quaternaryColour) {
    	Border b = new Border();
    	b.type = 7;
    	b.useDefault = false;
    	b.primaryColor = primaryColor;
    	b.secondaryColor = secondaryColour;
    	b.tertiaryColor = tertiaryColor;
    	b.quaternaryColor = quaternaryColour;
    	return b;
    }
    
    /**
     * Creates an inset rectangular border 
     * @return a new border
     * @see #ofInsetColors
     */
    public static Border ofInset() {
    	Border b = new Border();
    	b.type = 6;
    	b.useDefault = true;
    	return b;
    }
    
    /**
     * Creates an inset rectangular border of the given colors
     * @param primaryColour outer top and left line color
     * @param secondaryColour inner top and left line color
     * @param tertiaryColor outer bottom and right line color
     * @param quaternaryColour inner bottom and right line color
     * @return a new border styled object
     * @see #ofInset
     */
    public static Border ofInsetColors(int primaryColour, int secondaryColour, int tertiaryColor, int quaternaryColour) {
    	Border b = new Border();
    	b.type = 6;
    	b.useDefault = false;
    	b.primaryColor = primaryColour;
    	b.secondaryColor = secondaryColour;
    	b.tertiaryColor = tertiaryColor;
    	b.quaternaryColor = quaternaryColour;
    	return b;
    }
    
    
    /**
     * Indicates whether the border is drawn as a background by {@link #draw}
     * @return true for sized and nine tiled borders
     */
    public final boolean isBitmapBased() {
    	return type == 2 || type == 3 || type==8;
    }
    
    /**
     * Returns the previous border to the current one
     * @return previous border is set otherwise returns this one
     */
    public final Border getPrevious() {
        return previous == null ? this : previous;
    }

    /**
     * Returns the next border to the current one
     * @return next border, if not set a border derived from this one
     */
    public final Border getNext() {
        if(next != null) {
            return next;
        }
        switch (type) {
        case 1: {
            Border b = ofRadiusColor(radius + 1, primaryColor);
            b.useDefault = useDefault;
            return b;
        }
        case 2: {
            Border b = ofSizeColor(width, height, primaryColor);
            b.useDefault = useDefault;
            b.type = 3;
            return b;
        }
        case 3: {
            Border b = ofSizeColor(width, height, primaryColor);
            b.useDefault = useDefault;
            return b;
        }
        case 4: {
            Border b = ofBoxColor(primaryColor, secondaryColor);
            b.useDefault = useDefault;
            return b;
        }
        case 5: {
            Border b = ofFrameColor(secondaryColor, primaryColor);
            b.useDefault = useDefault;
            return b;
        }
        case 6: {
            Border b = ofBevelColors(primaryColor, secondaryColor, tertiaryColor, quaternaryColor);
            b.useDefault = useDefault;
            return b;
        }
        case 7: {
            Border b = ofInsetColors(primaryColor, secondaryColor, tertiaryColor, quaternaryColor);
            b.useDefault = useDefault;
            return b;
        }
        }
        return this;
    }

    /**
     * Draws the background part of sized and nine tiled borders
     * @param g the graphics to draw on
     * @param b the item whose bounds and style are used
     */
    public final void draw(Graphics2 g, Item  b) {
        int oldColor = g.color;

        int x = b.getX();
        int y = b.getY();
        int w = b.getWidth();
        int h = b.getHeight();

        switch (type) // Use the appropriate drawing function
        {
        case 8 :
            int fx = g.getClipX();
            int fy = g.getClipY();
            int fwidth = g.getClipWidth();
            int fheight = g.getClipHeight();
            Image2 bottomLeft = tiles[6];
            Image2 topRight = tiles[5];
            Image2 topLeft = tiles[4];
            Image2 centerTile = tiles[8];
            int centerX = x + topLeft.getWidth();
            int centerY = y + topLeft.getHeight();
            int centerHeight = h - (topLeft.getHeight() + bottomLeft.getHeight());
            int centerWidth = w - (topLeft.getWidth() + topRight.getWidth());
            g.clipRect(centerX, centerY, centerWidth, centerHeight);
            if (centerTile != null) {
                int fillW = centerTile.getWidth();
                int fillH = centerTile.getHeight();
                for (int dx = centerX; dx < centerX + centerWidth; dx += fillW) {
                    for (int dy = centerY; dy < centerY + centerHeight; dy += fillH) {
                        g.drawImage(centerTile, dx, dy);
                    }
                }
            }
            Image2 topSideRes = tiles[0];
            Image2 bottomSideRes = tiles[1];
            Image2 leftSideRes = tiles[2];
            Image2 rightSideRes = tiles[3];
            Image2 bottomRight = tiles[7];
            g.setClip(fx, fy, fwidth, fheight);
            x = b.getX();
            y = b.getY();
            w = b.getWidth();
            h = b.getHeight();
            g.drawImage(topLeft, x, y);
            g.drawImage(bottomLeft, x, y + h - bottomLeft.getHeight());
            g.drawImage(topRight, x + w - topRight.getWidth(), y);
            g.drawImage(bottomRight, x + w - bottomRight.getWidth(), y + h -bottomRight.getHeight());
            g.setClip(fx, fy, fwidth, fheight);
            drawTopEdge(g, topLeft, topRight, topSideRes, x, y, w);
            g.setClip(fx, fy, fwidth, fheight);
            drawTopEdge(g, bottomLeft, bottomRight, bottomSideRes, x, 
            			y+h - bottomSideRes.getHeight(), w);
            g.setClip(fx, fy, fwidth, fheight);
            drawSideEdge(g, topLeft, bottomLeft, leftSideRes, x, y, h);
            g.setClip(fx, fy, fwidth, fheight);
            drawSideEdge(g, topRight, bottomRight, rightSideRes, x + w - rightSideRes.getWidth(), 
            y, h);
            g.setClip(fx, fy, fwidth, fheight);
        break;
        case 2 :   // Rounded rectangular background
        case 3 : { // Rounded rectangular background inset by one pixel
            if(type==3) {
                x++;               // Slide the rectangle in and adjust the dimensions
                y++;
                w -= 2;
                h -= 2;
            }
            w--;
            h--;
            Style style = b.getStyle();
            if((style.backgroundImage != null && style.backgroundType == 1) || style.backgroundType > 1) {
                Image2 img = null;
                if(style.weakCache != null) {
            		img = (Image2)style.weakCache.get();
            	}
                if(img == null || img.getWidth() != w || img.getHeight() != h) {
                	img = Image2.create(w, h);
                	Graphics2 dg = img.getGraphics();                	
                	dg.setColor(0);
                    dg.fillRoundRect(0, 0, w, h, width, height);
                    int[] values = img.getPixels();
                    int pixelSize = values.length;
                    int bgColor = values[0];
                    int[] rgbValues;                    
                    if(style.backgroundType == 1) {
                        rgbValues = style.backgroundImage.scale(w, h).getPixels();
                    } else {
                        img = Image2.create(w, h);
                        dg = img.getGraphics();
                        style.painter.paint(dg, new Rectangle(0, 0, w, h));
                        rgbValues = img.getPixels();
                    }
                    // Clear the pixels outside the rounded rectangle
                    for(int iter = 0 ; iter < pixelSize ; iter++){
                        if(values[iter] == bgColor){
                            rgbValues[iter] = 0;
                        }
                    }
                	img = Image2.fromPixels(rgbValues, w, h); 
                	style.weakCache = new WeakReference(img);
                }
                g.drawImage(img, x, y);
            } else {
                int oldSpecColor = g.color;
                g.setColor(style.backgroundColor);
                if(style.getAlpha() == -1) {
                    g.fillRoundRect(x, y, w, h,width, height);
                } else { 
                    if(g.isFeatureSupported()) {
                        int oldAlpha = g.getStroke();
                        g.setStroke(style.getAlpha() & 0xff);
                        g.fillRoundRect( x, y, w, h, width, height);
                        g.setStroke(oldAlpha);
                    } else  if(style.getAlpha() != 0) {
                        // Without alpha support, build a pixel buffer with the style's alpha applied
                    	Image2 img = Image2.create(w, h);
                        Graphics2 dg;
                        if(g.color != 0xffffff) {
                        	dg = img.getGraphics();
                        } else {
                        	dg = img.getGraphics();
                            dg.setColor(0);
                            dg.fillRect(0, 0, w, h);
                        }
                        dg.setColor(g.color);
                        dg.fillRoundRect(0, 0, w, h, width, height);
                        int[] values = img.getPixels();
                        
                        int bgColor = values[0];
                        int size = w * h;                        
                        int prefixColor = (style.getAlpha() & 0xff) << 24;
                        prefixColor = prefixColor & 0xff000000;
                        for (int iter=0; iter<size; iter++){
                            int col = values[iter];
                            if(bgColor == col){
                                values[iter] = 0;
                            }else{
                                int alphaMask = col & 0xff000000;
                                if(alphaMask == 0){
                                    continue;
                                }
                                col = col & 0xffffff;
                                values[iter] = 
                                    (col | prefixColor);
                            }
                        }
                        g.drawImage(new PixelBuffer(values, w, h), x, y);
                    }
                }
                g.setColor(oldSpecColor);
            }
        } break;
        }
        g.setColor(oldColor);
    }

    /**
     * Draws the lines of the border around the given item
     * @param g the graphics to draw on
     * @param b the item whose bounds and style are used
     */
    public final void drawBorder(Graphics2 g, Item  b) {
        int oldColor = g.color;

        int x = b.getX();
        int y = b.getY();
        int w = b.getWidth();
        int h = b.getHeight();

        if(!useDefault) {
            g.setColor(primaryColor);
        }

        switch (type) // Use the appropriate drawing function
        {
        case 1 : // One shrinking rectangle per radius step
            w--;
            h--;
            for(int iter = 0; iter < radius; iter++) {
                g.drawRect(x + iter, y + iter, w, h);
                w -= 2;
                h -= 2;
            }
            break;

        case 2 :   // Rounded rectangle outline
        case 3 :   // Rounded rectangle outline inset by one pixel
            if(type == 3) {
                x++;
                y++;
                w -= 2;
                h -= 2;
            }
            w--;
            h--;
            if(drawOutline) {
                g.drawRoundRect(x, y, w, h, width, height);
            }
            break;

        case 4 : // Frame border style
        case 5 : // Box border style
            g.drawRect(x, y, w-2, h-2);
            if(useDefault) {
                if(type == 4) {
                    g.setLightShade(40);
                } else {
                    g.setDarkShade(40);
                }
            } else {
                g.setColor(secondaryColor);
            }
            g.drawLine(x + 1, y + h-3, x + 1, y + 1);
            g.drawLine(x + 1, y + 1, x + w-3, y + 1);

            // Create the outer bounding lines
            g.drawLine(x, y + h-1, x + w-1, y + h-1);
            g.drawLine(x + w-1, y + h-1, x + w-1, y);
            break;

        case 6 : // Inset border style

            // Create the outer top and left lines
            if(useDefault) {
                int cc = colorOf(b);
                g.setColor(cc);
                g.setLightShade(50);
            }else{
                g.setColor(primaryColor);
            }
            g.drawLine(x,y, x,y + h-2);
            g.drawLine(x + 1, y, x + w-2, y);

            // Create the inner top and left lines
            if(useDefault) {
                g.setDarkShade(25);
            }else{
                g.setColor(secondaryColor);
            }
            g.drawLine(x + 1, y + 1, x + 1, y + h-3);
            g.drawLine(x + 2, y + 1, x + w-3, y + 1);

            // Create the outer bottom and right lines
            if(useDefault) {
                g.setDarkShade(50);
            }else{
                g.setColor(tertiaryColor);
            }
            g.drawLine(x, y + h-1, x + w-1, y + h-1);
            g.drawLine(x + w-1, y, x + w-1, y + h-2);

            // Create the inner bottom and right lines
            if(useDefault) {
                g.setDarkShade(25);
            }else{
                g.setColor(quaternaryColor);
            }
            g.drawLine(x + 1, y + h-2, x + w-2, y + h-2);
            g.drawLine(x + w-2, y + 1, x + w-2, y + h-3);
            break;

        case 7 : // Bevel border style
            // Create the outer top and left lines
            if(useDefault) {
                int cc = colorOf(b);
                g.setColor(cc);
                g.setDarkShade(50);
            }else{
                g.setColor(quaternaryColor);
            }
            g.drawLine(x,y, x,y + h-1);
            g.drawLine(x + 1, y, x + w-1, y);

            // Create the inner top and left lines
            if(useDefault) {
                g.setLightShade(25);
            }else{
                g.setColor(tertiaryColor);
            }
            g.drawLine(x + 1, y + 1, x + 1, y + h-2);
            g.drawLine(x + 2, y + 1, x + w-2, y + 1);

            // Create the outer bottom and right lines
            if(useDefault) {
                g.setLightShade(50);
            }else{
                g.setColor(tertiaryColor);
            }
            g.drawLine(x + 1 , y + h-1, x + w-1, y + h-1);
            g.drawLine(x + w-1, y + 1, x + w-1, y + h-2);

            // Create the inner bottom and right lines
            if(useDefault) {
                g.setLightShade(25);
            }else{
                g.setColor(primaryColor);
            }
            g.drawLine(x + 2, y + h-2, x + w-2, y + h-2);
            g.drawLine(x + w-2, y + 2, x + w-2, y + h-3);
            break;
        }
        g.setColor(oldColor);
    }

    private static int colorOf(Item c) {
    	
        return c.getStyle().backgroundColor;
    }
    
    private static void drawTopEdge(Graphics2 g, Image2 topLeft, Image2 topRight, Image2 topSideRes, 
    		    int x, int y, int width) {
        int sideWidth = width - topRight.getWidth();
        if (sideWidth > 0) {
            int startPosition = x + topLeft.getWidth();
            int endPosition = startPosition + sideWidth;
            g.clipRect(startPosition, y, sideWidth - topLeft.getWidth(), topSideRes.getHeight());
            int sideResWidth = topSideRes.getWidth();
            for (int currentPosition = startPosition; currentPosition < endPosition; 
            												currentPosition += sideResWidth) {
                g.drawImage(topSideRes, currentPosition, y);
            }
        }
    }

    private static void drawSideEdge(Graphics2 g, Image2 topLeft, Image2 bottomLeft, Image2 leftSideRes, 
    		int x, int y, int height) {
        int sideHeight = height - bottomLeft.getHeight();
        if (sideHeight > 0) {
            int startPosition = y + topLeft.getHeight();
            int endPosition = startPosition + sideHeight;
            g.clipRect(x, startPosition, leftSideRes.getWidth(), sideHeight - topLeft.getHeight());
            int sideResHeight = leftSideRes.getHeight();
            for (int currentPosition = startPosition; currentPosition < endPosition; 
            														currentPosition += sideResHeight) {
                g.drawImage(leftSideRes, x, currentPosition);
            }
        }
    }
    
    /**
     * Returns the default border style
     * @return the default border style
     */
    public static Border getDefault() {
        return defaultInstance;
    }    
}

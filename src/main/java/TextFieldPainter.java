/**
 * Paints and measures labels, gauges, text fields, lists and drop-down boxes.
 * Padding indices passed to Style.getPadding: 0 top, 1 left, 2 bottom, 3 right.
 */
public final class TextFieldPainter extends BasePainter implements SelectListener {

	/**
	 * When non-null, paintArrowButton draws this image as the button and skips the drawn gradient
	 * and triangle; its width also sets the button width.
	 */
	private Image2 icon = null;
	/**
	 * accept installs this painter on a Label only while this flag is true.
	 */
	private boolean attached = true;

	public final void accept(Item item) {
		if (attached && item instanceof Label) {
			item.addSelectListener(this);
		}
	}

	/**
	 * Draws the gauge's icon image next to its text, with no window image and no reserved left
	 * offset.
	 */
	public final void paint(Graphics2 g, Gauge gauge) {
		paintIconAndText(g, gauge, gauge.getIconImage(), null, 0);
	}

	/**
	 * Truncates toward zero, then rounds up only when the fraction is strictly above 0.5: 2.5
	 * gives 2 and 2.6 gives 3. For negative input the fraction is never positive, so -2.7 gives
	 * -2.
	 */
	private static int roundToInt(float f) {
		int i = (int) f;
		return (f - i) > 0.5f ? i + 1 : i;
	}

	/**
	 * Maps a coordinate on a grid of size total onto a size of scale, then rounds. For example, 10
	 * on a 16 grid with scale 19 is 11.875, which becomes 12.
	 */
	private static int scaleRound(float f, float total, int scale) {
		return roundToInt((f / total) * scale);
	}

	public final void paintText(Graphics2 g, Label label) {
		paintIconAndText(g, label, label.icon, null, 0);
	}

	/**
	 * Paints the selected model item in the left area of the node and a drop-down button against
	 * its right edge. The button is either the icon image or a shaded arc with a shadowed
	 * triangle.
	 */
	public final void paintArrowButton(Graphics2 g, BoxNode node) {
		Style s = null;
		int xpad = (s = node.getStyle()).getPadding(1);
		int wpad = s.getPadding(3);
		paintBase(g, node);
			Model model = node.model;
			Item it = null;
			ItemFactory factory = node.factory;
			Object obj = model.getItem(model.getSelectedIndex());

			// The button width falls back to the font height when there is no icon. measureItem
			// reserves the same font height plus 2 for BoxNode.
			int iconWidth = icon != null ? icon.getWidth() : s.font.getHeight();
			// The item is created and painted only when the model has entries, so an empty box
			// shows just the base and the button.
			if (model.size() > 0) {
				it = factory.createItem(obj, model.getSelectedIndex(), node.selected);
				it.setX(node.getX() + xpad);
				it.setY(node.getY() + s.getPadding(0));
				// The item is narrowed by the button width, twice the right padding and the left
				// padding.
				it.setWidth(node.getWidth() - iconWidth - 2 * wpad - xpad);
				it.setHeight(node.getHeight() - s.getPadding(0) - s.getPadding(2));
				it.paint(g);
			}

			g.setColor(s.backgroundColor);

			// The button's right edge sits wpad plus 2 pixels in from the node's right edge, and
			// it is 2 pixels wider than iconWidth. For example, x 0, width 100, iconWidth 12 and
			// wpad 3 give X 83 and I 14.
			final int Y = node.getY(), H = node.getHeight(), I = iconWidth + 2, X = node.getX() + node.getWidth() - iconWidth - wpad - 2;

			final Image2 appIcon = icon;

			if (appIcon != null) {
				g.drawImage(appIcon, X, Y + H / 2 - appIcon.getHeight() / 2);
				return;
			}

			// g.color here is the style background set a few lines above. The gradient runs from
			// it to its adjusted shade.
			int previousColor = g.color;
			int contrastColor = adjustShade(previousColor);
			g.drawRgbRegion(previousColor, contrastColor, X, Y, I, H, false);
			g.setColor(previousColor);
			g.fillArc(X, Y, I, H-1);

			int I1 = I-1, H1 = H-1;
			int dx = X+1, dy = Y+1;
			// Translating to the inset origin lets the triangle points be computed relative to the
			// button, in I1 by H1 space.
			g.translate(dx,dy);
			final int color = 0x00111111;
			g.setColor(color);
			// triangle corners on a 16x16 grid, scaled to the button size
			int M = 16;
			// With I1 and H1 both 16, the points are (3,4), (8,10) and (14,4), which gives a
			// downward-pointing triangle.
			int x1 = scaleRound(2.5652082f, M, I1);
			int y1 = scaleRound(4.4753666f, M, H1);
			int x2 = scaleRound(8.287269f, M, I1);
			int y2 = scaleRound(10f, M, H1);
			int x3 = scaleRound(13.516078f, M, I1);
			int y3 = y1;
			// The dark copy is drawn first, one pixel down and right of the foreground copy, so it
			// reads as a shadow.
			g.drawTriangle(x1, y1, x2, y2, x3, y3);
			g.translate(-1,-1);
			g.setColor(s.foregroundColor);
			g.drawTriangle(x1, y1, x2, y2, x3, y3);
			// The total translation so far is (X+1-1, Y+1-1), so this returns g to its original
			// origin.
			g.translate(-X,-Y);
	}

	/**
	 * If all three channels are above 128, each is halved (darkened); pure black maps to a fixed
	 * dark grey; otherwise each channel is doubled and capped at 255. For example, 0xC0C0C0
	 * becomes 0x606060 and 0x808080 becomes 0xFFFFFF. The top byte is always dropped.
	 */
	private static int adjustShade(int color) {
		int r = color >> 16 & 0xff, g = color >> 8 & 0xff, b = color & 0xff;

		if (r > 128 && g > 128 && b > 128) {
			final int f = 1;
			r = Math.max(r>>f,0);
			g = Math.max(g>>f,0);
			b = Math.max(b>>f,0);
		} else if (color == 0) {
			return 0x00222222;
		} else {
			final int m = 1;
			r = Math.min(r<<m, 255);
			g = Math.min(g<<m, 255);
			b = Math.min(b<<m, 255);
		}
		return r << 16 & 0xff0000 | g << 8 & 0xff00 | b & 0xff;
	}

	public final void paintList(Graphics2 g, Caption caption) {
		paintBase(g, caption);
			final int n = caption.getLineCount();
			final int clipX = g.getClipX(), clipY = g.getClipY();
			final int clipW = g.getClipWidth(), clipH = g.getClipHeight();
			final Font2 f = caption.getStyle().font;
			final int fh = f.getHeight();
			// Each line is drawn only when rectsIntersect reports an overlap between the line's
			// box and the four values read from g above, so lines outside that area cost no string
			// work.
			for(int i=0; i<n; ++i) {
				final int preferredXPos = caption.getX() + caption.getStyle().getPadding(1);
				final int preferredYPos = caption.getY() + caption.getStyle().getPadding(0) + (caption.lineGap+fh) * i;
				if(Rectangle.rectsIntersect(preferredXPos, preferredYPos, caption.getWidth(), fh, clipX, clipY, clipW, clipH)) {
					String str = caption.getItemText(i);
					String maskedText = "";
					// With flag 0x10000 set, each character becomes one asterisk, so a masked line
					// keeps the length of the real text.
					if ((caption.constraints & javax.microedition.lcdui.TextField.PASSWORD) != 0) {
						for(int m=0; m<str.length(); ++m) {
							maskedText += "*";
						}
					} else {
						maskedText = str;
					}
					g.drawString(maskedText, preferredXPos, preferredYPos);
				}
			}
	}

	public final Dimension measureWithIcon(Gauge gauge) {
		return measureCombined(gauge, new Image2[]{gauge.icon, gauge.pressedIcon, gauge.focusedIcon}, null);
	}

	public final Dimension measureText(Label label) {
		return measureCombined(label, new Image2[]{label.icon}, null);
	}

	/**
	 * Images are overlaid, so only the largest width and height count. Text is then added along
	 * the axis given by position: 1 and 3 place it beside the images, 0 and 2 stack it. For
	 * example, a 16x16 icon, text 40 wide and 12 high, position 1, gap 4 and all paddings 2 give
	 * 64 by 20.
	 */
	private static Dimension measureCombined(Label label, Image2[] icons, Image2 window) {
		int w = 0, h = 0;
		Style s = label.getStyle();
		int position = label.position;
		int gap = label.gap;
		for(int i=0; i<icons.length; ++i) {
			Image2 image = icons[i];
			if (image != null) {
				w = Math.max(w, image.getWidth());
				h = Math.max(h, image.getHeight());
			}
		}
		String l = label.text;
		Font2 fnt = s.font;
		// A style without a font is logged and measured with the default font instead of failing.
		if (fnt == null) {
			System.out.println("Missing font for "+label);
			fnt = Font2.getDefaultFont();
		}
		if (l != null && l.length() > 0) {
			switch(position) {
			case 1:
			case 3:
				w += fnt.stringWidth(l);
				h = Math.max(h, fnt.getHeight());
				break;
			case 0:
			case 2:
				w = Math.max(w, fnt.stringWidth(l));
				h += fnt.getHeight();
				break;
			}
		}
		if (window != null) {
			h = Math.max(h, window.getHeight());
			w += gap + window.getWidth();
		}
		// The gap is added only when the first image and non-empty text are both present; the
		// other images never add a gap.
		if (icons[0] != null && l != null && l.length() > 0) {
			switch(position) {
			case 1:
			case 3:
				w += gap;
				break;
			case 0:
			case 2:
				h += gap;
				break;
			}
		}
		// Padding is added only to a non-zero dimension, so an empty label measures 0 by 0.
		if (h != 0) {
			h +=s.getPadding(0)+s.getPadding(2);
		}
		if (w != 0) {
			w += s.getPadding(1)+s.getPadding(3);
		}
		return new Dimension(w, h);
	}

	public final Dimension measureItem(OptionList option) {
		int w = 0, h = 0;
		// sizes including the selected rendering of an item
		int maxW, maxH;
		Model model = option.model;
		// The count is at least minCount, so an empty or short model still reserves room for rows.
		int itemCount = Math.max(model.size(), option.minCount);
		Object sampleObj = option.sample;
		// A sample object is measured both unselected and selected, and maxW/maxH keep the larger
		// of the two renderings.
		if (sampleObj != null) {
			ItemFactory factory = option.factory;
			Item it = factory.createItem(sampleObj, 0, false);
			w = it.getPreferredWidth();
			h = it.getPreferredHeight();
			it = factory.createItem(sampleObj, 0, true);
			maxW = Math.max(w, it.getPreferredWidth());
			maxH = Math.max(h, it.getPreferredHeight());
		} else {
			int visibleCount = Math.min(5, itemCount);
			sampleObj = option.sample;
			if (model.size() > 0 && sampleObj == null) {
				sampleObj = model.getItem(0);
			}
			ItemFactory factory = option.factory;
			for(int i=0; i<visibleCount; ++i) {
				Object currentItem = sampleObj;
				if (i < model.size()) {
					currentItem = model.getItem(i);
				}
				Item it = factory.createItem(currentItem, i, false);
				w = Math.max(w, it.getPreferredWidth());
				h = Math.max(h, it.getPreferredHeight());
			}
			maxW = w;
			maxH = h;
			// The selected rendering is measured only for item 0.
			if (model.size() > 0) {
				Item it = factory.createItem(model.getItem(0), 0, true);
				maxW = Math.max(w, it.getPreferredWidth());
				maxH = Math.max(h, it.getPreferredHeight());
			}
		}

		int heightPad = option.getStyle().getPadding(0)+option.getStyle().getPadding(2);
		int widthPad = option.getStyle().getPadding(3)+option.getStyle().getPadding(1);
		// With no items at all, the result is padding only.
		if (itemCount == 0) {
			return new Dimension(widthPad, heightPad);
		} else if (option instanceof BoxNode) {
			final int contentWidth = option.getStyle().font.getHeight() + 2;
			return new Dimension(contentWidth + maxH + widthPad, maxW + heightPad);
		} else if (option.orientation == 0) {
			// One selected-size slot plus itemCount-1 unselected slots, each followed by the gap.
			// For example, maxW 50, w 40, gap 2, 3 items and padding 4 give 50 + 84 + 4 = 138.
			return new Dimension(maxH + widthPad, maxW + (w + option.gap) * (itemCount - 1) + heightPad);
		} else {
			return new Dimension(maxH + (h + option.gap) * (itemCount - 1) + widthPad, maxW + heightPad);
		}
	}

	public final Dimension measureList(Caption caption, boolean maskLayout) {
		int maxWidth = 0;
		int lineHeight = 0;
		Font2 f = caption.getStyle().font;
		// A one-row caption measures its text; others measure columns copies of the mask
		// character.
		maxWidth = (caption.rows == 1) ?
						f.stringWidth(caption.text) : f.charWidth(Caption.getMaskChar()) * caption.columns;
		// maskLayout selects the wrapped line count, so measureEdit reserves height for wrapped
		// lines.
		int lines = (maskLayout) ? caption.getWrappedLineCount(): caption.getLineCount();
		lineHeight = (f.getHeight()+2) * lines;
		String maskPattern = "";
		for(int i=0; i<caption.columns; ++i) {
			maskPattern += Caption.getMaskChar();
		}
		maxWidth = Math.max(maxWidth, f.stringWidth(maskPattern));
		lineHeight = Math.max(lineHeight, lines * f.getHeight());

		return new Dimension(maxWidth+caption.getStyle().getPadding(1)+caption.getStyle().getPadding(3), lineHeight+caption.getStyle().getPadding(0)+caption.getStyle().getPadding(2));
	}

	/**
	 * top is horizontal space reserved left of the content; a window image overrides it with its
	 * width plus the gap. Alignment 1 centres vertically, 4 centres both ways, 3 right-aligns, and
	 * any other alignment keeps the padded top-left. Position then arranges the parts: 0 text over
	 * icon, 1 text then icon, 2 icon over text, 3 icon then text.
	 */
	private void paintIconAndText(Graphics2 g, Label it, Image2 icon, Image2 window, int top) {
		paintBase(g, it);
		final int pad = it.gap;
		int contentWidth = 0, contentHeight = 0;
		String text = it.text;
		Style s = it.getStyle();
		Font2 fnt = s.font;
		if (text == null) {
			text = "";
		}
		if (text.length() > 0){
			contentHeight = fnt.getHeight();
		}
		if (window != null) {
			int size = window.getWidth();
			// Centres the window in the padded height. For example, y 0, paddings 2 and 2, height
			// 30 and size 16 give 0 + 2 + 13 - 8 = 7.
			int x0 = it.getX() + it.getStyle().getPadding(1), y0 = it.getY() + it.getStyle().getPadding(0) + ((it.getHeight() - it.getStyle().getPadding(0) - it.getStyle().getPadding(2)) / 2) - size / 2;
			top = size + pad;
			g.drawImage(window, x0, y0);
		}

		int x = it.getX() + it.getStyle().getPadding(1) + top, y = it.getY() + it.getStyle().getPadding(0);
		if (it.alignment == 1) {
			switch(it.position) {
			case 0:
			case 2:
				// Stacked positions centre icon height, gap and text height together. For example,
				// height 40, paddings 2+2, icon 16, gap 4 and text 12 give an offset of 2.
				y += (it.getHeight() - (it.getStyle().getPadding(0) + it.getStyle().getPadding(2) + ((icon != null)?icon.getHeight()+pad:0) + contentHeight)) / 2;
				break;
			case 1:
			case 3:
				y += (it.getHeight() - (it.getStyle().getPadding(0) + it.getStyle().getPadding(2) + Math.max((icon != null)?icon.getHeight():0, contentHeight))) / 2;
				break;
			}
		} else
		if (it.alignment == 4) {
			switch(it.position) {
				case 0:
				case 2:
					x += (it.getWidth() - (top + it.getStyle().getPadding(1) + it.getStyle().getPadding(3) + Math.max((icon != null) ? icon.getWidth() : 0, fnt.stringWidth(text)))) / 2;
					// Clamping keeps content wider than the box from starting left of the padded
					// origin.
					x = Math.max(x, it.getX() + it.getStyle().getPadding(1) + top);
					y += (it.getHeight() - (it.getStyle().getPadding(0) + it.getStyle().getPadding(2) + ((icon != null)?icon.getHeight()+pad:0) + contentHeight)) / 2;
					break;
				case 1:
				case 3:
					x += (it.getWidth() - (top + it.getStyle().getPadding(1) + it.getStyle().getPadding(3) + (((icon != null) ? icon.getWidth() : 0) + fnt.stringWidth(text)))) / 2;
					x = Math.max(x, it.getX() + it.getStyle().getPadding(1) + top);
					y += (it.getHeight() - (it.getStyle().getPadding(0) + it.getStyle().getPadding(2) + Math.max((icon != null)?icon.getHeight():0, contentHeight))) / 2;
					break;
				}
			} else
			if (it.alignment == 3) {
				switch(it.position) {
				case 0:
				case 2:
					x = it.getX() + it.getWidth() - it.getStyle().getPadding(3) - Math.max((icon != null) ? icon.getWidth() : 0, fnt.stringWidth(text));
					x = Math.max(x, it.getX() + it.getStyle().getPadding(1) + top);
					y += (it.getHeight() - (it.getStyle().getPadding(0) + it.getStyle().getPadding(2) + ((icon != null)?icon.getHeight()+pad:0) + contentHeight)) / 2;
					break;
				case 1:
				case 3:
					x = it.getX() + it.getWidth() - it.getStyle().getPadding(3) - (((icon != null) ? icon.getWidth()+pad : 0) + fnt.stringWidth(text));
					x = Math.max(x, it.getX() + it.getStyle().getPadding(1) + top);
					y += (it.getHeight() - (it.getStyle().getPadding(0) + it.getStyle().getPadding(2) + Math.max((icon != null)?icon.getHeight():0, contentHeight))) / 2;
					break;
				default: break;
				}
			}
			// Text gets the inner width, less the icon width when the icon sits beside it, and
			// less the window width (or top when there is no window).
			int maxw = it.getWidth() - it.getStyle().getPadding(3) - it.getStyle().getPadding(1);
			if (icon != null && (it.position == 3 || it.position == 1)) {
				maxw -= icon.getWidth();
			}
			maxw -= (window != null) ? window.getWidth() : top;
			if (icon == null) {
				paintTextLine(g, it, text, x, y, maxw);
			} else {
				int textWidth = it.getStyle().font.stringWidth(text), w = icon.getWidth(), h = icon.getHeight();
				switch(it.position) {
				case 0:
					// Position 0 centres the narrower part under the wider one; centring against
					// text uses its clipped width, min(textWidth, maxw).
					if (w > textWidth) {
						paintTextLine(g, it, text, x+(w-textWidth)/2, y, maxw);
						g.drawImage(icon, x, y+contentHeight+pad);
					} else {
						int d = (Math.min(textWidth,maxw)-w)/2;
						paintTextLine(g, it, text, x, y, maxw);
						g.drawImage(icon, x+d, y+contentHeight+pad);
					}
					break;
				case 1:
					// paintTextLine returns the drawn text width, so the icon is placed right
					// after it plus the gap.
					if (h > contentHeight) {
						int tw = paintTextAligned(g, it, text, x, y, (h-contentHeight)/2, h, maxw, contentHeight, top);
						g.drawImage(icon, x+tw+pad, y);
					} else {
						int ih = (contentHeight-h)/2;
						int tw = paintTextLine(g, it, text, x, y, maxw);
						g.drawImage(icon, x+tw+pad, y+ih);
					}
					break;
				case 2:
					if (w > textWidth) {
						int d = (w-textWidth)/2;
						g.drawImage(icon, x, y);
						paintTextLine(g, it, text, x+d, y+h+pad, maxw);
					} else {
						g.drawImage(icon, x+(Math.min(textWidth,maxw)-w)/2, y);
						paintTextLine(g, it, text, x, y+h+pad, maxw);
					}
					break;
				case 3:
					if (h > contentHeight) {
						int d = (h-contentHeight)/2;
						g.drawImage(icon, x, y);
						paintTextAligned(g, it, text, x+w+pad, y, d, h, maxw, contentHeight, top);
					} else {
						g.drawImage(icon, x, y+(contentHeight-h)/2);
						paintTextLine(g, it, text, x+w+pad, y, maxw);
					}
					break;
				default:
					break;
				}
			}
	}

	/**
	 * Here w carries a vertical offset, not a width. verticalAlignment 0 keeps the text at y0, 4 centres
	 * it in h, and any other value shifts it down by w.
	 */
	private int paintTextAligned(Graphics2 g, Label it, String text, int x, int y0, int w, int h, int maxw, int contentHeight, int size) {
		switch (it.verticalAlignment) {
		case 0: {
			return paintTextLine(g, it, text, x, y0, maxw);
		}
		case 4: {
			return paintTextLine(g, it, text, x, y0 + ((h / 2) - (contentHeight / 2)), maxw);
		}
		default: {
			return paintTextLine(g, it, text, x, y0 + w, maxw);
		}
		}
	}

	/**
	 * The text drawing is bracketed between g.drawRect over the line's area and g.fillRect with
	 * the four values read from g beforehand. The method returns the width paintClippedText
	 * reports.
	 */
	private int paintTextLine(Graphics2 g, Label it, String text, int x, int y0, int maxw) {
		Style s = null;
		s = it.getStyle();
		final int cx = g.getClipX(), cy = g.getClipY();
		final int tx = g.getClipWidth(), ty = g.getClipHeight();
		g.drawRect(x, cy, maxw, ty);

			// wrap the scroll offset around once the text has moved out of view
			if (it.tickerRunning) {
				if (it.scrollX > 0) {
					if (it.scrollX > maxw) {
						it.scrollX = x - it.getX() - s.font.stringWidth(text);
					}
				} else {
					if (it.scrollX + s.font.stringWidth(text) < 0) {
						it.scrollX = maxw;
					}
				}
			}
		int width = paintClippedText(g, it, text, x, y0, maxw);
		g.fillRect(cx, cy, tx, ty);
		return width;
	}

	private static int paintClippedText(Graphics2 g, Label it, String text, int x, int y0, int maxw) {
		Font2 f = it.getStyle().font;
		String suffix = "", v = text;
		int w = 0;
		// Truncation happens only for non-scrolling, truncatable text that is wider than a
		// positive maxw.
		if (it.tickerRunning == false && (w = f.stringWidth(text)) > maxw && maxw > 0 && it.truncate) {
			suffix = "...";
			int i = 1;
			String pruned = text.substring(0, i);
			final int suffixLength = f.stringWidth(suffix);
			while (f.stringWidth(pruned)+suffixLength < maxw) {
				i++;
				if (i >= text.length()) {
					break;
				}
				pruned = text.substring(0, i);
			}
			// The loop stops at the first prefix that no longer fits with the suffix, or at the
			// end of the text, so one character is dropped before appending "...".
			v = text.substring(0, i-1) + suffix;
		}
		g.drawString(v, it.scrollX+x, y0);
		// The returned width ignores scrollX and is capped at maxw.
		return Math.min(f.stringWidth(v), maxw);
	}

	public final Dimension measureEdit(Caption caption) {
		return measureList(caption, true);
	}

	public final Dimension measureBox(BoxNode box) {
		return measureItem(box);
	}

	private static String displayText(Caption caption) {
		String text = caption.text;
		String trimmed_text;
		trimmed_text = "";
		// When the last character is shown, every character but the last is masked; empty text
		// yields an empty string.
		if ((caption.constraints & javax.microedition.lcdui.TextField.PASSWORD) != 0) {
			if (caption.isLastCharShown() == false) {
				for(int i=0; i<text.length(); ++i) {
					trimmed_text += "*";
				}
				return trimmed_text;
			}
			if (text.length() <= 0) {
				return trimmed_text;
			}
			for(int i=0; i<text.length()-1; ++i) {
				trimmed_text += "*";
			}
			trimmed_text = trimmed_text + text.charAt(text.length()-1);
		} else {
			trimmed_text = text;
		}
		return trimmed_text;
	}
	public final void paintEditText(Graphics2 g, Caption caption) {
		paintBase(g, caption);
		String trimmed_text = displayText(caption);
		Style s = null;
		s = caption.getStyle();
		int xoffset = 0;
		int cursorPos = caption.getCaretPosition();
		Font2 f = caption.getStyle().font;
		int sx = 0, sy = 0;
		String srch = caption.getSuffixText();
		int srch_width = f.stringWidth(srch);
		if (caption.isSuffixHidden()) {
			srch = "";
			srch_width = 0;
		}
			// At caret position 0, sx and xoffset stay 0, so no scrolling happens.
			if (cursorPos > 0) {
				int pos = f.stringWidth(trimmed_text.substring(0, cursorPos));
				sx = caption.getX() + s.getPadding(1) + pos;
				// With exactly one choice, the suffix no longer narrows the scroll limit.
				if (srch_width > 0 && caption.getChoices() != null && caption.getChoices().length == 1) {
					srch_width = 0;
				}
				if (caption.isScrollable()) {
					if (caption.getWidth() > (f.getHeight() * 2) && sx >= (caption.getWidth()-srch_width - s.getPadding(1))) {
						// Shifts left one pixel at a time until the caret fits. For example, width
						// 100, left padding 2, no suffix and pos 110 stop at xoffset -15, since 95
						// < 96. paintCaret repeats this rule and must stay in step with it.
						while (xoffset + pos >= (caption.getWidth()-srch_width - s.getPadding(1)*2)) {
							xoffset--;
						}
					}
				}
			}
			int x0 = caption.getX()+xoffset+s.getPadding(1), y0 = caption.getY() + s.getPadding(0);
			g.drawString(trimmed_text, x0, y0);

			// The suffix is drawn right-aligned on a filled block only when it is expanded, has
			// several choices and is narrower than half the width.
			if (srch_width > 0 && caption.getChoices() != null && caption.getChoices().length > 1 && caption.expanded) {
				if (caption.getWidth() / 2 > srch_width) {
					int sx0 = caption.getX()+s.getPadding(1);
					int new_sx0 = sx0+caption.getWidth()-srch_width-s.getPadding(3)-s.getPadding(1);
					g.setColor(s.foregroundColor);
					g.drawClipped(new_sx0, caption.getY()+s.getPadding(0), srch_width, caption.getHeight(), (byte) -116);
					g.setColor(s.backgroundColor);
					g.drawString(srch, new_sx0, caption.getY()+s.getPadding(0));
				}
			}
	}

	/**
	 * Recomputes the scroll offset on its own rather than sharing paintEditText's value, then
	 * draws a vertical line one font height tall at the caret.
	 */
	public final void paintCaret(Graphics2 g, Caption caption) {
		Style s = null;
		s = caption.getStyle();
		Font2 f = s.font;
		String trimmed_text = displayText(caption);
		int srch_width = f.stringWidth(caption.getSuffixText());
		if (caption.isSuffixHidden()) {
			srch_width = 0;
		}
		// With exactly one choice, the suffix no longer narrows the scroll limit, as in paintEditText.
		if (srch_width > 0 && caption.getChoices() != null && caption.getChoices().length == 1) {
			srch_width = 0;
		}
		int pos = 0;
		int cursorPos = caption.getCaretPosition();
		if (cursorPos > 0) {
			pos = f.stringWidth(trimmed_text.substring(0, cursorPos));
		}
		int x0 = caption.getX() + s.getPadding(1) + pos, y0 = caption.getY() + s.getPadding(0);
		int xoffset = 0;
		if (caption.isScrollable()) {
			if (caption.getWidth() > (f.getHeight() * 2) && x0 >= (caption.getWidth()-srch_width-s.getPadding(1))) {
				while (xoffset + pos >= (caption.getWidth()-srch_width-s.getPadding(1)*2)) {
					xoffset--;
				}
			}
		}
		// The previous colour is restored so later painting is unaffected.
		final int prevColor = g.color;
		g.setColor(s.foregroundColor);
		g.drawLine(xoffset+x0, y0, xoffset+x0, y0+f.getHeight());
		g.setColor(prevColor);
	}

	public final void focusGained(Item m) {
		if (m instanceof Label) {
			Label label = (Label)m;
			if (label.needsTicker()) {
				// Only Labels whose text is wider than their room (needsTicker) start the ticker,
				// at the tickerDelay inherited from BasePainter.
				label.startTicker(super.tickerDelay, true);
			}
		}
	}

	public final void focusLost(Item m) {
		if (m instanceof Label) {
			Label label = (Label)m;
			// Only Labels whose ticker runs (tickerRunning set) stop it; other items are ignored.
			if (label.tickerRunning) {
				label.stopTicker();
			}
		}
	}
}

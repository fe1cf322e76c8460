/*
 * Draws one list row made of several values, each either an image or text shown via toString, plus
 * an optional icon. Text placement depends on state: hovered rows right-align it, disabled rows
 * centre it, and otherwise it is left-aligned and spread into columns when the owning ListBox
 * reports more than one. When clickable, setClickable wraps every value's text ahead of time and
 * paint draws those stored lines instead of single strings. setImage rewraps because the icon
 * narrows the wrap width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColumnItem extends Widget {

	/**
	 * In the non-clickable path, positions 1, 2 and 3 get their own colours and position 2
	 * switches to the small font.
	 */
	private Object[] values;
	/**
	 * One String[] of wrapped lines per value, filled only when the row is clickable.
	 */
	private Vector wrappedLines;
	/**
	 * Horizontal text shift, set to the icon width by setImage or directly by setOffset; paint
	 * also centres the icon within it.
	 */
	private int offset;
	private int columns;
	
    public ColumnItem(Object[] value) {
        values = value;
        wrappedLines = new Vector();
        visible = false;
        showDividers = false;
        clickable = false;
        columns = 1;
        offset = 0;
    }

    public final Object getItem(int i) {
        return this.values[i];
    }
    
    /**
     * Wrap width is width - 10, less the icon width, less values[2]'s width plus 2 for the first
     * value of a hovered row with at least three values; it uses the width at call time.
     */
    public final void setClickable(boolean clickable) {
    	super.setClickable(clickable);
    	
    	if (clickable) {
    		wrappedLines = new Vector();
    		
    		for (int i = 0; i < this.values.length; i++) {
    			wrappedLines.addElement(StringUtils.wrapText(new String[] { values[i].toString() }, 
    																" ", 
																	width - 10 - (image != null ? image.getWidth() : 0) - 
																	(hovered && i == 0 && values.length > 2 ? font.stringWidth(values[2].toString()) + 2 : 0), 
																	font));
    		}
    	}
    }

	public final void applyLayout(ListBox manager) {
		columns = manager.getColumns();
	}

	public final void setImage(Image image) {
        super.setImage(image);
        // A null image keeps the previous offset.
        offset = (image == null ? offset : image.getWidth());
        
        if (clickable) 
        	setClickable(clickable);
        
        this.invalidate();
    }
	
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final void paint(Graphics g) {
        super.paint(g);

        g.setClip(posX-1, posY-1, width + 1, height + 1);
        
		// -1 marks a colour as unset; pressed rows prefer activeTextColor.
		if (activeTextColor != -1 && pressed)
			g.setColor(activeTextColor);
		else if (baseColor != -1)
			g.setColor(baseColor);

		int pos = posX;
		int yPos = posY + 3;

		for (int i = 0; i < this.values.length; i++) {
			Object value = this.values[i];

			if (value instanceof Image) {
				g.drawImage((Image)value, posX + 5, yPos, Graphics.TOP | Graphics.LEFT);
			} else
			if (!clickable) {
				if (i == 1)
					g.setColor(baseColor != -1 ? baseColor : 0x808080);

				if (i == 2) {
					g.setColor(baseColor != -1 ? baseColor : 13619151);
					// The font field itself is replaced, so the small font stays in use for later
					// values and later paints.
					this.font = Screen.smallFont;
				}

				if (i == 3) {
					g.setColor(0xFFFFFF);
				}

				// With a right-aligned icon, text is clipped short of it.
				if (values.length > 1 && image != null && alignment == 1) {
					g.setClip(posX-1, posY-1, width - image.getWidth() - 4, height + 1);
				}

				// The first value of a hovered row is clipped before the space values[2] occupies
				// so they do not overlap.
				if (values.length > 2 && i <= 0 && alignment != 9 && hovered) {
					g.setClip(posX-1, posY-1, width - font.stringWidth(values[2].toString()) - 5, height + 1);
				}

				// Disabled rows skip value 1. Horizontally, hovered text is right-aligned 5 px in,
				// disabled text centred, otherwise column i starts at width / columns * i plus
				// offset and a 5 px pad (or -5 beside an icon). Vertically, hovered puts value 2
				// on the first line, multi-column keeps one line, otherwise value i goes on line
				// i.
				if (!disabled || i != 1)
					g.drawString(value.toString(),
									hovered
												? pos + width - font.stringWidth(
												value.toString()) - 5
												: disabled
														? pos + width / 2 - font.stringWidth(
														value.toString()) / 2 - 1
														: pos + (
														columns > 1 ? width / columns * i : 0)
																+ offset +
																(image != null &&
																alignment == 1
																|| columns > 1 && i > 0
																? image != null ? -5 : 0
																: 5),
									hovered
												? yPos + (font.getHeight() * (i - 2)) + 2
												: columns > 1 ? yPos
														: yPos + (font.getHeight() * i) + 2,
									Graphics.TOP | Graphics.LEFT);
				
				// Restores the full clip so a narrowed one does not affect the next value.
				g.setClip(posX-1, posY-1, width + 1, height + 1);
			} else {
                if (i == 1)
                	g.setColor(borderColor != -1 ? borderColor : 0x808080);

				// Each wrapped line of value i gets its own row, and yPos moves past them so the
				// next value starts below.
				if (wrappedLines.size() > i) {
					for (int j = 0; j < ((String[])wrappedLines.elementAt(i)).length; j++) {
						g.drawString(((String[])wrappedLines.elementAt(i))[j],
											hovered
														? pos + width - font.stringWidth(
														((String[])wrappedLines.elementAt(i))[j]) - 5
														: disabled
																? pos + width / 2 - font.stringWidth(
																((String[])wrappedLines.elementAt(i))[j]) / 2 - 5
																: pos + (image != null &&
																alignment == 0
																? image.getWidth() +
																3 : 0) + (columns > 1
														? width / columns * j : 0) + 5,
											hovered
														? yPos + (font.getHeight() * j) + 1
														: columns > 1 ? yPos
																: yPos + (font.getHeight() * j),
											Graphics.TOP | Graphics.LEFT);
					}
					
					yPos += font.getHeight() * ((String[])wrappedLines.elementAt(i)).length;
				}
            }
			
			// In column mode each value moves down by height / columns, with extra room under a
			// disabled row's icon after the first value.
			if (columns > 1) {
				yPos += ((image != null && disabled && i == 0) ? height / 4 + image.getHeight() / 2 + 2 : 0) +
						height / columns;
			}
			                        
            if (visible) {
				g.setColor(borderColor);
				
                if (rounded)
                	g.drawRoundRect(posX, posY, width - 1, height - 1, 5, 5);
                else
                	g.drawRect(posX, posY, width - 1, height - 1);
            }
		}

		// Icon x: centred when disabled, 3 px from the right when alignment is 1; with offset 0 it
		// is centred if wider than half the row, else at posX + 3; otherwise centred in the offset
		// strip, e.g. offset 40 and a 16 px icon give posX + 12, falling back to posX + 3 if not
		// positive.
		if (image != null) {
			g.drawImage(image,
								disabled
											? posX + width / 2 -
											image.getWidth() / 2
											: alignment == 1
													? posX + width - image.getWidth() - 3
													: offset == 0
															? image.getWidth() > width / 2
																	? posX + width / 2 -
																	image.getWidth() / 2
																	: posX + 3
															: offset / 2 -
															image.getWidth() / 2 <= 0
															? posX + 3
															: posX + offset / 2 -
															image.getWidth() / 2,
								posY + (height - image.getHeight()) / 2 + 1,
								Graphics.TOP | Graphics.LEFT);
		}
		
		paintBorder(g);
	}
}

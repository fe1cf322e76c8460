/*
 * Displays a vertically scrolling list of chat messages, each drawn as a balloon icon, a header
 * line with the sender and a parenthesised count, and the message text wrapped to the widget width
 * less a margin. Four parallel vectors hold the text, sender, count and a per-message integer at
 * the same index. resize re-wraps every message and recomputes the scroll thumb length. Key
 * navigation moves the selection and the first visible message and sets the thumb position. paint
 * draws the visible window and the scroll bar from that shared state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scrollable list of chat messages, each with a sender and count header
public final class ChatList extends Widget {
    /**
     * Index t of messages, senders, counts and times belongs to the same message, so they must
     * grow and shrink together.
     */
    private Vector messages, senders, counts, times;
    /**
     * wrappedLines and lineTimes get one entry per wrapped line from resize; shownLines collects
     * the lines drawn by the last paint; tempLines is scratch space for wrapping one message.
     */
    private Vector wrappedLines, lineTimes, shownLines, tempLines;
    /**
     * margin is subtracted from width to get the wrap width; gap is the extra space painted below
     * each message.
     */
    private int selectedMessage, firstVisible, visibleCount, margin, gap, lineHeight;
	private IconLabel scrollBar;
	/**
	 * scrollOffset is the thumb's distance from the top and scrollThumb its length, both in pixels
	 * scaled to the widget height.
	 */
	private int scrollOffset, scrollThumb;

    public ChatList(int itemsLimited) {
        this();  // itemsLimited is ignored
    }

    ChatList() {
        firstVisible = 0;
        visibleCount = 1;  // Show one item at a time
        margin = 30;
        gap = 5;
        lineHeight = font.getHeight();  // Use Widget's font to match font size

        this.selected = true;
        messages = new Vector();
		senders = new Vector();
		counts = new Vector();
		times = new Vector();
        wrappedLines = new Vector();
        lineTimes = new Vector();
        shownLines = new Vector();
        tempLines= new Vector();
		
		// The thumb is an empty rounded label with a grey border; paint resizes and places it each
		// time.
		scrollBar = new IconLabel("", false);
        scrollBar.setBorderColor(0xA0A0A0);
        scrollBar.setVisible(true);
        scrollBar.setRounded(true);
        scrollBar.setCornerRadius(8);
    }
	
	/**
	 * Each message counts one header line plus its wrapped lines, so a message wrapping to 3 lines
	 * at lineHeight 20 adds 80; the painted gap is not included.
	 */
	private int measureHeight() {
		int currentY = 0;
		
		for (int t = 0; t < messages.size(); t++) {
			String[] lines = StringUtils.wrapText(
                    new String[]{(String) messages.elementAt(t)},  // Singleton array for text
                    " ", width - margin, font);  // Use Widget's font
		
			currentY += lineHeight * (lines.length + 1);
		}
			
		return currentY;
	}

	public final void resize(int width, int height) {
		super.resize(width, height);
		
		// The thumb spans the full height until updateScroll replaces it, which also holds when
		// there are no messages.
		scrollThumb = height;
		
		wrappedLines.removeAllElements();
        lineTimes.removeAllElements();
        for (int i = 0; i < messages.size(); i++) {
            String line = (String)messages.elementAt(i);
            Integer time = (Integer)times.elementAt(i);
            // Wrap the message into lines that fit the width
            tempLines.removeAllElements();
            String text = new String(line), output = text.trim();
            // Greedy split: while the rest is wider than width - margin (210 px for width 240),
            // cut off the longest prefix that fits and ends at a space or newline.
            while (font.stringWidth(output) > this.width - margin) {
                int index = output.length() - 1;
                // Scans back from the end; index stops at -1 or 0 when no fitting break exists.
                while (index >= 0 && (font.substringWidth(output, 0, index) > this.width - margin || (output.charAt(index) != ' ' && output.charAt(index) != '\n'))) {
                    index--;
                }
                // The prefix becomes a line and the separator character itself is dropped.
                if (index > 0) {
                    tempLines.addElement(output.substring(0, index));
                    output = output.substring(index + 1);
                } else {
                    // No usable break, so the prefix grows one character at a time until it
                    // reaches the wrap width and is cut there.
                    index = 1;
                    while (font.substringWidth(output, 0, index) < this.width - margin) {
                        index++;
                    }
                    tempLines.addElement(output.substring(0, index));
                    output = output.substring(index);
                }
            }
            // Add the remainder
            tempLines.addElement(output);
            // Each wrapped line records its message's times value, keeping lineTimes aligned with
            // wrappedLines.
            for (int k = 0; k < tempLines.size(); k++) {
                wrappedLines.addElement(tempLines.elementAt(k));
                lineTimes.addElement(time);
            }
			
			// Runs after each message is wrapped; measureHeight re-wraps every message with
			// StringUtils.wrapText instead of reading wrappedLines.
			updateScroll(measureHeight());
        }
	}
	
	public final int getWidth() {
		return (super.getWidth());
	}
	
	/**
	 * Thumb length is the visible window's share of the total height: 80 px visible of 400 px
	 * total in a 200 px widget gives 80 * 200 / 400 = 40. An exception such as division by zero is
	 * printed and leaves scrollThumb unchanged.
	 */
	private void updateScroll(int fullHeight) {
		try {
			int currentHeight = 0;
			
		for (int t = firstVisible; t < firstVisible + visibleCount; t++) {
			String[] lines = StringUtils.wrapText(
                    new String[]{(String) messages.elementAt(t)},  // Singleton array for text
                    " ", width - margin, font);  // Use Widget's font
		
			currentHeight += lineHeight * (lines.length + 1);
		}
		
		scrollThumb = currentHeight * height / fullHeight;
		
		if (scrollThumb > height)
			scrollThumb = height;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean canScrollUp() {
		if (selectedMessage > 0)
			return true;
		else
			return false;
	}
	
	private boolean canScrollDown() {
		if ((firstVisible + visibleCount) < messages.size())
			return true;
		else
			return false;
	}
	
	/**
	 * Only UP and DOWN are handled and keyCode is ignored; each step moves the selection by one,
	 * may slide the window, repositions the thumb, repaints and dispatches a Logger event with the
	 * new index.
	 */
	public final boolean onPointerMoved(int action, int keyCode) {
		if (action == Canvas.UP && canScrollUp()) {
			selectedMessage--;
			
			if (selectedMessage < firstVisible)
				firstVisible--;
			
			// Thumb position is proportional to the selection: selection 2 of 5 messages in a 200
			// px widget gives 2 * 200 / 5 = 80.
			scrollOffset = selectedMessage * height / messages.size();
			
			invalidate();
            dispatchEvent(new Logger(this, 3, new Integer(selectedMessage)));
            return true;
		} else
		if (action == Canvas.DOWN && canScrollDown()) {
			selectedMessage++;
			
			// Starting from selectedMessage equal to firstVisible, both move together, so with one
			// visible message the selected one is the one shown.
			if (selectedMessage >= firstVisible)
				firstVisible++;
				
			scrollOffset = selectedMessage * height / messages.size();
			
			invalidate();
            dispatchEvent(new Logger(this, 3, new Integer(selectedMessage)));
            return true;
		}
		
		return false;
    }
	
	public final boolean onPointerLeft(int action, int keyCode) {
		return false;
	}
	
    /**
     * Draws at most visibleCount messages from firstVisible down, fewer near the end of the list,
     * re-wrapping each with StringUtils.wrapText.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        // Paint the visible messages
        int count = Math.min(messages.size() - firstVisible, visibleCount);
        int y = posY + 2;
        shownLines.removeAllElements();
        for (int i = 0; i < count; i++) {
            String[] lines = StringUtils.wrapText(
                    new String[]{(String)messages.elementAt(firstVisible + i)},  // Singleton array for each text
                    " ", width - margin, font);  // Wrap to fit width; use Widget's font
            // Paint balloon icon centered on the message
            try {
	    		// Loaded on every paint into the inherited image field; a failure is ignored and
	    		// the previous image is kept.
	    		image = Image.createImage("/res/chatballoon.png");
	            g.drawImage(image, (posX + 2),
                    y + ((lineHeight * (lines.length + 1)) - image.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
			
            // Paint sender and count
			int intoImage = (image == null ? 0 : image.getWidth());
			
            // Text starts 4 px right of the balloon; the sender is drawn with the message's times
            // entry as the first paintText argument, and the count follows 4 px past the sender's
            // width.
            this.paintText(g, ((Integer)times.elementAt(firstVisible + i)).intValue(), (String)senders.elementAt(firstVisible + i), posX + intoImage + 4, y + 2, false, false);
			this.paintText(g, borderColor, "(" + (String)counts.elementAt(firstVisible + i) + ")", posX + intoImage + 4 + font.stringWidth((String)senders.elementAt(firstVisible + i)) + 4, y + 2, false, false);
			
            // Multiline
            int top = y + lineHeight;
            // Wrapped text starts one lineHeight below the header, and each line drawn is also
            // recorded in shownLines.
            for (int m = 0; m < lines.length; m++) {
                this.paintText(g, baseColor, lines[m], posX + intoImage + 4, top + 2, false, false);
                shownLines.addElement(lines[m]);
                top += lineHeight;
            }
			
            // A message spans lineHeight * (lines + 1) plus gap, e.g. 2 lines at 20 px give 60 + 5
            // = 65.
            y = top + gap;  // Bottom skip to next message
        }
		
		if (canScrollUp() || canScrollDown()) {
			int y2 = posY + scrollOffset;
		
			// Bar width is width / 60; a thumb over 6 px is shortened by 4 and shifted down 2 for
			// a 2 px inset at each end, and it sits 3 px from the right edge.
			scrollBar.resize((width / 60), (scrollThumb - (scrollThumb > 6 ? 4 : 0)));
			scrollBar.place((width-scrollBar.getWidth()-3), (y2 + (scrollThumb > 6 ? 2 : 0)));
			scrollBar.paint(g);
		}
		
        if (visible)
            this.paintBorder(g);	    

        if (showDividers)
            this.paintDividers(g);
    }
}

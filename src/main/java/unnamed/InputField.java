/*
 * Implements a single-line text editor for keypad phones, with multi-tap letters, a case toggle,
 * left/right cursor movement, deletion and horizontal scrolling. Key codes arrive through
 * onPointerMoved, which moves the cursor, deletes from the chars buffer, or hands a character to
 * insertChar (new tap) or replaceChar (repeated tap). replaceChar recomputes textWidth and
 * advances scrollOffset so the cursor stays inside the widget. The buffer, length, cursor,
 * scrollOffset and textWidth are shared by these methods and by paint. While editState is active
 * or editing, paint draws asterisks and reveals only the character before the cursor during an
 * edit of a pressed field.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Input Field
 *
 * Handles input modes and text formatting
 *
 */
public final class InputField extends Widget {

    /**
     * Input modes
     */
    public static final int MODE_ALPHANUMERIC = 0;
    public static final int MODE_PASSWORD = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_DIGIT = 5;
    public static final int MODE_SYMBOL = 6;


    /**
     * Cycled by a repeated 1 key in symbol mode, and searched by isSymbol to accept a key code as
     * a printable symbol.
     */
    private static final String SYMBOL_CHARS = ".,?!1@'-_():/*%#+<>=\"$&;\\[]^`|{}~";

    /**
     * Indexed by keyCode - Canvas.KEY_NUM0, so entry 2 belongs to key 2; a repeated tap cycles
     * through the string, wrapping back to its first character.
     */
    private static final String[] KEY_LETTERS = new String[]{
        " 0", ".,?!1@'-_():/*%#+<>=", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
        "wxyz9"
    };

    /**
     * Max text limit
     */
    private int maxLength = 255;

    /**
     * Cursor position
     */
    private int cursor;

    /**
     * Scroll offset
     */
    private int scrollOffset;

    /**
     * Input length
     */
    private int length;

    /**
     * Width of the text before the cursor
     */
    private int textWidth;

    /**
     * Show cursor flag
     */
    private boolean showCaret = true;

    /**
     * String chars
     */
    private char[] chars;

    /**
     * Input modes
     */
    private int inputMode = MODE_ALPHANUMERIC;

    /**
     * Edit states
     */
    public static final int EDIT_STATE_INACTIVE = 0;

    /**
     * Edit mode
     */
    public static final int EDIT_STATE_ACTIVE = 1;

    /**
     * Ongoing edit state
     */
    public static final int EDIT_STATE_EDITING = 2;

    /**
     * Edit state
     */
    private int editState = EDIT_STATE_INACTIVE;


    /**
     * keyRepeat counts taps in the current multi-tap cycle; lastKey and lastKeyTime feed the 600
     * ms repeat test in onPointerMoved.
     */
    private int keyRepeat;
    private int lastKey;
    private long lastKeyTime;
    /**
     * Toggled by the pound key; replaceChar applies it only to characters written after the
     * toggle.
     */
    private boolean upperCase;
    /**
     * Set by full-keyboard codes in onPointerMoved and cleared only by the constructor; once set,
     * repeats are disabled and digit keys insert their own code as a character.
     */
    private boolean typed = false;

    /**
     * Keeps the last non-null widget image, so the icon survives after image is cleared.
     */
    private Image icon = null;
    private boolean focused = false;

    /**
     * Constructs a new field
     */
    public InputField(int inputMode) {
        super();
        selected = true;
        typed = false;
        // One slot more than maxLength, which paint's masked copy mirrors with a trailing zero;
        // insertChar refuses input once length reaches maxLength.
        chars = new char[maxLength + 1];
        length = cursor = scrollOffset = 0;
    }

    /**
     * Returns the maximum text length allowed
     *
     * @return the maximum text length allowed
     */
    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the input text
     */
    public final void setText(String text) {
        setText(text, true);
    }

    public final void setText(String text, boolean invalidate) {
        // Cursor lands at the end of the text; input longer than maxLength is cut, so 300
        // characters keep only the first 255.
        length = cursor = Math.min(text.length(), maxLength);
        scrollOffset = 0;
        for (int i = 0; i < cursor; i++) {
            chars[i] = text.charAt(i);
        }
        font.charsWidth(chars, 0, length);

        // With scrollOffset reset to 0, this is the width of the whole stored text, matching a
        // cursor at the end.
        textWidth = font.charsWidth(chars, 0, cursor);
        // Leaving the editing state stops paint from revealing the last typed character.
        if (editState == EDIT_STATE_EDITING) {
            editState = EDIT_STATE_ACTIVE;
        }

        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Returns the current text
     *
     * @return the current text
     */
    public final String getText() {
        return new String(chars, 0, length);
    }

    /**
     * Returns the focused flag, which keeps the icon shown
     *
     * @return the focused flag
     */
    public final boolean isFocused() {
        return focused;
    }

    /**
     * Sets the focused state of the input
     *
     * @param focused new focused state
     */
    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Returns the current input mode
     *
     * @return the current input mode
     */
    public final int getInputMode() {
        return inputMode;
    }

    /**
     * Sets the current input mode. Acceptable values are
     * InputField.MODE_ALPHANUMERIC, InputField.MODE_EMAIL,
     * InputField.MODE_PASSWORD, InputField.MODE_SYMBOL and InputField.MODE_DIGIT
     *
     * @param inputMode desired mode
     */
    public final void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    /**
     * Returns whether the input field has been typed into
     *
     * @return whether the input field has been typed into
     */
    public final boolean isTyped() {
        return typed;
    }

    /**
     * Returns the edit state of the input field
     *
     * @return the edit state of the input field
     */
    public final int getEditState() {
        return editState;
    }

    /**
     * Sets the new edit state of the input field
     *
     * @param editState the new edit state of the input field
     */
    public final void setEditState(int editState) {
        this.editState = editState;
    }

    /**
     * Handles pointer event
     *
     * @param x horizontal coordinate of the pointer event
     * @param y vertical coordinate of the pointer event
     */
    public final boolean onPointerPressed(int x, int y) {
        dispatchEvent(new Logger(this, 0, text));
        return true;
    }

    public final boolean onPointerDragged(int x, int y) {
        // Dispatches an event of type 5 with the text; the drag coordinates are not used.
        dispatchEvent(new Logger(this, 5, text));
        return true;
    }

    public final boolean onPointerLeft(int action, int keyCode) {
        // Only FIRE dispatches an event, but every action reports the key as handled.
        if (action == Canvas.FIRE) {
            dispatchEvent(new Logger(this, 5, text));
            return true;
        } else {
            return true;
        }
    }

    /**
     * Sets the pressed state
     */
    public final void setPressed(boolean pressed) {
        // Skips the assignment when the state is unchanged.
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;

    }

    /**
     * Handles key press
     *
     * @param keyCode the key code whose event has occurred
     */
    public final boolean onPointerMoved(int action, int keyCode) {
        boolean handled = false;

        // Key code 8 is Canvas.FIRE and also ASCII backspace; here it counts as typed input.
        if (keyCode == ' ' || keyCode == 8 || (keyCode >= 'a' && keyCode <= 'z')) {
            typed = true;
        }
        final int timeDiff = (int) (System.currentTimeMillis() - lastKeyTime);
        // A tap counts as a repeat only outside password mode, within 600 ms of the same key,
        // before typed is set, and not for key 0 in digit or email mode, where 0 must insert
        // itself.
        final boolean repeat = inputMode != MODE_PASSWORD && timeDiff < 600 && keyCode == lastKey && !typed && (keyCode != Canvas.KEY_NUM0 || (inputMode != MODE_DIGIT && inputMode != MODE_EMAIL));

        if (editState == EDIT_STATE_EDITING) {
            editState = EDIT_STATE_ACTIVE;
        }

        // left / right navigation keys
        if ((keyCode == 2) || (keyCode == -3)
                || (keyCode == 5) || (keyCode == -4)) {
            // Codes 2 and 5 equal Canvas.LEFT and Canvas.RIGHT; -3 moves left and -4 moves right
            // alongside them.
            if ((keyCode == 2) || (keyCode == -3)) {
                if (cursor > 0) {
                    --cursor;
                    if (cursor < scrollOffset) {
                        scrollOffset = cursor;
                    }
                } else if (cursor < scrollOffset) {
                    scrollOffset = cursor;
                } else {
                    return handled;
                }
            } else {
                if (cursor < length) {
                    ++cursor;
                } else {
                    return handled;
                }
            }

            font.charsWidth(chars, scrollOffset, length - scrollOffset);
            textWidth = font.charsWidth(chars, scrollOffset, cursor
                    - scrollOffset);

            // Space left for text; for a widget 100 wide with leftMargin 4 this is 94 pixels.
            int maxWidth = getWidth() - leftMargin - 2;

            // Scrolls right one character at a time until the slice from scrollOffset to cursor
            // fits, keeping the caret visible.
            while (textWidth > maxWidth) {
                scrollOffset++;
                textWidth = font.charsWidth(chars, scrollOffset, cursor
                        - scrollOffset);
            }
            invalidate();
            handled = true;
        } else if (keyCode == Canvas.KEY_POUND) {
            upperCase = !upperCase;
            handled = true;
            invalidate();
        } else if ((keyCode == -8) || (keyCode == 8)
                || (keyCode == Canvas.KEY_STAR)) {
            // delete the character before the cursor
            if (cursor > 0) {
                // Removes the character before the cursor by shifting the tail left: "abc" with
                // cursor 3 becomes "ab", cursor 2, length 2.
                int position = cursor - 1;
                if (position >= 0 && position < maxLength) {
                    for (int j = position; j < length - 1; j++) {
                        chars[j] = chars[j + 1];
                    }
                    --cursor;
                    --length;
                    // Pulls one hidden character back into view from the left.
                    if (scrollOffset > 0) {
                        --scrollOffset;
                    }
                    font.charsWidth(chars, scrollOffset, length - scrollOffset);

                    textWidth = font.charsWidth(chars, scrollOffset, cursor
                            - scrollOffset);
                    if (editState == EDIT_STATE_EDITING) {
                        editState = EDIT_STATE_ACTIVE;
                    }
                }
            }
            handled = true;
            invalidate();
        } else if (keyCode != 8 && keyCode != 10) {
            try {
                if (repeat && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    String keyChars = "";
                    switch (keyCode) {
                        case Canvas.KEY_NUM1:
                            switch (inputMode) {
                                case MODE_ALPHANUMERIC:
                                    keyChars = KEY_LETTERS[1];
                                    break;
                                case MODE_EMAIL:
                                    keyChars = ".1@-_+";
                                    break;
                                case MODE_DIGIT:
                                    keyChars = "1_";
                                    break;
                                case MODE_SYMBOL:
                                    keyChars = SYMBOL_CHARS;
                                    break;
                            }
                            break;
                        default:
                            keyChars = KEY_LETTERS[keyCode - Canvas.KEY_NUM0];
                            break;
                    }

                    // Advances to the next character of the key and overwrites the one just
                    // entered. For key 2, taps give a, b, c, 2, then a again, since the fifth tap
                    // indexes 4 % 4 = 0.
                    char c = keyChars.charAt(++keyRepeat % keyChars.length());
                    replaceChar(c, cursor - 1);
                    handled = true;
                    invalidate();
                } else {
                    // A fresh tap restarts the cycle, so the first repeat picks index 1.
                    keyRepeat = 0;
                    if (cursor <= maxLength) {
                        char chr = ' ';
                        // Every listed alternative already implies a code of 8 or more, so the
                        // test reduces to keyCode >= 8; negative codes that reached here insert
                        // nothing.
                        if (keyCode == ' ' ||
                                isSymbol(keyCode) ||
                                (keyCode >= 'a' && keyCode <= 'z') ||
                                (keyCode >= 8) ||
                                (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
                            // Key 1 inserts the first character of each mode's set: '.' in
                            // alphanumeric and email, '1' in password and digit, and the first
                            // symbol in symbol mode.
                            if (keyCode == Canvas.KEY_NUM1) {
                                switch (inputMode) {
                                    case MODE_ALPHANUMERIC:
                                        chr = KEY_LETTERS[1].charAt(0);
                                        break;
                                    case MODE_PASSWORD:
                                        chr = "0123456789".charAt(1);
                                        break;
                                    case MODE_EMAIL:
                                        chr = ".1@-_+".charAt(0);
                                        break;
                                    case MODE_DIGIT:
                                        chr = "1_".charAt(0);
                                        break;
                                    case MODE_SYMBOL:
                                        chr = SYMBOL_CHARS.charAt(0);
                                        break;
                                }
                            } else if (inputMode != MODE_PASSWORD && (inputMode != MODE_DIGIT || keyCode != Canvas.KEY_NUM0) && (inputMode != MODE_EMAIL || keyCode != Canvas.KEY_NUM0)) {
                                // Without typed input, a digit key inserts the first letter of its
                                // group, such as 'a' for key 2, and key 0 inserts a space; other
                                // codes insert themselves.
                                chr = typed || keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9 ? (char) keyCode : " .adgjmptw".charAt(keyCode - Canvas.KEY_NUM0);
                            } else {
                                // Password mode, and key 0 in digit or email mode, insert the
                                // digit itself.
                                chr = typed || keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9 ? (char) keyCode : "0123456789".charAt(keyCode - Canvas.KEY_NUM0);
                            }
                            insertChar(chr, cursor);
                            handled = true;
                            invalidate();
                        }
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                // StringIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, so
                // it must be caught first; both are only printed and the key stays unhandled.
                System.out.println(e.toString());
            } catch (IndexOutOfBoundsException e) {
                System.out.println(e.toString());
            }
        } else {
            // Code 10 submits the current text as an event of type 2.
            dispatchEvent(new Logger(this, 2, new String(chars, 0, length)));
            handled = true;
        }

        // Recorded after every branch that does not return early, so the next call can detect a
        // repeat.
        lastKey = keyCode;
        lastKeyTime = System.currentTimeMillis();

        return handled;
    }

    /**
     * Shifts characters right to open a gap, then grows length and cursor before replaceChar so
     * its width measurement includes the new character. Inserting 'b' at 1 in "ac" gives "abc"
     * with cursor 2.
     */
    private void insertChar(char c, int position) {

        if (length >= maxLength) {
            return;
        }

        // A full buffer or an out-of-range position silently drops the character.
        if (position < 0 || position >= maxLength) {
            return;
        }

        for (int i = length; i > position; i--) {
            chars[i] = chars[i - 1];
        }
        ++length;
        ++cursor;
        replaceChar(c, position);
    }

    /**
     * Writes one character, applying upper case, and moves from active to editing so paint reveals
     * the new character, then rescrolls so the cursor fits.
     */
    private void replaceChar(char c, int position) {
        if (position < 0 || position >= maxLength) {
            return;
        }

        if (upperCase && c >= 'a' && c <= 'z') {
            c = (char) ('A' + c - 'a');
        }
        chars[position] = c;

        if (editState == EDIT_STATE_ACTIVE) {
            editState = EDIT_STATE_EDITING;
        }
        font.charsWidth(chars, scrollOffset, length - scrollOffset);
        textWidth = font.charsWidth(chars, scrollOffset, cursor
                - scrollOffset);

        // Same fit rule as cursor movement: advance scrollOffset until the text before the cursor
        // fits the widget width minus margins.
        while (textWidth > getWidth() - leftMargin - 2) {
            scrollOffset++;
            textWidth = font.charsWidth(chars, scrollOffset, cursor
                    - scrollOffset);
        }
    }

    /**
     * Linear scan; true when the code equals any character of SYMBOL_CHARS.
     */
    private static boolean isSymbol(int c) {

        for (int i = 0; i < SYMBOL_CHARS.length(); i++) {
            if (SYMBOL_CHARS.charAt(i) == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints the input field
     *
     * @param g graphics to use
     */
    public final void paint(Graphics g) {
        // Too short to hold any text or caret, so nothing is drawn.
        if (height < 2) {
            return;
        }

        super.paint(g);
        // Extra inset so text clears corners with a radius of 8 or more.
        int lm = rounded && cornerRadius >= 8 ? 5 : 0;

        g.setColor(pressed && activeTextColor != -1 ? activeTextColor : baseColor);
        g.setFont(font);

        char[] chs = chars;
        // Masking depends only on editState, not on the input mode.
        if (EDIT_STATE_ACTIVE == editState || editState == EDIT_STATE_EDITING) {
            if (length > 0) {
                chs = new char[length + 1];
                for (int i = 0; i < length; i++) {
                    chs[i] = '*';
                }
                // During an edit of a pressed field, the character just entered stays readable.
                if (editState == EDIT_STATE_EDITING && pressed) {
                    if (cursor > 0) {
                        chs[cursor - 1] = chars[cursor - 1];
                    }
                }
                chs[length] = 0;
                font.charsWidth(chs, scrollOffset, length - scrollOffset);
                // Measured on the masked characters so the caret sits after the asterisks actually
                // drawn.
                textWidth = font.charsWidth(chs, scrollOffset, cursor
                        - scrollOffset);
            }
        }

        // Clips to the widget box so text past the scroll window is cut off at the right edge.
        g.setClip(posX, posY, getWidth() - 1, getHeight());
        try {
            // Vertically centred with a one-pixel nudge: height 30 and font height 16 place text 8
            // pixels down; drawing errors are dropped so the rest still paints.
            g.drawChars(chs, scrollOffset, length - scrollOffset, posX
                    + leftMargin + lm, posY
                    + (getHeight() - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }

        icon = image == null ? icon : image;

        if (pressed) {
            if (showCaret) {
                // The caret is a vertical line one pixel past the text before the cursor, inset 5
                // pixels from top and bottom.
                g.drawLine(posX + textWidth + leftMargin + lm + 1, posY + 5,
                        posX + textWidth + leftMargin + lm + 1, posY + height - 5);
            }
            if (icon != null) {
                g.drawImage(icon, posX + getWidth() - 5 - icon.getWidth(), posY + (height - icon.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Focus keeps the icon shown even when the field is not pressed.
        if (focused && icon != null) {
            g.drawImage(icon, posX + getWidth() - 5 - icon.getWidth(), posY + (height - icon.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
        }

        // Widens the clip past the box so the border can draw just outside it.
        g.setClip(posX - 1, posY - 1, width + 3, height + 3);

        paintBorder(g);
        // Square fields get a dark line along the inner top and left edges.
        if (!rounded) {
            g.setColor(0x202020);
            g.drawLine(posX + 1, posY + 1, posX + width - 2, posY + 1);
            g.drawLine(posX + 1, posY + 1, posX + 1, posY + height - 2);
        }
    }

}

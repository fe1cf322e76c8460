/*
 * A pressable label widget that draws an optional image and text and reports press and release as
 * events. Touch input is routed into the key handlers, which update the press flag, invalidate and
 * dispatch an event. paint positions the image and the text from the disabled, hovered, alignment,
 * leftAligned, multiline and clipped flags.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuButton extends Widget {
    /**
     * Set true by the press handler and false by the release handler.
     */
    private boolean pressed2;
    private boolean reservedFlag;
    private boolean spareFlag;
    private boolean extraFlag;
    private boolean leftAligned;
    private boolean multiline;

    /**
     * Defaults: disabled is on, which centers the image and starts the text at extraSpacing, and
     * clipped is on, which draws the text from the top.
     */
    MenuButton() {
        selected = true;
        disabled = true;
        clipped = true;
        visible = false;
        reservedFlag = false;
        spareFlag = false;
        extraFlag = false;
        leftAligned = true;
        multiline = false;
    }

    public MenuButton(String text) {
        this();
        this.text = text;
    }

    public final void setSingleLine(boolean flag) {
        clipped = flag;
    }

    public final void setMultiline(boolean flag) {
        multiline = flag;
    }

    /**
     * Turns off left alignment, so an enabled, unhovered button whose alignment is not 1 centers
     * its image horizontally.
     */
    public final void setRightAligned(boolean flag) {
        leftAligned = false;
    }

    /**
     * Press and drag pass FIRE and the select code, so the action test in the key handlers always
     * passes.
     */
    public final boolean onPointerPressed(int x, int y) {
        onPointerMoved(Canvas.FIRE, Screen.selectAction);
        return true;
    }

    public final boolean onPointerDragged(int x, int y) {
        onPointerLeft(Canvas.FIRE, Screen.selectAction);
        return true;
    }

    public final boolean onPointerMoved(int action, int keyCode) {
        if (action == Canvas.FIRE || keyCode == Screen.selectAction) {
            pressed2 = true;
            // Repaint once without dividers, then restore the previous setting
            boolean dividersBackup = showDividers;
            showDividers = false;
            invalidate();
            showDividers = dividersBackup;
            // The event carries 0 for a press, or 1 for a release, with the text, or with the
            // image when the text is null.
            dispatchEvent(new Logger(this, 0, text == null ? (Object) image : text));
            return true;
        }
        return false;
    }

    public final boolean onPointerLeft(int action, int keyCode) {
        if (action == Canvas.FIRE || keyCode == Screen.selectAction) {
            pressed2 = false;
            invalidate();
            dispatchEvent(new Logger(this, 1, text == null ? (Object) image : text));
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        int xOffset;
        super.paint(graphics);
        // The clip grows 4 pixels on the left, top and right and 11 below: posY 20 with height 30
        // clips y from 16 to 61.
        graphics.setClip(posX - 4, posY - 4, width + 8, height + 15);
        if (visible) {
            paintBorder(graphics);
        }
        if (showDividers) {
            paintDividers(graphics);
        }
        // When hovered and enabled, the text sits 10 pixels from the right edge: width 100 and
        // text width 40 give 50, plus extraSpacing.
        xOffset = extraSpacing + (disabled
                ? 0
                : hovered
                ? width - font.stringWidth(text) - 10
                : leftMargin);
        if (image != null) {
            graphics.drawImage(image,
                    alignment == 1
                            ? posX + 4
                            : disabled
                            ? posX + width / 2 - image.getWidth() / 2
                            : hovered
                            ? posX + width - font.stringWidth(text) - image.getWidth() - 11
                            : leftAligned ? posX + 4 : posX + (width - image.getWidth()) / 2,
                    hovered || multiline ? posY + 4 : posY + (height - image.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (text != null) {
            graphics.setColor(borderColor);
            if (multiline && !clipped) {
                // This writes the field, so topMargin stays -2 for later paints.
                topMargin = -2;
            }
            // In y, clipped text starts at posY, multiline text goes 10 pixels below the image,
            // and otherwise the text sits at the bottom, shifted by topMargin.
            paintText(graphics,
                    pressed && activeTextColor != -1 ? activeTextColor : baseColor,
                    text,
                    !disabled && image != null && !hovered
                            ? posX + image.getWidth() + xOffset
                            : posX + xOffset,
                    clipped
                            ? posY
                            : multiline
                            ? posY + (image == null ? 0 : image.getHeight() + 10)
                            : posY + height - font.getHeight() + topMargin - 1,
                    disabled,
                    clipped);
        }
    }
}

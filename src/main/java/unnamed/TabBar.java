package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group of tab.
 */
public final class TabBar extends ItemGroup {

    /**
     * Tab items.
     */
    private String[] names;

    /**
     * Tab images.
     */
    private Image[] images;

    /**
     * Active tab item's index.
     */
    private int index;

    /**
     * Tab count.
     */
    private int count;

    /**
     * Create a tabbar with labels in given name.
     *
     * @param name   bar's name
     * @param image  bar image, not used
     * @param labels list of labels
     */
    public TabBar(final String name, final Image image,
            final String[] labels) {
        super(name);

        setLabels(labels);
    }

    /**
     * Add child widget to this item group.
     *
     * @param child child widget
     */
    public final void addChild(final Widget child) {
        super.addChild(child);
        // names and images are rebuilt from all children on each add, so they stay index-aligned
        // with children.
        int count = children.size();
        // setLabels resets the selection to tab 0 before the names are filled in.
        setLabels(new String[count]);
        images = new Image[count];
        for (int i = 0; i < count; i++) {
            names[i] = ((Widget) children.elementAt(i)).getText();
            images[i] = ((Widget) children.elementAt(i)).getImage();
        }
    }

    /**
     * Set tab names, select first by default.
     *
     * @param names names collection
     */
    private void setLabels(final String[] names) {
        this.names = names;
        index = 0;
        selectTab(index);
    }

    /**
     * Set the tab count.
     *
     * @param tabCount count of tabs
     * @param ignored  not used
     */
    public final void setTabCount(final int tabCount, final boolean ignored) {
        // count is independent of children. paint and hit-testing index names and images up to
        // count - 1, so count must not exceed the child count.
        this.count = tabCount;
    }

    /**
     * Get the tab count.
     *
     * @return tab count
     */
    public final int getTabCount() {
        return this.count;
    }

    /**
     * Select clicked tab.
     *
     * @param x touch coordinate
     * @param y touch coordinate
     * @return true if handled, false otherwise
     */
    public final boolean onPointerDragged(final int x,
            final int y) {
        // let super know first to handle special items,
        // multiselect etc.
        super.onPointerDragged(x, y);

        // A touch counts only inside the tab strip. The strip's height is image height plus font
        // height plus height/20 when the first tab has an image, otherwise height/8.
        if ((y > (getPosY() + (parent != null ? parent.getPosY() : 0))) &&
                (y < (getPosY() + (parent != null ? parent.getPosY() : 0)) +
                    ((images[0] != null) ?
                        images[0].getHeight() + font.getHeight() +
                        (height / 20) : (height / 8)))) {

            // Tab from x: width 240, count 4, x offset 130 gives 130 * 4 / 240 = 2. The result is
            // clamped to 0..count-1 for touches past either edge.
            index = Math.max(0, Math.min(count - 1, (x - getPosX()) * count / getWidth()));
            selectTab(index);

            invalidate();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Cycle left/right code for left/right button handling.
     *
     * @param action  game action (direction)
     * @param keyCode key code
     */
    public final boolean onPointerMoved(final int action,
            final int keyCode) {
        // let super know first to handle special items,
        // accelerators etc.
        boolean handled = super.onPointerMoved(action, keyCode);

        if (!handled) {
            // Key navigation is bounded by names.length, not by count.
            if (action == Canvas.LEFT && index > 0) {
                index--;
                selectTab(index);

                // call handler
                dispatchEvent(new Logger(
                        this, 0, names[index]));

                return true;
            }
            if (action == Canvas.RIGHT && index < (names.length - 1)) {
                index++;
                selectTab(index);

                // call handler
                dispatchEvent(new Logger(
                        this, 0, names[index]));

                return true;
            }
        }

        return handled;
    }

    /**
     * Select the tab with specified id.
     *
     * @param id selected tab's id
     */
    private void selectTab(final int id) {
        index = id;

        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).setSelected(id == i);
        }

        // The constructor selects before any child exists, so focus is moved only when that index
        // has a child.
        if (children.size() > index) {
            focusChild(((Widget) children.elementAt(index)));
        }

        invalidate();
    }

    /**
     * Get the selected tab index.
     *
     * @return tab index
     */
    public final int getSelectedTab() {
        return index;
    }

    /**
     * Draw a tabbar.
     *
     * @param g graphics context
     */
    public final void paint(final Graphics g) {
        // The active child's content is painted first, and the strip is drawn over it.
        g.setClip(posX - 1, posY - 1, this.width + 2, this.height + 2);
        g.translate(getPosX(), getPosY());
        ((Widget) children.elementAt(index)).paint(g);
        g.translate(-getPosX(), -getPosY());

        // repaint dirty region
        g.setClip(posX - 1, posY - 1, this.width + 3, this.height + 3);

        if (this.visible) {
            paintBorder(g);
        }
        if (showDividers) {
            paintDividers(g);
        }

        int fx = posX;
        // Tab width: width 240, count 3, extraSpacing 6 gives 80 - 6 + 3 = 77, and fx advances by
        // 83. count < 2 uses the full width and avoids dividing by count - 1 = 0.
        int w = count < 2 ? width : (width / count) - extraSpacing +
                extraSpacing / (count - 1);
        for (int i = 0; i < count; i++) {
            if (gradientEnabled) {
                paintGradient(g, pressedColor, i == index ?
                        selectedColor : normalColor, fx, posY, w,
                        (images[0] != null ? images[0].getHeight() +
                            font.getHeight() + (height / 20) : (height / 8)),
                        0);
            } else {
                // fill control
                g.setColor(i == index ? selectedColor : normalColor);
                g.fillRect(fx, posY, w, (images[0] != null ?
                        images[0].getHeight() + font.getHeight() + (height / 20) :
                        (height / 8)));
            }

            // draw text
            g.setFont(font);
            g.setColor(i == index ? activeTextColor : baseColor);
            // A tab with an icon draws it 4 px below the top with the label under it; otherwise
            // the label is centred vertically in the strip.
            if (images != null && images[i] != null) {
                g.drawImage(images[i], fx + (w / 2 - images[i].getWidth() / 2),
                        posY + 4, Graphics.TOP | Graphics.LEFT);
                g.drawString(names[i], fx + (w / 2 - font.stringWidth(names[i]) / 2),
                        posY + 4 + images[i].getHeight(), Graphics.TOP | Graphics.LEFT);

            } else {
                g.drawString(names[i], fx + (w / 2 - font.stringWidth(names[i]) / 2),
                        posY + ((images[0] != null ? images[0].getHeight() +
                            font.getHeight() + (height / 20) : (height / 8))) / 2
                        - font.getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
            }

            // paint separator between tabs
            if (i != 0 && borderColor != -1) {
                // A separator is drawn at the left edge of every tab after the first, unless
                // borderColor is -1.
                g.setColor(borderColor);
                g.drawLine(fx, posY + 2, fx,
                        posY + (images[0] != null ? images[0].getHeight() +
                            font.getHeight() + (height / 20) : (height / 8)) - 1);
            }

            fx += w + extraSpacing;
        }
    }
}

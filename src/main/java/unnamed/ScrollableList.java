/*
 * A focusable list of ListRow items with one selected row and a window of rows that are painted.
 * Key UP and DOWN, and vertical drags, move the selection by one row and shift the window so the
 * selection stays in view. Each move invalidates the list and dispatches a Logger event with code
 * 3 and the new index. Activation sends code 1 with the index. The locked flag tells the pointer
 * handlers apart: a tap ends in activation, while a drag that locked the list does not. paint
 * draws the window with optional alternating backgrounds, separators, an extra outlined row and
 * scroll arrows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableList extends Widget {
   private Vector items;
   private Vector auxItems;
   private int padding;
   /**
    * Index into items of the selected row. It is carried in every dispatched event.
    */
   private int selectedIndex3;
   /**
    * firstVisible and visibleCount bound the painted window, and moves keep the selection inside
    * it.
    */
   private int firstVisible;
   private int visibleCount;
   private boolean wrapAround;
   private int step;
   private ListRow currentItem;
   private ListRow focusItem;
   private Image[] arrowImages = null;
   private int reserved = 0;

   /**
    * visibleCount starts at 1, so only one row shows until setVisibleCount is called.
    */
   private ScrollableList() {
      this.items = new Vector();
      this.auxItems = new Vector();
      this.normalColor = -1;
      this.selectedIndex3 = 0;
      this.firstVisible = 0;
      this.visibleCount = 1;
      this.step = 1;
      this.outlined = false;
      this.selected = true;
   }

   /**
    * With wrapAround false, a move past either end returns false.
    */
   public ScrollableList(int padding, boolean flag) {
      this();
      this.padding = padding;
      this.wrapAround = false;
   }

   public final boolean isPinned() {
      return false;
   }

   public final void setArrowImages(Image[] images) {
      this.arrowImages = images;
   }

   public final void setVisibleCount(int count, boolean flag) {
      this.visibleCount = count;
   }

   public final int getVisibleCount() {
      return this.visibleCount;
   }

   public final int getStep() {
      return this.step;
   }

   public final void setStep(int step) {
      this.step = step;
   }

   public final int getSelectedRow() {
      return this.selectedIndex3;
   }

   /**
    * Selection and window both return to row 0 whatever index is passed.
    */
   public final void resetSelection(int index) {
      this.selectedIndex3 = 0;
      this.firstVisible = 0;
   }

   public final void addItem(ListRow item) {
      item.setList(this);
      this.items.addElement(item);
      this.invalidate();
   }

   public final ListRow getFocusItem() {
      return this.focusItem;
   }

   public final void setFocusItem(ListRow item) {
      this.focusItem = item;
   }

   private boolean hasPrevious() {
      if (this.selectedIndex3 > 0) {
         return true;
      } else {
         return false;
      }
   }

   private boolean hasNext() {
      if (this.selectedIndex3 < this.items.size() - 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves one row up and scrolls the window when the selection leaves its top. For example, with
    * firstVisible 2 and selection 2, the selection becomes 1 and firstVisible becomes 1. It
    * returns false when at the top (unless wrapAround) or when the parent is disabled, so
    * Screen.handleKey can then move focus instead.
    */
   private boolean moveUp(int amount) {
      if (this.hasPrevious()) {
         --this.selectedIndex3;
         if (this.selectedIndex3 < this.firstVisible) {
            --this.firstVisible;
         }

         this.invalidate();
         this.dispatchEvent(new Logger(this, 3, new Integer(this.selectedIndex3)));
         if (this.parent != null && !this.parent.isEnabled()) {
            return false;
         } else {
            return true;
         }
      } else {
         if (this.wrapAround) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Moves one row down and scrolls when the selection reaches firstVisible + visibleCount. For
    * example, with window 0 to 2 and selection 2, the selection becomes 3 and firstVisible becomes
    * 1. Return values follow moveUp.
    */
   private boolean moveDown(int amount) {
      if (this.hasNext()) {
         ++this.selectedIndex3;
         if (this.selectedIndex3 >= this.firstVisible + this.visibleCount) {
            ++this.firstVisible;
         }

         this.invalidate();
         this.dispatchEvent(new Logger(this, 3, new Integer(this.selectedIndex3)));
         if (this.parent != null && !this.parent.isEnabled()) {
            return false;
         } else {
            return true;
         }
      } else {
         if (this.wrapAround) {
            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean onPointerPressed(int x, int y) {
      // When a drag locked the list, this press only clears the lock and is not consumed.
      if (!this.locked) {
         // find the visible row under the pointer
         int rowTop = this.getAccumulatedY(this);
         int hitIndex = 0;

         // Adds row heights from the window top while the running top is above y, so the last row
         // added is the one whose span holds y. With a top of 100, rows of 20 and y = 135, rows f
         // and f + 1 are added and f + 1 (spanning 120 to 140) is chosen. If y is at or above the
         // top, hitIndex stays 0.
         for (int index = this.firstVisible; index < this.items.size(); ++index) {
            if (rowTop < y) {
               rowTop += ((ListRow)this.items.elementAt(index)).getHeight();
               hitIndex = index;
            }
         }

         if (this.items.size() > 0) {
            this.selectedIndex3 = hitIndex;
         }

         this.invalidate();
         this.dispatchEvent(new Logger(this, 3, new Integer(this.selectedIndex3)));
         return true;
      } else {
         this.locked = false;
         return false;
      }
   }

   public final boolean onPointerDragged(int x, int y) {
      // Screen.pointerUp calls this. Without a preceding drag it activates the selection as a FIRE
      // key. After a drag it only clears the lock, so releasing a drag does not activate.
      if (!this.locked) {
         this.onPointerLeft(Canvas.FIRE, Screen.selectAction);
         return true;
      } else {
         this.locked = false;
         return false;
      }
   }

   public final boolean onPointerReleased(int x, int y) {
      super.onPointerReleased(x, y);
      // Screen.pointerDrag calls this. The first call locks the list and records the start point,
      // with scrollX holding y and scrollY holding x.
      if (!this.locked) {
         this.locked = true;
         this.scrollX = y;
         this.scrollY = x;
      }

      if (this.items.size() > 0) {
         // A change of more than 5 pixels since the last call moves one row. Going from y 100 to
         // 94 moves down, and from 100 to 106 moves up. Smaller motions only update the stored
         // point.
         if (this.scrollX > y + 5) {
            this.moveDown(1);
         } else if (this.scrollX < y - 5) {
            this.moveUp(1);
         }
      }

      this.scrollY = x;
      this.scrollX = y;
      return true;
   }

   public final boolean onPointerMoved(int action, int keyCode) {
      // Only moves when a neighbouring row exists. At the ends it returns false, so the screen
      // moves focus to another widget.
      return action == Canvas.UP && this.hasPrevious() ? this.moveUp(1) : (action == Canvas.DOWN && this.hasNext() ? this.moveDown(1) : false);
   }

   public final boolean onPointerLeft(int action, int keyCode) {
      if (action == Canvas.FIRE) {
         this.dispatchEvent(new Logger(this, 1, new Integer(this.selectedIndex3)));
         return true;
      } else {
         // With alignment 1, RIGHT activates the selection like FIRE.
         if (action == Canvas.RIGHT && this.alignment == 1) {
            this.dispatchEvent(new Logger(this, 1, new Integer(this.selectedIndex3)));
            return true;
         }

         return false;
      }
   }

   public final int getHeight() {
      int total = 0;

      // Sums the heights of the visible rows, plus one more row when outlined and rows follow the
      // window, then subtracts 1. With visibleCount 3, outlined set, more items and rows 20 high,
      // this gives 79. An empty list gives -1.
      for (int row = 0; row < Math.min(this.items.size() - this.firstVisible, this.outlined && this.firstVisible + this.visibleCount < this.items.size() ? this.visibleCount + 1 : this.visibleCount); ++row) {
         total += ((ListRow)this.items.elementAt(this.firstVisible + row)).getHeight();
      }

      return total - 1;
   }

   public final void setPressed(boolean pressed) {
      super.setPressed(pressed);
      if (this.items.size() > 0) {
         ListRow row;
         // If the selection index is past the end, for example after clearItems, row 0 is
         // highlighted instead.
         if (this.items.size() > this.selectedIndex3) {
            row = (ListRow)this.items.elementAt(this.selectedIndex3);
         } else {
            row = this.items.size() > 0 ? (ListRow)this.items.elementAt(0) : null;
         }

         row.setHighlighted(pressed);
      }
   }

   public final boolean isSelected() {
      // An empty list is not selectable, so focus navigation on the screen skips it.
      if (this.selected) {
         if (this.items.size() > 0) {
            return true;
         }
      }

      return false;
   }

   public final Vector getItems() {
      return this.items;
   }

   public final Vector getAuxItems() {
      return this.auxItems;
   }

   public final void setAuxItems(Vector auxItems) {
      this.auxItems = auxItems;
   }

   public final int getItemCount() {
      return this.items.size();
   }

   public final void clearItems() {
      // Selection and window are kept, and setPressed falls back to row 0 while the index is out
      // of range.
      this.items.removeAllElements();
      this.invalidate();
   }

   public final void resolveSpecs(int specWidth, int specHeight) {
      super.resolveSpecs(specWidth, specHeight);

      // Runs after super has worked out width, so every row is stretched to the list's width.
      for (int index = 0; index < this.items.size(); ++index) {
         ((ListRow)this.items.elementAt(index)).setWidth(this.width);
      }

   }

   public final void paint(Graphics g) {
      super.paint(g);
      // The clip reaches 1 pixel left of and above the list and 3 pixels below it, which leaves
      // room for borders and separators.
      g.setClip(this.posX - 1, this.posY - 1, this.width + 1, this.height + 3);
      int rowY = this.posY;
      g.setFont(this.font);

      int row;
      for (row = 0; row < Math.min(this.items.size() - this.firstVisible, this.visibleCount); ++row) {
         this.currentItem = (ListRow)this.items.elementAt(this.firstVisible + row);
         // A row narrower than the list is shifted 1 pixel right.
         this.currentItem.setPosition(this.currentItem.getWidth() < this.width ? this.posX + 1 : this.posX, rowY);
         this.currentItem.setHighlighted(false);
         if (this.isPressed() && this.selectedIndex3 == this.firstVisible + row) {
            this.currentItem.setHighlighted(true);
            // When hoverColor is set, rows with an even item index (odd 1-based position) get
            // hoverColor and the others get -1. So item 0 is tinted and item 1 is not. A selected
            // row at an odd index also has its background cleared.
            if (this.hoverColor != -1 && (this.firstVisible + row + 1 & 1) == 0) {
               this.currentItem.setBackgroundColor(-1);
            }
         } else if (this.hoverColor != -1) {
            if ((this.firstVisible + row + 1 & 1) != 0) {
               this.currentItem.setBackgroundColor(this.hoverColor);
            } else {
               this.currentItem.setBackgroundColor(-1);
            }
         }

         this.currentItem.paint(g);
         rowY += this.currentItem.getHeight() + this.extraSpacing;
         if (this.visible) {
            this.paintBorder(g);
         } else {
            // Without borders, a separator is drawn at the row's top plus half the spacing rounded
            // up. With spacing 4 that is 2 pixels below the top, and it is not drawn for the first
            // visible row. rowY ends unchanged, because the half-spacing is taken off and added
            // back.
            int lineY = rowY - this.extraSpacing / 2;
            g.setColor(this.borderColor);
            if (row != 0) {
               g.drawLine(this.posX, lineY - this.currentItem.getHeight(), this.posX + this.getWidth() - 1, lineY - this.currentItem.getHeight());
            }

            rowY = lineY + this.extraSpacing / 2;
         }
      }

      // When outlined, the row just below the window is drawn without highlight, and its
      // background follows the same alternation, since row now equals the number of rows drawn.
      if (this.outlined && this.hasNext() && this.items.size() > this.firstVisible + this.visibleCount) {
         // partially visible row below the last full one
         this.currentItem = (ListRow)this.items.elementAt(this.firstVisible + this.visibleCount - (this.firstVisible + this.visibleCount == this.items.size() ? 1 : 0));
         this.currentItem.setLocation(this.currentItem.getWidth() < this.width ? this.posX + 1 : this.posX, rowY);
         if (this.hoverColor != -1) {
            if ((this.firstVisible + row + 1 & 1) != 0) {
               this.currentItem.setBackgroundColor(this.hoverColor);
            } else {
               this.currentItem.setBackgroundColor(-1);
            }
         }

         this.currentItem.setHighlighted(false);
         this.currentItem.paint(g);
         rowY += this.currentItem.getHeight() + this.extraSpacing;
         if (this.visible) {
            this.paintBorder(g);
         } else {
            rowY -= this.extraSpacing / 2;
            g.setColor(this.borderColor);
            g.drawLine(this.posX, rowY - this.currentItem.getHeight(), this.posX + this.getWidth() - 1, rowY - this.currentItem.getHeight());
            rowY += this.extraSpacing / 2;
         }

         // arrowImages[0] shows when rows are scrolled off above, and arrowImages[1] when rows
         // remain below. Both sit 1 pixel in from the right edge, stacked above the bottom of the
         // last row drawn.
         if (this.arrowImages != null) {
            if (this.arrowImages[0] != null && this.firstVisible > 0) {
               g.drawImage(this.arrowImages[0], this.posX + this.getWidth() - this.arrowImages[0].getWidth() - 1, rowY - (this.arrowImages[0].getHeight() << 1) - 2, Graphics.TOP | Graphics.LEFT);
            }

            if (this.arrowImages[1] != null && this.firstVisible + this.visibleCount < this.items.size()) {
               g.drawImage(this.arrowImages[1], this.posX + this.getWidth() - this.arrowImages[1].getWidth() - 1, rowY - this.arrowImages[1].getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            }
         }
      } else if (this.arrowImages != null) {
         // Without the outlined row, the arrows sit against the bottom given by getHeight.
         if (this.arrowImages[0] != null && this.firstVisible > 0) {
            g.drawImage(this.arrowImages[0], this.posX + this.getWidth() - this.arrowImages[0].getWidth() - 1, this.posY + this.getHeight() - (this.arrowImages[0].getHeight() << 1) - 2, Graphics.TOP | Graphics.LEFT);
         }

         if (this.arrowImages[1] != null && this.firstVisible + this.visibleCount < this.items.size()) {
            g.drawImage(this.arrowImages[1], this.posX + this.getWidth() - this.arrowImages[1].getWidth() - 1, this.posY + this.getHeight() - this.arrowImages[1].getHeight() - 1, Graphics.TOP | Graphics.LEFT);
         }
      }

   }
}

/*
 * Shows a scrolling window of items with a check image beside each. A tap checks at most one item,
 * and vertical swipes move the highlighted row. The items, their checked flags, the highlighted
 * index and the scroll offset are shared state. setText and setSelected rebuild or re-check them,
 * the pointer handlers move the highlight and toggle checks, and paint draws visibleCount rows
 * starting at scrollOffset. Changes are reported through dispatchEvent with a numeric code and the
 * new value.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckListItem extends Widget {
   private Object[] items;
   /**
    * One flag per entry of items; replaced together with items in setText(String).
    */
   private boolean[] checked;
   private Image uncheckedImage;
   private Image checkedImage;
   private int selectedIndex;
   private int scrollOffset;
   private int visibleCount;

   public CheckListItem(Image uncheckedImage, Image checkedImage, Object[] items) {
      this.uncheckedImage = uncheckedImage;
      this.checkedImage = checkedImage;
      this.selected = true;
      this.items = items;
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      this.visibleCount = 1;
      this.checked = new boolean[this.items.length];

      for(int i = 0; i < this.items.length; ++i) {
         this.checked[i] = false;
      }

   }

   /**
    * Returns the first checked item's text, or the inherited text when nothing is checked.
    */
   public final String getText() {
      for(int i = 0; i < this.items.length; ++i) {
         if(this.checked[i]) {
            return this.items[i].toString();
         }
      }

      return this.text;
   }

   /**
    * Puts a '|' after every item, including the last, so {"a","b"} gives "a|b|"; '|' is the
    * separator setText(String) splits on.
    */
   public final String toDelimitedString() {
      String result = "";

      for(int i = 0; i < this.items.length; ++i) {
         result = new StringBuffer().append(result).append(this.items[i].toString()).append("|").toString();
      }

      return result;
   }

   /**
    * Checks every item equal to value: all copies if it is duplicated, none if nothing matches.
    * When the list is longer than the window, each checked item is scrolled to the top and
    * highlighted, and code 3 is dispatched with its index.
    */
   public final void setText(String value, boolean repaint) {
      for(int i = 0; i < this.checked.length; ++i) {
         this.checked[i] = false; // only the given item stays checked
      }
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i].equals(value)) {
            this.checked[i] = true;
         }
      }

      if(this.visibleCount < this.items.length) {
         for(int i = 0; i < this.checked.length; ++i) {
            if(this.checked[i]) {
               this.scrollOffset = i;
               this.selectedIndex = i;
               this.invalidate();
               this.dispatchEvent(new Logger(this, 3, new Integer(this.selectedIndex)));
            }
         }
      }

      if(repaint) {
         this.invalidate();
      }

   }

   /**
    * Replaces the items from a '|'-separated string and resets highlight, scroll and checks; no
    * repaint is requested here.
    */
   public final void setText(String value) {
      this.items = StringUtils.split(value, "|");
      this.checked = new boolean[this.items.length];
      this.selectedIndex = 0;
      this.scrollOffset = 0;

      for(int i = 0; i < this.items.length; ++i) {
         this.checked[i] = false;
      }

   }

   /**
    * Works like setText(String, boolean) but always scrolls to the match and dispatches nothing.
    * With no match, every check is cleared while the highlight and scroll stay put.
    */
   public final void setSelected(String value) {
      int i;
      for(i = 0; i < this.checked.length; ++i) {
         this.checked[i] = false;
      }

      for(i = 0; i < this.items.length; ++i) {
         if(this.items[i].equals(value)) {
            this.selectedIndex = i;
            this.scrollOffset = i;
            this.checked[this.selectedIndex] = true;
            this.invalidate();
         }
      }

   }

   public final void setVisibleCount(int count, boolean repaint) {
      this.visibleCount = count;
   }

   public final int getVisibleCount() {
      return this.visibleCount;
   }

   /**
    * Flips the highlighted item and leaves every other item unchecked, then dispatches code 0 if
    * it became checked or 1 if it became unchecked. A locked widget only clears the lock and
    * returns false.
    */
   public final boolean onPointerPressed(int x, int y) {
      if(!this.locked) {
         for(int i = 0; i < this.checked.length; ++i) {
            if(i != this.selectedIndex) {
               this.checked[i] = false;
            }
         }

         this.checked[this.selectedIndex] = !this.checked[this.selectedIndex];
         this.invalidate();
         this.dispatchEvent(new Logger(this, this.checked[this.selectedIndex]?0:1, new Boolean(this.checked[this.selectedIndex])));
         return true;
      } else {
         this.locked = false;
         return false;
      }
   }

   public final boolean onPointerDragged(int x, int y) {
      this.dispatchEvent(new Logger(this, 5, new Boolean(this.checked[this.selectedIndex])));
      return true;
   }

   /**
    * Compares the previous pointer y, held in scrollX, with the current y. A move of more than 1
    * px up highlights the next row, and more than 1 px down the previous row; for example 100 then
    * 97 gives 100 > 98, so selectedIndex grows by one.
    */
   public final boolean onPointerReleased(int x, int y) {
      super.onPointerReleased(x, y);
      // The first release after the lock is cleared only records the position, so no row moves on
      // that call.
      if(!this.locked) {
         this.locked = true;
         this.scrollX = y;
         this.scrollY = x;
      }

      CheckListItem self = this;
      if(this.items.length > 0) {
         if(this.scrollX > y + 1) {
            boolean canMove = true;
            CheckListItem list = this;
            if(this.selectedIndex < this.items.length - 1) {
               canMove = true;
            } else {
               canMove = false;
            }

            if(canMove) {
               ++list.selectedIndex;
               // Scrolls one row when the highlight passes the bottom of the window.
               if(list.selectedIndex >= list.scrollOffset + list.visibleCount) {
                  ++list.scrollOffset;
               }

               list.invalidate();
               list.dispatchEvent(new Logger(list, 3, new Integer(list.selectedIndex)));
            }
         } else if(this.scrollX < y - 1) {
            boolean canMoveBack = true;
            self = this;
            CheckListItem list = this;
            if(this.selectedIndex > 0) {
               canMoveBack = true;
            } else {
               canMoveBack = false;
            }

            if(canMoveBack) {
               --self.selectedIndex;
               // Scrolls back one row when the highlight goes above the window top.
               if(self.selectedIndex < self.scrollOffset) {
                  --self.scrollOffset;
               }

               list.invalidate();
               self.dispatchEvent(new Logger(self, 3, new Integer(self.selectedIndex)));
            }
         }
      }

      this.scrollY = x;
      this.scrollX = y;
      return true;
   }

   public final boolean onPointerMoved(int action, int keyCode) {
      return false;
   }

   public final boolean onPointerLeft(int action, int keyCode) {
      if(action == Canvas.FIRE) {
         this.dispatchEvent(new Logger(this, 5, new Integer(this.selectedIndex)));
         return true;
      } else {
         return false;
      }
   }

   /**
    * onPointerMoved returns false, so this only reports the long press handled.
    */
   public final boolean onLongPress(int action, int keyCode) {
      this.onPointerMoved(action, keyCode);
      return true;
   }

   public final Object[] getItems() {
      return this.items;
   }

   public final void paint(Graphics g) {
      super.paint(g);
      int rowY = this.posY + this.extraSpacing;
      // The highlight bar sits in the highlighted row's slot in the window and is the font height
      // plus twice the spacing tall.
      if(this.pressed) {
         g.setColor(this.pressedColor);
         if(this.rounded) {
            g.fillRoundRect(this.posX, this.posY + (this.selectedIndex - this.scrollOffset) * (this.font.getHeight() + this.extraSpacing), this.width, this.font.getHeight() + (this.extraSpacing << 1), this.cornerRadius, this.cornerRadius);
         } else {
            g.fillRect(this.posX, this.posY + (this.selectedIndex - this.scrollOffset) * (this.font.getHeight() + this.extraSpacing), this.width, this.font.getHeight() + (this.extraSpacing << 1));
         }
      }

      // Draws at most visibleCount rows starting at scrollOffset; with 5 items, offset 3 and 4
      // visible rows, min(2, 4) gives 2 rows.
      for(int i = 0; i < Math.min(this.items.length - this.scrollOffset, this.visibleCount); ++i) {
         int color = this.baseColor;
         if(this.pressed && this.activeTextColor != -1) {
            color = this.activeTextColor;
         }

         g.setColor(color);
         g.drawString(this.items[this.scrollOffset + i].toString(), this.posX + this.extraSpacing + this.leftMargin, this.clipped?this.posY + this.height / 2 - this.font.getHeight() / 2:rowY + this.extraSpacing, Graphics.TOP | Graphics.LEFT);
         // The check image is centred on the text line, 1 px higher, and placed 5 px in from the
         // right edge; the checked image's size is used for both images.
         int imageY = rowY + this.font.getHeight() / 2 - this.checkedImage.getHeight() / 2 - 1;
         g.drawImage(this.checked[this.scrollOffset + i]?this.checkedImage:this.uncheckedImage, this.posX + this.width - this.checkedImage.getWidth() - 5, imageY, Graphics.TOP | Graphics.LEFT);
         rowY += this.font.getHeight() + this.extraSpacing;
      }

      this.paintBorder(g);
   }
}

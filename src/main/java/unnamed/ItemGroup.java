/*
 * Holds an ordered list of child widgets and routes painting, layout, pointer hits and key
 * navigation to them, keeping one focused child at a time. Focus only goes to children whose
 * isSelected() is true. Key moves first look for the nearest such child by position in the pressed
 * direction (findNeighbor), then fall back to list order with wrap-around (getPrevious, getNext).
 * Pointer hits are tested from the last child to the first, recursing into nested groups, and the
 * hit child is focused and given the event. Focus is shown through setPressed: the old child is
 * turned off before the new one is turned on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemGroup extends Widget {
   private String title;
   /**
    * Kept in insertion order; later children are hit-tested first and, within each paint pass,
    * drawn over earlier ones.
    */
   protected Vector children = new Vector();
   /**
    * Null until a child takes focus; reset to null when the focused child is removed and no other
    * child can take over.
    */
   protected Widget focusedChild;

   /**
    * Starts not selectable and with visible false, which makes paint skip the border.
    */
   public ItemGroup(String title) {
      this.text = title;
      this.title = title;
      this.selected = false;
      this.visible = false;
   }

   public final void setText(String value) {
      this.text = value;
      this.title = value;
   }

   public Widget getFocused() {
      return this.focusedChild;
   }

   /**
    * Follows focusedChild down through nested groups and returns the deepest focused widget, or
    * the deepest group when that group has no focused child.
    */
   public final Widget getFocusedLeaf() {
      ItemGroup group;
      for(group = this; group.focusedChild instanceof ItemGroup; group = (ItemGroup)group.focusedChild) {
         ;
      }

      return (Widget)(group.focusedChild == null?group:group.focusedChild);
   }

   /**
    * Passes the pressed state to the focused child. With none, the first child whose isSelected()
    * is true becomes focused and takes it; any exception from the children is printed and
    * swallowed.
    */
   public void setPressed(boolean pressed) {
      super.setPressed(pressed);

      try {
         if(this.focusedChild != null) {
            this.focusedChild.setPressed(pressed);
            return;
         }

         for(int i = 0; i < this.children.size(); ++i) {
            Widget child;
            if((child = (Widget)this.children.elementAt(i)).isSelected()) {
               this.focusedChild = child;
               this.focusedChild.setPressed(pressed);
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Ignores null and children whose isSelected() is false. The previous focus is unpressed before
    * the new one is pressed, so focusing the same child again turns it off and on.
    */
   public final void focusChild(Widget child) {
      if(child == null) {
         ;
      } else {
         if(child.isSelected()) {
            if(this.focusedChild != null) {
               Widget previous;
               (previous = this.focusedChild).setPressed(false);
            }

            this.focusedChild = child;
            this.focusedChild.setPressed(true);
         }

      }
   }

   public final void setSelected(boolean selected) {
      super.setSelected(selected);
   }

   public final String getTitle() {
      return this.title;
   }

   /**
    * Appends the child at the end. If this group is pressed and nothing is focused yet, a
    * selectable child takes focus first. The group's owner is handed down so nested widgets share
    * it.
    */
   public void addChild(Widget child) {
      int focusFlag = 1;
      Widget added = child;
      int size = this.children.size();
      int repaint = 1;
      Widget target = added;
      int position = size;
      ItemGroup group = this;
      if(this.pressed && group.focusedChild == null && target.isSelected()) {
         group.focusChild(target);
      }

      target.setParent(group);
      if(group.owner != null) {
         target.setOwner(group.owner);
      }

      group.children.insertElementAt(target, position);
      if(repaint != 0) {
         group.invalidate();
      }

   }

   /**
    * Searches direct children only and removes at most one, the last child whose tag matches,
    * because the loop keeps overwriting found.
    */
   public final void removeChildByTag(String tag) {
      Widget found = null;

      for(int i = 0; i < this.children.size(); ++i) {
         if(((Widget)this.children.elementAt(i)).getTag().equals(tag)) {
            found = (Widget)this.children.elementAt(i);
         }
      }

      if(found == null) {
         ;
      } else {
         this.removeChild(found);
      }
   }

   /**
    * When the focused child is removed, focus first moves to the nearest other selectable child by
    * straight-line distance (direction 0).
    */
   public final void removeChild(Widget child) {
      if(child == null) {
         ;
      } else {
         if(this.focusedChild == child) {
            this.focusedChild = this.findNeighbor(this.focusedChild, 0);
            this.focusedChild.setPressed(true);
         }

         this.children.removeElement(child);
         if(this.focusedChild == child) {
            this.focusedChild = null; // it had no neighbour to take the focus
         }
         child.setParent((ItemGroup)null);
         this.invalidate();
      }
   }

   /**
    * Every child gets the same width and height specs as the group.
    */
   public void resolveSpecs(int widthSpec, int heightSpec) {
      super.resolveSpecs(widthSpec, heightSpec);

      for(int i = 0; i < this.children.size(); ++i) {
         ((Widget)this.children.elementAt(i)).resolveSpecs(widthSpec, heightSpec);
      }

   }

   /**
    * Children paint in the group's own coordinates. The clip is widened by a pixel on each side
    * and the origin moved to the group's position; both are restored before the border and
    * dividers are drawn.
    */
   public void paint(Graphics g) {
      super.paint(g);
      g.setClip(this.posX - 1, this.posY - 1, this.width + 2, this.height + 2);
      g.translate(this.getPosX(), this.getPosY());

      int i;
      Widget child;
      // A ListBox paints no children here. Children whose isFocusable() is false are drawn first
      // and the others after them, so the latter lie on top; a Carousel skips that second pass.
      if(!(this instanceof ListBox)) {
         for(i = 0; i < this.children.size(); ++i) {
            // a carousel only paints children lying within its bounds
            if(!(child = (Widget)this.children.elementAt(i)).isFocusable() && (!(this instanceof Carousel) || child.getPosX() < this.getWidth() && child.getPosY() < this.getHeight() && child.getPosX() > -this.getWidth() + 1 && child.getPosY() > -this.getHeight() + 1)) {
               child.paint(g);
            }
         }
      }

      if(!(this instanceof Carousel) && !(this instanceof ListBox)) {
         for(i = 0; i < this.children.size(); ++i) {
            if((child = (Widget)this.children.elementAt(i)).isFocusable()) {
               child.paint(g);
            }
         }
      }

      g.translate(-this.getPosX(), -this.getPosY());
      g.setClip(this.posX - 1, this.posY - 1, this.width + 3, this.height + 3);
      if(this.visible) {
         this.paintBorder(g);
      }

      if(this.showDividers) {
         this.paintDividers(g);
      }

   }

   /**
    * Depth-first: each child is checked, then its subtree, before the next sibling, and the first
    * match in that order is returned; null when there is none.
    */
   public final Widget findChild(String tag) {
      ItemGroup group = this;
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         Widget child;
         if((child = group.getChild(i)).getTag().equals(tag)) {
            return child;
         }

         Widget nested;
         if(child instanceof ItemGroup && (nested = ((ItemGroup)child).findChild(tag)) != null) {
            return nested;
         }
      }

      return null;
   }

   /**
    * Collects every match at any depth, each parent before its own descendants.
    */
   public final Vector findChildren(String tag) {
      Vector result = new Vector();
      ItemGroup group = this;
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         Widget child;
         if((child = group.getChild(i)).getTag().equals(tag)) {
            result.addElement(child);
         }

         Vector nested = child instanceof ItemGroup ? ((ItemGroup)child).findChildren(tag) : new Vector();
         for(int j = 0; j < nested.size(); ++j) {
            result.addElement(nested.elementAt(j));
         }
      }

      return result;
   }

   public final Vector getChildren() {
      return this.children;
   }

   public final int getChildCount() {
      return this.children.size();
   }

   public final Widget getChild(int index) {
      return (Widget)this.children.elementAt(index);
   }

   /**
    * Matches by equals at any depth.
    */
   public boolean containsChild(Widget widget) {
      ItemGroup group = this;
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         Widget child;
         if((child = group.getChild(i)).equals(widget)) {
            return true;
         }

         boolean contained;
         if(child instanceof ItemGroup && (contained = ((ItemGroup)child).containsChild(widget))) {
            return true;
         }
      }

      return false;
   }

   public final boolean containsTag(String tag) {
      for(int i = 0; i < this.children.size(); ++i) {
         Widget child;
         if((child = this.getChild(i)).getTag().equals(tag)) {
            return true;
         }

         boolean contained;
         if(child instanceof ItemGroup && (contained = ((ItemGroup)child).containsTag(tag))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks the children from last to first so the topmost one wins. The point is converted by
    * subtracting this group's position, plus the parent's position for children whose
    * isFocusable() is false. A hit nested group is searched in turn, a hit counts only when
    * isSelected() is true, and the group itself is returned when no child matches.
    */
   private Widget childAt(int x, int y) {
      ItemGroup group = this;
      int size = this.children.size();
      Widget found = null;

      for(int i = size - 1; i >= 0; --i) {
         Widget child;
         if((child = group.getChild(i)) != null && child.containsPoint(x - (this.parent != null && !child.isFocusable()?this.parent.getPosX() + this.getPosX():this.getPosX()), y - (this.parent != null && !child.isFocusable()?this.parent.getPosY() + this.getPosY():this.getPosY())) && child.isSelected()) {
            found = child;
            if(child instanceof ItemGroup) {
               found = ((ItemGroup)child).childAt(child.getParent() == null?x:x - child.getParent().getPosX(), child.getParent() == null?y:y - child.getParent().getPosY());
            }

            if(found.isSelected()) {
               return found;
            }
         }
      }

      if(found != null) {
         return found;
      } else {
         return this;
      }
   }

   /**
    * Returns true only when the press hit the group itself, which also clears the lock. Otherwise
    * the hit child is focused if it is selectable, gets the press, and false is returned.
    */
   public boolean onPointerPressed(int x, int y) {
      Widget target;
      if((target = this.childAt(x, y)) == this) {
         this.locked = false;
         return true;
      } else {
         if(target != null) {
            if(target.isSelected()) {
               this.focusChild(target);
            }

            target.onPointerPressed(x, y);
         }

         return false;
      }
   }

   /**
    * A drag on the group itself reaches the base handler only while the group is unlocked; a drag
    * on a child of a ListBox goes to the ListBox.
    */
   public boolean onPointerDragged(int x, int y) {
      Widget target;
      if((target = this.childAt(x, y)) == this) {
         if(!this.locked) {
            super.onPointerDragged(x, y);
            this.locked = false;
            return true;
         }
      } else if(target != null) {
         // a tap on a page of a SlideMenu goes to the SlideMenu, which hands it on to the page
         if(target.getParent() instanceof Carousel && target.getParent() != this) {
            return target.getParent().onPointerDragged(x, y);
         }
         if(target.getParent() instanceof ListBox) {
            target.getParent().onPointerDragged(x, y);
         } else {
            target.onPointerDragged(x, y);
         }
      }

      return false;
   }

   public boolean onPointerReleased(int x, int y) {
      super.onPointerReleased(x, y);
      Widget target;
      // a swipe on a page of a SlideMenu goes to the SlideMenu (it pages when the page does not use it)
      if((target = this.childAt(x, y)) != null && target != this && target.getParent() instanceof Carousel && target.getParent() != this) {
         return target.getParent().onPointerReleased(x, y);
      }
      // Any other hit goes to the hit child; a hit on the group itself returns false.
      return (target = this.childAt(x, y)) != null && target != this?target.onPointerReleased(x, y):false;
   }

   /**
    * The focused child handles the key first, and the group moves focus only if the child
    * declines. Up and down try the nearest child in that direction, then list order, and return
    * false when list order would wrap, so an enclosing group can move focus instead.
    */
   public boolean onPointerMoved(int action, int keyCode) {
      boolean handled = false;
      Widget next = this.focusedChild;
      if(this.focusedChild != null) {
         handled = this.focusedChild.onPointerMoved(action, keyCode);
      }

      if(!handled) {
         if(action == Canvas.UP) {
            // Example: with children A, B, C and B focused with nothing above it, getPrevious
            // gives A and index 0 < 1, so A is focused. With A focused, it wraps to C, index 2 >
            // 0, and false is returned.
            if((next = this.findNeighbor(this.focusedChild, 1)) == this.focusedChild) {
               next = this.getPrevious(this.focusedChild);
               if(this.children.indexOf(next) > this.children.indexOf(this.focusedChild)) {
                  return false;
               }
            }

            if(next == this.focusedChild) {
               next = this.lastFocusable();
            }

            // With one selectable child or none, focus stays and the key is reported unhandled.
            if(next == this.focusedChild) {
               return false;
            }
         }

         if(action == Canvas.DOWN) {
            if((next = this.findNeighbor(this.focusedChild, 2)) == this.focusedChild) {
               next = this.getNext(this.focusedChild);
               if(this.children.indexOf(next) < this.children.indexOf(this.focusedChild)) {
                  return false;
               }
            }

            if(next == this.focusedChild) {
               next = this.firstFocusable();
            }

            if(next == this.focusedChild) {
               return false;
            }
         }

         if(action == Canvas.LEFT) {
            // Left leaves focus alone while a focused ScrollableList is at or left of the group's
            // x. Otherwise, unless the previous child in list order is a group, focus moves to the
            // nearest child to the left.
            if(this.focusedChild instanceof ScrollableList && this.focusedChild.getPosX() <= this.getPosX()) {
               handled = false;
            } else if(!(this.getPrevious(this.focusedChild) instanceof ItemGroup)) {
               next = this.findNeighbor(this.focusedChild, 4);
            }
         }

         if(action == Canvas.RIGHT) {
            // Right mirrors left, keeping focus while a focused ScrollableList is at least as wide
            // as the group.
            if(this.focusedChild instanceof ScrollableList && this.focusedChild.getWidth() >= this.getWidth()) {
               handled = false;
            } else if(!(this.getNext(this.focusedChild) instanceof ItemGroup)) {
               next = this.findNeighbor(this.focusedChild, 3);
            }
         }

         // Commits a move: the old focus is unpressed, the new one pressed, and the key reported
         // handled.
         if(next != this.focusedChild && next != null) {
            if(this.focusedChild != null) {
               this.focusedChild.setPressed(false);
            }

            this.focusedChild = next;
            this.focusedChild.setPressed(true);
            this.invalidate();
            handled = true;
         }
      } else {
         this.invalidate();
      }

      // For a focused InputField, FIRE from any key other than 5 sends the owner code 1 with the
      // field's text. Text that starts with a prompt word is cleared.
      if(this.focusedChild instanceof InputField) {
         if(action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            this.owner.handleEvent(new Logger(this.focusedChild, 1, this.focusedChild.getText()));
         }

         // placeholder prompts are cleared before editing
         InputField field;
         String text;
         if((text = (field = (InputField)this.getFocused()).getText()).toLowerCase().startsWith("search") || text.toLowerCase().startsWith("enter") || text.toLowerCase().startsWith("what are ")) {
            field.setText("");
         }

         int length = text.length();
         if(keyCode != 8 && action != Canvas.LEFT) {
            if(length > 0 && !field.isTyped() && (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && (keyCode == 8 || action == Canvas.LEFT)) {
               field.setText(text.substring(0, length - 1));
            }
         } else if(text.toLowerCase().startsWith("search") || text.toLowerCase().startsWith("enter") || text.toLowerCase().startsWith("what are")) {
            field.setText("");
         }
      }

      return handled;
   }

   /**
    * Forwards to the focused child; false when nothing is focused.
    */
   public boolean onPointerLeft(int action, int keyCode) {
      boolean handled = false;
      if(this.focusedChild != null) {
         handled = this.focusedChild.onPointerLeft(action, keyCode);
      }

      return handled;
   }

   /**
    * Runs the same focus movement as a key press but returns false whatever happens.
    */
   public boolean onLongPress(int action, int keyCode) {
      this.onPointerMoved(action, keyCode);
      return false;
   }

   /**
    * Returns the first child whose isSelected() is true, or null when there is none; lastFocusable
    * does the same from the end.
    */
   private Widget firstFocusable() {
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         Widget child;
         if((child = (Widget)this.children.elementAt(i)).isSelected()) {
            return child;
         }
      }

      return null;
   }

   private Widget lastFocusable() {
      int size;
      for(int i = (size = this.children.size()) - 1; i >= 0; --i) {
         Widget child;
         if((child = (Widget)this.children.elementAt(i)).isSelected()) {
            return child;
         }
      }

      return null;
   }

   /**
    * Walks from the end back toward widget, remembering the last selectable child seen, which is
    * the nearest one after widget. With A, B, C all selectable, getNext(A) returns B and
    * getNext(C) wraps to A; a widget not in the list gives the last selectable child.
    */
   public final Widget getNext(Widget widget) {
      Widget result = this.firstFocusable();
      int size = 0;

      for(int i = (size = this.children.size()) - 1; i >= 0; --i) {
         Widget child;
         if((child = (Widget)this.children.elementAt(i)) == widget) {
            return result;
         }

         if(child.isSelected()) {
            result = child;
         }
      }

      return this.lastFocusable();
   }

   /**
    * Mirrors getNext, walking forward: getPrevious(B) gives A, and getPrevious(A) wraps to the
    * last selectable child; an unknown widget gives the first.
    */
   public final Widget getPrevious(Widget widget) {
      Widget result = this.lastFocusable();
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         Widget child;
         if((child = (Widget)this.children.elementAt(i)) == widget) {
            return result;
         }

         if(child.isSelected()) {
            result = child;
         }
      }

      return this.firstFocusable();
   }

   /**
    * Picks the selectable child, other than from, with the smallest distance in the given
    * direction: 0 is straight-line, 1 up, 2 down, 3 right, 4 left. Candidates scored -1 are
    * skipped, and from itself is returned when none qualifies. With no current focus, up and left
    * give the first selectable child and the other directions the last.
    */
   public final Widget findNeighbor(Widget from, int direction) {
      if(from == null) {
         return direction != 1 && direction != 4?this.lastFocusable():this.firstFocusable();
      } else {
         int bestDistance = Integer.MAX_VALUE;
         Widget best = null;
         int size = this.children.size();

         int distance;
         for(int i = 0; i < size; ++i) {
            Widget candidate;
            if((candidate = (Widget)this.children.elementAt(i)) != from && candidate.isSelected()) {
               switch(direction) {
               case 0:
                  int dx = Math.abs(from.getPosX() - candidate.getPosX());
                  distance = Math.abs(from.getPosY() - candidate.getPosY());
                  // Example: offsets 3 and 4 give isqrt(25) = 5.
                  distance = isqrt(dx * dx + distance * distance);
                  break;
               case 1:
                  distance = directionalDistance(candidate.getPosY(), candidate.getPosX(), from.getPosY(), from.getPosX(), bestDistance);
                  break;
               case 2:
                  distance = directionalDistance(from.getPosY(), from.getPosX(), candidate.getPosY(), candidate.getPosX(), bestDistance);
                  break;
               case 3:
                  distance = directionalDistance(from.getPosX(), from.getPosY(), candidate.getPosX(), candidate.getPosY(), bestDistance);
                  break;
               case 4:
                  distance = directionalDistance(candidate.getPosX(), candidate.getPosY(), from.getPosX(), from.getPosY(), bestDistance);
                  break;
               default:
                  throw new IllegalArgumentException(new StringBuffer().append("illegal direction: ").append(direction).toString());
               }

               // Ties keep the earlier child, since only a strictly smaller distance replaces the
               // best.
               if(distance >= 0 && distance < bestDistance) {
                  bestDistance = distance;
                  best = candidate;
               }
            }
         }

         if(best == null) {
            return from;
         } else {
            return best;
         }
      }
   }

   // integer square root, computed bit by bit
   private static int isqrt(int value) {
      int result = 0;
      // Starts at 2^30 and settles one result bit per step; 16 steps cover any non-negative int,
      // and the result rounds down, so isqrt(1300) is 36.
      int bit = 1073741824;

      for(int i = 0; i < 16; ++i) {
         int trial = bit + result;
         result >>= 1;
         if(trial <= value) {
            value -= trial;
            result |= bit;
         }

         bit >>= 2;
      }

      return result;
   }

   // distance to a target ahead along the main axis, or -1 if it lies behind, too far sideways or beyond the limit
   private static int directionalDistance(int from, int fromCross, int to, int toCross, int limit) {
      if(to <= from) {
         return -1;
      } else {
         int along = Math.abs(from - to);
         int across;
         // A target more off-axis than ahead, such as 30 ahead and 40 aside, is rejected. One 30
         // ahead and 20 aside scores isqrt(1300) = 36, or -1 when that is not below the current
         // best.
         if((across = Math.abs(fromCross - toCross)) > along) {
            return -1;
         } else {
            if((across = isqrt(along * along + across * across)) >= limit) {
               across = -1;
            }

            return across;
         }
      }
   }

   public boolean isAnchored() {
      return false;
   }

   public boolean isPinned() {
      return false;
   }

   public final int getSyncInterval() {
      return getSelectedIndex();
   }

   // TemplateScreen's name for the focused leaf (the chosen option or list)
   public final Widget getSelectedItem() {
      return getFocusedLeaf();
   }

   // can take focus (the ScrollableList asks its parent)
   public final boolean isEnabled() {
      return isSelected();
   }
}

/*
 * Holds the widgets of one screen and routes focus, input and painting among them. components is
 * kept in add order, which is also the paint order and the order focus steps through. focused is
 * the one widget marked pressed: it is painted last and offered keys first. Pointer events go to
 * the topmost widget under the point, and pressTarget carries the widget found by pointerDrag to
 * the next pointerUp. The canvas turns key codes into game actions, and touches in a bottom band
 * reach the soft keys as leftKey and rightKey. repaint needs the canvas to be a MainCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen {
   public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static Font smallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
   public static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   public static Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static Font captionFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Key codes that handleKey and pointerUp treat as the left and right soft keys. Both stay 0
    * until assigned.
    */
   public static int leftKey = 0;
   public static int rightKey = 0;
   public static int selectAction = 0;
   private static int screenIndex = 0;
   private int anchorX = 0;
   private int anchorY = 0;
   protected int width = 0;
   protected int height = 0;
   public int clipX = 0;
   public int clipY = 0;
   public int clipWidth = 0;
   public int clipHeight = 0;
   private static Font softKeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   protected static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private Canvas canvas;
   private Vector components;
   /**
    * Holds setPressed(true) while it has focus, and every place that changes it clears the pressed
    * state of the old widget.
    */
   public Widget focused;
   /**
    * Set by pointerDrag, then used and cleared by the next pointerUp.
    */
   private Widget pressTarget;
   public String title;
   public String leftLabel;
   public String rightLabel;
   private Image backgroundImage;
   private int backgroundColor;

   static {
      Font.getFont(0, 0, 8);
   }

   public static void initialize() {
   }

   /**
    * Size and clip start as the full canvas, and sizeChanged refreshes them later.
    */
   public Screen(Canvas canvas, String title) {
      this.title = title;
      this.canvas = canvas;
      this.components = new Vector();
      this.backgroundColor = 16777215;
      this.anchorX = 0;
      this.anchorY = 0;
      this.width = this.canvas.getWidth();
      this.height = this.canvas.getHeight();
      this.clipX = 0;
      this.clipY = 0;
      this.clipWidth = this.width;
      this.clipHeight = this.height;
   }

   public final Canvas getCanvas() {
      return this.canvas;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final String getTitle() {
      return this.title;
   }

   public Object getExtra(int key) {
      return null;
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void onMessage(String message) {
   }

   /**
    * The owner is set even when the widget is already present, but the list never gets a duplicate
    * entry. If nothing has focus, the first selectable widget added takes it.
    */
   public final void addComponent(Widget component) {
      component.setOwner(this);
      if (this.focused == null && component.isSelected()) {
         this.focused = component;
         this.focused.setPressed(true);
      }

      if (!this.hasComponent(component)) {
         this.components.addElement(component);
      }

      this.repaint();
   }

   public final void removeComponent(Widget component) {
      component.setOwner((Screen)null);
      // When the focused widget is removed, focus moves to the nearest other selectable widget by
      // straight-line distance between their positions. If there is none, focused becomes null.
      if (this.focused == component) {
         Widget current = this.focused;
         Widget next;
         if (current == null) {
            next = this.lastFocusable();
         } else {
            // move focus to the focusable component nearest to the removed one
            int bestDistance = Integer.MAX_VALUE;
            Widget nearest = null;
            int count = this.components.size();

            for (int index = 0; index < count; ++index) {
               Widget candidate;
               if ((candidate = (Widget)this.components.elementAt(index)) != current && candidate.isSelected()) {
                  int dx = Math.abs(current.getPosX() - candidate.getPosX());
                  int dy = Math.abs(current.getPosY() - candidate.getPosY());
                  int distance;
                  // The strict comparison keeps the earlier widget in list order when distances
                  // tie. For example, offsets of 3 and 4 give integerSqrt(25) = 5.
                  if ((distance = integerSqrt(dx * dx + dy * dy)) >= 0 && distance < bestDistance) {
                     bestDistance = distance;
                     nearest = candidate;
                  }
               }
            }

            next = nearest;
         }

         this.focused = next;
         if (next != null) {
            this.focused.setPressed(true);
         }
      }

      // The search above skips the removed widget itself, so it is safe to remove it only now.
      this.components.removeElement(component);
      this.repaint();
   }

   public final boolean hasComponent(Widget component) {
      return this.components.contains(component);
   }

   public final void setFocus(Widget component) {
      // A widget that is not selectable, or not on this screen, is ignored and focus stays where
      // it was.
      if (component.isSelected() && this.components.contains(component)) {
         if (this.focused != null) {
            this.focused.setPressed(false);
         }
         this.focused = component;
         this.focused.setPressed(true);
      }

   }

   public final Widget getFocused() {
      return this.focused;
   }

   public final void setLeftLabel(String label) {
      this.leftLabel = label;
      this.repaint();
   }

   public final void setRightLabel(String label) {
      this.rightLabel = label;
   }

   public final void setBackgroundColor(int color) {
      this.backgroundColor = color;
   }

   public void setBackgroundImage(Image image) {
      this.backgroundImage = image;
   }

   // bitwise integer square root
   private static int integerSqrt(int value) {
      int bit = 1073741824;
      int result = 0;

      // Each of the 16 steps fixes one bit of the result, testing from 2^30 downward, and the
      // result is the floor of the root for non-negative input. Trace for 25: at bit 16, value
      // drops to 9 and result becomes 16. At bit 4, the trial 20 fails and result halves to 8. At
      // bit 1, the trial 9 fits, so result becomes 4 | 1 = 5.
      for (int step = 0; step < 16; ++step) {
         int trial = bit + result;
         result >>= 1;
         if (trial <= value) {
            value -= trial;
            result |= bit;
         }

         bit >>= 2;
      }

      return result;
   }

   private Widget firstFocusable() {
      int count = this.components.size();

      for (int index = 0; index < count; ++index) {
         Widget candidate;
         if ((candidate = (Widget)this.components.elementAt(index)).isSelected()) {
            return candidate;
         }
      }

      return null;
   }

   private Widget lastFocusable() {
      int count = this.components.size();

      for (int index = count - 1; index >= 0; --index) {
         Widget candidate;
         if ((candidate = (Widget)this.components.elementAt(index)).isSelected()) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Returns the nearest selectable widget after component in list order, wrapping round to the
    * first selectable one. The backward scan leaves result at the closest selectable entry past
    * component. With A, B and C all selectable, the next of A is B and the next of C is A. If
    * component is not in the list, the last selectable widget is returned.
    */
   public final Widget nextFocusable(Widget component) {
      Widget result = this.firstFocusable();
      int count = this.components.size();

      for (int index = count - 1; index >= 0; --index) {
         Widget candidate;
         if ((candidate = (Widget)this.components.elementAt(index)) == component) {
            return result;
         }

         if (candidate.isSelected()) {
            result = candidate;
         }
      }

      return this.lastFocusable();
   }

   /**
    * Mirror of nextFocusable: returns the nearest selectable widget before component, wrapping
    * round to the last. If component is absent, it returns the first selectable widget.
    */
   public final Widget previousFocusable(Widget component) {
      Widget result = this.lastFocusable();
      int count = this.components.size();

      for (int index = 0; index < count; ++index) {
         Widget candidate;
         if ((candidate = (Widget)this.components.elementAt(index)) == component) {
            return result;
         }

         if (candidate.isSelected()) {
            result = candidate;
         }
      }

      return this.firstFocusable();
   }

   /**
    * Scans from the end, because later widgets are painted over earlier ones, and returns the
    * first selectable hit. If only unselectable widgets contain the point, the earliest of them in
    * list order is returned.
    */
   private Widget findComponentAt(int x, int y) {
      int count = this.components.size();
      Widget found = null;

      for (int index = count - 1; index >= 0; --index) {
         Widget candidate;
         if ((candidate = (Widget)this.components.elementAt(index)).containsPoint(x, y)) {
            found = candidate;
            if (candidate.isSelected()) {
               return found;
            }
         }
      }

      return found;
   }

   public final boolean pointerDown(int x, int y) {
      Widget target;
      // An unselectable hit is refused, so the press is not consumed.
      if ((target = this.findComponentAt(x, y)) != null && target.isSelected()) {
         // Inside an ItemGroup the group moves its own focus, and this screen's focused field is
         // left as it is.
         if (target.getParent() instanceof ItemGroup) {
            target.getParent().focusChild(target);
            target.setPressed(true);
            return target.onPointerPressed(x, y);
         } else {
            // focused is dereferenced here, so a focused widget must already exist when a press
            // lands outside an ItemGroup.
            this.focused.setPressed(false);
            this.focused = target;
            target.setPressed(true);
            this.setFocus(target);
            return target.onPointerPressed(x, y);
         }
      } else {
         return false;
      }
   }

   public boolean pointerUp(int x, int y) {
      // The soft-key band is the bottom eleventh of the screen. On a 240 by 220 screen it covers y
      // above 200, with the left key taking x up to 78 and the right key x from 162. Each key
      // counts only when its label is set.
      int softKeyHeight = this.height / 11;
      if (y > this.height - softKeyHeight) {
         if (this.leftLabel != null && x <= this.width / 3 - 2) {
            this.handleKey(leftKey);
            return true;
         }

         if (this.rightLabel != null && x >= (this.width / 3 << 1) + 2) {
            this.handleKey(rightKey);
            return true;
         }
      }

      // A widget recorded by pointerDrag gets the event even if the pointer has left it. Otherwise
      // the selectable widget under the pointer gets it. The result is false unless a soft key was
      // hit.
      if (this.pressTarget == null) {
         Widget target;
         if ((target = this.findComponentAt(x, y)) != null && target.isSelected()) {
            target.onPointerDragged(x, y);
         }
      } else {
         this.pressTarget.onPointerDragged(x, y);
         this.pressTarget = null;
      }

      return false;
   }

   public boolean pointerDrag(int x, int y) {
      // Stored even when the widget is not selectable, so pointerUp still delivers to it.
      this.pressTarget = this.findComponentAt(x, y);
      if (this.pressTarget != null && this.pressTarget.isSelected()) {
         this.pressTarget.onPointerReleased(x, y);
         return true;
      } else {
         return false;
      }
   }

   public void handleKey(int keyCode) {
      int action = 0;

      // If translation throws, action stays 0, and the key still reaches the focused widget and
      // the soft-key checks.
      try {
         action = this.translateKey(keyCode);
      } catch (Exception e) {
      }

      boolean handled = false;
      Widget target = this.focused;
      // Only when the focused widget returns false does the screen move focus or run the soft-key
      // hooks.
      if (this.focused != null) {
         handled = this.focused.onPointerMoved(action, keyCode);
      }

      if (!handled) {
         if (action == Canvas.UP) {
            target = this.previousFocusable(this.focused);
         }

         if (action == Canvas.DOWN) {
            target = this.nextFocusable(this.focused);
         }

         // Focus changes only for UP or DOWN. Any other action leaves target equal to focused.
         if (target != this.focused) {
            if (this.focused != null) {
               this.focused.setPressed(false);
            }

            this.focused = target;
            this.focused.setPressed(true);
            this.repaint();
         }

         if (keyCode == leftKey && this.leftLabel != null) {
            this.onTitleHint(this.leftLabel);
         }

         if (keyCode == rightKey && this.rightLabel != null) {
            this.onLabelChanged(this.rightLabel);
         }

      }
   }

   public void dispatchKey(int keyCode) {
      if (this.focused != null) {
         // Unlike in handleKey, a translation failure here is not caught.
         this.focused.onPointerLeft(this.translateKey(keyCode), keyCode);
      }

   }

   public void dispatchKeyRepeat(int keyCode) {
      if (this.focused != null) {
         this.focused.onLongPress(this.translateKey(keyCode), keyCode);
      }

   }

   public boolean handleEvent(Logger event) {
      return false;
   }

   public void onTitleHint(String label) {
   }

   public void onLabelChanged(String label) {
   }

   public final int getCanvasWidth() {
      return this.canvas.getWidth();
   }

   public final int getCanvasHeight() {
      return this.canvas.getHeight();
   }

   public final void repaint() {
      ((MainCanvas)this.canvas).requestRepaint();
   }

   public void sizeChanged(int newWidth, int newHeight) {
      // The screen's own size is read from the canvas, while components resolve against the size
      // passed in. The clip goes back to the full screen.
      this.width = this.canvas.getWidth();
      this.height = this.canvas.getHeight();
      this.clipWidth = this.width;
      this.clipHeight = this.height;

      for (int index = 0; index < this.components.size(); ++index) {
         ((Widget)this.components.elementAt(index)).resolveSpecs(newWidth, newHeight);
      }

   }

   public final int translateKey(int keyCode) {
      return this.canvas.getGameAction(keyCode);
   }

   public final void paintLeftLabel(Graphics g) {
      if (this.leftLabel != null) {
         g.setColor(15658734);
         g.setFont(softKeyFont);
         // The text sits 13 pixels from the left, with its top 3 pixels above the bottom less the
         // font height.
         g.drawString(this.leftLabel, 13, this.canvas.getHeight() - softKeyFont.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void paintRightLabel(Graphics g) {
      if (this.rightLabel != null) {
         g.setColor(15658734);
         int labelWidth = softKeyFont.stringWidth(this.rightLabel);
         g.setFont(softKeyFont);
         // The right end of the text is 14 pixels in from the canvas edge, at the same height as
         // the left label.
         g.drawString(this.rightLabel, this.canvas.getWidth() - labelWidth - 5 - 9, this.canvas.getHeight() - softKeyFont.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
      }

   }

   protected void paintContent(Graphics g) {
   }

   public void onFocusChanged(boolean focused) {
   }

   public void paint(Graphics g) {
      g.setClip(0, 0, this.clipWidth, this.clipHeight);
      g.setColor(this.backgroundColor);
      g.fillRect(-1, -1, this.width + 2, this.height + 2);
      if (this.backgroundImage != null) {
         // The image is centred on the canvas and can extend past its edges.
         g.drawImage(this.backgroundImage, 0 + (this.canvas.getWidth() - this.backgroundImage.getWidth()) / 2, 0 + (this.canvas.getHeight() - this.backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }

      // The focused widget is skipped here and drawn after all the others, so it lies on top.
      for (int index = 0; index < this.components.size(); ++index) {
         Widget component;
         if ((component = (Widget)this.components.elementAt(index)) != this.focused) {
            component.paint(g);
         }
      }

      if (this.focused != null) {
         this.focused.paint(g);
      }

   }

   public int canvasWidth() {
      return getCanvasWidth();
   }

   public int canvasHeight() {
      return getCanvasHeight();
   }

   public void add(Widget component) {
      addComponent(component);
   }

   // setExtra is the name some callers use for getExtra
   public final Object setExtra(int key) {
      return this.getExtra(key);
   }
}

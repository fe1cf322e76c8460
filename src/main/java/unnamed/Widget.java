/*
 * Provides the base for on-screen elements drawn with the MIDP lcdui Graphics API, holding each
 * element's bounds, text, font, images, colors and state flags. Position and size are set directly
 * or from string specs that resolveSpecs evaluates with EntityDecoder. paint clips to the bounds,
 * draws an image (the second one while pressed), fills the background with a solid color or a
 * line-by-line gradient, and then draws the border and the dividers. Listeners added with
 * addListener receive the events passed to dispatchEvent, and invalidate asks the owning Screen to
 * repaint. The pointer handlers are empty defaults for subclasses to override.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget
{
  /**
   * Colors use -1 to mean unset: paint skips the background when its chosen color is -1,
   * paintBorder skips when borderColor is -1, and paintGradient draws nothing if either end color
   * is -1.
   */
  protected int normalColor = -1;
  protected int hoverColor = -1;
  protected int selectedColor = -1;
  private int tintColor = -1;
  protected int pressedColor = -1;
  /**
   * Unlike the other colors this starts at 0, not -1, so paintText falls back to it unless it has
   * been set to -1.
   */
  protected int baseColor;
  protected int activeTextColor = -1;
  protected int borderColor = -1;
  protected int cornerRadius = 8;
  /**
   * Color used for the dividers in every style except 2, which uses its own fixed colors.
   */
  private int shadowColor = 6316128;
  /**
   * Only the value 2 changes how paintDividers draws; any other value gives the stepped
   * bottom-and-right lines.
   */
  private int shadowStyle = -1;
  protected int posX = -1;
  protected int posY = -1;
  protected int width = 0;
  protected int height = 0;
  /**
   * An empty spec means none: resolveSpecs then keeps the numeric value already in the matching
   * field.
   */
  private String xSpec = "";
  private String ySpec = "";
  private String widthSpec = "";
  private String heightSpec = "";
  /**
   * paint reads 1 as centered at the top, 2 as right-aligned and vertically centered, 3 as
   * left-aligned and vertically centered, and any other value as centered on both axes.
   */
  protected int alignment = -1;
  /**
   * With 0 the gradient runs over the height as horizontal lines; with 1 it runs over the width as
   * vertical lines.
   */
  protected int gradientDirection = 0;
  protected int extraSpacing = 0;
  protected boolean disabled;
  protected boolean clipped;
  protected boolean hovered;
  private boolean transparent;
  protected boolean compact;
  protected boolean outlined;
  private String tag = "";
  private int index = -1;
  protected String text = "";
  private String hint = "";
  protected String subtext = "";
  protected Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  protected Image image;
  protected int leftMargin = 2;
  /**
   * Offset from the top that paintText uses when text is not vertically centered.
   */
  protected int topMargin = 3;
  /**
   * Slot 0 is drawn normally and slot 1, when present, while pressed.
   */
  private Image[] images;
  private boolean tiled;
  /**
   * Holds AppListener objects with no duplicates, in the order they were added.
   */
  private Vector listeners;
  protected boolean visible;
  protected boolean showDividers;
  protected boolean rounded;
  protected boolean gradientEnabled;
  private boolean flatFill;
  private boolean dirty;
  private boolean detached;
  private boolean focusable;
  protected boolean clickable;
  protected boolean selected;
  protected boolean pressed;
  protected boolean autoSize;
  protected Screen owner;
  protected ItemGroup parent;
  private boolean drawable = true;
  private int selectedIndex = -1;
  protected boolean locked = false;
  protected int scrollX;
  protected int scrollY;

  /**
   * The listener Vector is created here, so addListener and dispatchEvent need no null check.
   */
  public Widget() {
    this.visible = true;
    this.rounded = false;
    this.dirty = false;
    this.detached = false;
    this.autoSize = false;
    this.disabled = false;
    this.hovered = false;
    this.transparent = false;
    this.compact = false;
    this.listeners = new Vector();
    this.tiled = false;
  }

  public final int getPosX() {
    return this.posX;
  }
  public final void setPosX(int x) {
    this.posX = x;
  }
  public final int getPosY() {
    return this.posY;
  }
  public final void setPosY(int y) {
    this.posY = y;
  }
  public int getWidth() {
    return this.width;
  }
  public void setWidth(int w) {
    this.width = w;
  }
  public int getHeight() {
    return this.height;
  }
  public final void setHeight(int h) {
    this.height = h;
  }
  public final String getXSpec() {
    return this.xSpec;
  }
  public final void setXSpec(String spec) {
    this.xSpec = spec;
  }
  public final String getYSpec() {
    return this.ySpec;
  }
  public final void setYSpec(String spec) {
    this.ySpec = spec;
  }
  public final String getWidthSpec() {
    return this.widthSpec;
  }
  public final void setWidthSpec(String spec) {
    this.widthSpec = spec;
  }
  public final String getHeightSpec() {
    return this.heightSpec;
  }
  public final void setHeightSpec(String spec) {
    this.heightSpec = spec;
  }

  // Sums the y positions of the widget and all of its parents.
  public final int getAccumulatedY(Widget widget) {
    int y = widget.getPosY();
    if (widget.getParent() != null) {
      y += getAccumulatedY(widget.getParent());
    }
    return y;
  }

  /**
   * Each non-empty spec is evaluated by a fresh EntityDecoder and overwrites posX, posY, width or
   * height; the w and h arguments are not read here.
   */
  public void resolveSpecs(int w, int h) {
    EntityDecoder dec = new EntityDecoder();
    if (!this.xSpec.equals("")) {
      this.posX = dec.evaluate(this.xSpec);
    }
    if (!this.ySpec.equals("")) {
      this.posY = dec.evaluate(this.ySpec);
    }
    if (!this.widthSpec.equals("")) {
      this.width = dec.evaluate(this.widthSpec);
    }
    if (!this.heightSpec.equals(""))
      this.height = dec.evaluate(this.heightSpec);
  }
  /**
   * Overridable entry point for placement; the base version only stores the coordinates through
   * the final setPosition.
   */
  public void place(int x, int y) {
    setPosition(x, y);
  }
  public final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }
  public void setPressed(boolean pressed) {
    this.pressed = pressed;
  }
  public final boolean isPressed() {
    return this.pressed;
  }
  /**
   * Overridable entry point for sizing; the base version only stores the size through the final
   * setSize.
   */
  public void resize(int w, int h) {
    setSize(w, h);
  }
  public final void setSize(int w, int h) {
    this.width = w;
    this.height = h;
  }

  /**
   * True only when a subclass overrides isAnchored or isPinned to return true, since both return
   * false here; paint then forces the position to 0,0.
   */
  private boolean isLayoutRoot()
  {
    return isAnchored() || isPinned();
  }

  public boolean isAnchored()
  {
    return false;
  }

  public boolean isPinned()
  {
    return false;
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }
  public final void setSelectedIndex(int index) {
    this.selectedIndex = index;
  }
  public void setOwner(Screen screen) {
    this.owner = screen;
  }
  public final ItemGroup getParent() {
    return this.parent;
  }
  public final void setParent(ItemGroup parent) {
    this.parent = parent;
  }
  public final void setTag(String tag) {
    this.tag = tag;
  }
  public final String getTag() {
    return this.tag;
  }
  public final void setIndex(int index) {
    this.index = index;
  }
  public final int getIndex() {
    return this.index;
  }
  /**
   * Passes true as the rebuild flag; the base two-argument form only stores the text and does not
   * read that flag.
   */
  public void setText(String text) {
    setText(text, true);
  }
  public void setText(String text, boolean rebuild) {
    this.text = text;
  }
  public String getText() {
    return this.text;
  }
  public final void setHint(String hint) {
    this.hint = hint;
  }
  public final String getHint() {
    return this.hint;
  }
  public final void setSubtext(String subtext) {
    this.subtext = subtext;
  }
  public final String getSubtext() {
    return this.subtext;
  }
  public final void setFont(Font font) {
    this.font = font;
  }
  public final Font getFont() {
    return this.font;
  }
  /**
   * Sets the single image field, which is separate from the images array that paint draws, and
   * requests a repaint.
   */
  public void setImage(Image image) {
    this.image = image;
    invalidate();
  }
  /**
   * Same as setImage, but the repaint is requested only when redraw is true.
   */
  public final void setImage(Image image, boolean redraw) {
    this.image = image;
    if (redraw)
      invalidate();
  }
  public Image getImage()
  {
    return this.image;
  }

  /**
   * With no array yet, a one-element array is created; otherwise only slot 0 is replaced, so a
   * pressed image in slot 1 is kept.
   */
  public final void setFirstImage(Image image) {
    if (this.images == null) {
      this.images = new Image[] { image };
      return;
    }
    this.images[0] = image;
  }
  public final Image getFirstImage() {
    if ((this.images != null) && (this.images.length > 0)) {
      return this.images[0];
    }
    return null;
  }
  public final void setSelectedColor(int color) {
    this.selectedColor = color;
  }
  public final int getSelectedColor() {
    return this.selectedColor;
  }
  public final void setHoverColor(int color) {
    this.hoverColor = color;
  }
  public final int getHoverColor() {
    return this.hoverColor;
  }
  public final void setPressedColor(int color) {
    this.pressedColor = color;
  }
  public final int getPressedColor() {
    return this.pressedColor;
  }
  public final void setActiveTextColor(int color) {
    this.activeTextColor = color;
  }
  public final int getActiveTextColor() {
    return this.activeTextColor;
  }
  public final void setNormalColor(int color) {
    this.normalColor = color;
  }
  public final int getNormalColor() {
    return this.normalColor;
  }
  public final void setBaseColor(int color) {
    this.baseColor = color;
  }
  public final int getBaseColor() {
    return this.baseColor;
  }
  public final void setImages(Image[] images) {
    this.images = images;
  }
  public final void setAlignment(int align) {
    this.alignment = align;
  }
  public final int getAlignment() {
    return this.alignment;
  }
  public final int getGradientDirection() {
    return this.gradientDirection;
  }
  public final void setGradientDirection(int direction) {
    this.gradientDirection = direction;
  }
  public final void setVisible(boolean visible) {
    this.visible = visible;
  }
  public final void setRounded(boolean rounded) {
    this.rounded = rounded;
  }
  public final int getCornerRadius() {
    return this.cornerRadius;
  }
  public final void setCornerRadius(int radius) {
    this.cornerRadius = radius;
  }
  public final boolean isVisible() {
    return this.visible;
  }
  public final boolean isRounded() {
    return this.rounded;
  }
  public final int getBorderColor() {
    return this.borderColor;
  }
  public final void setBorderColor(int color) {
    this.borderColor = color;
  }
  public final boolean isGradientEnabled() {
    return this.gradientEnabled;
  }
  public final void setGradientEnabled(boolean enabled) {
    this.gradientEnabled = enabled;
  }
  public final boolean isFlatFill() {
    return this.flatFill;
  }
  public final void setFlatFill(boolean flat) {
    this.flatFill = flat;
  }
  public final int getExtraSpacing() {
    return this.extraSpacing;
  }
  public final void setExtraSpacing(int spacing) {
    this.extraSpacing = spacing;
  }
  public final boolean isTransparent() {
    return this.transparent;
  }
  public final void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }
  public final boolean isClipped() {
    return this.clipped;
  }
  public final void setClipped(boolean clipped) {
    this.clipped = clipped;
  }
  public final boolean isCompact() {
    return this.compact;
  }
  public final void setCompact(boolean compact) {
    this.compact = compact;
  }
  public final boolean isHovered() {
    return this.hovered;
  }
  public final void setHovered(boolean hovered) {
    this.hovered = hovered;
  }
  public final boolean isDisabled() {
    return this.disabled;
  }
  public final void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }
  public final void setFocusable(boolean focusable) {
    this.focusable = focusable;
  }
  public final boolean isFocusable() {
    return this.focusable;
  }
  public final void setOutlined(boolean outlined) {
    this.outlined = outlined;
  }
  public final boolean isOutlined() {
    return this.outlined;
  }
  public void setClickable(boolean clickable) {
    this.clickable = clickable;
  }
  public final boolean isClickable() {
    return this.clickable;
  }
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
  public boolean isSelected() {
    return this.selected;
  }
  public final void setTiled(boolean tiled) {
    this.tiled = tiled;
  }
  public final boolean isTiled() {
    return this.tiled;
  }
  public final boolean isLocked() {
    return this.locked;
  }

  /**
   * The bounds are half-open: with posX 10 and width 20, x from 10 to 29 is inside and 30 is not.
   * getWidth and getHeight are called, so subclass overrides of them apply.
   */
  public final boolean containsPoint(int x, int y)
  {
    int left = this.posX;
    int top = this.posY;
    return (x >= left) && (x < left + getWidth()) && (y >= top) && (y < top + getHeight());
  }

  /**
   * Does nothing until setOwner has given the widget a Screen.
   */
  public final void invalidate() {
    if (this.owner != null)
      this.owner.repaint();
  }

  /**
   * contains compares with equals, so a listener already present is not added again and receives
   * each event once.
   */
  public final void addListener(AppListener listener)
  {
    if (!this.listeners.contains(listener))
      this.listeners.addElement(listener);
  }

  /**
   * Listeners are called in the order they were added, on the calling thread.
   */
  protected final void dispatchEvent(Logger event)
  {
    for (int i = 0; i < this.listeners.size(); i++)
    {
      AppListener l = (AppListener)this.listeners.elementAt(i);
      l.handleEvent(event);
    }
  }

  public void onUpdate()
  {
  }

  /**
   * The base press handler returns true while the other pointer handlers here return false.
   */
  public boolean onPointerPressed(int x, int y)
  {
    return true;
  }
  public boolean onPointerDragged(int x, int y) {
    return false;
  }
  public boolean onPointerReleased(int x, int y) {
    return false;
  }
  public boolean onPointerMoved(int x, int y) {
    return false;
  }
  public boolean onPointerLeft(int x, int y) {
    return false;
  }

  public boolean onLongPress(int x, int y)
  {
    return false;
  }

  /**
   * Drawing to width - 1 and h - 1 keeps the outline inside the width by height area: with posX 0
   * and width 50 the right edge is at pixel 49.
   */
  protected final void paintBorder(Graphics g)
  {
    if ((!this.visible) || (this.borderColor == -1))
      return;
    int h = getHeight();

    g.setColor(this.borderColor);

    if ((this.visible) && (this.rounded)) {
      // A corner radius of 9 only gets its outline while pressed.
      if ((this.cornerRadius != 9) || (this.pressed))
        g.drawRoundRect(this.posX, this.posY, this.width - 1, h - 1, this.cornerRadius, this.cornerRadius);
    }
    else {
      g.drawRect(this.posX, this.posY, this.width - 1, h - 1);
    }

    paintDividers(g);
  }

  /**
   * The clip set here replaces any earlier clip and is not restored afterwards.
   */
  protected final void paintDividers(Graphics g)
  {
    if (!this.showDividers)
      return;
    int h = getHeight();
    // the dividers lie just below and right of the widget, past the clip of its content
    g.setClip(this.posX - 1, this.posY - 1, this.width + 3, h + 3);
    g.setColor(this.shadowColor);
    if (this.shadowStyle == 2) {
      // Style 2 draws two horizontal lines below the widget with fixed colors and no right edge.
      g.setColor(10526880);
      g.drawLine(this.posX, this.posY + h, this.posX + this.width, this.posY + h);
      g.setColor(13684944);
      g.drawLine(this.posX + 1, this.posY + h + 1, this.posX + this.width, this.posY + h + 1);
    } else {
      // Each edge has two lines, the outer one shifted one pixel right and down, which gives a
      // stepped shadow on the bottom and right.
      g.drawLine(this.posX + 1, this.posY + h, this.posX + this.width, this.posY + h);

      g.drawLine(this.posX + 2, this.posY + h + 1, this.posX + this.width + 1, this.posY + h + 1);

      g.drawLine(this.posX + this.width, this.posY + 1, this.posX + this.width, this.posY + h);

      g.drawLine(this.posX + this.width + 1, this.posY + 2, this.posX + this.width + 1, this.posY + h + 1);
    }
  }

  protected final void paintText(Graphics g, int color, String txt, int x, int y, boolean centerH, boolean centerV)
  {
    // Vertical centering uses the height field directly, not getHeight, so an overridden getHeight
    // does not affect it.
    int h = this.height;
    // Text with this prefix is not drawn.
    if (txt.startsWith("@http://")) {
      return;
    }
    g.setFont(this.font);
    int tx = x;
    int ty;
    // Centered text is anchored at the horizontal middle of the widget with HCENTER; otherwise it
    // starts one pixel in from x with LEFT.
    tx = centerH ? tx + this.width / 2 : tx + 1;
    if (centerV)
      ty = y + (h - this.font.getHeight()) / 2;
    else
      ty = y + this.topMargin;
    // Only one trailing newline, tab or space is removed: "ab \n" becomes "ab ".
    if ((txt.endsWith("\n")) || (txt.endsWith("\t")) || (txt.endsWith(" ")))
      txt = txt.substring(0, txt.length() - 1);
    // Color precedence is the explicit argument, then activeTextColor while pressed, then
    // baseColor.
    if (color != -1)
      g.setColor(color);
    else if ((this.activeTextColor != -1) && (this.pressed))
      g.setColor(this.activeTextColor);
    else if (this.baseColor != -1)
      g.setColor(this.baseColor);
    else
      g.setColor(-1);
    g.drawString(txt, tx, ty, centerH ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
  }

  // Blends startColor into endColor one line at a time; direction 1 draws vertical lines, otherwise horizontal ones.
  protected final void paintGradient(Graphics g, int startColor, int endColor, int x, int y, int w, int h, int direction)
  {
    // Two -1 sentinels return before anything is drawn, so no line is filled.
    if ((startColor == -1) || (endColor == -1))
      return;
    int steps = direction == 0 ? h : w;
    // Returning at one step or fewer keeps the divisor steps - 1 above zero.
    if (steps <= 1)
      return;
    for (int i = 0; i < steps; i++) {
      // t falls from 100 at the first line to 0 at the last; with steps 5 it takes 100, 75, 50, 25
      // and 0, so the first line is pure startColor and the last pure endColor.
      int t = 100 * (steps - 1 - i) / (steps - 1);
      // Channels are split as 8-bit red, green and blue and blended separately, so any bits above
      // 24 are dropped.
      int sr = startColor >> 16 & 0xFF; int sg = startColor >> 8 & 0xFF; int sb = startColor & 0xFF;
      int er = endColor >> 16 & 0xFF; int eg = endColor >> 8 & 0xFF; int eb = endColor & 0xFF;
      int r = (sr * t + er * (100 - t)) / 100;
      int gg = (sg * t + eg * (100 - t)) / 100;
      int b = (sb * t + eb * (100 - t)) / 100;
      g.setColor(r << 16 | gg << 8 | b);
      if (direction == 1) {
        // For rounded widgets the first and last lines are skipped, the next four from each end
        // are inset one pixel at both ends, the sixth from each end only at the top, and all inner
        // lines span the full height.
        if (this.rounded) {
          if ((i == steps) || (i == steps - 1) || (i == 0))
            continue;
          if ((i == steps - 2) || (i == 1)) {
            g.drawLine(x + i, y + 1, x + i, y + h - 2);
            continue;
          }
          if ((i == steps - 3) || (i == 2)) {
            g.drawLine(x + i, y + 1, x + i, y + h - 2);
            continue;
          }
          if ((i == steps - 4) || (i == 3)) {
            g.drawLine(x + i, y + 1, x + i, y + h - 2);
            continue;
          }
          if ((i == steps - 5) || (i == 4)) {
            g.drawLine(x + i, y + 1, x + i, y + h - 2);
            continue;
          }
          if ((i == steps - 6) || (i == 5)) {
            g.drawLine(x + i, y + 1, x + i, y + h - 1);
            continue;
          }
          g.drawLine(x + i, y, x + i, y + h - 1);
          continue;
        }

        g.drawLine(x + i, y, x + i, y + h - 1);
      }
      else {
        // Horizontal counterpart of the rounded case: the first and last rows are skipped, the
        // next four from each end are inset one pixel on both sides, and the rest span the full
        // width.
        if (this.rounded) {
          if ((i == steps) || (i == steps - 1) || (i == 0))
            continue;
          if ((i == steps - 2) || (i == 1)) {
            g.drawLine(x + 1, y + i, x + w - 2, y + i);
            continue;
          }
          if ((i == steps - 3) || (i == 2)) {
            g.drawLine(x + 1, y + i, x + w - 2, y + i);
            continue;
          }
          if ((i == steps - 4) || (i == 3)) {
            g.drawLine(x + 1, y + i, x + w - 2, y + i);
            continue;
          }
          if ((i == steps - 5) || (i == 4)) {
            g.drawLine(x + 1, y + i, x + w - 2, y + i);
            continue;
          }
          if ((i == steps - 6) || (i == 5)) {
            g.drawLine(x, y + i, x + w - 1, y + i);
            continue;
          }
          g.drawLine(x, y + i, x + w - 1, y + i);
          continue;
        }

        g.drawLine(x, y + i, x + w - 1, y + i);
      }
    }
  }

  public void paint(Graphics g)
  {
    if (isLayoutRoot()) {
      this.posX = 0;
      this.posY = 0;
      g.translate(0, 0);
    }
    // The clip covers posX - 1 to posX + width - 1 and the same range vertically, so drawing past
    // the right and bottom edges is cut off.
    g.setClip(this.posX - 1, this.posY - 1, this.width + 1, this.height + 1);

    // The second image, if present, is used while pressed.
    int idx = (this.pressed) && (this.images != null) && (this.images.length > 1) ? 1 : 0;
    if ((this.images != null) && (this.images[idx] != null)) {
      if (this.tiled) {
        int tw = this.images[idx].getWidth();
        int th = this.images[idx].getHeight();
        // Tiles are laid from the top-left corner in steps of the image size; with width 50 and a
        // 16-pixel tile they start at 0, 16, 32 and 48, and the clip cuts the last one.
        for (int tx = 0; tx < this.width; tx += tw)
        {
          for (int ty = 0; ty < this.height; ty += th)
            g.drawImage(this.images[idx], this.posX + tx, this.posY + ty, Graphics.TOP | Graphics.LEFT);
        }
      }
      else if (this.alignment == 1) {
        g.drawImage(this.images[idx], this.posX + (this.width - this.images[idx].getWidth()) / 2, this.posY, Graphics.TOP | Graphics.LEFT);
      }
      else if (this.alignment == 2) {
        g.drawImage(this.images[idx], this.posX + this.width - this.images[idx].getWidth() - 2, this.posY + (this.height - this.images[idx].getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
      }
      else if (this.alignment == 3) {
        g.drawImage(this.images[idx], this.posX + 2, this.posY + (this.height - this.images[idx].getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
      }
      else {
        g.drawImage(this.images[idx], this.posX + (this.width - this.images[idx].getWidth()) / 2, this.posY + (this.height - this.images[idx].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }
    }

    // selectedColor replaces normalColor only while pressed and only when it has been set.
    int bg = (!this.pressed) || (this.selectedColor == -1) ? this.normalColor : this.selectedColor;
    g.setStrokeStyle(Graphics.SOLID);
    if (bg != -1) {
      g.setColor(bg);
      if (this.rounded) {
        if ((this.gradientEnabled) && (this.selectedColor != -1)) {
          // The start color is pressedColor while pressed or when flatFill is on; when not pressed
          // and not flat both ends are normalColor, giving a solid fill.
          int gtop = (this.flatFill) || (this.pressed) ? this.pressedColor : this.normalColor;

          paintGradient(g, gtop, this.pressed ? this.selectedColor : this.normalColor, this.posX, this.posY, this.width, this.height, this.gradientDirection);
        } else {
          g.fillRoundRect(this.posX, this.posY, this.width, this.height, this.cornerRadius, this.cornerRadius);
        }
      }
      else if ((this.gradientEnabled) && (!this.flatFill) && (this.selectedColor != -1)) {
        // The non-rounded gradient needs gradientEnabled, flatFill off and a selectedColor; it is
        // then outlined in selectedColor with a 1-pixel arc.
        paintGradient(g, this.pressed ? this.pressedColor : this.normalColor, this.pressed ? this.selectedColor : this.normalColor, this.posX, this.posY, this.width, this.height, this.gradientDirection);

        g.setColor(this.selectedColor);
        if (this.visible)
          g.drawRoundRect(this.posX, this.posY, this.width - 1, this.height - 1, 1, 1);
      }
      else if (this.flatFill) {
        // A flat fill always starts at pressedColor, so while pressedColor is -1 paintGradient
        // returns and no background is drawn.
        paintGradient(g, this.pressedColor, this.pressed ? this.selectedColor : this.normalColor, this.posX, this.posY, this.width, this.height, this.gradientDirection);
      }
      else {
        g.setColor(bg);
        // Plain fill when no gradient applies, covering the full width by height area.
        g.fillRect(this.posX, this.posY, this.width, this.height);
      }
    }

    if (isLayoutRoot()) {
      g.translate(0, 0);
    }

    paintBorder(g);
    paintDividers(g);
  }

  /**
   * Target and subtext share one field, so setting either one changes both.
   */
  public final String getTarget() {
    return getSubtext();
  }
  public final void setTarget(String target) {
    setSubtext(target);
  }

  // Names other classes use for the members above.
  public final void setLocation(int x, int y) {
    setPosition(x, y);
  }
  public final void setBackgroundColor(int color) {
    setNormalColor(color);
  }
  /**
   * Highlighting is the pressed state, so it also selects the pressed image, selectedColor and
   * activeTextColor in paint and paintText.
   */
  public final void setHighlighted(boolean highlighted) {
    setPressed(highlighted);
  }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HighlightButton extends Widget {
   /**
    * -1 means not set; paint then falls back to a default color.
    */
   private int fillColor = -1;
   private int borderColor2 = -1;
   private int pressOffset = 0;

   public final void paint(final Graphics g) {
      // check if fill color has been set, otherwise reset to defaults
      int fill = fillColor;
      if (fillColor == -1) {
         // The fill default follows the pressed state on every paint.
         fill = pressed ? selectedColor : normalColor;
      }

      // check if border color has been set, otherwise reset to defaults
      if(borderColor2 == -1) {
         // Unlike the fill, the border default is written back into the field on first paint, so
         // later changes to pressedColor no longer reach it.
         borderColor2 = pressedColor;
      }

      // force to button size
      width = getWidth();
      // Size is refreshed before the clip, which reaches one pixel left of and above the button
      // and two pixels past its width and height, leaving room for the border.
      height = getHeight();

      // clip to limit background painting to child area
      g.setClip(posX - 1, posY - 1, width + 3, height + 3);

      // paint button background paintGradient
      paintGradient(g, fill, borderColor2, posX, posY, width, height, gradientDirection);

      // paint the text
      super.paint(g);

      // paint border
      g.setColor(pressed && activeTextColor != -1 ? activeTextColor : baseColor);
      // The border color is activeTextColor while pressed, unless it is -1; otherwise it is
      // baseColor.
      if(visible) {
         paintBorder(g);
      }

      // paint dividers if necessary
      if(showDividers) {
         paintDividers(g);
      }
   }
}

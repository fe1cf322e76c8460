/*
 * Paints a label widget with an optional image. The label's text colour switches while it is
 * pressed, and hovering moves both text and image to the right edge. The text is drawn after the
 * image so it can be offset past the image's width. The border is drawn only when visible is set,
 * which the constructors clear.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconLabel extends Widget {
	public IconLabel(String _text, boolean disabled) {
		super();
		text=_text;
		this.disabled=disabled;
        visible=false;
	}

    public IconLabel(String _text, boolean disabled, boolean clipped) {
        this(_text, disabled);
        this.clipped=clipped;
    }

	public final void paint(Graphics g) {
        super.paint( g );
        // Horizontal text offset: disabled adds nothing, hovered right-aligns the text 10 px from
        // the edge (width 100, text 40 gives 50), otherwise leftMargin; extraSpacing is always
        // added.
        int fix=extraSpacing+(disabled?0:(hovered?width-font.stringWidth(text)-10:leftMargin));
        // Image x is right before the text when hovered, centred with the text when disabled, else
        // 2 px in; y is centred when clipped, bottom-aligned when compact, else top.
        if(image!=null) g.drawImage(image, hovered?posX + width-font.stringWidth(text)-image.getWidth() - 11:disabled?(posX+(width/2)-font.stringWidth(text)/2-image.getWidth()/2):posX+2, clipped?(posY+height/2-image.getHeight()/2):compact?posY + height-image.getHeight():(clipped?posY + height/2-image.getHeight()/2:posY), Graphics.LEFT|Graphics.TOP); // a little extra spacing for the image

        if (text != null)
        {
            // activeTextColor of -1 means none, so a pressed label keeps baseColor.
            int textColor=pressed&&activeTextColor != -1 ? activeTextColor : baseColor;
            g.setColor(textColor);
            // Without hover, text starts after the image width; compact mode sets the text near
            // the bottom, centred on the image.
            if( image!=null&&!hovered) paintText(g, textColor, text, posX + image.getWidth()+fix, posY+(compact?height-image.getHeight()+(image.getHeight()/2-font.getHeight()/2)-3:0), disabled, clipped);
            else paintText(g, textColor, text, posX+fix, posY+(compact?height-font.getHeight()-3:0), disabled, clipped);
        }

        if( visible ) paintBorder( g );
        if( showDividers ) paintDividers( g );
    }
}

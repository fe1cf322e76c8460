/*
 * Lays out and paints one row of a scrollable list. Each item in the row's array is drawn as an
 * image, or as text on one line per item, or, in clickable mode, as space-wrapped lines stacked
 * one item under the next. setList copies the parent's step into the column count, which switches
 * paint from stacked lines to side-by-side columns. setClickable and setImage rebuild the wrapped
 * lines from the current width, font and image. Items 1 to 3 get their own colours, and an
 * attached caption widget is painted just before item 2's text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a row within a list
 */
public final class ListRow extends Widget
{
  /**
   * Ignores its argument and returns items[0]; an empty item array makes it throw
   * ArrayIndexOutOfBoundsException.
   */
  public final Object getFirstItem( final int dummy ) { return items[ 0 ]; }

  public final void attachCaption( final Widget caption, final boolean fullscreen )
  {
    // With hasFocus false, paint's caption test passes whenever a caption is attached, so it shows
    // at item 2 without a press.
    this.caption = caption;
    hasFocus = false;
    invalidate();
  }

  public final void setClickable( final boolean clickable )
  {
    super.setClickable( clickable );

    if ( clickable )
    {
      // Builds one String[] per item, wrapping its text on spaces to the row width minus 10 px
      // padding, the image width, room for items[2] plus 2 px on the hovered first item of a row
      // with more than two items, and the sample time width plus extraSpacing when
      // gradientDirection is 3. For example, width 200 with a 20 px image and neither extra case
      // gives 170. The widths are read only here.
      wrappedLines = new Vector( );
      for ( int i = 0; i < items.length; i++ )
      {
        wrappedLines.addElement( StringUtils.wrapText( new String[] { items[ i ].toString( ) }, " ", width - 5 - 5 - ( image != null ? image.getWidth( ) : 0 ) - ( hovered && i == 0 && items.length > 2 ? font.stringWidth( items[ 2 ].toString( ) ) + 2 : 0 ) - ( gradientDirection == 3 ? font.stringWidth( "88:88 P" ) + extraSpacing : 0 ), font ) );
      }
    }
  }

  public final void setList( final ScrollableList list )
  {
    this.parentList = list;
    // Read once here; a value above 1 makes paint lay items out side by side in equal slices of
    // the width.
    columns = parentList.getStep( );
  }

  public final void setImage( final Image image )
  {
    super.setImage( image );
    // A null image keeps the previous iconWidth, so text keeps its offset after the image is
    // removed.
    iconWidth = image == null ? iconWidth : image.getWidth( );
    // Wrapped lines depend on the image width, so they are rebuilt when clickable mode is on.
    if ( clickable )
    {
      setClickable( clickable );
    }
    invalidate( );
  }

  public final void setIconWidth( final int iconWidth )
  {
    // Replaces the width taken from setImage; paint uses it as the text offset and as the slot the
    // image is centred in.
    this.iconWidth = iconWidth;
  }

  public final void paint( final Graphics graphics )
  {
    super.paint( graphics );

    int x = posX;
    int y = posY + extraSpacing + 1;

    // Clip to the row's bounds; every narrowed clip below is reset to this after each text item.
    graphics.setClip( posX - 1, posY - 1, width + 1, height + 1 );

    // -1 marks an unset colour: activeTextColor applies only while pressed, else baseColor if set,
    // else the current colour stays.
    if ( activeTextColor != -1 && pressed )
    {
      graphics.setColor( activeTextColor );
    }
    else
    {
      if ( baseColor != -1 ) graphics.setColor( baseColor );
    }

    graphics.setFont( font );
    // Width added before text, and removed from the wrap width, when gradientDirection is 3.
    int timeWidth = font.stringWidth( "88:88 P" );

    for ( int i = 0; i < items.length; i++ )
    {
      Object label;
      if ( ( label = items[ i ] ) instanceof Image )
      {
        graphics.drawImage( ( Image )label, posX + 5, y, Graphics.TOP | Graphics.LEFT );
      }
      else
      {
        if ( !clickable )
        {
          if ( i == 0 )
          {
            // Item 0 uses the parent list's font, so setList must run before a non-clickable row
            // with a text first item is painted.
            graphics.setFont( parentList.getFont( ) );
          }
          else
          {
            graphics.setFont( font );
          }

          // Item 0 keeps the colour chosen above, and items past 3 keep the last colour set.
          if ( i == 1 )
          {
            graphics.setColor( borderColor != -1 ? borderColor : 0x808080 );
          }

          if ( i == 2 )
          {
            if ( caption != null && ( ( hasFocus && pressed ) || !hasFocus ) )
            {
              // Width 200 off the full canvas gives a 54 px wide caption at posX + 150; a
              // full-canvas row puts it 1 px inside the right edge.
              caption.setSize( width / 4 + 4, height - 3 );
              caption.setPosition( owner != null && width == owner.getCanvasWidth( ) ? posX + width - caption.getWidth( ) - 1 : ( posX + ( width / 4 * 3 ) ), posY + 2 );
              caption.paint( graphics );
              graphics.setColor( 0xFFFFFF );
            }
            else
            {
              graphics.setColor( borderColor != -1 ? borderColor : 0xCFCFCF );
            }
          }

          if ( i == 3 )
          {
            graphics.setColor( 0xFFFFFF );
          }

          if ( items.length > 1 && image != null && alignment == 1 )
          {
            // With a right-aligned image, text is clipped short of the image plus 4 px.
            graphics.setClip( posX - 1, posY - 1, width - image.getWidth( ) - 4, height + 1 );
          }

          if ( items.length > 2 )
          {
            if ( i <= 0 && alignment != 9 )
            {
              // Item 2 is right-aligned on item 0's line when hovered, so item 0 is clipped short
              // of item 2's text width plus 5 px.
              if ( hovered )
              {
                graphics.setClip( posX - 1, posY - 1, width - font.stringWidth( items[ 2 ].toString( ) ) - 5, height + 1 );
              }
            }
          }

          if ( gradientDirection == 3 && i >= 2 )
          {
            graphics.drawString( label.toString( ), x + extraSpacing + 2, clipped ? ( posY + ( height / 2 - font.getHeight( ) / 2 ) ) : posY + extraSpacing + 1, Graphics.TOP | Graphics.LEFT );
          }
          else if ( hovered && i >= 2 )
          {
            // Right-aligned with a 5 px margin; item 2 shares item 0's line and item 3 sits one
            // font height lower.
            graphics.drawString( label.toString( ), x + width - font.stringWidth( label.toString( ) ) - 5, clipped ? ( posY + ( height / 2 - font.getHeight( ) / 2 ) ) : y + font.getHeight( ) * ( i - 2 ) + 2, Graphics.TOP | Graphics.LEFT );
          }
          else
          {
            // X adds the slot offset, the column start and iconWidth, plus 5 px unless there is a
            // right-aligned image or a later column; for example, columns 3, width 300, item 2
            // starts at posX + 200 + iconWidth.
            graphics.drawString( label.toString( ), ( gradientDirection == 3 ? timeWidth + extraSpacing : 0 ) + ( columns > 1 ? hovered && columns == 2 && i == 1 ? posX + width - font.stringWidth( label.toString( ) ) - 4 : posX + ( width / columns ) * i : x ) + iconWidth + ( ( image != null && alignment == 1 || ( columns > 1 && i > 0 ) ? 0 : 5 ) ), clipped ? ( posY + ( height / 2 - font.getHeight( ) / 2 ) ) : ( columns > 1 ? y : y + font.getHeight( ) * i + 2 ), Graphics.TOP | Graphics.LEFT );
          }
          graphics.setClip( posX - 1, posY - 1, width + 1, height + 1 );
        }
        else
        {
          if ( i == 1 )
          {
            graphics.setColor( borderColor != -1 ? borderColor : 0x808080 );
          }

          // wrappedLines stays empty until setClickable(true) runs, so items without an entry draw
          // nothing.
          if ( wrappedLines.size( ) > i )
          {
            for ( int j = 0; j < ( ( String[ ] )wrappedLines.elementAt( i ) ).length; j++ )
            {
              graphics.drawString( ( ( String[] )wrappedLines.elementAt( i ) )[ j ], gradientDirection == 3 && i >= 2 ? x + extraSpacing + 2 : ( hovered && i >= 2 ) ? x + width - font.stringWidth( ( ( String[] )wrappedLines.elementAt( i ) ) [ j ] ) - 5 : ( gradientDirection == 3 ? timeWidth + extraSpacing : 0 ) + iconWidth + 1 + ( ( columns > 1 ? x + ( width / columns ) * j : x ) + 5 ), ( gradientDirection == 3 && i >= 2 ) ? posY + extraSpacing + 1 : hovered && i >= 2 ? posY + j * font.getHeight( ) + 1 : ( columns > 1 ? y : y + j * font.getHeight( ) ), Graphics.TOP | Graphics.LEFT );
            }
            // Each item's wrapped lines push the next item down by their line count times the font
            // height.
            y += font.getHeight( ) * ( ( String[ ] ) wrappedLines.elementAt( i ) ).length;
          }
        }
      }

      if ( columns > 1 )
      {
        x += ( width / columns );
      }

      // When visible is set, the outline uses borderColor, with 5 px corner arcs when rounded.
      if ( visible )
      {
        graphics.setColor( borderColor );
        if ( rounded )
        {
          graphics.drawRoundRect( posX, posY, width - 1, height - 1, 5, 5 );
        }
        else
        {
          graphics.drawRect( posX, posY, width - 1, height - 1 );
        }
      }
    }

    if ( image != null )
    {
      // Drawn after the text, so it covers it. With alignment 1 it sits 3 px from the right edge.
      // With iconWidth 0 it is centred if wider than half the row, else placed at posX + 3.
      // Otherwise it is centred in the iconWidth slot, which after setImage alone gives posX + 3
      // (16 px image: 8 - 8 = 0).
      graphics.drawImage( image, alignment == 1 ? posX + width - image.getWidth( ) - 3 : iconWidth == 0 ? image.getWidth( ) > width / 2 ? posX + width / 2 - image.getWidth( ) / 2 : posX + 3 : iconWidth / 2 - image.getWidth( ) / 2 <= 0 ? posX + 3 : posX + iconWidth / 2 - image.getWidth( ) / 2, clipped ? posY + ( height / 2 - image.getHeight( ) / 2 ) : posY + ( ( height - image.getHeight( ) ) / 2 ) + 1, Graphics.TOP | Graphics.LEFT );
    }
  }

  public ListRow( final Object[] list )
  {
    // Keeps the caller's array itself, so later changes to it appear at the next paint; columns 1
    // keeps the stacked layout until setList.
    this.items = list;
    this.wrappedLines = new Vector( );

    this.visible = false;
    this.showDividers = false;
    this.clickable = false;
    this.highlighted = false;
    this.caption = null;
    this.columns = 1;
    this.iconWidth = 0;
  }

  private int iconWidth;
  private boolean highlighted;

  /**
   * One String[] per item, indexed like items.
   */
  private Vector wrappedLines;
  private Object[] items;
  private int columns;

  private boolean hasFocus;
  private ScrollableList parentList;
  private Widget caption;
}

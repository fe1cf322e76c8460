package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageView extends Playback { // Multi-line text view that wraps its text and supports http:// and /res/ links written as plain text.

    /**
     * Starts empty so length-based checks work before any wrap.
     */
    private String lines[];
    /**
     * Recomputed from height in resize and loadText by integer division, e.g. height 100 with a 12
     * px font gives 8.
     */
    private int linesPerPage;
    /**
     * Absolute index of the first painted line; loadText resets it to 0.
     */
    private int topLine;
    /**
     * Absolute index into lines of the selected link line; -1 means no selection.
     */
    private int selectedLink=-1;
    private PlaybackSlider listener;

    /**
     * Scratch strings reused while painting and activating links; paint clears them after each
     * line.
     */
    private String linkText, linkUrl, linkTarget, linkSuffix;
    /**
     * Keyed by Integer line index; loadText replaces it so old entries never map onto new lines.
     */
    private Hashtable imageCache;

    private ImageLoader lineWrapper=new ImageLoader();

    private Image headerImage;
    private String imageName;


    public PageView( ) {
        super();
        selected=true;
        lines=new String[0];
        disabled=false;
        clipped=false;
        imageCache=new Hashtable();

        // With outlined set, canScrollDown allows scrolling until the last line is at the top.
        outlined=true;
    }


    public final void setEnabled( boolean enabled ) {
        selected=enabled;
    }

    public final void setListener( PlaybackSlider listener ) {
        this.listener=listener;
    }

    // Splits the text into lines that fit the width, leaving room beside the image for the first lines.
    private void wrapText() {
        // A width of 5 or less leaves no room after the 5 px margin; empty text returns early and
        // leaves lines as they are.
        if( width<=5||text.length()==0 )return;
        Vector wrappedList = new Vector();
        String remainder = text; remainder=remainder.trim();
        String collapsed = remainder.replace('\t', ' ');

        int lastSpaceIndex = 0;
        char lastChar = collapsed.charAt(0);
        int endIndex = 0;
        int maxLineWidth = 0;
        // Index of the last character of the remaining text; the outer loop runs until the text is
        // used up.
        int maxChars = collapsed.length()-1;
        int lineCount=0;
        while( endIndex<=maxChars ) {
            // The first image height / font height + 1 lines are narrowed by the image width, e.g.
            // a 40 px image with a 12 px font narrows 4 lines.
            maxLineWidth = lineCount<(image==null?0:(image.getHeight()/font.getHeight())+1)?width-5-image.getWidth():width-5;

            // The endIndex==0 clause forces one character onto a full-width line, so an over-wide
            // character still makes progress; a narrowed line may stay empty until the image lines
            // are passed.
            while( font.substringWidth(collapsed, 0, endIndex+1)<=maxLineWidth||(endIndex==0&&maxLineWidth==width-5) ) {
                lastChar = collapsed.charAt( endIndex );
                if( lastChar==' ') lastSpaceIndex = endIndex;
                endIndex++;

                // Stop at the end of the text or right after a newline; clearing lastSpaceIndex
                // keeps the break from moving back to a space.
                if( endIndex>maxChars||lastChar=='\n') { lastSpaceIndex = 0; break; }
            }
            // A word that overflows is moved to the next line by breaking at the last space.
            if( lastSpaceIndex>0 ) endIndex = lastSpaceIndex;
            // For a newline the '\n' is dropped and a space added: "ab\ncd" gives "ab " first.
            if( lastChar=='\n' )wrappedList.addElement(collapsed.substring( 0, endIndex-1)+" " );
              else wrappedList.addElement( collapsed.substring( 0, endIndex-0 ) );

            collapsed = collapsed.substring( endIndex );
            // Only breaks without a newline trim the rest, so indentation after a newline
            // survives.
            if( lastChar!='\n' )collapsed = collapsed.trim();
            maxChars = collapsed.length() - 1;
            endIndex = lastSpaceIndex = 0;lineCount++;
        }
        lines = new String[ wrappedList.size() ];
        for( int index = 0; index<lines.length; index++ )
          lines[ index ] = ( String )wrappedList.elementAt(index);
        // The slider learns the new content height after each wrap.
        if( listener!=null )listener.setDuration( getContentHeight() );
    }

    public final void resize( int _width, int _height ) {
        super.resize(_width, _height);

        linesPerPage = _height / font.getHeight();
        // Rewraps for the new width without invalidating.
        loadText( text, false );
    }

    public final int getContentHeight() {
        int sub=0;
        // Each cached-image line from topLine onward removes one font height: 20 lines, a 10 px
        // font and 2 cached lines give 180.
        for( int line=topLine;line<lines.length;line++ ) if( imageCache.containsKey(new Integer(line) ) ) {imageCache.get(new Integer(line)); sub++;}
        return lines.length * font.getHeight()-(sub*font.getHeight());
    }
    public final int getVisibleHeight() {
        int sub=0;
        int lines2=Math.min( linesPerPage, lines.length - topLine );
        // Checks the keys 0..lines2-1 and adds one font height for each match.
        for( int line=0;line<lines2;line++ ) if( imageCache.containsKey(new Integer(line) ) ) {imageCache.get(new Integer(topLine+line)); sub++;}
        return linesPerPage * font.getHeight()+(sub*font.getHeight());
    }

    public final void setText( String text ) {
        loadText(text, true);
        topLine = 0;
        // Runs after topLine is reset so the thumb reflects the top.
        if( listener!=null )listener.updateThumb();
    }
    public final void loadText( String text, boolean doInvalidate ) {
        super.loadText( text, doInvalidate );
        // Cleared first so a failed or skipped wrap leaves no stale lines.
        lines=new String[0];

        linesPerPage = height / font.getHeight();

        headerImage=null;
        imageName="";

		PageView current=this;
		try {
            if( current.text!=null && current.text.length()>0 ) //Check for an image tag and strip it if it exists
                if( (current.text.indexOf(" ")>=0)&&( (current.text.substring(0,current.text.indexOf(" ") ).indexOf("png")>=0)||(current.text.substring(0,current.text.indexOf(" ") ).indexOf("jpg")>=0) ) ) { // If it looks like one, decode and prepare to load the image
                    current.imageName=current.text.substring( 0,current.text.indexOf(" ") ); // grab the image tag from the text
                    // A token that runs past a newline is cut there.
                    if( current.imageName.indexOf("\n")>=0 ) current.imageName=current.imageName.substring(0,current.imageName.indexOf("\n"));
                    current.text=current.text.substring( current.text.indexOf(" ") ); // remove the tag from the text
                    // Each [entity] in the name is replaced by EntityDecoder's result until no
                    // bracket pair remains; any exception ends the tag handling silently.
                    while( ( current.imageName.indexOf("[")>=0 ) && ( current.imageName.indexOf("]",current.imageName.indexOf("[") )>=0 ) ) {  // check for bracketed entity references in the tag label and process them out
                        String entity=current.imageName.substring(current.imageName.indexOf("[")+1,current.imageName.indexOf("]") );
                        current.imageName=current.imageName.substring(0, current.imageName.indexOf("[") )+new EntityDecoder().decode(entity)+current.imageName.substring(current.imageName.indexOf("]")+1,current.imageName.length() );
                    }
                }
        } catch (Exception err) {}

		// Wrap errors are printed, not thrown, so loading always finishes.
		try { this.wrapText();
        } catch (Exception e) { System.out.print(e.toString()); }
        // wrap the text
		topLine=0;

		imageCache=new Hashtable();
		// The loader thread starts only when the text has a link marker, and gets doInvalidate.
		if( (text.indexOf("http://")>=0)||(text.indexOf("/res/")>=0) ) { //check for links to image or mp3 media resources
            new TextParseThread(this,doInvalidate).start(); //start link cacher
		}

		topLine=0;
		if (doInvalidate) invalidate();
	}

    public final String getText() {
        return text;
    }

    public final void setImage( Image image ) {
        this.image=image;
        // The image width narrows the first lines, so the text must be rewrapped.
        try { this.wrapText(); } catch (Exception e) { System.out.print(e.toString()); }

        invalidate();
    }

	public final Image getImage() {
		return image;
	}

    public final boolean canScrollUp() {
        if( topLine>0 ) return true;
        return false;
    }

    public final boolean canScrollDown() {
        // Outlined mode scrolls while the top line is not the last; otherwise while a full page
        // lies below: 20 lines, 8 per page, stops at topLine 12.
        if( topLine+(outlined?1:linesPerPage)<lines.length ) return true;
        return false;
    }

    public final boolean isPastEnd() {
        // True once fewer than a page of lines remain from topLine.
        if( topLine+linesPerPage>lines.length )return true;
        return false;
    }

    public final void scrollUp() {
        if( topLine>0 ) topLine--;
    }

    public final void scrollDown() {
        // Unbounded; callers are expected to check canScrollDown first.
        topLine++;
    }

    public final int getTopLine() {
        return topLine;
    }

    public final int getLineCount() {
        return lines.length;
    }

    public final boolean pointerPressed( int x, int y )
    {
        super.pointerPressed( x, y );
        // A tap fires the selected link unless there is no listener or it is locked.
        if((listener!=null)&&(!listener.isLocked())) activateLink(Canvas.FIRE, Screen.selectAction);
        return true;
    }

    public final boolean navigateLinks(int action, int keyCode) {
        super.navigateLinks(action, keyCode);
        if( action==Canvas.UP ) {
            int lines2=Math.min( linesPerPage, lines.length - topLine );
            // Searches visible lines upward for the nearest link above the selection; with none
            // found it returns false and keeps the selection.
            for( int line=lines2-1;line>=0;line-- ) if( topLine+line<selectedLink&&( (lines[topLine+line].indexOf("http://")>=0)||(lines[topLine+line].indexOf("/res/")>=0) ) ) {selectedLink=topLine+line; return true;}
        }
        if( action==Canvas.DOWN ) {
            int lines2 = Math.min( linesPerPage, lines.length - topLine );
            // Searches downward for the nearest link below; with selectedLink at -1 the first
            // visible link is chosen.
            for( int line=0;line<lines2;line++ ) if( topLine+line>selectedLink&&( (lines[topLine+line].indexOf("http://")>=0)||(lines[topLine+line].indexOf("/res/")>=0) ) ) {selectedLink=topLine+line; return true;}
        }
        return false;
    }

    public final boolean activateLink(int action, int keyCode) {
        super.activateLink(action, keyCode);
        if( (action==Canvas.FIRE) || ( keyCode==Screen.selectAction ) ) {
            boolean urls=false;
            int lines2 = Math.min( linesPerPage, lines.length - topLine ); // from our visible lines
            for( int line=0;line<lines2;line++ ) if( lines[topLine+line].indexOf("http://")>=0 ) urls=true; // see if any visible line holds an http:// link
            if( urls && selectedLink>=0 && lines[selectedLink].indexOf("http://")>=0 ) {
                linkUrl=lines[selectedLink].substring(lines[selectedLink].indexOf("http://"),lines[selectedLink].length());
                linkTarget=linkUrl.substring(0,(linkUrl.indexOf(" ")>=0?linkUrl.indexOf(" "):(linkUrl.endsWith(".")||linkUrl.endsWith("\"")?linkUrl.length()-1:linkUrl.length() ) ) );
                linkSuffix="";
                if( lines.length>selectedLink+1 ) {
                    // When the line ends with the target, the URL continues on the next line and
                    // that line's first word becomes the suffix.
                    linkSuffix=lines[selectedLink].endsWith(linkTarget)?lines[selectedLink+1].
                       substring(0, (lines[selectedLink+1].indexOf(" ")>=0?lines[selectedLink+1].indexOf(" "):lines[selectedLink+1].length() ) ):"";
                    if( (linkSuffix.endsWith(".")||linkSuffix.endsWith("\"")) ) linkSuffix=linkSuffix.substring(0,linkSuffix.length()-1);
                }
                link=linkTarget.substring(0,linkTarget.endsWith(".")||linkTarget.endsWith("\"")?linkTarget.length()-1:linkTarget.length())+linkSuffix;
                dispatchEvent(new Logger(this,1,link));

                linkSuffix=""; linkTarget=""; linkUrl="";
            } else dispatchEvent(new Logger(this,1,topLine+""));
        }
        return false;
    }

    public final void paint( Graphics g ) {
        super.paint( g );
        // Clips one pixel outside the widget so the border stays visible.
        g.setClip( posX-1,posY-1,width+1,height+1 );

        int y;
        int lines2 = Math.min( linesPerPage, lines.length - topLine );
        y=posY+2;

        int fix=2;
        // Disabled text moves 13 px left, making fix -11.
        if( disabled ) fix-=13;
        if(image!=null) { g.drawImage(image, posX+2+extraSpacing, compact?posY+height-image.getHeight()-1:clipped?posY+(height/2)-(image.getHeight()/2):posY+2+extraSpacing, Graphics.LEFT|Graphics.TOP); // a little extra spacing for the image
                    // An image nearly as wide as the widget, within the width of "test", pushes
                    // the text below it instead of beside it.
                    if( image.getWidth( )>=width-font.stringWidth("test")&&!clipped&&!compact ) y+=image.getHeight()+2;// text starts below a wide image
                }

		int textColor = pressed && activeTextColor != -1 ? activeTextColor : baseColor;

		for( int line=0;line<lines2;line++ ) {
            // Lines that would not fit 2 px above the bottom are skipped, but y still advances.
            if( ( (y + font.getHeight() + 2) <(posY+height)) ) {
                if( (headerImage!=null)&&(topLine+line==0) ) {
                    g.drawImage(headerImage, posX+(width/2-headerImage.getWidth()/2), y, Graphics.LEFT|Graphics.TOP); // large image at top of page
                    y+=headerImage.getHeight()+extraSpacing;
                } else if( imageCache.containsKey(new Integer(topLine+line)) ) { // cached image for this line
                    try {
                        Image cached=(Image)imageCache.get(new Integer(topLine+line));
                        if( cached!=null ) g.drawImage(cached, posX+(width/2-cached.getWidth()/2), y, Graphics.LEFT|Graphics.TOP);
                        // Subtracts one font height because the loop adds it for the line anyway.
                        if( cached!=null ) y+=cached.getHeight()-font.getHeight()+extraSpacing;
                    } catch (Exception e) { System.out.print(e.toString()); }
                }

                if( (lines[topLine + line].indexOf("http://")<0)&&(lines[topLine + line].indexOf("/res/")<0))
                  paintText(g, textColor, lines[topLine + line], posX+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(lines[topLine + line])))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                else {
                    linkText=lines[topLine + line].substring(0,lines[topLine + line].indexOf("/res/")>=0?lines[topLine + line].indexOf("/res/"):lines[topLine + line].indexOf("http://"));
                    linkUrl=lines[topLine + line].substring(lines[topLine + line].indexOf("/res/")>=0?lines[topLine + line].indexOf("/res/"):lines[topLine + line].indexOf("http://"),lines[topLine + line].length());
                    linkTarget=linkUrl.substring(0,linkUrl.indexOf(" ")>=0?linkUrl.indexOf(" "):(linkUrl.endsWith(".")||linkUrl.endsWith("\"")?linkUrl.length()-1:linkUrl.length() ) );
                    if( (linkTarget.endsWith(".")||linkTarget.endsWith("\"")) ) linkTarget=linkTarget.substring(0,linkTarget.length()-1 );
                    paintText(g, textColor, linkText, posX+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(linkText)))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                    // Whatever follows the target on the line is drawn after the link text and
                    // target.
                    paintText(g, textColor, StringUtils.replace(linkUrl, linkTarget, ""), posX + font.stringWidth(linkText+linkTarget)+1+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(StringUtils.replace(linkUrl, linkTarget, ""))))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                    linkSuffix="";
                    if( lines.length>topLine+line+1 ) {
                        // A suffix is taken only when the URL ends with the target, meaning the
                        // link runs to the line's end.
                        linkSuffix=linkUrl.endsWith(linkTarget)?(lines[topLine+line+1].indexOf(" ")>0?(lines[topLine+line+1].substring(0,lines[topLine+line+1].indexOf(" "))):lines[topLine+line+1]  ):"";
                        if( linkSuffix!=null&&linkSuffix.length()>0 ) {
                            if( (linkSuffix.endsWith(".")||linkSuffix.endsWith("\"")) ) linkSuffix=linkSuffix.substring(0,linkSuffix.length()-1 );
                            // Selected links use the colour value 28927; the suffix below always
                            // does.
                            paintText(g, topLine+line==selectedLink?28927:textColor, linkTarget, posX + font.stringWidth(linkText) + 2+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(linkTarget)))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                            // The next line is used up here, so the loop skips it; y advances for
                            // it now and again at the end of the loop.
                            line++;
                            y+=font.getHeight();
                            // The rest of the continuation line, without the suffix, is drawn
                            // after the suffix in the normal colour.
                            linkTarget=StringUtils.replace(lines[topLine+line],linkSuffix,"");
                            if( linkSuffix!=null&&linkSuffix.length()>0 ) paintText(g, 28927, linkSuffix, posX + ((image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(linkSuffix)))?image.getWidth():0)+fix+ 3), y, disabled, clipped);
                            if( linkTarget!=null&&linkTarget.length()>0 ) paintText(g, topLine+line==selectedLink?28927:textColor, linkTarget, posX + font.stringWidth(linkSuffix) + 2+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(linkTarget)))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                        } else if( linkTarget!=null&&linkTarget.length()>0 )
                                                  paintText(g, topLine+line==selectedLink?28927:textColor, linkTarget, posX + font.stringWidth(linkText) + 2+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(linkTarget)))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                    } else paintText(g, topLine+line==selectedLink?28927:textColor, linkTarget, posX + font.stringWidth(linkText) + 1+(image!=null&&(y<(posY+image.getHeight()))&&!compact&&(image.getWidth()<(width-font.stringWidth(linkTarget)))?image.getWidth():0)+fix + 3, y, disabled, clipped);
                }
            }
            y+=font.getHeight();
            // Clears the scratch fields so no link state carries over to the next line.
            linkSuffix=""; linkTarget=""; linkUrl=""; linkText="";
        }

		// Drawn every time, with no visible check.
		paintBorder( g );
	}

    // The Playback names PlaybackSlider calls.
    public final void bind( PlaybackSlider slider ) { setListener(slider); }
    public final void setPaused( boolean paused ) { setEnabled(paused); }
    /**
     * Duration and length are pixel heights while the position is a line index.
     */
    public final int getDuration() { return getContentHeight(); }
    public final int getLength() { return getVisibleHeight(); }
    public final int getPosition() { return getTopLine(); }
    /**
     * Returns at least 1 so the slider never divides by zero.
     */
    public final int getTotal() { return lines.length>0 ? lines.length : 1; } // the slider divides by it
    public final boolean canStepBack() { return canScrollUp(); }
    public final void stepBack() { scrollUp(); }
    public final boolean canStepForward() { return canScrollDown(); }
    public final void stepForward() { scrollDown(); }
    public final boolean isFinished() { return isPastEnd(); }

    // Accessors for TextParseThread, which loads the images of the text.
    static String getImageName( PageView view ) { return view.imageName; }
    static void setImageName( PageView view, String name ) { view.imageName=name; }
    static void setHeaderImage( PageView view, Image image ) { view.headerImage=image; }
    static String[] getLines( PageView view ) { return view.lines; }
    /**
     * The getters give "" for null link fields.
     */
    static String getLinkTarget( PageView view ) { return view.linkTarget==null ? "" : view.linkTarget; }
    static void setLinkTarget( PageView view, String target ) { view.linkTarget=target; }
    static String getLinkUrl( PageView view ) { return view.linkUrl==null ? "" : view.linkUrl; }
    static void setLinkUrl( PageView view, String url ) { view.linkUrl=url; }
    static void setLinkText( PageView view, String text ) { view.linkText=text; }
    static String getLinkSuffix( PageView view ) { return view.linkSuffix==null ? "" : view.linkSuffix; }
    static void setLinkSuffix( PageView view, String suffix ) { view.linkSuffix=suffix; }
    /**
     * Returns the view's own table, so changes made through it show up in paint.
     */
    static Hashtable getImageCache( PageView view ) { return view.imageCache; }
    static int getSelectedLink( PageView view ) { return view.selectedLink; }
    static void setSelectedLink( PageView view, int line ) { view.selectedLink=line; }
    static PlaybackSlider getListener( PageView view ) { return view.listener; }
}

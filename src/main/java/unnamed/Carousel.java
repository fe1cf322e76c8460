/*
 * Shows one page at a time from a row or column of pages, which are either images drawn directly
 * or ItemGroup children that get moved into place, with a wrapped caption for each label. index2
 * is the current page and previousIndex the page sliding out. scrollBy moves index2, stamps
 * animationStart and starts a shared Timer. paint then slides both pages over animationDuration
 * and sets previousIndex back to index2, and until then scrollBy refuses any new move, so paint
 * must keep being called for scrolling to resume. Drag, release and key handlers all end in
 * scrollBy, and the labels array bounds how far it can go.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Carousel extends ItemGroup{
  /**
   * 1 slides pages horizontally using the width, 0 vertically using the height; scrollBy only acts
   * when its dir matches this value.
   */
  private int orientation;
  /**
   * Index of the current page, kept within 0..labels.length-1 by scrollBy.
   */
  private int index2;
  /**
   * Page sliding out; equals index2 whenever no slide is running, and paint sets it back once the
   * slide ends.
   */
  private int previousIndex;
  private Image rightImage;
  private Image leftImage;
  private Image rightDisabledImage;
  private Image leftDisabledImage;
  private Image downDisabledImage;
  private Image upDisabledImage;
  private Image downImage;
  private Image upImage;
  /**
   * Starts empty rather than null; its length, not the number of images or items, is the page
   * count for getCount and scrollBy.
   */
  private String[] labels = null;
  /**
   * Images drawn directly by paint, which uses these in preference to items when both are present.
   */
  private Image[] images3 = null;
  /**
   * Item pages; each is also a child, so the children loop in paint draws it where paint
   * positioned it.
   */
  private ItemGroup[] items = null;
  /**
   * Slide length in milliseconds, compared with the time elapsed since animationStart.
   */
  private int animationDuration = 500;
  /**
   * currentTimeMillis value when the current slide began, set by scrollBy.
   */
  private long animationStart = 0;
  private IconLabel dragHandle;
  /**
   * When true, paint stops moving items and drawing the dots, the vertical arrows appear, and
   * UP/DOWN keys scroll.
   */
  private boolean focused;
  private boolean showOverlay;
  private int overlayOffset;
  private Image overlayImage;
  /**
   * One String[] of wrapped caption lines per label, at the same index, so paint can read element
   * index2.
   */
  private Vector wrappedLines;
  /**
   * leftPressed/rightPressed record UP on the first page or DOWN on the last in vertical mode;
   * dragLeft/dragRight arm a scroll on the next LEFT/RIGHT key.
   */
  private boolean leftPressed,rightPressed,dragLeft, dragRight;
  /**
   * Created by the first successful scrollBy and reused after that; it runs a StopTask every 10
   * ms.
   */
  Timer timer = null;
  /**
   * Set by scrollBy and paint, cleared at the end of paint once no slide is running.
   */
  protected boolean busy;


  /**
   * data selects the page type: an Image[] becomes images3, an ItemGroup[] becomes items, and
   * anything else leaves both null.
   */
  public Carousel(String id, String[] labels, Object data){
    super(id);
    selected = true;
    focused = false;
    showOverlay = false;
    // With clipped and disabled both true, paint centres each image on both axes when at rest.
    clipped = true;
    disabled = true;
    orientation = 1;
    wrappedLines = new Vector();
    // A failed load is printed, and the images after it in this block stay null.
    try{
      rightImage = Image.createImage("/res/right.png");
      leftImage = Image.createImage("/res/left.png");
      rightDisabledImage = Image.createImage("/res/right_disabled.png");
      leftDisabledImage = Image.createImage("/res/left_disabled.png");
      downDisabledImage = Image.createImage("/res/down2_disabled.png");
      upDisabledImage = Image.createImage("/res/up2_disabled.png");
      downImage = Image.createImage("/res/down2_disabled.png");
      upImage = Image.createImage("/res/up2_disabled.png");
    }catch(Exception e){ System.out.print(e.toString()); }
    // Must be a non-null array before addLabel runs, because addLabel reads labels.length.
    this.labels = new String[0];
    for(int i=0; labels != null && i<labels.length; i++) addLabel(labels[i]); // builds each label's caption lines
    this.images3 = data instanceof Image[] ? (Image[])data : null;
    this.items = data instanceof ItemGroup[] ? (ItemGroup[])data : null;
    this.dragHandle = new IconLabel("", false);
    this.dragHandle.setNormalColor(0x000000);

    // Only item pages become children; images are drawn by paint itself.
    if(this.items != null){
      int n = items.length;
      for(int i=0; i<n; i++){
        addChild(items[i]);
      }
    }
  }
  /**
   * Detaches the current item children before dropping them, then resets to empty arrays rather
   * than null, so paint sees zero pages.
   */
  public final void clear(){
    for(int i=0; this.items != null && i<this.items.length; i++) removeChild(this.items[i]);
    this.labels = new String[0];
    this.images3 = new Image[0];
    this.items = new ItemGroup[0];
    this.wrappedLines.removeAllElements();
    this.index2 = 0;
    this.previousIndex = 0;
    invalidate();
  }
  public final int getCount(){
    return this.labels != null ? this.labels.length : 0;
  }
  public final String getFirstLabel(int arg){
     return labels[0];
  }
  public final String[] getLabels(){
    return this.labels;
  }
  /**
   * Grows labels by one, copying the old entries in order, and appends one caption entry to
   * wrappedLines so both keep the same length. A non-empty label is split at line breaks and then
   * at spaces to fit (width/5)<<2, four fifths of the width: a width of 240 gives 192 pixels,
   * taken at the time of the call.
   */
  public final void addLabel(String text){
	    int oldLabelsLength = labels.length;
	    String s = text;
	    Carousel op = this;

	    try{
	      String[] oldLabels = op.labels;
	      op.labels = new String[op.labels.length+1];
	      int n = op.labels.length;
	      int src = 0;

	      for(int i=0;i<n; i++){
	        if(i < oldLabelsLength) op.labels[i] = oldLabels[src];
	        if(i == oldLabelsLength){
	          op.labels[oldLabelsLength] = s;
	          if(op.labels[oldLabelsLength]!=null && !op.labels[oldLabelsLength].equals("")){
	        	  // wrap the label on line breaks, then on spaces
	        	  op.wrappedLines.addElement(StringUtils.wrapText(StringUtils.wrapText(new String[]{op.labels[oldLabelsLength]!=null ? op.labels[oldLabelsLength] : ""},
	        			  "\n",(op.width/5)<<2, op.font),  " ", (op.width/5)<<2, op.font));
	          }
	          else op.wrappedLines.addElement(new String[0]); // keeps the captions in step with the labels
	        }
	        else{
	        	// src advances on every slot except the new last one, so for each copied entry it
	        	// equals i.
	        	src++;
	        }
	      }
	      op.invalidate();
	    }catch(Exception e){ System.out.print(e.toString()); }
	  }
  /**
   * Appends an item and makes it a child; the page count still comes from labels, so the item is
   * only reachable by scrolling once a matching label exists.
   */
  public final void addItem(ItemGroup item){
	    try{
	      items = items == null ? new ItemGroup[0] : items;
	      ItemGroup[] oldItems = this.items;
	      this.items = new ItemGroup[this.items.length+1];
	      int n = oldItems.length;

	      for(int i=0;i<n; i++){
	        this.items[i] = oldItems[i];
	      }
	      this.items[this.items.length-1] = item;
	      addChild(item);
	      invalidate();
	    }catch(Exception e){ System.out.print(e.toString()); }
	  }
  public final ItemGroup[] getItems(){
    return this.items;
  }
  public final int getCurrentIndex(){
    return this.index2;
  }
  /**
   * Passes the difference to scrollBy, so a move from 1 to 3 becomes scrollBy(2); it animates and
   * is refused in the same cases.
   */
  public final void setCurrentIndex(int index){
    if(index != index2){
      scrollBy(index - index2, this.orientation);
    }
  }
  /**
   * Same grow-by-one copy as addItem, but the image is not made a child and any exception is
   * dropped.
   */
  public final void addImage(Image image){
    try{
      images3 = images3 == null ? new Image[0] : images3;
      Image[] oldImages = images3;
      images3 = new Image[images3.length+1];
      int n = oldImages.length;

      for(int i=0;i<n; i++){
        images3[i] = oldImages[i];
      }
      images3[images3.length-1] = image;
      invalidate();
    }catch(Exception e){}
  }
  /**
   * index must already exist in images3.
   */
  public final void setImage(Image image, int index){
    this.images3[index] = image;
    invalidate();
  }
  public final boolean isFocused(){
    return this.focused;
  }
  public final void setFocused(boolean b){
    this.focused = b;
  }
  public final boolean isAnchored(){
    return false;
  }
  public final boolean isPinned(){
    return false;
  }
  /**
   * Only height is used: it becomes overlayOffset, the handle is sized to the remaining height,
   * and its y works out to overlayOffset because posY cancels. The handle is added as a child on
   * each call.
   */
  public final void showOverlayAt(boolean b, int y, int height){
    this.showOverlay = true;
    this.overlayOffset = height;
    dragHandle.resize(this.width, this.height - overlayOffset);
    dragHandle.setPosition(this.posX, (this.posY+overlayOffset) - this.posY);
    addChild(dragHandle);
  }
  public final int getOrientation(){
    return this.orientation;
  }
  public final void resetOrientation(int orient){
    this.orientation = 0;
  }
  /**
   * Returns false when dir is not the current orientation, when the previous slide has not
   * finished, or when index2+value falls outside 0..labels.length-1: with three labels at index 2,
   * a value of 1 gives 3 and is refused. Otherwise it records the move for paint, asks the owner
   * to repaint, and selects and focuses the new current item.
   */
  public final boolean scrollBy(int value, int dir){
    busy = true;
    if(this.orientation != dir) return false;
    try{

      // no new scroll while the previous animation is still running
      if(previousIndex != index2) return false;
      if(index2+value < 0 || index2+value >= labels.length){
        return false;
      }
      // previousIndex differing from index2 is what tells paint to animate.
      previousIndex = index2;
      index2 = index2+value;
      animationStart = System.currentTimeMillis();

      // A timer is started only while none exists.
      if(timer == null){
        timer = new Timer();
        timer.schedule(new StopTask(this), 10, 10);
      }
      if(owner != null) owner.repaint();
      if(items != null){
    	  int n=items.length;
    	  for(int i=0;i<n;i++){
          // Only the new current item stays selected, and it receives focus.
          if(i == index2){
            items[i].setSelected(true);
            focusChild(items[i]);
          }
          else {
        	  items[i].setSelected(false);
          }
          // A step forward loads the scroll-down overlay when any item is itself a Carousel; a
          // step back clears it.
          if(value == 1 && items[i] instanceof Carousel){
            overlayImage = ImageLoader.load("/res/scroll_down.png", true);
          }
          if(value == -1 && items[i] instanceof Carousel){ overlayImage = null; }
        }
        return true;
      }
      return true;
    }catch(Exception e){}
    return false;
  }
  /**
   * A drag that finds locked set is ignored once. Otherwise a point within an arrow's width of the
   * far edge (horizontal) or half an arrow's height of the bottom (vertical) goes forward, one
   * near the near edge goes back, and anything else dispatches a Logger with code 5. For example,
   * with posX 0, width 240 and a 20 px arrow, x above 223 goes forward and x below 18 goes back.
   */
  public final boolean onPointerDragged(int x, int y){
    if(this.locked){ this.locked = false; return false; }
    super.onPointerDragged(x, y);
    if((x > this.getPosX()+this.width+3-this.rightImage.getWidth() && this.orientation == 1) ||
       (y > this.getPosY()+this.height+3-(this.downDisabledImage.getHeight()/2) && this.orientation == 0)){
        scrollBy(1, this.orientation);
    }
    else if((x < this.getPosX()-2+this.rightImage.getWidth() && this.orientation == 1) ||
       (y < this.getPosY()-2+(this.upDisabledImage.getHeight()/2) && this.orientation == 0)){
        scrollBy(-1, this.orientation);
    } else{
      dispatchEvent(new Logger(this, 5, null));
    }
    this.locked = false;
    return true;
  }
  /**
   * Compares this x with the last stored x, kept in scrollY, and scrolls when the move exceeds
   * width/30, unless the superclass handled the release. With width 240 the threshold is 8 px, so
   * going from x 100 to 90 scrolls forward and from 100 to 110 scrolls back.
   */
  public final boolean onPointerReleased(int x, int y){
    boolean b = super.onPointerReleased(x, y);
    // When not locked, the current point is stored first, so this release itself never scrolls.
    if(!this.locked){
      this.locked = true;
      this.scrollX = y;
      this.scrollY = x;
    }

    if(this.scrollY > x+(this.width/30) && !b){
      scrollBy(1, this.orientation);
    } else if(this.scrollY < x-(this.width/30) && !b){
      scrollBy(-1, this.orientation);
    }
    this.scrollY = x;
    this.scrollX = y;
    return true;
  }
  /**
   * The arguments are a game action and a key code. Any action other than FIRE or select is
   * handled by direction; FIRE or select invalidates, dispatches a Logger with code 0 and returns
   * true.
   */
  public final boolean onPointerMoved(int action, int keyCode){
    super.onPointerMoved(action, keyCode);
    Widget w = getFocusedLeaf();
    if(action != Canvas.FIRE && keyCode != Screen.selectAction){
    	// LEFT, unless it came from key 4 or gradientDirection is -1, scrolls back horizontally
    	// and returns true. When the focused leaf is a MenuButton narrower than half the carousel,
    	// the first LEFT only re-arms dragLeft and a later LEFT scrolls. An InputField leaf never
    	// scrolls.
    	if(action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 && this.gradientDirection != -1){
    		dragRight = false;
    		if(dragLeft || !(w instanceof MenuButton) || w.getWidth() >= getWidth()/2){
    			if(w instanceof InputField){
    		        dragLeft = false;
    		        dragRight = false;
    		    } else { scrollBy(-1, 1); return true; }
    		}
    		invalidate();
    		dragLeft = w!=null ? getPrevious(w) instanceof MenuButton ? false : w.getPosX()-w.getWidth()<posX: false;
    	}
    	// Mirror of LEFT going forward, except that it always returns true; dragRight is armed
    	// when the leaf's x plus twice its width passes the right edge.
    	if(action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6 && this.gradientDirection != -1){
    		dragLeft = false;
    		if(dragRight || !(w instanceof MenuButton) || w.getWidth() >= getWidth()/2){
    			if(!(w instanceof InputField)) scrollBy(1, 1);
    			dragLeft = false;
    			dragRight = false;
    		}
    		invalidate();
    		dragRight = w !=null ? getPrevious(w) instanceof MenuButton ? false: w.getPosX()+(w.getWidth()<<1)>posX+getWidth():false;
    		return true;
    	}
      	if(action == Canvas.UP){
        	// UP and DOWN act only while focused and only move in vertical mode, since they pass
        	// dir 0. They return false when the matching edge flag from onPointerLeft is on, the
        	// list is empty or the orientation is horizontal.
        	if(this.focused){
        		dragLeft = false;
        		dragRight = false;
        		rightPressed = false;
        		scrollBy(-1, 0); invalidate();
        		if(!leftPressed && getCount() > 0 && this.orientation == 0) return true;
        	} else { invalidate(); }
    	}
	    if(action == Canvas.DOWN){
	        	if(this.focused){
	        		dragLeft = false;
	        		dragRight = false;
	        		leftPressed = false;
	        		scrollBy(1, 0);
	        		invalidate();
	        		if(!rightPressed && getCount() > 0 && this.orientation == 0) return true;
	        	} else { invalidate(); }
        	}
    	      return false;
    }
    invalidate();
    dispatchEvent(new Logger(this, 0, null));
    return true;
  }
  /**
   * The focused child gets the key first. If it did not handle it, FIRE or select on a focused
   * carousel dispatches a Logger with code 1 and returns true; otherwise it sets leftPressed for
   * UP on the first page or rightPressed for DOWN on the last, in vertical mode only, and returns
   * false.
   */
  public final boolean onPointerLeft(int action, int keyCode){
    boolean handled = false;
    if(focusedChild != null) handled = focusedChild.onPointerLeft(action, keyCode);
    if(!handled && (action == Canvas.FIRE || keyCode == Screen.selectAction)){
      if(focused){
        invalidate();
        try{ dispatchEvent(new Logger(this, 1, null)); }catch(Exception e){}
        return true;
      }
    }
    if(action == Canvas.UP){
      if(focused && index2 == 0 && this.orientation == 0) leftPressed = true;     }
    if(action == Canvas.DOWN){
      if(focused   && index2 == getCount()-1 && this.orientation == 0){ rightPressed = true; }
    }
    return false;
  }
  /**
   * Returns false whatever onPointerMoved reports.
   */
  public final boolean onLongPress(int x, int y){
    super.onLongPress(x, y);
    onPointerMoved(x, y);
    return false;
  }
  public final void paint(Graphics g){
    super.paint(g);
    // gradientDirection 10 clips to one pixel around the bounds.
    if (this.gradientDirection == 10){
      g.setClip(this.posX-1, this.posY-1, this.width+2, this.height+2);
    }
    // Page count: images first, else items while not focused. With no pages and not focused
    // nothing is drawn, and n also bounds the forward arrow below.
    int n = this.images3!=null ? this.images3.length : (this.items != null && !this.focused) ? this.items.length : 0;
    if(n==0 && !this.focused) return;
    // slide from previousIndex to index2 while the animation runs
    if(index2 != previousIndex){
      busy = true;
      int animationTime = 0;
      animationTime = (int)(System.currentTimeMillis()-animationStart);
      // Clamping makes frames past the duration rest exactly at the end position.
      if(animationTime > animationDuration) animationTime = animationDuration;
      int increment = index2 > previousIndex ? 1 : -1;
      int offset1 = 0;
      int spacing = 0;
      int realOffset = 0;
      if(this.orientation == 1){
        // The old image starts at width/2 and moves one width over the slide; unfocused items
        // start at 1. For width 240 going forward, 250 ms into 500 gives offset1 120-120 = 0 and
        // offset2 240; at the end offset1 is -120 and offset2 is 120, the centre.
        offset1 = (this.width/((this.items != null && !this.focused) ? this.width : 2))-((increment*animationTime*this.width)/animationDuration);
        realOffset = offset1;
        spacing = (this.width);
      } else{
        offset1 = (this.height/((this.items != null && !this.focused) ? this.height : 2))-((increment*animationTime*this.height)/animationDuration);
        realOffset = offset1;
        // Vertical spacing is the height when an overlay is shown, else height+height/15+6, plus 3
        // when wider than tall: height 150 and width 240 give 150+10+6+3 = 169.
        spacing = showOverlay ? this.height : this.height+(this.height/15)+6+(this.height < this.width ? 3 : 0);
      }
      // The incoming page sits one spacing away on the side of travel.
      int offset2 = offset1 + (increment*spacing);

      if(this.images3 != null && this.images3.length > 0){
        // Horizontally, clipped centres the image vertically (else it tops at extraSpacing) and
        // disabled centres it on its x (else it is right-anchored); vertically, disabled centres
        // it across the width (else it sits left at extraSpacing) and clipped centres it on its y.
        if(this.images3[previousIndex] != null){
          if(this.orientation == 1){
            g.drawImage(this.images3[previousIndex],
            this.posX+realOffset, this.clipped ? this.posY+(this.height/2) : this.posY+this.extraSpacing,
            this.clipped ? Graphics.VCENTER | (this.disabled ? Graphics.HCENTER : Graphics.RIGHT) : Graphics.TOP | ( this.disabled ? Graphics.HCENTER : Graphics.RIGHT) );
          } else{
            g.drawImage(this.images3[previousIndex],
            this.disabled ? this.posX+(this.width/2) : this.posX+this.extraSpacing, this.posY+realOffset,
            this.disabled ? (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.HCENTER :
            (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.LEFT);
          }
        }
        if(this.images3[index2] != null){
          if(this.orientation == 1){
            g.drawImage(this.images3[index2],
            this.posX+offset2, this.clipped ? this.posY+(this.height/2) : this.posY+this.extraSpacing,
            this.clipped ? Graphics.VCENTER | (this.disabled ? Graphics.HCENTER : Graphics.RIGHT) : Graphics.TOP | ( this.disabled ? Graphics.HCENTER : Graphics.RIGHT) );
          } else{
            g.drawImage(this.images3[index2],
            this.disabled ? this.posX+(this.width/2) : this.posX+this.extraSpacing, this.posY+offset2,
            this.disabled ? (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.HCENTER :
            (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.LEFT );
          }
        }
      } else if(this.items != null && !this.focused){
        if(this.items[previousIndex] != null){
          if(this.orientation == 1){
            this.items[previousIndex].setPosition(this.posX+realOffset, this.items[previousIndex].getPosY());
          }
          else {
            // In vertical mode the outgoing item takes the current item's x, so both stay in one
            // column.
            this.items[previousIndex].setPosition(this.items[index2].getPosX(), this.posY+realOffset);
          }
        }
        if(this.items[index2] != null){
          if(this.orientation == 1){
            this.items[index2].setPosition(this.posX+(offset2), this.items[index2].getPosY());
          }
          else { this.items[index2].setPosition(this.items[index2].getPosX(), this.posY+(offset2)); }
        }
      }
      // previousIndex catches up only on a frame drawn at or after the full duration, which ends
      // the slide and lets scrollBy accept the next move.
      if(animationTime >= animationDuration)
        previousIndex = index2;
     }
     else {
       busy = true;
       if(this.images3 != null && this.images3.length > 0){
         if(this.images3[index2] != null){
           if(this.orientation == 1){
             g.drawImage(this.images3[index2],
             this.posX+(this.width/2), this.clipped ? this.posY+(this.height/2) : this.posY+this.extraSpacing,
             this.clipped ? Graphics.VCENTER | (this.disabled ? Graphics.HCENTER : Graphics.RIGHT) : Graphics.TOP | ( this.disabled ? Graphics.HCENTER : Graphics.RIGHT) );
           } else{
             g.drawImage(this.images3[index2],
             this.disabled ? this.posX+(this.width/2) : this.posX+this.extraSpacing, this.posY+(this.height/2),
             this.disabled ? (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.HCENTER :
             (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.LEFT );
           }
         }
       } else if(this.items != null && !this.focused){
         if(this.items[index2] != null){
           // At rest the current item is placed at the carousel's left edge.
           this.items[index2].setPosition(this.posX, this.items[index2].getPosY());
         }
       }
     }

    for(int i=0;i<children.size(); i++){
      if(((Widget)children.elementAt(i)).isFocusable()){
        ((Widget)children.elementAt(i)).paint(g);
      }
    }
    if (this.gradientDirection == 10){
      g.setClip(this.posX-1, this.posY-1, this.width+2, this.height+2);
    } else  g.setClip(this.posX-15, this.posY-15, this.width+30, this.height+30);
    // The back arrow shows from index 1 on, for a focused image carousel or any item carousel; in
    // vertical mode it is drawn only while focused, and pressed picks between its two images.
    if((this.focused && (this.images3 != null && this.images3.length > 0))  || (this.items != null && this.items.length > 0 && index2 > 0)){
      if(index2 > 0){
          if(this.orientation == 0){
            if(this.focused)
              g.drawImage(this.pressed ? this.upDisabledImage : this.upImage, this.posX+(this.width/2), this.posY-(this.upImage.getHeight()/2), Graphics.HCENTER | Graphics.TOP);
          } else{
            g.drawImage(this.pressed ? this.leftImage : this.leftDisabledImage, this.posX-9,
            this.clipped ? this.posY+(this.height/2):this.posY+(this.height/5), (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.LEFT);
          }
        }
    }
    if((this.focused  && (this.images3 != null && this.images3.length > 0)) || (this.items != null && this.items.length > 0 && index2 < items.length-1)){
      // The forward arrow shows up to the last page, with n from the page count above.
      if(index2 < n-1){
          if(this.orientation == 0){
            if(this.focused)
              g.drawImage(this.pressed ? this.downDisabledImage : this.downImage, this.posX+(this.width/2), this.posY+this.height+(this.upImage.getHeight()/2), Graphics.HCENTER | Graphics.BOTTOM);
          } else{
            g.drawImage(this.pressed ? this.rightImage : this.rightDisabledImage, this.posX+this.width+10,
            this.clipped ? this.posY+(this.height/2):this.posY+(this.height/5), (this.clipped ? Graphics.VCENTER : Graphics.TOP) | Graphics.RIGHT);
          }
        }
    }
    if(showOverlay && this.overlayImage != null){
      g.drawImage(this.overlayImage, this.posX+4, this.posY+this.height-this.overlayImage.getHeight()-2, Graphics.TOP | Graphics.LEFT);
    }

             if (this.gradientDirection == 8){
               g.setColor(this.pressed && this.activeTextColor != -1 ? this.activeTextColor : this.baseColor );
               g.setFont(this.font);

               // Captions are skipped when there are fewer wrapped entries than index2 needs.
               if(wrappedLines.size() > index2){
                 for(int i=0;i<((String[])wrappedLines.elementAt(index2)).length; i++){
                   if(this.orientation == 1)
                     g.drawString( ((String[])wrappedLines.elementAt(index2))[i], this.posX+(this.width/2), this.posY + this.height - (font.getHeight()*(((String[])wrappedLines.elementAt(index2)).length-i)),
                          Graphics.HCENTER | Graphics.BOTTOM);
                   else
                     g.drawString( ((String[])wrappedLines.elementAt(index2))[i],
                          (this.disabled ? this.posX+(this.width/2) : this.hovered ? this.posX+this.width - this.extraSpacing : this.posX+ this.extraSpacing),
                          this.posY + (this.height/2) - (font.getHeight()/2),
                          (this.hovered ? Graphics.RIGHT : Graphics.HCENTER) | Graphics.TOP);
                }
              }
            }
     // The clip extends below the bounds by width/25 when taller than wide, else height/33, to
     // make room for the dots.
     g.setClip(this.posX-1, this.posY-1, this.width+3, this.height+(this.width < this.height ? this.width/25 : this.height/33)+3);

    // page indicator dots
    if(this.items != null && !this.focused && this.orientation == 1){
      if((n = this.items.length) > 1){
        for(int i=0;i<n; i++){
          g.setColor( index2 == i ? 0xf0f0f0 : 0x606060 );
          // Each dot is width/33 across when taller than wide, else height/40; the current page's
          // dot is light and the others are dark.
          g.fillArc(this.posX + (this.width/2)-((this.items.length-i)-(3-this.width/100))*this.width/20+(this.width/(this.width < this.height ? 30 : 30))+i ,
          this.posY+this.height-(this.width < this.height ? this.width/33 : this.height/40)-2, this.width < this.height ? this.width/33 : this.height/40,
          this.width < this.height ? this.width/33 : this.height/40,
          0, 360);
        }
      }
    }

    // busy drops only when no slide is pending after this frame.
    if(index2 == previousIndex) busy = false;
  }

  // TemplateScreen's name for scrollBy (slide the panel or page by value)
  public final boolean animate(int value, int dir){
    return scrollBy(value, dir);
  }
}

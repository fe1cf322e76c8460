package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 3D carousel animation.
 */
public final class ItemCarousel  extends Widget   {

	
    /**
     * wrapIndex wraps around images2; labels and wrappedLines are read with the same index, so
     * their counts can differ from the image count.
     */
    private Vector images2 = new Vector();
    private Vector labels = new Vector();
    /**
     * Holds the wrapped lines for each label. The wrap width is 4/5 of the widget width: 240 gives
     * 192.
     */
    private Vector wrappedLines = new Vector();
    private int visibleCount = 7;
	int steps = 6;         // steps until moving to next item
    int fadeSteps = 5;
	int position = 0;      // position in list of items
	int direction = 0;     // next direction to move
	int step = 0;          // step indication for smooth moves
	int pending = 0;       // pending moves
    private int itemWidth = 0; //width of a single item

	int focusOffset = 0;  //detail view offset (0=detailview)
    Timer timer = null;


    
	public ItemCarousel(String caption, final String [] imageCaptions, Image[] items) 
    
    {
		// Captions are added with null images, so they do not change the image count.
		if (items != null)  for (int i = 0; i < items.length; i++) images2.addElement(items[i]);
		if (imageCaptions != null) for (int i = 0; i < imageCaptions.length; i++) addItem(imageCaptions[i], null);
     }

	 
	public final int  addItem(String caption, final Image image) {
		labels.addElement(caption); 
    	wrappedLines.addElement(StringUtils.wrapText(StringUtils.wrapText(new String[]{caption!=null?caption:""}, "\n", (width/5)<<2, font), " ",(width/5)<<2, font));
        if (image != null) images2.addElement(image);
       invalidate();

       return labels.size();
		}
    
	public final int getCenterIndex()
	{
		// The centre slot is position + 3 when visibleCount is 7.
		int result = wrapIndex(position + (visibleCount - 1) / 2);
		if (result < 0) {
			result = images2.size()+ result;
		}
		return result;
	}

	public final String getLabel(int index) {return (String) labels.elementAt(index);}

	// maps any index onto the range of loaded images
	private int wrapIndex(int index) {
		int result = index;
		// Adding 10 × size keeps the sum non-negative down to -10 × size; for example size 5 and
		// index -2 give 48 % 5 = 3. An empty images2 divides by zero, which is why paint returns
		// early.
		while ((result = (result + images2.size() * 10) % images2.size()) < 0) {
		}
		return result;
	}
	
    private Image getImage(int index) {
		return (Image) images2.elementAt(index);
	}

    public final void setImage(Image image, int index) {
		 images2.setElementAt(image, index);
         invalidate();
	}
     
    public final void clear() {
    	labels.removeAllElements();
    	images2.removeAllElements();
    	wrappedLines.removeAllElements();
    }
    
    public final int getSize() { return images2.size();}

	public final boolean onPointerPressed(int x, int y)
	{
		return true;
	}

	/**
	 * Called as a swipe ends: if a swipe started, it only unlocks; otherwise the touch selects the
	 * item through FIRE.
	 */
	public final boolean onPointerDragged(int x, int y)
	{
		// the release that ends a swipe selects nothing (as in the lists) and readies the next swipe
		if (locked) {
			locked = false;
			return true;
		}
		onPointerMoved(Canvas.FIRE, Screen.selectAction);
		return true;
	}
	
	/**
	 * Horizontal swipes of more than 20 pixels rotate the carousel.
	 */
	public final boolean onPointerReleased(int x, int y)
	{
		if (!locked) {
			locked = true;
			// scrollX keeps the last y and scrollY the last x.
			scrollX = y;
			scrollY = x;
		}
		// Movement is measured against the previous call, so moving 100 → 70 turns left. Steps of
		// 20 pixels or less per call never rotate the carousel.
		if ((scrollY > x + 20))
		{
			onPointerMoved(Canvas.LEFT, -1);
		}
		else if ((scrollY < x - 20))
		{
			onPointerMoved(Canvas.RIGHT, -1);
		}
		scrollY = x; scrollX = y;
		return true;
	}

	
	
    public final boolean onPointerMoved(int action, int keyCode) 
    {
        boolean result = false;
        switch (action) {
            case Canvas.LEFT:
    			//send return image automatically back to center
    			if (focusOffset!=0) pending = -1;
                step = steps - 1;
                // Advances at once; the animation then plays from steps - 1 back toward 0.
                position++;
                this.direction = -1;
                result = true;
                break;
            case Canvas.RIGHT:
    			//send return image automatically back to center
    			if (focusOffset!=0) pending = -1;
        		// Reverses a rightward move that is still animating instead of stacking it.
        		if (step != 0) {
    				if (this.direction == 1) {
    					position -= this.direction;
    				}
    				step = 0;
    			}
    			this.direction = 1;
    			result = true;
                break;
	    case Canvas.DOWN:
	    	pending=-1;
	    	  break;  
	    case Canvas.FIRE:
	    	dispatchEvent(new Logger(this,1,""));
	    	  break;
        }
    	// The timer is created once and runs every 100 ms until something sets it back to null.
    	if (timer == null) {
    		timer = new Timer();
    		timer.schedule(new AnimationTask(this), 100, 100);
    	}
        invalidate();
        
        return result;  
    } 
                 
    public final void setWidth(int w) 
    {
      super.setWidth(w);
      itemWidth = getWidth ()/2;
    }
      

    public final void paint(Graphics g) 
    {  
		super.paint(g);  
		if (images2.isEmpty()) return;
		try{
        
		int start_y = height/2;
		// Heights over 101 lift the centre line by 20 pixels.
		start_y = start_y > 50 ? start_y -= 20 : start_y; // if icon is larger lift it up a little
		// Slots are 50 pixels apart. With 7 slots, width 240 gives a start_x of -30.
		int start_x = (this.width - 100 * ((visibleCount - 1) / 2)) / 2;
		// During animation the items slide up to one slot (50 px) and tilt up to 45 degrees.
		int dx = 50 * this.step / steps;
	      
    	int dy = 45 * this.step / steps;
    	
    	//create depth info for progressive scan rendering
        int [] depth = new int[this.width];
 	    for (int i = 0; i < depth.length; i++) 
	      {
	          // 1000 is below any column top, so the first column drawn at an x always passes;
	          // later ones draw only if their top is higher.
	          depth [i] = 1000;
	      }
	

		
	      for (int i = 0; i < visibleCount; i++) 
	      {
	    	  // The centre slot faces front (0); every other slot is turned a full 45 degrees.
	    	  int angle = - dy - 45 * (i - (visibleCount - 1) / 2); //45=skew angle
	          if (angle < - 45) angle = - 45;
	          if (angle > 45) angle = 45;
	          
	      	itemWidth = getImage(wrapIndex (position + i)).getWidth();  
	        int iitemWidth = itemWidth;

			if (wrapIndex(position + i)==0)
			{
				// The image at index 0 widens toward the full widget width as focusOffset goes
				// from 0 to fadeSteps.
				iitemWidth = itemWidth + (this.width - itemWidth) * focusOffset / fadeSteps; 
			}

	          renderImage3D(g, getImage(wrapIndex(position + i)), angle, start_y, start_x + i * 50 + dx, iitemWidth, depth);
	      } 

		g.setFont(font);
	    if (labels != null)
	    {	
			int currentIndex = wrapIndex(position + (visibleCount - 1) / 2);
			String text = getLabel(currentIndex);
			if (text != null) 
			{
				// The label dims as a move starts: step 3 of 6 gives a grey level of 127.
				int level = 255 * (steps - this.step) / steps;
				g.setColor((level << 16) + (level << 8) + level);
		    	
				if (wrappedLines.size()>currentIndex)
				for (int t=0; t<((String[])wrappedLines.elementAt(currentIndex)).length; t++)
				{
				// Lines are stacked upward so that the last line sits on the bottom edge.
				g.drawString(((String[])wrappedLines.elementAt(currentIndex))[t] ,width / 2,this.height - font.getHeight() * (((String[])wrappedLines.elementAt(currentIndex)).length - t-1), Graphics.HCENTER | Graphics.BOTTOM);
				}
				
			}
	    }
		}
	    catch (Exception _ex) {
	    	System.out.print(_ex.toString());
	    }
    }

  
    /**
     * Draws the given image into the 3D plane
     * @param g graphics device used to draw into
     * @param image image to draw
     * @param angle_degrees angle to draw the image in
     * @param center_y vertical center of the image
     * @param center_x horizontal center of the image
     * @param width width of the unrotated image
     * @param depthMask topmost drawn position per screen column
     */      
    private void renderImage3D(Graphics g, Image image, int angle_degrees, int center_y, int center_x, int width, int[] depthMask) 
    {
        if (image != null) 
        {
        	int iw = image.getWidth();
            int ih = image.getHeight();

            //scale based on surface
            int scaledHeight = ih * width / iw;

            int angle = angle_degrees;
        	if (angle_degrees<0) angle = -angle_degrees;

            //angle based on surface
            int scaledWidth = (90-angle)*width/90;
            // the far edge of the image is drawn shorter
            int shortHeight = scaledHeight - angle*scaledHeight/4/45;

            int topHeight = scaledHeight;
            int bottomHeight = shortHeight;

            if (angle_degrees < 0) 
            {
                topHeight = shortHeight;
                bottomHeight = scaledHeight;
            } 

            int start_x = center_x - scaledWidth / 2;
            int start_y = center_y;
            
            int[] pixels = new int[ih];
            int [] scaledPixels = new int[scaledHeight];
            int [] alphaPixels = new int[scaledHeight];
             
            for (int i = 0; i < scaledWidth ; i++) 
            {
                int h = topHeight + (bottomHeight - topHeight) * i / scaledWidth;
                int depth = start_y - h / 2; 
                // Skips columns that are off-screen or hidden behind a taller column already
                // drawn.
                if ((start_x + i > 0 && start_x + i < this.getWidth()) && depthMask[start_x + i] > depth)  
                {
                   depthMask[start_x + i] = depth;        
                    image.getRGB(pixels, 0, 1,  i * iw / scaledWidth, 0,  1, ih);
                    int reflectionHeight = h / 3;

                    // scale column
                    int scaleFactor     = (ih << 8) / h; 
                    int position        = -scaleFactor; 

                    for (int j = 0; j < h; j++) 
                    {
                        position += scaleFactor;
                        scaledPixels[j] = pixels[position >> 8];
                    }

                    // mirrored column with fading alpha for the reflection
                    long a = (37273L << 8) / reflectionHeight;
                    long alpha_xx = 0xd00000L;
                    for (int j = 0; j < reflectionHeight; j++) 
                    {
                       // Reads the column from the bottom upward and puts alpha in bits 24 to 31.
                       alphaPixels[j] = scaledPixels[h - j - 1] & 0xffffff | (int) ((alpha_xx & 0xff0000L) << 8);
                       alpha_xx = alpha_xx - a;
                    }

                    // The image itself is drawn opaque; only the reflection uses alpha.
                    g.drawRGB(scaledPixels, 0, 1, start_x + i , start_y - h / 2, 1, h, false);  
                    
                    /** draw bottom reflection*/
                    g.drawRGB(alphaPixels, 0, 1, start_x + i , start_y + h / 2 + 2, 1, reflectionHeight, true);  
                }
            }
        }
    }
    	    	

    // Names the pages use.
    public final int getCount() { return getSize();}
}

/*
 * Implements a scrolling list widget with two modes. While no row has been added, it moves
 * horizontally over ColumnItem entries. Once addChild stores an ItemGroup row, the rows take
 * precedence everywhere: in size, navigation, hit testing, height and painting. A selection index
 * and a window of visible entries move together. Key, drag and release handlers step the selection
 * one entry at a time, and each step dispatches an event carrying the new index. The paint method
 * draws the visible window with alternating row colours. It adds arrows when entries exist before
 * or after the selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListBox extends ItemGroup{

    private Vector items;
    /**
     * Index of the selected entry in whichever collection is active; hasPrevious and hasNext keep
     * key moves within 0 .. size-1.
     */
    private int selectedIndex4;
    /**
     * Index of the first entry drawn; the single-step moves shift it so the selection stays inside
     * firstVisible .. firstVisible+visibleCount-1.
     */
    private int firstVisible;
    /**
     * Upper bound on how many entries getHeight measures and paint draws.
     */
    private int visibleCount;
    private int spacing;
    private boolean dirty2;
    private ColumnItem currentItem;        
    private ItemGroup currentRow;
    /**
     * Vertical rows; null means horizontal mode over items. It only becomes non-null inside
     * addChild, which immediately grows it to at least one slot, and clear sets it back to null.
     */
    private ItemGroup[] children2 = null;
    
    private Image downArrow;
    private Image upArrow;
    private Image downArrowDisabled;
    private Image upArrowDisabled;
    
    private Image leftArrow;
    private Image rightArrow;
    private Image rightArrowDisabled;
    private Image leftArrowDisabled;
    
    /**
     * Hold whichever arrow image paint picked last; they are overwritten on every paint.
     */
    private Image arrowImage = null;
    private Image activeArrow = null;

    /**
     * All eight arrow images load inside one try, so if one load throws, the images after it stay
     * null.
     */
    public ListBox() {
        super("Ps");
        items = new Vector();
        normalColor = -1;
        selectedIndex4 = 0;
        firstVisible = 0;
        visibleCount = 1;
        spacing = 1;
        dirty2 = false;
        selected = true;
        
        try {
        	downArrow = Image.createImage("/res/down.png");
        	upArrow = Image.createImage("/res/up.png");
        	downArrowDisabled = Image.createImage("/res/down_disabled.png");
        	upArrowDisabled = Image.createImage("/res/up_disabled.png");
        	rightArrow = Image.createImage("/res/right.png");
        	leftArrow = Image.createImage("/res/left.png");
        	rightArrowDisabled = Image.createImage("/res/right_disabled.png");
        	leftArrowDisabled = Image.createImage("/res/left_disabled.png");
        } catch (Exception e) {
        	System.out.print(e.toString());
        }
    }
    
    public boolean isPinned() {return false;}
    public void setVisibleCount(int i, boolean b) {visibleCount = i;}
    public int getVisibleCount() {return visibleCount;}
    public int getSpacing() {return spacing;}
    public void setSpacing(int i) {spacing = i;}
    public int getCurrentIndex() {return selectedIndex4;}
    public void resetScroll(int i) {selectedIndex4 = 0;firstVisible = 0;}
    
    /**
     * Appended items are ignored for size, navigation and painting while any row exists.
     */
    public void addItem(ColumnItem in) {
        items.addElement(in);
        invalidate();
    }
    
    /**
     * Grows the array by one slot and copies the old rows across. The first call switches the list
     * to vertical mode.
     */
    public void addChild(ItemGroup child) {
        if(children2 == null)
            children2 = new ItemGroup[0];
        
        try {
            ItemGroup[] oldChildren = children2;
            children2 = new ItemGroup[children2.length + 1];
            int oldChildrenLength = oldChildren.length;
            for(int i = 0; i < oldChildrenLength; i++)
                children2[i] = oldChildren[i];
            
            // The parent is set before the row is stored, so the row already knows its list when
            // the next paint reaches it.
            child.setParent(this);
            children2[children2.length - 1] = child;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
    
    /**
     * ColumnItems match by equality of their first item, not by identity, so a different column
     * with an equal first item counts as contained; other widgets go to the superclass check.
     */
    public boolean containsChild(Widget child) {
        if(child instanceof ColumnItem)
        {
        	int size = items.size();
	        for (int i = 0; i < size; i++) {
	            ColumnItem current = (ColumnItem)items.elementAt(i);
	            if (current.getItem(0).equals(((ColumnItem) child).getItem(0))) {
	                return true;
	            }
	        }
	        return false;
        }
        else
        	return super.containsChild(child);
    }

    private boolean hasPrevious() {
        if(selectedIndex4 <= 0) {
            return false;
        } else {
            return true;
        }
    }

    private boolean hasNext() {
    	if(children2 != null)
    	{
    		if(selectedIndex4 < children2.length - 1) {
                return true;
            } else {
                return false;
            }
    	}
        // With no rows and no items, size-1 is -1, so an empty list never has a next entry.
        if(selectedIndex4 < items.size() - 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Steps back one entry and scrolls the window back when the selection leaves it. For example,
     * firstVisible 3 and selection 3 become 2 and 2. It then redraws and dispatches the new index.
     * It returns true only when there is no parent or the parent is selected.
     */
    private boolean movePrevious(int count) {
        if(hasPrevious()) {
            selectedIndex4--;
            if(selectedIndex4 < firstVisible){
            	firstVisible--;
            }
            invalidate();
            dispatchEvent(new Logger(this, 3, new Integer(selectedIndex4)));
            if (parent == null || parent.isSelected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean moveNext(int count) {
        if(hasNext()) {
            selectedIndex4++;
            // Example: visibleCount 4, firstVisible 0, selection 3 moves to 4; since 4 >= 0+4,
            // firstVisible becomes 1.
            if(selectedIndex4 >= firstVisible + visibleCount){
            	firstVisible++;
            }
            invalidate();
            dispatchEvent(new Logger(this, 3, new Integer(selectedIndex4)));
            if (parent == null || parent.isSelected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * When unlocked, finds the tapped entry by walking from firstVisible and keeping the last
     * entry whose start lies before the tap. With no such entry, index 0 is chosen. When locked,
     * it only clears the lock and returns false.
     */
    public boolean onPointerPressed(int x, int y) {
        if(!locked) {
            int tappedIndex = 0;
            int pos = 0;
            
            // Example with rows 20 px high, list top at 100 and a tap at y 145: the starts are
            // 100, 120 and 140, all below 145, so row 2 is chosen. The 160 start is not, so the
            // walk stops advancing. The horizontal branch works the same way on x and column
            // widths.
            if(children2 != null){
                pos = parent == null ? getPosY() : parent.getPosY() + getPosY();
                int i = firstVisible;
                while (i < children2.length) {
                	if(pos < y){
                        tappedIndex = i;
                        pos += children2[i].getHeight();
                    }
                	i++;
                }
            } else {
	            pos = parent == null ? getPosX() : parent.getPosX() + getPosX();
	            int i = firstVisible;
	            while (i < items.size()) {
	                if(pos < x) {
	                    tappedIndex = i;
	                    pos += ((ColumnItem)items.elementAt(i)).getWidth();
	                }
	                i++;
	            }
            }
            // The index is only applied when the list is non-empty, but the redraw and event
            // happen regardless.
            if (size() > 0) {
                selectedIndex4 = tappedIndex;
            }
            invalidate();
            dispatchEvent(new Logger(this, 3, new Integer(selectedIndex4)));
            return true;
        } else {
            locked = false;
            return false;
        }
    }
    
    public boolean onPointerDragged(int x, int y) {
        if(!locked) {
            // In vertical mode, a drag within the arrow's height plus 3 px of the bottom or top
            // edge steps the selection. Every other drag falls through to a fire action.
            if (y > getPosY() + height + 3 - downArrow.getHeight() && children2 != null) {
//if the drag is near the bottom and this is a vertical list- move down
            	onPointerMoved(Canvas.DOWN, 0);
            } else if (y < getPosY() + 3 + upArrow.getHeight() && children2 != null) {
//if the drag is near the top and this is a vertical list- move up
            	onPointerMoved(Canvas.UP, 0);
            } else {
                onPointerLeft(Canvas.FIRE, Screen.selectAction);
            }
            return true;
        } else {
            locked = false;
            return false;
        }
    }
    
    /**
     * On the first release after an unlock, it locks and records the position. Note that scrollX
     * holds y and scrollY holds x. The stored values are then compared with the current ones, so
     * that first call produces no move.
     */
    public boolean onPointerReleased(int x, int y) {
        if(!locked) {
	        locked = true;
	        scrollX = y;
	        scrollY = x;     
        }
        
        if(size() > 0) {
            if (children2 != null) {
                // Movement needs more than one pixel. For example, a previous y of 200 and a
                // current y of 195 gives 200 > 196, which steps DOWN. Moving the other way steps
                // UP, and horizontal mode maps x changes to RIGHT and LEFT.
                if(scrollX > y + 1) {
                    onPointerMoved(Canvas.DOWN, 0);
                } else if(scrollX < y - 1) {
                    onPointerMoved(Canvas.UP, 0);
                }
            } else {
                if(scrollY > x + 1) {
                    onPointerMoved(Canvas.RIGHT, 0);
                } else if(scrollY < x - 1) {
                    onPointerMoved(Canvas.LEFT, 0);
                }
            }
        }
        // The current position becomes the reference for the next release.
        scrollY = x;
        scrollX = y;
        return true;
    }
    
    /**
     * The focused child gets the key first; only if it declines does the list move its own
     * selection and focus. Returning false lets the surrounding container take the key. That
     * happens when focus would not change, when a neighbour lies past the list in the key's
     * direction, or for LEFT or RIGHT on an input field.
     */
    public boolean onPointerMoved(int key, int state) {
        boolean handled = false;
        Widget focusedComponent = focusedChild;

        if(focusedChild != null) {
            handled = focusedChild.onPointerMoved(key, state);
        } 
        
        if(!handled) {
            if(key == Canvas.UP){
                movePrevious(1);
                if(children2 != null){
                    // In vertical mode, focus follows the newly selected row; when that is still
                    // the current focus, a neighbour is searched with direction code 1, then 4.
                    focusedComponent = children2[selectedIndex4];
                }
                if(focusedComponent == focusedChild){
                    focusedComponent = findNeighbor(focusedChild, 1);
                    if(focusedComponent == focusedChild){
                        focusedComponent = findNeighbor(focusedChild, 4);
                    }
                    int neighborIndex = children.indexOf(focusedComponent);
                    int focusedIndex = children.indexOf(focusedChild);
                    if(neighborIndex > focusedIndex){
    //the neighbour lies further on, so leave the list
                        return false;
                    }
                }
                
                if(focusedComponent == focusedChild) {
                    return false;
                }
            }
            if(key == Canvas.DOWN){
                if(hasNext()){
                    moveNext(1);
                }
                if(children2 != null){
                    // Same as for UP, but the neighbour search uses codes 2, then 3, and the order
                    // check is reversed.
                    focusedComponent = children2[selectedIndex4];
                }
                if(focusedComponent == focusedChild){
                    focusedComponent = findNeighbor(focusedChild, 2);
                    if(focusedComponent == focusedChild){
                        focusedComponent = findNeighbor(focusedChild, 3);
                    }
                    int neighborIndex = children.indexOf(focusedComponent);
                    int focusedIndex = children.indexOf(focusedChild);
                    if(neighborIndex < focusedIndex){
    //the neighbour lies further back, so leave the list
                        return false;
                    }
                }
                
                if(focusedComponent == focusedChild) {
                    return false;
                }
            }

            if(key == Canvas.LEFT){
        		if(focusedComponent instanceof InputField) {
		         	return false;
		        }
        		// LEFT and RIGHT move focus to the adjacent sibling unless it is an ItemGroup, and
        		// also step the selection by one.
        		if(!(getPrevious(focusedChild) instanceof ItemGroup)){
	            	focusedComponent = getPrevious(focusedChild);
	            }

        		movePrevious(1);
            }
            
            if(key == Canvas.RIGHT){
        		if(focusedComponent instanceof InputField) {
					return false;
				}
        		if(!(getNext(focusedChild) instanceof ItemGroup)){
	            	focusedComponent = getNext(focusedChild);
	            }

        		if(hasNext()){
                    moveNext(1);
        		}
            }

            // Pressed state moves from the old focus to the new one, so within this list only the
            // newly focused widget stays pressed.
            if(focusedComponent != focusedChild && focusedComponent != null){
            	if(this.focusedChild != null){
                    this.focusedChild.setPressed(false);
                }
                this.focusedChild = focusedComponent;
                this.focusedChild.setPressed(true);
                invalidate();
            }
            handled = true;
        } else {
        	// The focused child consumed the key, so the list only redraws.
        	invalidate();
        }
        return handled;
    }

    public boolean onPointerLeft(int action, int keyCode) {
        // After the superclass handling, a FIRE action dispatches an event with code 1 and the
        // selected index; other actions are reported as unhandled.
        super.onPointerLeft(action, keyCode);
        if(action == Canvas.FIRE) {
            dispatchEvent(new Logger(this, 1, new Integer(selectedIndex4)));
            return true;
        }
        return false;
    }
    
    public boolean onLongPress(int key, int state) {
        // A long press repeats the navigation step and always reports the key as handled.
        onPointerMoved(key, state);
        return true;
    }
    
    /**
     * Sums the heights of the visible entries plus extraSpacing after each one and once more at
     * the end. For example, 3 rows of 20 with extraSpacing 2 and visibleCount 5 give 3*22+2 = 68.
     */
    public int getHeight() {
        int total = 0;
        if(children2 != null){
            for(int i = 0; i < Math.min(children2.length - firstVisible, visibleCount); i++){
                total += children2[firstVisible + i].getHeight() + extraSpacing;
            }
        } else {
            for(int i = 0; i < Math.min(items.size() - firstVisible, visibleCount); i++){
                total += ((ColumnItem)items.elementAt(firstVisible + i)).getHeight() + extraSpacing;
            }
        }
        total = total + extraSpacing;
        return total;
    }

    public Widget getFocused() {
    	if(children2 != null){
    		// No emptiness check is needed here, because the rows array is never non-null and
    		// empty.
    		return children2[selectedIndex4];
    	}
        if (items.isEmpty()) {
            return null;
        }
        return (Widget)items.elementAt(selectedIndex4);
    }
    
    public void setPressed(boolean in) {
        // Mirrors the list's pressed state onto the selected entry.
        super.setPressed(in);
        if(getFocused() != null)
            getFocused().setPressed(in);
    }
    
    public boolean isSelected() {
        if(selected && size() > 0)
            return true;
        return false;
    }
    
    public Vector getItems() {
        return items;
    }
    
    public int size() {
    	if(children2 != null)
    		return children2.length;
        return items.size();
    }

    public void clear() {
        // Returns to horizontal mode with no entries; selection and window indices are left as
        // they are until resetScroll is called.
        items.removeAllElements();
        children2 = null;
        invalidate();
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Clipped to the list bounds; each row keeps its own x and is placed at a running y, while
        // columns all sit at posY with a running x.
        g.setClip(posX - 1, posY - 1, width + 1, height + 1);
        int y = posY;
        int x = posX;
        
        if(children2 != null){
            for(int i = 0; i < Math.min(children2.length - firstVisible, visibleCount); i++){
            	currentRow = children2[firstVisible + i];
            	currentRow.setPosition(currentRow.getPosX(), y);
            	currentRow.setPressed(false);
            	if(isPressed() && selectedIndex4 == firstVisible + i){
            		currentRow.setPressed(true);
	                // Colour striping uses the 1-based position firstVisible+i+1. Odd positions
	                // get hoverColor and even ones -1; for example, firstVisible 2 and i 0 is
	                // position 3, so hoverColor. The pressed selected entry only resets an even
	                // position to -1.
	                if(hoverColor != -1 && (((firstVisible + i + 1) & 1) == 0)) {
	                	currentRow.setNormalColor(-1);
	                }
	            } else {
	            	if(hoverColor != -1) {
	            		if(((firstVisible + i + 1) & 1) != 0) {
	            			currentRow.setNormalColor(hoverColor);
	            		}
	            		else {
	            			currentRow.setNormalColor(-1);
	            		}
	            	}
	            }
                currentRow.paint(g);
                y = y + currentRow.getHeight() + extraSpacing;
                // When visible, paintBorder runs once per painted entry.
                if(visible) {
                	paintBorder(g);
                }
            }
        } else {
            for(int i = 0; i < Math.min(items.size() - firstVisible, visibleCount); i++)
            {
            	currentItem = (ColumnItem)items.elementAt(firstVisible + i);
                currentItem.setPosition(x, posY);
                currentItem.setPressed(false);
                if(isPressed() && selectedIndex4 == firstVisible + i){
                    currentItem.setPressed(true);
	                if(hoverColor != -1 && (((firstVisible + i + 1) & 1) == 0)) {
	                	currentItem.setNormalColor(-1);
	                }
                } else {
	            	if(hoverColor != -1) {
	            		if(((firstVisible + i + 1) & 1) != 0) {
	            			currentItem.setNormalColor(hoverColor);
	            		}
	            		else {
	            			currentItem.setNormalColor(-1);
	            		}
	            	}
                }
                currentItem.paint(g);
                x = x + currentItem.getWidth() + extraSpacing;
                if(visible) {
                	paintBorder(g);
                }
            }
        }
        // Widened by 20 px on each side so arrows drawn at or just past the edges, such as the
        // down arrow 2 px below the bottom, are not clipped.
        g.setClip(posX - 20, posY - 20, width + 40, height + 40);

//paint the up or left arrow when the current item is not the first one
        if(hasPrevious()){
	        // The enabled image is used while the list is pressed and the disabled one otherwise.
	        // The up arrow is centred on the top edge, and the left arrow sits 4 px in from the
	        // left.
	        if (children2 != null) {
	            if(pressed){
	                arrowImage = upArrow;
	            } else {
	                arrowImage = upArrowDisabled;
	            }
	            g.drawImage(arrowImage, posX + width/2, posY, Graphics.VCENTER | Graphics.HCENTER);
	        } else {
	            if(pressed){
	                arrowImage = leftArrow;
	            } else {
	                arrowImage = leftArrowDisabled;
	            }
	            g.drawImage(arrowImage, posX + 4, posY + height/2, Graphics.VCENTER | Graphics.HCENTER);
	        }
        }
        
//paint the down or right arrow when the current item is not the last one
        if(hasNext()) {
	        if (children2 != null) {
	            if(pressed){
	                activeArrow = downArrow;
	            } else {
	                activeArrow = downArrowDisabled;
	            }
	            // The down arrow is centred 2 px below the bottom edge; the right arrow sits 9 px
	            // in from the right edge.
	            g.drawImage(activeArrow, posX + width/2, posY + height + 2, Graphics.VCENTER | Graphics.HCENTER);
	        } else {
	            if(pressed){
	                activeArrow = rightArrow;
	            } else {
	                activeArrow = rightArrowDisabled;
	            }
	            g.drawImage(activeArrow, posX + width - 9, posY + height/2, Graphics.VCENTER | Graphics.HCENTER);
	        }
        }
    }

    // Names the parser and pages use.
    public int getColumns() {return getSpacing();}
    /**
     * Counts rows when any exist, otherwise items.
     */
    public int getRowCount() {return size();}
}

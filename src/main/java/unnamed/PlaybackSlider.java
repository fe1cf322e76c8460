/*
 * Wraps a Playback in a group and draws a scroll thumb along its right edge, with optional images
 * centred over its top and bottom edges. Size, position, owner, spec resolution, drags and keys
 * are forwarded to the player. When the player leaves up or down unhandled, those keys step it
 * back or forward and move the thumb to match. Vertical swipes of more than 5 px become the same
 * key moves, and the thumb's length comes from the player's length against the height passed to
 * setDuration.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlaybackSlider extends ItemGroup {
   private Image topImage;
   private Image bottomImage;
   private Playback player;
   /**
    * Distance of the thumb from the slider's top in pixels, computed as position * height / total.
    */
   private int thumbOffset = 0;
   private int thumbHeight = 0;
   /**
    * Set when the thumb size could not be computed; key steps then leave the thumb where it is.
    */
   private boolean thumbSizeInvalid = false;
   private IconLabel thumb;

   public PlaybackSlider(String title, Image topImage, Image bottomImage, Playback player) {
      super(title);
      this.topImage = topImage;
      this.bottomImage = bottomImage;
      this.player = player;
      this.thumb = new IconLabel("", false);
      this.thumb.setBorderColor(10526880);
      this.thumb.setVisible(true);
      this.thumb.setRounded(true);
      this.thumb.setAlignment(8);
      // A player makes the slider selectable and is started unpaused. A thumb taller than 6 px is
      // shortened by 2 px and shifted down 2 px, and the thumb sits 3 px in from the right edge.
      if(player != null) {
         this.thumbHeight = player.getDuration();
         this.selected = true;
         player.bind(this);
         player.setPaused(false);
         this.thumb.setSize(this.width / 60, this.thumbHeight - (this.thumbHeight > 6?2:0));
         this.thumb.setPosition(this.width - this.thumb.getWidth() - 3, this.posY + this.thumbOffset + (this.thumbHeight > 6?2:0));
      }

   }

   public final void setOwner(Screen screen) {
      super.setOwner(screen);
      if(this.player != null) {
         this.player.setOwner(screen);
      }

   }

   /**
    * Needs a non-null player, which is sized and placed to fill the slider.
    */
   public final void attachPlayer(Playback player) {
      this.player = player;
      this.thumbHeight = this.player.getDuration();
      player.bind(this);
      player.resize(this.width, this.height);
      player.place(this.posX, this.posY);
      this.thumb.setSize(this.width / 60, this.thumbHeight - (this.thumbHeight > 6?2:0));
   }

   /**
    * Example: a player length of 200, a height of 100 and a duration of 400 give a 50 px thumb,
    * set to 48 px after the inset. A zero duration throws ArithmeticException, which only sets
    * thumbSizeInvalid.
    */
   public final void setDuration(int duration) {
      try {
         // the thumb covers the visible share of the total length
         this.thumbHeight = this.player.getLength() * this.height / duration;
         this.thumb.setSize(this.width / 60, this.thumbHeight - (this.thumbHeight > 6?2:0));
         this.thumbSizeInvalid = false;
      } catch (Exception e) {
         this.thumbSizeInvalid = true;
      }
   }

   public final void resize(int newWidth, int newHeight) {
      super.resize(newWidth, newHeight);
      if(this.player != null) {
         this.player.resize(newWidth, newHeight);
      }
   }

   public final void place(int x, int y) {
      super.place(x, y);
      if(this.player != null) {
         this.player.place(x, y);
      }
   }

   public final boolean onPointerDragged(int x, int y) {
      super.onPointerDragged(x, y);
      this.player.onPointerDragged(x, y);
      return true;
   }

   /**
    * Handles swipes without calling the base handler. A finger moving up by more than 5 px, e.g.
    * from y 200 to 190, acts as a down key, and moving down acts as up.
    */
   public final boolean onPointerReleased(int x, int y) {
      if(!this.locked) {
         this.locked = true;
         this.scrollX = y;
         this.scrollY = x;
      }

      if(this.scrollX > y + 5) {
         this.onPointerMoved(Canvas.DOWN, -1);
      } else if(this.scrollX < y - 5) {
         this.onPointerMoved(Canvas.UP, -1);
      }

      this.scrollY = x;
      this.scrollX = y;
      return true;
   }

   public final void updateThumb() {
      // Example: position 30 of a total of 120 on a 200 px slider puts the thumb 50 px down.
      this.thumbOffset = this.player.getPosition() * this.height / this.player.getTotal();
      this.thumb.setPosition(this.width - this.thumb.getWidth() - 3, this.posY + this.thumbOffset + (this.thumbHeight > 6?2:0));
   }

   public final void resolveSpecs(int widthSpec, int heightSpec) {
      super.resolveSpecs(widthSpec, heightSpec);
      if(this.player != null) {
         this.player.resolveSpecs(widthSpec, heightSpec);
         this.player.resize(this.width, this.height);
      }

   }

   /**
    * The player gets the key first. Otherwise up and down step it when it can move, repaint and
    * report the key handled; other keys, or steps at either end, return false.
    */
   public final boolean onPointerMoved(int action, int keyCode) {
      if(this.player.onPointerMoved(action, keyCode)) {
         return true;
      } else if(action == Canvas.UP && this.player.canStepBack()) {
         this.player.stepBack();
         if(!this.thumbSizeInvalid) {
            this.thumbOffset = this.player.getPosition() * this.height / this.player.getTotal();
            this.thumb.setPosition(this.width - this.thumb.getWidth() - 3, this.posY + this.thumbOffset + (this.thumbHeight > 6?2:0));
         }

         this.invalidate();
         return true;
      } else if(action == Canvas.DOWN && this.player.canStepForward()) {
         this.player.stepForward();
         if(!this.thumbSizeInvalid) {
            this.thumbOffset = this.player.getPosition() * this.height / this.player.getTotal();
            this.thumb.setPosition(this.width - this.thumb.getWidth() - 3, this.posY + this.thumbOffset + (this.thumbHeight > 6?2:0));
         }

         this.invalidate();
         return true;
      } else {
         return false;
      }
   }

   public final boolean onPointerLeft(int action, int keyCode) {
      this.player.onPointerLeft(action, keyCode);
      return false;
   }

   public final boolean onLongPress(int action, int keyCode) {
      this.onPointerMoved(action, keyCode);
      return false;
   }

   public final void paint(Graphics g) {
      super.paint(g);
      if(this.player == null) {
         ;
      } else {
         this.player.paint(g);
         g.setClip(this.posX - 1, this.posY - 1, this.width + 3, this.height + 3);
         // The top image is centred horizontally and straddles the top edge; the bottom image
         // straddles the bottom edge.
         if(this.topImage != null) {
            g.drawImage(this.topImage, this.posX + (this.width - this.topImage.getWidth()) / 2, this.posY - this.topImage.getHeight() / 2 - 1, Graphics.TOP | Graphics.LEFT);
         }

         // The thumb is hidden once the player reports it is finished.
         boolean finished = false;
         if(this.player != null) {
            finished = this.player.isFinished();
         }

         if(!finished) {
            this.thumb.paint(g);
         }

         if(this.bottomImage != null) {
            g.drawImage(this.bottomImage, this.posX + (this.width - this.bottomImage.getWidth()) / 2, this.posY + this.height - this.bottomImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
         }

      }
   }

   // TextParseThread reports the content height after loading the images
   public final void onContentHeight(int height) {
      this.setDuration(height);
   }
}

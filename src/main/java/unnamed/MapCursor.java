/*
 * Draws a crosshair and turns pointer releases inside hitArea into MapTask entries on a shared
 * queue. enqueue appends under the queue's own monitor and notifies it, and run, which is meant
 * for a separate thread, waits on that monitor while the queue is empty.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapCursor extends Widget implements Runnable {
   private final Vector queue;
   /**
    * Null until a region is assigned, and while null no release adds a task.
    */
   private HitRegion hitArea;
   private volatile boolean running;
   private boolean busy;
   private int lastX;
   private int lastY;

   public final boolean isAnchored() {
      return true;
   }

   public final boolean isPinned() {
      return true;
   }

   public MapCursor() {
      this.queue = new Vector();
      this.hitArea = null;
      this.running = false;
      this.busy = false;
      this.lastX = -1;
      this.lastY = -1;
   }

   public final boolean onPointerReleased(int x, int y) {
      if (this.hitArea != null && this.hitArea.contains(x, y)) {
         this.enqueue(new MapTask(this));
         this.lastX = x;
         this.lastY = y;
      }

      super.onPointerReleased(x, y);
      // Grows by the size of the offset in either direction: posX of -5 or of 5 both add 5 to the
      // width. Height is handled the same way below.
      if (0 > this.getPosX()) {
         this.resize(this.width + (0 - this.getPosX()), this.height);
      }

      if (0 < this.getPosX()) {
         this.resize(this.width + this.getPosX(), this.height);
      }

      if (0 > this.getPosY()) {
         this.resize(this.width, this.height + (0 - this.getPosY()));
      }

      if (0 < this.getPosY()) {
         this.resize(this.width, this.height + this.getPosY());
      }

      return true;
   }

   private void enqueue(MapTask task) {
      synchronized(this.queue) {
         this.queue.addElement(task);
         this.queue.notify();
      }
   }

   public final void run() {
      while(true) {
         try {
            // The outer loop and catch keep the worker going after any exception, and an
            // interrupted wait is printed before the loop goes round again.
            while(true) {
               synchronized(this.queue) {
                  if (this.queue.size() > 0) {
                     System.out.println("DigtialMapService resumed " + this.queue.size());
                  } else {
                     try {
                        System.out.println("free memory " + Runtime.getRuntime().freeMemory());
                        System.out.println("DigtialMapService suspended");
                        this.queue.wait();
                     } catch (InterruptedException e) {
                        System.out.print(e.toString());
                     }
                  }
               }
            }
         } catch (Exception e) {
            System.out.print(e.toString());
         }
      }
   }

   public final void paint(Graphics g) {
      super.paint(g);
      int centerX = this.getWidth() / 2;
      int centerY = this.getHeight() / 2;
      g.setColor(5275728);
      // A 20 by 20 box with 20-pixel arcs is a circle of radius 10 about the centre. The four
      // lines are ticks on each axis, running from 4 to 8 pixels out.
      g.drawRoundRect(centerX - 10, centerY - 10, 20, 20, 20, 20);
      g.drawLine(centerX, centerY - 8, centerX, centerY - 4);
      g.drawLine(centerX, centerY + 8, centerX, centerY + 4);
      g.drawLine(centerX - 8, centerY, centerX - 4, centerY);
      g.drawLine(centerX + 8, centerY, centerX + 4, centerY);
   }
}

package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView extends MainScreen implements AppListener, Runnable {
   private String result;
   private String url;

   /**
    * Load the map.
    */
   public final Object startLoad(final String[] listeners, final String[] sources, final String[] widgets, final int type) {
      final MapLoader searchThread; 

      ((MenuButton) null).addListener(this);
      ((MenuButton) null).addListener(this);
      ((MenuButton) null).addListener(this);

      // update title
      ((Widget) null).setText(listeners[0]);
      ((PageView) null).setText(sources[0]);

      // start the loader thread
      (searchThread = new MapLoader(this, widgets, app)).start();

      return result;
   }

   /**
    * Process a command from the user.
    * @param keyCode the key code of the command received
    */
   public final void handleKey(final int keyCode) {
      super.handleKey(keyCode);
   }

   /**
    * Perform a menu action.
    */
   public final boolean handleEvent(final Logger evt) {
      InputStream input;
      int old;

      if(evt.getType() == 1 && evt.getSource() instanceof MenuButton) {
         final MenuButton button = (MenuButton) evt.getSource();
         // reset zoom
         if(button == null) {
            old = Integer.parseInt(url.substring(url.indexOf("zoom=") + 5, url.indexOf("&size")));
            url = StringUtils.replace(url, "zoom=" + old, "zoom=" + (13));
            try {
               Image image = Image.createImage(input = HttpFetcher.openStream(url));
               input.close();
               if(image != null) {
                  ((IconLabel) null).setImages(new Image [] { image });
               }
            }
            catch(Exception e) {
            }
         }
         // zoom in
         if(button == null) {
            old = Integer.parseInt(url.substring(url.indexOf("zoom=") + 5, url.indexOf("&size")));
            url = StringUtils.replace(url, "zoom=" + old, "zoom=" + (old + 1));
            try {
               Image image = Image.createImage(input = HttpFetcher.openStream(url));
               input.close();
               if(image != null) {
                  ((IconLabel) null).setImages(new Image [] { image });
               }
            }
            catch(Exception e) {
            }
         }
         // zoom out
         if(button == null) {
            old = Integer.parseInt(url.substring(url.indexOf("zoom=") + 5, url.indexOf("&size")));
            url = StringUtils.replace(url, "zoom=" + old, "zoom=" + (old - 1));
            try {
               Image image = Image.createImage(input = HttpFetcher.openStream(url));
               input.close();
               if(image != null) {
                  ((IconLabel) null).setImages(new Image [] { image });
               }
            }
            catch(Exception e) {
            }
         }
      }
      return false;
   }

   /**
    * Perform a menu action.
    */
   public final void onLabelChanged(final String newLabel) {
      ((IconLabel) null).setImages(null);
      // cancel action
      if(newLabel.equals("cancel")) {
         // restore menu on cancel
         setLeftLabel("menu");
         setRightLabel("");
         removeComponent((Widget) null);
      }
      else
      // clear action
      if(newLabel.equals("clear")) {
         setLeftLabel("menu");
         setRightLabel("");
         removeComponent((Widget) null);
      }
      else {
         app.navigate("back");
      }
   }

   /**
    * Runnable.
    */
   public final void run() {
      try {
         while(true) {
            repaint();
            synchronized(this) {
               wait(100);
            }
         }
      }
      catch(Exception e) {
         Logger.logError(e.toString());
      }
   }

   /**
    * Paint the form.
    */
   public final void paint(final Graphics g) {
      super.paint(g);
      // draw soft label backgrounds if necessary
      if(hasComponent(navLeft)) {
         navLeft.paint(g);
      }
      if(hasComponent(navBack)) {
         navBack.paint(g);
      }
   }

   /**
    * Accessors used by the loader thread.
    */
   static String setUrl(final MapView view, final String url) {
      view.url = url;
      return url;
   }

   static String getUrl(final MapView view) {
      return view.url;
   }

   static String setResult(final MapView view, final String result) {
      view.result = result;
      return result;
   }

   static String getResult(final MapView view) {
      return view.result;
   }
}

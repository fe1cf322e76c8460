/*
 * Shows one item as a title line, a two-line caption and a static map, and lets the three toolbar
 * buttons change the map's zoom. startLoad fills the texts and hands the locations to a MapLoader
 * thread, which uses the accessors at the end of the class to read and write the url, the result
 * and the map widget. handleEvent then rewrites the zoom value inside the stored url and fetches
 * the new image on the calling thread.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

public final class MapView extends MainScreen implements AppListener, Runnable {
   private String result;
   private String url;
   private IconLabel titleLabel;
   private PageView description;
   private IconLabel mapImage;
   private final MapCursor cursor = new MapCursor();

   /**
    * Map page: the item's title and text above a static map, with the toolbar
    * buttons Reset, Zoom in and Zoom out and the Back key.
    */
   public MapView(final MainController app, final String title) {
      super(app, title);
      titleLabel = new IconLabel("", true, true);
      titleLabel.setFont(smallBoldFont);
      titleLabel.setBaseColor(0x00e0e0e0);
      titleLabel.resize(getCanvasWidth(), smallBoldFont.getHeight() + 4);
      titleLabel.place(0, 0);
      description = new PageView();
      description.setFont(captionFont);
      description.resize(getCanvasWidth(), (captionFont.getHeight() << 1) + 4);
      description.place(0, titleLabel.getPosY() + titleLabel.getHeight());
      mapImage = new IconLabel("", true, true);
      // The map takes whatever height is left between the caption and the toolbar; unlike the
      // widgets added below, it is not added here.
      mapImage.resize(getCanvasWidth(), toolbar.getPosY() - (description.getPosY() + description.getHeight()));
      mapImage.place(0, description.getPosY() + description.getHeight());
      // The cursor height is twice the map's top offset plus the map height: a map at y 40 that is
      // 200 high gives 280.
      cursor.resize(getCanvasWidth(), (mapImage.getPosY() << 1) + mapImage.getHeight());
      navLeft.setText("Reset");
      navMiddle.setText("Zoom in");
      navRight.setText("Zoom out");
      navLeft.setSelected(true);
      navMiddle.setSelected(true);
      navRight.setSelected(true);
      addComponent(titleLabel);
      addComponent(description);
      addComponent(toolbar);
      addComponent(toolbarBackground);
      addComponent(navLeft);
      addComponent(navMiddle);
      addComponent(navRight);
      addComponent(navBack);
   }

   /**
    * Load the map.
    */
   public final Object startLoad(final String[] titles, final String[] texts, final String[] locations, final int type) {
      // Listeners are attached here, not in the constructor, so the buttons act on this page only
      // after a load has started.
      navLeft.addListener(this);
      navMiddle.addListener(this);
      navRight.addListener(this);

      // update title
      titleLabel.setText(titles[0]);
      description.setText(texts[0]);

      // start the loader thread
      new MapLoader(this, locations, app).start();

      // The loader runs on its own thread and this returns at once, so the result is whatever was
      // stored before, or null until something sets it.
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

      // Presses before the loader has set a url do nothing.
      if(evt.getType() == 1 && evt.getSource() instanceof MenuButton && url != null) {
         final MenuButton button = (MenuButton) evt.getSource();
         // reset zoom
         if(button == navLeft) {
            // The zoom is the text between "zoom=" and "&size", so the zoom parameter must come
            // directly before the size parameter; otherwise the parse throws outside the try and
            // leaves this method. Reset always sets 13.
            old = Integer.parseInt(url.substring(url.indexOf("zoom=") + 5, url.indexOf("&size")));
            url = StringUtils.replace(url, "zoom=" + old, "zoom=" + (13));
            try {
               // The url is changed before the fetch and fetch errors are swallowed, so on failure
               // the old image stays while the url keeps the new zoom, and the next press counts
               // from there.
               Image image = Image.createImage(input = HttpFetcher.openStream(url));
               input.close();
               if(image != null) {
                  mapImage.setImages(new Image [] { image });
               }
            }
            catch(Exception e) {
            }
         }
         // zoom in
         if(button == navMiddle) {
            old = Integer.parseInt(url.substring(url.indexOf("zoom=") + 5, url.indexOf("&size")));
            // For example "zoom=13&size=..." becomes "zoom=14&size=..."; no upper bound is
            // checked.
            url = StringUtils.replace(url, "zoom=" + old, "zoom=" + (old + 1));
            try {
               Image image = Image.createImage(input = HttpFetcher.openStream(url));
               input.close();
               if(image != null) {
                  mapImage.setImages(new Image [] { image });
               }
            }
            catch(Exception e) {
            }
         }
         // zoom out
         if(button == navRight) {
            old = Integer.parseInt(url.substring(url.indexOf("zoom=") + 5, url.indexOf("&size")));
            // Zoom out lowers the value by one, e.g. 13 to 12, with no lower bound checked.
            url = StringUtils.replace(url, "zoom=" + old, "zoom=" + (old - 1));
            try {
               Image image = Image.createImage(input = HttpFetcher.openStream(url));
               input.close();
               if(image != null) {
                  mapImage.setImages(new Image [] { image });
               }
            }
            catch(Exception e) {
            }
         }
      }
      return false;
   }

   /**
    * The left soft key is the Reset button under it.
    */
   public final void onTitleHint(final String label) {
      // Builds a type-1 event with navLeft as its source, so handleEvent takes the reset branch if
      // a url is set.
      handleEvent(new Logger(navLeft, 1, null));
   }

   /**
    * Perform a menu action.
    */
   public final void onLabelChanged(final String newLabel) {
      // The map is cleared before the label is examined, so every label drops it, including one
      // that navigates back.
      mapImage.setImages(null);
      // cancel action
      if(newLabel.equals("cancel")) {
         // restore menu on cancel
         setLeftLabel("menu");
         setRightLabel("");
         removeComponent(mapImage);
      }
      else
      // clear action
      if(newLabel.equals("clear")) {
         setLeftLabel("menu");
         setRightLabel("");
         removeComponent(mapImage);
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
            // Repaints about every 100 ms until wait throws, for example on interrupt, which ends
            // the loop through the catch; a notify on this view wakes it early.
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
      // The nav buttons are painted again after the page so that they sit on top; only those still
      // added as components are drawn.
      super.paint(g);
      // draw soft label backgrounds if necessary
      if(hasComponent(navLeft)) {
         navLeft.paint(g);
      }
      if(hasComponent(navMiddle)) {
         navMiddle.paint(g);
      }
      if(hasComponent(navRight)) {
         navRight.paint(g);
      }
      if(hasComponent(navBack)) {
         navBack.paint(g);
      }
   }

   /**
    * Accessors used by the loader thread.
    */
   static String setUrl(final MapView view, final String url) {
      // The static forms take the view explicitly and return the value they were given, so a
      // caller can use them inside an expression.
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

   /**
    * The map widget as MapLoader uses it: its size is the size of the map
    * requested, and it is added to the page once the map is loaded.
    */
   final int getWidth() {
      return mapImage.getWidth();
   }

   final int getHeight() {
      return mapImage.getHeight();
   }

   final void setImages(final Image[] images) {
      mapImage.setImages(images);
   }

   final MapCursor getCursor() {
      return cursor;
   }

   final IconLabel getMap() {
      return mapImage;
   }

   final void setUrl(final String url) {
      this.url = url;
   }

   final String getUrl() {
      return url;
   }

   final void setResult(final String result) {
      this.result = result;
   }

   final String getResult() {
      return result;
   }
}

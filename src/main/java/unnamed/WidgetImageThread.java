package unnamed;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

/**
 * WidgetImageThread used to create images.
 */
final class WidgetImageThread extends Thread {
   /** The url to create the image for. */
   private final String url;

   /** The widget content page. */
   private final DetailScreen widget;

   /**
    * Constructor.
    * @param parent the parent widget
    * @param url the url to create the image for
    */
   WidgetImageThread(final DetailScreen parent, final String url) {
      // Stores the arguments; the wallpaper work runs in run.
      widget = parent;
      this.url = url;
   }

   /**
    * Execute widget load.
    */
   public final void run() {
      // set to busy
      widget.setLoading(true);

      try {
         // With an empty url the image is null, and that null still replaces the wallpaper, the
         // home background and the saved record.
         final Image image;
         // load the wallpaper if a url is given
         MainController.wallpaperImage = image = url.equals("") ? null : ImageLoader.load(url, MainController.loadSettings().cacheEnabled);
         // get the home page
         final HomeScreen home = (HomeScreen) MainScreen.app.getPage("Home");

         // set background image on the home page
         home.setBackgroundImage(image);

         // store the background image
         RecordStorage.deleteRecordsNamed("wallpaper", "");
         // Saved only after the old wallpaper records are deleted.
         RecordStorage.saveImageRecord("wallpaper", new ActionCallback(), image);

         // reload home
         MainScreen.app.showPage(home, true);
      }
      catch (Exception e) {
         // Loading is reset after this catch, so a failure never leaves the page busy.
         Logger.logError("Error @ContentPage-Thread-createImage: " + e.toString());
      }

      // reset
      widget.setLoading(false);
   }
}

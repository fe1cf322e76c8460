package unnamed;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

/**
 * Wallpaper loader class
 *
 */
final class WallpaperLoader extends Thread {

    /**
     * Wallpaper path
     */
    private final String path;
    /**
     * Parent screen
     */
    private final TemplateScreen owner;

    /**
     * Creates new wallpaper loader
     *
     * @param owner the owner screen
     * @param path the wallpaper path
     */
    WallpaperLoader(TemplateScreen owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    /**
     * Loads the wallpaper, stores it and shows the home page
     */
    public final void run() {
        // Runs off the UI thread; the owner shows loading until the end.
        owner.setLoading(true);
        try {
            // An empty path gives a null image, which is both stored and set as the home
            // background.
            final Image image = MainController.wallpaperImage = (path.equals("") ? null : ImageLoader.loadImage(path, MainController.loadSettings().cacheEnabled));
            final HomeScreen page;
            (page = (HomeScreen) MainScreen.app.getPage("Home")).setBackgroundImage(image);
            // Removes earlier wallpaper records before adding the new one.
            RecordStorage.deleteRecordsNamed("wallpaper", "");
            RecordStorage.saveImageRecord("wallpaper", new ActionCallback(), image);
            MainScreen.app.showPage(page, true);
        } catch (Exception e) {
            Logger.logError("Error @ContentPage-Thread-createImage: " + e.toString());
        }
        // Also reached after a caught exception, so loading is always cleared.
        owner.setLoading(false);
    }
}

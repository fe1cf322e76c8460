/*
 * Loads the images of a screen's carousel entries on this thread once it is started, and places
 * each image into the slide view or refresh list at the entry's index. run picks the entry list
 * from the widget's type, resolves each path and loads it. When loading yields nothing it falls
 * back to the shared pointer image, and it repaints after every entry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

final class ImageLoaderThread extends Thread {
    private final TemplateScreen screen;
    private final Widget item;

    ImageLoaderThread(TemplateScreen screen, Widget item) {
        this.screen = screen;
        this.item = item;
    }

    public final void run() {
        // ItemCarousel widgets read refreshItems; every other widget type reads slideItems.
        Vector entries = item instanceof ItemCarousel ? screen.refreshItems : screen.slideItems;
        for (int index = 0; index < entries.size(); ++index) {
            String path = ((ContentItem) entries.elementAt(index)).getPath();
            String processedPath = "";
            // Only ActionCallback entries get a path; the others keep the empty string and are
            // skipped. img/a.png becomes baseUrl followed by img/a.png, while URLs, paths starting
            // with / and empty paths pass through unchanged.
            if (entries.elementAt(index) instanceof ActionCallback) {
                // Relative paths are resolved against the base URL
                processedPath = !StringUtils.isUrl(path) && !path.startsWith("/")
                        ? path.length() == 0
                        ? path
                        : path.length() > 0
                        ? new StringBuffer().append(MainController.baseUrl).append(path).toString()
                        : ""
                        : path;
            }
            if (processedPath.equals("")) continue;
            try {
                Image image = processedPath.equals("") ? null : ImageLoader.load(processedPath, true);
                // A null result puts the pointer image at the same index, in the view that matches
                // the widget type.
                if (image == null) {
                    if (item instanceof Carousel) {
                        TemplateScreen.slideViewOf(screen).setImage(MainController.pointerImage, index);
                    }
                    if (item instanceof ItemCarousel) {
                        TemplateScreen.refreshListOf(screen).setImage(MainController.pointerImage, index);
                    }
                } else {
                    if (item instanceof Carousel) {
                        TemplateScreen.slideViewOf(screen).setImage(image, index);
                    }
                    if (item instanceof ItemCarousel) {
                        TemplateScreen.refreshListOf(screen).setImage(image, index);
                    }
                }
                screen.repaint();
            } catch (Exception exception) {
                Logger.logError(new StringBuffer().append("Error @ContentPage-Thread-createImage: ").append(processedPath).append(" - ").append(exception.toString()).toString());
            }
        }
    }
}

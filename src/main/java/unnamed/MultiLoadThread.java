package unnamed;

import java.util.Vector;

/**
 * Button tagged "multi": loads the feed at the button's url into every list of the page.
 */
final class MultiLoadThread extends Thread{
	private final TemplateScreen screen;
	private final String url;

	MultiLoadThread(TemplateScreen screen, String url){
		this.screen = screen;
		this.url = url;
	}

	public void run(){
		Vector components = new Vector();
		Vector paths = new Vector();
		// Placeholders are resolved once, with an empty search term, so every list gets the same
		// path.
		String path = screen.replacePlaceholders(url, "");

		for (int i = 0; i < screen.items.size(); i++) {
			Widget item = (Widget) screen.items.elementAt(i);
			if (item instanceof ScrollableList || item instanceof ListBox
					|| item instanceof Carousel || item instanceof ItemCarousel) {
				components.addElement(item);
				paths.addElement(path);
			}
		}

		// run() is called directly, so the requests are made on this worker thread.
		new RequestTask(MainScreen.app, screen, "item", components, paths).run();
	}
}

/*
 * a background thread that fills in the icons of a screen's list rows; it walks the screen's item
 * list and row views together by index, turns each item's relative address into a full one on
 * MainController.baseUrl, and loads an image only for rows still showing the pointer placeholder
 * or no image; each row that is handled gets its icon width set and the screen repainted, and an
 * error on one row is logged without stopping the rest
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

final class ContentImageLoader extends Thread
{
	private final TemplateScreen page;

	ContentImageLoader(TemplateScreen page) {
		this.page = page;
	}

	public final void run() {
		String filepath = null;

		Vector listItems = page.listItems;
		Vector itemViews = page.itemViews;

		// the bound comes from the row views; listItems is read at the same index, and an index it
		// lacks throws inside the try, so that row is logged and the loop moves on
		int size = itemViews.size();

		for(int ii = 0; ii < size; ii++)
		{
			try
			{
				filepath = ((ContentItem)listItems.elementAt(ii)).getUrl();
				// addresses starting "http" or "/" are kept; any other non-empty one gets baseUrl
				// in front, e.g. "a.png" becomes baseUrl + "a.png", and an empty one stays ""
				if ((!filepath.startsWith("http")) && (!filepath.startsWith("/"))) {
					filepath = filepath.length() > 0 ? new StringBuffer().append(MainController.baseUrl).append(filepath).toString() : "";
				}

				ListRow listRow = (ListRow)itemViews.elementAt(ii);

				// a row is handled when it still has the placeholder and has an address, or when
				// it has no image at all, even with an empty address
				if (((!filepath.equals("")) && (listRow.getImage() == MainController.pointerImage)) || (listRow.getImage() == null)) {
					Image tile = null;
					// no load for an empty address or one equal to baseUrl alone, so tile stays
					// null and the icon width drops to 0
					if ((!filepath.equals("")) && (!filepath.equals(MainController.baseUrl))) {
						tile = ImageLoader.load(filepath, true);
					}

					if (tile == null) {
						listRow.setIconWidth(0);
					} else {
						listRow.setImage(tile);

						// rows of alignment 1 keep a fixed icon width of 2; the others take the
						// image's own width
						if (listRow.getAlignment() == 1)
							listRow.setIconWidth(2);
						else {
							listRow.setIconWidth(tile.getWidth());
						}

					}

					// repainting per row lets each icon appear as soon as it is loaded
					page.repaint();
				}
			}
			catch (Exception e) {
				Logger.logError(new StringBuffer().append("Error @ContentPage-Thread-createImage: ").append(filepath).append("   -   ").append(e.toString()).toString());
			}
		}
	}
}

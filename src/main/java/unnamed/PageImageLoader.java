/*
 * a background thread that loads the images of a screen's column rows; it pairs feedItems and
 * rowItems by index, resolves each relative address on MainController.baseUrl, and for rows still
 * showing the pointer placeholder or no image loads the picture, sets it with offset 0 and
 * repaints
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

final class PageImageLoader extends Thread
{
	private final TemplateScreen page;

	PageImageLoader(TemplateScreen page)
	{
		this.page = page;
	}

	public final void run() {
		Vector feedItems = page.feedItems;
		Vector rowItems = page.rowItems;

		// the bound comes from rowItems; the lookups before the try are not caught, so an
		// exception there ends the thread
		for (int ii = 0; ii < rowItems.size(); ii++) {
			String filepath = ((ContentItem)feedItems.elementAt(ii)).getUrl();
			if ((!filepath.startsWith("http")) && (!filepath.startsWith("/"))) {
				filepath = filepath.length() > 0 ? new StringBuffer().append(MainController.baseUrl).append(filepath).toString() : "";
			}

			ColumnItem rowItem = (ColumnItem)rowItems.elementAt(ii);

			// unlike the list loader, an empty address skips the row even when it has no image
			if ((!filepath.equals("")) && ((rowItem.getImage() == MainController.pointerImage) || (rowItem.getImage() == null)))
			{
				Image tile = null;
				try {
					if ((!filepath.equals("")) && (!filepath.equals(MainController.baseUrl))) {
						tile = ImageLoader.load(filepath, true);
					}
					// offset and image are set even when tile is null, so the placeholder is
					// replaced by no image
					rowItem.setOffset(0);
					rowItem.setImage(tile);
					page.repaint();
				}
				catch (Exception e) {
					Logger.logError(new StringBuffer().append("Error @ContentPage-Thread-createImage: ").append(filepath).append("   -   ").append(e.toString()).toString());
				}
			}
		}
	}
}

/*
 * Searches with each InputField tagged "search", with the tag compared ignoring case. For each
 * one, in item order, its text becomes the screen's searchTerm and repopulate runs.
 */
package unnamed;

/**
 * Search-all button: searches with the text of every search-tagged field of the page.
 */
final class SearchAllThread extends Thread{
	private final TemplateScreen screen;

	SearchAllThread(TemplateScreen screen){
		this.screen = screen;
	}

	public void run(){
		boolean found = false;
		for (int i = 0; i < screen.items.size(); i++) {
			Widget field = (Widget) screen.items.elementAt(i);
			if (field instanceof InputField && field.getTag().equalsIgnoreCase("search")) {
				found = true;
				screen.searchTerm = field.getText();
				try {
					screen.repopulate();
				} catch (Exception e) {
					Logger.logError("@searchAll: " + e.toString());
					screen.setLoading(false);
				}
			}
		}
		// Without a search field, no repopulate ran, so the loading state is switched off here
		// instead.
		if (!found) {
			screen.setLoading(false);
		}
	}
}

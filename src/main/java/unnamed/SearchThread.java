package unnamed;

/**
 * Search button: takes the search term from one component of the page and
 * reloads the page's lists with what matches (TemplateScreen.layoutItems puts the
 * term into the query the button set).
 */
final class SearchThread extends Thread{
	private final TemplateScreen screen;
	private final int index;

	SearchThread(TemplateScreen screen, int componentIndex){
		this.screen = screen;
		this.index = componentIndex;
	}

	public void run(){
		// The index is the position in the page's item list taken when the thread was created.
		screen.searchTerm = ((Widget) screen.items.elementAt(index)).getText();
		try {
			screen.repopulate();
		} catch (Exception e) {
			Logger.logError("@search: " + e.toString());
			// On failure the loading state is cleared here, since no load will finish and clear
			// it.
			screen.setLoading(false);
		}
	}
}

package unnamed;

/**
 * Reloads a page's lists (getExtra(1)) in the background, for the search card
 * the home screen has just shown.
 */
final class PageLoader extends Thread {
	private final TemplateScreen page;

	PageLoader(HomeScreen home, TemplateScreen page) {
		this.page = page;
	}

	public final void run() {
		page.getExtra(1);
	}
}

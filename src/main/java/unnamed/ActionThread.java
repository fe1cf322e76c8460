package unnamed;

import com.obrora.app.MainController;

/**
 * Sends a Retweet, Reply or Favourite for the item shown on the detail page to the
 * account service, with the credentials stored for the item's page, and shows the answer.
 */
final class ActionThread extends Thread {
	private final DetailScreen screen;
	private final String action;

	ActionThread(DetailScreen screen, String action) {
		this.screen = screen;
		this.action = action;
	}

	/**
	 * The spinner is switched on before the request and off after it, on success, on an empty
	 * answer and on an exception alike.
	 */
	public final void run() {
		screen.setSpinning(true);
		try {
			String page = DetailScreen.getCollectionName(screen);
			// Credentials come from records named after the detail page, e.g. page "News" reads
			// "News_Username" and "News_Password", the records the login button writes.
			HttpFetcher.setCredentials(RecordStoreUtil.readRecord(page + "_Username"), RecordStoreUtil.readRecord(page + "_Password"));
			String reply = new HttpFetcher(MainScreen.app).post(MainController.baseUrl + "api/post?action=" + action
					+ "&title=" + StringUtils.encode(screen.getTitle()) + "&url=" + StringUtils.encode(DetailScreen.getUrl(screen)), null);
			// A null or empty reply shows a fixed apology, so the user never gets a blank message.
			MainScreen.app.showInfo(reply == null || reply.equals("") ? "Sorry. No response. Please try again later." : reply);
		} catch (Exception e) {
			Logger.logError("@" + action + ": " + e.toString());
			MainScreen.app.showInfo("Sorry. A problem occured while sending information. ");
		}
		screen.setSpinning(false);
	}
}

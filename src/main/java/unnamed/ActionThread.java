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

	public final void run() {
		screen.setSpinning(true);
		try {
			String page = DetailScreen.getCollectionName(screen);
			HttpFetcher.setCredentials(RecordStoreUtil.readRecord(page + "_Username"), RecordStoreUtil.readRecord(page + "_Password"));
			String reply = new HttpFetcher(MainScreen.app).post(MainController.baseUrl + "api/post?action=" + action
					+ "&title=" + encode(screen.getTitle()) + "&url=" + encode(DetailScreen.getUrl(screen)), null);
			MainScreen.app.showInfo(reply == null || reply.equals("") ? "Sorry. No response. Please try again later." : reply);
		} catch (Exception e) {
			Logger.logError("@" + action + ": " + e.toString());
			MainScreen.app.showInfo("Sorry. A problem occured while sending information. ");
		}
		screen.setSpinning(false);
	}

	// Escapes a query parameter's value, each character as its own byte
	private static String encode(String value) {
		StringBuffer encoded = new StringBuffer();
		value = String.valueOf(value);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				encoded.append(c);
			} else {
				encoded.append('%').append(Integer.toHexString(0x100 | (c & 0xFF)).substring(1).toUpperCase());
			}
		}
		return encoded.toString();
	}
}

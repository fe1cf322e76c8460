package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Job 8: a page's stored credentials go with its feed requests; a feed that fails shows the network error. */
public class FeedAccessTest {
	@Test
	public void storedCredentialsAreSentAndAFailedFeedShowsTheError() throws Exception {
		Emulator.start();
		final ScrollableList news = (ScrollableList) Emulator.find(Emulator.screen(), "News");
		// Waits for Home's own feed first, so the handler below only sees the Feeds page's
		// request.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return news.getItemCount() > 0; // Home has had its feed
			}
		});
		// Credentials are stored under the page name, Feeds, before the page opens.
		RecordStoreUtil.writeRecord("Feeds_Username", "0711");
		RecordStoreUtil.writeRecord("Feeds_Password", "secret");
		final Vector auth = new Vector();
		Emulator.server.createContext("/m/onestop/feeds/news.xml", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// valueOf turns a missing header into the text "null", so the check below fails
				// instead of the handler throwing.
				auth.addElement(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
				ex.sendResponseHeaders(404, -1); // the feed is gone
				ex.close();
			}
		});
		// false because the page is not expected to fill, since its feed fails.
		Emulator.open("Feeds", false);
		final Screen[] dialog = new Screen[1];
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				dialog[0] = Emulator.screen();
				return dialog[0] instanceof DialogPage;
			}
		});
		// Basic auth sends user:password in Base64, here 0711:secret.
		assertTrue(auth.contains("Basic " + java.util.Base64.getEncoder().encodeToString("0711:secret".getBytes())));
		java.lang.reflect.Field view = DialogPage.class.getDeclaredField("view");
		view.setAccessible(true);
		// The dialog's text must carry the network error.
		assertTrue(((PageView) view.get(dialog[0])).getText().indexOf("could not connect") > 0);
		// a feed that is not there is no refusal: the stored credentials stay
		assertEquals("0711", RecordStoreUtil.readRecord("Feeds_Username"));
	}
}

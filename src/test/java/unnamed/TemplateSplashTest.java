package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Jobs 7-10 and 12: the Feeds and Today pages, opened from Home as a user opens them. */
/** Job 12: a page with a splash, opened from Home. */
public class TemplateSplashTest {
	/** Job 12: Today's splash hides the toolbar until its data arrive. */
	@Test
	public void job12SplashHidesTheToolbarUntilTheDataArrive() throws Exception {
		Emulator.start();
		// the first data source answers late, as on a slow network
		Emulator.server.createContext("/m/onestop/pages/stocks.txt", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// The 1.5 s delay keeps the splash up long enough for the first wait to see
					// it.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				byte[] text = "The index gained two points in a calm session.".getBytes();
				// The length sent must match the bytes written after it.
				ex.sendResponseHeaders(200, text.length);
				ex.getResponseBody().write(text);
				ex.close();
			}
		});
		final TemplateScreen today = Emulator.open("Today", false);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// While the splash shows, the toolbar is not on the screen.
				return today.getMenu().containsTag("splash") && !today.hasComponent(today.toolbar);
			}
		});
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Once the data arrive, the splash is gone and both the toolbar and the left
				// navigation are back.
				return !today.getMenu().containsTag("splash") && today.hasComponent(today.toolbar)
						&& today.hasComponent(today.navLeft);
			}
		});
		// Removed so that requests made after this test do not meet the slow handler.
		Emulator.server.removeContext("/m/onestop/pages/stocks.txt");
		Emulator.close(today);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Job 13: a News row on Home opens on TextPage with its title, fetched text, ad banner, scrolling and links. */
public class ItemDetailTest {
	@Test
	public void newsRowOpensOnTextPageAndItsLinkOpens() throws Exception {
		// Taken before start. The final wait relies on this vector growing when the phone is asked
		// to open a URL.
		final Vector opened = Emulator.requests();
		Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// All four rows must be present, or the three DOWN presses below land on a
				// different row.
				return newsRows(home) == 4;
			}
		});
		key(Canvas.UP); // from Settings up to the News table
		for (int i = 0; i < 3; i++) {
			key(Canvas.DOWN); // to the 4th row, "Market report", whose text is a URL
		}
		Emulator.fire();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The ad banner's image arrives last, so waiting for it means the page is built
				// before its parts are checked.
				return Emulator.screen() instanceof DetailScreen
						&& DetailScreen.getActionMenu((DetailScreen) Emulator.screen()).getImage() != null;
			}
		});
		DetailScreen page = (DetailScreen) Emulator.screen();
		PageView text = DetailScreen.getStatusText(page);
		assertEquals("Market report", DetailScreen.getLoadingLabel(page).getText());
		assertTrue(text.getText().startsWith("Market report for the week."));
		assertTrue(!DetailScreen.getPopup(page).getChildren().contains(text)); // drawn once, as the slider's player
		assertEquals("http://ads.example:8080/ad?type=redirect&widget=Home", DetailScreen.getActionMenu(page).getSubtext());

		// Five DOWN presses move the text's top line and leave the link line selected.
		for (int i = 0; i < 5; i++) {
			key(Canvas.DOWN);
		}
		assertTrue(text.getTopLine() > 0);
		Emulator.fire(); // the link line is selected
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !opened.isEmpty();
			}
		});
		// The phone is asked for the redirect address, which ends in "?u=" followed by the link,
		// not for the link itself.
		assertTrue(((String) opened.lastElement()).endsWith("?u=http://apps.example/m/onestop/pages/stocks.txt"));
	}

	@Test(timeout = 20000)
	public void textPaneKeepsItsLastCharacterAndDrawsAWrappedLinkOnItsLines() throws Exception {
		Emulator.start();
		PageView text = new PageView();
		text.resize(168, 120);
		text.setText("7");
		// A one-character text must still make one line, so its last character is not dropped.
		assertEquals(1, text.getLineCount());
		// the link runs past the line's end: each line is drawn once, on its own line
		text.setText("Full prices: http://apps.example/m/onestop/pages/stocks.txt");
		Emulator.waitForTextParse(); // the link thread sets the same link fields that paint uses
		final Vector drawn = new Vector();
		text.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				// Empty strings are skipped so that only lines of text are counted.
				if (s.length() > 0) {
					drawn.addElement(y + ":" + s);
				}
			}
		});
		String[] lines = PageView.getLines(text);
		assertEquals(3, lines.length);
		// The first drawn y is the top, and each next line sits one font height lower. For
		// example, a top of 2 and a height of 14 give 2, 16 and 30.
		int y = Integer.parseInt(((String) drawn.elementAt(0)).substring(0, ((String) drawn.elementAt(0)).indexOf(':')));
		Vector expected = new Vector();
		for (int i = 0; i < lines.length; i++) {
			expected.addElement((y + i * text.font.getHeight()) + ":" + lines[i]);
		}
		assertEquals(expected, drawn);
		// a pane too narrow for any character still wraps its text, a character a line
		text.resize(6, 120);
		text.setText("ab");
		assertEquals(2, text.getLineCount());
	}

	/**
	 * This counts the aux items of the first ScrollableList. It returns 0 until the list exists,
	 * so the caller's wait keeps polling.
	 */
	private static int newsRows(HomeScreen home) {
		for (int i = 0; i < home.menu.getChildren().size(); i++) {
			Widget w = (Widget) home.menu.getChildren().elementAt(i);
			if (w instanceof ScrollableList) {
				return ((ScrollableList) w).getAuxItems().size();
			}
		}
		return 0;
	}

	private static void key(int action) {
		// press takes raw key codes, so the game action is turned into this canvas's code.
		Emulator.press(Emulator.canvas().getKeyCode(action));
	}

	@Test
	public void anImageLinkShowsOnItsOwnLineOnly() throws Exception {
		Emulator.start();
		PageView pane = new PageView();
		pane.setSize(240, 200);
		pane.setText("Chart of the week:\nhttp://apps.example/i/c.png\nPrices held steady.");
		Emulator.waitForTextParse();
		// Only the second line, index 1, is an image link, so the cache holds that key alone.
		assertEquals("[1]", PageView.getImageCache(pane).keySet().toString());
	}
}

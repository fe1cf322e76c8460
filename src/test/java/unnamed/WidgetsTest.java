package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;

import com.obrora.app.MainController;

/**
 * Job 24: each widget of a page built from a template does, under keys and the pointer as MainCanvas hands
 * them on, what it draws and handles, and sends the events its screen acts on. The pages are vendor
 * templates served by the content-server stand-in (stubs/data/vendor.example/.../Widgets?.xml).
 */
public class WidgetsTest {
	private final Vector events = new Vector();
	private final AppListener recorder = new AppListener() {
		public boolean handleEvent(Logger e) {
			// Each entry reads as "Class:type", with getCount giving the type.
			events.addElement(((Widget) e.getValue()).getClass().getSimpleName() + ":" + e.getCount());
			return false;
		}
	};

	/** Opens the page as Home's vendor pages open (addCard, template load, show) and records its widgets' events. */
	private TemplateScreen open(final String name) throws Exception {
		MainController app = Emulator.start();
		app.addCard(name, "http://vendor.example/m/widgetapp/res/templates/" + name + ".xml", null, new String[0],
				new String[0], null, 8437824, 1);
		final TemplateScreen page = (TemplateScreen) app.getPage(name);
		MainController.imageCache.update(page, null, null);
		app.showPage(page, true);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The template is built in the background. Children on the menu mean it is ready.
				return page.menu.getChildren().size() > 0;
			}
		});
		// Listeners go on after the build, once the widgets exist.
		for (int i = 0; i < page.items.size(); i++) {
			((Widget) page.items.elementAt(i)).addListener(recorder);
		}
		return page;
	}

	/** The events recorded since the last call, as "Class:type". */
	private String events() {
		String s = events.toString();
		// Cleared, so each call returns only the events since the last one.
		events.removeAllElements();
		return s;
	}

	private static void key(int action) {
		// Game actions go in as the canvas's own key codes, the way a device key arrives.
		Emulator.press(Emulator.canvas().getKeyCode(action));
	}

	private static void swipe(int x0, int y0, int x1, int y1) {
		DisplayAccess c = Emulator.display(); // each event handled before the next: a queued drag is merged into the next
		c.pointerPressed(x0, y0);
		Emulator.handled();
		// The midpoint drag gives the widget a move between the press and the end point.
		c.pointerDragged((x0 + x1) / 2, (y0 + y1) / 2);
		Emulator.handled();
		c.pointerDragged(x1, y1);
		Emulator.handled();
		c.pointerReleased(x1, y1);
		Emulator.handled();
	}

	/** Waits for the cover flow's rotation (100 ms steps) to bring the item to the centre. */
	private static void centre(final ItemCarousel c, final int index) throws InterruptedException {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// A null timer means the rotation has stopped at the index, not just passed it.
				return c.getCenterIndex() == index && c.timer == null;
			}
		});
	}

	/** Waits for the slide animation (500 ms) to end: the carousel takes no new step while one runs. */
	private static void settle(final Carousel c) throws InterruptedException {
		// The 600 ms sleep covers the 500 ms slide, and the wait then covers a later finish.
		Thread.sleep(600);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !c.busy;
			}
		});
	}

	/** Paints the widget on a white image of its size and counts the pixels that are not white. */
	private static int inked(Widget w, int width, int height) {
		Image image = Image.createImage(width, height);
		w.paint(image.getGraphics());
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		int n = 0;
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is masked off; only the colour counts.
			n += (pixels[i] & 0xffffff) != 0xffffff ? 1 : 0;
		}
		return n;
	}

	@Test
	public void carouselKeepsItsLabelsItemsAndOverlayInStep() throws Exception {
		Emulator.start();
		Image white = Image.createImage(20, 20);
		// labels given to the constructor have captions (style 8) as added ones do; setCurrentIndex goes the whole way
		Carousel slides = new Carousel("s", new String[] { "One", "Two" }, new Image[] { white, white, white });
		slides.gradientDirection = 8;
		slides.setSize(100, 40);
		slides.addLabel("Three");
		// Index 2 is the label added after construction, backed by the third image.
		slides.setCurrentIndex(2);
		assertEquals(2, slides.getCurrentIndex());
		assertTrue(inked(slides, 100, 40) > 0);
		// items added to a carousel built without them are kept; clear lets go of them
		Carousel pages = new Carousel("p", new String[0], null);
		ItemGroup page = new ItemGroup("Page");
		pages.addItem(page);
		assertSame(page, pages.getItems()[0]);
		pages.clear();
		assertEquals(0, pages.getChildCount());
		// the overlay of a carousel lower on the screen is drawn inside it
		Carousel panel = new Carousel("o", new String[] { "", "" }, new ItemGroup[] { new ItemGroup("a"),
				new Carousel("in", new String[0], new ItemGroup[0]) });
		panel.setSize(100, 40);
		// At y 60 with its overlay at 40, the carousel reaches y 100, so the image painted on is
		// 100 high.
		panel.setPosition(0, 60);
		panel.showOverlayAt(true, 10, 40);
		panel.resetOrientation(0);
		panel.scrollBy(1, 0);
		assertTrue(inked(panel, 100, 100) > 0);
		// the cover flow's captions given to the constructor are drawn (white, on its dark page)
		ItemCarousel covers = new ItemCarousel("c", new String[] { "Caption" }, new Image[] { white });
		covers.setSize(100, 100);
		Image image = Image.createImage(100, 100);
		// A new Graphics draws in black, so this darkens the whole image and the white caption
		// stands out.
		image.getGraphics().fillRect(0, 0, 100, 100);
		covers.paint(image.getGraphics());
		int[] row = new int[100 * 15];
		// The bottom 15 rows, 85..99, where the caption is drawn.
		image.getRGB(row, 0, 100, 0, 85, 100, 15);
		int lit = 0;
		for (int i = 0; i < row.length; i++) {
			// Any pixel that is not black counts as caption ink.
			lit += (row[i] & 0xffffff) != 0 ? 1 : 0;
		}
		assertTrue(lit > 0);
	}

	@Test
	public void choiceAndScreenLetGoOfWhatIsGone() throws Exception {
		Emulator.start();
		Image box = Image.createImage(8, 8);
		// Choice: the second item chosen by a swipe, then a shorter list: a press checks its one item
		CheckListItem choice = new CheckListItem(box, box, new String[] { "Red", "Green" });
		choice.onPointerReleased(10, 50);
		choice.onPointerReleased(10, 40);
		choice.setText("Blue");
		choice.onPointerPressed(10, 40);
		choice.onPointerPressed(10, 40);
		assertEquals("Blue", choice.getText());
		// Screen: its background colour is the one set; removing its only focusable widget leaves no focus
		Screen screen = new Screen(Emulator.canvas(), "t");
		screen.setBackgroundColor(0x123456);
		Image image = Image.createImage(4, 4);
		screen.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// Alpha is masked off; only the background colour is compared.
		assertEquals(0x123456, pixel[0] & 0xffffff);
		Widget only = new Widget();
		only.setSelected(true);
		screen.addComponent(only);
		screen.removeComponent(only);
		// The focus must not stay on a removed widget.
		assertNull(screen.getFocused());
	}

	/** The colour at x, y of the widget painted alone on a white screen-sized image. */
	private static int pixel(Widget w, int x, int y) {
		// A new mutable image starts white, so any other colour comes from the paint.
		Image shot = Image.createImage(240, 320);
		w.paint(shot.getGraphics());
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void carouselPagesAndCoverFlowRotatesAndOpens() throws Exception {
		TemplateScreen page = open("WidgetsA");
		final Carousel slides = (Carousel) page.menu.getChildren().elementAt(0);
		final ItemCarousel covers = (ItemCarousel) page.menu.getChildren().elementAt(1);
		// Carousel: RIGHT pages on up to the last page, a tap in the left arrow zone pages back,
		// a swipe to the left only pages on, a tap on the page asks the screen to open it (type 5)
		key(Canvas.RIGHT);
		settle(slides);
		key(Canvas.RIGHT);
		settle(slides);
		key(Canvas.RIGHT);
		assertEquals(2, slides.getCurrentIndex());
		settle(slides);
		// x 12 lies in the left arrow zone.
		Emulator.tap(12, 150);
		assertEquals(1, slides.getCurrentIndex());
		settle(slides);
		// The leftward swipe pages from 1 to 2 and sends no event.
		swipe(120, 150, 80, 150);
		assertEquals(2, slides.getCurrentIndex());
		assertEquals("[]", events());
		settle(slides);
		Emulator.tap(90, 150);
		// Type 5 asks the screen to open the page.
		assertEquals("[Carousel:5]", events());
		// ItemCarousel (filled from the news feed): DOWN focuses it (the tap left the focus on the page,
		// so the first DOWN goes back to the SlideMenu), LEFT/RIGHT and swipes rotate it
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertSame(covers, page.menu.getFocused());
		// Three covers, one for each item of the news feed.
		assertEquals(3, covers.getSize());
		// LEFT brings index 1 to the centre, and RIGHT brings 0 back.
		key(Canvas.LEFT);
		centre(covers, 1);
		key(Canvas.RIGHT);
		centre(covers, 0);
		// Each leftward swipe rotates one step.
		swipe(120, 60, 60, 60);
		centre(covers, 1);
		swipe(120, 60, 60, 60);
		centre(covers, 2);
		// Rotating sends no event; only FIRE does.
		assertEquals("[]", events());
		// FIRE selects the centre item: the screen opens it on the detail page
		Emulator.fire();
		assertEquals("[ItemCarousel:1]", events());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("City park reopens");
			}
		});
	}

	@Test
	public void tableAndListBoxSelectAndScrollChatListPassesFocusOn() throws Exception {
		TemplateScreen page = open("WidgetsB");
		final ScrollableList table = (ScrollableList) page.menu.getChildren().elementAt(0);
		ListBox panels = (ListBox) page.menu.getChildren().elementAt(1);
		ChatList chat = (ChatList) page.menu.getChildren().elementAt(2);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The table fills from its source in the background. Three rows mean it has
				// loaded.
				return table.getItemCount() == 3;
			}
		});
		// Table (2 visible rows of 3): keys move the selection (type 3), past the last row focus moves on
		key(Canvas.UP);
		assertSame(table, page.menu.getFocused());
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertEquals(2, table.getSelectedRow());
		// The DOWN past the last row moves focus to the ListBox and sends nothing, so only the two
		// row moves are recorded.
		key(Canvas.DOWN);
		assertSame(panels, page.menu.getFocused());
		assertEquals("[ScrollableList:3, ScrollableList:3]", events());
		key(Canvas.UP);
		key(Canvas.UP);
		key(Canvas.UP);
		assertEquals(0, table.getSelectedRow());
		// a swipe up scrolls it; a tap selects the row hit and the screen opens that item
		swipe(60, 60, 60, 40);
		assertEquals(2, table.getSelectedRow());
		// Drops the swipe's events before the tap.
		events();
		// y 30 hits the first row.
		Emulator.tap(60, 30);
		assertEquals(0, table.getSelectedRow());
		assertEquals("[ScrollableList:3, ScrollableList:1]", events());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen().getTitle().equals("Rains expected in Nairobi");
			}
		});
		// Back on the template page after its detail page.
		MainScreen.getApp().showPage(page, false);
		// ListBox (rows R1..R3, 2 visible): DOWN moves through the rows, then on to the ChatList
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertSame(panels, page.menu.getFocused());
		// Drops the events of the moves onto the ListBox.
		events();
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertEquals(2, panels.getCurrentIndex());
		assertEquals("R3", panels.getFocused().getText());
		assertEquals("[ListBox:3, ListBox:3]", events());
		// a tap selects the visible row hit (the window starts at R2) and clicks it
		Emulator.tap(60, 95);
		assertEquals(1, panels.getCurrentIndex());
		assertEquals("[ListBox:3, ListBox:1]", events());
		// past the last row the empty ChatList takes the focus and keeps it quietly
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		assertSame(chat, page.menu.getFocused());
		key(Canvas.DOWN);
		assertSame(chat, page.menu.getFocused());
		// Only the move onto R3 is recorded. Passing the focus to the ChatList and the DOWN it
		// keeps send nothing.
		assertEquals("[ListBox:3]", events());
	}

	@Test
	public void tabsChoiceTextFieldAndButton() throws Exception {
		TemplateScreen page = open("WidgetsC");
		TabBar tabs = (TabBar) page.menu.getChildren().elementAt(0);
		CheckListItem choice = (CheckListItem) page.menu.getChildren().elementAt(1);
		InputField field = (InputField) page.menu.getChildren().elementAt(2);
		MenuButton button = (MenuButton) page.menu.getChildren().elementAt(3);
		// TabBar: RIGHT/LEFT switch tabs with the tab's name (type 0); a tap on a tab switches silently
		key(Canvas.RIGHT);
		key(Canvas.RIGHT);
		assertEquals(1, tabs.getSelectedTab());
		key(Canvas.LEFT);
		assertEquals(0, tabs.getSelectedTab());
		// Of the three keys, one leaves the tab as it is and sends nothing.
		assertEquals("[TabBar:0, TabBar:0]", events());
		// x 130 lies on the second tab.
		Emulator.tap(130, 26);
		assertEquals(1, tabs.getSelectedTab());
		assertEquals("[]", events());
		// a drag in the bar's band just past its right edge picks the last tab; a bar of one tab paints
		tabs.onPointerDragged(238, 26);
		assertEquals(1, tabs.getSelectedTab());
		tabs.setTabCount(1, false);
		// The colour returned is unused; painting a one-tab bar only has to complete.
		pixel(tabs, 0, 0);
		tabs.setTabCount(2, false);
		// Choice: a press toggles the item (type 0 checked), the release opens the native List of its items
		key(Canvas.DOWN);
		assertSame(choice, page.menu.getFocused());
		Emulator.tap(40, 82);
		assertEquals("Red", choice.getText());
		// Press, then release: type 0 checks the item, type 5 opens the native List.
		assertEquals("[CheckListItem:0, CheckListItem:5]", events());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return MainScreen.getApp().getDisplay().getCurrent() instanceof List;
			}
		});
		List list = (List) MainScreen.getApp().getDisplay().getCurrent();
		assertEquals(2, list.size());
		assertEquals("Green", list.getString(1));
		// The canvas is put back so later keys reach the page.
		MainScreen.getApp().getDisplay().setCurrent(Emulator.canvas());
		// TextField: multi-tap (2 2 = b, 3 = d, 4 4 4 = i), * deletes, LEFT moves the cursor, # upper case
		key(Canvas.DOWN);
		assertSame(field, page.menu.getFocused());
		Emulator.press(Canvas.KEY_NUM2);
		Emulator.press(Canvas.KEY_NUM2);
		// The 700 ms pause ends the multi-tap wait, so the next key starts a new letter.
		Thread.sleep(700);
		Emulator.press(Canvas.KEY_NUM3);
		Thread.sleep(700);
		Emulator.press(Canvas.KEY_NUM4);
		Emulator.press(Canvas.KEY_NUM4);
		// The third press of 4 cycles g, h, i.
		Emulator.press(Canvas.KEY_NUM4);
		assertEquals("bdi", field.getText());
		// The * deletes the i. LEFT then puts the cursor between b and d, # sets upper case, and 5
		// gives J.
		Emulator.press(Canvas.KEY_STAR);
		key(Canvas.LEFT);
		Emulator.press(Canvas.KEY_POUND);
		Emulator.press(Canvas.KEY_NUM5);
		assertEquals("bJd", field.getText());
		Emulator.press('!'); // a key with its own character types it, before any letter key too
		assertEquals("bJ!d", field.getText());
		// Key code 10 makes the field send type 2.
		Emulator.press(10);
		assertEquals("[InputField:2]", events());
		// a text longer than the field scrolls; LEFT brings the cursor back to its start
		for (int i = 0; i < 40; i++) {
			// With no pause, each change of key commits a letter: the 4 letters of "bJ!d" plus 40
			// give 44.
			Emulator.press(i % 2 == 0 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM3);
		}
		String typed = field.getText();
		assertEquals(44, typed.length());
		for (int i = 0; i < 43; i++) {
			key(Canvas.LEFT);
		}
		// LEFT also acts as backspace on a prompt. Here it must only move the cursor, so the text
		// and the focus stay.
		assertEquals(typed, field.getText());
		assertSame(field, page.menu.getFocused());
		// RIGHT to the end scrolls it again; a shorter text written back by the TextBox shows from its start
		for (int i = 0; i < 43; i++) {
			key(Canvas.RIGHT);
		}
		// FIRE opens the TextBox, and Ok writes its text back to the field.
		Emulator.fire();
		((TextBox) Forms.shown(TextBox.class)).setString("Ann");
		Forms.command("Ok");
		assertEquals("[InputField:5]", events());
		final StringBuffer shown = new StringBuffer();
		// Only drawChars is captured, so the buffer holds exactly the text the field draws.
		field.paint(new Graphics() {
			public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
				shown.append(data, offset, length);
			}
		});
		// "Ann" shows from its first letter, not scrolled as the long text was.
		assertEquals("Ann", shown.toString());
		// backspace (LEFT) clears a prompt that starts with "search", not a text that only holds the word
		Emulator.fire();
		((TextBox) Forms.shown(TextBox.class)).setString("Ann's search");
		Forms.command("Ok");
		key(Canvas.LEFT);
		// The text holds "search" but does not start with it, so LEFT leaves it whole.
		assertEquals("Ann's search", field.getText());
		assertEquals("[InputField:5]", events());
		// Button: the press is type 0, the release type 1, on which the screen opens the page it names, and loads
		// it when Home's Add left it unloaded (HomeScreen.loadWidgets adds a card for each item added to Home)
		MainScreen.getApp().removePage("WidgetsD");
		// The page is removed and added again, so WidgetsD is a card that is not yet loaded.
		MainScreen.getApp().addCard("WidgetsD", "http://vendor.example/m/widgetapp/res/templates/WidgetsD.xml", null,
				new String[0], new String[0], null, 8437824, 1);
		// The point x 20, y 156 lies on the button.
		Emulator.display().pointerPressed(20, 156);
		Emulator.handled();
		// The pressed state holds between press and release.
		assertTrue(button.isPressed());
		Emulator.display().pointerReleased(20, 156);
		Emulator.handled();
		assertEquals("[MenuButton:0, MenuButton:1]", events());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// A title of WidgetsD together with built children shows the page was loaded as
				// well as shown.
				return Emulator.screen().getTitle().equals("WidgetsD") && ((TemplateScreen) Emulator.screen()).menu.getChildren().size() > 0;
			}
		});
	}

	@Test
	public void textPaneScrollsAndOpensItsLinkMovieAnimates() throws Exception {
		TemplateScreen page = open("WidgetsD");
		SpriteAnimator movie = (SpriteAnimator) page.menu.getChildren().elementAt(1);
		final Widget hello = (Widget) movie.getChildren().elementAt(0);
		PageView text = null;
		for (int i = 0; i < page.items.size(); i++) {
			if (page.items.elementAt(i) instanceof PageView) {
				text = (PageView) page.items.elementAt(i);
			}
		}
		// Movie: the label slides along its frame steps by itself
		final int y0 = hello.getPosY();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hello.getPosY() != y0;
			}
		});
		// the speeds place the frames' start (100: the right edge, 50: half way down); a frame given an image
		// strip draws it, one with neither image nor widget draws nothing; a movie set not to loop stops
		movie.setSpeedX(100);
		movie.setSpeedY(50);
		movie.onUpdate();
		// A speed of 100 in X puts the start at x + width.
		assertEquals(movie.getPosX() + movie.getWidth(), SpriteAnimator.getOffsetX(movie));
		// A speed of 50 in Y puts the start at (y + height) / 2.
		assertEquals((movie.getPosY() + movie.getHeight()) / 2, SpriteAnimator.getOffsetY(movie));
		Image strip = Image.createImage(4, 4);
		Graphics sg = strip.getGraphics();
		sg.setColor(0xFF0000);
		sg.fillRect(0, 0, 4, 4);
		// Places the frame 6 pixels above the movie's bottom, measured from the Y start offset.
		int top = movie.getPosY() + movie.getHeight() - 6 - SpriteAnimator.getOffsetY(movie);
		movie.addFrame(movie.getFrameCount(), null, strip, null, "", new int[][] { { 0 } }, 75, top, -1, 1000, false);
		movie.addFrame(movie.getFrameCount(), null, null, null, "", new int[][] { { 0 } }, 75, top, -1, 1000, false);
		// The point three quarters across and 4 above the bottom falls in the red strip. The empty
		// frame added after it draws nothing over it.
		assertEquals(0xFF0000, pixel(movie, movie.getPosX() + movie.getWidth() * 3 / 4, movie.getPosY() + movie.getHeight() - 4));
		movie.setLooping(false);
		movie.setDelay(10);
		for (int i = 0; i < 12; i++) {
			movie.advanceFrame();
		}
		// Twelve steps without looping reach the end, so every later step returns false.
		for (int i = 0; i < 12; i++) {
			assertFalse(movie.advanceFrame());
		}
		// ScrollView with its TextPane: DOWN/UP scroll by lines, a swipe up scrolls down
		assertTrue(text.getLineCount() > 4);
		Emulator.waitForTextParse(); // the pane's links have been looked over in the background
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		// Each key scrolls one line.
		assertEquals(2, text.getTopLine());
		key(Canvas.UP);
		key(Canvas.UP);
		assertEquals(0, text.getTopLine());
		// FIRE clicks the link (type 1), which the screen opens through the platform
		Emulator.fire();
		assertEquals("[PageView:1]", events());
		assertEquals("http://apps.example/m/onestop/pages/park.txt", text.getHref());
		swipe(60, 70, 60, 40);
		// A swipe up of 30 from the top scrolls one line.
		assertEquals(1, text.getTopLine());
		// a ScrollView laid out before its TextPane is attached
		PlaybackSlider empty = new PlaybackSlider("Empty", null, null, null);
		// Laying out with no TextPane attached must not throw.
		empty.resize(100, 60);
		empty.place(4, 4);
	}

	@Test
	public void gradientDividersAndPressedButtonPaint() throws Exception {
		Emulator.start();
		// a rounded widget with a vertical gradient fills each column to its bottom
		Widget box = new Widget();
		box.setRounded(true);
		box.setGradientEnabled(true);
		box.setGradientDirection(1);
		box.setNormalColor(0x0000FF);
		box.setSelectedColor(0x00FF00);
		box.setPosition(10, 10);
		box.setSize(40, 20);
		// The box spans y 10..29, so row 27 lies near its bottom and still holds the normal
		// colour.
		assertEquals(0x0000FF, pixel(box, 20, 27));
		// a caption with dividers (a balloon row's) draws them just below it
		IconLabel caption = new IconLabel("", false);
		caption.showDividers = true;
		caption.setPosition(10, 10);
		caption.setSize(40, 20);
		// The caption spans y 10..29, so row 30 is the first row below it.
		assertEquals(0x606060, pixel(caption, 20, 30));
		// a rounded gradient button painted, then pressed, fills from its selected colour
		HighlightButton button = new HighlightButton();
		button.setRounded(true);
		button.setCornerRadius(16);
		button.setNormalColor(0x0000FF);
		button.setSelectedColor(0xFF0000);
		button.setPressedColor(0xFF0000);
		button.setPosition(10, 10);
		button.setSize(40, 20);
		// The first paint is unpressed and its colour is unused. The check is that pressing
		// changes what the next paint fills.
		pixel(button, 11, 11);
		button.setPressed(true);
		assertEquals(0xFF0000, pixel(button, 11, 11));
	}
}

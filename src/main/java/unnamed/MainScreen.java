/*
 * Builds a full-canvas screen with a tiled wallpaper, a two-strip toolbar along the bottom, four
 * navigation buttons on that toolbar, and a content carousel. layoutItems fills the carousel with
 * a grid of icon buttons, one per ContentItem, and the carousel is the second page of an options
 * carousel. When a key or event reaches a focused InputField or CheckListItem, the screen hands
 * over to a native TextBox or List, and that editor's command handler receives both the screen and
 * the item. sizeChanged repeats the constructor's and layoutItems' geometry for the new size. The
 * controller and the busy and progress flags are static, so every screen shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.obrora.app.MainController;

public class MainScreen extends Screen implements AppListener {

	protected Vector items;
	/**
	 * Static, so every MainScreen shares the controller passed to the most recent constructor, and
	 * getApp returns that one.
	 */
	protected static MainController app;
	protected ItemGroup menu;
	protected Widget toolbar, toolbarBackground;
	protected Widget wallpaper;
	protected InputField overlay;
	protected MenuButton navLeft, navMiddle, navRight, navBack;
	protected TextBox textBox;
	protected List listBox;

	protected Carousel optionsPanel;
	protected Carousel contentPanel;

	protected static int defaultPadding;
	protected static int defaultMargin;

	/**
	 * Static, so the busy and progress flags are shared by all screens: turning the indicator on
	 * for one screen shows it on any other that paints.
	 */
	protected static boolean busyIndicatorVisible;
	protected static boolean progressVisible;
	protected int scrollOffset;
	protected int pageIndex;
	private Image busyImage;
	private Image progressImage;
	protected Image backgroundImage2, rotatingImage;
	protected ImageLoader imageLoader;
	/**
	 * Holds the grid offset passed to the last layoutItems call; sizeChanged reuses it so a resize
	 * keeps the grid at the same vertical offset.
	 */
	private int scrollPos;

	/**
	 * Sets the shared margin and padding, which stay 0 until this runs.
	 */
	public static void initialize() {
		defaultMargin = 5;
		defaultPadding = 5;
	}

	public MainScreen(MainController application, String label) {
		super(application.getCanvas(), label);

		items = new Vector();

		app = application;

		setLeftLabel("");
		setRightLabel("");

		menu = new ItemGroup("Ct");
		menu.resize(getCanvasWidth(), getCanvasHeight());
		menu.setSelected(true);

		imageLoader = new ImageLoader();

		// A key code of 0 means the base screen set none, so the controller's soft key codes fill
		// in.
		if (leftKey == 0) {
			leftKey = MainController.softKeyLeft;
		}
		if (rightKey == 0) {
			rightKey = MainController.softKeyRight;
		}
		if (selectAction == 0) {
			selectAction = MainController.softKeyMenu;
		}

		setBackgroundColor(0x0080C040);

		backgroundImage2 = ImageLoader.load("/res/mozilla_blu.png", true);

		rotatingImage = ImageLoader.load("/res/bigrotation2.png", true);

		toolbar = new Widget();
		toolbar.setNormalColor(0x00151515);
		toolbar.setSelectedColor(toolbar.getNormalColor());
		toolbar.setPressedColor(0x00202020);
		toolbar.setGradientEnabled(true);
		toolbar.setFlatFill(true);
		// The toolbar and its background form two equal strips that fill the bottom 2*H/22 pixels.
		// For a 320-high canvas each strip is 14 high, the toolbar at y 292 and the background at
		// 306, and a width of W+3 at x -2 overhangs both side edges.
		toolbar.resize(getCanvasWidth() + 3, getCanvasHeight() / 22);
		toolbar.place(-2, getCanvasHeight() - (toolbar.getHeight() << 1));

		toolbarBackground = new Widget();
		toolbarBackground.setNormalColor(0x00080808);
		toolbarBackground.setSelectedColor(toolbarBackground.getNormalColor());
		toolbarBackground.setPressedColor(0x00131313);
		toolbarBackground.setGradientEnabled(true);
		toolbarBackground.setFlatFill(true);
		toolbarBackground.resize(toolbar.getWidth(), toolbar.getHeight());
		toolbarBackground.place(toolbar.getPosX(), toolbar.getPosY() + toolbar.getHeight());

		// wallpaper
		wallpaper = new Widget();
		wallpaper.setTag("Wallpaper");

		// Falls back to the tile when no wallpaper image is loaded; either image is tiled across
		// the canvas.
		if (MainController.wallpaperImage != null) {
			wallpaper.setImages(new Image[]{MainController.wallpaperImage});
		} else {
			wallpaper.setImages(new Image[]{MainController.wallpaperTile});
		}
		wallpaper.setTiled(true);
		wallpaper.resize(getCanvasWidth(), getCanvasHeight());
		wallpaper.place(0, 0);

		navLeft = new MenuButton("");
		navLeft.setVisible(true);
		navLeft.setRounded(true);
		navLeft.setBorderColor(0x00141414);
		navLeft.setBaseColor(0x00a0a0a0);
		navLeft.setActiveTextColor(0x00e0e0e0);
		navLeft.setSelected(false);
		navLeft.setFont(smallFont);
		// The four buttons share one size: a quarter of the width less 4, by the two-strip height
		// less 4. They sit left to right with 2-pixel gaps. With width 240 and 14-pixel strips
		// each button is 56 by 24, at x 2, 60 and 118, and navBack is pinned to the right edge at
		// 240-56-2 = 182.
		navLeft.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navLeft.setPosition(2, toolbar.getPosY() + 2);

		navMiddle = new MenuButton("");
		navMiddle.setVisible(true);
		navMiddle.setRounded(true);
		navMiddle.setBorderColor(0x00141414);
		navMiddle.setBaseColor(0x00a0a0a0);
		navMiddle.setActiveTextColor(0x00e0e0e0);
		navMiddle.setSelected(false);
		navMiddle.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navMiddle.setPosition(navLeft.getPosX() + navLeft.getWidth() + 2, toolbar.getPosY() + 2);

		navRight = new MenuButton("");
		navRight.setVisible(true);
		navRight.setRounded(true);
		navRight.setBorderColor(0x00141414);
		navRight.setBaseColor(0x00a0a0a0);
		navRight.setActiveTextColor(0x00e0e0e0);
		navRight.setSelected(false);
		navRight.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navRight.setPosition(navMiddle.getPosX() + navMiddle.getWidth() + 2, toolbar.getPosY() + 2);

		// On the Home screen the back button reads Quit, which onLabelChanged tests to decide
		// whether to end the application.
		navBack = new MenuButton(label.equals("Home") ? "Quit" : "Back");
		navBack.setVisible(true);
		navBack.setRounded(true);
		navBack.setBorderColor(0x00141414);
		navBack.setBaseColor(0x00a0a0a0);
		navBack.setActiveTextColor(0x00e0e0e0);
		navBack.setSelected(false);
		navBack.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navBack.setPosition(getCanvasWidth() - navRight.getWidth() - 2, toolbar.getPosY() + 2);

		// Overrides the shared base color set above, so the left button alone is lighter.
		navLeft.setBaseColor(0x00e0e0e0);

		overlay = new InputField(255);

		contentPanel = new Carousel("cont1", new String[0], new ItemGroup[0]);
		contentPanel.setSelected(true);
		contentPanel.addListener(this);
		contentPanel.setSize(getCanvasWidth() + 5, getCanvasHeight());
		// Starts just below the visible area, at the canvas height.
		contentPanel.setPosition(0, getCanvasHeight());
		contentPanel.setSelected(true);

		// The options carousel has two pages, an empty group and the content carousel, so the item
		// grid sits on its second page.
		optionsPanel = new Carousel("Options", new String[]{"", ""}, new ItemGroup[]{new ItemGroup("c4"), contentPanel});
		pageIndex = 0;
		scrollOffset = 0;
	}

	public final void setItems(Vector newItems) {
		items = newItems;
	}

	public final ItemGroup getMenu() {
		return menu;
	}

	public static MainController getApp() {
		return app;
	}

	/**
	 * Builds one button per ContentItem into the content carousel, with rows filling upward from
	 * the bottom. Four items give a 2 by 2 grid; any other count uses 3 columns and enough rows to
	 * hold them, and buttons in the last row are half the width. For 5 items on a 240-wide canvas,
	 * rows = 5/3+1 = 2: items 0-2 are 81 wide at x 0, 81 and 162, and items 3-4 are 120 wide at x
	 * 0 and 120.
	 */
	public final void layoutItems(Vector items, int menuPos) {
		scrollPos = menuPos;
		int cols = items.size() == 4 ? 2 : 3;
		int rows = items.size() == 4 ? 2 : (items.size() % cols) != 0 ? (items.size() / cols) + 1 : (items.size() / cols);

		for (int i = 0; i < items.size(); i++) {
			Image current;
			MenuButton button;

			// Each icon is loaded with the cache setting from the stored settings. The button
			// height below is this icon's height plus one small-font line plus H/40 plus 5.
			current = ImageLoader.load(((ContentItem) items.elementAt(i)).getImageUrl(), MainController.loadSettings().cacheEnabled);

			button = new MenuButton(((ContentItem) items.elementAt(i)).getTitle());
			button.setSingleLine(false);
			button.setMultiline(true);
			button.setRightAligned(false);
			button.setActiveTextColor(0x00393939);

			button.setBaseColor(0x00F9F9F9);
			button.setSelectedColor(0x0080C040);
			button.setImages(new Image[]{ImageLoader.load("/res/images/black.png", true)});
			button.setTiled(true);
			button.setFont(smallBoldFont);

			button.setImage(current);
			button.addListener(this);

			button.resize(items.size() != 4 && (i / cols) + 1 == rows ? getCanvasWidth() / (cols - 1) : getCanvasWidth() / cols + 1, current.getHeight() + smallFont.getHeight() + (getCanvasHeight() / 40) + 5);
			// y counts rows up from the bottom: the canvas height, minus the button height times
			// the row number, minus a margin of H/12, minus menuPos. A larger menuPos therefore
			// lifts the whole grid.
			button.place((button.getWidth() * (i % cols)), (getCanvasHeight() - (button.getHeight() * ((i / cols) + 1)) - (getCanvasHeight() / 12)) - menuPos);
			contentPanel.addChild(button);
			new StringBuffer().append(items.size() != 4 && (i / cols) + 1 == rows ? getCanvasWidth() / (cols - 1) : getCanvasWidth() / cols + 1).append(",").
				append(current.getHeight() + smallFont.getHeight() + (getCanvasHeight() / 40) + 5).append("   -   ").
				append(button.getWidth() * (i % cols)).append(",").
				append((getCanvasHeight() - (button.getHeight() * ((i / cols) + 1)) - (getCanvasHeight() / 12)) - menuPos).append("").toString();

		}
		// Once the grid is filled, resets the options carousel to its first page, unselected, and
		// sizes it to the canvas.
		optionsPanel.resetOrientation(0);
		optionsPanel.setSelected(false);
		optionsPanel.addListener(this);
		optionsPanel.resize(getCanvasWidth(), getCanvasHeight());
	}

	public Object getExtra(int key) {
		return super.getExtra(key);
	}

	/**
	 * Empty hook; showResult forwards here.
	 */
	public void onComponentData(Widget component, Object extra) {
	}

	public final void setBackgroundImage(Image backgroundImage) {
		super.setBackgroundImage(backgroundImage);
		// The image also replaces the wallpaper's image, so it is tiled across the canvas.
		wallpaper.setImages(new Image[]{backgroundImage});
	}

	public void handleKey(int keyCode) {
		super.handleKey(keyCode);
		int action = translateKey(keyCode);

		// Text handling runs only when an InputField has focus. Prompt texts starting with search,
		// enter, what is, what are or add, in any case, are wiped before editing. text keeps the
		// value read before the wipe, so the checks below still see the prompt.
		if (focused instanceof InputField) {
			InputField child = (InputField) getFocused();
			String text = child.getText();
			if (text.toLowerCase().startsWith("search") || text.toLowerCase().startsWith("enter")
				|| text.toLowerCase().startsWith("what is") || text.toLowerCase().startsWith("what are")
				|| text.toLowerCase().startsWith("add")) {
				child.setText("");
			}
			int index = text.length();

			// handle key
			if (keyCode != 8 && action != Canvas.LEFT) {
				if (index > 0 && !child.isTyped() && (keyCode < 48 || keyCode > 57) && (keyCode == 8 || action == Canvas.LEFT)) {
					child.setText(text.substring(0, index - 1));
				}
			} else if (text.toLowerCase().startsWith("search") || text.toLowerCase().startsWith("enter")
				|| text.toLowerCase().startsWith("what is") || text.toLowerCase().startsWith("what are")
				|| text.toLowerCase().startsWith("add")) {
				// Backspace (code 8) or the LEFT action on a prompt text clears the field and ends
				// handling.
				child.setText("");
				return;
			}
		}
	}

	public void dispatchKey(int keyCode) {
		super.dispatchKey(keyCode);
		int action = translateKey(keyCode);

		// Arrow actions and the soft keys are left to navigation, and any other key opens the
		// native editor. The menu's focused leaf wins over the screen's own focus.
		if ((focused instanceof InputField || menu.getFocusedLeaf() instanceof InputField)
			&& action != Canvas.LEFT && action != Canvas.RIGHT && action != Canvas.UP && action != Canvas.DOWN && keyCode != leftKey && keyCode != rightKey) {
			InputField child;
			if (menu.getFocusedLeaf() instanceof InputField) {
				child = (InputField) menu.getFocusedLeaf();
			} else {
				child = (InputField) focused;
			}
			// Only fields marked as typed open the editor. The constraint is PASSWORD when the
			// edit state is 1, otherwise NUMERIC when the input mode is 1, else ANY.
			if (child.isTyped()) {
				try {
					textBox = new TextBox("", child.getText(), 255,
						(child.getEditState() == 1 ? TextField.PASSWORD : (child.getInputMode() == 1 ? TextField.NUMERIC : TextField.ANY)));
				} catch (Exception e) {
					// TextBox throws IllegalArgumentException when the text exceeds the 255 limit
					// or breaks the constraint, for example letters in a NUMERIC box; the editor
					// then opens empty.
					textBox = new TextBox("", "", 255,
						(child.getEditState() == 1 ? TextField.PASSWORD : (child.getInputMode() == 1 ? TextField.NUMERIC : TextField.ANY)));
				}
				Command command = new Command("Ok", Command.OK, 1);
				Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
				textBox.addCommand(command);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(new EditCommandHandler(this, child));
				app.getDisplay().setCurrent(textBox);
			}
		}

		if ((focused instanceof CheckListItem || menu.getFocusedLeaf() instanceof CheckListItem)
			&& action != Canvas.LEFT && action != Canvas.RIGHT && action != Canvas.UP && action != Canvas.DOWN && keyCode != leftKey && keyCode != rightKey) {
			CheckListItem child;
			if (menu.getFocusedLeaf() instanceof CheckListItem) {
				child = (CheckListItem) menu.getFocusedLeaf();
			} else {
				child = (CheckListItem) focused;
			}

			// An IMPLICIT list of the item's strings, in order and without icons, replaces the
			// canvas on the display.
			listBox = new List("", List.IMPLICIT);
			for (int i = 0; i < child.getItems().length; i++) {
				listBox.append((String) child.getItems()[i], null);
			}
			Command command = new Command(
				"Ok", Command.OK, 1);
			Command cancelCommand = new Command("Cancel", Command.OK, 0);
			listBox.addCommand(command);
			listBox.addCommand(cancelCommand);
			listBox.setCommandListener(new ListCommandHandler(this, child));
			app.getDisplay().setCurrent(listBox);
		}
	}

	/**
	 * An event of type 1 from a PageView with a non-empty link opens that link and consumes the
	 * event. Type 5 opens the native editor for an InputField or CheckListItem source. Any other
	 * event returns false after the base handling.
	 */
	public boolean handleEvent(Logger event) {
		super.handleEvent(event);

		if (event.getType() == 1 && event.getSource() instanceof PageView && ((PageView) event.getSource()).getHref().length() > 0) {
			new StringBuffer().append("Opening:").append(((PageView) event.getSource()).getHref()).toString();
			app.openUrl(((PageView) event.getSource()).getHref(), true);
			return true;
		}

		if (event.getType() == 5) {
			if (event.getSource() instanceof InputField) {
				InputField child = (InputField) event.getSource();
				// Unlike the key path, the length limit here comes from the field's own maximum.
				textBox = new TextBox("",
					child.getText(), child.getMaxLength(),
					(child.getEditState() == 1 ? TextField.PASSWORD : (child.getInputMode() == 1 ? TextField.NUMERIC : TextField.ANY)));
				Command command = new Command("Ok", Command.OK, 1);
				Command cancelCommand = new Command("Cancel", Command.OK, 0);
				textBox.addCommand(command);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(new InputCommandHandler(this, child));
				app.getDisplay().setCurrent(textBox);
				return true;
			} else if (event.getSource() instanceof CheckListItem) {
				CheckListItem child = (CheckListItem) event.getSource();
				listBox = new List("", List.IMPLICIT);
				for (int i = 0; i < child.getItems().length; i++) {
					listBox.append((String) child.getItems()[i], null);
				}
				Command command = new Command(
					"Ok", Command.OK, 1);
				Command cancelCommand = new Command("Cancel", Command.OK, 0);
				listBox.addCommand(command);
				listBox.addCommand(cancelCommand);
				listBox.setCommandListener(new ChoiceCommandHandler(this, child));
				app.getDisplay().setCurrent(listBox);
				return true;
			}
		}

		return false;
	}

	public void sizeChanged(int newWidth, int newHeight) {
		super.sizeChanged(newWidth, newHeight);

		MainController.pendingTransition = true;

		// The relayout repeats the constructor's toolbar and button geometry and layoutItems' grid
		// formulas with the new size, so all three must change together.
		menu.resolveSpecs(newWidth, newHeight);

		toolbar.resize(getCanvasWidth() + 3, getCanvasHeight() / 22);
		toolbar.place(-2, getCanvasHeight() - (toolbar.getHeight() << 1));

		toolbarBackground.resize(toolbar.getWidth(), toolbar.getHeight());
		toolbarBackground.place(toolbar.getPosX(), toolbar.getPosY() + toolbar.getHeight());

		wallpaper.resize(getCanvasWidth(), getCanvasHeight());
		wallpaper.place(0, 0);

		navLeft.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navLeft.setPosition(2, toolbar.getPosY() + 2);

		navMiddle.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navMiddle.setPosition(navLeft.getPosX() + navLeft.getWidth() + 2, toolbar.getPosY() + 2);

		navRight.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navRight.setPosition(navMiddle.getPosX() + navMiddle.getWidth() + 2, toolbar.getPosY() + 2);

		navBack.setSize(width / 4 - 4, (toolbar.getHeight() << 1) - 4);
		navBack.setPosition(getCanvasWidth() - navRight.getWidth() - 2, toolbar.getPosY() + 2);

		contentPanel.setSize(getCanvasWidth() + 5, getCanvasHeight());
		contentPanel.setPosition(0, getCanvasHeight());

		optionsPanel.resize(getCanvasWidth(), getCanvasHeight());

		// The grid is rebuilt from the carousel's current children, not from the item list.
		// Children without an image keep their size and place.
		int count = contentPanel.getCount();
		int cols = count == 4 ? 2 : 3;
		int rows = count == 4 ? 2 : (count % cols) != 0 ? ((count) / cols) + 1 : count / cols;
		for (int i = 0; i < count; i++) {
			Widget currentObject;
			Image iconImage;

			currentObject = contentPanel.getChild(i);

			if ((iconImage = currentObject.getImage()) != null) {
				currentObject.resize((count != 4 && (i / cols) + 1 == rows ? getCanvasWidth() / (cols - 1) : getCanvasWidth() / cols + 1), iconImage.getHeight() + smallFont.getHeight() + (getCanvasHeight() / 40) + 5);
				// scrollPos, saved by layoutItems, keeps the grid at the offset it was laid out
				// with.
				currentObject.place((currentObject.getWidth() * (i % cols)), (getCanvasHeight() - (currentObject.getHeight() * ((i / cols) + 1)) - (getCanvasHeight() / 12)) - scrollPos);
			}
		}
	}

	/**
	 * With an empty hint and a navLeft that shows an icon, the icon points up when the focused
	 * option sits in the top half or is at most 5 high, and down otherwise. On a 320-high canvas a
	 * focus at y 150 gives the up arrow, and one at y 200 that is 40 high gives the down arrow.
	 */
	public void onTitleHint(String hint) {
		super.onTitleHint(hint);

		if (hint.equals("") && hasComponent(navLeft)) {
			if (navLeft.getImage() != null) {
				if (optionsPanel.getFocused().getPosY() <= getCanvasHeight() / 2 || optionsPanel.getFocused().getHeight() <= 5) {
					navLeft.setImage(ImageLoader.load("/res/up_arrow.png", MainController.loadSettings().cacheEnabled));
				} else {
					navLeft.setImage(ImageLoader.load("/res/down_arrow.png", MainController.loadSettings().cacheEnabled));
				}
			}
		}
	}

	public void onLabelChanged(String label) {
		if (label.equals("back") && optionsPanel != null) {
			Widget currentObject;
			// Focus moves to the next focusable widget after the options panel, or to the
			// controller's clock label when there is none.
			if ((currentObject = nextFocusable(optionsPanel)) == null) {
				MainController.clockLabel.setSelected(true);
				setFocus(MainController.clockLabel);
			} else {
				setFocus(currentObject);
			}
			optionsPanel.setSelected(false);
			contentPanel.setSelected(false);
			optionsPanel.scrollBy(-1, 0);

			if (hasComponent(navLeft) && navLeft.getImage() != null) {
				navLeft.setImage(ImageLoader.load("/res/up_arrow.png", MainController.loadSettings().cacheEnabled));
			}
		}

		// Runs for every label, not just back: on the Home screen, where navBack reads Quit, any
		// label change ends the application.
		if (navBack != null && navBack.getText().equalsIgnoreCase("quit")) {
			app.quit();
		}
	}

	public final void onFocusChanged(boolean blurred) {
		// The flag is static, and the early return keeps repeated calls from starting another fade
		// thread. Only turning the indicator on starts FadeInThread; turning it off just repaints.
		if (busyIndicatorVisible == blurred) {
			return;
		}

		busyIndicatorVisible = blurred;
		if (blurred) {
			FadeInThread fadeIn = new FadeInThread(this);
			fadeIn.start();
		}
		repaint();
	}

	public final void setLoading(boolean loading) {
		// Same pattern for the shared progress flag, starting FadeOutThread only when loading
		// begins.
		if (progressVisible == loading) {
			return;
		}

		progressVisible = loading;
		if (loading) {
			FadeOutThread fadeOut = new FadeOutThread(this);
			fadeOut.start();
		}
		repaint();
	}

	protected final void paintContent(Graphics g) {
		if (busyIndicatorVisible && busyImage != null) {
			// Drawn near the top right, with its left edge at width - width/20 - 10 and vertically
			// centred one small-font line down.
			g.drawImage(busyImage, width - (width / 20) - 10, smallFont.getHeight(), Graphics.VCENTER | Graphics.LEFT);
		}
	}

	protected final void paintLoading(Graphics g) {
		if (progressVisible && progressImage != null) {
			// Centred on the canvas by subtracting half the image size from the midpoint.
			g.drawImage(progressImage, getCanvasWidth() / 2 - progressImage.getWidth() / 2,
				getCanvasHeight() / 2 - progressImage.getHeight() / 2,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		// HomeScreen instances skip the toolbar and soft key labels. Every screen still draws the
		// indicator and progress images last, above the rest.
		boolean canPaint = !(this instanceof HomeScreen);
		if (canPaint) {
			if (hasComponent(toolbarBackground)) {
				toolbarBackground.paint(g);
			}
			if (hasComponent(toolbar)) {
				toolbar.paint(g);
			}
			// Resets the clip to the full clip area before the labels, so a clip set during
			// earlier painting does not cut them.
			g.setClip(0, 0, clipWidth, clipHeight);
			paintLeftLabel(g);
			paintRightLabel(g);

		}
		paintContent(g);
		paintLoading(g);
	}

	// index 0 sets the busy indicator image, any other value the progress image
	static void setIndicatorImage(MainScreen screen, int index, Image source, int transform) {
		if (index == 0) {
			// The region overload of createImage copies the whole source, with the given
			// transform, into a new immutable image.
			screen.busyImage = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), transform);
			return;
		}
		screen.progressImage = Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), transform);
	}

	// other names of the busy indicator switch
	public final void setBusy(boolean busy) {
		onFocusChanged(busy);
	}

	public final void setSpinning(boolean spinning) {
		onFocusChanged(spinning);
	}

	public final void setRefreshing(boolean refreshing) {
		onFocusChanged(refreshing);
	}

	// the page's root group
	public final ItemGroup getContentGroup() {
		return menu;
	}

	// language and country of the phone, from microedition.locale ("en-US", "en_US" or "en")
	public final String getLocale() {
		// For example, en-US or en_US gives en, and a null or one-character value gives en.
		String locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() < 2) {
			return "en";
		}
		return locale.substring(0, 2).toLowerCase();
	}

	public final String getRegion() {
		String locale = System.getProperty("microedition.locale");
		// Reads the country from positions 3-4, after a one-character separator: en-US gives US,
		// fr_ca gives CA, and en or null gives US.
		if (locale == null || locale.length() < 5) {
			return "US";
		}
		return locale.substring(3, 5).toUpperCase();
	}

	// RequestTask's name for onComponentData
	public final void showResult(Widget component, Object extra) {
		onComponentData(component, extra);
	}
}

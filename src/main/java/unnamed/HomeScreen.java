/*
 * the home screen on top of TemplateScreen: the constructor sizes the menu, lays out the options
 * panel, puts the exit and grid buttons in the bottom corners, loads the template and then builds
 * a carousel from the items stored under "~F5", four buttons to a page; handleEvent acts on type 1
 * events by what holds focus (carousel buttons, item groups including the options panel, or menu
 * buttons), opening or creating the matching page, and on type 5 events opens a native text box
 * for an input field; sizeChanged re-places the corner buttons, and paint draws the added widgets
 * over the template
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.obrora.app.MainController;

public final class HomeScreen extends TemplateScreen implements AppListener
{
	Carousel widgetPanel;
	private final Hashtable addedPages = new Hashtable(); // the page of each item added to Home, by its title
	private Widget menuButton;
	private Widget exitButton;
	private Image gridImage;
	private Image exitImage;
	private ImageLoader imageLoader2;

	public static void initialize() {
	}

	public HomeScreen(MainController app, String tag, String title) {
		super(app, tag, title, null, new String[0], new String[0], 0, 1, app);

		// Instances created without keeping a reference
		new Vector();
		new Hashtable();
		new Hashtable();
		new Vector();
		new PageState();

		imageLoader2 = new ImageLoader();

		menu.setSelected(true);
		// menu height is height/10 + font height + height/20 + 18, e.g. height 320 and font 16
		// give 32 + 16 + 16 + 18 = 82
		menu.setSize(width, height / 10 + smallFont.getHeight() + height / 20 + 5 + 8 + 5);
		menu.setPosition(0, height / 100);
		try
		{
			optionItems = new Vector();
			ContentItem arrangeItem = new ContentItem();
			arrangeItem.setTitle("Profile");
			arrangeItem.setIcon("/res/ic_menu_globe.png");

			ContentItem newsItem = new ContentItem();
			newsItem.setTitle("News");
			newsItem.setIcon("/res/ic_menu_globe.png");

			ContentItem aboutItem = new ContentItem();
			aboutItem.setTitle("About");
			aboutItem.setIcon("/res/ic_menu_view.png");

			ContentItem feedbackItem = new ContentItem();
			feedbackItem.setTitle("Help");
			feedbackItem.setIcon("/res/ic_menu_help.png");

			ContentItem logoutItem = new ContentItem();
			logoutItem.setTitle("Settings");
			logoutItem.setIcon("/res/ic_menu_preferences.png");

			// only the Help item and then the About item go into the options list
			optionItems.addElement(feedbackItem);
			optionItems.addElement(aboutItem);

			// the second argument is the grid image's height plus 10, the same image the
			// bottom-left button shows
			layoutItems(optionItems, ImageLoader.load(width > 320 ? "/res/images/grid_l.png" : "/res/images/grid.png", MainController.loadSettings().cacheEnabled).getHeight() + 10);

			optionsPanel.setPosition(0, 0);

			ImageLoader.load("/res/scroll_up.png", MainController.loadSettings().cacheEnabled);
			// overlay y is canvasHeight - canvasHeight/12 - gridHeight - 10, e.g. 320 - 26 - 40 -
			// 10 = 244 for a 40-pixel grid image
			contentPanel.showOverlayAt(true, 10, getCanvasHeight() - getCanvasHeight() / 12 - ImageLoader.load(width > 320 ? "/res/images/grid_l.png" : "/res/images/grid.png", MainController.loadSettings().cacheEnabled).getHeight() - 10);

			addComponent(optionsPanel);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// widths above 320 take the large image set; this choice is made once here and sizeChanged
		// does not reload it
		exitImage = ImageLoader.load(width > 320 ? "/res/images/exit_l.png" : "/res/images/exit.png", MainController.loadSettings().cacheEnabled);
		exitButton = new IconLabel("", false);
		exitButton.setImage(exitImage);
		exitButton.setSize(exitImage.getWidth(), exitImage.getHeight());
		// right edge inset by canvasWidth/25 - 2 and 2 from the bottom, e.g. width 240 and a
		// 40-wide image give x = 240 - 40 - 9 + 2 = 193
		exitButton.setPosition(getCanvasWidth() - exitButton.getWidth() - getCanvasWidth() / 25 + 2, getCanvasHeight() - exitButton.getHeight() - 2);

		addComponent(exitButton);

		gridImage = ImageLoader.load(width > 320 ? "/res/images/grid_l.png" : "/res/images/grid.png", MainController.loadSettings().cacheEnabled);
		menuButton = new IconLabel("", false);
		menuButton.setImage(gridImage);
		menuButton.setSize(gridImage.getWidth(), gridImage.getHeight());
		// mirrors the exit button on the left, canvasWidth/25 in and 3 from the bottom
		menuButton.setPosition(getCanvasWidth() / 25, getCanvasHeight() - menuButton.getHeight() - 3);

		addComponent(menuButton);

		// the menu's size and position are set above before loadWidgets, which places the carousel
		// right below the menu's bottom edge
		initPage();
		setDisplayMode(0);
		loadWidgets();

		// the navigation buttons report to this screen, so their events reach handleEvent and
		// onLabelChanged
		registerComponent(navLeft);
		registerComponent(navMiddle);
		registerComponent(navRight);
		registerComponent(navBack);
	}

	public final void initPage() {
		super.loadTemplate(false);

		menu.setOwner(this);
		menu.addListener(this);
	}

	public final void onShow() {
		super.onShow();
	}

	// the items added to Home (~F5), four buttons to a page below the container; each is one of the app's pages
	final void loadWidgets() {
		// the keys must be the Integers 0 to size-1, as each item is fetched by its index
		Hashtable added = new RecordStorage().loadAllRecords("~F5");
		// rounds up, so 5 items give (5 + 3) / 4 = 2 pages and 0 items give none
		ItemGroup[] pages = new ItemGroup[(added.size() + 3) / 4];
		for (int i = 0; i < added.size(); i++) {
			ActionCallback item = (ActionCallback) added.get(new Integer(i));
			// every fourth item opens a new page group
			if (i % 4 == 0) {
				pages[i / 4] = new ItemGroup("page");
				pages[i / 4].resize(getCanvasWidth(), smallFont.getHeight() + 6);
				pages[i / 4].place(i / 4 * getCanvasWidth(), 0); // the pages after the first wait beside it, out of sight
				pages[i / 4].setSelected(i == 0);
			}
			MenuButton button = new MenuButton(item.getTitle());
			button.setFont(smallFont);
			button.setFocusable(true);
			button.setSelected(true);
			button.setNormalColor(0xFFFFFF);
			button.setSelectedColor(0xC0E0A0);
			button.resize(getCanvasWidth() / 4 - 2, smallFont.getHeight() + 6);
			// x is (i % 4) * canvasWidth / 4 + 1, e.g. width 240 and i = 6 give 2 * 240 / 4 + 1 =
			// 121
			button.place(i % 4 * getCanvasWidth() / 4 + 1, 0);
			button.addListener(this);
			pages[i / 4].addChild(button);
			// removing the old page first lets the new card replace any page of that title; the
			// last entry of getPages is then taken as the one just added, so addCard has to append
			app.removePage(item.getTitle());
			app.addCard(item.getTitle(), "http://vendor.example/m/widgetapp/res/templates/" + item.getName() + ".xml", item, new String[0], new String[0], null, 8437824, 1);
			addedPages.put(item.getTitle(), app.getPages().lastElement());
		}
		// on a reload the old carousel is taken off so only one is on screen
		if (widgetPanel != null) {
			removeComponent(widgetPanel);
		}
		widgetPanel = new Carousel("Widgets", new String[pages.length], pages);
		widgetPanel.resize(getCanvasWidth(), smallFont.getHeight() + 6);
		widgetPanel.place(0, menu.getPosY() + menu.getHeight() + 1);
		// with no pages the carousel is still built but not added, so paint skips it
		if (pages.length > 0) {
			addComponent(widgetPanel);
		}
	}

	public final boolean handleEvent(Logger e) {
		if (e.getType() == 1) {
			// kept because focus is swapped for the carousel's leaf just below, and the carousel
			// needs restoring at the end
			boolean added = focused == widgetPanel;
			if (added) {
				focused = widgetPanel.getFocusedLeaf(); // an added item is chosen as a button on Home
			}
			if ((focused instanceof ItemGroup)) {
				ItemGroup root = (ItemGroup)focused;

				// the focused leaf's text picks the action: "search" goes to the base class,
				// "search2" opens a results page
				if (root.getFocusedLeaf().getText().equalsIgnoreCase("search")) {
					super.handleEvent(e);
				} else if (root.getFocusedLeaf().getText().equalsIgnoreCase("search2")) {
					TemplateScreen card = (TemplateScreen)this.app.getPage(root.getFocusedLeaf().getText());
					// a missing results page is created and its template loaded before use
					if (card == null) {
						this.app.addCard(root.getFocusedLeaf().getText(), new StringBuffer().append("http://vendor.example/m/widgetapp/res/templates/").append(root.getFocusedLeaf().getText()).append(".xml").toString(), null, new String[0], new String[0], null, 8437824, 1);
						card = (TemplateScreen)this.app.getPage(root.getFocusedLeaf().getText());
						card.loadTemplate(false);
					}

					if (card.getSlideView() != null) {
						String query = "";
						// the text of the last widget tagged "search" wins
						for (int ii = 0; ii < items.size(); ii++) {
							if (((Widget)items.elementAt(ii)).getTag().equalsIgnoreCase("search")) {
								query = ((Widget)items.elementAt(ii)).getText();
							}
						}
						TemplateScreen screen = card;
						card.setLoading(true);
						// the hint is the leaf's subtext with "#Search" replaced by the query,
						// spaces as %20, e.g. "red car" becomes "red%20car"
						screen.getSlideView().setHint(StringUtils.replace(root.getFocusedLeaf().getSubtext(), "#Search", StringUtils.replace(query, " ", "%20")));
						screen.getSlideView().resetOrientation(0);
						// the page is shown with its loading flag on before the loader thread
						// starts
						this.app.showPage(screen, true);
						new PageLoader(this, screen).start();
					}
				}
				else if (focused == optionsPanel) {
					String pageName = root.getFocusedLeaf().getText();
					if (pageName.indexOf("Feedback") >= 0) {
						this.app.openUrl("http://vendor.example/feedback", false);
						return true;
					}

					// a login page is opened instead when the menu subtext holds "Login", or for
					// Twitter or Chat with no stored username
					if ((menu.getSubtext().indexOf("Login") >= 0)||(((pageName.equals("Twitter")) || (pageName.equals("Chat"))) && (RecordStoreUtil.readRecord(new StringBuffer().append(pageName).append("_Username").toString()).equals(""))))
						pageName = new StringBuffer().append(pageName).append("Login").toString();
					
					Screen page = this.app.getPage(pageName);

					if (pageName.indexOf("Login") >= 0) {
						this.app.addCard(pageName, new StringBuffer().append("/res/templates/").append(pageName).append(".xml").toString(), null, new String[0], new String[0], null, 8437824, 1);

						if (this.focused == null) {
							page = this.app.getPage(pageName);
						}
						this.app.closePage(pageName);
					}

					String url = pageName;
					// the current item's text after its first space is read as credits, e.g. "Cost
					// 5" gives 5; text that does not parse leaves 0
					if (((page instanceof TemplateScreen)) && (((TemplateScreen)page).getCurrentItem() != null)) {
						int credits = 0;
						String text = ((TemplateScreen)page).getCurrentItem().getText();
						try {
							if (text.indexOf(" ") >= 0) {
								text = text.substring(text.indexOf(" ") + 1);
							}
							credits = Integer.parseInt(text);
						}
						catch (Exception ignored) {
						}
						// a positive count redirects to Credits when the profile value is
						// non-empty, else to Profile, handing over the first page name as the
						// callback's url
						if (credits > 0) {
							if (this.app.getProfile().getValue().length() > 0)
								pageName = "Credits";
							else {
								pageName = "Profile";
							}
							page = this.app.getPage(pageName);

							if (page != null) {
								ActionCallback profile = new ActionCallback();
								profile.setUrl(url);
								((TemplateScreen)page).setDisplayMode(1);
								((TemplateScreen)page).setCurrentItem(profile);
							}
						}

					}

					if (page == null) {
						// only Credits gets the remote prefix on its template path, and "Add"
						// passes 0 where other pages pass 1
						this.app.addCard(pageName, new StringBuffer().append(pageName.equals("Credits") ? "http://vendor.example/m/partner" : "").append("/res/templates/").append(pageName).append(".xml").toString(), null, new String[0], new String[0], null, 8437824, !pageName.equals("Add") ? 1 : 0);

						page = this.app.getPage(pageName);
					}

					if (page != null) {
						MainController.imageCache.update(page, null, null);
						this.app.showPage(page, true);
						((TemplateScreen)page).setCurrentItem(null);

						MainController.iconCache.update(page, "9", null);
						if (pageName.equals("Credits")) {
							ActionCallback profile2 = new ActionCallback();
							profile2.setUrl(url);
							((TemplateScreen)page).setDisplayMode(1);
							((TemplateScreen)page).setCurrentItem(profile2);
						}
					}

					// a focused option in the lower half and taller than 5 pixels moves focus into
					// the options panel and scrolls forward; otherwise focus returns to the menu
					// and the panel scrolls back
					if ((optionsPanel.getFocused().getPosY() > getCanvasHeight() / 2) && (optionsPanel.getFocused().getHeight() > 5)) {
						optionsPanel.setSelected(true);
						contentPanel.setSelected(true);
						optionsPanel.setPressed(true);
						setFocus(optionsPanel);

						optionsPanel.scrollBy(1, 0);
						menu.setSelected(false);
					} else {
						menu.setSelected(true);
						optionsPanel.setSelected(false);
						contentPanel.setSelected(false);
						// this focus is passed on at once, since setFocus(menu) below has the last
						// word
						Widget focus = nextFocusable(optionsPanel);
						if (focus == null) {
							MainController.clockLabel.setSelected(true);
							setFocus(MainController.clockLabel);
						} else {
							setFocus(focus);
						}

						optionsPanel.scrollBy(-1, 0);
						setFocus(menu);
					}
				}
				else {
					super.handleEvent(e);
				}
			}
			else if ((focused instanceof MenuButton)) {
				if ((focused.getText().equals("Settings")) || (focused.getText().equals("Options"))) {
					onTitleHint(focused.getText());
				}
				else if (focused.getText().length() > 0) {
					String pageName = focused.getText();
					if (pageName.indexOf("Feedback") >= 0) {
						this.app.openUrl("http://m.widgetapp.example", false);
						return true;
					}
					
					if ((menu.getSubtext().indexOf("Login") >= 0)||(((focused.getText().equals("Twitter")) || (focused.getText().equals("Chat"))) && (RecordStoreUtil.readRecord(new StringBuffer().append(focused.getText()).append("_Username").toString()).equals(""))))
						pageName = new StringBuffer().append(focused.getText()).append("Login").toString();

					Screen page = added ? (Screen) addedPages.get(pageName) : this.app.getPage(pageName); // not the item's detail page, which bears its title too
					if (pageName.indexOf("Login") >= 0) {
						this.app.addCard(pageName, new StringBuffer().append("http://vendor.example/m/widgetapp/res/templates/").append(pageName).append(".xml").toString(), null, new String[0], new String[0], null, 8437824, 1);

						page = this.app.getPage(pageName);
						this.app.closePage(pageName);
					}
					if (page != null) {
						MainController.imageCache.update(page, null, null);
						this.app.showPage(page, true);

						MainController.iconCache.update(page, "9", null);
					}
				}
			}
			if (added) { // back on Home the keys move along its container again: none leads out of the carousel
				widgetPanel.setPressed(false);
				setFocus(menu);
			}
		}

		// a carousel's type 5 event is sent again to the base class with the carousel as data; an
		// input field gets a native text box with its text and length limit
		if ((e.getType() == 5)) {
			if ((e.getData() instanceof Carousel)) {
				super.handleEvent(new Logger(e.getData(), 5, ""));
			} else if ((e.getData() instanceof InputField)) {
				InputField textField = (InputField)e.getData();
				this.textBox = new TextBox("", textField.getText(), textField.getMaxLength(), TextField.ANY);
				Command okCommand = new Command("Ok", Command.OK, 1);
				Command cancelCommand = new Command("Cancel", Command.OK, 0);
				this.textBox.addCommand(okCommand);
				this.textBox.addCommand(cancelCommand);
				this.textBox.setCommandListener(new TextInputListener(this, textField));
				this.app.getDisplay().setCurrent(this.textBox);
			}
		}
		// every event counts as handled
		return true;
	}

	public final void onTitleHint(String tag) {
		if (tag.equals("")) {
			// acts only on the empty tag, switching between the options panel and the menu by
			// where the content panel sits, with the same half-canvas and 5-pixel test as
			// handleEvent
			if ((contentPanel.getPosY() > getCanvasHeight() / 2) && (contentPanel.getHeight() > 5)) {
				menu.setSelected(false);
				optionsPanel.setSelected(true);
				contentPanel.setSelected(true);
				setFocus(optionsPanel);

				optionsPanel.scrollBy(1, 0);
			} else {
				menu.setSelected(true);
				optionsPanel.setSelected(false);
				contentPanel.setSelected(false);

				optionsPanel.scrollBy(-1, 0);
				setFocus(menu);
			}
		}
	}

	public final void onLabelChanged(String tag)
	{
		// only the empty tag quits
		if (tag.equals("")) {
			this.app.quit();
		}
	}

	public final void sizeChanged(int w, int h)
	{
		super.sizeChanged(w, h);

		// same placement formulas as the constructor, on the images chosen there
		exitButton.setSize(exitImage.getWidth(), exitImage.getHeight());
		exitButton.setPosition(getCanvasWidth() - exitButton.getWidth() - getCanvasWidth() / 25 + 2, getCanvasHeight() - exitButton.getHeight() - 2);

		menuButton.setSize(gridImage.getWidth(), gridImage.getHeight());
		menuButton.setPosition(getCanvasWidth() / 25, getCanvasHeight() - menuButton.getHeight() - 3);

		ImageLoader.load("/res/scroll_up.png", MainController.loadSettings().cacheEnabled);
		contentPanel.showOverlayAt(true, 10, getCanvasHeight() - getCanvasHeight() / 12 - ImageLoader.load(width > 320 ? "/res/images/grid_l.png" : "/res/images/grid.png", MainController.loadSettings().cacheEnabled).getHeight() - 10);
	}

	public final void paint(Graphics g)
	{
		// drawn after the template so these widgets lie on top; later ones cover earlier ones
		// where they overlap
		super.paint(g);

		if (hasComponent(widgetPanel)) {
			widgetPanel.paint(g);
		}

		if (hasComponent(optionsPanel)) {
			optionsPanel.paint(g);
		}

		if (hasComponent(exitButton)) {
			exitButton.paint(g);
		}

		if (hasComponent(menuButton)) {
			menuButton.paint(g);
		}
		if (hasComponent(MainController.footerLabel)) {
			MainController.footerLabel.paint(g);
		}
		if (hasComponent(MainController.clockLabel)) {
			MainController.clockLabel.paint(g);
		}
	}

	// the home screen listens to the toolbar buttons
	private void registerComponent(Widget component) {
		component.addListener(this);
	}
}

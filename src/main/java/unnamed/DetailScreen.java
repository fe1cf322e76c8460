/*
 * Shows one item in detail: a header label with the title and an optional thumbnail, a body text
 * held in a slider beneath it, an action menu, and an options carousel (Share and Close) that
 * slides in and out. showItem stores the item's fields, restyles and attaches the widgets, then
 * starts a WidgetLoadThread that fills them in the background. Package-level static accessors let
 * other classes read and change the screen's private state. handleEvent dispatches button presses
 * by their label text. onTitleHint("") toggles the options panel, and onLabelChanged("" or "Back")
 * closes the screen and returns to the previous page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

/**
 * Relies on widgets inherited from MainScreen, such as menu, toolbar, navLeft, navBack and
 * focused, which are all used here without being declared.
 */
final public class DetailScreen extends MainScreen {
	private MenuButton actionMenu;

	private String subtitle;

	/**
	 * Neither read nor written by this class's own methods, only through isBusy and setBusy.
	 */
	private boolean busy = false;

	private String collectionName;

	private String category;

	/**
	 * One of the MODE_ codes. In LIST, SEARCH, VIEW, COMPACT and FEED, the options panel is
	 * removed after an action or on close. DEFAULT and SUMMARY keep it.
	 */
	private int mode;

	public static int MODE_DEFAULT = 0;

	public static int MODE_VIEW = 1;

	public static int MODE_LIST = 2;

	public static int MODE_SEARCH = 3;

	public static int MODE_FEED = 4;

	public static int MODE_SUMMARY = 5;

	public static int MODE_COMPACT = 9;

	private RecordStorage textBuffer = new RecordStorage();

	/**
	 * Body text hosted inside popup. It is reset to "..." by each showItem call and on close.
	 */
	private PageView statusText;

	/**
	 * Sits directly under loadingLabel and stretches down to the toolbar, so it must be resized
	 * whenever the header changes.
	 */
	private PlaybackSlider popup;

	private String url;

	private String imageUrl;

	/**
	 * Header that shows "Loading.." until showItem replaces it with the item's title and
	 * thumbnail.
	 */
	private PageView loadingLabel;

	/**
	 * loadingLabel must be sized and placed before popup, because popup's size and position are
	 * computed from the label's bounds.
	 */
	public DetailScreen(MainController app, String title) {
		super(app, title);
		setLeftLabel("");
		setRightLabel("");
		menu.resize(width + 1, height);
		menu.setSelected(true);
		actionMenu = new MenuButton("");
		actionMenu.setDisabled(true);
		actionMenu.setClipped(true);

		loadingLabel = new PageView();
		loadingLabel.setText("Loading..");
		loadingLabel.setFont(smallBoldFont);
		loadingLabel.setVisible(true);
		loadingLabel.setEnabled(false);
		loadingLabel.setFocusable(true);

		// The height is two lines of the small bold font plus one, so a 14 px font gives 29 px.
		// With the width 2 px wider than the canvas and the label placed at -1,-1, it reaches one
		// pixel past each edge.
		loadingLabel.setSize(getCanvasWidth() + 2,
				(loadingLabel.getFont().getHeight() << 1) + 1);

		loadingLabel.place(-1, -1);
		loadingLabel.setExtraSpacing(3);

		statusText = new PageView();
		statusText.setFont(captionFont);
		statusText.setText("...");
		popup = new PlaybackSlider("", null, null, statusText);
		// The height runs from the bottom of the label to the top of the toolbar, plus one caption
		// line. With the toolbar at y 280, a label bottom of -1+29=28 and a 12 px caption font,
		// this gives 280-28+12=264.
		popup.resize(loadingLabel.getWidth(), toolbar.getPosY()
				- (loadingLabel.getPosY() + loadingLabel.getHeight())
				+ statusText.getFont().getHeight());
		popup.place(loadingLabel.getPosX(), loadingLabel.getPosY()
				+ loadingLabel.getHeight());

		addComponent(menu);
		menu.focusChild(popup);
		try {
			// These two items become the options entries. Share is added first, so it is listed
			// before Close.
			Vector contentItems = new Vector();
			ContentItem back = new ContentItem();
			ContentItem share = new ContentItem();

			back.setTitle("Close");
			back.setImageUrl("/res/ic_menu_close_clear_cancel.png");
			share.setTitle("Share");
			share.setImageUrl("/res/ic_menu_share.png");
			contentItems.addElement(share);
			contentItems.addElement(back);

			// Create table for dynamic content
			contentPanel = new Carousel("cont1", new String[] {}, new ItemGroup[] {});
			contentPanel.setSelected(true);
			// Placed at canvas height, which puts the panel just below the visible area until the
			// options are opened.
			contentPanel.setSize(getCanvasWidth() + 5, getCanvasHeight());
			contentPanel.setPosition(0, getCanvasHeight());
			contentPanel.setSelected(true);
			// Two tabs with empty titles: an empty group, then contentPanel holding the Share and
			// Close items.
			optionsPanel = new Carousel("Options", new String[] { "", "" },
					new ItemGroup[] { new ItemGroup("c4"), contentPanel });

			// The offset is twice the toolbar height minus 2, plus 2 in landscape, minus
			// height/200 on screens taller than 300. For a 30 px toolbar on a 320 px portrait
			// screen, this gives 60-2+0-1=57.
			layoutItems(contentItems, (toolbar.getHeight() << 1) - 2
					+ (height > width ? 0 : 2) - (height > 300 ? height / 200 : 0));
			optionsPanel.place(0, 0);
			addComponent(optionsPanel);
			optionsPanel.setSelected(false);
			optionsPanel.setPressed(false);
		} catch (Exception ex) {
			Logger.logError(ex.toString());
		}

		addComponent(toolbar);

		addComponent(toolbarBackground);
		addComponent(navBack);
		addComponent(navLeft);
		navLeft.setText("Options");

	}

	/**
	 * Stores the fields that handleEvent and the accessors read later, applies the colours, and
	 * makes sure label, actionMenu and popup are each children of menu. It then starts the
	 * background load. Always returns an empty string.
	 */
	public final Object showItem(String category, String collectionName,
			String title, String subtitle, String url, String imageUrl,
			Image iconThumb, int labelColor, int baseColor, int normalColor,
			int selColor, int mode) {

		this.category = category;

		this.collectionName = collectionName;

		this.title = title;

		this.subtitle = subtitle;

		this.url = url;

		this.imageUrl = imageUrl;

		this.mode = mode;

		try {
			menu.setNormalColor(normalColor);
			actionMenu.setNormalColor(normalColor);
			actionMenu.setSelectedColor(selColor);
			actionMenu.addListener(this);
			actionMenu.setOwner(this);

			statusText.setText("...");
			statusText.setSubtext("");
			statusText.setOwner(this);
			statusText.addListener(this);
			popup.addListener(this);
			popup.setOwner(this);
			loadingLabel.setText(title);
			loadingLabel.setBaseColor(baseColor);
			loadingLabel.setNormalColor(selColor);
			loadingLabel.setImage(iconThumb);
			// The header grows only when the thumbnail plus a 5 px margin is taller than it. A 40
			// px icon against a 29 px header gives 45 px, after which popup is reattached and laid
			// out again below the new header.
			if (iconThumb != null
					&& iconThumb.getHeight() + 5 > loadingLabel.getHeight()) {
				loadingLabel.setSize(loadingLabel.getWidth(), iconThumb
						.getHeight() + 5);

				popup.attachPlayer(statusText);
				popup.resize(loadingLabel.getWidth(), toolbar.getPosY()
						- (loadingLabel.getPosY() + loadingLabel.getHeight())
						+ statusText.getFont().getHeight());
				popup.place(loadingLabel.getPosX(), loadingLabel.getPosY()
						+ loadingLabel.getHeight());
			}

			// These containsChild checks stop repeated showItem calls from adding the same widget
			// to menu twice.
			if (!menu.containsChild(loadingLabel)) {
				menu.addChild(loadingLabel);
			}

			if (!menu.containsChild(actionMenu)) {
				menu.addChild(actionMenu);
			}
			statusText.setBaseColor(labelColor);

			popup.setNormalColor(normalColor);

			if (!menu.containsChild(popup)) {
				menu.addChild(popup);
			}
		} catch (Exception ex) {
			Logger.logError(ex.toString());
		}
		onFocusChanged(true);

		// The thread receives the item's values directly. Any later access to the widgets has to
		// go through the static accessors.
		WidgetLoadThread widgetThread = new WidgetLoadThread(this, title,
				subtitle, collectionName, mode, url, category);
		widgetThread.start();

		return "";
	}

	/**
	 * Leaves the handling to the superclass and always reports the pointer event as not consumed.
	 */
	public final boolean pointerUp(int x, int y) {
		super.pointerUp(x, y);
		return false;
	}

	/**
	 * A focused widget that is not an ItemGroup gets the key first, then an ItemGroup, then arrow
	 * navigation. UP and LEFT move to the previous focusable widget, and DOWN and RIGHT move to
	 * the next.
	 */
	public final void handleKey(int keyCode) {
		int action = translateKey(keyCode);
		Widget nextToFocus = focused;
		boolean handled = false;

		if (focused != null && !(focused instanceof ItemGroup)) {
			handled = focused.onPointerMoved(action, keyCode);
		}
		if (!handled) {
			if (nextToFocus instanceof ItemGroup) {
				handled = nextToFocus.onPointerMoved(action, keyCode);
			}
			// Move focus between items only while the options panel is off screen
			if (!handled && optionsPanel.getPosY() > getCanvasHeight() - 10) {
				if (action == Canvas.UP) {
					nextToFocus = previousFocusable(focused);
				}
				if (action == Canvas.DOWN) {
					nextToFocus = nextFocusable(focused);

				}

				if (action == Canvas.LEFT) {
					nextToFocus = previousFocusable(focused);
				}
				if (action == Canvas.RIGHT) {
					nextToFocus = nextFocusable(focused);
				}
			}
			// Focus changes only when a different, non-null widget was found: the old one is
			// released, the new one is pressed, and the screen is repainted.
			if (nextToFocus != focused && nextToFocus != null) {
				if (focused != null) {
					focused.setPressed(false);
				}
				focused = nextToFocus;
				focused.setPressed(true);
				repaint();
			}

			// Soft keys are checked only when no widget consumed the key. The left label goes to
			// onTitleHint, which toggles the options panel when that label is empty. The right
			// label goes to onLabelChanged, which closes the screen for "" or "Back".
			if (keyCode == leftKey && leftLabel != null) {
				onTitleHint(leftLabel);
			}
			if (keyCode == rightKey && rightLabel != null) {
				onLabelChanged(rightLabel);
			}
		}
	}

	/**
	 * Acts only on events whose count is 1. Branch order matters: "Open" and "Map" are tested
	 * first, then any button with a non-empty subtext opens that subtext as a link before Share or
	 * the named actions are considered.
	 */
	public final boolean handleEvent(Logger event) {
		if (event.getCount() == 1) {
			if (event.getValue() instanceof MenuButton) {
				MenuButton source = (MenuButton) event.getValue();
				if (source.getText().equals("Open")) {
					app
							.openUrl(url.indexOf("http://") >= 0 ? url
									.substring(url.indexOf("http://")) : url,
									true);

				} else if (source.getText().equals("Map")) {
					Screen detail;
					detail = app.getPage("Google Maps");
					((MapView) detail).startLoad(new String[] { title },
							new String[] { statusText.getText() },
							new String[] { url }, 0);

					app.showPage(detail, true);
				} else if (!source.getSubtext().equals("")) {
					app.openUrl(source.getSubtext(), false);
				} else if (source.getText().equals("Share")) {
					Screen detail;
					detail = app.getPage(source.getText());
					// The Share page is built from the template named after the button text the
					// first time, and the second getPage call picks it up.
					if (detail == null) {
						app.addCard(
								source.getText(),
								"/res/templates/" + source.getText() + ".xml",
								new ActionCallback(), new String[] {},
								new String[] {}, null, 8437824, 1);
						detail = app.getPage(source.getText());
					}

					if (detail != null) {

						// The share page's current item receives this item's title, subtitle and
						// collection name after the page is shown.
						MainController.imageCache.prefetch(detail, null, null);

						app.showPage(detail, true);
						MainController.iconCache.applyTo(detail, "9", null);
						((TemplateScreen) detail).getCurrentItem().setTitle(
								title);
						((TemplateScreen) detail).getCurrentItem().setDescription(
								subtitle);
						((TemplateScreen) detail).getCurrentItem().setCategory(
								collectionName);
					}
				} else if (!(source.getText().equals("Back") || source
						.getText().equals("Close"))) {
					// Back and Close skip this whole chain and go to the final else branch, which
					// calls onLabelChanged("Back").
					if (source.getText().equalsIgnoreCase("Add")) {
						WidgetSubscribeThread thread = new WidgetSubscribeThread(
								this);
						thread.start();
						if (mode == MODE_LIST || mode == MODE_SEARCH
								|| mode == MODE_VIEW || mode == MODE_COMPACT
								|| mode == MODE_FEED) {
							removeComponent(optionsPanel);
						}
					} else if (source.getText().equalsIgnoreCase(
							"Add to Portfolio")) {
						// Saves under collectionName + "_" + category + "Portfolio", so collection
						// "Stocks" with category "Tech" gives "Stocks_TechPortfolio". It then
						// shows the collection's page and closes this one by its title.
						try {
							ContentItem contentItem = new ContentItem();
							contentItem.setPrice("0");
							// Set values
							contentItem.setTitle(title);
							contentItem.setBody(subtitle);
							contentItem.setUrl(url);
							contentItem.setImageUrl(imageUrl);
							NoteStore store = new NoteStore();
							store.saveNote(collectionName + "_" + category
									+ "Portfolio", contentItem);
							String message = title
									+ " added to " + collectionName + " portfolio.";

							TemplateScreen nextScreen = (TemplateScreen) app
									.getPage(collectionName);
							nextScreen.getExtra(1);
							app.showPage(nextScreen, true);
							app.closePage(getTitle());
							if (nextScreen.getSlideView() != null) {
								nextScreen.getSlideView().scrollBy(1, 1);
							}
						} catch (Exception ex) {
							Logger.logError(ex.toString());
						}
						if (mode == MODE_LIST || mode == MODE_SEARCH
								|| mode == MODE_VIEW || mode == MODE_COMPACT
								|| mode == MODE_FEED) {
							removeComponent(optionsPanel);
						}
					} else if (source.getText().equalsIgnoreCase(
							"Add to Fantasy")) {
						// Same as the portfolio branch, but the key ends in "Fantasy".
						try {

							ContentItem contentItem = new ContentItem();
							contentItem.setPrice("0");
							// Set values
							contentItem.setTitle(title);
							contentItem.setBody(subtitle);
							contentItem.setUrl(url);
							contentItem.setImageUrl(imageUrl);
							NoteStore store = new NoteStore();
							store.saveNote(collectionName + "_" + category
									+ "Fantasy", contentItem);
							String message = title
									+ " added to " + collectionName + " fantasy.";

							TemplateScreen nextScreen = (TemplateScreen) app
									.getPage(collectionName);
							nextScreen.getExtra(1);
							app.showPage(nextScreen, true);
							app.closePage(getTitle());
							if (nextScreen.getSlideView() != null) {
								nextScreen.getSlideView().scrollBy(1, 1);
							}

						} catch (Exception ex) {
							Logger.logError(ex.toString());
						}
						if (mode == MODE_LIST || mode == MODE_SEARCH
								|| mode == MODE_VIEW || mode == MODE_COMPACT
								|| mode == MODE_FEED) {
							removeComponent(optionsPanel);
						}
					} else if (source.getText().equalsIgnoreCase("Remove") && category.endsWith("Portfolio")) {
							try {

								ContentItem contentItem = new ContentItem();
								contentItem.setPrice("0");
								// Set values
								contentItem.setTitle(title);
								contentItem.setSubtitle(subtitle);
								contentItem.setUrl(url);
								contentItem.setImageUrl(imageUrl);
								NoteStore store = new NoteStore();
								store.deleteNote(collectionName + "_" + category
										, contentItem);
								String message = title
										+ " removed from " + collectionName + " portfolio.";

								TemplateScreen nextScreen = (TemplateScreen) app
										.getPage(collectionName);
								nextScreen.getExtra(1);
								app.showPage(nextScreen, true);
								app.closePage(getTitle());
								if (nextScreen.getSlideView() != null) {
									nextScreen.getSlideView().scrollBy(1, 1);
								}

							} catch (Exception ex) {
								Logger.logError(ex.toString());
							}
							if (mode == MODE_LIST || mode == MODE_SEARCH
									|| mode == MODE_VIEW || mode == MODE_COMPACT
									|| mode == MODE_FEED) {
								removeComponent(optionsPanel);
							} 
					} else if (source.getText().equalsIgnoreCase("Remove") && category.endsWith("Fantasy")) {
							try {

								ContentItem contentItem = new ContentItem();
								contentItem.setPrice("0");
								// Set values
								contentItem.setTitle(title);
								contentItem.setSubtitle(subtitle);
								contentItem.setUrl(url);
								contentItem.setImageUrl(imageUrl);
								NoteStore store = new NoteStore();
								store.deleteNote(collectionName + "_" + category
										, contentItem);
								String message = title
										+ " removed from " + collectionName + " fantasy.";

								TemplateScreen nextScreen = (TemplateScreen) app
										.getPage(collectionName);
								nextScreen.getExtra(1);
								app.showPage(nextScreen, true);
								app.closePage(getTitle());
								if (nextScreen.getSlideView() != null) {
									nextScreen.getSlideView().scrollBy(1, 1);
								}

							} catch (Exception ex) {
								Logger.logError(ex.toString());
							}
							if (mode == MODE_LIST || mode == MODE_SEARCH
									|| mode == MODE_VIEW || mode == MODE_COMPACT
									|| mode == MODE_FEED) {
								removeComponent(optionsPanel);
							}
					} else if (source.getText().equals("Apply")) {
						// Use the last space-separated token of the url, made absolute if needed
						String targetUrl = (url
								.lastIndexOf(' ') > 0) ? url
								.substring(url.lastIndexOf(' ') + 1) : url;
						targetUrl = targetUrl.startsWith(" ") ? targetUrl
								.substring(1) : targetUrl;
						targetUrl = (!targetUrl.startsWith("http") && !targetUrl
								.startsWith("/")) ? MainController.baseUrl + targetUrl
								: targetUrl;
						WidgetImageThread imageThread = new WidgetImageThread(
								this, targetUrl);
						imageThread.start();
					} else if (source.getText().equals("Retweet")
							|| source.getText().equals("Reply")
							|| source.getText().equals("Favourite")) {
						// The lower-cased button text names the action, for example "retweet".
						String action = source.getText().toLowerCase();
						ActionThread actionThread = new ActionThread(this,
								action);
						actionThread.start();

						if (mode == MODE_LIST || mode == MODE_SEARCH
								|| mode == MODE_VIEW || mode == MODE_COMPACT
								|| mode == MODE_FEED) {
							removeComponent(optionsPanel);
						}
					}
				} else {
					onLabelChanged("Back");
				}
				// After any button action, an options panel still on screen is closed through
				// onTitleHint("").
				if (optionsPanel.getPosY() < getCanvasHeight() - 10) {
					onTitleHint("");
				}
				return true;
			} else if (event.getValue() instanceof PageView) {
				// A PageView with a non-empty href opens that link. Otherwise the event falls
				// through and is reported as unhandled.
				if (((PageView) event.getValue()).getHref().length() > 0) {
					app.openUrl(((PageView) event.getValue()).getHref(),
							true);
					return true;
				}

			}

		}

		return false;
	}

	/**
	 * The header follows the new canvas width but keeps its height. popup is resized to match, but
	 * it is not placed again.
	 */
	public final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		loadingLabel.setSize(getCanvasWidth() + 2, loadingLabel.getHeight());

		popup.resize(loadingLabel.getWidth(), toolbar.getPosY()
				- (loadingLabel.getPosY() + loadingLabel.getHeight())
				+ statusText.getFont().getHeight());
	}

	/**
	 * An empty message toggles the panel. Opening scrolls it by (1,0), selects it and focuses it.
	 * Closing scrolls it back, then focuses the next focusable widget after the panel, or the
	 * shared clock label when there is none.
	 */
	public final void onTitleHint(String message) {
		super.onTitleHint(message);
		if (message.equals("") && optionsPanel != null && menu != null) {
			// Toggle the options panel
			if (optionsPanel.isSelected() != true
					&& focused != optionsPanel) {
				optionsPanel.scrollBy(1, 0);
				optionsPanel.setSelected(true);
				contentPanel.setSelected(true);
				optionsPanel.setPressed(true);
				setFocus(optionsPanel);
				menu.setSelected(false);
			} else {
				menu.setSelected(true);
				optionsPanel.setSelected(false);
				contentPanel.setSelected(false);
				Widget nextFocused = nextFocusable(optionsPanel);
				if (nextFocused == null) {
					MainController.clockLabel.setSelected(true);
					setFocus(MainController.clockLabel);
				} else {
					setFocus(nextFocused);
				}

				optionsPanel.scrollBy(-1, 0);
			}

		}
	}

	/**
	 * A null message is ignored. "" or "Back" resets the texts, deselects the options panel and
	 * removes it in the five list-like modes. It then shows the page stored as "back", or goes
	 * Home when that page is this screen, and finally closes this page by its title.
	 */
	public final void onLabelChanged(String message) {
		super.onLabelChanged(message);
		if (message == null) {
			return;
		}
		if (message.equals("") || message.equals("Back")) {
			onFocusChanged(false);
			loadingLabel.setText("...");
			statusText.setText("...");
			if (optionsPanel != null) {
				menu.setSelected(true);
				setFocus(menu);
				optionsPanel.setSelected(false);
				optionsPanel.scrollBy(-1, 0);
				optionsPanel.setPressed(false);
				if (mode == MODE_LIST || mode == MODE_VIEW || mode == MODE_SEARCH || mode == MODE_COMPACT || mode == MODE_FEED) {
					removeComponent(optionsPanel);
				}
			}
			Screen screen;
			if ((screen = app.getPage("back")) == this) {
				app.navigate("Home");
			} else {
				app.showPage(screen, false);
			}
			app.closePage(getTitle());
		}
	}

	/**
	 * navLeft and navBack are drawn again after the superclass paint, but only while they are
	 * still components of the screen.
	 */
	public final void paint(Graphics g) {
		super.paint(g);

		if (hasComponent(navLeft)) {
			navLeft.paint(g);
		}
		if (hasComponent(navBack)) {
			navBack.paint(g);
		}
	}

	/**
	 * These static accessors give other classes in the package access to this screen's private
	 * widgets and fields.
	 */
	static PageView getLoadingLabel(DetailScreen screen) {
		return screen.loadingLabel;
	}

	static MenuButton getActionMenu(DetailScreen screen) {
		return screen.actionMenu;
	}

	static PlaybackSlider getPopup(DetailScreen screen) {
		return screen.popup;
	}

	static PageView getStatusText(DetailScreen screen) {
		return screen.statusText;
	}

	static RecordStorage getTextBuffer(DetailScreen screen) {
		return screen.textBuffer;
	}

	static String getUrl(DetailScreen screen) {
		return screen.url;
	}

	static String getImageUrl(DetailScreen screen) {
		return screen.imageUrl;
	}

	static String getSubtitle(DetailScreen screen) {
		return screen.subtitle;
	}

	static String getCollectionName(DetailScreen screen) {
		return screen.collectionName;
	}

	static boolean isBusy(DetailScreen screen) {
		return screen.busy;
	}

	/**
	 * This is the only place where busy changes.
	 */
	static void setBusy(DetailScreen screen, boolean busy) {
		screen.busy = busy;
	}
}

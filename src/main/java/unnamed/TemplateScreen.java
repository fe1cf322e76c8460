/*
 * A screen built from a widget template. It loads its widgets from the ComponentStore record
 * <title>Widgets or, when none are stored, parses the XML template at sourceUrl. It then finds the
 * container group (menu), the bound lists and carousels, and the widgets whose tags mark title,
 * description, link, price, category or date slots. getExtra fills placeholders and starts
 * LoadModelsThread. layoutItems turns widget hints into request paths for a RequestTask, whose
 * results come back through onComponentData to the bind methods, and those turn ContentItem
 * vectors into rows or slides. loadedItems and loadedItemData stay paired by index, and
 * handleEvent reads the tapped model from them to open detail pages, cards, URLs, settings, login
 * or sharing.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class TemplateScreen extends MainScreen implements AppListener {

    /**
     * The widgetType value that handleEvent treats as an image page: slides and wallpaper buttons
     * load the link's image, and details open in DetailScreen.MODE_SUMMARY. loadTemplate assigns
     * it when the container tag is "5". It is static and non-final, so every instance shares one
     * value.
     */
    private static int listMode = 5;
    /**
     * getExtra returns this on every path that reaches its end; it is only ever set here, to the
     * empty string.
     */
    private String processResult = "";
    /**
     * The item this page was opened for, and it may be null. replacePlaceholders takes {Title} and
     * {Link} from it, getExtra copies its title and description into tagged widgets, and
     * handleEvent hands it on to the cards it opens.
     */
    protected ActionCallback currentItem;
    /**
     * The widget tagged "splash". While it is set, startDelayedTask starts a SplashThread, and
     * paint skips paintLoading while the screen holds it. Direction keys or a selection set it
     * back to null.
     */
    private Widget splashComponent;
    /**
     * The bound views. bindSlideData and handleEvent set slideView and refreshList, loadTemplate
     * sets feedList and pageList, and the static setters can replace any of them. getExtra's
     * low-memory pass reads them on other pages.
     */
    private Carousel slideView;
    private ItemCarousel refreshList;
    private ScrollableList pageList;
    private ListBox feedList;
    /**
     * The style source for each row that bindPageData builds. It starts as an empty row, so its
     * colours can be read before a template supplies one, and it is replaced by the template's
     * ListRow or by the list's focus row.
     */
    private ListRow defaultItem = new ListRow(null);
    /**
     * The style source for feed rows in bindFeedData, replaced by the template's ColumnItem.
     * handleEvent also reads its colours when a feed item opens.
     */
    private ColumnItem rowTemplate = new ColumnItem(null);
    /**
     * The centred status panel. It is added to and removed from both the screen and the container
     * as loading starts and ends, and setStatusText writes messages into it.
     */
    private PageView loadingLabel;
    /**
     * The slot widgets found by tag: {Title}, {Description}, {Link}, {LinkLabel}, {Price},
     * {Category} and {Date}. The bind methods and onShow copy the current item's fields into them,
     * and releaseResources resets them.
     */
    private Widget titleComponent, descriptionComponent;
    private Widget linkComponent, linkLabelComponent;
    private Widget priceComponent;
    private Widget categoryComponent;
    private Widget dateComponent;
    /**
     * These two form the progress bar that loadTemplate builds while a template is parsed.
     * statusLabel is the half-width frame and counterLabel is the fill that updateProgress widens.
     */
    private Widget statusLabel;
    private Widget counterLabel;
    /**
     * The page kind given by the creator. 0 selects DetailScreen.MODE_COMPACT and listMode selects
     * image behaviour. It is forwarded to the cards opened from lists.
     */
    private int widgetType;
    /**
     * Starts as the settings value. A container whose sync interval is not -1 replaces it, and
     * replacePlaceholders substitutes it for {Sync}.
     */
    private int syncTime;
    private int displayMode;
    /**
     * Counts loads that ended with an empty container. loadTemplate calls onHide again only while
     * the count is below 2.
     */
    private int retries = 0;
    /**
     * Extra widgets that paint draws over the content, each on every frame. The list starts empty.
     */
    private Vector overlayViews;
    private int selectedSlide;
    /**
     * Set once a splash widget is found. While it is true, loadTemplateContent leaves the toolbar
     * alone and loadTemplate strips the navigation bar.
     */
    private boolean splashShown;
    /**
     * Cleared when the template had to be parsed from sourceUrl. Only then does loadTemplate post
     * <title>Widgets, the name onMessage checks for before saving the widget store.
     */
    private boolean firstLoad = true;
    /**
     * Set by getExtra from the server answers on the Credits page. trialActive or
     * subscriptionExpired keeps the feed list on the container.
     */
    private boolean trialActive = false;
    private boolean subscribed = false;
    private boolean subscriptionExpired = false;
    /**
     * Collects the search suffixes across layoutItems calls. A URL-targeted "search" button
     * replaces it with its own target.
     */
    private String queryString = "";
    /**
     * Created on first use by startCamera. It is null before that and again after
     * clearCameraPlayer.
     */
    private Player cameraPlayer = null;
    private VideoControl videoControl = null;
    /**
     * Captured image data, read and written only through imageBytesOf and setImageBytes.
     */
    private byte imageBytes[];
    /**
     * The InputField whose tag contains "search" but not "add". While it holds text, the bind
     * methods show every fetched item instead of capping the count at fetchSize.
     */
    protected InputField searchField;

    /**
     * Sets up state, shows the centred loading panel and adds the navigation bar; the template's
     * widgets are loaded later by loadTemplate, not here.
     */
    public TemplateScreen(com.obrora.app.MainController main, String title, String sourceUrl,
            ActionCallback item, String text[], String hints[], int size, int type,
            AppListener listener) {
        super(main, title);

        this.sourceUrl = sourceUrl;
        this.currentItem = item;
        this.widgetType = type;

        AppSettings settings = com.obrora.app.MainController.getSettings();
        syncTime = settings.syncTime;
        displayMode = 1;
        selectedSlide = 0;
        // Both vectors are created before any template exists because onComponentData, getExtra
        // and saveModels index them from the first call on. They must always grow and shrink
        // together.
        loadedItems = new Vector();
        loadedItemData = new Vector();

        setLeftLabel("");
        setRightLabel("");
        overlayViews = new Vector();

        setBackgroundColor(8437824);
        add(toolbarBackground);
        add(toolbar);

        loadingLabel = new PageView();
        loadingLabel.setText("Please wait..");
        loadingLabel.setBaseColor(15790320);
        loadingLabel.setFirstImage(ImageLoader.load("/res/images/black.png", true));
        loadingLabel.setTiled(true);
        loadingLabel.setFont(smallFont);
        loadingLabel.setFocusable(true);
        loadingLabel.setTransparent(true);
        // The panel is 95% of the canvas wide. Its height is a thirtieth of the canvas height plus
        // two small-font lines plus 10 pixels. A 240x320 canvas with a 14-pixel font gives 228 by
        // 48.
        loadingLabel.resize(canvasWidth() - canvasWidth() / 20, (canvasHeight() / 30) + (smallFont.getHeight() << 1) + 10);
        // The panel is centred horizontally and raised a 22nd of the canvas height above the
        // centre. With the numbers above, x = 120 - 114 = 6 and y = 160 - 24 - 14 = 122.
        loadingLabel.place(canvasWidth() / 2 - loadingLabel.getWidth() / 2, canvasHeight() / 2 - loadingLabel.getHeight() / 2 - canvasHeight() / 22);
        add(loadingLabel);
        splashShown = false;
        // A placeholder container, so code that reads menu works before loadTemplate finds the
        // template's own container group.
        menu = new ItemGroup("Container");

        try {
            navLeft.setText(title);
            // splashShown was set false just above, so navBack is added on every construction.
            if (!splashShown) {
                add(navBack);
            }
            loadTemplateContent();
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }
    }

    /**
     * Writes a status line into the loading panel when there is one; the repaint runs either way.
     */
    public final void setStatusText(String response) {
        if (loadingLabel != null) {
            loadingLabel.setText(response);
        }
        repaint();
    }

    /**
     * Widens the fill by one tenth of the half-width bar per step, so counts 0 to 9 give 1 to 10
     * tenths and larger counts are ignored. On a 240-pixel canvas each tenth is 240/2/10 = 12
     * pixels, so count 4 gives 60.
     */
    public final void updateProgress(int count) {
        if (counterLabel != null && count < 10) {
            counterLabel.setSize(canvasWidth() / 2 / 10 * (count + 1), (canvasHeight() / 30) + 2);
        }
    }

    /**
     * Puts navigation labels on the toolbar from the container. For a Carousel container, its
     * first three items name navLeft, navMiddle and navRight in turn. Otherwise navLeft shows the
     * focused child group's text, or "Options" when the focus is something else. The toolbar is
     * added only while no splash is shown. In the carousel case toolbarBackground and the button
     * are added regardless.
     */
    private void loadTemplateContent() {
        try {
            if (menu instanceof Carousel) {
                int count = ((Carousel) menu).getCount();
                // Only indexes 0 to 2 have a button; further items and null entries are skipped.
                for (int i = 0; i < count; i++) {
                    if (((Carousel) menu).getItems()[i] != null) {
                        String label = ((Carousel) menu).getItems()[i].getText();
                        switch (i) {
                            case 0:
                                navLeft.setText(label);
                                if (!splashShown) {
                                    add(toolbar);
                                }
                                add(toolbarBackground);
                                add(navLeft);
                                break;
                            case 1:
                                navMiddle.setText(label);
                                if (!splashShown) {
                                    add(toolbar);
                                }
                                add(toolbarBackground);
                                add(navMiddle);
                                break;
                            case 2:
                                navRight.setText(label);
                                if (!splashShown) {
                                    add(toolbar);
                                }
                                add(toolbarBackground);
                                add(navRight);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // A carousel container stops here; the group-based labelling below applies only to
                // other containers.
                return;
            }

            // A focused child group names the left button and returns. Any other focus falls back
            // to the fixed "Options" label.
            if (menu.getFocused() instanceof ItemGroup) {
                if (menu.getFocused() != null) {
                    String label = ((ItemGroup) menu.getFocused()).getText();
                    navLeft.setText(label);
                    if (!splashShown) {
                        add(toolbar);
                        add(toolbarBackground);
                        add(navLeft);
                    }
                    return;
                }
            } else {
                navLeft.setText("Options");
                if (!splashShown) {
                    add(toolbar);
                    add(toolbarBackground);
                    add(navLeft);
                }
            }

        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }
    }

    public final ActionCallback getCurrentItem() {
        return currentItem;
    }

    public final void setCurrentItem(ActionCallback item) {
        currentItem = item;
    }

    /**
     * The last text entered in the search or add field. layoutItems reads it once and resets it to
     * empty.
     */
    protected String searchTerm = "";
    /**
     * The template location. Button and login cards are created from its directory, taken up to
     * and including the last '/'.
     */
    protected String sourceUrl;
    /**
     * loadedItems and loadedItemData are parallel: index i holds a widget and the data it
     * received. itemViews holds the rows bindPageData built.
     */
    protected Vector loadedItems, loadedItemData, itemViews;
    /**
     * The models behind each kind of view. The bind methods rebuild them, releaseResources empties
     * and drops them, and onShow indexes them by the view's current position.
     */
    protected Vector slideItems, refreshItems, listItems, feedItems, rowItems;
    /**
     * The Refresh and Close entries that onTitleHint lays out in the options panel.
     */
    Vector optionItems;

    public final int getSyncTime() {
        return syncTime;
    }

    public final int getDisplayMode() {
        return displayMode;
    }

    public final void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Hiding reloads the widgets, which is a full load only while items is empty, and then lays
     * the page out for the canvas without requesting data.
     */
    public void onHide() {
        loadTemplate(true);
        relayout(canvasWidth(), canvasHeight(), false);
    }

    /**
     * Loads this page's widgets once. It tries the ComponentStore record <title>Widgets first,
     * then a WidgetParser over sourceUrl. It then scans every widget for its role, builds the
     * navigation, and posts freshly parsed widgets for saving. On any failure or out-of-memory it
     * deletes the store, empties items and shows a retry message, so the next call starts over.
     */
    public final void loadTemplate(boolean reload) {
        // The superclass hide handling runs here, so onHide reaches it only through this call.
        super.onHide();

        Screen thispage = this;
        // An untitled page has no store name, so it navigates back instead.
        if (title.length() == 0) {
            app.navigate("back");
            return;
        }

        // Widgets are already loaded: the method returns without touching them.
        if (!items.isEmpty()) {
            if (menu.getTarget().indexOf("Login") < 0
                    || !RecordStoreUtil.readRecord(title + "_Username").equals("")
                    || !app.getProfile().getName().equals("")) {
                com.obrora.app.MainController.getSettings();
            }
            return;
        }

        try {
            setLoading(true);
            try {
                // The panel shrinks to two font lines and leaves the screen while the store is
                // read. The reload flag shows as refreshing only during the read.
                loadingLabel.setSize(loadingLabel.getWidth(), loadingLabel.getFont().getHeight() << 1);
                removeComponent(loadingLabel);
                setRefreshing(reload);
                // An exception here is logged and leaves items unchanged and still empty, so the
                // parse branch below runs.
                items = new ComponentStore().loadComponents(thispage, title + "Widgets");
                setRefreshing(false);
            } catch (Exception e) {
                Logger.logError("@loadWidget: " + e.toString());
            }

            // Nothing was stored. A progress bar is shown while the template at sourceUrl is
            // parsed, and firstLoad is cleared so the parsed widgets are posted for saving at the
            // end.
            if (items.isEmpty()) {
                String templateUrl = "Loading Template for " + title + " at " + sourceUrl;
                app.getPage(" Loading").setTitle("Loading " + title);
                firstLoad = false;

                setLoading(reload);
                loadingLabel.resize(canvasWidth() - canvasWidth() / 20,
                        (canvasHeight() / 30) + (loadingLabel.getFont().getHeight() << 1) + 10);

                statusLabel = new IconLabel("", true, true);
                statusLabel.setVisible(true);
                statusLabel.setBorderColor(8437824);
                // The frame is half the canvas wide and a thirtieth of its height plus 2 tall,
                // with x = (w - w/2)/2 - 5. A 240-pixel-wide canvas gives 60 - 5 = 55.
                statusLabel.setSize(canvasWidth() / 2, (canvasHeight() / 30) + 2);
                statusLabel.setPosition((canvasWidth() - (canvasWidth() / 2)) / 2 - 5, canvasHeight() / 2 - statusLabel.getHeight() / 2 - canvasHeight() / 22 + 3);
                statusLabel.setFocusable(true);
                add(statusLabel);

                counterLabel = new IconLabel("", true, true);
                counterLabel.setNormalColor(4227072);
                counterLabel.setSelectedColor(4227072);
                counterLabel.setPressedColor(8437824);
                counterLabel.setFlatFill(true);
                counterLabel.setGradientEnabled(true);
                counterLabel.setFocusable(true);
                // The fill starts at one tenth of the frame's width, the same width
                // updateProgress(0) gives.
                counterLabel.setSize(canvasWidth() / 2 / 10, (canvasHeight() / 30) + 2);
                counterLabel.setPosition((canvasWidth() - (canvasWidth() / 2)) / 2 - 5, canvasHeight() / 2 - counterLabel.getHeight() / 2 - canvasHeight() / 22 + 3);
                add(counterLabel);

                add(loadingLabel);
                loadingLabel.setText("Loading " + title + "");

                // The second argument is false only on the page titled "Home".
                WidgetParser xmlParser = new WidgetParser(thispage, !thispage.getTitle().equals("Home"));
                // parseTemplate fills items through the parser. The progress widgets are removed
                // once it returns.
                app.parseTemplate(xmlParser, sourceUrl);

                removeComponent(loadingLabel);
                removeComponent(counterLabel);
                removeComponent(statusLabel);
            }

            // Still empty after both sources: the user is told, the loading and refreshing flags
            // are cleared, and nothing else runs.
            if (items.isEmpty()) {
                String msg = "Oops! No template found for " + title + ". Please check network or airtime and try again later.";
                app.showInfo(msg);
                setLoading(false);
                setRefreshing(false);
                return;
            }

            // For pages other than ItemListPage, getExtra(0) fills placeholders and starts the
            // model loader before the scan below has found the template's container.
            if (!(this instanceof ItemListPage)) {
                getExtra(0);
            }
            int size = items.size();

            // Each widget is owned by and reports to this page. When several widgets match one
            // role, the last one scanned wins.
            for (int i = 0; i < size; i++) {
                Widget item = (Widget) items.elementAt(i);
                item.setOwner(this);
                item.addListener(this);
                if (item instanceof PageView) {
                    item.resize(item.getWidth(), item.getHeight()); // wraps its text now that its size and font are known
                }

                // The container group is recognised by its text, "Container" or "Ct". It is taken
                // off the screen and added again as the page's container.
                if (item instanceof ItemGroup && (item.getText().equals("Container") || item.getText().equals("Ct"))) {
                    menu = (ItemGroup) item;
                    removeComponent(menu);
                    add(menu);

                    // A sync interval of -1 means the template sets none; any other value replaces
                    // the settings value.
                    if (menu.getSyncInterval() != -1) {
                        syncTime = menu.getSyncInterval();
                    }
                    if (menu.getTag().equals("5")) {
                        widgetType = listMode; // a page of images: its items apply as wallpaper (its comma links are not maps)
                    }

                    // The loading panel comes off the container only when a page list has already
                    // been found.
                    if (pageList != null) {
                        menu.removeChild(loadingLabel);
                        setRefreshing(reload);
                    }

                    // On the Credits page the feed list stays on the container only while a trial
                    // is active or the subscription has expired.
                    if (title.equals("Credits") && feedList != null) {
                        menu.removeChild(feedList);
                        if (subscriptionExpired || trialActive) {
                            menu.addChild(feedList);
                        }
                    }
                }

                if (item instanceof ColumnItem) {
                    rowTemplate = (ColumnItem) item;
                }
                if (item instanceof ListBox) {
                    feedList = ((ListBox) item);
                }
                if (item instanceof ListRow) {
                    defaultItem = (ListRow) item;
                }
                // A ScrollableList becomes the page list only when its parent group is selected.
                if ((item instanceof ScrollableList) && item.getParent().isSelected()) {
                    pageList = (ScrollableList) item;
                }
                // Tags are matched with indexOf, so a tag holding two slot names gives one widget
                // both roles.
                if (item.getTag().indexOf("{Title}") >= 0) {
                    titleComponent = item;
                }
                if (item.getTag().indexOf("{Description}") >= 0) {
                    descriptionComponent = item;
                }
                if (item.getTag().indexOf("{Link}") >= 0) {
                    linkComponent = item;
                }
                if (item.getTag().indexOf("{LinkLabel}") >= 0) {
                    linkLabelComponent = item;
                }
                if (item.getTag().indexOf("{Price}") >= 0) {
                    priceComponent = item;
                }
                if (item.getTag().indexOf("{Category}") >= 0) {
                    categoryComponent = item;
                }
                if (item.getTag().indexOf("{Date}") >= 0) {
                    dateComponent = item;
                }

                // The search field's tag contains "search" in any case but not "add", and the
                // widget must be an InputField. Otherwise a widget tagged exactly "splash" becomes
                // the splash screen.
                if (item.getTag().toLowerCase().indexOf("search") >= 0
                        && item.getTag().toLowerCase().indexOf("add") < 0
                        && item instanceof InputField) {
                    searchField = (InputField) item;
                } else if (item.getTag().toLowerCase().equals("splash")) {
                    splashComponent = item;
                    splashShown = true;
                    splashComponent.setFocusable(true);
                    // With param -1, getExtra fills placeholders and starts the loader, but its
                    // repopulate condition never holds.
                    getExtra(-1);
                }
            }

            // the check in getExtra(0) above ran before the template's menu was known
            if (title.equals("Credits") && feedList != null && !(subscriptionExpired || trialActive)) {
                menu.removeChild(feedList);
            }

            if (menu.getTarget().indexOf("Login") >= 0) {
                RecordStoreUtil.readRecord(title + "_Username").equals("");
            }

            // An empty container counts as a failed load. While retries is below 2, onHide runs;
            // loadTemplate then returns early because items is filled, so only the relayout
            // happens. Either way this call stops here and the counter goes up.
            if (menu.getChildren().isEmpty()) {
                if (retries < 2) {
                    onHide();
                }
                retries++;
                return;
            }

            // The container was found: the panel is removed and the navigation labels are built
            // from it.
            loadingLabel.setText("LOADING..");
            removeComponent(loadingLabel);
            loadTemplateContent();

            // A splash page shows no toolbar or navigation buttons. handleKey and handleEvent put
            // them back once the splash is dismissed.
            if (splashShown) {
                if (navLeft != null) {
                    removeComponent(navLeft);
                }
                if (navMiddle != null) {
                    removeComponent(navMiddle);
                }
                if (navRight != null) {
                    removeComponent(navRight);
                }
                if (navBack != null) {
                    removeComponent(navBack);
                }

                removeComponent(toolbar);
                removeComponent(toolbarBackground);
            }

            // Only freshly parsed templates are posted, under the same <title>Widgets name that
            // onMessage saves.
            if (!firstLoad && items.size() > 0) {
                com.obrora.app.MainController.textCache.post(this, title + "Widgets", null);
            }

            setLoading(false);

        } catch (OutOfMemoryError e) {
            Logger.logError(e.toString());
            try {
                ComponentStore.deleteStore(title + "Widgets");
            } catch (Exception ex) {
            }
            setRefreshing(false);
            setLoading(false);
            loadingLabel.setText("Sorry. Please try again later.");
            if (counterLabel != null) {
                counterLabel.setSize(canvasWidth() / 2, (canvasHeight() / 30) + 2);
            }
            items.removeAllElements();
        } catch (Exception e) {
            Logger.logError("@load: " + e.toString());
            try {
                ComponentStore.deleteStore(title + "Widgets");
            } catch (Exception ex) {
            }
            setRefreshing(false);
            setLoading(false);
            loadingLabel.setText("Sorry. Please try again later.");
            if (counterLabel != null) {
                counterLabel.setSize(canvasWidth() / 2, (canvasHeight() / 30) + 2);
            }
            items.removeAllElements();
        }
    }

    /**
     * A message ending in <title>Widgets saves every current widget into that store; a failed save
     * deletes the store, so the next load parses the template again. Any other message is taken as
     * a list name whose models saveModels persists.
     */
    public final void onMessage(String message) {
        super.onMessage(message);
        if (message.endsWith(title + "Widgets")) {
            try {
                if (!this.items.isEmpty()) {
                    ComponentStore store = new ComponentStore();
                    store.saveComponents(this, this.items, message, false);
                }
            } catch (Exception e) {
                Logger.logError("@commit: " + e.toString());
                try {
                    ComponentStore.deleteStore(title + "Widgets");
                } catch (Exception ex) {
                }
            }
        } else {
            saveModels(message);
        }
    }

    // keeps a bound list's items in NoteStore <page>_<list>, where LoadModelsThread reads them
    private void saveModels(String list) {
        // The search runs from the newest entry back, so the latest data for a widget with that
        // text is used. Nothing is saved when no widget matches or its data is not a Vector, such
        // as an image or a string.
        int i = loadedItems.size() - 1;
        while (i >= 0 && !((Widget) loadedItems.elementAt(i)).getText().equals(list)) {
            i--;
        }
        if (i < 0 || !(loadedItemData.elementAt(i) instanceof Vector)) {
            return;
        }
        Vector models = (Vector) loadedItemData.elementAt(i);
        // The old store is deleted first, so the new notes replace the previous list instead of
        // adding to it.
        NoteStore.deleteStore(title + "_" + list);
        try {
            for (int j = 0; j < models.size(); j++) {
                ContentItem model = (ContentItem) models.elementAt(j);
                // Only title, body, category, link and date go into each note. An exception stops
                // the loop, and notes already written stay saved.
                ContentItem note = new ContentItem();
                note.setTitle(model.getTitle());
                note.setBody(model.getBody());
                note.setCategory(model.getCategory());
                note.setLink(model.getLink());
                note.setDate(model.getDate());
                new NoteStore().saveNote(title + "_" + list, note);
            }
        } catch (Exception e) {
            Logger.logError("@saveModels: " + e.toString());
        }
    }

    /**
     * Starts a SplashThread only while a splash widget is set. getExtra passes 2000 and
     * onComponentData passes 0.
     */
    private void startDelayedTask(int duration) {
        if (splashComponent != null) {
            new SplashThread(this, duration).start();
        }
    }

    /**
     * Fills the placeholder widgets from settings, stored records and currentItem, starts
     * LoadModelsThread with param, and decides whether to request fresh data. Known values: 0 is
     * the first fill, -1 comes from the splash, 1 forces a refresh, and 9 refreshes only when no
     * view has models. It also runs the Credits subscription check and frees an older page when
     * memory is low. Returns null without widgets, "" after opening the subscribed card, and
     * processResult otherwise.
     */
    public final Object getExtra(int param) {
        super.getExtra(param);

        try {

            if (items == null) {
                return null;
            }
            if (items.isEmpty()) {
                return null;
            }

            // Three server requests, each keyed by the stored <title>_Username, give the user's
            // post count, the post limit for the current item, and the subscription state.
            if (title.equals("Credits")) {
                int userPosts = 0;
                int postLimit = 0;
                String result = new HttpFetcher(app).get("http://widgets.example:8080/data?type=post&widget=Credits&q="
                        + RecordStoreUtil.readRecord(title + "_Username"));

                try {
                    // A reply containing a space and a dot is cut from its last space to just
                    // before its final character. "You have 12." becomes " 12" and parses to 12. A
                    // parse failure leaves the count or the limit at 0.
                    if (result.indexOf(" ") >= 0 && result.indexOf(".") >= 0) {
                        result = result.substring(result.lastIndexOf(' '), result.length() - 1);
                    }
                    userPosts = Integer.parseInt(result.trim());

                    postLimit = Integer.parseInt(new HttpFetcher(app).get("http://widgets.example:8080/data?type=post&category=SubscriptionFee"
                            + "&widget=" + currentItem.getTitle() + "&q="
                            + RecordStoreUtil.readRecord(title + "_Username")));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }

                String subscribedResponse = new HttpFetcher(app).get("http://widgets.example:8080/data?type=post&category=Subscription"
                        + "&widget=" + currentItem.getTitle() + "&q="
                        + RecordStoreUtil.readRecord(title + "_Username"));
                // A trial needs fewer posts than the limit and any answer other than "Not
                // Subscribed". A limit of -1 or the answer "Subscribed" means subscribed. With 3
                // posts, limit 5 and "Expired", both expired and trial are true and subscribed is
                // false.
                subscriptionExpired = subscribedResponse.equalsIgnoreCase("Expired");
                trialActive = userPosts < postLimit && !subscribedResponse.equalsIgnoreCase("Not Subscribed");
                subscribed = postLimit == -1 || subscribedResponse.equalsIgnoreCase("Subscribed");

                // A subscriber goes straight to the card named by the current item's title,
                // created from /res/templates/<title>.xml with type 0 for "Add" and 1 otherwise.
                // The rest of the fill is skipped.
                if (subscribed) {
                    String cardTitle = currentItem.getTitle();

                    Screen page = app.getPage(cardTitle);
                    if (page == null) {
                        app.addCard(cardTitle, "/res/templates/" + cardTitle + ".xml", null, new String[0], new String[0], null, 8437824, (cardTitle.equals("Add") ? 0 : 1));
                        page = app.getPage(cardTitle);
                    }

                    if (page != null) {
                        com.obrora.app.MainController.imageCache.post(page, null, null);
                        app.showPage(page, true);
                        com.obrora.app.MainController.iconCache.post(page, "9", null);
                    }
                    return "";
                }
            }

            int componentsCount = items.size();
            for (int i = 0; i < componentsCount; i++) {
                Widget item = (Widget) items.elementAt(i);

                // The same Credits rule as in loadTemplate, applied to every ListBox rather than
                // only the last one found.
                if (title.equals("Credits") && item instanceof ListBox) {
                    menu.removeChild(item);
                    if (subscriptionExpired || trialActive) {
                        menu.addChild(item);
                    }
                }

                // Only tags starting with "{" are treated as placeholders in this block.
                if (item.getTag().startsWith("{")) {
                    if (item.getTag().equals("{Name}")) {
                        item.setText(title, false);
                    }
                    if (item.getHint().indexOf("{Name}") >= 0) {
                        item.setHint(StringUtils.replace(item.getHint(), "{Name}", title));
                    }

                    // Registers the slot widgets again, this time also requiring the widget type
                    // each slot is used as.
                    if (item.getTag().indexOf("{Title}") >= 0 && item instanceof PageView) {
                        titleComponent = (PageView) item;
                    }
                    if (item.getTag().indexOf("{Description}") >= 0 && item instanceof PageView) {
                        descriptionComponent = (PageView) item;
                    }
                    if (item.getTag().indexOf("{Link}") >= 0 && item instanceof MenuButton) {
                        linkComponent = (MenuButton) item;
                    }
                    if (item.getTag().indexOf("{LinkLabel}") >= 0 && item instanceof IconLabel) {
                        linkLabelComponent = (IconLabel) item;
                    }
                    if (item.getTag().indexOf("{Price}") >= 0 && item instanceof IconLabel) {
                        priceComponent = (IconLabel) item;
                    }
                    if (item.getTag().indexOf("{Category}") >= 0 && item instanceof IconLabel) {
                        categoryComponent = (IconLabel) item;
                    }
                    if (item.getTag().indexOf("{Date}") >= 0 && item instanceof IconLabel) {
                        dateComponent = (IconLabel) item;
                    }

                    // The Settings page shows each current value, with booleans as "True" or
                    // "False", the same strings the savesettings button parses back.
                    if (title.equals("Settings")) {
                        if (item.getTag().equals("{synctime}")) {
                            item.setText(com.obrora.app.MainController.getSettings().syncTime + "", false);
                        }
                        if (item.getTag().equals("{fetchsize}")) {
                            item.setText(com.obrora.app.MainController.getSettings().fetchSize + "", false);
                        }
                        if (item.getTag().equals("{cache}")) {
                            item.setText((com.obrora.app.MainController.getSettings().cacheEnabled ? "True" : "False"), false);
                        }
                        if (item.getTag().equals("{cachesize}")) {
                            item.setText(com.obrora.app.MainController.getSettings().cacheSize + "", false);
                        }
                        if (item.getTag().equals("{loginrem}")) {
                            item.setText((com.obrora.app.MainController.getSettings().rememberLogin ? "True" : "False"), false);
                        }
                        if (item.getTag().equals("{loadimages}")) {
                            item.setText((com.obrora.app.MainController.getSettings().loadImages ? "True" : "False"), false);
                        }
                    }

                    // Profile fields are read from records with the same names as the tags.
                    if (item.getTag().equals("{title}")) {
                        item.setText(RecordStoreUtil.readRecord("title"), false);
                    }
                    if (item.getTag().equals("{desc}")) {
                        item.setText(RecordStoreUtil.readRecord("desc"), false);
                    }
                    if (item.getTag().equals("{status}")) {
                        item.setText(RecordStoreUtil.readRecord("status"), false);
                    }
                    if (item.getTag().equals("{age}")) {
                        item.setText(RecordStoreUtil.readRecord("age"), false);
                    }
                    if (item.getTag().equals("{sex}")) {
                        item.setText(RecordStoreUtil.readRecord("sex"), false);
                    }
                    if (item.getTag().equals("{phone}")) {
                        item.setText(RecordStoreUtil.readRecord("phone"), false);
                    }
                    if (item.getTag().equals("{location}")) {
                        item.setText(RecordStoreUtil.readRecord("location"), false);
                    }
                    Hashtable records;
                    Image img;
                    // The profile picture is the first record, key 0, of the ProfileImage storage.
                    // It is shown only when that record holds an image.
                    if (item.getTag().equals("{ProfileImage}")
                            && (records = new RecordStorage().loadAllRecords("ProfileImage")) != null
                            && records.size() > 0
                            && (img = ((ContentItem) records.get(new Integer(0))).getImage()) != null) {
                        item.setImage(img);
                    }
                }

                String dataValue;
                // A tag starting with "@" names a stored record. A non-empty value is shown, the
                // page list is emptied, and all data is requested again.
                if (item.getTag().startsWith("@") && !(dataValue = RecordStoreUtil.readRecord(item.getTag())).equals("")) {
                    item.setText(dataValue);

                    if (pageList != null) {
                        pageList.clearItems();
                        pageList.resetSelection(0);
                    }
                    repopulate();
                    setRefreshing(true);
                }

                // With a current item, tags containing {name}, {text} or {Title} take its title
                // and {Description} takes its description. Every other widget is set to its own
                // text.
                if (currentItem != null) {
                    item.setText((item.getTag().indexOf("{name}") >= 0 ? currentItem.getTitle() : item.getText()), false);
                    item.setText((item.getTag().indexOf("{text}") >= 0 ? currentItem.getTitle() : item.getText()), false);
                    item.setText((item.getTag().indexOf("{Title}") >= 0 ? currentItem.getTitle() : item.getText()), false);
                    item.setText(item.getTag().indexOf("{Description}") >= 0 ? currentItem.getDescription() : item.getText(), false);
                    // {Desc} shows "..." first. A description that is a single URL with no spaces
                    // is fetched and its HTML stripped; otherwise the description is used as it
                    // is. An empty result falls back to "...".
                    if (item.getTag().indexOf("{Desc}") >= 0) {
                        item.setText("...");
                        String msg = currentItem.getDescription();
                        String result = StringUtils.isUrl(msg) && msg.indexOf(" ") == -1
                                ? StringUtils.stripHtml(new HttpFetcher(app).get(msg)) : msg;

                        item.setText((result != null && !result.equals("") ? result : "..."));
                    }

                    // A hint containing {name} has its last path segment, between the final '/'
                    // and the final '.', replaced by the item title. "/res/feeds/{name}.xml" with
                    // title "News" becomes "/res/feeds/News.xml".
                    item.setHint(item.getHint().indexOf("{name}") >= 0 ? StringUtils.replace(item.getHint(),
                            item.getHint().substring(item.getHint().lastIndexOf('/') + 1, item.getHint().lastIndexOf('.')), currentItem.getTitle())
                            : item.getHint());

                    // These data-source widgets lose their image, text, rows, models and the saved
                    // notes for the list, so only data loaded for this item refills them. Both
                    // loaded vectors are emptied together to stay paired.
                    if (item.getTag().equals("{dataSource}") || item.getHint().indexOf("{name}") >= 0) {
                        item.setImage((Image) null);
                        if (item instanceof IconLabel) {
                            item.setText("");
                        }
                        if (item instanceof ScrollableList) {
                            ((ScrollableList) item).clearItems();
                            ((ScrollableList) item).resetSelection(0);
                        }
                        if (listItems != null && item instanceof ScrollableList) {
                            listItems.removeAllElements();
                        }

                        if (item instanceof ListBox) {
                            ((ListBox) item).clear();
                            ((ListBox) item).resetScroll(0);
                        }
                        if (feedItems != null && item instanceof ListBox) {
                            feedItems.removeAllElements();
                        }

                        loadedItems.removeAllElements();
                        loadedItemData.removeAllElements();
                        NoteStore.deleteStore(title + "_" + item.getText());
                    }
                }
            }
            menu.removeChild(loadingLabel);

            // Besides the existing note, this value is what lets param 0 skip a new request on a
            // page that already received data.
            boolean noItems = loadedItems.isEmpty(); // as it was before the stored items are shown
            new LoadModelsThread(this, param).start();
            // Fresh data is requested on a first fill with nothing loaded, on param 9 when no view
            // holds models, or always on param 1. Otherwise only the refreshing flag is cleared;
            // getExtra(0) on a page that already has data just restarts the loader.
            if (noItems && (param == 0)
                    || (param == 9 && slideItems == null && refreshItems == null && listItems == null && feedItems == null)
                    || param == 1) {
                try {
                    repopulate();
                } catch (Exception e1) {
                }
            } else {
                setRefreshing(false);
            }

            // Below 5% free heap, that is free < total/20 (a total of 2,000,000 bytes gives
            // 100,000), the first other TemplateScreen in history that is not an ItemListPage is
            // checked. If it still holds slides, carousel items or feed rows, its content is
            // released. The loop stops at that page either way.
            if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 20L) {
                int historySize = app.getHistory().size();
                for (int i = 0; i < historySize; i++) {
                    if (app.getHistory().elementAt(i) instanceof TemplateScreen && !(app.getHistory().elementAt(i) instanceof ItemListPage)) {
                        TemplateScreen page = (TemplateScreen) app.getHistory().elementAt(i);
                        if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 20L) {
                            if ((page.slideView == null || page.slideView.getCount() <= 0) && (page.refreshList == null || page.refreshList.getCount() <= 0) && (page.feedList == null || page.feedList.getRowCount() <= 0)) {
                                break;
                            }
                            String memoryInfo = page.getTitle() + " ++++++++++++++++ " + Runtime.getRuntime().freeMemory();
                            page.releaseResources();
                            memoryInfo = page.getTitle() + " ++++++++++++++++ " + Runtime.getRuntime().freeMemory();
                        }
                        break;
                    }
                }
            }

            // A splash page gets its timer here, with duration 2000.
            startDelayedTask(2000);
        } catch (Exception e) {
            Logger.logError("@process-end: " + e.toString());
        }
        return processResult;
    }

    /**
     * Receives one widget's data. It records the pair in the loaded vectors and sends list or
     * carousel data to the matching bind method. Other widgets get text or an image, and ads get
     * resized. List widgets with a /res/ hint, and every other widget, are then written back to
     * the widget store on their own. The loading flag is cleared at the end.
     */
    public final void onComponentData(Widget comp, Object data) {
        super.onComponentData(comp, data);
        TemplateScreen thispage = this;

        try {
            setLoading(true);
            // An entry is appended on every call, so a widget that receives data twice has two
            // entries; lookups differ in whether the first or last one wins.
            loadedItems.addElement(comp);
            loadedItemData.addElement(data);
            boolean update = false;

            // Any data arriving while a splash is on the container starts its timer with duration
            // 0.
            if (menu.containsTag("splash")) {
                startDelayedTask(0);
            }

            if (comp instanceof ScrollableList) {
                bindPageData(comp, data);
                // Only lists whose hint is a bundled /res/ resource are saved back to the store.
                if (comp.getHint().startsWith("/res/")) {
                    update = true;
                }
            } else if (comp instanceof ListBox) {
                bindFeedData(comp, data);
                if (comp.getHint().startsWith("/res/")) {
                    update = true;
                }
            } else if (comp instanceof Carousel) {
                bindSlideData(comp, data);
                if (comp.getHint().startsWith("/res/")) {
                    update = true;
                }
            } else if (comp instanceof ItemCarousel) {
                bindSlideData(comp, data);
                if (comp.getHint().startsWith("/res/")) {
                    update = true;
                }
            } else {
                // For plain widgets an Image is shown directly; any other object is used through
                // its string form.
                Image result = data instanceof Image ? (Image) data : null;
                if (data != null && result == null) {
                    String msg = data.toString();
                    // This exact network error text leaves the widget unchanged and clears
                    // loading.
                    if (msg.equals("Network Error, please try later.")) {
                        setLoading(false);
                        return;
                    }

                    // A URL that is not an image or ad address is fetched and its body becomes the
                    // text, except on the splash widget. Image addresses may carry fallback text
                    // after "|": "<image>|Sale" shows "Sale" when the image fails to load or is
                    // under 2 pixels wide.
                    if (StringUtils.isUrl(msg)) {
                        if (msg.indexOf(".png") < 0 && msg.indexOf(".jpg") < 0 && msg.indexOf(".jpeg") < 0
                                && msg.indexOf(".gif") < 0 && msg.indexOf("admob") < 0) {
                            if (!comp.getTag().toLowerCase().equals("splash")) {
                                comp.setText(new HttpFetcher(app).get(msg));
                            }
                        } else {
                            // An ad widget drops its text, and a MenuButton ad loses right
                            // alignment before its image loads.
                            if (comp.getTag().equalsIgnoreCase("ad")) {
                                comp.setText("");
                                if (comp instanceof MenuButton) {
                                    ((MenuButton) comp).setRightAligned(false);
                                }
                            }
                            String imgUrl = msg.indexOf("|") >= 0 ? msg.substring(0, msg.indexOf("|")) : msg;
                            comp.setImage(ImageLoader.load(imgUrl, true));
                            if (comp.getImage() == null) {
                                comp.setText(msg.indexOf("|") >= 0 ? msg.substring(msg.indexOf("|") + 1, msg.length()) : "");
                            } else if (comp.getImage().getWidth() < 2) {
                                comp.setText(msg.indexOf("|") >= 0 ? msg.substring(msg.indexOf("|") + 1, msg.length()) : "");
                            }
                        }
                    } else {
                        comp.setText(msg);
                    }
                } else {
                    comp.setImage(result);

                    // An ad image wider than 2 pixels replaces the ad's text.
                    if (comp.getTag().equalsIgnoreCase("ad") && result.getWidth() > 2) {
                        comp.setText("");
                    }
                }

                try {
                    // An "ad" widget is resized around its content, and every child tagged
                    // "Adjust" is moved to sit directly below it. The container height changes by
                    // the shift of the last one moved, plus 5.
                    if (comp.getTag().equalsIgnoreCase("ad")) {
                        int heightAdj = 0;
                        // A text ad, meaning non-empty text that does not start with "[Ad]", is
                        // one font line plus an 80th of the canvas height tall.
                        if (!comp.getText().equals("") && !comp.getText().startsWith("[Ad]")) {
                            comp.setSize(comp.getWidth(), comp.getFont().getHeight() + canvasHeight() / 80);

                            if (comp.isTransparent()) {
                                // A transparent ad in the lower half is pinned above a bottom
                                // strip an 11th of the screen tall. With height 320 and a 20-pixel
                                // ad, y = 320 - (29 + 20) = 271.
                                comp.setPosition(comp.getPosX(), (comp.getPosY() > canvasHeight() / 2 ? height - (height / 11 + comp.getHeight()) : comp.getPosY()));
                            }

                            Vector adjusterComps = menu.findChildren("Adjust");
                            for (int i = 0; i < adjusterComps.size(); i++) {
                                if ((Widget) adjusterComps.elementAt(i) != null) {
                                    int oldPos = ((Widget) adjusterComps.elementAt(i)).getPosY();
                                    ((Widget) adjusterComps.elementAt(i)).setPosition(((Widget) adjusterComps.elementAt(i)).getPosX(), comp.getPosY() + comp.getHeight());
                                    // heightAdj keeps only the last shift. An Adjust child at y=50
                                    // moved under an ad ending at y=80 gives 30, so the container
                                    // height becomes h - 30 + 5.
                                    heightAdj = ((Widget) adjusterComps.elementAt(i)).getPosY() - oldPos;
                                }
                            }
                        }

                        // Selected by default. A blank image, under 2 pixels wide, with no real
                        // text deselects the ad; an image wider than the text drops the text. In
                        // both cases the ad takes the image's height.
                        comp.setSelected(true);
                        if (comp.getImage() != null) {
                            if (comp.getImage().getWidth() < 2 && (comp.getText().equals("") || comp.getText().startsWith("[Ad]"))) {
                                comp.setSelected(false);
                                comp.setSize(comp.getWidth(), comp.getImage().getHeight());
                            } else if (comp.getImage().getWidth() > comp.getFont().stringWidth(comp.getText())) {
                                comp.setText("");
                                comp.setSize(comp.getWidth(), comp.getImage().getHeight());
                            }

                            if (comp.isTransparent()) {
                                // Same pinning as above, but 2 pixels lower when the ad shows an
                                // image.
                                comp.setPosition(comp.getPosX(), (comp.getPosY() > canvasHeight() / 2 ? height - (height / 11 + comp.getHeight()) + 2 : comp.getPosY()));
                            }

                            Vector adjusterComps = menu.findChildren("Adjust");
                            for (int i = 0; i < adjusterComps.size(); i++) {
                                if ((Widget) adjusterComps.elementAt(i) != null) {
                                    int oldPos = ((Widget) adjusterComps.elementAt(i)).getPosY();
                                    ((Widget) adjusterComps.elementAt(i)).setPosition(((Widget) adjusterComps.elementAt(i)).getPosX(), comp.getPosY() + comp.getHeight());
                                    heightAdj = ((Widget) adjusterComps.elementAt(i)).getPosY() - oldPos;
                                }
                            }

                        } else {
                            Vector adjusterComps = menu.findChildren("Adjust");
                            for (int i = 0; i < adjusterComps.size(); i++) {
                                if ((Widget) adjusterComps.elementAt(i) != null) {
                                    int oldPos = ((Widget) adjusterComps.elementAt(i)).getPosY();
                                    ((Widget) adjusterComps.elementAt(i)).setPosition(((Widget) adjusterComps.elementAt(i)).getPosX(), comp.getPosY() + comp.getHeight());
                                    heightAdj = ((Widget) adjusterComps.elementAt(i)).getPosY() - oldPos;
                                }
                            }
                        }

                        menu.setSize(menu.getWidth(), menu.getHeight() - heightAdj + 5);
                    }
                } catch (Exception ex2) {
                    Logger.logError(ex2.toString());
                }

                update = true;
            }

            // Only this one widget is written to the <title>Widgets store.
            if (update) {
                try {
                    ComponentStore store = new ComponentStore();
                    String path = title + "Widgets";
                    Vector comps = new Vector();
                    comps.addElement(comp);
                    store.saveComponents(thispage, comps, path, true);
                } catch (Exception e) {
                    Logger.logError("@updateWidget: " + e.toString());
                }
            }

            toolbarBackground.setSelected(false);
        } catch (Exception e) {
            Logger.logError(title + " @process(comp, obj): " + e.toString());
            menu.removeChild(loadingLabel);
            removeComponent(loadingLabel);
            try {
                if (comp instanceof ScrollableList) {
                    bindPageData(comp, data);
                }
                if (comp instanceof ListBox) {
                    bindFeedData(comp, data);
                }
            } catch (Exception ex) {
            }
        }
        setLoading(false);
    }

    /**
     * Requests data for every loaded widget again.
     */
    public final void repopulate() {
        layoutItems(items);
    }

    /**
     * Builds a request path for each widget whose hint is a URL, a /res/ path or ends in "()". The
     * widgets and paths go to one RequestTask, whose results come back through onComponentData.
     */
    public final void layoutItems(Vector loadedComps) {
        Vector components = new Vector();
        Vector paths = new Vector();

        String itemQuery = this.searchTerm;
        this.searchTerm = "";

        int componentsCount = loadedComps.size();

        EntityDecoder decoder = new EntityDecoder();

        for (int i = 0; i < componentsCount; i++) {

            Widget item = (Widget) loadedComps.elementAt(i);
            if (StringUtils.isUrl(item.getHint())
                    || item.getHint().startsWith("/res/") || item.getHint().endsWith("()")) {
                String msg = item.getHint();
                // Only search containers (tag "4") append ",1 <term>", and not for the field's
                // prompt texts beginning with Enter, Search or Add. The suffix also accumulates in
                // queryString across calls.
                String searchString = (menu.getTag().equals("4") && itemQuery.length() > 0 && !itemQuery.startsWith("Enter")
                        && !itemQuery.startsWith("Search") && !itemQuery.startsWith("Add")
                        ? ",1 " + itemQuery : "");
                msg += searchString;
                queryString += searchString;

                // Each bracketed segment is replaced by its EntityDecoder result, leftmost first,
                // until no bracket pair remains. queryString is decoded the same way below.
                while (msg.indexOf("[") >= 0 && msg.indexOf("]") >= 0) {
                    String token = msg.substring(msg.indexOf("[") + 1, msg.indexOf("]"));
                    String decodedToken = decoder.decode(token);
                    msg = msg.substring(0, msg.indexOf("["))
                            + decodedToken + msg.substring(msg.indexOf("]") + 1, msg.length());
                }

                while (queryString.indexOf("[") >= 0 && queryString.indexOf("]") >= 0) {
                    String token = queryString.substring(queryString.indexOf("[") + 1, queryString.indexOf("]"));
                    String decodedToken = decoder.decode(token);
                    queryString = queryString.substring(0, queryString.indexOf("["))
                            + decodedToken + queryString.substring(queryString.indexOf("]") + 1, queryString.length());
                }

                msg = this.replacePlaceholders(msg, itemQuery);
                String query = this.replacePlaceholders(queryString, itemQuery);

                // In a path with both "=" and "&", each &key=value whose key has a non-empty
                // stored record gets its value replaced by that record. "p?a=1&city=x" with record
                // city "Paris" becomes "p?a=1&city=Paris"; a first pair not preceded by "&" is
                // left alone.
                if (msg.indexOf("=") >= 0 && msg.indexOf("&") >= 0) {
                    int index = msg.indexOf("&");
                    while (index != -1) {
                        String intag = msg.substring(msg.indexOf("&", index) + 1, msg.indexOf("=", index));
                        index++;
                        String intext = msg.substring(msg.indexOf("=", index) + 1,
                                (msg.indexOf("&", index) >= 0 ? msg.indexOf("&", index) : msg.length()));
                        index = msg.indexOf("&", index);
                        String value = RecordStoreUtil.readRecord(intag);
                        if (!value.equals("")) {
                            msg = StringUtils.replace(msg, intext, value);
                        }
                    }
                }

                // Without a search term, a path containing "search=none" is skipped, so that
                // widget is not requested.
                if (itemQuery.length() == 0 && msg.indexOf("search=none") >= 0) {
                    continue;
                }

                components.addElement(item);

                // While a search term and a query string are both present, lists and carousels are
                // requested with the query string in place of their own hint.
                paths.addElement((itemQuery.length() > 0 && queryString.length() > 0
                        && (item instanceof ScrollableList
                        || (item instanceof ListBox)
                        || (item instanceof Carousel)
                        || item instanceof ItemCarousel) ? query : msg));
            }
        }

        RequestTask load = new RequestTask(app, this, "item", components, paths);
        load.execute();
        setLeftLabel("");
    }

    /**
     * Substitutes each known token; tokens are case-sensitive except that both {Location} and
     * {location} are handled. {Search} goes through StringUtils.encode, and {Username} expands to
     * the stored user name, then "&z=", then the stored password. {Title} and {Link} need a
     * currentItem, and spaces in the link become %20. Unknown tokens stay in the text.
     */
    public final String replacePlaceholders(String text, String itemQuery) {
        if (text.indexOf("{Search}") >= 0) {
            text = StringUtils.replace(text, "{Search}", StringUtils.encode(itemQuery));
        }
        if (text.indexOf("{User}") >= 0) {
            text = StringUtils.replace(text, "{User}", app.getProfile().getName());
        }
        if (text.indexOf("{Username}") >= 0) {
            text = StringUtils.replace(text, "{Username}", RecordStoreUtil.readRecord(title + "_Username")
                    + "&z=" + RecordStoreUtil.readRecord(title + "_Password"));
        }
        if (text.indexOf("{Name}") >= 0) {
            text = StringUtils.replace(text, "{Name}", title);
        }
        if (text.indexOf("{Title}") >= 0 && currentItem != null) {
            text = StringUtils.replace(text, "{Title}", currentItem.getTitle());
        }
        if (text.indexOf("{Link}") >= 0 && currentItem != null) {
            text = StringUtils.replace(text, "{Link}", StringUtils.replace(currentItem.getLink(), " ", "%20"));
        }
        if (text.indexOf("{Location}") >= 0) {
            text = StringUtils.replace(text, "{Location}", RecordStoreUtil.readRecord("location"));
        }
        if (text.indexOf("{location}") >= 0) {
            text = StringUtils.replace(text, "{location}", RecordStoreUtil.readRecord("location"));
        }
        if (text.indexOf("{weathertown}") >= 0) {
            text = StringUtils.replace(text, "{weathertown}", RecordStoreUtil.readRecord("@weathertown"));
        }
        if (text.indexOf("{code}") >= 0) {
            text = StringUtils.replace(text, "{code}", RecordStoreUtil.readRecord("@code"));
        }

        // These are the screen's width and height, and the total heap size rather than the free
        // amount.
        if (text.indexOf("{Width}") >= 0) {
            text = StringUtils.replace(text, "{Width}", width + "");
        }
        if (text.indexOf("{Height}") >= 0) {
            text = StringUtils.replace(text, "{Height}", height + "");
        }
        if (text.indexOf("{Memory}") >= 0) {
            text = StringUtils.replace(text, "{Memory}", Runtime.getRuntime().totalMemory() + "");
        }
        if (text.indexOf("{Sync}") >= 0) {
            text = StringUtils.replace(text, "{Sync}", syncTime + "");
        }
        return text;
    }

    /**
     * Empties and drops the page's model lists, clears its carousel and feed contents, and resets
     * the slot widgets to ".." or empty. The views stay attached and can be bound again. getExtra
     * calls this on an older page when memory is low.
     */
    public final void releaseResources() {
        if (rowItems != null) {
            rowItems.removeAllElements();
            rowItems = null;
        }
        if (itemViews != null) {
            itemViews.removeAllElements();
            itemViews = null;
        }
        if (slideItems != null) {
            slideItems.removeAllElements();
            slideItems = null;
        }
        if (refreshItems != null) {
            refreshItems.removeAllElements();
            refreshItems = null;
        }
        if (listItems != null) {
            listItems.removeAllElements();
            listItems = null;
        }
        if (feedItems != null) {
            feedItems.removeAllElements();
            feedItems = null;
        }

        if (slideView != null) {
            slideView.clear();
        }
        if (refreshList != null) {
            refreshList.clear();
        }
        if (feedList != null) {
            feedList.clear();
        }

        if (titleComponent != null) {
            titleComponent.setText("..");
        }
        if (descriptionComponent != null) {
            descriptionComponent.setText("..");
        }
        if (linkComponent != null) {
            linkComponent.setTarget("");
        }
        if (linkLabelComponent != null) {
            linkLabelComponent.setText("");
        }
        if (priceComponent != null) {
            priceComponent.setText("");
        }
        if (categoryComponent != null) {
            categoryComponent.setText("");
        }
        if (dateComponent != null) {
            dateComponent.setText("");
        }

    }

    public final Carousel getSlideView() {
        return slideView;
    }

    public final ItemCarousel getRefreshList() {
        return refreshList;
    }

    public final ListBox getFeedList() {
        return feedList;
    }

    public final ScrollableList getPageList() {
        return pageList;
    }

    public final Widget getDescriptionComponent() {
        return descriptionComponent;
    }

    /**
     * Fills a Carousel or ItemCarousel from a Vector of ContentItems. It adds one label and a
     * placeholder image per item, up to the fetch limit, copies one item into the slot widgets,
     * and starts ImageLoaderThread when image loading is on. An alert sounds when the first title
     * differs from the one the view showed before.
     */
    public final void bindSlideData(Widget comp, Object data) {
        if (comp instanceof Carousel) {
            slideView = (Carousel) comp;
        }
        if (comp instanceof ItemCarousel) {
            refreshList = (ItemCarousel) comp;
        }

        Vector models = new Vector();
        // Both model lists are recreated on every call, so binding either kind of carousel empties
        // the other kind's models.
        slideItems = new Vector();
        refreshItems = new Vector();

        if (data != null && data instanceof Vector) {
            models = ((Vector) data);
        }

        if (models.isEmpty()) {
            return;
        }

        if (comp instanceof Carousel) {
            if (slideView.getLabels().length != 0
                    && !slideView.getLabels()[0].equals(((ContentItem) models.firstElement()).getTitle())) {
                app.playAlertSound(0);
            }
            slideView.clear();
        }

        if (comp instanceof ItemCarousel) {
            if (refreshList.getSize() != 0
                    && !refreshList.getLabel(0).equals(((ContentItem) models.firstElement()).getTitle())) {
                app.playAlertSound(0);
            }
            refreshList.clear();
        }

        setRefreshing(false);

        // fetchSize caps the count unless the search field has text. 40 models with fetchSize 15
        // give 15, but all 40 while a search is typed.
        int size = 0;
        if (searchField != null) {
            size = (searchField.getText().equals("")
                    ? (models.size() < com.obrora.app.MainController.getSettings().fetchSize ? models.size() : com.obrora.app.MainController.getSettings().fetchSize)
                    : models.size());
        } else {
            size = (models.size() < com.obrora.app.MainController.getSettings().fetchSize ? models.size()
                    : com.obrora.app.MainController.getSettings().fetchSize);
        }

        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();

        for (int i = 0; i < size; i++) {

            ContentItem item = (ContentItem) models.elementAt(i);

            try {
                // An <img ... src=...> in the description supplies the thumbnail. The address
                // starts 5 characters after "src=", skipping the quote, and ends one before the
                // first space, dropping the closing quote. For x <img src="a.jpg" /> this gives
                // a.jpg.
                if (item.getDescription().indexOf("img") >= 0 && item.getDescription().indexOf("src=") >= 0) {
                    String imgUrl = item.getDescription();
                    String thumbUrl = imgUrl.substring(imgUrl.indexOf("src=", imgUrl.indexOf("img")) + 5, imgUrl.length());
                    thumbUrl = thumbUrl.substring(0, (thumbUrl.indexOf(" ") > 0 ? thumbUrl.indexOf(" ") - 1 : thumbUrl.length()));
                    item.setImageUrl(thumbUrl);
                }

                if ((item.getLink().endsWith(".png") || item.getLink().endsWith(".jpg")) && item.getLink().indexOf(" ") >= 0) {
                    item.getLink().substring(item.getLink().lastIndexOf(' ') + 1);
                }

                // HTML is stripped only after the thumbnail has been taken, because stripping
                // removes the tag it is read from.
                item.setTitle(StringUtils.stripHtml(item.getTitle()));
                item.setDescription(StringUtils.stripHtml(item.getDescription()));

                if (item instanceof ActionCallback) {
                    ActionCallback newsModel = (ActionCallback) item;
                    item.setDate(newsModel.getDate());
                }

                // Relative dates containing "min" get " ago" appended, other relative dates are
                // used as formatted, and a missing date gives empty text.
                item.setDateText((item.getDate() == null ? "" :
                        (TimeFormat.formatRelative(item.getDate(), nowDate).indexOf("min") >= 0 ?
                        TimeFormat.formatRelative(item.getDate(), nowDate) + " ago" : TimeFormat.formatRelative(item.getDate(), nowDate))));

                // The slot widgets show the middle item for an ItemCarousel (i == size/2, which is
                // item 2 of 5) and the first item for a Carousel.
                if (titleComponent != null && ((comp instanceof ItemCarousel ? i == size / 2 : i == 0))) {
                    titleComponent.setText(item.getTitle());
                }

                if (descriptionComponent != null && ((comp instanceof ItemCarousel ? i == size / 2 : i == 0))) {
                    descriptionComponent.setText(item.getDescription());
                }

                if (linkComponent != null && ((comp instanceof ItemCarousel ? i == size / 2 : i == 0))) {
                    linkComponent.setTarget(item.getLink());
                }

                if (linkLabelComponent != null && (comp instanceof ItemCarousel ? i == size / 2 : i == 0)) {
                    linkLabelComponent.setText(item.getLink());
                }
                if (priceComponent != null && ((comp instanceof ItemCarousel ? i == size / 2 : i == 0))) {
                    priceComponent.setText(item.getPrice());
                }
                if (categoryComponent != null && ((comp instanceof ItemCarousel ? i == size / 2 : i == 0))) {
                    categoryComponent.setText(item.getCategory());
                }
                if (dateComponent != null && ((comp instanceof ItemCarousel ? i == size / 2 : i == 0))) {
                    dateComponent.setText(item.getDateText());
                }

                if (comp instanceof Carousel) {
                    slideView.addLabel(item.getTitle());
                    // Each slide starts with the bundled loading image, cached when caching is
                    // enabled.
                    slideView.addImage(ImageLoader.load("/res/images/loading.png", com.obrora.app.MainController.getSettings().cacheEnabled));
                    slideItems.addElement(item);
                }

                if (comp instanceof ItemCarousel) {
                    refreshList.addItem(item.getTitle(), ImageLoader.load("/res/refresh.png", com.obrora.app.MainController.getSettings().cacheEnabled));
                    refreshItems.addElement(item);
                }

            } catch (Exception e) {
                Logger.logError("@populateSlides: " + e.toString());
            }
        }

        if (com.obrora.app.MainController.getSettings().loadImages) {
            Thread t = new ImageLoaderThread(this, comp);
            t.start();
            t.setPriority(Thread.MIN_PRIORITY);
        }

        com.obrora.app.MainController.textCache.post(this, comp.getText(), null);

        setRefreshing(false);
    }

    /**
     * Turns a Vector of items into ColumnItem rows of a ListBox styled after rowTemplate, up to
     * the fetch limit. The processed models go into feedItems and into this widget's
     * loadedItemData slot. The slot widgets show the first item when no carousel is bound. An
     * alert sounds when the first row's title changed.
     */
    public final void bindFeedData(Widget comp, Object data) {
        boolean trigger = false;
        ListBox feed = (ListBox) comp;
        feed.setOwner(this);
        Vector dataVector = new Vector();
        dataVector = (data == null ? dataVector : (Vector) data);
        if (dataVector.isEmpty() || feed == null) {
            return;
        }

        // Each entry that is this feed first gets the raw vector. It is replaced by the processed
        // feedItems once the rows are built.
        int datacount = loadedItems.size();
        for (int i = 0; i < datacount; i++) {
            Widget comp2 = (Widget) loadedItems.elementAt(i);
            if (comp2 instanceof ListBox && comp2 == feed) {
                if (loadedItemData.size() > i) {
                    loadedItemData.setElementAt(dataVector, i);
                }
            }
        }

        if (!feed.getItems().isEmpty()) {
            if (!((ColumnItem) feed.getItems().firstElement())
                    .getItem(0).equals(((ContentItem) dataVector.firstElement()).getTitle())) {
                trigger = true;
            }
        }

        // An empty feed shows the loading panel on the container. It is taken off again right
        // after, before the rows are built.
        if (feed.getItems().isEmpty()) {
            menu.removeChild(loadingLabel);
            setRefreshing(false);
            menu.addChild(loadingLabel);
        }

        menu.removeChild(this.loadingLabel);
        setRefreshing(false);

        if (feed != null) {
            feed.clear();
        }

        rowItems = new Vector();

        int size = 0;
        // These values carry over between items. A ContentItem does not set subtitle or note, and
        // sets price only when its link has a space, so it reuses the previous item's values.
        String title = "", description = "", linkUrl = "", category = "",
                price = "", subtitle = "", note = "";

        String date = "";
        boolean gtv = false;

        feedItems = new Vector();
        size = (searchField != null ? (searchField.getText().equals("")
                ? (dataVector.size() < com.obrora.app.MainController.getSettings().fetchSize ? dataVector.size() : com.obrora.app.MainController.getSettings().fetchSize)
                : dataVector.size())
                : (dataVector.size() < com.obrora.app.MainController.getSettings().fetchSize ? dataVector.size() : com.obrora.app.MainController.getSettings().fetchSize));
        String thumbUrl = "";

        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();

        for (int i = 0; i < size; i++) {

            Object dataItem = dataVector.elementAt(i);

            if (dataItem != null) {
                if (dataItem instanceof ActionCallback) {
                    ActionCallback newsModel = (ActionCallback) dataItem;

                    newsModel.setTitle(StringUtils.stripHtml(newsModel.getTitle()));
                    title = newsModel.getTitle();
                    price = newsModel.getPrice();
                    linkUrl = newsModel.getLink();
                    category = newsModel.getCategory();
                    subtitle = newsModel.getSubtitle();
                    note = newsModel.getNote();
                    date = (newsModel.getDate() == null ? "" :
                            (TimeFormat.formatRelative(newsModel.getDate(), nowDate).indexOf("min") >= 0 ?
                            TimeFormat.formatRelative(newsModel.getDate(), nowDate) + " ago" : TimeFormat.formatRelative(newsModel.getDate(), nowDate)));

                    newsModel.setDateText(date);
                    String newsDescription = newsModel.getDescription();

                    try {
                        if (newsDescription.indexOf("img") >= 0
                                && newsDescription.indexOf("src=") >= 0) {
                            // Same thumbnail rule as in bindSlideData: 5 characters past "src=" up
                            // to one before the first space.
                            thumbUrl = newsDescription.substring(newsDescription.indexOf("src=", newsDescription.indexOf("img")) + 5, newsDescription.length());
                            thumbUrl = thumbUrl.substring(0, (thumbUrl.indexOf(" ") > 0 ? thumbUrl.indexOf(" ") - 1 : thumbUrl.length()));
                            newsModel.setImageUrl(thumbUrl);
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }

                    newsModel.setDescription(StringUtils.stripHtml(newsDescription));
                    description = newsModel.getDescription();
                    feedItems.addElement(newsModel);
                } else if (dataItem instanceof ContentItem) {
                    ContentItem item = (ContentItem) dataItem;
                    title = item.getTitle();
                    description = item.getDescription();
                    linkUrl = item.getLink();
                    category = item.getCategory();
                    date = (item.getDate() == null ? "" :
                            (TimeFormat.formatRelative(item.getDate(), nowDate).indexOf("min") >= 0 ?
                            TimeFormat.formatRelative(item.getDate(), nowDate) + " ago" : TimeFormat.formatRelative(item.getDate(), nowDate)));
                    item.setDateText(date);

                    // A link with a space carries a price before its last space: "12.50 item.png"
                    // gives the price "12.50".
                    if (item.getLink().indexOf(" ") >= 0) {
                        price = item.getLink().substring(0, item.getLink().lastIndexOf(' '));
                    }
                    feedItems.addElement(item);
                }

                description = StringUtils.stripHtml(description);
                // Descriptions are capped at 500 characters before they reach a row or a slot
                // widget.
                description = (description.length() > 500 ? description.substring(0, 500) : description);
                if (slideView == null && refreshList == null) {
                    if (titleComponent != null && (i == 0)) {
                        titleComponent.setText(title);
                    }
                    if (descriptionComponent != null && ((i == 0))) {
                        descriptionComponent.setText(description);
                    }
                    if (linkComponent != null && ((i == 0))) {
                        linkComponent.setTarget(linkUrl);
                    }
                    if (linkLabelComponent != null && ((i == 0))) {
                        linkLabelComponent.setText(linkUrl);
                    }
                    if (priceComponent != null && ((i == 0))) {
                        priceComponent.setText(price);
                    }
                    if (categoryComponent != null && ((i == 0))) {
                        categoryComponent.setText(category);
                    }
                    if (dateComponent != null && ((i == 0))) {
                        dateComponent.setText(date);
                    }
                }

                if (rowTemplate != null) {
                    try {
                        // When the template's alignment is 9, rows do not copy the template image
                        // or its icon offset.
                        gtv = rowTemplate.getAlignment() == 9;
                    } catch (Exception ex) {
                    }
                }
                // A comma in the price splits it into two columns: "10,USD" gives title,
                // description, "10", "USD". Otherwise the columns are title, description,
                // subtitle, note, and the price or, when it is empty, the date.
                ColumnItem row = (price.indexOf(",") >= 0
                        ? new ColumnItem(new Object[]{title, description, price.substring(0, price.indexOf(",")),
                    price.substring(price.indexOf(",") + 1, price.length())
                })
                        : new ColumnItem(new Object[]{title, description, subtitle, note, (price.length() == 0 ? date : price)}));

                // Each row copies the template's colours, flags, geometry and font. The template's
                // geometry must already match the canvas, which relayout ensures through
                // resolveSpecs.
                row.applyLayout(feed);
                row.setBaseColor(rowTemplate.getBaseColor());
                row.setBorderColor(rowTemplate.getBorderColor());
                row.setNormalColor(rowTemplate.getNormalColor());
                row.setSelectedColor(rowTemplate.getSelectedColor());
                row.setPressedColor(rowTemplate.getPressedColor());
                row.setBorderColor(rowTemplate.getBorderColor());
                row.setVisible(rowTemplate.isVisible());
                row.showDividers = rowTemplate.showDividers;
                row.setFlatFill(rowTemplate.isFlatFill());
                row.setGradientEnabled(rowTemplate.isGradientEnabled());
                row.setHovered(rowTemplate.isHovered());
                row.setTransparent(rowTemplate.isTransparent());
                row.setRounded(rowTemplate.isRounded());
                row.setClickable(rowTemplate.isClickable());
                row.setAlignment(rowTemplate.getAlignment());
                row.setPosX(rowTemplate.getPosX());
                row.setPosY(rowTemplate.getPosY());
                row.setWidth(rowTemplate.getWidth());
                row.setHeight(rowTemplate.getHeight());
                row.setExtraSpacing(rowTemplate.getExtraSpacing());
                row.setFont(rowTemplate.getFont());

                if (!gtv) {
                    row.setImage(rowTemplate.getImage());
                    if (row.getAlignment() == 1) {
                        row.setOffset(2);
                    }
                }

                if (feed != null) {
                    feed.addItem(row);
                }

                rowItems.addElement(row);
            }
            // While searching, a fetchSize of 0 stops the loop after the first item.
            if (searchField != null && !searchField.getText().equals("")) {
                if (0 == com.obrora.app.MainController.getSettings().fetchSize) {
                    break;
                }
            }
        }

        if (feed.size() > 0) {
            setFocus(this.menu);
        }
        setLoading(false);
        setRefreshing(false);

        // The slot for this feed now holds the processed models, the same vector as feedItems, so
        // taps and onShow index the same objects.
        if (dataVector.size() > 0 || feedItems.size() > 0) {
            datacount = loadedItems.size();
            for (int i = 0; i < datacount; i++) {
                Widget comp2 = (Widget) loadedItems.elementAt(i);
                if (comp2 instanceof ListBox && comp2 == feed) {
                    if (loadedItemData.size() > i) {
                        loadedItemData.setElementAt(feedItems, i);
                    }
                }
            }

        }

        if (com.obrora.app.MainController.getSettings().loadImages) {
            Thread t = new PageImageLoader(this);
            t.start();
        }

        if (trigger) {
            app.playAlertSound(0);
        }

        com.obrora.app.MainController.textCache.post(this, comp.getText(), null);
    }

    /**
     * Fills a ScrollableList with ListRow rows styled after defaultItem, up to the fetch limit,
     * and keeps the raw payload as the list's aux items. It can add coloured captions and
     * recomputes how many rows fit. The slot widgets show the first item only when no carousel or
     * feed is bound.
     */
    public final void bindPageData(Widget comp, Object data) {
        boolean trigger = false;

        ScrollableList list = (ScrollableList) comp;
        list.setOwner(this);
        Vector dataVector = new Vector();
        dataVector = (data == null ? dataVector : (Vector) data);
        if (dataVector.isEmpty() || list == null) {
            return;
        }

        // Refreshing turns on when the list is empty or a carousel is bound. For an empty list it
        // is switched off again just below.
        if (list.getItemCount() != 0 && slideView == null) {
            setRefreshing(false);
        } else {
            setRefreshing(true);
        }

        // handleEvent reads the tapped model from these aux items by selected row, so they hold
        // every model, including those past the display limit.
        list.setAuxItems(dataVector);

        if (!list.getItems().isEmpty()) {
            if (!((ListRow) list.getItems().firstElement())
                    .getFirstItem(0).equals(((ContentItem) dataVector.firstElement()).getTitle())) {
                trigger = true;
            }
        }

        if (list.getItems().isEmpty()) {
            menu.removeChild(loadingLabel);
            setRefreshing(false);
            menu.addChild(loadingLabel);
        }

        menu.removeChild(this.loadingLabel);

        if (list != null) {
            list.clearItems();
        }

        // The list's focus row, when it has one, becomes the style template for the new rows.
        if (list.getFocusItem() != null) {
            defaultItem = list.getFocusItem();
        }
        itemViews = new Vector();

        int size = 0;
        String title = "", description = "", price = "";
        String date = "";
        String thumbUrl = "";
        boolean gtv = false;

        listItems = new Vector();
        size = (searchField != null ? (searchField.getText().equals("")
                ? (dataVector.size() < com.obrora.app.MainController.getSettings().fetchSize ? dataVector.size() : com.obrora.app.MainController.getSettings().fetchSize)
                : dataVector.size())
                : (dataVector.size() < com.obrora.app.MainController.getSettings().fetchSize ? dataVector.size() : com.obrora.app.MainController.getSettings().fetchSize));

        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();

        for (int i = 0; i < size; i++) {

            Object dataItem = dataVector.elementAt(i);

            if (dataItem != null) {
                if (dataItem instanceof ActionCallback) {
                    ActionCallback newsModel = (ActionCallback) dataItem;
                    newsModel.setTitle(StringUtils.stripHtml(newsModel.getTitle()));
                    title = newsModel.getTitle();
                    price = newsModel.getPrice();
                    date = (newsModel.getDate() == null ? ""
                            : (TimeFormat.formatRelative(newsModel.getDate(), nowDate).indexOf("min") >= 0
                            ? TimeFormat.formatRelative(newsModel.getDate(), nowDate) + " ago"
                            : TimeFormat.formatRelative(newsModel.getDate(), nowDate)));
                    newsModel.setDateText(date);
                    thumbUrl = newsModel.getImageUrl();
                    String modelDescription = newsModel.getDescription();

                    try {
                        if (modelDescription.indexOf("img") >= 0
                                && modelDescription.indexOf("src=") >= 0) {
                            thumbUrl = modelDescription.substring(modelDescription.indexOf("src=", modelDescription.indexOf("img")) + 5, modelDescription.length());
                            thumbUrl = thumbUrl.substring(0, (thumbUrl.indexOf(" ") > 0 ? thumbUrl.indexOf(" ") - 1 : thumbUrl.length()));
                            newsModel.setImageUrl(thumbUrl);
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }

                    newsModel.setDescription(StringUtils.stripHtml(modelDescription));
                    // Only the first line of the stripped description is shown.
                    description = (newsModel.getDescription().indexOf("\n") >= 0
                            ? newsModel.getDescription().substring(0, newsModel.getDescription().indexOf("\n")) : newsModel.getDescription());
                    listItems.addElement(newsModel);
                } else if (dataItem instanceof ContentItem) {

                    ContentItem model = (ContentItem) dataItem;

                    title = model.getTitle();
                    description = model.getDescription();
                    date = (model.getDate() == null ? ""
                            : (TimeFormat.formatRelative(model.getDate(), nowDate).indexOf("min") >= 0
                            ? TimeFormat.formatRelative(model.getDate(), nowDate) + " ago"
                            : TimeFormat.formatRelative(model.getDate(), nowDate)));
                    model.setDateText(date);
                    try {
                        thumbUrl = model.getImageUrl();
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                    if (model.getLink().indexOf(" ") >= 0) {
                        price = model.getLink().substring(0, model.getLink().lastIndexOf(' '));
                    }

                    listItems.addElement(model);
                }

                // When the style row's normal and border colours are equal, dates and descriptions
                // are blanked. A description that is a bare URL without spaces is dropped as well.
                date = (defaultItem.getNormalColor() == defaultItem.getBorderColor() ? "" : date);
                description = ((defaultItem.getNormalColor() != defaultItem.getBorderColor()
                        && !(StringUtils.isUrl(description)
                        && description.indexOf(" ") == -1)) ? StringUtils.stripHtml(description) : "");
                description = (description.length() > 500 ? description.substring(0, 500) : description);
                if (slideView == null && refreshList == null && feedList == null) {
                    if (titleComponent != null && (i == 0)) {
                        titleComponent.setText(title);
                    }
                    if (descriptionComponent != null && ((i == 0))) {
                        descriptionComponent.setText(description);
                    }
                    if (dateComponent != null && ((i == 0))) {
                        dateComponent.setText(date);
                    }
                }

                if (defaultItem != null) {
                    try {
                        gtv = (defaultItem.getAlignment() == 9);
                    } catch (Exception ex) {
                    }
                }
                // A comma in the price gives four columns. Otherwise the columns are title,
                // description, and the price or, when it is empty, the date.
                ListRow row = (price.indexOf(",") >= 0
                        ? new ListRow(new Object[]{title, description, price.substring(0, price.indexOf(",")),
                    price.substring(price.indexOf(",") + 1, price.length())
                })
                        : new ListRow(new Object[]{title, description, (price.length() == 0 ? date : price)}));

                row.setList(list);
                row.setBaseColor(defaultItem.getBaseColor());
                row.setBorderColor(defaultItem.getBorderColor());
                row.setNormalColor(defaultItem.getNormalColor());
                row.setSelectedColor(defaultItem.getSelectedColor());
                row.setPressedColor(defaultItem.getPressedColor());
                row.setBorderColor(defaultItem.getBorderColor());
                row.setVisible(defaultItem.isVisible());
                row.showDividers = defaultItem.showDividers;
                row.setFlatFill(defaultItem.isFlatFill());
                row.setGradientEnabled(defaultItem.isGradientEnabled());
                row.setHovered(defaultItem.isHovered());
                row.setTransparent(defaultItem.isTransparent());
                row.setRounded(defaultItem.isRounded());
                row.setClickable(defaultItem.isClickable());
                row.setAlignment(defaultItem.getAlignment());
                row.setGradientDirection(defaultItem.getGradientDirection());
                row.setPosX(defaultItem.getPosX());
                row.setPosY(defaultItem.getPosY());
                row.setWidth(defaultItem.getWidth());
                row.setHeight(defaultItem.getHeight());
                row.setExtraSpacing(defaultItem.getExtraSpacing());
                row.setFont(defaultItem.getFont());
                row.setOwner(this);
                if (!gtv) {
                    row.setImage(defaultItem.getImage());
                    if (row.getAlignment() == 1) {
                        row.setIconWidth(2);
                    }
                }
                // A list tagged "balloon" gives each row a caption whose colour set depends on
                // whether the thumbnail address contains "up". That address carries over from the
                // previous item when this one has none.
                if (list.getTag().toLowerCase().equals("balloon")) {
                    IconLabel caption = new IconLabel("", false);
                    caption.setVisible(true);
                    caption.showDividers = true;
                    caption.setFlatFill(true);
                    caption.setGradientEnabled(true);

                    if (thumbUrl.indexOf("up") >= 0) {
                        caption.setBorderColor(888576);
                        caption.setNormalColor(888576);
                        caption.setSelectedColor(888576);
                        caption.setPressedColor(8711538);

                    } else {
                        caption.setBorderColor(9968668);
                        caption.setNormalColor(9968668);
                        caption.setSelectedColor(9968668);
                        caption.setPressedColor(14117225);
                    }

                    row.attachCaption(caption, false);
                }
                if (list != null) {
                    list.addItem(row);
                }
                itemViews.addElement(row);
                // Unless the list's gradient direction is 9, the visible count is recomputed after
                // each row while the rows so far could still fit. From the list's top, row heights
                // are added, and a row counts while one more would still fit above the container
                // bottom. List y=40, bottom 300, five 50-pixel rows: 90 to 240 fit within 250 but
                // 290 does not, so 4.
                int focusY;
                if (list.getGradientDirection() != 9
                        && (focusY = list.getPosY()) <= menu.getPosY() + menu.getHeight() - itemViews.size() * ((ListRow) itemViews.lastElement()).getHeight()) {
                    int index = 0;
                    for (int j = 0; j < itemViews.size(); j++) {
                        if ((focusY += ((ListRow) itemViews.elementAt(j)).getHeight())
                                <= menu.getPosY() + menu.getHeight() - ((ListRow) itemViews.elementAt(j)).getHeight()) {
                            index++;
                        }
                    }

                    // One row is taken off when the container ends above the toolbar and the
                    // counted rows plus one, and one more for an outline, would run past the
                    // bottom by at least a font height.
                    if (menu.getPosY() + menu.getHeight() < toolbar.getPosY() - 1 && index > 0
                            && list.getPosY() + ((ListRow) itemViews.firstElement()).getHeight()
                            * ((list.isOutlined() ? 1 : 0) + index + 1)
                            >= menu.getPosY() + menu.getHeight() + defaultFont.getHeight()) {
                        index--;
                    }
                    list.setVisibleCount(index, false);
                }
            }

            if (searchField != null && !searchField.getText().equals("")) {
                if (0 == com.obrora.app.MainController.getSettings().fetchSize) {
                    break;
                }
            }
        }

        if (list.getItemCount() > 0) {
            setFocus(menu);
        }
        setLoading(false);
        setRefreshing(false);

        if (com.obrora.app.MainController.getSettings().loadImages) {
            Thread t = new ContentImageLoader(this);
            t.start();
        }

        if (trigger) {
            app.playAlertSound(0);
        }
        com.obrora.app.MainController.textCache.post(this, comp.getText(), null);
    }

    /**
     * Copies the currently shown item into the slot widgets. It checks, in order, the container's
     * own carousel position, a focused or selected carousel (slideItems), a selected feed
     * (feedItems), and a selected list (listItems). Any failure, such as models not yet bound, is
     * ignored.
     */
    public void onShow() {
        super.onShow();
        try {
            if (menu instanceof Carousel) {
                int index = ((Carousel) menu).getCurrentIndex();
                if (titleComponent != null) {
                    titleComponent.setText(((ContentItem) slideItems.elementAt(index)).getTitle());
                }
                if (descriptionComponent != null) {
                    descriptionComponent.setText(((ContentItem) slideItems.elementAt(index)).getDescription());
                }
                if (linkComponent != null) {
                    linkComponent.setTarget(((ContentItem) slideItems.elementAt(index)).getLink());
                }

                if (linkLabelComponent != null) {
                    linkLabelComponent.setText(((ContentItem) slideItems.elementAt(index)).getLink());
                }
                if (priceComponent != null) {
                    priceComponent.setText(((ContentItem) slideItems.elementAt(index)).getPrice());
                }
                if (categoryComponent != null) {
                    categoryComponent.setText(((ContentItem) slideItems.elementAt(index)).getCategory());
                }
                if (dateComponent != null) {
                    dateComponent.setText(((ContentItem) slideItems.elementAt(index)).getDateText());
                }
            } else if (menu.getFocused() instanceof Carousel) {
                int index = ((Carousel) menu.getFocused()).getCurrentIndex();
                if (titleComponent != null) {
                    titleComponent.setText(((ContentItem) slideItems.elementAt(index)).getTitle());
                }
                if (descriptionComponent != null) {
                    descriptionComponent.setText(((ContentItem) slideItems.elementAt(index)).getDescription());
                }
                if (linkComponent != null) {
                    linkComponent.setTarget(((ContentItem) slideItems.elementAt(index)).getLink());
                }
                if (linkLabelComponent != null) {
                    linkLabelComponent.setText(((ContentItem) slideItems.elementAt(index)).getLink());
                }
                if (priceComponent != null) {
                    priceComponent.setText(((ContentItem) slideItems.elementAt(index)).getPrice());
                }
                if (categoryComponent != null) {
                    categoryComponent.setText(((ContentItem) slideItems.elementAt(index)).getCategory());
                }
                if (dateComponent != null) {
                    dateComponent.setText(((ContentItem) slideItems.elementAt(index)).getDateText());
                }
            } else if (menu.getSelectedItem() instanceof Carousel) {
                int index = ((Carousel) menu.getSelectedItem()).getCurrentIndex();
                if (titleComponent != null) {
                    titleComponent.setText(((ContentItem) slideItems.elementAt(index)).getTitle());
                }
                if (descriptionComponent != null) {
                    descriptionComponent.setText(((ContentItem) slideItems.elementAt(index)).getDescription());
                }
                if (linkComponent != null) {
                    linkComponent.setTarget(((ContentItem) slideItems.elementAt(index)).getLink());
                }
                if (linkLabelComponent != null) {
                    linkLabelComponent.setText(((ContentItem) slideItems.elementAt(index)).getLink());
                }
                if (priceComponent != null) {
                    priceComponent.setText(((ContentItem) slideItems.elementAt(index)).getPrice());
                }
                if (categoryComponent != null) {
                    categoryComponent.setText(((ContentItem) slideItems.elementAt(index)).getCategory());
                }
                if (dateComponent != null) {
                    dateComponent.setText(((ContentItem) slideItems.elementAt(index)).getDateText());
                }
            } else if (menu.getSelectedItem() instanceof ListBox) {
                // The feed and list branches leave the link-label and category widgets untouched.
                int index = ((ListBox) menu.getSelectedItem()).getCurrentIndex();
                if (titleComponent != null) {
                    titleComponent.setText(((ContentItem) feedItems.elementAt(index)).getTitle());
                }
                if (descriptionComponent != null) {
                    descriptionComponent.setText(((ContentItem) feedItems.elementAt(index)).getDescription());
                }
                if (linkComponent != null) {
                    linkComponent.setTarget(((ContentItem) feedItems.elementAt(index)).getLink());
                }
                if (priceComponent != null) {
                    priceComponent.setText(((ContentItem) feedItems.elementAt(index)).getPrice());
                }
                if (dateComponent != null) {
                    dateComponent.setText(((ContentItem) feedItems.elementAt(index)).getDateText());
                }
            } else if (menu.getSelectedItem() instanceof ScrollableList) {
                int index = ((ScrollableList) menu.getSelectedItem()).getSelectedRow();

                if (titleComponent != null) {
                    titleComponent.setText(((ContentItem) listItems.elementAt(index)).getTitle());
                }
                if (descriptionComponent != null) {
                    descriptionComponent.setText(((ContentItem) listItems.elementAt(index)).getDescription());
                }
                if (linkComponent != null) {
                    linkComponent.setTarget(((ContentItem) listItems.elementAt(index)).getLink());
                }
                if (priceComponent != null) {
                    priceComponent.setText(((ContentItem) listItems.elementAt(index)).getPrice());
                }
                if (dateComponent != null) {
                    dateComponent.setText(((ContentItem) listItems.elementAt(index)).getDateText());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * After every pointer release the slot widgets are refreshed from the current item, and the
     * release is reported as handled.
     */
    public final boolean pointerUp(int x, int y) {
        super.pointerUp(x, y);
        this.onShow();
        return true;
    }

    /**
     * The focused widget gets the key first. If it does not take the key, a focused group gets it
     * and the soft keys run their handlers. Left and right, except the 4 and 6 number keys, and
     * also up and down, dismiss a splash and bring back the navigation bar. Left and right also
     * recolour carousel tabs and refresh the slot widgets.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == 0) {
            return;
        }
        int action = 0;
        try {
            // If the key cannot be translated, action stays 0 and only the soft-key checks can
            // act.
            action = translateKey(keyCode);
        } catch (Exception ex) {
        }

        Widget oldFocused = focused;
        boolean captured = false;

        if (focused != null && !(focused instanceof ItemGroup)) {
            captured = focused.onPointerMoved(action, keyCode);
        }

        if (!captured) {
            if (oldFocused instanceof ItemGroup) {
                oldFocused.onPointerMoved(action, keyCode);
            }

            // If handling the key moved focus, the pressed state returns to the widget that had
            // focus before.
            if (oldFocused != focused) {
                focused.setPressed(false);
                focused = oldFocused;
                focused.setPressed(true);
                repaint();
            }

            if (keyCode == leftKey && leftLabel != null) {
                onTitleHint(leftLabel);
            }
            if (keyCode == rightKey && rightLabel != null) {
                onLabelChanged(rightLabel);
            }
        }

        // Number keys 4 and 6 may map to LEFT and RIGHT; excluding them means only the direction
        // keys act here.
        if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            if (menu.containsTag("splash")) {
                add(toolbar);
                add(toolbarBackground);
                // Only navigation buttons with a label are put back, while navBack always returns.
                if (!navLeft.getText().equals("")) {
                    add(navLeft);
                }
                if (!navMiddle.getText().equals("")) {
                    add(navMiddle);
                }
                if (!navRight.getText().equals("")) {
                    add(navRight);
                }
                add(navBack);
                splashComponent = null;
                setRightLabel("");
                menu.removeChildByTag("splash");
            }

            if (menu instanceof Carousel) {
                updateTabColors();
            }
        }

        if (action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            if (menu.containsTag("splash")) {
                add(toolbar);
                add(toolbarBackground);
                if (!navLeft.getText().equals("")) {
                    add(navLeft);
                }
                if (!navMiddle.getText().equals("")) {
                    add(navMiddle);
                }
                if (!navRight.getText().equals("")) {
                    add(navRight);
                }
                add(navBack);
                splashComponent = null;
                setRightLabel("");
                menu.removeChildByTag("splash");
            }

            if (menu instanceof Carousel) {
                updateTabColors();
            }
        }

        if ((action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
                || (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)) {
            onShow();
        }

        if ((action == Canvas.UP || action == Canvas.DOWN)
                && menu.containsTag("splash")) {
            add(toolbar);
            add(toolbarBackground);
            if (!navLeft.getText().equals("")) {
                add(navLeft);
            }
            if (!navMiddle.getText().equals("")) {
                add(navMiddle);
            }
            if (!navRight.getText().equals("")) {
                add(navRight);
            }
            add(navBack);
            splashComponent = null;
            setRightLabel("");
            menu.removeChildByTag("splash");
        }
    }

    /**
     * Held left or right keys refresh the slot widgets on every repeat, with the same number-key
     * exclusions as handleKey.
     */
    public final void dispatchKeyRepeat(int keyCode) {
        super.dispatchKeyRepeat(keyCode);
        int action;
        if (((action = translateKey(keyCode)) == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
                || (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)) {
            onShow();
        }
    }

    /**
     * Gives the button matching the carousel's page (0 navLeft, 1 navMiddle, 2 navRight) the first
     * colour and the other buttons the second; any other index gives all four the second.
     * Non-carousel containers are left alone.
     */
    private void updateTabColors() {
        if (menu instanceof Carousel) {
            selectedSlide = ((Carousel) menu).getCurrentIndex();
            switch (selectedSlide) {
                case 0:
                    navLeft.setBaseColor(14737632);
                    navMiddle.setBaseColor(10526880);
                    navRight.setBaseColor(10526880);
                    navBack.setBaseColor(10526880);
                    return;
                case 1:
                    navMiddle.setBaseColor(14737632);
                    navLeft.setBaseColor(10526880);
                    navRight.setBaseColor(10526880);
                    navBack.setBaseColor(10526880);
                    return;
                case 2:
                    navRight.setBaseColor(14737632);
                    navMiddle.setBaseColor(10526880);
                    navLeft.setBaseColor(10526880);
                    navBack.setBaseColor(10526880);
                    return;
                default:
                    navLeft.setBaseColor(10526880);
                    navMiddle.setBaseColor(10526880);
                    navRight.setBaseColor(10526880);
                    navBack.setBaseColor(10526880);
                    break;
            }
        }
    }

    /**
     * Handles widget events by count: 5 opens the current slide of a Carousel, and 1 is a
     * selection routed by the type of the event's value. It returns true when it opened a URL or
     * card, logged in, went back or ended a splash, and false otherwise.
     */
    public boolean handleEvent(Logger event) {
        super.handleEvent(event);

        if (event.getCount() == 5
                && event.getValue() instanceof Carousel) {
            try {
                slideView = (Carousel) event.getValue();
                int index = slideView.getCurrentIndex();
                ContentItem item = new ContentItem();
                // The slide's model is taken from loadedItemData at the entry whose widget is this
                // carousel, and the last match wins. With no match an empty ContentItem is used.
                int data = loadedItems.size();
                for (int j = 0; j < data; j++) {

                    Widget comp2 = (Widget) loadedItems.elementAt(j);
                    if (comp2 instanceof Carousel && comp2 == slideView) {
                        if (loadedItemData.size() > j) {
                            item = (ContentItem) ((Vector) loadedItemData.elementAt(j)).elementAt(index);
                        }
                    }
                }

                String itemTitle = item.getTitle();
                String description = item.getDescription();
                String link = item.getLink();
                String imageUrl = item.getImageUrl();

                if (itemTitle.length() > 0) {
                    // Image pages take the address after the link's last space and prefix relative
                    // ones with the base URL, then load it in the background. The link "Sunset
                    // pics/sun.jpg" gives baseUrl + "pics/sun.jpg".
                    if (this.widgetType == listMode) {
                        String imgUrl = (link.lastIndexOf(' ') > 0 ? link.substring(link.lastIndexOf(' ') + 1) : link);
                        if (imgUrl.startsWith(" ")) {
                            imgUrl = imgUrl.substring(1);
                        }

                        if (!imgUrl.startsWith("http")
                                && !imgUrl.startsWith("/")) {
                            imgUrl = com.obrora.app.MainController.baseUrl + imgUrl;
                        }

                        WallpaperLoader zoom = new WallpaperLoader(this, imgUrl);
                        zoom.start();
                    } else {
                        // Other pages show the item on TextPage. Each colour set to -1 falls back
                        // from the carousel to the container and then to a fixed default. The mode
                        // comes from widgetType or the container tag: "3" for search, "7" for
                        // feed.
                        Screen page = app.getPage("TextPage");
                        ((DetailScreen) page).showItem(slideView.getText(), this.title, itemTitle, StringUtils.stripHtml(description), link, imageUrl, null,
                                (slideView.getBaseColor() == -1
                                ? menu.getBaseColor() != -1 ? menu.getBaseColor() : 4210752
                                : slideView.getBaseColor()),
                                (slideView.getBorderColor() == -1
                                ? menu.getBorderColor() != -1 ? menu.getBorderColor() : 2105376
                                : slideView.getBorderColor()),
                                (slideView.getNormalColor() == -1 ? menu.getNormalColor() != -1 ? menu.getNormalColor() : 16711422
                                : slideView.getNormalColor()),
                                (slideView.getPressedColor() == -1 ? menu.getPressedColor() != -1 ? menu.getPressedColor() : 15790320
                                : slideView.getPressedColor()),
                                (this.widgetType == 0 ? DetailScreen.MODE_COMPACT
                                : (this.widgetType == listMode ? DetailScreen.MODE_SUMMARY
                                : (menu.getTag().equals("3") ? DetailScreen.MODE_SEARCH
                                : (menu.getTag().equals("7") ? DetailScreen.MODE_FEED : 0)))));

                        app.showPage(page, true);
                    }
                }
            } catch (OutOfMemoryError e) {
                Logger.logError(e.toString());
                slideItems.removeAllElements();
                setRefreshing(false);
                app.showInfo("Sorry. There is not enough memory. Please try again later.");
            } catch (Exception e) {
                Logger.logError(e.toString());
            }
        }

        if (event.getCount() == 1) {

            // A selection while the options panel has focus closes it and moves focus to the next
            // focusable widget, or to the clock label when there is none.
            if (focused == optionsPanel) {
                if (!optionsPanel.isSelected() && focused != optionsPanel) {
                    optionsPanel.setSelected(true);
                    contentPanel.setSelected(true);
                    optionsPanel.setPressed(true);
                    setFocus(optionsPanel);
                    optionsPanel.animate(1, 0);
                } else {
                    optionsPanel.setSelected(false);
                    contentPanel.setSelected(false);
                    Widget comp = nextFocusable(optionsPanel);
                    if (comp == null) {
                        com.obrora.app.MainController.clockLabel.setSelected(true);
                        setFocus(com.obrora.app.MainController.clockLabel);
                    } else {
                        setFocus(comp);
                    }
                    optionsPanel.animate(-1, 0);
                }
            }

            // Any selection while a splash is shown opens the splash's target URL, restores the
            // navigation bar and ends the splash.
            if (menu.containsTag("splash")) {
                String urlInfo = "Opening external URL: " + menu.findChild("splash").getTarget();
                app.openUrl(menu.findChild("splash").getTarget(), true);

                add(toolbar);
                add(toolbarBackground);
                if (!navLeft.getText().equals("")) {
                    add(navLeft);
                }
                if (!navMiddle.getText().equals("")) {
                    add(navMiddle);
                }
                if (!navRight.getText().equals("")) {
                    add(navRight);
                }
                add(navBack);
                splashComponent = null;

                setRightLabel("");
                menu.removeChildByTag("splash");

                return true;
            }

            if (event.getValue() != null) {
                if (event.getValue() instanceof ScrollableList) {
                    if (!menu.containsTag("splash")) {
                        try {
                            // keeps the IOException handler below legal
                            if (false) {
                                throw (IOException) null;
                            }
                            ScrollableList list = (ScrollableList) event.getValue();
                            int index = list.getSelectedRow();
                            // The tapped row's model comes from the aux items by selected row. A
                            // plain ContentItem restored from notes is converted first.
                            ActionCallback item = asCallback(list.getAuxItems().elementAt(index));

                            String itemTitle = item.getTitle();
                            String description = item.getDescription();
                            String link = item.getLink();
                            String imageUrl = item.getImageUrl();
                            Image image = ((ListRow) list.getItems().elementAt(index)).getImage();

                            if (itemTitle.length() > 0) {
                                // A list with a target opens it. A URL target gets {Name}, {Title}
                                // and {Link} filled after the other placeholders and is opened;
                                // with "request=url" it is fetched first to get the address to
                                // open. Otherwise the target names a card that receives the item.
                                if (!list.getTarget().equals("")) {

                                    // An ItemListPage adopts the tapped item as its own.
                                    if (this instanceof ItemListPage) {
                                        currentItem = item;
                                    }

                                    String msgString = replacePlaceholders(list.getTarget(), searchTerm);

                                    if (StringUtils.isUrl(list.getTarget())) {
                                        String url = StringUtils.replace(msgString, "{Name}", title);
                                        url = StringUtils.replace(url, "{Title}", itemTitle);
                                        url = StringUtils.replace(url, "{Link}", StringUtils.replace(link, " ", "%20"));

                                        if (list.getTarget().indexOf("request=url") >= 0) {
                                            url = new HttpFetcher(app).get(url);
                                        }

                                        String openInfo = "Opening : " + url;
                                        app.openUrl(url, false);
                                        return true;
                                    }

                                    // An "@" tag stores the chosen title under that record name,
                                    // which getExtra later shows in widgets with the same tag.
                                    if (list.getTag().startsWith("@")) {
                                        RecordStoreUtil.writeRecord(list.getTag(), itemTitle);
                                    }

                                    Screen page = app.getPage(list.getTarget());
                                    if (page == null) {
                                        // The first lookup uses the raw target, but a missing card
                                        // is created and looked up again under the target with its
                                        // placeholders replaced.
                                        app.addCard(msgString, "/res/templates/" + msgString + ".xml", item, new String[0], new String[0], null, 8437824,
                                                widgetType);
                                        page = app.getPage(msgString);
                                    } else {
                                        TemplateScreen target = (TemplateScreen) page;
                                        target.currentItem = item;
                                        com.obrora.app.MainController.iconCache.post(page, "0", null);
                                    }

                                    if (page != null) {
                                        com.obrora.app.MainController.imageCache.post(page, null, null);
                                        app.showPage(page, true);
                                        return true;
                                    }
                                }

                                Screen page;
                                // With no target, a link containing both "," and "|" opens the map
                                // page, except on image pages (tag "5"); anything else opens
                                // TextPage.
                                if (link.indexOf(",") >= 0 && link.indexOf("|") >= 0
                                        && !menu.getTag().equals("5")) {
                                    page = app.getPage("Google Maps");
                                    ((MapView) page).startLoad(new String[]{itemTitle}, new String[]{description},
                                            new String[]{link}, 0);
                                } else {
                                    // Each colour prefers the list's, then the style row's, then
                                    // the container's, then a fixed default, where -1 means unset.
                                    // The mode comes from the title, widgetType or container tag.
                                    page = app.getPage("TextPage");
                                    ((DetailScreen) page).showItem(list.getText(), title, itemTitle, StringUtils.stripHtml(description), link, imageUrl, image,
                                            (list.getBaseColor() != -1 ? list.getBaseColor()
                                            : (defaultItem.getBaseColor() == -1 ? (menu.getBaseColor()
                                            != -1 ? menu.getBaseColor() : 4210752) : defaultItem.getBaseColor())),
                                            (list.getBorderColor() != -1 ? list.getBorderColor()
                                            : (defaultItem.getBorderColor() == -1 ? (menu.getBorderColor() !=
                                            -1 ? menu.getBorderColor() : 2105376) : defaultItem.getBorderColor())),
                                            (list.getNormalColor() != -1 ? list.getNormalColor()
                                            : (defaultItem.getNormalColor() == -1 ? (defaultItem.getPressedColor() != -1
                                            ? defaultItem.getPressedColor() : (menu.getNormalColor() != -1 ? menu.getNormalColor()
                                            : 15790320)) : defaultItem.getNormalColor())),
                                            (list.getSelectedColor() != -1 ? list.getSelectedColor()
                                            : (defaultItem.getPressedColor() != -1 ? defaultItem.getPressedColor() : (menu.getPressedColor()
                                            != -1 ? menu.getPressedColor() : 15790320))),
                                            (title.indexOf("Twitter") >= 0
                                            ? DetailScreen.MODE_LIST : (this.widgetType
                                            == 0 ?
                                            DetailScreen.MODE_COMPACT : (this.widgetType == listMode ?
                                            DetailScreen.MODE_SUMMARY : (menu.getTag().equals("3") ?
                                            DetailScreen.MODE_SEARCH : (menu.getTag().equals("7") ?
                                            DetailScreen.MODE_FEED : 0))))));
                                }
                                app.showPage(page, true);
                                com.obrora.app.MainController.iconCache.post(page, "0", null);
                            }
                            return false;
                        } catch (OutOfMemoryError e) {
                            Logger.logError(e.toString());
                            listItems.removeAllElements();
                            setRefreshing(false);
                            app.showInfo("Sorry. There is not enough memory. Please try again later.");
                            return false;
                        } catch (IOException e) {
                            Logger.logError(" Lyrics could not connect. Please check network or airtime.");
                            return false;
                        } catch (Exception e) {
                            Logger.logError("Sorry. An error occured. Please try again later.");
                            return false;
                        }
                    }
                } else if (event.getValue() instanceof ListBox) {
                    if (!menu.containsTag("splash")) {
                        try {
                            // keeps the IOException handler below legal
                            if (false) {
                                throw (IOException) null;
                            }
                            // feedList becomes the tapped ListBox. Its model is found at the first
                            // entry whose widget is a ListBox with the same text, and the row's
                            // image is shown with it.
                            feedList = (ListBox) event.getValue();
                            int index = feedList.getCurrentIndex();
                            ActionCallback item = new ActionCallback();

                            int data = loadedItems.size();
                            for (int j = 0; j < data; j++) {
                                Widget comp
                                        = (Widget) loadedItems.elementAt(j);
                                if ((comp instanceof ListBox) && comp.getText().equals(feedList.getText())) {
                                    if (loadedItemData.size() > j) {
                                        item = asCallback(((Vector) loadedItemData.elementAt(j)).elementAt(index));
                                        break;
                                    }
                                }
                            }
                            String itemTitle = item.getTitle();
                            String description = item.getDescription();
                            String link = item.getLink();
                            String imageUrl = item.getImageUrl();
                            Image image = ((ColumnItem) feedList.getItems().elementAt(index)).getImage();

                            if (itemTitle.length() > 0) {
                                if (!feedList.getTarget().equals("")) {
                                    if (this instanceof ItemListPage) {
                                        currentItem = item;
                                    }
                                    String msgString = replacePlaceholders(feedList.getTarget(), searchTerm);

                                    if (StringUtils.isUrl(feedList.getTarget())) {
                                        String url = StringUtils.replace(msgString, "{Name}", title);
                                        url = StringUtils.replace(url, "{Title}", itemTitle);
                                        url = StringUtils.replace(url, "{Link}", StringUtils.replace(link, " ", "%20"));

                                        if (feedList.getTarget().indexOf("request=url") >= 0) {
                                            url = new HttpFetcher(app).get(url);
                                        }

                                        String openInfo = "Opening : " + url;
                                        app.openUrl(url, false);
                                        return true;
                                    }

                                    if (feedList.getTag().startsWith("@")) {
                                        RecordStoreUtil.writeRecord(feedList.getTag(), itemTitle);
                                    }

                                    Screen page = app.getPage(feedList.getTarget());
                                    if (page == null) {
                                        app.addCard(msgString, "/res/templates/" + msgString + ".xml", item, new String[0], new String[0], null, 8437824,
                                                widgetType);
                                        page = app.getPage(msgString);
                                    } else {
                                        TemplateScreen target = (TemplateScreen) page;
                                        target.currentItem = item;
                                        com.obrora.app.MainController.iconCache.post(page, "0", null);
                                    }

                                    if (page != null) {
                                        com.obrora.app.MainController.imageCache.post(page, null, null);
                                        app.showPage(page, true);
                                        return true;
                                    }
                                }

                                Screen page;
                                // Unlike the list case, the map page opens here regardless of the
                                // container tag.
                                if (link.indexOf(",") >= 0 && link.indexOf("|") >= 0) {
                                    page = app.getPage("Google Maps");
                                    ((MapView) page).startLoad(new String[]{itemTitle}, new String[]{description},
                                            new String[]{link}, 0);
                                } else {
                                    page = app.getPage("TextPage");
                                    ((DetailScreen) page).showItem(feedList.getText(), title, itemTitle, StringUtils.stripHtml(description), link, imageUrl, image,
                                            (feedList.getBaseColor() != -1 ? feedList.getBaseColor()
                                            : (rowTemplate.getBaseColor() == -1 ? (menu.getBaseColor() !=
                                            -1 ? menu.getBaseColor() : 4210752) : rowTemplate.getBaseColor())),
                                            (rowTemplate.getBorderColor() == -1 ? (menu.getBorderColor() != -1
                                            ? menu.getBorderColor() : 2105376) : rowTemplate.getBorderColor()),
                                            (feedList.getNormalColor() != -1 ? feedList.getNormalColor()
                                            : (rowTemplate.getNormalColor() == -1 ? (rowTemplate.getPressedColor() != -1
                                            ? rowTemplate.getPressedColor() : (menu.getNormalColor() != -1 ? menu.getNormalColor()
                                            : 15790320)) : rowTemplate.getNormalColor())),
                                            (feedList.getSelectedColor() != -1 ? feedList.getSelectedColor()
                                            : (defaultItem.getPressedColor() != -1 ? defaultItem.getPressedColor() : (menu.getPressedColor()
                                            != -1 ? menu.getPressedColor() : 15790320))),
                                            (title.indexOf("Twitter") >= 0
                                            ? DetailScreen.MODE_LIST : (this.widgetType
                                            == 0
                                            ? DetailScreen.MODE_COMPACT : (this.widgetType == listMode ?
                                            DetailScreen.MODE_SUMMARY : (title.equals("Property")
                                            ? DetailScreen.MODE_VIEW : 0)))));
                                }
                                app.showPage(page, true);
                                com.obrora.app.MainController.iconCache.post(page, "0", null);
                            }
                            return false;
                        } catch (OutOfMemoryError e) {
                            Logger.logError(e.toString());
                            feedItems.removeAllElements();
                            setRefreshing(false);
                            app.showInfo("Sorry. There is not enough memory. Please try again later.");
                            return false;
                        } catch (IOException e) {
                            Logger.logError(" Lyrics could not connect. Please check network or airtime.");
                            return false;
                        } catch (Exception e) {
                            Logger.logError("Sorry. An error occured. Please try again later.");
                            return false;
                        }
                    }
                } else if (event.getValue()
                        instanceof Carousel) {
                    if (!menu.containsTag("splash")) {
                        // A selected Carousel is handled as a slide-open event with count 5.
                        handleEvent(new Logger(event.getValue(), 5, ""));
                    }
                } else if (event.getValue()
                        instanceof ItemCarousel) {
                    try {
                        if (!menu.containsTag("splash")) {
                            refreshList = (ItemCarousel) event.getValue();
                            // An ItemCarousel opens its centre item. Colours prefer the
                            // container's, then the default row's.
                            int index = refreshList.getCenterIndex();
                            ActionCallback item = new ActionCallback();

                            int data = loadedItems.size();
                            for (int j = 0; j < data; j++) {
                                Widget comp
                                        = (Widget) loadedItems.elementAt(j);
                                if (comp instanceof ItemCarousel && comp == refreshList) {
                                    if (loadedItemData.size() > j) {
                                        item = asCallback(((Vector) loadedItemData.elementAt(j)).elementAt(index));
                                    }

                                }
                            }

                            String itemTitle = item.getTitle();
                            String description = item.getDescription();
                            String link = item.getLink();
                            String imageUrl = item.getImageUrl();

                            if (itemTitle.length() > 0) {
                                Screen page = app.getPage("TextPage");
                                ((DetailScreen) page).showItem(refreshList.getText(), title, itemTitle, StringUtils.stripHtml(description), link, imageUrl, null,
                                        (menu.getBaseColor() != -1 ? menu.getBaseColor() : defaultItem.getBaseColor()),
                                        (menu.getBorderColor() != -1 ? menu.getBorderColor() : defaultItem.getBorderColor()),
                                        (menu.getNormalColor() != -1 ? menu.getNormalColor() : (defaultItem.getNormalColor() != -1 ? defaultItem.getNormalColor() : defaultItem.getPressedColor())),
                                        (menu.getPressedColor() != -1 ? menu.getPressedColor() : defaultItem.getPressedColor()),
                                        (this.widgetType == 0 ? DetailScreen.MODE_COMPACT
                                        : (this.widgetType == listMode ? DetailScreen.MODE_SUMMARY
                                        : (menu.getTag().equals("3") ? DetailScreen.MODE_VIEW : (menu.getTag().equals("7") ? DetailScreen.MODE_FEED : 0)))));
                                app.showPage(page, true);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.logError(e.toString());
                        refreshItems.removeAllElements();
                        setRefreshing(false);
                        app.showInfo("Sorry. There is not enough memory. Please try again later.");
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                } else if (event.getValue() instanceof ItemGroup) {
                    // After closing the panel, a "refresh" entry requests data again; any other
                    // entry opens the card it names, creating it from /res/templates/<name>.xml
                    // when absent.
                    if (focused == optionsPanel) {
                        if (!optionsPanel.isSelected() && focused != optionsPanel) {
                            optionsPanel.setSelected(true);
                            contentPanel.setSelected(true);
                            optionsPanel.setPressed(true);
                            setFocus(optionsPanel);
                            optionsPanel.animate(1, 0);
                        } else {
                            optionsPanel.setSelected(false);
                            contentPanel.setSelected(false);
                            Widget comp = nextFocusable(optionsPanel);
                            if (comp == null) {
                                com.obrora.app.MainController.clockLabel.setSelected(true);
                                setFocus(com.obrora.app.MainController.clockLabel);
                            } else {
                                setFocus(comp);
                            }
                            optionsPanel.animate(-1, 0);
                        }

                        if (optionsPanel.getSelectedItem().getText().toLowerCase().equals("refresh")) {
                            setLoading(true);
                            try {
                                repopulate();
                            } catch (Exception ex) {
                            }
                            return true;
                        } else {
                            Screen page = app.getPage(optionsPanel.getSelectedItem().getText());
                            if (page == null) {
                                app.addCard(optionsPanel.getSelectedItem().getText(), "/res/templates/" + optionsPanel.getSelectedItem().getText() + ".xml", null, new String[0], new String[0], null, 8437824, 1);
                                page = app.getPage(optionsPanel.getSelectedItem().getText());
                            } else {
                                com.obrora.app.MainController.iconCache.post(page, "0", null);
                            }

                            app.showPage(page, true);
                            com.obrora.app.MainController.imageCache.post(page, null, null);
                        }
                    }
                } else if (event.getValue()
                        instanceof MenuButton) {
                    // Navigation buttons first switch a carousel container to page 0, 1 or 2. The
                    // button's text, target and tag then choose one action, tried in order:
                    // "select", then the target (refresh, URL, next or previous, card name), then
                    // tags and texts such as {Title}, search, fantasy, savesettings, picture,
                    // login, share, wallpaper and back.
                    MenuButton c15 = (MenuButton) event.getValue();
                    if (c15 == navLeft && menu instanceof Carousel) {
                        ((Carousel) menu).setCurrentIndex(0);
                    }
                    if (c15 == navMiddle) {
                        ((Carousel) menu).setCurrentIndex(1);
                    }
                    if (c15 == navRight) {
                        ((Carousel) menu).setCurrentIndex(2);
                    }

                    if (!c15.getText().toLowerCase().equals("select")
                            && !c15.getText().toLowerCase().equals("search")
                            && !c15.getText().toLowerCase().equals("post")
                            && !c15.getText().toLowerCase().equals("uninstall")) {
                        c15.getText().toLowerCase().equals("");
                    }

                    // "select" opens the splash target, but only while a splash is shown.
                    if (c15.getText().toLowerCase().equals("select")) {
                        if (menu.containsTag("splash")) {
                            app.openUrl(menu.findChild("splash").getTarget(), true);
                        }
                    } else if (!c15.getTarget().equals("")) {
                        if (c15.getTarget().equals("refresh")) {
                            setLoading(true);
                            try {
                                repopulate();
                            } catch (Exception ex) {
                            }
                        } else if ((StringUtils.isUrl(c15.getTarget()) || StringUtils.isUrl(replacePlaceholders(c15.getTarget(), "")))) {
                            if ((c15.getText().equalsIgnoreCase("search"))) {
                                queryString = c15.getTarget();
                                int componentCount = items.size();
                                for (int j = 0; j < componentCount; j++) {
                                    if ((((Widget) items.elementAt(j)).getTag().equalsIgnoreCase("search"))) {
                                        setLoading(true);
                                        SearchThread thread = new SearchThread(this, j);
                                        thread.start();
                                    }
                                }
                            } else if (c15.getTag().equalsIgnoreCase("multi")) {
                                String msgString = c15.getTarget();
                                MultiLoadThread ml = new MultiLoadThread(this, msgString);
                                ml.start();
                            } else if (c15.getTag().equalsIgnoreCase("post")) {
                                String msgString = c15.getTarget();
                                String postString = c15.getText();
                                SyncThread thread = new SyncThread(this, msgString, postString);
                                thread.start();
                            } else {
                                String openInfo = "Opening : " + replacePlaceholders(c15.getTarget(), "");
                                app.openUrl(replacePlaceholders(c15.getTarget(), ""), false);
                            }
                        } else if (c15.getTarget().equals("next")) {
                            // next and previous step the container carousel, or its child tagged
                            // "Slide", and then recolour the tabs.
                            if (menu instanceof Carousel) {
                                ((Carousel) menu).animate(1, ((Carousel) menu).getOrientation());
                            } else if (menu.containsTag("Slide")) {
                                ((Carousel) menu.findChild("Slide")).animate(1, ((Carousel) menu.findChild("Slide")).getOrientation());
                            }
                            updateTabColors();
                        } else if (c15.getTarget().equals("previous")) {
                            if (menu instanceof Carousel) {
                                ((Carousel) menu).animate(-1, ((Carousel) menu).getOrientation());
                            } else if (menu.containsTag("Slide")) {
                                ((Carousel) menu.findChild("Slide")).animate(-1, ((Carousel) menu.findChild("Slide")).getOrientation());
                            }
                            updateTabColors();
                        } else {
                            // An "@" tag stores the button text before the card opens.
                            if (c15.getTag().startsWith("@")) {
                                String dataValue = c15.getText();
                                RecordStoreUtil.writeRecord(c15.getTag(), dataValue);
                            }

                            Screen page = app.getPage(c15.getTarget());
                            // An "add " button on an existing page posts "1" to that page's icon
                            // cache and shows it.
                            if (c15.getText().toLowerCase().indexOf("add ") >= 0) {
                                if (page != null) {
                                    try {
                                        ActionCallback newItem = new ActionCallback();
                                        for (int j = 0; j < items.size(); j++) {
                                            Widget view
                                                    = (Widget) items.elementAt(j);
                                            if (view.getTag().indexOf("Title") >= 0) {
                                                newItem.setTitle(view.getText());
                                            }
                                            if (view.getTag().indexOf("Description") >= 0) {
                                                newItem.setDescription(view.getText());
                                            }
                                        }
                                        com.obrora.app.MainController.iconCache.post(page, "1", null);
                                    } catch (Exception ex) {
                                        Logger.logError("@saveModel: " + event.toString());
                                    }
                                }

                                if (page != null) {
                                    app.showPage(page, false);
                                }
                            } else {
                                if (page == null) {
                                    // Missing cards are created from sourceUrl's directory:
                                    // "/res/t/home.xml" with target "News" gives
                                    // "/res/t/News.xml". The card gets this page's current item.
                                    app.addCard(c15.getTarget(), sourceUrl.substring(0, sourceUrl.lastIndexOf('/') + 1) + c15.getTarget() + ".xml", currentItem, new String[0], new String[0], null, 8437824, 1);
                                    page = app.getPage(c15.getTarget());
                                }

                                if (page != null) {
                                    TemplateScreen target = (TemplateScreen) page;
                                    target.currentItem = currentItem;
                                    com.obrora.app.MainController.imageCache.post(page, null, null); // a page added to Home is not loaded yet
                                    app.showPage(page, true);
                                    com.obrora.app.MainController.iconCache.post(page, "0", null);
                                }
                            }
                        }
                    } else if (c15.getTag().equals("{Title}")) {
                        // A {Title} button fires a selection on the first bound view, trying
                        // slides, then carousel items, then feed, then page list.
                        if (slideView != null) {
                            handleEvent(new Logger(slideView, 1, null));
                        } else if (refreshList != null) {
                            handleEvent(new Logger(refreshList, 1, null));
                        } else if (feedList != null) {
                            handleEvent(new Logger(feedList, 1, null));
                        } else if (pageList != null) {
                            handleEvent(new Logger(pageList, 1, null));
                        }
                    } else if ((c15.getText().toLowerCase().equals("search"))
                            || (c15.getTag().toLowerCase().equals("search"))) {
                        setLoading(true);
                        new SearchAllThread(this).start();
                    } else if (c15.getTag().equalsIgnoreCase("fantasy")) {
                        try {
                            Screen page = app.getPage("back");
                            if (page != this) {
                                TemplateScreen target = (TemplateScreen) page;
                                target.currentItem.setSubtitle("0");
                                app.closePage(page.getTitle());
                            }

                            int componentCount = items.size();
                            for (int j = 0; j < componentCount; j++) {
                                Widget comp
                                        = (Widget) items.elementAt(j);
                                if (comp.getTag().equals("Fantasy") && comp instanceof InputField) {
                                    TemplateScreen target = (TemplateScreen) page;
                                    target.currentItem.setDescription("Quantity: " + comp.getText() + "\n\n" + ((TemplateScreen) page).currentItem.getDescription());
                                    comp.setText("");
                                }
                            }

                            new NoteStore().saveNote(StringUtils.replace(title, "Fantasy", "") + "_" + title, (page != this ? ((TemplateScreen) page).currentItem : currentItem));

                            String msg = ((TemplateScreen) page).currentItem.getTitle()
                                    + " added to " + StringUtils.replace(title, "Fantasy", "") + " fantasy.";

                            TemplateScreen page2 = (TemplateScreen) app.getPage(StringUtils.replace(title, "Fantasy", ""));
                            page2.getExtra(1);

                            app.showPage(page2, true);

                            app.closePage(getTitle());
                            if (page2.slideView != null) {
                                page2.slideView.animate(1, 1);
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                        }
                    } else if ((c15.getTag().toLowerCase().equals("savesettings"))) {
                        // The new settings keep the stored record id and take each value from the
                        // widget with the matching tag. A non-number in a numeric field throws, so
                        // nothing is saved and the error is shown.
                        AppSettings settings = new AppSettings();
                        settings.recordId = com.obrora.app.MainController.getSettings().recordId;

                        try {
                        int componentCount = items.size();
                        for (int j = 0; j < componentCount; j++) {
                            Widget comp
                                    = (Widget) items.elementAt(j);

                            if (comp.getTag().equals("{synctime}")) {
                                settings.syncTime = Integer.parseInt(comp.getText());
                            }
                            if (comp.getTag().equals("{fetchsize}")) {
                                settings.fetchSize = Integer.parseInt(comp.getText());
                            }
                            if (comp.getTag().equals("{cache}")) {
                                settings.cacheEnabled = comp.getText().equals("True");
                            }
                            if (comp.getTag().equals("{cachesize}")) {
                                settings.cacheSize = Integer.parseInt(comp.getText());
                            }
                            if (comp.getTag().equals("{loginrem}")) {
                                settings.rememberLogin = comp.getText().equals("True");
                            }
                            if (comp.getTag().equals("{loadimages}")) {
                                settings.loadImages = comp.getText().equals("True");
                            }
                        }

                            com.obrora.app.MainController.saveSettings(settings);
                            app.showInfo("Settings Saved!");
                        } catch (Exception e) {
                            app.showInfo("Sorry. Settings not saved. Cause: " + e.getMessage());
                        }
                    } else if (c15.getText().toLowerCase().equals("picture") || c15.getTag().toLowerCase().equals("picture")) {
                        CameraScreen page = new CameraScreen(this, this);
                        app.showPage(page, true);
                    } else if (c15.getText().toLowerCase().equals("clearpicture") || c15.getTag().toLowerCase().equals("clearpicture")) {
                        // Clearing the picture deletes the profile image records and refills the
                        // Home page.
                        RecordStorage.deleteRecordsNamed("ProfileImage", "");
                        app.getPage("Home").getExtra(0);
                    } else if (c15.getText().toLowerCase().equals("post") || c15.getTag().toLowerCase().equals("post")) {
                    } else if (c15.getText().toLowerCase().equals(title)) {
                        try {
                            repopulate();
                        } catch (Exception ex) {
                        }
                    } else if (c15.getText().toLowerCase().indexOf("add ") >= 0) {
                        // An "add " button opens the options panel when its focused entry sits in
                        // the lower half and is more than 5 pixels tall; otherwise it closes the
                        // panel.
                        if (optionsPanel.getFocused().getPosY() > canvasHeight() / 2
                                && optionsPanel.getFocused().getHeight() > 5) {
                            optionsPanel.setSelected(true);
                            contentPanel.setSelected(true);
                            optionsPanel.setPressed(true);
                            setFocus(optionsPanel);
                            optionsPanel.animate(1, 0);
                        } else {
                            optionsPanel.setSelected(false);
                            contentPanel.setSelected(false);
                            Widget comp = nextFocusable(optionsPanel);
                            if (comp == null) {
                                com.obrora.app.MainController.clockLabel.setSelected(true);
                                setFocus(com.obrora.app.MainController.clockLabel);
                            } else {
                                setFocus(comp);
                            }
                            optionsPanel.animate(-1, 0);
                        }
                    } else if ((c15.getText().toLowerCase().equals("login"))) {
                        // Username and Password widgets are stored as <name>_Username and
                        // <name>_Password, where name is this title without "Login", and the
                        // password field is cleared. "MailLogin" stores "Mail_Username", the
                        // record {Username} reads on the "Mail" page, which then opens.
                        String slideTitle = StringUtils.replace(title, "Login", "");
                        int componentCount = items.size();
                        for (int j = 0; j < componentCount; j++) {
                            if (((Widget) items.elementAt(j)).getTag().equals("Username")) {
                                RecordStoreUtil.writeRecord(slideTitle + "_Username", ((Widget) items.elementAt(j)).getText());

                            }
                            if (((Widget) items.elementAt(j)).getTag().equals("Password")) {
                                RecordStoreUtil.writeRecord(slideTitle + "_Password", ((Widget) items.elementAt(j)).getText());
                                ((Widget) items.elementAt(j)).setText("");
                            }
                        }

                        Screen page = app.getPage(slideTitle);
                        if (page == null) {
                            app.addCard(slideTitle, sourceUrl.substring(0, sourceUrl.lastIndexOf('/') + 1) + slideTitle + ".xml", null, new String[0], new String[0], null, 8437824, 1);

                            page = app.getPage(slideTitle);
                        }

                        if (page != null) {
                            com.obrora.app.MainController.imageCache.post(page, null, null);
                            app.showPage(page, true);
                            com.obrora.app.MainController.iconCache.post(page, "1", null);
                            return true;
                        }
                    } else if (c15.getText().equalsIgnoreCase("share")) {
                        // The recipient is the last widget tagged "receipient". Spaces are removed
                        // from its text before sending, and a URL description gets "&hast=true"
                        // appended in the message.
                        Widget comp = null;
                        for (int j = 0; j < items.size(); j++) {
                            if (((Widget) items.elementAt(j)).getTag().equalsIgnoreCase("receipient")) {
                                comp = ((Widget) items.elementAt(j));
                            }
                        }

                        if (comp != null) {
                            String message = currentItem.getTitle()
                                    + "\n\n"
                                    + (StringUtils.isUrl(currentItem.getDescription())
                                    ? currentItem.getDescription() + "&hast=true" : currentItem.getDescription())
                                    + "\n\n"
                                    + "from " + currentItem.getCategory() + " by Widgetly \n"
                                    + "http://m.widgetly.example";

                            MessageSender ms = new MessageSender(app);
                            try {
                                String shareInfo = "Sharing to " + comp.getText();
                                ms.send(StringUtils.replace(comp.getText(), " ", ""),
                                        currentItem.getTitle()
                                        + "\n\n"
                                        + (StringUtils.isUrl(currentItem.getDescription())
                                        ? currentItem.getDescription() + "&hast=true" : currentItem.getDescription())
                                        + "\n\n"
                                        + "from " + currentItem.getCategory() + " by Widgetly \n"
                                        + "http://m.widgetly.example");
                                comp.setText("");
                            } catch (Exception e) {
                                app.showInfo("Sorry could not send message: "
                                        + e.getMessage());
                            }
                        }
                    } else if (c15.getText().toLowerCase().equals("uninstall")) {
                        SetupThread setup = new SetupThread(this);
                        setup.start();
                    } else if (c15.getText().toLowerCase().equals("close")) {
                        app.navigate("back");
                    } else if (c15.getTag().toLowerCase().equals("open")) {
                        // Opening simulates key code 8 through the page's key dispatch.
                        dispatchKey(8);
                    } else if ((c15.getTag().toLowerCase().equals("refresh")) || (c15.getText().toLowerCase().equals("refresh"))) {
                        setLoading(true);
                        try {
                            repopulate();
                        } catch (Exception ex) {
                        }
                    } else if (c15.getTag().toLowerCase().equals("wallpaper")) {
                        // The index is the ItemCarousel's centre when there is one, otherwise the
                        // slide's position. The model comes from the last matching data entry, and
                        // its image address is built as in the slide handler.
                        int index = -1;
                        if (refreshList != null) {
                            index = refreshList.getCenterIndex();
                        } else if (slideView != null) {
                            index = slideView.getCurrentIndex();
                        }

                        ActionCallback item = new ActionCallback();
                        int data = loadedItems.size();
                        for (int j = 0; j < data; j++) {
                            Widget comp = (Widget) loadedItems.elementAt(j);
                            if (comp == (refreshList != null ? refreshList : slideView) && loadedItemData.size() > j) {
                                item = asCallback(((Vector) loadedItemData.elementAt(j)).elementAt(index));
                            }
                        }

                        String msg = item.getLink();
                        String imgUrl = (msg.lastIndexOf(' ') > 0 ? msg.substring(msg.lastIndexOf(' ') + 1) : msg);
                        if (imgUrl.startsWith(" ")) {
                            imgUrl = imgUrl.substring(1);
                        }

                        if (!imgUrl.startsWith("http")
                                && !imgUrl.startsWith("/")) {
                            imgUrl = com.obrora.app.MainController.baseUrl + imgUrl;
                        }

                        ContentImageThread wallPaperTask = new ContentImageThread(this, imgUrl);
                        wallPaperTask.start();
                    } else if ((c15.getText().toLowerCase().equals("back"))) {
                        app.navigate("back");
                        return true;
                    }
                } else if (event.getValue()
                        instanceof PageView) {
                    PageView comp
                            = (PageView) event.getValue();
                    // A {Title} text view opens the current slide when a carousel is bound.
                    if (comp.getTag().equals("{Title}") && slideView != null) {
                        handleEvent(new Logger(slideView, 1, null));
                    }
                } else if (event.getValue()
                        instanceof InputField && (event.getValue() == searchField || ((Widget) event.getValue()).getTag().equalsIgnoreCase("add"))) {
                    // The entered text becomes searchTerm for the next layoutItems. The field is
                    // cleared and AddItemThread runs with the field and its parent group.
                    InputField field = (InputField) event.getValue();
                    AddItemThread task;
                    ItemGroup parent;
                    searchTerm = field.getText();
                    field.setText("");
                    parent = field.getParent();
                    task = new AddItemThread(this, field, parent);
                    task.start();
                }
            }
        }
        return false;
    }

    /**
     * Left soft-key handler. When navLeft has a label, it builds the options panel once with
     * Refresh and Close entries and toggles it open or closed. The message checks below run only
     * when navLeft is unlabelled: "sync" requests data again and "menu" clears the container's
     * focus. An exception rebuilds the panel with other icons and toggles it.
     */
    public void onTitleHint(String msg) {
        super.onTitleHint(msg);
        try {
            if (!navLeft.getText().equals("")) {
                if (!hasComponent(optionsPanel)) {
                    optionItems = new Vector();
                    ContentItem item = new ContentItem();
                    ContentItem item2 = new ContentItem();

                    item.setTitle("Refresh");
                    item.setImageUrl("/res/ic_menu_refresh.png");

                    item2.setTitle("Close");
                    item2.setImageUrl("/res/ic_menu_close_clear_cancel.png");

                    optionItems.addElement(item);
                    optionItems.addElement(item2);
                    try {
                        // The panel height is twice the toolbar height plus an adjustment: under
                        // 300 pixels tall add height/200 + 1, over 400 subtract height/200 + 2,
                        // otherwise add 1. A 30-pixel toolbar gives 61 at height 320 and 57 at
                        // height 480.
                        int scrollHeight = (toolbar.getHeight() << 1)
                                + (height < 300 ? height / 200 + 1 : 1) - (height > 400 ? (height / 200) + 2 : 0);
                        layoutItems(optionItems, scrollHeight);
                        optionsPanel.setPosition(0, 0);
                        add(optionsPanel);
                        optionsPanel.setSelected(false);
                        optionsPanel.setPressed(false);
                    } catch (Exception e) {
                        String msg2 = "Error at loadOptions for " + title + " - " + e.toString();
                    }
                }

                // A closed panel opens and takes focus. An open one closes and passes focus on, to
                // the clock label when nothing else is focusable.
                if (!optionsPanel.isSelected() && focused
                        != optionsPanel) {
                    optionsPanel.setSelected(true);
                    contentPanel.setSelected(true);
                    optionsPanel.setPressed(true);
                    setFocus(optionsPanel);
                    optionsPanel.animate(1, 0);
                    return;
                }

                optionsPanel.setSelected(false);
                contentPanel.setSelected(false);
                Widget comp = nextFocusable(optionsPanel);
                if (comp == null) {
                    com.obrora.app.MainController.clockLabel.setSelected(true);
                    setFocus(com.obrora.app.MainController.clockLabel);
                } else {
                    setFocus(comp);
                }
                optionsPanel.animate(-1, 0);
                return;
            }

            if ((navLeft.getText().equals("Add") && msg.equals(""))) {
                try {
                    Screen page = app.getPage("back");
                    app.removePage(page.getTitle());

                    if (currentItem != null) {
                        Vector equipList = new NoteStore().loadNotes(page.getTitle() + "_" + menu.getParent().getTitle() + "_p");
                        int componentCount = equipList.size();
                        boolean equipped = false;
                        for (int j = 0; j < componentCount; j++) {
                            ContentItem item = (ContentItem) equipList.elementAt(j);
                            if (item.getTitle().equals(currentItem.getTitle())) {
                                equipped = true;
                                break;
                            }
                        }
                        if (!equipped) {
                            new NoteStore().saveNote(page.getTitle() + "_" + menu.getParent().getTitle() + "_p", currentItem);
                        }
                    }
                    app.showPage(page, true);
                    com.obrora.app.MainController.iconCache.post(page, "1", null);
                } catch (Exception e) {
                    Logger.logError("@leftSofAction-add: " + e.toString());
                }
            }

            if (navLeft.getText().equals("Post")) {
                msg.equals("");
            }

            if (msg.equals("sync")) {
                try {
                    repopulate();
                } catch (Exception e) {
                }
            }
            if (msg.equals("menu")) {
                menu.focusChild(null);

            }
        } catch (Exception e) {
            // The fallback panel uses other icons and a height of twice the toolbar plus 2 in
            // portrait, plus 1 otherwise.
            if (!hasComponent(optionsPanel)) {
                optionItems = new Vector();
                ContentItem item = new ContentItem();
                ContentItem item2 = new ContentItem();

                item.setTitle("Refresh");
                item.setImageUrl("/res/refresh.png");

                item2.setTitle("Close");
                item2.setImageUrl("/res/stop.png");

                optionItems.addElement(item);
                optionItems.addElement(item2);
                try {
                    int optionsScrollHeight = (toolbar.getHeight() << 1)
                            + (height > width ? 2 : 1);
                    layoutItems(optionItems, optionsScrollHeight);
                    optionsPanel.setPosition(0, 0);
                    add(optionsPanel);
                    optionsPanel.setSelected(false);
                    optionsPanel.setPressed(false);
                } catch (Exception ex) {
                    String msg2 = "Error at loadOptions for " + title + " - " + e.toString();
                }
            }

            if (!optionsPanel.isSelected() && focused
                    != optionsPanel) {
                optionsPanel.setSelected(true);
                contentPanel.setSelected(true);
                optionsPanel.setPressed(true);
                setFocus(optionsPanel);
                optionsPanel.animate(1, 0);
                return;
            }

            optionsPanel.setSelected(false);
            contentPanel.setSelected(false);
            Widget comp = nextFocusable(optionsPanel);
            if (comp == null) {
                com.obrora.app.MainController.clockLabel.setSelected(true);
                setFocus(com.obrora.app.MainController.clockLabel);
            } else {
                setFocus(comp);
            }
            optionsPanel.animate(-1, 0);
        }

    }

    /**
     * "cancel" clears loading, goes Home, and writes the base URL into record ~C5 when that record
     * is empty. An empty position or "back" closes the options panel and shows the page from
     * getPage("back"), or goes Home when there is none, it is this page, or the container tag is
     * "-1".
     */
    public void onLabelChanged(String position) {
        super.onLabelChanged(position);
        if (position.equals("cancel")) {
            removeComponent((Widget) null);
            setLoading(false);
            app.navigate("Home");

            if ((NoteStore.readRecord("~C5").equals(""))) {
                NoteStore.writeRecord("~C5", com.obrora.app.MainController.baseUrl);
            }

            removeComponent((Widget) null);

            return;
        }

        if (position.equals("") || position.equals("back")) {
            setLoading(false);
            optionsPanel.setSelected(false);
            optionsPanel.animate(-1, 0);

            Screen page = app.getPage("back");
            if (page == this || page == null || menu.getTag().equals("-1")) {
                app.navigate("Home");
                return;
            }
            app.showPage(page, false);
        }
    }

    /**
     * Resolves both row templates for the new size and re-centres the progress bar and loading
     * panel using loadTemplate's formulas. With show, it also requests data again. The loading
     * flag it sets is not cleared here.
     */
    private void relayout(int w, int h, boolean show) {
        if (defaultItem != null) {
            defaultItem.resolveSpecs(w, h);
        }
        if (rowTemplate != null) {
            rowTemplate.resolveSpecs(w, h);
        }

        setLoading(true);
        if (statusLabel != null) {
            statusLabel.setSize(canvasWidth() / 2, (canvasHeight() / 30) + 2);
            statusLabel.setPosition((canvasWidth() - (canvasWidth() / 2)) / 2 - 5, canvasHeight() / 2 - statusLabel.getHeight() / 2 - canvasHeight() / 22 + 3);
        }

        if (counterLabel != null) {
            counterLabel.setPosition((canvasWidth() - (canvasWidth() / 2)) / 2 - 5, canvasHeight() / 2 - counterLabel.getHeight() / 2 - canvasHeight() / 22 + 3);
            // The fill keeps its current width, so progress survives a resize.
            counterLabel.setSize(counterLabel.getWidth(), (canvasHeight() / 30) + 2);
        }

        if (loadingLabel != null) {
            loadingLabel.resize(canvasWidth() - canvasWidth() / 20,
                    (canvasHeight() / 30) + (loadingLabel.getFont().getHeight() << 1) + 10);
            loadingLabel.place(canvasWidth() / 2 - loadingLabel.getWidth() / 2, canvasHeight() / 2 - loadingLabel.getHeight() / 2 - canvasHeight() / 22);
        }

        if (show) {
            try {
                repopulate();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A size change lays the page out again and requests fresh data.
     */
    public void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        relayout(w, h, true);
    }

    /**
     * Draws the screen, then the search field, overlays, clock, toolbar, toolbar background and
     * navigation buttons in that order, so later items cover earlier ones. The content is then
     * drawn within the clip, and the loading indicator is skipped while the splash widget is on
     * the screen.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (hasComponent(null)) {
            ((ScrollableList) null).paint(g);
        }

        if (hasComponent(searchField)) {
            searchField.paint(g);
        }

        int componentsCount = overlayViews.size();
        for (int i = 0; i < componentsCount; i++) {
            ((Widget) overlayViews.elementAt(i)).paint(g);
        }

        if (hasComponent(com.obrora.app.MainController.clockLabel)) {
            com.obrora.app.MainController.clockLabel.paint(g);
        }

        if (hasComponent(toolbar)) {
            toolbar.paint(g);
        }

        if (hasComponent(toolbarBackground)) {
            toolbarBackground.paint(g);
        }
        if (hasComponent(navLeft)) {
            navLeft.paint(g);
        }
        if (hasComponent(navMiddle)) {
            navMiddle.paint(g);
        }
        if (hasComponent(navRight)) {
            navRight.paint(g);
        }
        if (hasComponent(navBack)) {
            navBack.paint(g);
        }

        g.setClip(0, 0, clipWidth, clipHeight);
        paintContent(g);

        if (!hasComponent(splashComponent)) {
            paintLoading(g);
        }
    }

    /**
     * Package-level access to this page's private state for its threads and screens. Each setter
     * returns the value it stored, and clearSplash and clearCameraPlayer set their field to null
     * and return null.
     */
    static Widget clearSplash(TemplateScreen page, Widget widget) {
        page.splashComponent = null;
        return null;
    }

    static void loadNavigation(TemplateScreen page) {
        page.loadTemplateContent();
    }

    static Carousel slideViewOf(TemplateScreen page) {
        return page.slideView;
    }

    static ItemCarousel refreshListOf(TemplateScreen page) {
        return page.refreshList;
    }

    static byte[] imageBytesOf(TemplateScreen page) {
        return page.imageBytes;
    }

    static byte[] setImageBytes(TemplateScreen page, byte[] bytes) {
        page.imageBytes = bytes;
        return bytes;
    }

    static Carousel setSlideView(TemplateScreen page, Carousel view) {
        page.slideView = view;
        return view;
    }

    static ItemCarousel setRefreshList(TemplateScreen page, ItemCarousel list) {
        page.refreshList = list;
        return list;
    }

    static ListBox setFeedList(TemplateScreen page, ListBox list) {
        page.feedList = list;
        return list;
    }

    static ScrollableList setPageList(TemplateScreen page, ScrollableList list) {
        page.pageList = list;
        return list;
    }

    static ListBox feedListOf(TemplateScreen page) {
        return page.feedList;
    }

    static ScrollableList pageListOf(TemplateScreen page) {
        return page.pageList;
    }

    static VideoControl videoControlOf(TemplateScreen page) {
        return page.videoControl;
    }

    static Player cameraPlayerOf(TemplateScreen page) {
        return page.cameraPlayer;
    }

    static Player clearCameraPlayer(TemplateScreen page, Player player) {
        page.cameraPlayer = null;
        return null;
    }

    static void startCamera(TemplateScreen page) {
        TemplateScreen cv = page;
        if (page.cameraPlayer == null) {
            try {
                cv.cameraPlayer = Manager.createPlayer("capture://video");
                cv.cameraPlayer.realize();
            } catch (Exception e) {
                try {
                    cv.cameraPlayer = Manager.createPlayer("capture://devcam0");
                    cv.cameraPlayer.realize();
                } catch (Exception ex) {
                }
            }

            if (cv.cameraPlayer == null) {
                app.navigate("back");
                app.showInfo("Phone cannot use Camera currently.");
                return;
            }

            cv.videoControl = (VideoControl) cv.cameraPlayer.getControl("VideoControl");
            if (cv.videoControl == null) {
                app.navigate("back");
                app.showInfo("Phone cannot use Camera currently.");
                return;
            }

            cv.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, cv.getCanvas());
            cv.videoControl.setVisible(true);
            cv.videoControl.setDisplayLocation(0, 0);
            try {
                cv.videoControl.setDisplaySize(cv.canvasWidth(), cv.toolbar.getPosY());
            } catch (MediaException ex) {
                cv.videoControl.setVisible(false);
                app.showInfo(ex.toString());
            }

            try {
                cv.cameraPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    static void startCapture(TemplateScreen page) {
        // The page is passed to the BackgroundTask in both of its arguments.
        BackgroundTask t = new BackgroundTask(page, page);
        t.start();
    }

    // Lists restored from NoteStore hold plain ContentItems; opening an item needs an ActionCallback.
    private static ActionCallback asCallback(Object data) {
        // A restored model is copied field by field into a new ActionCallback, and the original is
        // left unchanged. Data that is neither type throws a ClassCastException to the caller.
        if (data instanceof ActionCallback) {
            return (ActionCallback) data;
        }
        ContentItem model = (ContentItem) data;
        ActionCallback item = new ActionCallback();
        item.setId(model.getId());
        item.setTitle(model.getTitle());
        item.setDescription(model.getDescription());
        item.setPrice(model.getPrice());
        item.setLink(model.getLink());
        item.setCategory(model.getCategory());
        item.setImageUrl(model.getImageUrl());
        item.setDate(model.getDate());
        item.setDateText(model.getDateText());
        item.setSubtitle(model.getSubtitle());
        item.setImage(model.getImage());
        return item;
    }

}

/*
 * Runs a batch of fetches for one screen, where commands holds a request URL for each index and
 * items holds the widget at the same index that receives the result. For each pair it may turn on
 * the screen's loading state, applies credentials saved under the screen title, and picks how to
 * fetch. List-like widgets are parsed as feeds and their items cached in MainController.iconCache,
 * while other widgets get a dated text, an image or the text of a fetched page through
 * MainScreen.showResult. Login failures clear the saved credentials, and errors call getExtra(-1)
 * on the screen. At the end the focus and loading state are cleared.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.obrora.app.MainController;

/**
 * Process a feed request for given url.
 */
public final class RequestTask extends BaseTask {

    /**
     * Application instance.
     */
    private MainController app;

    /**
     * Controller listener.
     */
    private Screen listener;

    /**
     * Request url.
     */
    private String url;

    /**
     * Collects parsed items.
     */
    private Vector results;

    /**
     * Collects items to process.
     */
    private Vector items;

    /**
     * Collects item commands.
     */
    private Vector commands;

    /**
     * Create request task.
     *
     * @param app      reference to main application
     * @param listener reference to a controller
     * @param url      base url
     * @param items    collection of items to fetch data for
     * @param commands collections of urls to request
     */
    public RequestTask(final MainController app,
            final Screen listener,
            final String url,
            final Vector items,
            final Vector commands) {

        this.app = app;
        this.listener = listener;
        this.url = url;
        this.items = items;
        this.commands = commands;

        // results starts empty and is replaced by the parser's item list after each feed fetch.
        this.results = new Vector();
    }

    /**
     * Start request task.
     */
    public final void run() {

        try {
            // Holds the raw page of the last plain fetch; it is empty when that fetch fails.
            String page = "";

            int sz = 0;
            // With no commands the loop below never runs, so the loading and focus state is
            // cleared right away.
            if ((sz = commands.size()) == 0) {
                ((MainScreen) listener).onFocusChanged(false);
                ((MainScreen) listener).setLoading(false);
            }
            // process each requested command

            HttpFetcher requester = new HttpFetcher(this.app);
            // items and commands are read by the same index, so items needs at least as many
            // elements as commands; a missing item fails that iteration, which is then reported
            // through getExtra(-1).
            for (int i = 0; i < sz; i++) {
                int idx = i;

                ((MainScreen) listener).onFocusChanged(true);
                try {
                    Widget item = (Widget) items.elementAt(idx);
                    // The loading indicator is turned on only for a widget that has no content
                    // yet, so refreshing a filled list runs without it.
                    if (item instanceof ScrollableList) {
                        if (((ScrollableList) item).getItemCount() == 0) {
                            ((MainScreen) listener).setLoading(true);
                        }
                    }
                    if (item instanceof Carousel) {
                        if (((Carousel) item).getCount() == 0) {
                            ((MainScreen) listener).setLoading(true);
                        }
                    }
                    if (item instanceof ItemCarousel) {
                        if (((ItemCarousel) item).getSize() == 0) {
                            ((MainScreen) listener).setLoading(true);
                        }
                    }
                    if (item instanceof ListBox) {
                        if (((ListBox) item).size() == 0) {
                            ((MainScreen) listener).setLoading(true);
                        }
                    }

                    Object response = null;
                    // The parser gets the task's base URL, while the local url below shadows the
                    // field and holds this command's request URL.
                    FeedParser parser = new FeedParser(this.url, true);
                    String url = commands.elementAt(idx).toString();

                    // Credentials are read from records named after the screen title; for example,
                    // a screen titled "Mail" uses "Mail_Username" and "Mail_Password".
                    HttpFetcher.setCredentials(
                            RecordStoreUtil.readRecord(listener.getTitle()
                            + "_Username"),
                            RecordStoreUtil.readRecord(listener.getTitle()
                            + "_Password"));

                    // A placeholder is substituted only when it starts past index 1, so "{uname}"
                    // at position 0 or 1 stays in the URL.
                    if (url.indexOf("{uname}") > 1) {
                        url = StringUtils.replace(url, "{uname}",
                                RecordStoreUtil.readRecord(
                                listener.getTitle()
                                + "_Username"));
                    }
                    if (url.indexOf("{passwd}") > 1) {
                        url = StringUtils.replace(url, "{passwd}",
                                RecordStoreUtil.readRecord(
                                listener.getTitle()
                                + "_Password"));
                    }

                    // List-like widgets receive feed data: the parser collects the items during
                    // the request, and they are taken from it further down.
                    if ((item instanceof ScrollableList) ||
                            (item instanceof ListBox) ||
                            (item instanceof Carousel) ||
                            (item instanceof ItemCarousel)) {
                        try {
                            response = requester.request(url, parser);
                        } catch (IOException ex) {
                            // String.valueOf keeps a null message from throwing here; a 401 clears
                            // the saved username and password and deletes the note store named
                            // title + "_" + item text, for example "Mail_Inbox".
                            if (String.valueOf(ex.getMessage())
                                    .indexOf("HTTP response code: 401 ") >= 0) { // the server refused the credentials
                                RecordStoreUtil.writeRecord(listener.getTitle() +
                                        "_Username", "");
                                RecordStoreUtil.writeRecord(listener.getTitle() +
                                        "_Password", "");

                                NoteStore store = new NoteStore();
                                store.deleteStore(listener.getTitle() + "_"
                                        + item.getText());
                            }
                            Logger.logError(ex.getMessage());
                            // The response becomes an error text so the handling below still runs;
                            // the user sees it unless the message names an HTTP 500.
                            response =
                                    " Lyrics could not connect. Please check network or airtime.";
                            if (ex.getMessage()
                                    .indexOf("HTTP response code: 500 ") == -1) {
                                this.app.showInfo(response.toString());
                            }
                        }

                    } else {
                        // For other widgets the command itself may be the content: "now()" is
                        // replaced with the formatted current date, and the resulting string is
                        // shown as it is.
                        if (url.indexOf("now()") >= 0) {
                            response = StringUtils.replace(url, "now()",
                                    TimeFormat.formatLongDate());
                        } else if ((url.endsWith(".png")) ||
                                (url.endsWith(".jpg")) ||
                                (url.endsWith(".jpeg")) ||
                                (url.indexOf("maps") >= 0)) {
                            // URLs ending in an image extension or containing "maps" load an
                            // image, using the cache flag from the saved application settings.
                            AppSettings settings =
                                    MainController.loadSettings();
                            response =
                                    ImageLoader.load(url, settings.cacheEnabled);
                        } else {
                            try {
                                page = requester.get(url);
                            }
                            catch (IOException ex) {
                                // A failed fetch leaves an empty page, so neither pattern matches
                                // below and the result is the stripped empty text.
                                page = "";
                                ex.printStackTrace();
                            }
                            if (page
                                    .indexOf("a href=") > 0) {
                                String _local = page
                                        .substring(page.indexOf(
                                        "a href=\"http://") + 8,
                                        page.length());
                                item.setSubtext(_local.substring(0,
                                        _local.indexOf("\">") > 0 ?
                                            _local.indexOf("\">") :
                                            _local.length()));
                            }
                            if (page
                                    .indexOf("img src=") > 0) {
                                // Skipping 9 characters drops the 'img src="' prefix, and the URL
                                // is then cut at the next quote.
                                String _local = page
                                        .substring(page.indexOf(
                                        "img src=\"http://") + 9,
                                        page.length());
                                _local = _local.substring(0,
                                        _local.indexOf("\"") > 0 ?
                                            _local.indexOf("\"") :
                                            _local.length());
                                response = _local + '|'
                                        + StringUtils.stripHtml(
                                        page);
                            } else {
                                response = StringUtils
                                        .stripHtml(page);
                            }
                        }
                    }

                    // A null response, for example from the image loader, is still passed on to
                    // showResult.
                    if (response == null) {
                        try {
                            ((MainScreen) listener)
                                    .showResult(item, response);
                        } catch (Exception ex) {
                            Logger.logError("@RequestTask"
                                    + ": response==null: " + ex.toString());
                        }
                    } else {
                        // A case-insensitive "could not login" anywhere in the response clears the
                        // saved credentials so they are not reused.
                        if (response.toString().toLowerCase()
                                .indexOf("could not login") >= 0) {

                            RecordStoreUtil
                                    .writeRecord(listener.getTitle() +
                                    "_Username", "");

                            RecordStoreUtil
                                    .writeRecord(listener.getTitle() +
                                    "_Password", "");
                        }

                        // This exact message is signalled to the screen through getExtra(-1)
                        // instead of being shown as a result.
                        if (response.toString().equals(
                                "Network Error, please try later.")) {
                            this.listener.getExtra(-1);
                        } else {
                            if ((item instanceof ScrollableList) ||
                                    (item instanceof ListBox) ||
                                    (item instanceof Carousel) ||
                                    (item instanceof ItemCarousel)) {
                                // Feed items are taken from the parser and cached per screen and
                                // widget.
                                results = parser.getItems();
                                MainController
                                        .iconCache.put(listener, item, results);

                                // A single result is read as an ActionCallback; if its message
                                // reports a failed login, the credentials are cleared as well.
                                if ((results != null) && (results.size() == 1)) {
                                    ActionCallback cb = (ActionCallback) results
                                            .firstElement();
                                    if (cb.getMessage().toLowerCase()
                                            .indexOf("could not login") >= 0) {
                                        RecordStoreUtil.writeRecord(
                                                listener.getTitle() +
                                                "_Username", "");
                                        RecordStoreUtil.writeRecord(
                                                listener.getTitle() +
                                                "_Password", "");
                                    }
                                }
                            } else {
                                try {
                                    ((MainScreen) listener)
                                            .showResult(item, response);
                                } catch (Exception ex) {
                                    Logger.logError("@RequestTask"
                                            + ": process items: " + ex.toString());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failure with one command is reported through getExtra(-1) and logged, and
                    // the loop goes on with the next command.
                    try {
                        this.listener.getExtra(-1);
                    } catch (Exception exx) {
                        Logger.logError("@RequestTask: process -1: " + exx.toString());
                    }
                    Logger.logError("@RequestTask" + ": doTask1: " + ex.getMessage());
                }
            }

        } catch (Exception ex) {
            // Failures outside the per-command handling are reported the same way and end the
            // batch.
            try {
                this.listener.getExtra(-1);
            } catch (Exception exx) {
                Logger.logError("@RequestTask: process -1: " + exx.toString());
            }
            Logger.logError("@RequestTask" + ": doTask2: " + ex.getMessage());
        }
        ((MainScreen) listener).onFocusChanged(false);
        ((MainScreen) listener).setLoading(false);
    }
}

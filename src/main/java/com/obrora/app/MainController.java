/*
 * Acts as the application's central controller: it builds the canvas, screens, caches and settings
 * at start-up, then routes navigation by screen title. Screens are found by title in three
 * vectors, each searched from its newest entry: a history stack, a list of open pages and a page
 * cache, with a few fixed screens as fallbacks. One static canvas shows one screen at a time, and
 * showPage is the main place that swaps the screen and records history. The device platform and
 * soft-key codes are probed once and kept in statics, and a worker thread drains a task queue
 * guarded by this object's monitor.
 */
package com.obrora.app;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.ActionCallback;
import unnamed.AppListener;
import unnamed.AppMidlet;
import unnamed.AppSettings;
import unnamed.Callback;
import unnamed.ChannelStore;
import unnamed.ComponentStore;
import unnamed.DetailScreen;
import unnamed.DialogPage;
import unnamed.MainScreen;
import unnamed.HomeScreen;
import unnamed.HttpFetcher;
import unnamed.IconLabel;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.MainCanvas;
import unnamed.MapView;
import unnamed.Message;
import unnamed.NoteStore;
import unnamed.PageView;
import unnamed.RecordStorage;
import unnamed.RecordStoreUtil;
import unnamed.ResourceCache;
import unnamed.Screen;
import unnamed.SplashScreen;
import unnamed.StringUtils;
import unnamed.TemplateScreen;


/**
 * Serves as the listener passed to the screens and as the body of the worker loop in run; most
 * state is static, so later instances share the canvas, caches, settings and key codes.
 */
public final class MainController
        implements AppListener, Runnable {
    /**
     * Platform tag filled once by detectPlatform, then read by each soft-key detector to pick its
     * branch.
     */
    private static String platform;
    /**
     * Zero means not yet detected; the constructor probes a key only while its field is still
     * zero, so values already set survive a later construction.
     */
    public static int softKeyLeft = 0;
    public static int softKeyRight = 0;
    public static int softKeyMenu = 0;
    public static Image wallpaperImage;
    public static Image wallpaperTile;
    public static Image pointerImage;
    public static int maxHomeWidgets = 8;
    /**
     * Lazily built by getProfile and replaced only through setProfile.
     */
    private Message profile;
    private static AppSettings settings = null;
    private static MainCanvas mainCanvas;
    /**
     * Task queue; run waits on this object's monitor while it is empty, and quit clears it under
     * the same lock.
     */
    private Vector pendingTasks;
    /**
     * Navigation stack of shown screens, with the last element current; every method here that
     * changes it holds its monitor while doing so.
     */
    private Vector history;
    /**
     * Screens opened by title, such as the home page and message cards; findCachedPage searches it
     * after history.
     */
    private Vector pages;
    /**
     * Searched last by findCachedPage; nothing in this class adds to it.
     */
    private Vector cachedPages;
    private Screen loadingPage;
    private Screen homePage;
    private Screen textPage;
    private static AppContext context;
    private String pendingTitle;
    private boolean stopped;
    private Display display;
    private MIDlet midlet;
    public static ResourceCache imageCache;
    public static ResourceCache textCache;
    public static ResourceCache iconCache;
    /**
     * Record-store wrapper that holds the settings under one channel name.
     */
    private static ChannelStore recordStore = new ChannelStore();
    private ImageLoader imageLoader;
    /**
     * One-shot flag: the next showPage resizes the new screen to the previous screen's canvas size
     * and then clears it.
     */
    public static boolean pendingTransition = false;
    public static String baseUrl = "http://apps.example/m/onestop/";
    
    /**
     * Order matters here: the canvas must exist before platform detection, because the key probes
     * call getKeyName on it, and the platform must be known before the soft-key detectors switch
     * on it. After that it shows a splash screen, loads or creates settings, builds the clock and
     * footer labels and the home page, and starts the worker threads.
     */
    public MainController(final AppContext context) {
       
        super();
        this.pendingTitle = "";
        new RecordStorage();
        new NoteStore();
        new ComponentStore();
        MainController.context = context;
        this.pendingTasks = new Vector();
        this.history = new Vector();
        this.pages = new Vector();
        this.cachedPages = new Vector();
        this.midlet = context.getMIDlet();
        this.display = Display.getDisplay(this.midlet); 
        // loadingPage is still null at this point, so the first construction builds the canvas
        // without a screen; the splash screen is attached by show a few steps later.
        this.getCanvas();
        if (platform == null) {
            platform = detectPlatform();
        }
        if (MainController.softKeyLeft == 0) {
            MainController.softKeyLeft = detectLeftSoftKey();
        }
        if (MainController.softKeyRight == 0) {
            MainController.softKeyRight = detectRightSoftKey();
        }
        if (MainController.softKeyMenu == 0) {
            MainController.softKeyMenu = detectMenuKey();
        }
        this.imageLoader = new ImageLoader();
        MainController.wallpaperTile = ImageLoader.loadImage("/res/wallpapers/repeat.png", false);
        ImageLoader.loadImage("/res/logo.png", false);
        MainController.pointerImage = ImageLoader.loadImage("/res/point.png", false);
        ImageLoader.loadImage("/res/capsule.png", false);
        // History is empty and loadingPage is null here, so getPage falls through to its "
        // Loading" case and builds a new SplashScreen; the title must keep its leading space to
        // match that case.
        this.loadingPage = this.getPage(" Loading");
        MainController.mainCanvas.show(this.loadingPage);
        this.display.setCurrent(MainController.mainCanvas);
        // All three caches are created and initialised before any screen is built that could
        // request images or text through them.
        MainController.imageCache = new ResourceCache();
        MainController.imageCache.init();
        MainController.textCache = new ResourceCache();
        MainController.textCache.init();
        MainController.iconCache = new ResourceCache();
        MainController.iconCache.init();
        this.loadingPage.setTitle("  Loading  ");
        // When no settings are stored, defaults are written; saveSettings sets the static field
        // before writing, so the defaults stay in memory even if the write fails and its exception
        // is swallowed here.
        if ((MainController.settings = loadSettings()) == null) {
            final AppSettings settings = new AppSettings();
            settings.cacheEnabled = false;
            settings.fetchSize = 20;
            settings.cacheSize = 1000;
            settings.syncTime = 5;
            settings.rememberLogin = false;
            settings.loadImages = true;
            try {
                saveSettings(settings);
            }
            catch (final Exception ex) {}
        }
        (MainController.clockLabel = new IconLabel("", false, true)).setBaseColor(12632256);
        MainController.clockLabel.setFont(MainScreen.smallFont);
        // The width fits the widest expected clock text in the small font, and the height adds two
        // pixels to the font height.
        MainController.clockLabel.resize(MainScreen.smallFont.stringWidth(" 88:88  PM"), MainScreen.smallFont.getHeight() + 2);
        // Right-aligned with a two-pixel margin and vertically centred in a header band of canvas
        // height / 20 + 5; for example, a 320-pixel canvas gives a 21-pixel band, and a 14-pixel
        // label lands at y = 21 / 2 - 7 = 3.
        MainController.clockLabel.place(this.loadingPage.getCanvasWidth() - MainController.clockLabel.getWidth() - 2, (MainController.mainCanvas.getHeight() / 20 + 5) / 2 - MainController.clockLabel.getHeight() / 2);
        (MainController.clockWorker = new AppMidlet(this, MainController.clockLabel, 8)).start();
        (MainController.footerLabel = new IconLabel(this.pendingTitle, false, true)).setBaseColor(8437824);
        MainController.footerLabel.setFont(MainScreen.smallFont);
        MainController.footerLabel.setHint("http://apps.example/m/widgets/info.txt");
        // Sized to the full canvas width and the same header-band height used to place the clock.
        MainController.footerLabel.resize(this.loadingPage.getCanvasWidth(), this.loadingPage.getCanvasHeight() / 20 + 5);
        MainController.footerLabel.place(this.loadingPage.getCanvasHeight() / 20 + 5, 0);
        // Only the record stored under key 0 is used as wallpaper; an empty table leaves
        // wallpaperImage null, and the home page keeps its default background.
        final Hashtable wallpaper = new RecordStorage().loadAllRecords("wallpaper");
        if (!wallpaper.isEmpty()) {
            MainController.wallpaperImage = ((ActionCallback)wallpaper.get(new Integer(0))).getImage();
        }
        this.homePage = new HomeScreen(this, "Home", "/res/templates/Home.xml");
        if (MainController.wallpaperImage != null) {
            this.homePage.setBackgroundImage(MainController.wallpaperImage);
        }
        // Registered in pages so that findCachedPage returns it by title before getPage reaches
        // its fixed cases.
        this.pages.addElement(this.homePage);
        this.homePage.addComponent(MainController.clockLabel);
        this.textPage = new DetailScreen(this, "TextPage");
        this.loadingPage.setTitle("Opening..");
        ((SplashScreen)this.loadingPage).finish();
        // The home page is loaded on its own minimum-priority thread, so the static initialize
        // calls below can run while it is still loading.
        final AppMidlet homeLoader = new AppMidlet(this, this.homePage, 2);
        homeLoader.setPriority(Thread.MIN_PRIORITY);
        homeLoader.start();
        Screen.initialize();
        MainScreen.initialize();
        HomeScreen.initialize();
        DialogPage.initialize();
        DetailScreen.initialize();
        new AppMidlet(this, 5).start();
    }
    
    /**
     * Adds the card to pages without showing it; navigate with the same title then finds it
     * through findCachedPage.
     */
    public final void showMessageCard(final String title, final String sourceUrl, final ActionCallback item, final String[] text, final String[] hints, final Image image, final int size, final int type) {
        this.pages.addElement(new TemplateScreen(this, title, sourceUrl, item, text, hints, 8437824, type, this));
    }
    
    public final Vector getPages() {
        return this.pages;
    }
    
    /**
     * Walks backwards so that removing an element does not shift an unvisited one; every page with
     * a matching title is removed, not just the first.
     */
    public final void removePage(final String title) {
        synchronized (this.pages) {
            for (int i = this.pages.size() - 1; i >= 0; --i) {
                if (title.equals(((Screen)this.pages.elementAt(i)).getTitle())) {
                    this.pages.removeElementAt(i);
                }
            }
        }
    }
    
    /**
     * Appends without a duplicate check, so the same screen can appear in history several times.
     */
    public final void pushHistory(final Screen screen) {
        synchronized (this.history) {
            this.history.addElement(screen);
        }
    }
    
    /**
     * Resolves a title to a screen: "back" pops the current entry and returns the new top; any
     * other title is looked up in the caches before the fixed screens. For example, with history
     * [Home, List, Detail], "back" removes Detail and returns List; with one entry or fewer,
     * "back" is not handled here and normally yields null, which showPage ignores.
     */
    public final Screen getPage(final String s) {
        synchronized (this.history) {
            if (this.history.size() > 1 && s.equals("back")) {
                this.history.removeElementAt(this.history.size() - 1);
                return (Screen)this.history.elementAt(this.history.size() - 1);
            }
        }
        Screen screen = this.findCachedPage(s);
        if (screen != null) {
            return screen;
        }
        // Reached only when no history, page or cached entry has this title.
        if (s.equals(" Loading")) {
            if (this.loadingPage != null) {
                screen = this.loadingPage;
            }
            else {
                screen = new SplashScreen(this, " Loading", this, ImageLoader.loadImage("/res/splash.png", false), "Home", 1000);
            }
        }
        if (s.equals("Home")) {
            screen = this.homePage;
        }
        if (s.equals("TextPage")) {
            screen = this.textPage;
        }
        if (s.equals("About Us")) {
            screen = null;
        }
        // The map view is created on its first request and reused afterwards.
        if (s.equals("Google Maps")) {
            if (this.mapPage == null) {
                this.mapPage = new MapView(this, "Google Maps");
            }
            screen = this.mapPage;
        }
        return screen;
    }
    
    public final Vector getHistory() {
        return this.history;
    }
    
    /**
     * Going back must not push the returned screen again, or each back step would add back the
     * entry it had just popped.
     */
    public final void navigate(final String title) {
        this.showPage(this.getPage(title), !title.equals("back"));
    }
    
    /**
     * Null screens are ignored, which turns unknown titles and an exhausted back stack into
     * no-ops.
     */
    public final void showPage(final Screen screen, final boolean addToHistory) {
        if (screen == null) {
            return;
        }
        final Screen previous = MainController.mainCanvas.getScreen();
        MainController.mainCanvas.show(screen);
        synchronized (this.history) {
            if (addToHistory) {
                this.history.addElement(screen);
            }
        }
        // previous is the screen shown before the switch, so its canvas size is passed to the new
        // screen.
        if (MainController.pendingTransition) {
            screen.sizeChanged(previous.getCanvasWidth(), previous.getCanvasHeight());
            MainController.pendingTransition = false;
        }
    }
    
    /**
     * Searches history, then pages, then cachedPages, each from its newest entry, and returns the
     * first title match or null; each vector is locked only while it is being scanned.
     */
    private Screen findCachedPage(final String anObject) {
        synchronized (this.history) {
            for (int i = this.history.size() - 1; i >= 0; --i) {
                final Screen screen = (Screen)this.history.elementAt(i);
                if (anObject.equals(screen.getTitle())) {
                    return screen;
                }
            }
        }
        synchronized (this.pages) {
            for (int j = this.pages.size() - 1; j >= 0; --j) {
                final Screen screen2 = (Screen)this.pages.elementAt(j);
                if (anObject.equals(screen2.getTitle())) {
                    return screen2;
                }
            }
        }
        synchronized (this.cachedPages) {
            for (int n = this.cachedPages.size() - 1; n >= 0; --n) {
                final Screen screen3 = (Screen)this.cachedPages.elementAt(n);
                if (anObject.equals(screen3.getTitle())) {
                    return screen3;
                }
            }
        }
        return null;
    }
    
    /**
     * Only the first occurrence of the found screen is removed from history; if the match came
     * from pages and is not in history, history is left unchanged.
     */
    public final void closePage(final String title) {
        synchronized (this.history) {
            final Screen cachedPage = this.findCachedPage(title);
            if (cachedPage != null) {
                this.history.removeElement(cachedPage);
            }
        }
    }
    
    /**
     * A dialog that is already showing is popped first, so a new info dialog replaces it instead
     * of stacking on it.
     */
    public final void showInfo(final String text) {
        if (MainController.mainCanvas != null && MainController.mainCanvas.getScreen() instanceof DialogPage) {
            this.navigate("back");
        }
        this.showDialog("Info", text, null, false);
    }

    /**
     * The dialog panel is the canvas width minus 6 pixels and half the canvas height, with a tiled
     * background image, and it is pushed onto history like any other page.
     */
    private void showDialog(final String title, final String text, final Object extra, final boolean flag) {
        final PageView pageView = new PageView();
        pageView.setText(text);
        pageView.setBaseColor(15790320);
        pageView.setActiveTextColor(15790320);
        pageView.setFirstImage(ImageLoader.loadImage("/res/images/black.png", true));
        pageView.setTiled(true);
        pageView.setEnabled(false);
        pageView.setSize(MainController.mainCanvas.getWidth() - 6, MainController.mainCanvas.getHeight() / 2);
        this.showPage(new DialogPage(this, title, this, pageView, null, 2), true);
    }
      
    /**
     * Built once from the stored username record and then reused until setProfile replaces it.
     */
    public final Message getProfile() {
        if (this.profile == null) {
            this.profile = new Message();
            this.profile.setUsername(RecordStoreUtil.readRecord("Profile_Username"));
            RecordStoreUtil.readRecord("Profile_Password");
            RecordStoreUtil.readRecord("Profile_Gender");
            RecordStoreUtil.readRecord("Profile_Age");
            RecordStoreUtil.readRecord("Profile_Location");
            RecordStoreUtil.readRecord("Profile_Phone");
        }
        return this.profile;
    }
    
    public final void setProfile(final Message profile) {
        this.profile = profile;
    }
            
    /**
     * Returns the cached settings when they are set; otherwise it reads the first object stored
     * under the settings channel without caching it, and returns null when the store is missing,
     * empty or unreadable.
     */
    public static AppSettings loadSettings() {
        if (MainController.settings == null) {
            try {
                final Vector channels;
                if ((channels = MainController.recordStore.loadChannels("~S5")) != null && !channels.isEmpty()) {
                    return (AppSettings)channels.firstElement();
                }
            }
            catch (RecordStoreNotFoundException ex) {}
            catch (RecordStoreException ex2) {}
        }
        return MainController.settings;
    }
    
    /**
     * The static field is set before the write, so memory holds the new settings even when the
     * write fails and the exception is rethrown to the caller; on success, the returned record id
     * is stored on the settings object.
     */
    public static void saveSettings(final AppSettings settings) throws Exception {
        MainController.settings = settings;
        try {
            final AppSettings current = MainController.settings;
            current.recordId = MainController.recordStore.saveChannel("~S5", settings);
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Hands the URL and callback to a new HttpFetcher; the finally block closes a non-null
     * callback whatever the outcome.
     */
    public final void fetchContent(final Callback callback, final String url) {
        try {
            new HttpFetcher(this).request(url, callback);
        }
        catch (IOException ex) {
            String message = " Lyrics could not connect. Please check network or airtime.";
            Logger.logError(ex.toString());
            // A connection reset gets a shorter message; any other I/O error keeps the generic
            // one.
            if (ex.toString().indexOf("Connection reset") >= 0) {
                message = "Oops, connection has reset..";
            }
          
            // Returns to the home page and drops any earlier Info screen from history before
            // showing the new message.
            this.navigate("Home");
            this.closePage("Info");
            this.showInfo(message);
            
        }
        catch (OutOfMemoryError outOfMemoryError) {
            
            // Garbage collection is requested after the message is shown, and the error is then
            // rethrown to the caller.
            this.showInfo("Sorry. There is not enough memory to load the widget. ");
            System.gc();
            System.gc();
            throw outOfMemoryError;
        }
        catch (Exception ex2) {
            this.showInfo("Sorry. Could not load the widget currently.");
            throw ex2;
        }
        finally {
            if (callback != null) {
                callback.close();
            }
        }
    }
    
    /**
     * Only an event whose value is a SplashScreen has an effect, which is to navigate back; the
     * method returns false in every case.
     */
    public final boolean handleEvent(final Logger logger) {
        if (logger.getValue() instanceof Screen) {
            final Screen screen = (Screen)logger.getValue();
            if (screen instanceof SplashScreen) {
                this.navigate("back");
            }
        }
        return false;
    }
    
    /**
     * Plays the standard info alert sound on this display.
     */
    public final void playAlertSound(final int n) {
        AlertType.INFO.playSound(this.display);
    }
    
    /**
     * Lazily creates the one shared canvas; later calls and later instances reuse it.
     */
    public final MainCanvas getCanvas() {
        if (MainController.mainCanvas == null) {
            MainController.mainCanvas = new MainCanvas(this.loadingPage);
        }
        return MainController.mainCanvas;
    }
    
    public final Display getDisplay() {
        if (this.display == null) {
            this.display = Display.getDisplay(MainController.context.getMIDlet());
        }
        return this.display;
    }
            
    /**
     * Clears the queue and sets the stop flag under the same monitor that run waits on, then asks
     * the context to exit outside that lock.
     */
    public final void quit() {
        synchronized (this) {
            this.pendingTasks.removeAllElements();
            this.stopped = true;
        }
        MainController.context.exit();
    }
         
    public static String getAppProperty(final String s) {
        return MainController.context.getProperty(s);
    }
    
    /**
     * The URL gets the transcoder prefix only when it is a URL, is not already prefixed and the
     * flag is set. In MIDP, platformRequest returns true when the MIDlet must exit before the
     * request is served, so quit follows in that case.
     */
    public final void openUrl(String url, final boolean viaTranscoder) {
        try {
            if (StringUtils.isUrl(url) && !url.startsWith("http://www.google.com/gwt/x?u=") && viaTranscoder) {
                url = new StringBuffer().append("http://www.google.com/gwt/x?u=").append(url).toString();
            }
                if (MainController.context.getMIDlet().platformRequest(url)) {
                this.quit();
            }
        }
        catch (ConnectionNotFoundException ex) {
            this.showInfo("Sorry. Could not find connection.");
        }
    }
    
    /**
     * Returns a platform tag taken first from the microedition.platform property, then from probes
     * for vendor-specific classes and soft-key names, falling back to "NA". A null property makes
     * indexOf throw; the exception is caught, so the class probes still run.
     */
    private static String detectPlatform() {
        try {
            final String platform = System.getProperty("microedition.platform");
            if (platform.indexOf("Nokia") != -1) {
                return "nokia";
            }
            if (platform.indexOf("SonyEricsson") != -1) {
                return "SE";
            }
        }
        catch (Throwable t) {}

        try {
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        }
        catch (Throwable t22) {
            try {
                Class.forName("com.motorola.multimedia.Vibrator");
                return "motorola";
            }
            catch (Throwable t3) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return "motorola";
                }
                catch (Throwable t4) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return "motorola";
                    }
                    catch (Throwable t5) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return "motorola";
                        }
                        catch (Throwable t6) {
                            // each soft-key probe is tried only when the previous one threw
                            try {
                                if (mainCanvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                                    return "motorola";
                                }
                            }
                            catch (Throwable t7) {
                                try {
                                    if (mainCanvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                                        return "motorola";
                                    }
                                }
                                catch (Throwable t8) {
                                    try {
                                        if (mainCanvas.getKeyName(-20).toUpperCase().indexOf("SOFT") >= 0) {
                                            return "motorola";
                                        }
                                    }
                                    catch (Throwable t9) {
                                    }
                                }
                            }
                            // Reached when no key probe matched, either because a probe returned a
                            // name without SOFT or because all three probes threw.
                            try {
                                Class.forName("com.siemens.mp.io.File");
                                return "siemens";
                            }
                            catch (Throwable t10) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return "LG";
                                }
                                catch (Throwable t11) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return "LG";
                                    }
                                    catch (Throwable t12) {
                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return "LG";
                                        }
                                        catch (Throwable t13) {
                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return "LG";
                                            }
                                            catch (Throwable t14) {
                                                return "NA";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Picks the left soft-key code for the detected platform tag; any Throwable, including one
     * from a null tag, falls back to -6.
     */
    private static int detectLeftSoftKey() {
        try {
            if (MainController.platform.equals("motorola")) {
                // Each name defaults to empty when the canvas rejects the code, so the indexOf
                // checks below simply fail for that key.
                String s = "";
                try {
                    s = MainController.mainCanvas.getKeyName(-21).toUpperCase();
                }
                catch (IllegalArgumentException ex) {}
                String s2 = "";
                try {
                    s2 = MainController.mainCanvas.getKeyName(21).toUpperCase();
                }
                catch (IllegalArgumentException ex2) {}
                String s3 = "";
                try {
                    s3 = MainController.mainCanvas.getKeyName(-20).toUpperCase();
                }
                catch (IllegalArgumentException ex3) {}
                // Names containing "1" are preferred over names containing "LEFT", and under each
                // rule the keys are tried in the order -21, 21, -20; for example, if -21 reads
                // "SOFT2" and 21 reads "SOFT1", the result is 21.
                if (s.indexOf("SOFT") >= 0 && s.indexOf("1") >= 0) {
                    return -21;
                }
                if (s2.indexOf("SOFT") >= 0 && s2.indexOf("1") >= 0) {
                    return 21;
                }
                if (s3.indexOf("SOFT") >= 0 && s3.indexOf("1") >= 0) {
                    return -20;
                }
                if (s.indexOf("SOFT") >= 0 && s.indexOf("LEFT") >= 0) {
                    return -21;
                }
                if (s2.indexOf("SOFT") >= 0 && s2.indexOf("LEFT") >= 0) {
                    return 21;
                }
                if (s3.indexOf("SOFT") >= 0 && s3.indexOf("LEFT") >= 0) {
                    return -20;
                }
                return -6;
            }
            else if (MainController.platform.equals("nokia")) {
                return -6;
            }
            else if (MainController.platform.equals("samsung")) {
                return -6;
            }
            else if (MainController.platform.equals("siemens")) {
                final String upperCase;
                // Only key -1 is checked; a name without SOFT, or without "1" or "LEFT", falls
                // through to the -6 default.
                if ((upperCase = MainController.mainCanvas.getKeyName(-1).toUpperCase()).indexOf("SOFT") >= 0) {
                    if (upperCase.indexOf("1") >= 0) {
                        return -1;
                    }
                    if (upperCase.indexOf("LEFT") >= 0) {
                        return -1;
                    }
                }
            }
            else {
                if (MainController.platform.equals("SE")) {
                    return -6;
                }
            }
        }
        catch (Throwable t) {
        }
        return -6;
    }
    
    /**
     * Mirrors detectLeftSoftKey for the right key, matching "2" before "RIGHT" and falling back to
     * -7 on no match or on any Throwable.
     */
    private static int detectRightSoftKey() {
        try {
            if (MainController.platform.equals("motorola")) {
                String s = "";
                try {
                    s = MainController.mainCanvas.getKeyName(21).toUpperCase();
                }
                catch (IllegalArgumentException ex) {}
                String s2 = "";
                try {
                    s2 = MainController.mainCanvas.getKeyName(-22).toUpperCase();
                }
                catch (IllegalArgumentException ex2) {}
                String s3 = "";
                try {
                    s3 = MainController.mainCanvas.getKeyName(22).toUpperCase();
                }
                catch (IllegalArgumentException ex3) {}
                if (s2.indexOf("SOFT") >= 0 && s2.indexOf("2") >= 0) {
                    return -22;
                }
                if (s.indexOf("SOFT") >= 0 && s.indexOf("2") >= 0) {
                    return -22;
                }
                if (s3.indexOf("SOFT") >= 0 && s3.indexOf("2") >= 0) {
                    return 22;
                }
                if (s2.indexOf("SOFT") >= 0 && s2.indexOf("RIGHT") >= 0) {
                    return -21;
                }
                if (s.indexOf("SOFT") >= 0 && s.indexOf("RIGHT") >= 0) {
                    return 22;
                }
                if (s3.indexOf("SOFT") >= 0 && s3.indexOf("RIGHT") >= 0) {
                    return -22;
                }
                return -7;
            }
            else if (MainController.platform.equals("nokia")) {
                return -7;
            }
            else if (MainController.platform.equals("samsung")) {
                return -7;
            }
            else if (MainController.platform.equals("siemens")) {
                final String upperCase;
                // Only key -4 is checked; a name that matches none of the rules falls through to
                // -7.
                if ((upperCase = MainController.mainCanvas.getKeyName(-4).toUpperCase()).indexOf("SOFT") >= 0) {
                    if (upperCase.indexOf("4") >= 0) {
                        return -4;
                    }
                    if (upperCase.indexOf("RIGHT") >= 0) {
                        return -4;
                    }
                }
            }
            else {
                if (MainController.platform.equals("SE")) {
                    return -7;
                }
            }
        }
        catch (Throwable t) {
        }
        return -7;
    }
    
    /**
     * The first tag checked returns -23 only when that key's name contains SOFT, the SE tag
     * returns -10, and every other tag, including those with empty branches, ends at -5.
     */
    private static int detectMenuKey() {
        try {
            if (MainController.platform.equals("motorola")) {
                if (MainController.mainCanvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0) {
                    return -23;
                }
                return -5;
            }
            else {
                if (MainController.platform.equals("nokia")) {
                    if (MainController.mainCanvas.getKeyName(-5).toUpperCase().indexOf("SOFT") >= 0) {
                        return -5;
                    }
                    return -5;
                }
                else if (MainController.platform.equals("samsung")) {}
                else if (MainController.platform.equals("siemens")) {}
                else {
                    if (MainController.platform.equals("SE")) {
                        return -10;
                    }
                }
            }
        }
        catch (Throwable t) {
        }
        return -5;
    }
    
    /**
     * Waits on this object's monitor while the queue is empty and removes the head entry; the
     * stopped flag is rechecked only after an entry has been taken. Any Exception ends the loop
     * and shows an error dialog, unless a dialog is already current, before quitting.
     */
    public final void run() {
        try {
            while (!this.stopped) {
                synchronized (this) {
                    while (this.pendingTasks.isEmpty()) {
                        try {
                            this.wait();
                        }
                        catch (InterruptedException ex) {}
                    }
                    this.pendingTasks.removeElementAt(0);
                }
            }
        }
        catch (Exception ex2) {
            final String s = "Application has encountered an unexpected problem and needs to close.";
            if (MainController.mainCanvas == null || !(MainController.mainCanvas.getScreen() instanceof DialogPage)) {
                final PageView pageView = new PageView();
                pageView.setText(s);
                pageView.setBaseColor(15790320);
                pageView.setActiveTextColor(15790320);
                pageView.setFirstImage(ImageLoader.loadImage("/res/images/black.png", true));
                pageView.setTiled(true);
                pageView.setEnabled(false);
                // The error panel uses a third of the canvas height, less than the half used by
                // showDialog.
                pageView.setSize(MainController.mainCanvas.getWidth() - 6, MainController.mainCanvas.getHeight() / 3);
                this.showPage(new DialogPage(this, "Error", this, pageView, s, 0), true);
            }
        }
        // Reached both after a normal stop and after the error dialog, so quit runs whenever the
        // loop ends.
        this.quit();
    }

     /**
      * Created in the constructor; the clock label is added to the home page and handed to
      * clockWorker.
      */
     public static IconLabel clockLabel;
     public static IconLabel footerLabel;
     private static AppMidlet clockWorker;
     /**
      * Created on the first request for the map title in getPage and reused afterwards.
      */
     private MapView mapPage;

    // aliases used by the screens
    public final void addCard(final String title, final String sourceUrl, final ActionCallback item, final String[] text, final String[] hints, final Image image, final int size, final int type) {
        // Delegates unchanged, so both names add a card to pages.
        this.showMessageCard(title, sourceUrl, item, text, hints, image, size, type);
    }

    /**
     * Behaves exactly like fetchContent, including closing the callback.
     */
    public final void parseTemplate(final Callback callback, final String s) {
        this.fetchContent(callback, s);
    }

    /**
     * Same lookup as loadSettings, so it returns null when nothing is cached or stored.
     */
    public static AppSettings getSettings() {
        return loadSettings();
    }

}

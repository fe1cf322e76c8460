/*
 * Shows a centred splash image and a full-width loading label, then moves on to the page named by
 * nextPage. run repaints every 100 ms until done is set, and each paint advances progress by a
 * step derived from the canvas width. Once the next step would pass the limit, paint calls finish,
 * which sets done and navigates away. A FIRE key either notifies the callback or finishes at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obrora.app.MainController;

/**
 * Splash Screen
 *
 */
public final class SplashScreen extends MainScreen implements Runnable {

    /**
     * Callback implementer
     */
    private AppListener callback;

    /**
     * Loading progress
     */
    private int progress;

    /**
     * Next page
     */
    private String nextPage;

    /**
     * Done flag
     */
    private volatile boolean done;

    /**
     * Loading label
     */
    private Widget loadingLabel;
    /**
     * Progress direction flag
     */
    private boolean growing;
    /**
     * Splash image
     */
    private Image splashImage;
    /**
     * Splash widget
     */
    private IconLabel splashWidget;

    /**
     * Creates the splash screen
     *
     * @param app the main controller instance
     */
    public SplashScreen(MainController app, String title, AppListener callback, Image backgroundLogo, String nextPage, int transition) {
        super(app, title);
        this.nextPage = nextPage;
        this.callback = callback;
        progress = 0;
        growing = true;
        done = false;
        setBackgroundColor(0x80C040);
        splashImage = ImageLoader.loadImage("/res/splash.png", false);
        splashWidget = new IconLabel("", true, true);
        splashWidget.resize(splashImage.getWidth(), splashImage.getHeight());
        // Horizontally centred, with its top at one fifth of the canvas height.
        splashWidget.place((getCanvasWidth() / 2) - (splashImage.getWidth() / 2), getCanvasHeight() / 5);
        splashWidget.setImages(new Image[]{splashImage});
        addComponent(splashWidget);
        loadingLabel = new IconLabel("Loading", true, true);
        loadingLabel.setBaseColor(0xe0e0e0);
        // Two pixels wider than the canvas and placed at x = -1, so its side edges fall off
        // screen; it sits 4 pixels above the bottom.
        loadingLabel.resize(getCanvasWidth() + 2, loadingLabel.getFont().getHeight() + 4);
        loadingLabel.place(-1, getCanvasHeight() - loadingLabel.getHeight() - 4);
        loadingLabel.setFont(smallBoldFont);
        addComponent(loadingLabel);
    }

    /**
     * Finish splash screen
     */
    public final synchronized void finish() {
        // done is volatile, so the run loop on the other thread sees the stop request.
        done = true;
        app.navigate(nextPage);
    }

    /**
     * Handle key press
     *
     * @param keyCode
     */
    public final void dispatchKey(int keyCode) {
        // Key codes are translated to game actions first, so any key mapped to FIRE counts; with a
        // callback present, the callback decides instead of finishing here.
        if (translateKey(keyCode) == Canvas.FIRE) {
            if (callback != null) {
                callback.handleEvent(new Logger(this, 0, title));
            } else {
                finish();
            }
        }
        // Every key is also passed on to the base screen.
        super.handleKey(keyCode);
    }

    /**
     * Repaints the screen until the splash is done
     */
    public final void run() {
        while (!done) {
            repaint();
            try {
                // Sets the repaint rate, and therefore the progress speed, to about one step per
                // 100 ms.
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Relayouts the widgets after a size change
     *
     * @param w
     * @param h
     */
    public final void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // Repeats the constructor layout for the new canvas size.
        splashWidget.resize(splashImage.getWidth(), splashImage.getHeight());
        splashWidget.place((getCanvasWidth() / 2) - (splashImage.getWidth() / 2), getCanvasHeight() / 5);
        loadingLabel.resize(getCanvasWidth() + 2, loadingLabel.getFont().getHeight() + 4);
        loadingLabel.place(-1, getCanvasHeight() - loadingLabel.getHeight() - 4);
    }

    /**
     * Paints screen
     *
     * @param g
     */
    public final void paint(Graphics g) {

        super.paint(g);

        // For a canvas 240 wide the step is 220 / 20 = 11 pixels.
        final int step = (getCanvasWidth() - 20) / 20;

        // With a 240-wide canvas, progress climbs 0, 11, 22… and at 198 the next step would pass
        // 200, so about the 19th paint stops growing.
        if (progress + step > getCanvasWidth() - 40) {
            growing = false;
        } else if (progress <= 0) {
            growing = true;
        }

        // Once growth stops, each paint calls finish.
        if (growing) progress += step;
        else finish();
    }
}

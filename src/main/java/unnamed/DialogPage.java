package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.obrora.app.MainController;

/**
 * Info and Error dialog: a title over a text view, closed with Back (or FIRE).
 * Kind 2 is an info dialog, kind 0 a fatal error that ends the application when closed.
 */
public final class DialogPage extends MainScreen {

    /**
     * Told when the dialog is closed
     */
    private AppListener listener;
    /**
     * The message text view
     */
    private PageView view;
    /**
     * Title label
     */
    private IconLabel heading;
    /**
     * The message (may be null)
     */
    private String message;
    /**
     * Dialog kind
     */
    private int kind;

    /**
     * Empty: nothing to prepare before the first dialog.
     */
    public static void initialize() {
    }

    public DialogPage(MainController app, String title, AppListener listener, PageView view, String message, int kind) {
        super(app, title);
        this.listener = listener;
        this.view = view;
        this.message = message;
        this.kind = kind;
        view.resize(view.getWidth(), view.getHeight()); // wraps the text given before the size

        heading = new IconLabel(title, true, true);
        heading.setFont(smallBoldFont);
        heading.setBaseColor(0x00e0e0e0);
        heading.resize(view.getWidth(), smallBoldFont.getHeight() + 4);

        // Centres the text view on the canvas; the heading then sits just above it at the same x.
        // Example: canvas 240x320, view 200x100: view at (20, 110), heading 18 high at (20, 92).
        view.place((getCanvasWidth() - view.getWidth()) / 2, (getCanvasHeight() - view.getHeight()) / 2);
        heading.place(view.getPosX(), view.getPosY() - heading.getHeight());

        addComponent(heading);
        addComponent(view);
        addComponent(toolbar);
        addComponent(toolbarBackground);
        addComponent(navBack);
    }

    /**
     * Closes the dialog: back to the previous page; a fatal error ends the application
     */
    private void close() {
        if (listener != null) {
            // The listener is told before navigating away, with event count 1 and the message,
            // which may be null.
            listener.handleEvent(new Logger(this, 1, message));
        }
        app.navigate("back");
        // Back is done first; only kind 0 then ends the application, other kinds just return to
        // the previous page.
        if (kind == 0) {
            app.quit();
        }
    }

    public final void dispatchKey(int keyCode) {
        super.dispatchKey(keyCode);
        if (translateKey(keyCode) == Canvas.FIRE) {
            close();
        }
    }

    public final void onLabelChanged(String label) {
        close();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // navBack is painted again last so it stays above the other components.
        if (hasComponent(navBack)) {
            navBack.paint(g);
        }
    }
}

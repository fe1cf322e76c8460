package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full screen canvas: paints the current screen and hands it the
 * keys, the pointer and size changes.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Current screen (none while the first screen is being built)
     */
    private Screen screen;

    public MainCanvas(Screen screen) {
        this.screen = screen;
        setFullScreenMode(true);
    }

    public final Screen getScreen() {
        return screen;
    }

    /**
     * Makes a screen the current one
     *
     * @param screen
     */
    public final void show(Screen screen) {
        this.screen = screen;
        screen.onShow();
        requestRepaint();
    }

    /**
     * Asks for a repaint from any thread. MicroEmulator's repaint() is safe only on its
     * event thread: from another thread it can meet that thread taking the pending paint
     * and throw a NullPointerException (EventDispatcher.put), so it is run there.
     */
    public final void requestRepaint() {
        MainScreen.getApp().getDisplay().callSerially(this);
    }

    public final void run() {
        repaint();
    }

    protected final void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (screen != null) {
            screen.handleKey(keyCode);
            repaint();
        }
    }

    protected final void keyReleased(int keyCode) {
        if (screen != null) {
            screen.dispatchKey(keyCode);
            repaint();
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (screen != null) {
            screen.dispatchKeyRepeat(keyCode);
            repaint();
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (screen != null) {
            screen.pointerDown(x, y);
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (screen != null) {
            screen.pointerUp(x, y);
            repaint();
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (screen != null) {
            screen.pointerDrag(x, y);
            repaint();
        }
    }

    protected final void sizeChanged(int w, int h) {
        if (screen != null) {
            screen.sizeChanged(w, h);
            repaint();
        }
    }
}

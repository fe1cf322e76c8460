package unnamed;

/**
 * A widget whose content is moved through by a PlaybackSlider (PageView is the one there is).
 * The slider binds itself, asks for the lengths and steps the position; the input hooks of
 * Widget are handed to the link hooks a subclass overrides.
 */
public abstract class Playback extends Widget {
    // the link opened by the last tap or FIRE; MainScreen opens it on the type 1 event
    protected String link = "";

    public Playback() {
        super();
    }

    public final String getHref() {
        return link;
    }

    public abstract void bind(PlaybackSlider slider);

    public abstract void setPaused(boolean paused);

    // total length of the content (pixels)
    public abstract int getDuration();

    // visible length of the content (pixels)
    public abstract int getLength();

    // first visible line and number of lines
    public abstract int getPosition();

    public abstract int getTotal();

    public abstract boolean canStepBack();

    public abstract void stepBack();

    public abstract boolean canStepForward();

    public abstract void stepForward();

    public abstract boolean isFinished();

    public void setText(String text, boolean rebuild) {
        loadText(text, rebuild);
    }

    public void loadText(String text, boolean rebuild) {
        super.setText(text, rebuild);
    }

    // tap (pointer released)
    public boolean onPointerDragged(int x, int y) {
        link = "";
        return pointerPressed(x, y);
    }

    public boolean pointerPressed(int x, int y) {
        return super.onPointerDragged(x, y);
    }

    // key pressed
    public boolean onPointerMoved(int action, int keyCode) {
        return navigateLinks(action, keyCode);
    }

    public boolean navigateLinks(int action, int keyCode) {
        return super.onPointerMoved(action, keyCode);
    }

    // key released
    public boolean onPointerLeft(int action, int keyCode) {
        link = "";
        return activateLink(action, keyCode);
    }

    public boolean activateLink(int action, int keyCode) {
        return super.onPointerLeft(action, keyCode);
    }
}

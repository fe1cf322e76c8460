/*
 * Stands in for the camera's JSR-135 VideoControl (issue 10): it keeps the display state the app
 * sets (mode, Canvas, place, size, visible) and getSnapshot returns a drawn picture as PNG bytes,
 * a new frame each time. It does not paint on the Canvas.
 */
package stubs;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class CameraControl implements VideoControl {

    private final CameraPlayer player;
    private Object canvas;
    private int mode;
    private boolean visible;
    private int x, y;
    private int width = 160, height = 120;
    private int frames;

    CameraControl(CameraPlayer player) {
        this.player = player;
    }

    public Object initDisplayMode(int mode, Object arg) {
        if (this.mode != 0) {
            throw new IllegalStateException("Display mode already set");
        }
        if (mode != USE_DIRECT_VIDEO) {
            throw new IllegalArgumentException("Only USE_DIRECT_VIDEO is served");
        }
        this.mode = mode;
        this.canvas = arg;
        return null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Bad display size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (player.getState() == CameraPlayer.CLOSED) {
            throw new MediaException("Camera closed");
        }
        return Pictures.png(Pictures.camera(width, height, ++frames));
    }

    /** The state the app set, for a test to read. */
    public String toString() {
        return "CameraControl[mode=" + mode + ", canvas=" + (canvas != null) + ", visible=" + visible
                + ", at " + x + "," + y + ", " + width + "x" + height + ", snapshots=" + frames + "]";
    }
}

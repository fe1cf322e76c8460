/*
 * Stands in for JSR-135's javax.microedition.media.control.VideoControl, which MicroEmulator 2.0.4
 * does not serve. Only the members the app calls (TemplateScreen's camera page and its capture task).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    /** Mode for initDisplayMode: the video is drawn directly onto the Canvas passed. */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    byte[] getSnapshot(String imageType) throws MediaException;
}

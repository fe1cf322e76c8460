/*
 * Stands in for a phone camera's JSR-135 Player ("capture://video"), which MicroEmulator lacks
 * (issue 10). It walks through the Player states and offers one control, a stubs.CameraControl
 * under the names "VideoControl" and "javax.microedition.media.control.VideoControl".
 */
package stubs;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class CameraPlayer implements Player {

    private final CameraControl video = new CameraControl(this);
    private final Vector<PlayerListener> listeners = new Vector<>();
    private int state = UNREALIZED;

    public void realize() throws MediaException {
        check();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            fire(PlayerListener.STARTED, new Long(0));
        }
    }

    public void stop() throws MediaException {
        check();
        if (state == STARTED) {
            state = PREFETCHED;
            fire(PlayerListener.STOPPED, new Long(0));
        }
    }

    /**
     * A closed player is left as it is here, where JSR-135 deallocate throws IllegalStateException
     * in the CLOSED state.
     */
    public void deallocate() {
        if (state == STARTED || state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            state = CLOSED;
            fire(PlayerListener.CLOSED, null);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("Live camera: no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-raw";
    }

    /**
     * The loop count is ignored, with no check of the count or the state, where a JSR-135 Player
     * rejects a count of 0 with IllegalArgumentException.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener l) {
        if (l != null) {
            listeners.addElement(l);
        }
    }

    public void removePlayerListener(PlayerListener l) {
        listeners.removeElement(l);
    }

    public Control[] getControls() {
        return state == UNREALIZED || state == CLOSED ? new Control[0] : new Control[] {video};
    }

    public Control getControl(String type) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("Player not realized");
        }
        return type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl") ? video : null;
    }

    private void check() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player closed");
        }
    }

    private void fire(String event, Object data) {
        for (PlayerListener l : new Vector<>(listeners)) {
            l.playerUpdate(this, event, data);
        }
    }
}

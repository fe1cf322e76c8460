package unnamed;

import java.util.Timer;

import com.obrora.app.MainController;

/**
 * Worker thread that schedules the timed jobs (UpdateTask) of one mode:
 * 8 the clock label, 2 the update check, 5 the periodic page sync.
 */
public final class AppMidlet extends Thread {

    /**
     * Main Controller instance
     */
    private MainController app;
    /**
     * associated widget
     */
    private Widget widget;
    /**
     * associated page
     */
    private Screen page;
    /**
     * task mode
     */
    private int mode;

    public AppMidlet(MainController app, int mode) {
        this.app = app;
        this.mode = mode;
    }

    public AppMidlet(MainController app, Widget widget, int mode) {
        this(app, mode);
        this.widget = widget;
    }

    public AppMidlet(MainController app, Screen page, int mode) {
        this(app, mode);
        this.page = page;
    }

    /**
     * Each constructor sets at most one of widget and page, and the task is built with that one,
     * or with neither.
     */
    public final void run() {
        UpdateTask task;
        if (widget != null) {
            task = new UpdateTask(this, app, widget, mode);
        } else if (page != null) {
            task = new UpdateTask(this, app, page, mode);
        } else {
            task = new UpdateTask(this, app, mode);
        }
        // For modes 8 and 5 the Timer thread keeps running after run() returns, until the task or
        // the timer is cancelled elsewhere.
        Timer timer = new Timer();
        if (mode == 8) {
            // clock: about every second
            timer.schedule(task, 0, 1000);
        } else if (mode == 5) {
            // sync tick: every minute
            timer.schedule(task, 60000, 60000);
        } else {
            // once, here: no timer thread is left behind
            task.run();
            timer.cancel();
        }
    }
}

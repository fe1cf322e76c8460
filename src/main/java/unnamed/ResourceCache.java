package unnamed;

import java.util.Vector;

/**
 * A work queue served by its own thread. Each job is (page, message, data):
 * (page, null, null) loads the page's template, (page, "n", null) runs page.getExtra(n),
 * (page, text, null) hands the text to page.onMessage, (page, widget, items) hands the
 * fetched items to the page's widget.
 */
public final class ResourceCache implements Runnable {

    /**
     * Pending jobs, each an Object[] {page, message, data}
     */
    private Vector jobs = new Vector();

    /**
     * Starts the worker thread
     */
    public final void init() {
        new Thread(this).start();
    }

    /**
     * Queues a job for the worker thread
     */
    public final void post(Screen page, Object message, Object data) {
        synchronized (jobs) {
            jobs.addElement(new Object[]{page, message, data});
            jobs.notify();
        }
    }

    public final void update(Screen page, Object message, Object data) {
        post(page, message, data);
    }

    public final void prefetch(Screen page, Object message, Object data) {
        post(page, message, data);
    }

    public final void applyTo(Screen page, Object message, Object data) {
        post(page, message, data);
    }

    public final void loadImages(Screen page, Object message, Object data) {
        post(page, message, data);
    }

    public final void loadIcon(Screen page, Object message, Object data) {
        post(page, message, data);
    }

    public final void put(Screen page, Object message, Object data) {
        post(page, message, data);
    }

    public final void run() {
        while (true) {
            Object[] job;
            synchronized (jobs) {
                while (jobs.isEmpty()) {
                    try {
                        jobs.wait();
                    } catch (InterruptedException e) {
                    }
                }
                job = (Object[]) jobs.elementAt(0);
                jobs.removeElementAt(0);
            }
            try {
                dispatch((Screen) job[0], job[1], job[2]);
            } catch (Throwable t) {
                Logger.logError(t.toString());
            }
        }
    }

    private static void dispatch(Screen page, Object message, Object data) {
        if (message == null) {
            // load the page's template
            page.onHide();
        } else if (message instanceof Widget) {
            ((MainScreen) page).onComponentData((Widget) message, data);
        } else {
            int n;
            try {
                n = Integer.parseInt((String) message);
            } catch (NumberFormatException e) {
                page.onMessage((String) message);
                return;
            }
            page.getExtra(n);
        }
    }
}

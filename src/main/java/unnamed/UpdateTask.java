package unnamed;

import java.util.TimerTask;

import com.obrora.app.MainController;

/**
 * Timer Tasks
 *
 */
final class UpdateTask extends TimerTask {

    /**
     * Main Controller instance
     */
    private MainController app;
    /**
     * Actions
     */
    private int action;
    /**
     * associated widget
     */
    private Widget owner;

    /**
     * Creates a new task object
     *
     * @param app the main controller instance
     */
    UpdateTask(AppMidlet mobile, MainController app, int action) {
        this.app = app;
        this.action = action;
    }

    /**
     * Creates a new update task object
     *
     * @param app the main controller instance
     * @param action the action type
     * @param owner the associated widget
     */
    UpdateTask(AppMidlet mobile, MainController app, Widget owner, int action) {
        this(mobile, app, action);
        this.owner = owner;
    }

    /**
     * Creates a new update task object
     *
     * @param app the main controller instance
     * @param action the action type
     * @param page the associated page
     */
    UpdateTask(AppMidlet mobile, MainController app, Screen page, int action) {
        this(mobile, app, action);
    }

    /**
     * Runs the task selected by the action type
     */
    public final void run() {
        // check for a newer version
        if (action == 2) {
            try {
                final String address = "http://updates.example/m/lyrics/";
                String response;
                // No response means no check.
                if ((response = new HttpFetcher(app).get(address + "version.txt")) == null) {
                    return;
                }
                // Accepted only with a dot after the first character, not the network error text,
                // at most 5 characters, and different from MIDlet-Version.
                if (response.indexOf(".") > 0 && !response.equals("Network Error, please try later.")) {
                    if (!response.trim().equals(MainController.getAppProperty("MIDlet-Version").trim()) && response.length() <= 5) {
                        app.showInfo("Please upgrade the current version..");
                        // Gives the message 2 seconds on screen before leaving for the download
                        // page.
                        Thread.sleep(2000);
                        app.openUrl(address, false);
                    }
                }
            } catch (Exception e) {
                Logger.logError(e.toString());
            }

        }
        // periodic page sync
        if (action == 5) {

            // Every page must be a TemplateScreen, or the cast throws.
            int pages = app.getPages().size();
            for (int i = 0; i < pages; i++) {
                TemplateScreen page;
                page = (TemplateScreen) app.getPages().elementAt(i);
                // getDisplayMode counts runs per page; when it reaches getSyncTime, it resets to 1
                // and the page refreshes.
                if (page.getDisplayMode() >= page.getSyncTime()) {
                    page.setDisplayMode(1);
                    page.getExtra(1);
                    try {
                        // Pauses 5 s after each refresh, delaying every other task on the same
                        // Timer.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                } else {
                    page.setDisplayMode(page.getDisplayMode() + 1);
                }
            }
        }
        // clock label refresh
        if (action == 8) {
            // owner must be an IconLabel; it is repainted only when the clock text changes.
            if (!((IconLabel) owner).getText().equals(TimeFormat.formatClock() + "")) {
                ((IconLabel) owner).setText(TimeFormat.formatClock() + "");
                owner.invalidate();
            }
        }
    }
}

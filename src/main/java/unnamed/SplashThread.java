/*
 * Ends the splash phase on this thread once started. After an optional delay it adds the toolbar
 * and navigation widgets to the screen, clears the splash, and loads navigation.
 */
package unnamed;

final class SplashThread extends Thread {
    private final TemplateScreen screen;
    private final int delayMs;

    SplashThread(TemplateScreen screen, int delayMs) {
        this.screen = screen;
        this.delayMs = delayMs;
    }

    public final void run() {
        try {
            if (delayMs > 0) {
                sleep(delayMs);
            }
            screen.addComponent(screen.toolbar);
            screen.addComponent(screen.toolbarBackground);
            // Nav buttons with empty text are left out, while navBack is added regardless.
            if (!screen.navLeft.getText().equals("")) {
                screen.addComponent(screen.navLeft);
            }
            if (!screen.navMiddle.getText().equals("")) {
                screen.addComponent(screen.navMiddle);
            }
            if (!screen.navRight.getText().equals("")) {
                screen.addComponent(screen.navRight);
            }
            screen.addComponent(screen.navBack);
            // The splash is cleared only after the widgets are added, and any exception stops the
            // remaining steps and is logged.
            TemplateScreen.clearSplash(screen, null);
            screen.setRightLabel("");
            screen.getMenu().removeChildByTag("splash");
            TemplateScreen.loadNavigation(screen);
        } catch (Exception e) {
            Logger.logError(new StringBuffer().append("@handleSplash: ").append(e.toString()).toString());
        }
    }
}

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
            screen.showWidget(screen.headerWidget);
            screen.showWidget(screen.titleWidget);
            if (!screen.nameWidget.getText().equals("")) {
                screen.showWidget(screen.nameWidget);
            }
            if (!screen.subtitleWidget.getText().equals("")) {
                screen.showWidget(screen.subtitleWidget);
            }
            if (!screen.footerWidget.getText().equals("")) {
                screen.showWidget(screen.footerWidget);
            }
            screen.showWidget(screen.splashWidget);
            TemplateScreen.clearSplash(screen, null);
            screen.setSplashText("");
            screen.app.navigate("splash");
            TemplateScreen.rebindContent(screen);
        } catch (Exception e) {
            Logger.logError(new StringBuffer().append("@handleSplash: ").append(e.toString()).toString());
        }
    }
}

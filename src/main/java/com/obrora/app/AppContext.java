package com.obrora.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the MainController on the first start and hands it
 * the MIDlet services it asks for.
 */
public class AppContext extends MIDlet {

    /**
     * The controller, built once
     */
    private MainController controller;

    protected void startApp() {
        if (this.controller == null) {
            this.controller = new MainController(this);
        } else {
            Display.getDisplay(this).setCurrent(this.controller.getCanvas());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }

    public final MIDlet getMIDlet() {
        return this;
    }

    /**
     * Ends the MIDlet
     */
    public final void exit() {
        this.notifyDestroyed();
    }

    /**
     * Reads an application property (JAD / manifest)
     */
    public final String getProperty(final String key) {
        return this.getAppProperty(key);
    }
}

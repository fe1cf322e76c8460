/*
 * Implements MicroEmulator so that the RecordStore calls made by the code under test go to an
 * in-memory store manager. install registers a new instance with MIDletBridge, so each call starts
 * with empty stores. The launcher, app properties and platform requests are stubbed with null,
 * false or empty bodies.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: MicroEmulator's own RMS, in memory, without a window. */
public final class Phone implements MicroEmulator {
	private final RecordStoreManager stores = new MemoryRecordStoreManager();

	private Phone() {
		// The manager is bound to this emulator before any store is opened.
		stores.init(this);
	}

	/** Installs a fresh, empty phone (no record stores). */
	public static void install() {
		MIDletBridge.setMicroEmulator(new Phone());
	}

	public RecordStoreManager getRecordStoreManager() {
		return stores;
	}

	public Launcher getLauncher() {
		return null;
	}

	public String getAppProperty(String key) {
		return null;
	}

	public InputStream getResourceAsStream(String name) {
		// Resources are looked up on the test classpath through this class.
		return Phone.class.getResourceAsStream(name);
	}

	public void notifyDestroyed(MIDletContext context) {
	}

	public void destroyMIDletContext(MIDletContext context) {
	}

	public int checkPermission(String permission) {
		return 1;
	}

	public boolean platformRequest(String url) {
		return false;
	}
}

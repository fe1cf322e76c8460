/*
 * Tests ChannelStore on a freshly installed phone. Settings saved under a store name must read
 * back field by field. Saving loaded settings again with their recordId must replace the stored
 * record rather than add a second one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ChannelStoreTest {
	@Before
	public void freshPhone() {
		// JUnit runs this before each test, so each test starts from a new install.
		Phone.install();
	}

	/**
	 * cacheSize 1000, rememberLogin true and loadImages false are fixed, so only the sync time,
	 * fetch size and cache flag vary between tests.
	 */
	private static AppSettings settings(int sync, int fetch, boolean cache) {
		AppSettings s = new AppSettings();
		s.syncTime = sync;
		s.fetchSize = fetch;
		s.cacheEnabled = cache;
		s.cacheSize = 1000;
		s.rememberLogin = true;
		s.loadImages = false;
		return s;
	}

	@Test
	public void storedSettingsReadBack() throws Exception {
		ChannelStore store = new ChannelStore();
		store.saveChannel("~S5", settings(7, 15, true));
		Vector all = store.loadChannels("~S5");
		assertEquals(1, all.size());
		AppSettings back = (AppSettings) all.firstElement();
		assertEquals(7, back.syncTime);
		assertEquals(15, back.fetchSize);
		assertTrue(back.cacheEnabled);
		assertEquals(1000, back.cacheSize);
		assertTrue(back.rememberLogin);
		assertEquals(false, back.loadImages);
	}

	@Test
	public void savingLoadedSettingsAgainUpdatesTheFirstRecord() throws Exception {
		ChannelStore store = new ChannelStore();
		store.saveChannel("~S5", settings(5, 20, false));
		AppSettings loaded = (AppSettings) store.loadChannels("~S5").firstElement();
		AppSettings changed = settings(9, 10, true);
		// The copied recordId turns the second save into an update: afterwards the store must hold
		// one record, with syncTime 9.
		changed.recordId = loaded.recordId;
		store.saveChannel("~S5", changed);
		Vector all = store.loadChannels("~S5");
		assertEquals(1, all.size());
		assertEquals(9, ((AppSettings) all.firstElement()).syncTime);
	}
}

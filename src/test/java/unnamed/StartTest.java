package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsHomeBuiltFromItsTemplate() throws Exception {
		Emulator.start();
		final HomeScreen home = (HomeScreen) Emulator.screen();
		assertTrue(home.items.size() > 0);
		System.out.println("ITEMS " + home.items);
		Thread.sleep(4000);
		System.out.println("PAGELIST " + home.lyricsItems);
	}
}

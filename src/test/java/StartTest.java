/*
 * Boots the emulated phone and checks that the left soft key at the splash prompt turns music on,
 * then that the lamp countdown lights its third lamp, stops, and leads to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void leftSoftAtSoundPromptTurnsMusicOnAndLeadsThroughLampsToMainMenu() throws Exception {
		Phone.boot();
		if (!(GameCanvas.currentScene instanceof SplashScreen)) {
			Phone.enter(1, false, SplashScreen.class);
		}
		Phone.waitFor(SplashScreen.class, 10000);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(GameCanvas.musicOn);
		CountdownScene lamps = Phone.waitFor(CountdownScene.class, 30000);
		boolean lit = false;
		// The test polls until the scene changes and ORs each sample into lit, because a lamp that
		// is lit only briefly could be missed by a single check.
		while (GameCanvas.currentScene == lamps) {
			lit |= lamps.getLightColors()[2] != 0xFF000000;
			Thread.sleep(50);
		}
		assertTrue("the third lamp lit in the last rounds", lit);
		assertTrue(lamps.isStopped());
		Phone.waitFor(MainMenuScreen.class, 10000);
	}
}

/*
 * Tests the main menu and the canvas around it by key presses: row wrapping, the online, about and
 * help pages, the music switch, continuing from a save, the save format, and how interruptions,
 * pause/resume and scene changes leave the game loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	private static MainMenuScreen menuAt(int index) throws Exception {
		// state and menuIndex are static, so a page left open by an earlier test would otherwise
		// still show.
		MainMenuScreen.state = 0;
		MainMenuScreen menu = Phone.enter(2, true, MainMenuScreen.class);
		Phone.set(MainMenuScreen.class, "menuIndex", index);
		return menu;
	}

	@Test
	public void upAndDownWrapAtBothEndsOfTheSevenRows() throws Exception {
		menuAt(0);
		// Up from the first row wraps to the seventh, down from there wraps back to the first.
		Phone.press(Phone.UP);
		assertEquals(6, Phone.get(MainMenuScreen.class, "menuIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.get(MainMenuScreen.class, "menuIndex"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals("row 7 asks to exit", 6, MainMenuScreen.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.state);
	}

	@Test
	public void onlinePromptAndAboutPageGoBackWithRightSoft() throws Exception {
		// Index 2 opens the online prompt (state 5) and index 5 opens the about page (state 4);
		// right soft leaves each one without exiting.
		menuAt(2);
		Phone.press(Phone.FIRE);
		assertEquals(5, MainMenuScreen.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.state);
		assertFalse(GameMIDlet.Exit);
		Phone.set(MainMenuScreen.class, "menuIndex", 5);
		Phone.press(Phone.FIRE);
		assertEquals(4, MainMenuScreen.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.state);
	}

	@Test
	public void musicEntryFlipsTheSwitchAndThePlayerFollows() throws Exception {
		// Starts from whatever the switch was. Fire on index 3 flips it, and the player is made or
		// dropped to match; this is polled because it can lag.
		boolean on = GameCanvas.musicOn;
		menuAt(3);
		Phone.press(Phone.FIRE);
		assertEquals(!on, GameCanvas.musicOn);
		assertTrue(Phone.eventually(() -> GameCanvas.bgm != null == !on));
		Phone.press(Phone.FIRE);
		assertEquals(on, GameCanvas.musicOn);
		assertTrue(Phone.eventually(() -> GameCanvas.bgm != null == on));
	}

	@Test
	public void helpPagesWrapForwardAndStopAtTheFirstGoingBack() throws Exception {
		// Help is state 3. Fire, left soft and down each step forward to reach page 3, and key 53
		// wraps to page 0.
		MainMenuScreen menu = menuAt(4);
		Phone.press(Phone.FIRE);
		assertEquals(3, MainMenuScreen.state);
		Phone.press(Phone.UP);
		assertEquals("previous stops at the first page", 0, Phone.get(menu, "helpPage"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		assertEquals(3, Phone.get(menu, "helpPage"));
		Phone.press(53);
		assertEquals("next wraps after the last page", 0, Phone.get(menu, "helpPage"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, MainMenuScreen.state);
	}

	@Test
	public void continueOpensTheMapAtTheSavedLevelChargesAndVolume() throws Exception {
		// Save layout: byte 0 is the music volume, 1 the sound-effect volume, 10 the stage and 11
		// the thunder charges.
		byte[] save = new byte[128];
		save[0] = 40;
		save[1] = 30;
		save[10] = 3;
		save[11] = 5;
		menuAt(1);
		// Written after the menu opens and before fire, so Continue reads this save.
		ImageLoader.writeSave(save);
		Phone.press(Phone.FIRE);
		Phone.waitFor(GameScreen.class, 15000);
		assertEquals(3, GameScreen.stage);
		assertEquals(5, GameScreen.thunderCount);
		assertEquals(40, GameMIDlet.VolumeBGM);
		assertEquals(30, GameMIDlet.VolumeSE);
	}

	@Test
	public void saveKeepsVolumesLevelAndChargesAndAWrongLengthBecomesAFreshSave() throws Exception {
		Phone.boot();
		// A 20-byte record is the wrong length, so saveInit writes a fresh 128-byte save with both
		// volumes at 50 but keeps the current stage and charges.
		ImageLoader.writeSave(new byte[20]);
		GameScreen.stage = 2;
		GameScreen.thunderCount = 4;
		GameMIDlet.VolumeBGM = 10;
		GameMIDlet.saveInit();
		assertEquals(128, ImageLoader.readSave().length);
		assertEquals(50, GameMIDlet.VolumeBGM);
		assertEquals(50, GameMIDlet.VolumeSE);
		assertEquals(2, GameScreen.stage);
		assertEquals(4, GameScreen.thunderCount);

		GameScreen.stage = 3;
		GameScreen.thunderCount = 7;
		GameMIDlet.VolumeBGM = 20;
		// putSave stores 3, 7 and 20; zeroing the statics and loading again must bring them back.
		GameMIDlet.putSave();
		GameScreen.stage = 0;
		GameScreen.thunderCount = 0;
		GameMIDlet.saveInit();
		assertEquals(20, GameMIDlet.VolumeBGM);
		assertEquals(3, GameScreen.stage);
		assertEquals(7, GameScreen.thunderCount);
	}

	@Test
	public void interruptionHoldsTheSceneAndTheResumingKeyDoesNotReachIt() throws Exception {
		menuAt(6);
		Phone.press(Phone.FIRE);
		assertEquals(6, MainMenuScreen.state);
		// While the canvas is hidden it pauses; the first key only resumes it, and the second
		// reaches the scene.
		GameMIDlet.CurGameScreen.hideNotify();
		Thread.sleep(300);
		assertTrue((Boolean) Phone.get(GameCanvas.class, "paused"));
		Phone.press(Phone.LEFT_SOFT);
		assertFalse((Boolean) Phone.get(GameCanvas.class, "paused"));
		assertEquals("the resuming key is not the scene's", 6, MainMenuScreen.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(7, MainMenuScreen.state);
		MainMenuScreen.state = 0;
	}

	@Test
	public void hiddenDuringASceneChangeAKeyResumesAndTheChangeCompletes() throws Exception {
		MainMenuScreen menu = menuAt(0);
		// A replacing change to the menu is hidden midway. After a key resumes the canvas, a new
		// MainMenuScreen, not this one, must arrive.
		GameCanvas.replaceScene = true;
		GameCanvas.changeScene(2);
		GameMIDlet.CurGameScreen.hideNotify();
		Thread.sleep(300);
		Phone.press(Phone.LEFT_SOFT);
		assertFalse((Boolean) Phone.get(GameCanvas.class, "paused"));
		Phone.waitFor(MainMenuScreen.class, 15000, menu);
	}

	@Test
	public void pauseAndResumeKeepOneGameLoop() throws Exception {
		menuAt(0);
		GameMIDlet.CurGameMIDlet.pauseApp();
		GameMIDlet.CurGameMIDlet.startApp();
		Phone.press(Phone.LEFT_SOFT);
		assertFalse((Boolean) Phone.get(GameCanvas.class, "paused"));
		int loops = 0;
		// Counts stack frames of GameMIDlet.run across all threads; any second loop would raise
		// the count.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				loops += frame.getClassName().equals("GameMIDlet") && frame.getMethodName().equals("run") ? 1 : 0;
			}
		}
		assertEquals(1, loops);
	}

	@Test
	public void aChangeToNoSceneIsLeftByTheNextChange() throws Exception {
		menuAt(0);
		// Scene type 17 leaves no current scene; the next change must still bring the menu up.
		GameCanvas.changeScene(17);
		assertTrue(Phone.eventually(() -> GameCanvas.currentScene == null));
		GameCanvas.changeScene(2);
		Phone.waitFor(MainMenuScreen.class, 15000);
	}
}

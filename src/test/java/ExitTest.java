/*
 * Checks the exit path from main menu row 7: fire opens the confirmation (state 6), left soft
 * moves to state 7, and right soft ends the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitConfirmationShowsTheLastScreenWhereASoftKeySavesAndEndsTheGame() throws Exception {
		MainMenuScreen.state = 0;
		Phone.enter(2, true, MainMenuScreen.class);
		Phone.set(MainMenuScreen.class, "menuIndex", 6);
		Phone.press(Phone.FIRE);
		assertEquals(6, MainMenuScreen.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(7, MainMenuScreen.state);
		GameMIDlet.VolumeBGM = 33;
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameMIDlet.Exit);
		// Polled, because the save may land after the press returns.
		assertTrue("saved before the MIDlet is destroyed", Phone.eventually(() -> ImageLoader.readSave()[0] == 33));
	}
}

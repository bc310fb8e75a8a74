/*
 * Checks that left soft on the online prompt, which fire on row 3 opens (state 5), sets
 * GameMIDlet.Exit.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OnlineExitTest {

	@Test
	public void leftSoftAtTheOnlinePromptEndsTheGame() throws Exception {
		MainMenuScreen.state = 0;
		Phone.enter(2, true, MainMenuScreen.class);
		Phone.set(MainMenuScreen.class, "menuIndex", 2);
		Phone.press(Phone.FIRE);
		assertEquals(5, MainMenuScreen.state);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(GameMIDlet.Exit);
	}
}

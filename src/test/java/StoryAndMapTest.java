/*
 * Exercises the story, map, pause menu and ending scenes by sending key presses through Phone,
 * reading and setting scene fields by name, and polling until the expected scene appears. Scenes
 * read and write shared statics such as GameScreen.stage, thunderCount and MainMenuScreen.state,
 * so each test sets them to known values first and does not depend on what earlier tests left
 * behind. The pause menu highlight is found by sampling a pixel from each entry's selected image
 * rather than by reading an index field.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryAndMapTest {

	/**
	 * Sends the same key the given number of times, one press after another; a count of zero or
	 * less sends nothing.
	 */
	private static void pressTimes(int keyCode, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			Phone.press(keyCode);
		}
	}

	@Test
	public void newGameTellsTheStoryThenOpensTheMap() throws Exception {
		MainMenuScreen.state = 0;
		Phone.enter(2, true, MainMenuScreen.class);
		Phone.set(MainMenuScreen.class, "menuIndex", 0);
		// These values are deliberately not the new-game values, so the later checks show that
		// starting a new game resets stage to 0 and thunderCount to 3.
		GameScreen.stage = 2;
		GameScreen.thunderCount = 0;
		Phone.press(Phone.FIRE);
		StoryScene story = Phone.waitFor(StoryScene.class, 15000);
		assertEquals(0, GameScreen.stage);
		assertEquals(3, GameScreen.thunderCount);
		for (String title : new String[] { "titlePageFirst", "titlePageSecond" }) {
			TextPager page = (TextPager) Phone.get(story, title);
			int last = (Integer) Phone.get(page, "lineCount") - 1;
			// The last line's start plus its length is the offset where layout stopped; a
			// 40-character title whose last line starts at 32 with length 8 gives 40, so no text
			// was cut off.
			int shown = ((short[]) Phone.get(page, "lineStarts"))[last] + ((short[]) Phone.get(page, "lineLengths"))[last];
			assertEquals("the title's last line runs to its end", ((String) Phone.get(page, "text")).length(), shown);
		}
		long end = System.currentTimeMillis() + 20000;
		// Waits at most 20 seconds for state to leave 0, checking every 100 ms that the growing
		// box never exceeds endWidth by more than 15.
		while ((Integer) Phone.get(story, "state") == 0 && System.currentTimeMillis() < end) {
			assertTrue("the box grows no wider than its end width", story.boxWidth <= story.endWidth + 15);
			Thread.sleep(100);
		}
		assertEquals("the box grew, showed its pages and shrank", 1, Phone.get(story, "state"));
		pressTimes(Phone.FIRE, 6);
		assertEquals(6, Phone.get(story, "lineIndex"));
		// 53 is the MIDP key code for the 5 key, which leaves the story for the map.
		Phone.press(53);
		Phone.waitFor(GameScreen.class, 15000);
	}

	@Test
	public void mapAtLevelZeroTellsTheStoryAndRulesThenLevelOneStartsWithFire() throws Exception {
		GameScreen.stage = 0;
		GameScreen map = Phone.enter(13, false, GameScreen.class);
		pressTimes(Phone.FIRE, 13);
		assertSame("the rule lines follow the story", Phone.get(map, "ruleLines"), Phone.get(map, "currentLines"));
		// Five presses of the 5 key move past the rules, which sets stage to 1 and moves the flag
		// to x 200.
		pressTimes(53, 5);
		assertEquals(1, GameScreen.stage);
		assertEquals("the flag moves to level 1", 200, Phone.get(map, "flagX"));
		Phone.press(Phone.FIRE);
		ChessGame level = Phone.waitFor(ChessGame.class, 15000);
		Phone.press(Phone.FIRE);
		assertEquals("input works after the loading scene", 1, Phone.get(level, "dialogIndex"));
	}

	@Test
	public void enteringTheMapAgainAtLevelZeroStartsTheStoryAgain() throws Exception {
		GameScreen.stage = 0;
		Phone.enter(13, false, GameScreen.class);
		pressTimes(Phone.FIRE, 14);
		// Re-entering with stage still 0 must replay the story, so thirteen fire presses again
		// land on the rule lines.
		GameScreen map = Phone.enter(13, true, GameScreen.class);
		pressTimes(Phone.FIRE, 13);
		assertEquals(0, GameScreen.stage);
		assertSame(Phone.get(map, "ruleLines"), Phone.get(map, "currentLines"));
	}

	/**
	 * Samples the pixel at (1,1) of each entry's selected image and returns the first index whose
	 * RGB, with alpha masked off, matches the highlight colour, or -1 if none matches.
	 */
	private static int highlighted(Playlist menu) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			int[] pixel = new int[1];
			Image border = menu.getItem(i).getSelectedImage();
			border.getRGB(pixel, 0, 1, 1, 1, 1, 1);
			if ((pixel[0] & 0xFFFFFF) == 0xE6B43C) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void mapPauseMenuMovesTheHighlightAndRunsItsEntries() throws Exception {
		GameScreen.stage = 1;
		GameScreen map = Phone.enter(13, false, GameScreen.class);
		Playlist menu = (Playlist) Phone.get(map, "menuModel");
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.get(map, "screenState"));
		assertEquals(0, highlighted(menu));
		Phone.press(Phone.UP);
		assertEquals("up from the first entry wraps to the last", 3, highlighted(menu));
		Phone.press(Phone.DOWN);
		assertEquals("down from the last entry wraps to the first", 0, highlighted(menu));
		Phone.press(Phone.DOWN);
		boolean music = GameCanvas.musicOn;
		Phone.press(Phone.FIRE);
		assertTrue(Phone.eventually(() -> GameCanvas.musicOn == !music));
		// This parses as (bgm != null) == !music, so bgm must exist exactly when music was turned
		// on.
		assertTrue(Phone.eventually(() -> GameCanvas.bgm != null == !music));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("help", Phone.eventually(() -> Phone.get(map, "screenState").equals(2)));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get(map, "pageIndex"));
		// Four downs from page 0 bring pageIndex back to 0 by wrapping.
		pressTimes(Phone.DOWN, 4);
		assertEquals("next wraps after the last page", 0, Phone.get(map, "pageIndex"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.get(map, "screenState"));
		Phone.press(Phone.RIGHT_SOFT);
		// The menu keeps its highlight on help, so one down reaches exit; later, three ups from
		// exit reach resume, and one up from resume wraps back to exit.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("exit asks", Phone.eventually(() -> Phone.get(map, "screenState").equals(3)));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.get(map, "screenState"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("resume", Phone.eventually(() -> Phone.get(map, "screenState").equals(0)));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.eventually(() -> Phone.get(map, "screenState").equals(3)));
		// Stage is set to 4 just before exit is confirmed, so save byte 10 holding 4 shows the
		// stage was written on the way out.
		GameScreen.stage = 4;
		Phone.press(Phone.LEFT_SOFT);
		MainMenuScreen.state = 0;
		Phone.waitFor(MainMenuScreen.class, 15000);
		assertEquals("saved on the way out", 4, ImageLoader.readSave()[10]);
	}

	@Test
	public void endingShowsFourLinesThenThePoemWhoseRightSoftSavesAndReturnsToTheMenu() throws Exception {
		TitleScreen title = Phone.enter(15, false, TitleScreen.class);
		assertEquals(0, Phone.get(title, "phase"));
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.get(title, "phase"));
		Phone.press(Phone.FIRE);
		PoemScene poem = Phone.waitFor(PoemScene.class, 15000);
		Thread.sleep(1000);
		assertTrue("the columns are being revealed", (Integer) Phone.get(poem, "clipWidth") > 0);
		// Values set before the right soft key let the checks show that the ending resets stage to
		// 1 and thunderCount to 3 and saves them in bytes 10 and 11.
		GameScreen.stage = 3;
		GameScreen.thunderCount = 9;
		MainMenuScreen.state = 0;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(MainMenuScreen.class, 15000);
		assertEquals(1, GameScreen.stage);
		assertEquals(3, GameScreen.thunderCount);
		byte[] save = ImageLoader.readSave();
		assertEquals(1, save[10]);
		assertEquals(3, save[11]);
	}
}

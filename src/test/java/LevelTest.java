/*
 * Drives the level scene (type 14) through Phone key presses and reflection on its private fields.
 * It covers the intro dialogs, cursor limits, moves, clears, drops, thunder, idle talk, winning,
 * losing and the pause menu. The helpers open a level, blank the live PathFinder grid or fill it,
 * set the three hand pieces and steer the cursor, and settle waits for animState to get back to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
	/**
	 * Pixels per board cell; nine cells give the 162-pixel board that fireAt and
	 * cursorStaysOnTheBoard centre on screen.
	 */
	private static final int CELL = 18;

	/** Opens the level through the loading scene and reads its intro dialog to the end. */
	private static ChessGame play(int stage) throws Exception {
		// Reset to three charges so that the thunder counts in each test start from the same
		// number.
		GameScreen.stage = stage;
		GameScreen.thunderCount = 3;
		ChessGame level = Phone.enter(14, true, ChessGame.class);
		// State 0 is the intro dialog; each fire advances one line until play (state 1) begins.
		while ((Integer) Phone.get(level, "state") == 0) {
			Phone.press(Phone.FIRE);
		}
		assertEquals(1, Phone.get(level, "state"));
		return level;
	}

	private static int[][] grid(ChessGame level) throws Exception {
		return ((PathFinder) Phone.get(level, "board")).grid;
	}

	private static int[][] emptyBoard(ChessGame level) throws Exception {
		int[][] grid = grid(level);
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c] = 0;
			}
		}
		return grid;
	}

	private static int pieces(int[][] grid) {
		int n = 0;
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				n += grid[r][c] != 0 ? 1 : 0;
			}
		}
		return n;
	}

	private static void hand(ChessGame level, int type) throws Exception {
		// Three pieces of one kind, so the tests can count dropped pieces by their type.
		Piece[] hand = new Piece[3];
		for (int i = 0; i < 3; i++) {
			hand[i] = new Piece();
			hand[i].type = type;
		}
		Phone.set(level, "handPieces", hand);
	}

	/** Moves the cursor with the arrow keys and presses fire there. */
	private static void fireAt(ChessGame level, int row, int col) throws Exception {
		// The cell is (cursor - origin) / CELL; at height 320, top is 79, so cursorY 133 is row 3.
		// The loops step until the row and column match.
		int left = (GameCanvas.screenWidth - 162) / 2;
		int top = (GameCanvas.screenHeight - 162) / 2;
		while (((Integer) Phone.get(level, "cursorY") - top) / CELL > row) Phone.press(Phone.UP);
		while (((Integer) Phone.get(level, "cursorY") - top) / CELL < row) Phone.press(Phone.DOWN);
		while (((Integer) Phone.get(level, "cursorX") - left) / CELL > col) Phone.press(Phone.LEFT);
		while (((Integer) Phone.get(level, "cursorX") - left) / CELL < col) Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
	}

	private static void settle(ChessGame level) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while ((Integer) Phone.get(level, "animState") != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(0, Phone.get(level, "animState"));
	}

	@Test
	public void eachLevelOpensWithItsIntroDialogAndScoreTarget() throws Exception {
		// Score targets and dialog line counts for stages 1 to 4. Fire is pressed one time fewer
		// than the line count, each step is checked by dialogIndex, and key 53 (the 5 key) ends
		// the last line.
		int[] targets = { 60, 300, 600, 1250 };
		int[] lines = { 5, 6, 4, 4 };
		for (int stage = 1; stage <= 4; stage++) {
			GameScreen.stage = stage;
			ChessGame level = Phone.enter(14, true, ChessGame.class);
			assertEquals(targets[stage - 1], Phone.get(level, "scoreTarget"));
			for (int i = 1; i < lines[stage - 1]; i++) {
				Phone.press(Phone.FIRE);
				assertEquals(i, Phone.get(level, "dialogIndex"));
			}
			Phone.press(53);
			assertEquals("play starts after the last line", 1, Phone.get(level, "state"));
		}
	}

	@Test
	public void cursorStaysOnTheBoard() throws Exception {
		ChessGame level = play(1);
		int left = (GameCanvas.screenWidth - 162) / 2;
		// Six presses past the first column must stop at it. Keys 54, 50 and 56 (6, 2 and 8) move
		// right, up and down, and ten presses stop at column or row 8, which is the origin plus
		// 144.
		for (int i = 0; i < 6; i++) Phone.press(Phone.LEFT);
		assertEquals(left, Phone.get(level, "cursorX"));
		for (int i = 0; i < 10; i++) Phone.press(54);
		assertEquals(left + 8 * CELL, Phone.get(level, "cursorX"));
		int top = (GameCanvas.screenHeight - 162) / 2;
		for (int i = 0; i < 6; i++) Phone.press(50);
		assertEquals(top, Phone.get(level, "cursorY"));
		for (int i = 0; i < 10; i++) Phone.press(56);
		assertEquals(top + 8 * CELL, Phone.get(level, "cursorY"));
	}

	@Test
	public void aMoveThatClearsNothingWalksRoundTheObstacleThenDropsTheHand() throws Exception {
		ChessGame level = play(1);
		// A type-1 piece at (4, 4) and a type-2 piece at (4, 6), which blocks the straight way to
		// (4, 8); the hand is three 7s.
		int[][] grid = emptyBoard(level);
		grid[4][4] = 1;
		grid[4][6] = 2;
		hand(level, 7);
		fireAt(level, 4, 4);
		assertEquals("selected", 1, Phone.get(level, "animState"));
		// Fire on another piece moves the selection there; fire on (4, 4) selects it again, then
		// fire on the empty (4, 8) starts the move.
		fireAt(level, 4, 6);
		assertEquals("another piece takes the selection", 6, ((int[]) Phone.get(level, "selectedCell"))[1]);
		fireAt(level, 4, 4);
		fireAt(level, 4, 8);
		settle(level);
		assertTrue("the piece left its cell; a dropped one may take it", grid[4][4] != 1);
		assertEquals(1, grid[4][8]);
		assertEquals(2, grid[4][6]);
		// The moved piece, the untouched blocker and three dropped 7s; no five are in a line, so
		// there is no score.
		assertEquals("the three hand pieces dropped", 5, pieces(grid));
		int sevens = 0;
		for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) sevens += grid[r][c] == 7 ? 1 : 0;
		assertEquals(3, sevens);
		assertEquals(0, Phone.get(level, "score"));
	}

	@Test
	public void anUnreachableCellCancelsTheSelectionAndNothingMoves() throws Exception {
		ChessGame level = play(1);
		int[][] grid = emptyBoard(level);
		// (4, 8) is on the right edge, so blocking (3, 8), (5, 8) and (4, 7) cuts it off from all
		// of its neighbours.
		grid[4][4] = 1;
		grid[3][8] = 2;
		grid[5][8] = 2;
		grid[4][7] = 2;
		fireAt(level, 4, 4);
		fireAt(level, 4, 8);
		assertEquals(0, Phone.get(level, "animState"));
		assertEquals(1, grid[4][4]);
		assertEquals(4, pieces(grid));
	}

	@Test
	public void fiveInARowClearScoresTenAndShowsATaunt() throws Exception {
		ChessGame level = play(1);
		int[][] grid = emptyBoard(level);
		// Four 3s in row 2, columns 0 to 3; moving the 3 from (3, 4) up to (2, 4) makes five. The
		// 1 at (7, 7) is the one piece left afterwards.
		for (int c = 0; c < 4; c++) grid[2][c] = 3;
		grid[3][4] = 3;
		grid[7][7] = 1;
		fireAt(level, 3, 4);
		fireAt(level, 2, 4);
		// Polled before settle, while the clear is still playing out.
		assertTrue("a clear shows a taunt", Phone.eventually(() -> (Boolean) Phone.get(level, "showingTaunt")));
		settle(level);
		assertEquals(10, Phone.get(level, "score"));
		assertEquals("the line is gone and nothing dropped", 1, pieces(grid));
	}

	@Test
	public void aDroppedPieceCanCompleteALine() throws Exception {
		ChessGame level = play(1);
		int[][] grid = grid(level);
		int[] kinds = { 1, 2, 3, 4, 6, 7 };
		// (r * 3 + c) % 6 makes neighbours along a row differ, makes a column alternate two kinds
		// and makes each diagonal cycle through three, so no five match at the start. Kind 5 is
		// kept out for row 0.
		for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) grid[r][c] = kinds[(r * 3 + c) % 6];
		for (int c = 0; c < 4; c++) grid[0][c] = 5;
		grid[0][4] = 0;
		grid[4][4] = 0;
		// After (8, 8) moves to (8, 7), the only free cells are (0, 4), (4, 4) and (8, 8). The
		// three dropped 5s fill them, and the one at (0, 4) completes row 0.
		grid[8][7] = 0;
		grid[8][8] = 1;
		hand(level, 5);
		fireAt(level, 8, 8);
		fireAt(level, 8, 7);
		settle(level);
		assertEquals(10, Phone.get(level, "score"));
		assertEquals(0, grid[0][0]);
		assertEquals(0, grid[0][4]);
	}

	@Test
	public void piecesDroppedAfterOneThatCompletesALineStayOnTheBoard() throws Exception {
		ChessGame level = play(1);
		int[][] grid = emptyBoard(level);
		for (int c = 0; c < 4; c++) grid[0][c] = 5;
		int[][] at = { { 0, 4 }, { 4, 4 }, { 8, 8 } };
		Piece[] drop = new Piece[3];
		for (int i = 0; i < 3; i++) {
			drop[i] = new Piece();
			drop[i].row = at[i][0];
			drop[i].col = at[i][1];
			drop[i].type = 5;
		}
		// The three 5s are handed to the level as already dropped, with animState 4. The first
		// completes row 0, and the other two must still land at (4, 4) and (8, 8).
		Phone.set(level, "droppedPieces", drop);
		Phone.set(level, "animState", 4);
		settle(level);
		assertEquals(10, Phone.get(level, "score"));
		assertEquals(0, grid[0][4]);
		assertEquals(5, grid[4][4]);
		assertEquals(5, grid[8][8]);
	}

	@Test
	public void thunderDuringAMoveLetsThePieceArrive() throws Exception {
		ChessGame level = play(1);
		int[][] grid = emptyBoard(level);
		// With every draw 0, thunder takes the first occupied cell and the last four.
		Phone.set(level, "random", new java.util.Random() {
			public int nextInt() {
				return 0;
			}
		});
		grid[0][0] = 1;
		grid[4][0] = 4;
		grid[7][0] = 2;
		for (int c = 5; c < 9; c++) grid[8][c] = 3;
		hand(level, 6);
		// Selects (4, 0), then walks the cursor to column 8 without firing.
		fireAt(level, 4, 0);
		for (int i = 0; i < 8; i++) Phone.press(Phone.RIGHT);
		// Pressed without a release, so the move is caught in progress (animState 2) before STAR
		// calls thunder.
		GameMIDlet.CurGameScreen.keyPressed(Phone.FIRE);
		assertTrue(Phone.eventually(() -> Phone.get(level, "animState").equals(2)));
		GameMIDlet.CurGameScreen.keyReleased(Phone.FIRE);
		Phone.press(Phone.STAR);
		assertEquals(2, GameScreen.thunderCount);
		settle(level);
		assertEquals(4, grid[4][8]);
		assertTrue("the piece left its cell; a dropped one may take it", grid[4][0] != 4);
		assertEquals("the moved piece, the one thunder left and three dropped", 5, pieces(grid));
	}

	@Test
	public void thunderRemovesFiveAtRandomShakesUsesAChargeAndShowsAHint() throws Exception {
		ChessGame level = play(1);
		int[][] grid = emptyBoard(level);
		// Eight pieces on the main diagonal, kinds 1 to 7 and then 1; five go and three stay.
		for (int c = 0; c < 8; c++) grid[c][c] = 1 + c % 7;
		GameScreen.thunderCount = 2;
		Phone.press(Phone.STAR);
		assertEquals(3, pieces(grid));
		assertEquals(1, GameScreen.thunderCount);
		assertTrue((Boolean) Phone.get(level, "showingHint"));
	}

	@Test
	public void thunderDoesNothingWithFiveOrFewerPiecesOrNoCharge() throws Exception {
		ChessGame level = play(1);
		int[][] grid = emptyBoard(level);
		// With exactly five pieces, thunder does nothing and the three charges remain. A sixth
		// piece with zero charges also leaves the board alone.
		for (int c = 0; c < 5; c++) grid[c][c] = 2;
		Phone.press(Phone.STAR);
		assertEquals(5, pieces(grid));
		assertEquals(3, GameScreen.thunderCount);
		grid[6][6] = 2;
		GameScreen.thunderCount = 0;
		Phone.press(Phone.STAR);
		assertEquals(6, pieces(grid));
	}

	@Test
	public void eightIdleSecondsStartTheIdleExchange() throws Exception {
		ChessGame level = play(1);
		// After 7 s there is no talk yet and by 8.8 s it shows, so the limit falls between the
		// two.
		Thread.sleep(7000);
		assertFalse((Boolean) Phone.get(level, "showingTalk"));
		Thread.sleep(1800);
		assertTrue((Boolean) Phone.get(level, "showingTalk"));
	}

	@Test
	public void reachingTheTargetWinsAndFireOpensTheNextLevelsMapWithThreeMoreCharges() throws Exception {
		// Stage 2's target is 300. Reaching it wins (state 2) and adds three charges to the 3,
		// making 6, which the stage-3 map keeps.
		ChessGame level = play(2);
		Phone.set(level, "score", 300);
		assertTrue(Phone.eventually(() -> Phone.get(level, "state").equals(2)));
		assertTrue((Boolean) Phone.get(level, "playerWon"));
		assertEquals(6, GameScreen.thunderCount);
		Phone.press(Phone.FIRE);
		Phone.waitFor(GameScreen.class, 15000);
		assertEquals(3, GameScreen.stage);
		assertEquals(6, GameScreen.thunderCount);
	}

	@Test
	public void winningTheLastLevelOpensTheEnding() throws Exception {
		// Stage 4 is the last; its win leads to the TitleScreen instead of a map.
		ChessGame level = play(4);
		Phone.set(level, "score", 1250);
		assertTrue(Phone.eventually(() -> Phone.get(level, "state").equals(2)));
		Phone.press(Phone.FIRE);
		Phone.waitFor(TitleScreen.class, 15000);
	}

	@Test
	public void aFullBoardLosesAndFireReopensTheSameLevelsMapWithThreeCharges() throws Exception {
		// The repeating pattern fills all 81 cells with no five in line. With no free cell the
		// level is lost even with a charge left, and the same stage's map returns with the charges
		// set to 3.
		ChessGame level = play(3);
		int[][] grid = grid(level);
		int[] kinds = { 1, 2, 3, 4, 6, 7 };
		for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) grid[r][c] = kinds[(r * 3 + c) % 6];
		GameScreen.thunderCount = 1;
		assertTrue(Phone.eventually(() -> Phone.get(level, "state").equals(2)));
		assertFalse((Boolean) Phone.get(level, "playerWon"));
		Phone.press(Phone.FIRE);
		Phone.waitFor(GameScreen.class, 15000);
		assertEquals(3, GameScreen.stage);
		assertEquals(3, GameScreen.thunderCount);
	}

	@Test
	public void pauseMenuExitAfterAWinSavesTheNextLevelAndReturnsToTheMainMenu() throws Exception {
		ChessGame level = play(1);
		// Right soft opens the pause menu (mode 1). Two downs and fire open help (mode 2), where
		// up stays on page 0 and four steps forward wrap back to page 0.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.get(level, "mode"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("help", Phone.eventually(() -> Phone.get(level, "mode").equals(2)));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get(level, "helpPage"));
		for (int i = 0; i < 4; i++) Phone.press(Phone.DOWN);
		assertEquals("next wraps", 0, Phone.get(level, "helpPage"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("resume", Phone.eventually(() -> Phone.get(level, "mode").equals(0)));
		Phone.set(level, "score", 60);
		assertTrue(Phone.eventually(() -> Phone.get(level, "state").equals(2)));
		// After the win, the pause menu's exit asks for confirmation (mode 3), and fire returns to
		// the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("exit asks", Phone.eventually(() -> Phone.get(level, "mode").equals(3)));
		MainMenuScreen.state = 0;
		Phone.press(Phone.FIRE);
		Phone.waitFor(MainMenuScreen.class, 15000);
		// Save byte 10 holds the stage, which is now the next one, 2.
		assertEquals(2, ImageLoader.readSave()[10]);
	}

	@Test
	public void fiveOfAKindClearInEachOfTheFourDirectionsButFourDoNot() throws Exception {
		GameScreen.stage = 1;
		ChessGame level = Phone.enter(14, true, ChessGame.class);
		// The private check takes the last placed cell as {row, col, type} and returns whether it
		// completes five.
		java.lang.reflect.Method check = ChessGame.class.getDeclaredMethod("checkFiveInLine", int[].class);
		check.setAccessible(true);
		PathFinder board = (PathFinder) Phone.get(level, "board");
		// Each entry is a start {row, col} and a step {dRow, dCol}: row, column, diagonal and
		// anti-diagonal. For example, {2, 6} stepping {1, -1} covers (2, 6) down to (6, 2).
		int[][][] lines = { { { 4, 2 }, { 0, 1 } }, { { 2, 4 }, { 1, 0 } }, { { 2, 2 }, { 1, 1 } }, { { 2, 6 }, { 1, -1 } } };
		for (int length = 4; length <= 5; length++) {
			for (int[][] line : lines) {
				int[][] grid = emptyBoard(level);
				for (int i = 0; i < length; i++) {
					grid[line[0][0] + i * line[1][0]][line[0][1] + i * line[1][1]] = 6;
				}
				// The last cell is start + (length - 1) * step, for example (4, 6) for a
				// horizontal five.
				int[] last = { line[0][0] + (length - 1) * line[1][0], line[0][1] + (length - 1) * line[1][1], 6 };
				assertEquals(length == 5, check.invoke(level, last));
				// lineCells gets the five matched cells and none for four. It is shared, so it is
				// emptied before the next case.
				assertEquals(length == 5 ? 5 : 0, board.lineCells.size());
				board.lineCells.removeAllElements();
			}
		}
	}
}

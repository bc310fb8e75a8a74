/*
 * Tests PathFinder directly on its public grid: a path round a wall, a second search after a
 * first, a walled-in goal, and randomCells on a nearly full board. Search positions are arrays
 * whose first two entries are the row and column.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PathFinderTest {

	/**
	 * Value 8 is the search's mark; any mark left behind fails the test.
	 */
	private static void assertNoMarks(PathFinder board) {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				assertNotEquals("search mark left at " + r + "," + c, 8, board.grid[r][c]);
			}
		}
	}

	@Test
	public void pathRoundAnObstacleIsWalkableStepByStepAndLeavesNoMarks() {
		PathFinder board = new PathFinder();
		board.grid[4][1] = 2;
		// Column 4 is walled for rows 0 to 7, so any way from column 1 to column 7 passes (8, 4);
		// the 2 at (4, 1) adds a second obstacle.
		for (int r = 0; r < 8; r++) {
			board.grid[r][4] = 3;
		}
		board.grid[2][1] = 1;
		Vector path = board.findPath(new int[] { 2, 1, 1 }, new int[] { 2, 7, 1 });
		board.smoothPath();
		assertNoMarks(board);
		assertArrayEquals(new int[] { 2, 1 }, new int[] { ((int[]) path.firstElement())[0], ((int[]) path.firstElement())[1] });
		assertArrayEquals(new int[] { 2, 7 }, new int[] { ((int[]) path.lastElement())[0], ((int[]) path.lastElement())[1] });
		boolean gap = false;
		for (int i = 1; i < path.size(); i++) {
			int[] a = (int[]) path.elementAt(i - 1);
			int[] b = (int[]) path.elementAt(i);
			assertEquals("one cell per step", 1, Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]));
			assertEquals("steps only on free cells", 0, board.grid[b[0]][b[1]]);
			gap |= b[0] == 8 && b[1] == 4;
		}
		assertTrue("goes round the wall's end", gap);
	}

	@Test
	public void aSecondSearchStartsAfreshFromItsOwnStart() {
		PathFinder board = new PathFinder();
		board.findPath(new int[] { 0, 0, 1 }, new int[] { 0, 3, 1 });
		Vector path = board.findPath(new int[] { 5, 5, 1 }, new int[] { 8, 5, 1 });
		board.smoothPath();
		// Straight down from (5, 5) to (8, 5) takes four cells, counting both ends.
		assertEquals(4, path.size());
		assertArrayEquals(new int[] { 5, 5 }, new int[] { ((int[]) path.firstElement())[0], ((int[]) path.firstElement())[1] });
	}

	@Test
	public void walledInCellGivesNoPathAndLeavesNoMarks() {
		PathFinder board = new PathFinder();
		board.grid[0][0] = 1;
		// Blocking (7, 8) and (8, 7) closes both neighbours of the corner goal (8, 8).
		board.grid[7][8] = 2;
		board.grid[8][7] = 2;
		Vector path = board.findPath(new int[] { 0, 0, 1 }, new int[] { 8, 8, 1 });
		assertTrue(path.isEmpty());
		assertNoMarks(board);
		assertEquals(0, board.frontier.size());
	}

	@Test
	public void randomCellsPicksDistinctFreeCellsOnANearlyFullBoard() {
		// With 1 to 3 free cells in row 8, asking for three must return only as many cells as are
		// free.
		for (int free = 1; free <= 3; free++) {
			PathFinder board = new PathFinder();
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					board.grid[r][c] = 1;
				}
			}
			for (int i = 0; i < free; i++) {
				board.grid[8][i] = 0;
			}
			Piece[] cells = board.randomCells(3);
			assertEquals(free, cells.length);
			boolean[] seen = new boolean[3];
			for (int i = 0; i < cells.length; i++) {
				assertEquals(8, cells[i].row);
				assertTrue(cells[i].col < free);
				assertFalse("distinct", seen[cells[i].col]);
				seen[cells[i].col] = true;
				assertTrue(cells[i].type >= 1 && cells[i].type <= 7);
			}
		}
	}
}

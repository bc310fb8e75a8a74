import java.util.Random;
import java.util.Vector;

/**
 * Provides the board-generation helpers and simple path search logic used by the game.
 *
 * <p>The class owns:
 * </p>
 * <ul>
 * <li>random placement of pieces on free cells</li>
 * <li>best-first path search</li>
 * <li>path smoothing</li>
 * </ul>
 *
 */
public final class PathFinder {
	/** Cells of the line that ChessGame found; not used within this class. */
	public Vector lineCells = new Vector();
	/** Sorted frontier used by <code>findPath</code>. */
	public Vector frontier = new Vector();
	/** Resulting path from start to target. */
	public Vector path = new Vector();
	/** Board grid; 0 marks a free cell. */
	public int[][] grid = new int[9][9];
	/**
	 * Stores the destination passed to findPath; the third slot is unused here.
	 */
	private int[] target = new int[3];
	private int emptyCount = 0;
	private boolean smoothing = true;
	private boolean pruning = true;
	private int[] pointA = new int[2];
	private int[] pointB = new int[2];

	/**
	 * Initializes an empty search grid.
	 */
	public PathFinder() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				grid[i][j] = 0;
			}
		}
	}

	/**
	 * Generates random cell placements that avoid existing occupants and duplicates.
	 *
	 * @param count requested number of random cells
	 * @return an array of newly selected cells
	 */
	public final Piece[] randomCells(int count) {
		emptyCount = 0;
		Random random = new Random();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// Counts the free cells (value 0) to pick between the two placement modes.
				if (grid[i][j] == 0)
					emptyCount++;
			}
		}

		// With fewer than three free cells, each free cell is used once and marked 10 so it cannot
		// be picked again; count is ignored.
		if (emptyCount < 3) {
			Piece[] array = new Piece[emptyCount];
			for (int k = 0; k < emptyCount; k++) {
				Piece cell = new Piece();
				do {
					// Shifting right by 1 with >>> clears the sign bit, so % 9 is always 0 to 8;
					// values are 1 to 7.
					cell.row = (random.nextInt() >>> 1) % 9;
					cell.col = (random.nextInt() >>> 1) % 9;
					cell.type = (random.nextInt() >>> 1) % 7 + 1;
				} while (grid[cell.row][cell.col] != 0);

				grid[cell.row][cell.col] = 10;
				array[k] = cell;
			}
			return array;
		} else {
			// These cells are not marked in the grid, so only isDuplicate keeps them apart; it
			// checks just the first three.
			Piece[] array = new Piece[count];
			for (int k = 0; k < count; k++) {
				Piece cell = new Piece();
				do {
					cell.row = (random.nextInt() >>> 1) % 9;
					cell.col = (random.nextInt() >>> 1) % 9;
					cell.type = (random.nextInt() >>> 1) % 7 + 1;
				} while (grid[cell.row][cell.col] != 0 | isDuplicate(cell, array, k));

				array[k] = cell;
			}
			return array;
		}
	}

	/**
	 * Checks whether a randomly generated cell duplicates an earlier one.
	 *
	 * @param cell   the candidate cell
	 * @param cells  previously accepted cells
	 * @param index  the zero-based position being filled
	 * @return <code>true</code> if the candidate overlaps an earlier result
	 */
	private static boolean isDuplicate(Piece cell, Piece[] cells, int index) {
		try {
			if (index == 1 && cell.row == cells[0].row && cell.col == cells[0].col)
				return true;
			else if (index != 2)
				return false;
			else if (cell.row == cells[0].row && cell.col == cells[0].col)
				return true;
			else if (cell.row == cells[1].row && cell.col == cells[1].col)
				return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Computes a path between two coordinates using a simple best-first expansion.
	 *
	 * @param start  the starting coordinate
	 * @param target the destination coordinate
	 * @return the discovered path, empty if the target cannot be reached
	 */
	public final Vector findPath(int[] start, int[] target) {
		this.target = target;
		// A search that reached its target leaves that node and its route behind; both go first.
		frontier.removeAllElements();
		path.removeAllElements();
		// The third slot holds the Manhattan distance to the target; the start uses 1 so the loop
		// is entered.
		int[] startNode = new int[] { start[0], start[1], 1 };
		frontier.addElement(startNode);

		// The loop ends when the front node has distance 0, meaning the target is reached.
		while (((int[]) frontier.elementAt(0))[2] != 0) {

			boolean expanded = false;
			int[] current = (int[]) frontier.elementAt(0);

			// Neighbours are marked 8 when queued so each cell enters the frontier at most once
			// per search. A neighbour's fourth slot is the index in path that the current node
			// takes below, so the route can be walked back from the target.
			if (current[1] <= 7 && this.grid[current[0]][current[1] + 1] == 0) {

				int[] child = new int[] { 0, 0, 0, path.size() };
				child[0] = current[0];
				child[1] = current[1] + 1;
				child[2] = Math.abs(this.target[0] - child[0]) + Math.abs(this.target[1] - child[1]);
				this.frontier.addElement(child);
				this.grid[current[0]][current[1] + 1] = 8;
				expanded = true;
			}

			if (current[0] > 0 && this.grid[current[0] - 1][current[1]] == 0) {
				int[] child = new int[] { 0, 0, 0, path.size() };
				child[0] = current[0] - 1;
				child[1] = current[1];
				child[2] = Math.abs(this.target[0] - child[0]) + Math.abs(this.target[1] - child[1]);
				this.frontier.addElement(child);
				this.grid[current[0] - 1][current[1]] = 8;
				expanded = true;
			}

			if (current[1] > 0 && this.grid[current[0]][current[1] - 1] == 0) {
				int[] child = new int[] { 0, 0, 0, path.size() };
				child[0] = current[0];
				child[1] = current[1] - 1;
				child[2] = Math.abs(this.target[0] - child[0]) + Math.abs(this.target[1] - child[1]);
				this.frontier.addElement(child);
				this.grid[current[0]][current[1] - 1] = 8;
				expanded = true;
			}

			if (current[0] <= 7 && this.grid[current[0] + 1][current[1]] == 0) {
				int[] child = new int[] { 0, 0, 0, path.size() };
				child[0] = current[0] + 1;
				child[1] = current[1];
				child[2] = Math.abs(this.target[0] - child[0]) + Math.abs(this.target[1] - child[1]);
				this.frontier.addElement(child);
				this.grid[current[0] + 1][current[1]] = 8;
				expanded = true;
			}

			// Only nodes that added a neighbour are kept in the path, so dead ends are left out.
			if (expanded)
				path.addElement(frontier.elementAt(0));

			frontier.removeElementAt(0);
			// An empty frontier means no route exists; marks are cleared and an empty path is
			// returned.
			if (frontier.isEmpty()) {
				path.removeAllElements();
				clearMarks();
				return path;
			}

			// Move the node closest to the target to the front.
			// A single pass that swaps any closer node to the front, so index 0 holds the smallest
			// distance and the rest stay unsorted.
			for (int k = 1; k < this.frontier.size(); k++) {
				int[] bestNode = (int[]) this.frontier.elementAt(0);
				int[] candidateNode = (int[]) this.frontier.elementAt(k);
				if (bestNode[2] > candidateNode[2]) {
					this.frontier.setElementAt(candidateNode, 0);
					this.frontier.setElementAt(bestNode, k);
				}
			}
		}

		// Every cell marked 8 is set back to 0 before returning, so the grid can be searched
		// again.
		clearMarks();
		// The route is the chain of queuing nodes back from the target, so each step goes to a
		// neighbour even where the search jumped to another branch.
		int[] step = (int[]) frontier.elementAt(0);
		Vector route = new Vector();
		while (step.length > 3) {
			step = (int[]) path.elementAt(step[3]);
			route.insertElementAt(step, 0);
		}
		path = route;
		path.addElement(target);
		return path;
	}

	/**
	 * Clears temporary search marks left by <code>findPath</code>.
	 */
	private void clearMarks() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (grid[i][j] == 8)
					grid[i][j] = 0;
			}
		}
	}

	/**
	 * Removes detours from the path, then drops points that are not adjacent to the next one.
	 */
	public final void smoothPath() {
		smoothing = true;
		while (smoothing) {
			smoothing = false;
			// If points i and i+2 touch, the middle point is a detour; the scan restarts after
			// each removal.
			for (int i = 0; i < path.size() - 2; i++) {
				pointA[0] = ((int[]) path.elementAt(i))[0];
				pointA[1] = ((int[]) path.elementAt(i))[1];
				pointB[0] = ((int[]) path.elementAt(i + 2))[0];
				pointB[1] = ((int[]) path.elementAt(i + 2))[1];
				if (isAdjacent(pointA, pointB)) {
					path.removeElementAt(i + 1);
					smoothing = true;
					break;
				}
			}
		}

		pruning = true;
		while (pruning) {
			pruning = false;
			// The first and last points are never removed; an inner point not next to its
			// successor is dropped.
			for (int i = 1; i < path.size() - 1; i++) {
				pointA[0] = ((int[]) path.elementAt(i))[0];
				pointA[1] = ((int[]) path.elementAt(i))[1];
				pointB[0] = ((int[]) path.elementAt(i + 1))[0];
				pointB[1] = ((int[]) path.elementAt(i + 1))[1];
				if (!isAdjacent(pointA, pointB)) {
					path.removeElementAt(i);
					pruning = true;
					break;
				}
			}
		}
	}

	/**
	 * Checks whether two points are adjacent on the search grid.
	 *
	 * @param first  the first point
	 * @param second the second point
	 * @return <code>true</code> if the points are orthogonally adjacent
	 */
	private static boolean isAdjacent(int[] first, int[] second) {
		if (first[0] + 1 == second[0] && first[1] == second[1] || first[0] - 1 == second[0] && first[1] == second[1]
				|| first[0] == second[0] && first[1] + 1 == second[1] || first[0] == second[0] && first[1] - 1 == second[1])
			return true;
		else
			return false;
	}
}

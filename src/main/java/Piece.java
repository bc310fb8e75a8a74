/**
 * One board cell and the kind of piece on it (1 to 7): PathFinder.randomCells picks them and
 * ChessGame drops and draws them.
 */
public final class Piece {
	/**
	 * row and col index the 9 by 9 board, 0 to 8.
	 */
	public int row;
	public int col;
	public int type;
}

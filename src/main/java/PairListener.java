/**
 * Callback that receives a pair of cells.
 *
 */
public interface PairListener {
	/**
	 * Called with a pair of cells.
	 *
	 * @param a    the first cell
	 * @param b    the second cell
	 */
	void onPair(Cell a, Cell b);
}

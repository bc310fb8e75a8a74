/**
 * Receives a Cell; MenuNavigator passes the selected cell's Callback to a CallbackRunner thread.
 */
public interface Callback {
	void accept(Cell cl);
}

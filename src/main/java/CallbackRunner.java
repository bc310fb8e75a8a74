/**
 * Runs a menu cell's callback on its own thread, so MenuNavigator.handleKey returns at once.
 */
final class CallbackRunner implements Runnable {
	private final Callback callback;
	private final Cell cell;

	CallbackRunner(MenuNavigator navigator, Callback callback, Playlist menu, Cell cell) {
		this.callback = callback;
		this.cell = cell;
	}

	public final void run() {
		// Runs on whatever thread starts this runner; the callback receives only the cell.
		this.callback.accept(this.cell);
	}
}

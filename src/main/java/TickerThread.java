/**
 * Background animation thread that continuously scrolls the cloud layers.
 *
 * <p>Every cloud layer moves one pixel to the left per tick. A layer that has
 * scrolled completely off the left edge is moved back to its restart position.
 * </p>
 *
 */
final class TickerThread extends Thread {
	private final MainMenuScreen ticker;

	TickerThread(MainMenuScreen t) {
		ticker = t;
	}

	public final void run() {
		// Runs only while state is 0 and the screen is not released; either change ends the thread
		// after at most one more 80 ms sleep.
		while (MainMenuScreen.state == 0 && !MainMenuScreen.isReleased(ticker)) {
			ticker.cloudY[0]--;
			ticker.cloudY[1]--;
			ticker.cloudY[2]--;
			ticker.cloudY[3]--;
			// A layer restarts only once its whole image width has left the screen, so wide images
			// wrap later than narrow ones.
			if (ticker.cloudY[0] < -MainMenuScreen.getCloudImages(ticker)[0].getWidth())
				ticker.cloudY[0] = MainMenuScreen.getTextColor(ticker);
			if (ticker.cloudY[1] < -MainMenuScreen.getCloudImages(ticker)[1].getWidth())
				ticker.cloudY[1] = MainMenuScreen.getTextColor(ticker);
			if (ticker.cloudY[2] < -MainMenuScreen.getCloudImages(ticker)[2].getWidth())
				ticker.cloudY[2] = MainMenuScreen.getTextColor(ticker);
			if (ticker.cloudY[3] < -MainMenuScreen.getCloudImages(ticker)[3].getWidth())
				ticker.cloudY[3] = MainMenuScreen.getTextColor(ticker);
			try {
				// About 12 ticks per second; an interrupt is swallowed and the loop simply
				// continues.
				Thread.sleep(80L);
			} catch (Exception ies) {}
		}
	}
}

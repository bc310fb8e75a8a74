/**
 * Background animation thread that continuously scrolls the cloud layers.
 *
 * <p>Every cloud layer moves one pixel to the left per tick. A layer that has
 * scrolled completely off the left edge is moved back to its restart position.
 * </p>
 *
 */
final class TickerThread extends Thread {
	private final MainMenuScreen menu;

	TickerThread(MainMenuScreen m) {
		menu = m;
	}

	public final void run() {
		// Runs only while state is 0 and the screen is not released; either change ends the thread
		// after at most one more 80 ms sleep.
		while (MainMenuScreen.state == 0 && !MainMenuScreen.isReleased(menu)) {
			menu.cloudX[0]--;
			menu.cloudX[1]--;
			menu.cloudX[2]--;
			menu.cloudX[3]--;
			// A layer restarts only once its whole image width has left the screen, so wide images
			// wrap later than narrow ones.
			if (menu.cloudX[0] < -MainMenuScreen.getCloudImages(menu)[0].getWidth())
				menu.cloudX[0] = MainMenuScreen.getScreenWidth(menu);
			if (menu.cloudX[1] < -MainMenuScreen.getCloudImages(menu)[1].getWidth())
				menu.cloudX[1] = MainMenuScreen.getScreenWidth(menu);
			if (menu.cloudX[2] < -MainMenuScreen.getCloudImages(menu)[2].getWidth())
				menu.cloudX[2] = MainMenuScreen.getScreenWidth(menu);
			if (menu.cloudX[3] < -MainMenuScreen.getCloudImages(menu)[3].getWidth())
				menu.cloudX[3] = MainMenuScreen.getScreenWidth(menu);
			try {
				// About 12 ticks per second; an interrupt is swallowed and the loop simply
				// continues.
				Thread.sleep(80L);
			} catch (Exception ies) {}
		}
	}
}

import javax.microedition.lcdui.Graphics;

/**
 * The loading scene of replace mode: a LoaderThread builds the scene that GameCanvas.sceneType
 * asks for while this one shows, then makes it current and gives input back.
 */
public final class Loader implements GameScreen2 {

	public Loader() {
		GameCanvas.drawEnabled = true;
		new LoaderThread(this).start();
	}

	/**
	 * Builds on the caller's thread; the new scene goes into previousScene for restoreScene.
	 */
	static void load(Loader loader) {
		// Any other sceneType leaves previousScene as it was before restoreScene runs.
		switch (GameCanvas.sceneType) {
		case 2:
			GameCanvas.previousScene = new MainMenuScreen();
			break;
		case 12:
			GameCanvas.previousScene = new StoryScene();
			break;
		case 13:
			GameCanvas.previousScene = new GameScreen();
			break;
		case 14:
			GameCanvas.previousScene = new ChessGame();
			break;
		}
		GameCanvas.restoreScene();
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
		GameCanvas.fillScreen(0);
		g.setColor(16777215);
		g.drawString("Loading...", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
	}

	public final void release() {
	}
}

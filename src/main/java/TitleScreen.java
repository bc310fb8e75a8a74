import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A minimal story screen.
 *
 * <p>The screen first displays two lines of story text, then switches to the
 * next two lines after the first key press; the following key press changes
 * the scene.
 * </p>
 *
 */
public final class TitleScreen implements GameScreen2 {
	/** Font used by the title screen text. */
	private Font font;
	/** First line of the first phase. */
	private String titleLine1;
	/** Second line of the first phase. */
	private String titleLine2;
	/** First line of the second phase. */
	private String hintLine1;
	/** Second line of the second phase. */
	private String hintLine2;
	/** Current display phase. */
	private int phase;
	/** Cursor effect drawn near the bottom of the screen. */
	private HandCursor effect;

	/**
	 * Creates the screen and initializes the cursor effect.
	 */
	public TitleScreen() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleLine1 = "\u68a6\u6700\u7ec8\u8fd8\u662f\u9192\u4e86";
		titleLine2 = "\u8bf8\u845b\u4eae\u51dd\u671b\u7740\u7eed\u9b42\u706f";
		hintLine1 = "\u5148\u5e1d\u7684\u8bdd\u4f9d\u65e7\u73af\u7ed5\u5728\u8033\u8fb9";
		hintLine2 = "\u5929\u610f\u706d\u6c49";
		phase = 0;
		effect = null;
		// Setting the stage and enabling drawing are side effects of building this screen.
		GameScreen.stage = 1;
		GameCanvas.drawEnabled = true;
		// The cursor is centred horizontally, 16 pixels above the bottom edge.
		effect = new HandCursor(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 16);
	}

	/**
	 * Handles input and advances the intro text phase.
	 */
	public final void update() {
		// The first press moves to phase 1 and the second changes to scene 16; a key still held
		// may advance on every update.
		if (GameCanvas.isKeyHeld(262176)) {
			if (phase <= 0) {
				phase++;
			} else {
				GameCanvas.changeScene(16);
			}
		}
		effect.update();
	}

	/**
	 * Renders the intro text for the active phase.
	 * @param g the destination graphics context
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0);
		// The screen is cleared to black every frame before the white text.
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(16777215);
		switch (phase) {
			case 0 : {
				// Each line is centred horizontally at the given top y; the second line sits one
				// font height lower.
				g.drawString(titleLine1, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
				g.drawString(titleLine2, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 1 : {
				g.drawString(hintLine1, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
				g.drawString(hintLine2, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
				break;
			}
		}
		effect.draw(g);
	}

	/**
	 * Does nothing for this screen.
	 */
	public final void release() {
	}
}

/*
 * The constructor turns drawing on and starts a SequenceThread on this scene. update does nothing,
 * so the round number and lamps change only through setRound and showLight(s). release sets the
 * flag that isStopped reports.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scene 11: three lamps light up over four rounds, driven by a SequenceThread that then opens the
 * main menu.
 */
public final class CountdownScene implements GameScreen2 {
	private static final int[] LIT = { 0xFFFF0000, 0xFFFFCC00, 0xFF00CC00 };
	/**
	 * All three lamps start unlit, and nothing here clears a lamp once it is lit.
	 */
	private final int[] lightColors = { 0xFF000000, 0xFF000000, 0xFF000000 };
	private int round;
	private boolean stopped = false;

	public CountdownScene() {
		GameCanvas.drawEnabled = true;
		new SequenceThread(this).start();
	}

	final void setRound(int n) {
		this.round = n;
	}

	final boolean isStopped() {
		return this.stopped;
	}

	final void showLight(int i) {
		// A negative index is skipped, so showLights(0, -1, -1) lights only the first lamp.
		if (i >= 0) {
			this.lightColors[i] = LIT[i];
		}
	}

	final void showLights(int a, int b, int c) {
		showLight(a);
		showLight(b);
		showLight(c);
	}

	/**
	 * The lamp colours as ARGB; 0xFF000000 is unlit.
	 */
	final int[] getLightColors() {
		return this.lightColors;
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
		GameCanvas.fillScreen(0);
		int size = GameCanvas.screenWidth / 6;
		int y = (GameCanvas.screenHeight - size) >> 1;
		for (int i = 0; i < 3; i++) {
			// Lamps sit 1.5 sizes apart around the centre; at width 240 and size 40, x is 40, 100
			// and 160.
			int x = (GameCanvas.screenWidth >> 1) + (i - 1) * size * 3 / 2 - (size >> 1);
			g.setColor(this.lightColors[i] & 0xFFFFFF);
			g.fillArc(x, y, size, size, 0, 360);
			g.setColor(8421504);
			g.drawArc(x, y, size, size, 0, 360);
		}
		g.setColor(16777215);
		g.drawString("ROUND " + this.round, GameCanvas.screenWidth >> 1, y + size + 10, Graphics.TOP | Graphics.HCENTER);
	}

	public final void release() {
		this.stopped = true;
	}
}

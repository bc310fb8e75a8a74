/*
 * Draws a bobbing hand pointer at a fixed point, with the five image below it; each update call
 * advances the bob.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HandCursor {
	private int x;
	private int y;
	private int frame = 1;
	private int bobOffset = 2;
	private Image handImage = null;
	private Image fiveImage = null;

	public HandCursor(int x, int y) {
		this.x = x;
		this.y = y;
		this.handImage = ImageLoader.load("/res/game/hand.png");
		this.fiveImage = ImageLoader.load("/res/game/five.png");
	}

	public final void update() {
		this.frame++;
		// The sign flips on every even frame, so the hand moves between y + 2 and y - 2 every two
		// updates; frame wraps to 1 after 9999.
		if (this.frame % 2 == 0)
			this.bobOffset = -this.bobOffset;
		if (this.frame > 9999)
			this.frame = 1;
	}

	public final void draw(Graphics g) {
		// The hand sits above the point and the five image hangs below it.
		g.drawImage(this.handImage, this.x, this.y + this.bobOffset, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(this.fiveImage, this.x, this.y, Graphics.TOP | Graphics.HCENTER);
	}
}

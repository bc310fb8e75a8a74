/**
 * Animates the story box on its own thread every 80 ms: it grows to full size, holds the choices
 * for two 3-second waits, then shrinks until finished.
 */
final class SlideThread extends Thread {
	private int phase;

	private final StoryScene scene;

	SlideThread(StoryScene storyScene) {
		this.scene = storyScene;
		phase = 0;
	}

	public final void run() {
		while (!this.scene.isFinished()) {
			switch (phase) {
			case 0: {
				// Height and width grow independently; each sets its done flag once it reaches its
				// target, and the choices appear only when both are set.
				if (this.scene.boxH < this.scene.fixedSize) {
					this.scene.boxH += 4;
				} else {
					this.scene.markTalkDone(true);
				}
				if (this.scene.boxW < this.scene.textWidth) {
					this.scene.boxW += 16;
					this.scene.boxX = (GameCanvas.screenWidth - this.scene.boxW) >> 1;
				} else {
					this.scene.markMenuDone(true);
				}

				if (this.scene.isTalkDone() && this.scene.isMenuDone()) {
					try {
						this.scene.showingChoices = true;
						Thread.sleep(3000L);
						this.scene.nextChoice();
						Thread.sleep(3000L);
						this.scene.showingChoices = false;
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					phase = 1;
				}
				break;
			}
			case 1: {
				// The box narrows by 16 until it is no wider than margin, so the last width can
				// fall up to 15 below it.
				if (this.scene.boxW > this.scene.margin) {
					this.scene.boxW -= 16;
					this.scene.boxX = (GameCanvas.screenWidth - this.scene.boxW) >> 1;
				} else {
					this.scene.markFinished(true);
				}
				break;
			}
			}

			try {
				Thread.sleep(80L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

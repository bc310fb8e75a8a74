/**
 * Animates the story box on its own thread every 80 ms: it grows to full size, holds the titles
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
		while (!StoryScene.isFinished(this.scene)) {
			switch (phase) {
			case 0: {
				// Height and width grow independently; each sets its done flag once it reaches its
				// target, and the titles appear only when both are set.
				if (this.scene.boxHeight < this.scene.endHeight) {
					this.scene.boxHeight += 4;
				} else {
					StoryScene.markHeightDone(this.scene, true);
				}
				if (this.scene.boxWidth < this.scene.endWidth) {
					this.scene.boxWidth += 16;
					this.scene.boxX = (GameCanvas.screenWidth - this.scene.boxWidth) >> 1;
				} else {
					StoryScene.markWidthDone(this.scene, true);
				}

				if (StoryScene.isHeightDone(this.scene) && StoryScene.isWidthDone(this.scene)) {
					try {
						this.scene.showingTitles = true;
						Thread.sleep(3000L);
						StoryScene.nextTitle(this.scene);
						Thread.sleep(3000L);
						this.scene.showingTitles = false;
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					phase = 1;
				}
				break;
			}
			case 1: {
				// The box narrows by 16 until it is no wider than startWidth, so the last width can
				// fall up to 15 below it.
				if (this.scene.boxWidth > this.scene.startWidth) {
					this.scene.boxWidth -= 16;
					this.scene.boxX = (GameCanvas.screenWidth - this.scene.boxWidth) >> 1;
				} else {
					StoryScene.markFinished(this.scene, true);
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

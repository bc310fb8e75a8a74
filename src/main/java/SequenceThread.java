/**
 * Runs the countdown scene's light sequence on its own thread, in four rounds: the first two light
 * lights 0 and 1, and the last two light 0, 1 and 2, with roughly a second between steps. Every
 * wait is followed by an isStopped check, so stopping the scene ends the thread after at most one
 * more wait. When the sequence finishes, it closes the shared music and requests a scene change
 * with replaceScene set, so the canvas loads a Loader and keeps the countdown scene as
 * previousScene.
 */
final class SequenceThread extends Thread {
	private final CountdownScene scene;

	SequenceThread(CountdownScene countdownScene) {
		this.scene = countdownScene;
	}

	public final void run() {
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.scene.setRound(1);
		if (this.scene.isStopped())
			return;
		this.scene.showLight(0);
		try {
			Thread.sleep(900L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(1);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		// Between rounds, showLights gets lights 0 and 1 with -1 for the third, and the first
		// three entries of getLightColors() are set to -16777216 before the next round begins.
		this.scene.showLights(0, 1, -1);
		for (int i = 0; i < 3; i++)
			this.scene.getLightColors()[i] = -16777216;
		this.scene.setRound(2);
		try {
			Thread.sleep(900L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(0);
		try {
			Thread.sleep(900L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(1);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLights(0, 1, -1);
		for (int i = 0; i < 3; i++)
			this.scene.getLightColors()[i] = -16777216;
		this.scene.setRound(3);
		try {
			Thread.sleep(900L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(0);
		try {
			Thread.sleep(900L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(1);
		try {
			Thread.sleep(1200L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(2);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		// Round 3 lights all three before round 4, whose lights are never cleared after the final
		// pause.
		this.scene.showLights(0, 1, 2);
		this.scene.setRound(4);
		for (int i = 0; i < 3; i++)
			this.scene.getLightColors()[i] = -16777216;
		try {
			Thread.sleep(900L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(0);
		try {
			Thread.sleep(900L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(1);
		try {
			Thread.sleep(900L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		this.scene.showLight(2);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		// After round 4's third light comes an extra 2-second wait before the scene leaves.
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (this.scene.isStopped())
			return;
		if (GameCanvas.bgm != null) {
			GameCanvas.bgm.close();
			GameCanvas.bgm = null;
		}
		GameCanvas.replaceScene = true;
		GameCanvas.changeScene(2);
	}
}

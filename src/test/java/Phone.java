import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: boots the real MIDlet once per JVM in MicroEmulator's Headless mode and drives it
 * with key presses, as a player would.
 */
final class Phone {
	/**
	 * The negative codes are the device's soft, fire and arrow keys; 42 is Canvas.KEY_STAR.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42;
	private static boolean booted = false;

	static synchronized void boot() throws InterruptedException {
		if (!booted) {
			booted = true;
			Thread host = new Thread(new Runnable() {
				public void run() {
					// In-memory RMS starts each JVM with no save; the system class loader lets
					// tests read the same static fields the MIDlet uses.
					Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
				}
			});
			// Daemon, so the emulator does not keep the JVM alive after the tests.
			host.setDaemon(true);
			host.start();
		}
		// Later calls only wait, up to 30 s, for the first scene to appear.
		long end = System.currentTimeMillis() + 30000;
		while (GameCanvas.currentScene == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	/** Presses and releases a key, then lets two more frames run so the press has been read. */
	static void press(int keyCode) throws InterruptedException {
		GameMIDlet.CurGameScreen.keyPressed(keyCode);
		Thread.sleep(150);
		GameMIDlet.CurGameScreen.keyReleased(keyCode);
		for (int i = 0; i < 2; i++) {
			// Each of the two waits ends on a new frame or after 2 s.
			int frame = GameCanvas.frameCount;
			long end = System.currentTimeMillis() + 2000;
			while (GameCanvas.frameCount == frame && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		}
	}

	/** Waits up to five seconds for what the game does on its own threads. */
	static boolean eventually(java.util.concurrent.Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!check.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Checked once more after the time-out, so the result is the last state seen.
		return check.call();
	}

	/** Polls until the current scene is of the given class and input is back; fails on time-out. */
	static <T> T waitFor(Class<T> type, long millis) throws InterruptedException {
		return waitFor(type, millis, null);
	}

	static <T> T waitFor(Class<T> type, long millis, GameScreen2 old) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			GameScreen2 scene = GameCanvas.currentScene;
			// old excludes the scene current before, so re-entering the same kind does not match
			// at once; inputEnabled waits for input to come back.
			if (type.isInstance(scene) && scene != old && GameCanvas.inputEnabled) {
				return type.cast(scene);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " after " + millis + " ms, current: " + GameCanvas.currentScene);
	}

	/** Enters a scene the way the game's own code asks for it. */
	static <T> T enter(int sceneType, boolean replace, Class<T> type) throws InterruptedException {
		boot();
		GameScreen2 old = GameCanvas.currentScene;
		GameCanvas.replaceScene = replace;
		GameCanvas.changeScene(sceneType);
		return waitFor(type, 15000, old);
	}

	/** Reads a private field of a scene (a Class for a static one), to see what the player sees. */
	static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner instanceof Class ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner instanceof Class ? null : owner, value);
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on this exact class, not inherited ones.
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}

/*
 * Hosts the game as a MIDlet. The constructor sets up SaveStore's records, creates the canvas
 * (which queues the splash scene) and shows it. startApp starts one loop thread that calls the
 * canvas's update about every TIMER_PRE_FRAME milliseconds. pauseApp sets the canvas's paused
 * state and stalls the loop until startApp runs again, and destroyApp writes the save and closes
 * the music. The save is a 128-byte record: bytes 0 and 1 hold the two volumes, 10 the stage and
 * 11 the thunder count.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable {
	public static int TIMER_PRE_FRAME = 100;
	public static GameMIDlet CurGameMIDlet = null;
	public static volatile boolean Exit = false;
	public static volatile boolean pause;
	public static GameCanvas CurGameScreen;
	public static boolean sendOver = false;
	public static boolean sendoff = false;
	public static byte[] SaveData = new byte[20];
	public static int VolumeBGM = 50;
	public static int VolumeSE = 50;
	private Thread gameThread = null;
	public static String Message = null;
	public static String address = null;
	public static String url = null;
	public GameMIDlet() {
		SaveStore.initRecords();
		System.out.println("Message:" + Message);
		System.out.println("Message:" + address);
		CurGameMIDlet = this;
		CurGameScreen = new GameCanvas();
		Display.getDisplay(this).setCurrent(CurGameScreen);
	}

	public final void startApp() {
		Exit = false;
		pause = false;
		// A resume after pauseApp wakes the loop thread that is already running.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	public final void pauseApp() {
		CurGameScreen.hideNotify();
		pause = true;
	}

	public final synchronized void destroyApp(boolean unconditional) {
		// Runs once: the loop calls it again after a destroy from the platform has ended it.
		if (gameThread == null)
			return;
		putSave();
		Exit = true;
		gameThread = null;
		GameCanvas.releaseScene();
		this.notifyDestroyed();
	}

	public static boolean isBuy(int type) {
		if (SaveStore.loadValue(7) == type) {
			return true;
		}
		return false;
	}

	public static void saveInit() {
		SaveData = ImageLoader.readSave();
		// A missing or wrongly sized record is replaced by a zeroed 128-byte default, with both
		// volumes at 50 and the current stage values, and written back before it is read.
		if (SaveData == null || SaveData.length != 128) {
			SaveData = new byte[128];
			for (int i = 0; i < 128; i++) {
				SaveData[i] = 0;
			}
			SaveData[0] = 50;
			SaveData[1] = 50;
			SaveData[10] = (byte) GameScreen.stage;
			SaveData[11] = (byte) GameScreen.thunderCount;
			SaveData[12] = 0;
			ImageLoader.writeSave(SaveData);
		}
		VolumeBGM = SaveData[0];
		VolumeSE = SaveData[1];
		GameScreen.stage = SaveData[10];
		GameScreen.thunderCount = SaveData[11];
	}

	public static void putSave() {
		SaveData[0] = (byte) VolumeBGM;
		SaveData[1] = (byte) VolumeSE;
		SaveData[10] = (byte) GameScreen.stage;
		SaveData[11] = (byte) GameScreen.thunderCount;
		ImageLoader.writeSave(SaveData);
	}

	public final void run() {
		try {
			while (!Exit) {
				long startTime = System.currentTimeMillis();
				if (CurGameScreen != null)
					CurGameScreen.update();
				long frameTime = System.currentTimeMillis() - startTime;
				// Pads each frame to TIMER_PRE_FRAME: with the default of 100 and an update taking
				// 30 ms, the thread sleeps 70 ms.
				if (frameTime < TIMER_PRE_FRAME) {
					Thread.sleep(TIMER_PRE_FRAME - frameTime);
				}
				// Spins without sleeping while paused; pause is cleared only by startApp, and Exit ends
				// the spin.
				while (pause && !Exit)
					;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		destroyApp(true);
	}
}

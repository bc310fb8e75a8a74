import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads images, cuts frame strips, and keeps the 128-byte save array in one record of a record
 * store of its own (SaveStore's "ZJF" store is not touched).
 */
public final class ImageLoader {
	private static final String SAVE_STORE = "GameSave";

	/**
	 * Returns the image, or null when it cannot be read.
	 */
	public static final Image load(String path) {
		return GameCanvas.loadImage(path);
	}

	/**
	 * Cuts the image into n frames of equal width laid side by side.
	 */
	public static final Image[] split(Image image, int n) {
		// The width is truncated, so leftover pixels at the right edge are dropped; n of 0 throws.
		int w = image.getWidth() / n;
		Image[] frames = new Image[n];
		for (int i = 0; i < n; i++) {
			frames[i] = Image.createImage(image, i * w, 0, w, image.getHeight(), Sprite.TRANS_NONE);
		}
		return frames;
	}

	/**
	 * Returns the saved bytes, or null when nothing was saved yet or the store cannot be read.
	 */
	public static final byte[] readSave() {
		RecordStore store = null;
		try {
			// With create set to true, the first read makes an empty store, so that case returns
			// null.
			store = RecordStore.openRecordStore(SAVE_STORE, true);
			if (store.getNumRecords() == 0) {
				return null;
			}
			// The only record is the first one added, which RMS numbers 1.
			return store.getRecord(1);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on the early returns too, so the store is closed on every path.
			close(store);
		}
	}

	public static final void writeSave(byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(SAVE_STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				;
			}
		}
	}
}

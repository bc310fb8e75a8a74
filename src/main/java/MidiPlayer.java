import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource through the MIDP media API. When the player cannot be made or started
 * (a phone or host with no audio device), the failure is printed and every call does nothing, so
 * the game goes on without sound.
 */
public final class MidiPlayer {
	private Player player;

	/**
	 * A loop count of -1 repeats without end.
	 */
	public MidiPlayer(String path, String mimeType, int loopCount) {
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(path), mimeType);
			this.player.realize();
			this.player.setLoopCount(loopCount);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
		}
	}

	public final void setVolume(int level) {
		if (this.player != null) {
			// getControl returns null where volume control is not supported.
			VolumeControl volume = (VolumeControl) this.player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(level);
			}
		}
	}

	public final void play() {
		if (this.player != null) {
			try {
				this.player.start();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed start closes the player for good, so later plays stay silent.
				this.close();
			}
		}
	}

	/**
	 * Stops and rewinds, so the next play starts from the beginning.
	 */
	public final void stop() {
		this.pause();
		if (this.player != null) {
			try {
				this.player.setMediaTime(0);
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops where it is; resume goes on from there.
	 */
	public final void pause() {
		if (this.player != null) {
			try {
				this.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public final void resume() {
		this.play();
	}

	public final void close() {
		if (this.player != null) {
			this.player.close();
			// Nulling makes a second close, and any call after it, do nothing.
			this.player = null;
		}
	}
}

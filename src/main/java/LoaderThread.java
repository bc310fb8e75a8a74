/**
 * Runs the loader's work on a background thread.
 */
final class LoaderThread extends Thread {
	private final Loader loader;

	LoaderThread(Loader l) {
		loader = l;
	}

	public final void run() {
		// All the work is done by Loader.load; this thread only hosts the call.
		Loader.load(loader);
	}
}

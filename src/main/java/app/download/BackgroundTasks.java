package app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the running download and unzip threads so they can be cancelled together.
 */
public class BackgroundTasks {
	/**
	 * Finished threads stay in this list until cancelAll clears it; nothing else removes them.
	 */
	public static final List<Thread> tasks = new ArrayList<>();

	public static synchronized void submit(Thread thread) {
		tasks.add(thread);
	}

	public static synchronized void cancelAll() {
		for (Thread thread : tasks) {
			// FileDownloader threads get their cancelled flag set as well as the interrupt.
			if (thread instanceof FileDownloader) {
				((FileDownloader) thread).cancelled = true;
			}
			thread.interrupt();
		}
		tasks.clear();
	}
}

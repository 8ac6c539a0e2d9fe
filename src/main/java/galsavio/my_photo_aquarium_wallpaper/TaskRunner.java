/*
 * Queues tasks on one shared background thread, so they run one at a time in the order given.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's doInBackground on a background thread, then its onPostExecute on the main thread.
 */
public class TaskRunner {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public abstract static class Task<T> {
		public abstract T doInBackground();

		public abstract void onPostExecute(T result);
	}

	public static <T> void execute(Task<T> task) {
		executor.execute(() -> {
			T result = task.doInBackground();
			// Posting to the main looper lets onPostExecute touch views, and results arrive in
			// task order.
			mainHandler.post(() -> task.onPostExecute(result));
		});
	}
}

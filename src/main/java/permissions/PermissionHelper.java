/*
 * Picks the image-read permission for the running API level and runs a callback at once when it is
 * already held; otherwise it starts the system request under REQUEST_CODE. The activity must route
 * its permission results to handleResult, which sorts the answer into exactly one ResultListener
 * method. init must run first for a Denial to carry the app name, since appName is a static set
 * only there.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the permission the app's photo jobs need: reading images. A job runs at once when it
 * is held; otherwise the system dialog is shown and its answer comes back through handleResult.
 */
public class PermissionHelper {
	public static final int REQUEST_CODE = 121;

	/**
	 * Static, so it is shared by every caller and stays null until init runs.
	 */
	private static String appName;

	public interface Callback {
		void onGranted();
	}

	public interface ResultListener {
		void onAllGranted();

		void onGranted();

		void onDenied();

		void onDeniedPermanently(Denial denial);

		void onCancelled();
	}

	/** A permission refused with "don't ask again": only the system settings can grant it now. */
	public static class Denial {
		public final String permission;
		public final String appName;

		Denial(String permission, String appName) {
			this.permission = permission;
			this.appName = appName;
		}
	}

	/**
	 * The activity parameter is not used; only the name is stored.
	 */
	public static void init(Activity activity, String name) {
		appName = name;
	}

	static String imagePermission() {
		// From API 33 (TIRAMISU) media access is split by type, so images need READ_MEDIA_IMAGES;
		// older levels use the broad external-storage read permission.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	public static void checkPermissions(Activity activity, Callback callback) {
		if (activity.checkSelfPermission(imagePermission()) == PackageManager.PERMISSION_GRANTED) {
			callback.onGranted();
		} else {
			// The callback is not kept; when the answer arrives, handleResult reports it through a
			// ResultListener instead.
			activity.requestPermissions(new String[] {imagePermission()}, REQUEST_CODE);
		}
	}

	/**
	 * An empty answer means the dialog was dismissed. All granted, some granted, refused, and
	 * refused for good each reach their own method. Other request codes are not ours.
	 */
	public static void handleResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, ResultListener listener) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		if (grantResults.length == 0) {
			listener.onCancelled();
			return;
		}
		String refused = null;
		// Keeps only the first refused permission; for example, results [granted, denied, denied]
		// make refused the second name.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED && refused == null) {
				refused = permissions[i];
			}
		}
		if (refused == null) {
			listener.onAllGranted();
		} else if (grantResults.length > 1 && contains(grantResults, PackageManager.PERMISSION_GRANTED)) {
			listener.onGranted();
		} else if (!activity.shouldShowRequestPermissionRationale(refused)) {
			listener.onDeniedPermanently(new Denial(refused, appName));
		} else {
			listener.onDenied();
		}
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}

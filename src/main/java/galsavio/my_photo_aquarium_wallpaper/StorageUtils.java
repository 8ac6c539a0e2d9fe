/*
 * Locates the app's own external files directory.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * The app's own folder on external storage; the settings screen keeps its
	 * "Photo Aquarium Live Wallpaper/temp_photo*.jpg" files under it.
	 */
	public static File getStorageDir(Context context) {
		// The platform returns null here when shared storage is not available.
		return context.getExternalFilesDir(null);
	}
}

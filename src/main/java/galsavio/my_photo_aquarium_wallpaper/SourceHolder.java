/*
 * Static slot that is set while the crop screen is open and null otherwise.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.graphics.Bitmap;

/** Holds the bitmap the crop screen is working on. */
public class SourceHolder {
	static Bitmap source;

	public static Bitmap getSource() {
		return source;
	}
}

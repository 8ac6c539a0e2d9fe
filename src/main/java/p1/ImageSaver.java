/*
 * Inserts a new row into the external images collection, then streams the bitmap as JPEG into the
 * uri the resolver returns, so the row exists before any bytes are written. It returns that uri,
 * or null when there is no bitmap, the insert fails, or writing throws.
 */
package p1;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap as a JPEG into the media store, album "Photo Aquarium Live Wallpaper", named
 * time + suffix + ".jpg" (e.g. "1700000000000frames.jpg") and dated time.
 */
public class ImageSaver {

    public static Uri save(Context context, Bitmap bitmap, long time, String suffix) {
        if (bitmap == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // The name is the time in decimal followed by the suffix, so two saves with the same time
        // and suffix get the same name.
        values.put("_display_name", time + suffix + ".jpg");
        values.put("bucket_display_name", "Photo Aquarium Live Wallpaper");
        values.put("datetaken", time);
        values.put("mime_type", "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream before the uri is returned, which finishes the
        // write.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return uri;
        } catch (IOException e) {
            // A half-written entry would show up as a broken creation.
            resolver.delete(uri, null, null);
            return null;
        }
    }
}

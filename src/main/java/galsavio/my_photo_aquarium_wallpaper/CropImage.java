/*
 * Runs the crop screen: onCreate reads the extras, decodes the file, publishes the bitmap through
 * SourceHolder and hands one focused CropWindow to the CropImageView. save then cuts the window's
 * bounds, which are in image pixels, out of the bitmap and overwrites the source file. Cancel, a
 * file that won't decode, or a failed write all end with RESULT_CANCELED.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra with a window of aspect aspectX:aspectY and writes
 * the crop back to the same path, scaled to outputX x outputY when "scale" is set.
 */
public class CropImage extends Activity {
	// Read by CropImageView: locked ignores touches, selectMode picks among several windows.
	boolean locked;
	boolean selectMode;
	/**
	 * The window whose bounds save reads.
	 */
	CropWindow selectedWindow;

	private String path;
	private boolean scale;
	private int outputX, outputY;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		Bundle extras = getIntent().getExtras();
		path = extras.getString("image-path");
		scale = extras.getBoolean("scale");
		int aspectX = extras.getInt("aspectX");
		int aspectY = extras.getInt("aspectY");
		outputX = extras.getInt("outputX");
		outputY = extras.getInt("outputY");

		bitmap = BitmapFactory.decodeFile(path);
		// Finishing without setting a result reports RESULT_CANCELED to the caller.
		if (bitmap == null) {
			finish();
			return;
		}
		// Cleared again in onDestroy, so the holder is null outside this screen's life.
		SourceHolder.source = bitmap;
		CropImageView imageView = (CropImageView) findViewById(R.id.image);
		imageView.setImageBitmap(bitmap);

		// The window starts centred at 80% of the largest size of the asked aspect that fits.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Zero when either aspect extra is missing or not positive, which gives a free window.
		float aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY : 0;
		float cropWidth = width, cropHeight = height;
		if (aspect > 0) {
			// For example a 1000x800 image with aspect 1 gets 800x800, then 640x640 at (180, 80).
			cropWidth = Math.min(width, height * aspect);
			cropHeight = cropWidth / aspect;
		}
		cropWidth *= 0.8F;
		cropHeight *= 0.8F;
		float left = (width - cropWidth) / 2;
		float top = (height - cropHeight) / 2;
		// imageRect is the whole bitmap, and CropWindow keeps the crop inside it.
		selectedWindow = new CropWindow(imageView, imageView.getImageMatrix(),
				new RectF(0, 0, width, height), new RectF(left, top, left
						+ cropWidth, top + cropHeight), aspect);
		selectedWindow.setFocus(true);
		imageView.addWindow(selectedWindow);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save() {
		// Stops further touches on the window while the crop is written.
		locked = true;
		Rect r = new Rect();
		// Because bounds are in bitmap pixels, the rounded rectangle is the region to copy.
		selectedWindow.bounds.round(r);
		Bitmap crop = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		// Scaling needs outputX and outputY above zero.
		if (scale)
			crop = Bitmap.createScaledBitmap(crop, outputX, outputY, true);
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Writes a JPEG at quality 90, replacing the original file at path.
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SourceHolder.source = null;
	}
}

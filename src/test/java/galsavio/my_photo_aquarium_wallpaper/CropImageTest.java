/*
 * Tests the crop screen end to end and CropWindow directly. start writes a solid 1200x450 JPEG and
 * opens CropImage on it with a 2:3 aspect and a 210x315 output; the tests then drag the window,
 * save or cancel. window builds a CropWindow over a 400x600 image drawn at scale 2, so image
 * coordinates double into view pixels, for checking hitTest and resize.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CropImageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File file;

	// Starts the crop screen as LeafSettingsActivity.startCropImage1 does, on a 1200x450 picture.
	private CropImage start() throws Exception {
		file = tmp.newFile("temp_photo.jpg");
		Bitmap b = Bitmap.createBitmap(1200, 450, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// The save writes the crop back to this same path, which the test reads afterwards.
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
				.putExtra("image-path", file.getPath()).putExtra("scale", true)
				.putExtra("aspectX", 2).putExtra("aspectY", 3)
				.putExtra("outputX", 210).putExtra("outputY", 315);
		return Robolectric.buildActivity(CropImage.class, i).setup().get();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are equal and meta state is 0; events go through dispatchTouchEvent
		// as real touches do.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void dragThenSaveWritesTheScaledCropBack() throws Exception {
		CropImage a = start();
		View view = a.findViewById(R.id.image);
		Rect r = a.selectedWindow.rect;
		// Starts at the window's center in view pixels, so the press grabs the body and the move
		// drags the whole window.
		touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// 800 pixels right is more than the room left in the image, so the window stops at the
		// edge: bounds.right ends at 1200, the image width.
		touch(view, MotionEvent.ACTION_MOVE, r.centerX() + 800, r.centerY());
		touch(view, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		assertEquals(1200, a.selectedWindow.bounds.right, 0.01);
		// The zoom around the window at the image's edge pans it back into the view.
		r = a.selectedWindow.rect;
		assertTrue(r.left >= 0 && r.top >= 0 && r.right <= view.getWidth() && r.bottom <= view.getHeight());

		a.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNotNull(shadowOf(a).getResultIntent());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// The saved crop is scaled to outputX by outputY, 210x315, whatever size the window had.
		assertEquals(210, saved.getWidth());
		assertEquals(315, saved.getHeight());
	}

	@Test
	public void cancelReturnsCanceled() throws Exception {
		CropImage a = start();
		a.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	private static CropWindow window() {
		// Image 400x600 shown at scale 2; the 2:3 window covers 100..200 x 100..250 of the image.
		Matrix m = new Matrix();
		m.setScale(2, 2);
		return new CropWindow(new View(RuntimeEnvironment.getApplication()), m,
				new RectF(0, 0, 400, 600), new RectF(100, 100, 200, 250), 2 / 3F);
	}

	@Test
	public void hitTestTellsOutsideBodyAndEdges() {
		CropWindow w = window();
		// View (50,50) is image (25,25), outside the window, which hitTest reports as 1.
		assertEquals(1, w.hitTest(50, 50));
		// View (300,350) is image (150,175), inside the window and away from its edges, reported
		// as 32 for moving the body.
		assertEquals(32, w.hitTest(300, 350));
		// View x 400 is image x 200, the window's right edge; a point 5 pixels off at another
		// height still counts as that edge.
		int right = w.hitTest(400, 350);
		assertEquals(right, w.hitTest(405, 300));
		assertTrue(right != 1 && right != 32);
	}

	@Test
	public void resizeKeepsTheAspectAndStaysInTheImage() {
		CropWindow w = window();
		// Dragging the right edge 100 view pixels adds 50 image units, making the window 150 wide.
		// Keeping 2:3 makes it 225 tall, spread evenly around the old center 175, giving 62.5 to
		// 287.5.
		w.resize(w.hitTest(400, 350), 100, 0);
		assertEquals(new RectF(100, 62.5F, 250, 287.5F), w.bounds);
		// rect is bounds doubled into view pixels: 200, 125, 500, 575.
		assertEquals(new Rect(200, 125, 500, 575), w.rect);

		// -300 view pixels is -150 image units, but the left edge stops at 0, so the window shifts
		// by only 100 and keeps its size.
		w.resize(32, -300, 0);
		assertEquals(new RectF(0, 62.5F, 150, 287.5F), w.bounds);

		// View (300,350) is now on the right edge. Growing it by 1000 image units is capped by the
		// image, and since 400x600 is itself 2:3, the window ends up covering the whole image.
		w.resize(w.hitTest(300, 350), 2000, 0);
		assertEquals(new RectF(0, 0, 400, 600), w.bounds);
	}
}

/*
 * Tests the frames feature: BackgroundsActivity's grid of ten frames, which gains an ad cell at
 * index 6 once consent is given, and FramesActivity. FramesActivity is checked showing the chosen
 * frame, picking a picture from the media store into its image view, and saving the composed view.
 * setUp registers an in-memory media store and grants the image permission, so picks and saves run
 * without the permission dialog. Pictures load off the main thread, so pick polls the main looper
 * with short real sleeps until the view reports an image.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import consent.ConsentManager;
import mediastore.MediaStoreProvider;
import model.MediaObject;
import p1.ImageSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Granted up front, so the permission check passes and no dialog interrupts picks and
		// saves.
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
	}

	private static void idle() {
		// One second of main-looper time per call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// Taps the frame cell at adapter index n and returns the "position" FramesActivity is started with.
	private static int tap(BackgroundsActivity a, RecyclerView rv, int n) {
		// Scrolled into view first, because RecyclerView binds only visible cells and
		// findViewHolderForAdapterPosition gives null for the others.
		rv.scrollToPosition(n);
		idle();
		rv.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.themenum).performClick();
		idle();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(FramesActivity.class.getName(), started.getComponent().getClassName());
		// Gives -1 if the extra is missing, which fails the caller's check.
		return started.getIntExtra("position", -1);
	}

	private static BackgroundsActivity grid() {
		BackgroundsActivity a = Robolectric.buildActivity(BackgroundsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BackgroundsActivity.class)).setup().get();
		idle();
		return a;
	}

	@Test
	public void gridWithConsentShowsTenFramesAndAnAdRowAndOpensTheTappedFrame() {
		ConsentManager consent = PhotoAquariumApplication.getInstance().getConsentManager();
		// Consent is set before the grid is built, so the adapter starts with the ad cell.
		consent.setFormAnswer(true);
		consent.gatherConsent(null, error -> { });
		BackgroundsActivity a = grid();
		RecyclerView rv = a.findViewById(R.id.theme);
		GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
		assertEquals(2, grid.getSpanCount());
		// Ten frames plus one ad cell.
		assertEquals(11, rv.getAdapter().getItemCount());
		for (int i = 0; i < 11; i++) {
			// Only index 6 has view type 1, the ad, and it spans both columns; frame cells take
			// one column each.
			assertEquals(i == 6 ? 1 : 0, rv.getAdapter().getItemViewType(i));
			assertEquals(i == 6 ? 2 : 1, grid.getSpanSizeLookup().getSpanSize(i));
		}
		// Before the ad cell, the adapter index is the frame index: 5 opens 5.
		assertEquals(5, tap(a, rv, 5));
		// After the ad cell, one is subtracted: index 7 opens frame 6.
		assertEquals(6, tap(a, rv, 7));
		ViewGroup ad = rv.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.popup_adplaceholder);
		// The ad view was added into the cell's placeholder.
		assertEquals(1, ad.getChildCount());

		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void withoutConsentTheGridHasNoAdSlotAndIndicesAreFrames() throws Exception {
		BackgroundsActivity a = grid();
		RecyclerView rv = a.findViewById(R.id.theme);
		// Without the ad cell there are ten items and index 6 is a frame, so index 7 opens frame
		// 7.
		assertEquals(10, rv.getAdapter().getItemCount());
		assertEquals(0, rv.getAdapter().getItemViewType(6));
		assertEquals(7, tap(a, rv, 7));
		// Consent given while the grid is open: the next layout adds the ad slot, and a cell after
		// it shows the frame that its tap opens.
		ConsentManager consent = PhotoAquariumApplication.getInstance().getConsentManager();
		consent.setFormAnswer(true);
		consent.gatherConsent(null, error -> { });
		rv.requestLayout();
		idle();
		rv.scrollToPosition(7);
		idle();
		ImageView cell = rv.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.themenum);
		assertTrue(CreationsTest.shows(cell));
		Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		Bitmap frame7 = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_7);
		// Compares one pixel at the left middle. Drawable names count from 1, so frame 6 shows
		// frame_7, just as frames(3) shows frame_4.
		assertEquals(frame7.getPixel(0, frame7.getHeight() / 2), shown.getPixel(0, shown.getHeight() / 2));
		assertEquals(6, tap(a, rv, 7));
	}

	private FramesActivity frames(int position) {
		Intent i = new Intent(app, FramesActivity.class).putExtra("position", position);
		return Robolectric.buildActivity(FramesActivity.class, i).setup().get();
	}

	private static boolean sameDrawable(Activity a, View v, int id) {
		// The same constant state means both drawables come from one resource, without comparing
		// pixels.
		return v.getBackground().getConstantState() == a.getDrawable(id).getConstantState();
	}

	@Test
	public void framesShowsTheNamedFrameAndThePickerSwitchesFrameAndMargins() {
		FramesActivity a = frames(3);
		View frame = a.findViewById(R.id.frame);
		// Position 3 shows frame_4, because drawable names are one higher than positions.
		assertTrue(sameDrawable(a, frame, R.drawable.frame_4));
		ViewGroup bgs = a.findViewById(R.id.bgs);
		// One picker child per frame.
		assertEquals(10, bgs.getChildCount());

		// Child 5 switches to frame_6 and sets the picture area's margins for that frame.
		bgs.getChildAt(5).performClick();
		assertTrue(sameDrawable(a, frame, R.drawable.frame_6));
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) a.findViewById(R.id.img1_lay).getLayoutParams();
		// Margins are fractions of the screen, truncated to ints: left w/3, top h/3, right w/7.5,
		// bottom h/3.7. On a 320x470 screen these are 106, 156, 42 and 127.
		assertEquals(w / 3, m.leftMargin);
		assertEquals(h / 3, m.topMargin);
		assertEquals((int) (w / 7.5F), m.rightMargin);
		assertEquals((int) (h / 3.7F), m.bottomMargin);
	}

	// Puts a w x h JPEG with the given EXIF orientation into the media store, as the gallery holds it.
	private Uri storeImage(int w, int h, int orientation) throws Exception {
		ContentValues v = new ContentValues();
		v.put("_display_name", "pick.jpg");
		v.put("mime_type", "image/jpeg");
		// The provider assigns a file path to the new row; it is read back through the _data
		// column and filled with real bytes.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = app.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A blank w x h bitmap: only the size and the EXIF tag matter.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		ExifInterface exif = new ExifInterface(path);
		// The orientation is written into the JPEG after encoding.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return uri;
	}

	// Taps the placeholder and answers the gallery pick with the image; returns the bitmap shown.
	private Bitmap pick(FramesActivity a, Uri uri) throws Exception {
		MyImageView img = a.findViewById(R.id.img1);
		// A click on the empty view starts a gallery pick with request code 2.
		img.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(2, pick.requestCode);
		// Answers the pick as the gallery would, with the image uri as data.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Up to 250 rounds of 20 ms, about five seconds, for the background decode to post its
		// result.
		for (int i = 0; i < 250 && !img.hasImage; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(img.hasImage);
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	@Test
	public void pickedLargeRotatedPictureIsShownSubsampledDraggedAndDoubleTapYesResetsIt() throws Exception {
		FramesActivity a = frames(0);
		Uri uri = storeImage(2000, 1000, ExifInterface.ORIENTATION_ROTATE_90);
		Bitmap shown = pick(a, uri);
		// The 2000x1000 picture is sampled by 2 to 1000x500, then turned a quarter turn, which
		// swaps the sides to 500x1000.
		assertEquals(500, shown.getWidth());
		assertEquals(1000, shown.getHeight());

		MyImageView img = a.findViewById(R.id.img1);
		CropImageTest.touch(img, MotionEvent.ACTION_DOWN, 10, 10);
		CropImageTest.touch(img, MotionEvent.ACTION_MOVE, 70, 90);
		// Dragging from (10,10) to (70,90) moves the picture by (60,80), read back as the matrix
		// translation.
		CropImageTest.touch(img, MotionEvent.ACTION_UP, 70, 90);
		float[] drawn = new float[9];
		img.getImageMatrix().getValues(drawn);
		assertEquals(60, drawn[Matrix.MTRANS_X], 0.01);
		assertEquals(80, drawn[Matrix.MTRANS_Y], 0.01);
		// With the drag's touch, a double tap.
		CropImageTest.touch(img, MotionEvent.ACTION_DOWN, 10, 10);
		// A second down within double-tap time opens a reset dialog whose negative button is
		// labelled YES.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("YES", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// YES clears the picture and turns touch off, back to the placeholder state.
		assertFalse(img.hasImage);
		assertFalse(img.touchEnabled);
		pick(a, uri);
		CropImageTest.touch(img, MotionEvent.ACTION_DOWN, 10, 10);
		// A new pick starts from the identity matrix, so the earlier drag is not kept.
		assertTrue(img.getImageMatrix().isIdentity());
	}

	@Test
	public void pictureJustOver1500IsSampledBelow1000AndUnrotatedWithoutExifAngle() throws Exception {
		FramesActivity a = frames(0);
		// A picked image that is gone from the store: the loading dialog closes, the placeholder stays.
		MyImageView img = a.findViewById(R.id.img1);
		img.performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
		Dialog loading = ShadowDialog.getLatestDialog();
		// Up to about five seconds for the failed load to close the dialog.
		for (int i = 0; i < 250 && loading.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(loading.isShowing());
		assertFalse(img.hasImage);
		Uri uri = storeImage(1800, 900, ExifInterface.ORIENTATION_NORMAL);
		Bitmap shown = pick(a, uri);
		// 1800x900 is sampled by 2 to 900x450 and not rotated, since its orientation is normal.
		assertEquals(900, shown.getWidth());
		assertEquals(450, shown.getHeight());
		// With a path that does not exist, getExifRotation gives 0.
		assertEquals(0, a.getExifRotation(a, uri, "/no/such.jpg"));
	}

	@Test
	public void saveWritesTheCreationIntoTheStoreAndOpensShare() throws Exception {
		FramesActivity a = frames(2);
		View mid = a.findViewById(R.id.midRelative);
		a.findViewById(R.id.save).performClick();
		// Queries both album names, newest first, and expects exactly one row.
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_id", "_display_name"}, "bucket_display_name=? OR bucket_display_name=? ",
				new String[] {"Photo Aquarium Live Wallpaper NL", "Photo Aquarium Live Wallpaper"}, "datetaken DESC");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Saved with the frames suffix.
		assertTrue(c.getString(1).endsWith("frames.jpg"));
		c.close();

		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
		MediaObject media = share.getParcelableExtra("media_object");
		// The share intent carries the new row's uri, and decoding it reads the JPEG the save
		// wrote.
		Bitmap saved = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(Uri.parse(media.getUri())));
		// The image has midRelative's size, so the saved picture is that view drawn as laid out.
		assertEquals(mid.getWidth(), saved.getWidth());
		assertEquals(mid.getHeight(), saved.getHeight());
		// Where nothing covers the frame's opening, the saved image shows the layout's white.
		View opening = a.findViewById(R.id.img1_lay);
		// A point three quarters across the opening and 5 pixels below its top, where no picture
		// is placed.
		int uncovered = saved.getPixel(opening.getLeft() + 3 * opening.getWidth() / 4, opening.getTop() + 5);
		// JPEG shifts colours slightly, so white is checked as each channel above 240.
		assertTrue(Color.red(uncovered) > 240 && Color.green(uncovered) > 240 && Color.blue(uncovered) > 240);
	}

	@Test
	public void imageSaverGivesNoUriAndStoresNothingWithoutABitmap() {
		assertNull(ImageSaver.save(app, null, 1L, "frames"));
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// The store is still empty, since a null bitmap returns before any insert.
		assertEquals(0, c.getCount());
	}
}

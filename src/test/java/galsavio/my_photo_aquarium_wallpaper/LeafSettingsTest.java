/*
 * Runs the settings screen under Robolectric against the app's default shared preferences. It
 * checks list summaries, the paired photo checkboxes, the fish picker dialogs, the pick-then-crop
 * photo flow and the consent-gated banner. Stored values are committed before start(), which
 * builds the activity through setup() and drains the main looper so that posted work finishes
 * first. layout() folds the preferences that exist and both checkbox states into one string, which
 * is compared with ONE and TWO.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import consent.ConsentManager;
import mediastore.MediaStoreProvider;
import p1.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class LeafSettingsTest {
	/**
	 * ONE is the one-photo screen: a single photo row with the background list, i1 checked and i2
	 * not. TWO is the two-photo screen: two photo rows with the double frame list, i1 unchecked
	 * and i2 checked.
	 */
	private static final String ONE = "bgImagePref back_ground true false";
	private static final String TWO = "bgImagePref bgImagePref1 double_frame false true";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	// As the launcher's Settings tile opens it: no extras.
	private static LeafSettingsActivity start() {
		// setup() runs create, start, postCreate, resume and visible in order.
		LeafSettingsActivity a = Robolectric.buildActivity(LeafSettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void click(LeafSettingsActivity a, String key) {
		// Runs the preference's click handling as a tap on the screen would, including its
		// listeners and any dialog it opens.
		a.findPreference(key).performClick(a.getPreferenceScreen());
	}

	private static String summary(LeafSettingsActivity a, String key) {
		return a.findPreference(key).getSummary().toString();
	}

	// The photo rows and frame lists shown, then the states of i1 and i2.
	private static String layout(LeafSettingsActivity a) {
		// Adds "key " for each preference that exists, in a fixed order; absent rows add nothing,
		// e.g. "bgImagePref back_ground " then "true false".
		String s = "";
		for (String k : new String[] {"bgImagePref", "bgImagePref1", "back_ground", "double_frame"}) {
			s += a.findPreference(k) != null ? k + " " : "";
		}
		return s + ((CheckBoxPreference) a.findPreference("i1")).isChecked() + " "
				+ ((CheckBoxPreference) a.findPreference("i2")).isChecked();
	}

	@Test
	public void summariesShowStoredValuesAndFollowChanges() {
		prefs.edit().putString("back_ground", "3").putString("fish_direction", "0")
				.putString("bubble_direction", "1").putString("bubble_selection", "2")
				.putInt("fishnumber", 12).putInt("fishspeed", 7).putInt("fishsize", 2)
				.putInt("bubblesize", 1).commit();
		LeafSettingsActivity a = start();
		assertEquals("Background: Background 4", summary(a, "back_ground"));
		assertEquals("Fish direction: Left", summary(a, "fish_direction"));
		assertEquals("Bubble direction: Right", summary(a, "bubble_direction"));
		assertEquals("Bubbles: Three", summary(a, "bubble_selection"));
		// fishrate (255) and bubblenumber (50) are never stored and are expected to show those
		// values. Sizes show as words: 2 is Medium and 1 is Small.
		assertEquals("12 7 255 Medium Small 50", summary(a, "fishnumber") + " " + summary(a, "fishspeed")
				+ " " + summary(a, "fishrate") + " " + summary(a, "fishsize") + " "
				+ summary(a, "bubblesize") + " " + summary(a, "bubblenumber"));

		((ListPreference) a.findPreference("back_ground")).setValue("9");
		assertEquals("Background: Background 10", summary(a, "back_ground"));
		// Drag the fish speed bar to its right end: the XML's maximum, 40.
		ViewGroup row = (ViewGroup) a.findPreference("fishspeed").getView(null, a.getListView());
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		View bar = row.getChildAt(1);
		// A press and release at x equal to the bar's width lands on its right end; y 5 is inside
		// the bar.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth(), 5, 0));
		}
		assertEquals("40", summary(a, "fishspeed"));
		// The drag updates both the summary and the stored int.
		assertEquals(40, prefs.getInt("fishspeed", 0));
	}

	@Test
	public void unmatchedValuesLeaveOnlyThePrefix() {
		// Every value here falls outside its list's entries, so each summary keeps only its prefix
		// and the size summaries are empty.
		prefs.edit().putString("back_ground", "10").putString("double_frame", "x")
				.putString("fish_direction", "7").putString("bubble_direction", "3")
				.putString("bubble_selection", "3").putInt("fishsize", 4).putInt("bubblesize", 4).commit();
		LeafSettingsActivity a = start();
		assertEquals("Background: |Fish direction: |Bubble direction: |Bubbles: |||",
				summary(a, "back_ground") + "|" + summary(a, "fish_direction") + "|"
						+ summary(a, "bubble_direction") + "|" + summary(a, "bubble_selection") + "|"
						+ summary(a, "fishsize") + "|" + summary(a, "bubblesize") + "|");
		// The double frame list exists only on the two-photo screen, so i2 is clicked before its
		// summary is read.
		click(a, "i2");
		assertEquals("Double frame: ", summary(a, "double_frame"));
	}

	@Test
	public void photoBoxesActAsARadioGroup() {
		LeafSettingsActivity a = start();
		assertEquals(ONE, layout(a));
		click(a, "i2");
		assertEquals(TWO, layout(a));
		click(a, "i1");
		assertEquals(ONE, layout(a));
		// Unchecking the checked box checks it again.
		click(a, "i1");
		assertEquals(ONE, layout(a));
		assertTrue(prefs.getBoolean("i1", false));
	}

	@Test
	public void bothFlagsStoredShowTheTwoPhotoLayout() {
		// With both flags stored, the two-photo screen is shown with i1 unchecked, and a second
		// opening shows the same.
		prefs.edit().putBoolean("i1", true).putBoolean("i2", true).commit();
		assertEquals(TWO, layout(start()));
		// ...and stays so when the screen opens again.
		assertEquals(TWO, layout(start()));
	}

	@Test
	public void fishListsShowTheirSixImageEntries() {
		LeafSettingsActivity a = start();
		for (String side : new String[] {"left", "right"}) {
			click(a, "selected" + side);
			// Clicking the preference opens an AlertDialog whose list adapter holds the entries.
			ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
			assertEquals(6, items.getCount());
			for (int i = 0; i < 6; i++) {
				Spanned entry = (Spanned) items.getItem(i);
				ImageSpan image = entry.getSpans(0, entry.length(), ImageSpan.class)[0];
				// Each entry carries an ImageSpan whose source is ic_left_all.jpg, then
				// ic_left_1.jpg to ic_left_5.jpg (or the right-side names), and its text ends in
				// All or Fish1 to Fish5.
				assertEquals("ic_" + side + (i == 0 ? "_all" : i) + ".jpg", image.getSource());
				assertTrue(image.getDrawable() instanceof LevelListDrawable);
				assertTrue(entry.toString().endsWith(i == 0 ? "All" : "Fish" + i));
			}
		}
	}

	@Test
	public void photosArePickedCopiedCroppedAndShownAsThumbnails() {
		// Registers the media provider under "media" so the saved picture's Uri resolves. The
		// image permission is granted so that the pick is not stopped by a permission request.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		LeafSettingsActivity a = start();
		click(a, "i2");
		ShadowActivity sa = shadowOf(a);
		int[][] sizes = {{300, 450}, {500, 400}};
		for (int n = 1; n <= 2; n++) {
			int w = sizes[n - 1][0], h = sizes[n - 1][1];
			// Saves a blank w×h bitmap and returns its Uri, which then stands as the picked image.
			Uri picture = ImageSaver.save(app, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), n, "p");
			String key = n == 1 ? "bgImagePref" : "bgImagePref1";
			click(a, key);
			ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
			// Photo n is picked with request code n, i.e. 1 or 2.
			assertEquals(Intent.ACTION_PICK + " image/* " + n,
					pick.intent.getAction() + " " + pick.intent.getType() + " " + pick.requestCode);
			sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

			ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
			Bundle x = crop.intent.getExtras();
			String path = x.getString("image-path");
			// The crop request uses code n + 2 (3 or 4), a 2:3 aspect and a 210×315 output, which
			// is 2:3 scaled by 105, with scaling on.
			assertEquals(CropImage.class.getName() + " " + (n + 2) + " 2:3 210x315 true",
					crop.intent.getComponent().getClassName() + " " + crop.requestCode + " "
							+ x.getInt("aspectX") + ":" + x.getInt("aspectY") + " " + x.getInt("outputX")
							+ "x" + x.getInt("outputY") + " " + x.getBoolean("scale"));
			// The pick is copied to temp_photo.jpg or temp_photo1.jpg under the storage folder, at
			// its original size; cropping is left to CropImage.
			assertEquals(new File(StorageUtils.getStorageDir(app), "Photo Aquarium Live Wallpaper/temp_photo"
					+ (n == 1 ? "" : "1") + ".jpg").getPath(), path);
			Bitmap copied = BitmapFactory.decodeFile(path);
			assertEquals(w + "x" + h, copied.getWidth() + "x" + copied.getHeight());

			// A successful crop stores the path under image1 or image2 and turns the row's
			// thumbnail into a 70×100 bitmap.
			sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
			assertEquals(path, prefs.getString("image" + n, null));
			ImageView image = a.findPreference(key).getView(null, a.getListView()).findViewById(R.id.recommend_image);
			Bitmap thumb = ((BitmapDrawable) image.getDrawable()).getBitmap();
			assertEquals("70x100", thumb.getWidth() + "x" + thumb.getHeight());
		}
	}

	@Test
	public void bannerShowsWithConsentAndIsHiddenWithout() {
		LeafSettingsActivity a = start();
		// Without consent the banner container is hidden and holds no view.
		assertEquals(View.GONE, a.adContainer.getVisibility());
		assertEquals(0, a.adContainer.getChildCount());

		ConsentManager consent = PhotoAquariumApplication.getInstance().getConsentManager();
		// setFormAnswer(true) makes the consent form answer yes; idle then lets gatherConsent
		// finish before a new activity is started.
		consent.setFormAnswer(true);
		consent.gatherConsent(a, error -> { });
		shadowOf(Looper.getMainLooper()).idle();
		a = start();
		// The container's height is 50 dp converted to px and rounded, e.g. at a density of 1.5 it
		// is 75 px.
		assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density),
				a.adContainer.getLayoutParams().height);
		assertSame(a.adView, a.adContainer.getChildAt(0));
		assertEquals(View.VISIBLE, a.adView.getVisibility());
	}
}

/*
 * Tests the creations screen against an in-memory media store. Images are saved through
 * ImageSaver, CreationDisplay is opened with the extra the launcher uses, and the tests check the
 * grid, the empty-state view and the banner container. The share flow is followed from a grid tap
 * through MyShareActivity's share and delete buttons and back into CreationDisplay's result
 * handling. Banner tests depend on consent, which allowAds sets through the application's consent
 * manager before the screen opens.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import mediastore.MediaStoreProvider;
import model.MediaObject;
import p1.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registered before any save, so ImageSaver's insert finds a provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	private static void idle() {
		// Runs two seconds of main-looper time, enough for delayed posts made during activity
		// setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	// Glide decodes off the main thread and hands the image over on it.
	static boolean shows(ImageView v) throws InterruptedException {
		// Polls up to 100 times, about two real seconds of sleep, advancing the looper each time,
		// and stops as soon as a drawable is set.
		for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		return v.getDrawable() != null;
	}

	private Uri save(long time) {
		// A blank 40x60 bitmap: its content does not matter, only the stored row and its time.
		return ImageSaver.save(app, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), time, "frames");
	}

	// As LunchSettings opens it.
	private CreationDisplay open(boolean showBannerAd) {
		Intent intent = new Intent(app, CreationDisplay.class).putExtra("showBannerAd", showBannerAd);
		CreationDisplay d = Robolectric.buildActivity(CreationDisplay.class, intent).setup().get();
		idle();
		return d;
	}

	private static void allowAds(boolean allow) {
		// The form answer is set before gathering, so gatherConsent completes with that answer;
		// the idle lets its callbacks run.
		PhotoAquariumApplication.getInstance().getConsentManager().setFormAnswer(allow);
		PhotoAquariumApplication.getInstance().getConsentManager().gatherConsent(null, e -> { });
		idle();
	}

	@Test
	public void listsOnlySavedCreationsNewestFirst() {
		// Times 1000, 2000 and 3000 become datetaken, which the listing sorts on.
		Uri oldest = save(1000L), middle = save(2000L), newest = save(3000L);
		// Same album and the newest time, but not written by ImageSaver; the count of 3 below
		// shows the listing leaves it out.
		ContentValues other = new ContentValues();
		other.put("_display_name", "holiday.jpg");
		other.put("bucket_display_name", "Photo Aquarium Live Wallpaper");
		other.put("datetaken", 4000L);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other);
		allowAds(true);

		CreationDisplay d = open(true);
		assertEquals(3, d.creations.size());
		// Newest first: 3000, then 2000, then 1000.
		assertEquals(newest.toString(), d.creations.get(0).getUri());
		assertEquals(middle.toString(), d.creations.get(1).getUri());
		assertEquals(oldest.toString(), d.creations.get(2).getUri());
		assertEquals(3, ((GridView) d.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.noImage).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ad_view_container).getVisibility());
		// One child means the banner view was added to the container.
		assertEquals(1, d.adContainer.getChildCount());
	}

	@Test
	public void emptyStateWhenNoCreations() {
		CreationDisplay d = open(false);
		assertEquals(View.VISIBLE, d.findViewById(R.id.noImage).getVisibility());
	}

	@Test
	public void bannerHiddenWithoutConsentOrWithoutShowBannerAd() {
		// Without consent the banner stays hidden even when asked for; with consent, a false
		// showBannerAd still hides it.
		assertEquals(View.GONE, open(true).findViewById(R.id.ad_view_container).getVisibility());
		allowAds(true);
		assertEquals(View.GONE, open(false).findViewById(R.id.ad_view_container).getVisibility());
	}

	@Test
	public void tapSharesAndDeletesTheCreation() throws Exception {
		Uri uri = save(5000L);
		CreationDisplay d = open(false);
		GridView grid = d.findViewById(R.id.gridview);
		// The click goes to the card view inside the first cell, not to the cell itself.
		grid.getChildAt(0).findViewById(R.id.card).performClick();
		idle();
		ShadowActivity.IntentForResult opened = shadowOf(d).getNextStartedActivityForResult();
		// Started for a result so that a delete can be reported back.
		assertEquals(76, opened.requestCode);
		Intent intent = opened.intent;
		assertEquals(MyShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(uri.toString(), ((MediaObject) intent.getParcelableExtra("media_object")).getUri());
		assertTrue(intent.getBooleanExtra("isfrom", false));
		// delete_pos is the tapped grid position, 0 here, and it comes back unchanged in the
		// result.
		assertEquals(0, intent.getIntExtra("delete_pos", -1));

		MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, intent).setup().get();
		// Waits for the image to load before sharing.
		assertTrue(shows(share.findViewById(R.id.share_image)));
		share.findViewById(R.id.share_button).performClick();
		// The started intent is a chooser, and the send intent is its EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is the same content uri that was saved, so the receiver reads the stored
		// image.
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		share.findViewById(R.id.delete_button).performClick();
		assertTrue(share.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		Intent result = shadowOf(share).getResultIntent();
		assertEquals(0, result.getIntExtra("delete_pos", -1));
		// The row is gone from the store: querying its uri gives no rows.
		assertEquals(0, app.getContentResolver().query(uri, null, null, null, null).getCount());

		// Feeding the result back makes CreationDisplay drop position 0 from its list and show the
		// empty view.
		shadowOf(d).receiveResult(intent, Activity.RESULT_OK, result);
		assertEquals(0, d.creations.size());
		assertEquals(View.VISIBLE, d.findViewById(R.id.noImage).getVisibility());
	}

	@Test
	public void deleteHiddenWhenOpenedAfterSaving() {
		MediaObject media = new MediaObject();
		media.setUri(save(6000L).toString());
		// Without the isfrom extra, the share screen hides its delete button.
		Intent intent = new Intent(app, MyShareActivity.class).putExtra("media_object", media);
		MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, intent).setup().get();
		assertEquals(View.GONE, share.findViewById(R.id.delete_button).getVisibility());
	}
}

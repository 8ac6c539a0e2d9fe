/*
 * Exercises the launcher activity under Robolectric: its tiles, its promo grid, the exit
 * confirmation and the replay of a tile after a permission grant. tap() sends a press and a
 * release, then returns the next activity the tap started, or null if none. Tiles that need the
 * image permission are tapped after grant(); otherwise, as j9 shows, the tap asks for the
 * permission and only replays once it is granted. promo() writes the cached JSON that the activity
 * reads when it is created.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import galsavio.my_photo_aquarium_wallpaper.exitpage.ExitActivity;
import java.io.File;
import java.io.FileWriter;
import mediastore.MediaStoreProvider;
import model.AppCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import permissions.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class LunchSettingsTest {
	/**
	 * Prefix from which every expected store page link is built.
	 */
	private static final String STORE = "https://play.google.com/store/apps/";
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private static LunchSettings start() {
		return Robolectric.buildActivity(LunchSettings.class).setup().get();
	}

	/** Releases a tile as a finger would and returns the activity it started, if any. */
	private static Intent tap(LunchSettings a, int id) {
		View v = a.findViewById(id);
		// Both events are at the view's own point (0, 0) with time 0, since only the
		// press-then-release order matters.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(a).getNextStartedActivity();
	}

	private void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Caches a promo JSON of n items with existing icon files; item `broken` lacks "version". */
	private void promo(int n, int broken) throws Exception {
		// Builds {"data":[...]} with one item per index: a store link, the name "App" plus the
		// index, an empty icon file created on disk, an icon URL and "version":1. The item at
		// index broken closes without version; -1 leaves none broken.
		StringBuilder s = new StringBuilder("{\"data\":[");
		for (int i = 0; i < n; i++) {
			File icon = new File(app.getFilesDir(), "icon" + i + ".png");
			icon.createNewFile();
			s.append(i > 0 ? "," : "").append("{\"app_link\":\"" + STORE + "details?id=app" + i + "\",\"app_name\":\"App" + i
					+ "\",\"local_url\":\"" + icon + "\",\"app_icon\":\"http://x/" + i + (i == broken ? "\"}" : "\",\"version\":1}"));
		}
		// Overwrites any earlier cache at AppCache.jsonPath.
		try (FileWriter w = new FileWriter(AppCache.jsonPath)) {
			w.write(s + "]}");
		}
	}

	@Test
	public void j1_consentOverlayHidesAndFirstConsentStartsAds() {
		PhotoAquariumApplication.getInstance().getConsentManager().setFormAnswer(true);
		// create() alone leaves the blocker visible; it hides once the activity is shown. The
		// stored yes answer then sets can_request_ads and creates a native ad holder.
		ActivityController<LunchSettings> c = Robolectric.buildActivity(LunchSettings.class).create();
		View blocker = c.get().findViewById(R.id.blocker_layout);
		assertEquals(View.VISIBLE, blocker.getVisibility());
		c.start().resume().visible();
		assertEquals(View.GONE, blocker.getVisibility());
		assertTrue(prefs.getBoolean("can_request_ads", false));
		assertNotNull(PhotoAquariumApplication.getInstance().getAdsManager().getNativeAdHolder());
	}

	@Test
	public void j2_settingsTileOpensSettings() {
		grant();
		assertEquals(LeafSettingsActivity.class.getName(), target(tap(start(), R.id.settings)));
	}

	@Test
	public void j3_creationsTileOpensCreationsWithBannerOnlyWhenSomeExist() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		grant();
		LunchSettings a = start();
		for (boolean some : new boolean[] {false, true}) {
			Intent i = tap(a, R.id.creations);
			// The creations tile starts its activity later, so this polls for up to 500 real 10 ms
			// sleeps, draining the main looper each time.
			for (int n = 0; i == null && n < 500; n++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				i = shadowOf(a).getNextStartedActivity();
			}
			assertEquals(CreationDisplay.class.getName(), target(i));
			// The default is the opposite of the expected value, so a missing extra fails the
			// check. The first pass has no saved creations; the save below adds one for the second
			// pass.
			assertEquals(some, i.getBooleanExtra("showBannerAd", !some));
			p1.ImageSaver.save(a, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 5, "frames");
		}
	}

	@Test
	public void j4_setAsTileOpensLiveWallpaperChooser() {
		grant();
		Intent i = tap(start(), R.id.setas);
		// The chooser intent names LeafFallingService as the live wallpaper to preview.
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
		assertEquals(new ComponentName(app, LeafFallingService.class),
				i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void j5_framesTileOpensBackgrounds() {
		grant();
		assertEquals(BackgroundsActivity.class.getName(), target(tap(start(), R.id.frames)));
	}

	@Test
	public void j6_rateAndMoreTilesViewStorePages() {
		LunchSettings a = start();
		// These tiles need no permission, so no grant() precedes them.
		Intent rate = tap(a, R.id.rate), more = tap(a, R.id.more);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE + "details?id=galsavio.my_photo_aquarium_wallpaper", rate.getDataString());
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith(STORE + "developer?id="));
	}

	@Test
	public void j7_promoGridFromBundledAppsOrCachedJsonOrHidden() throws Exception {
		LunchSettings a = start();
		// With no cached JSON, the grid shows the bundled apps in title slots 7 and 9, and image 8
		// links to its store page.
		assertEquals("Bubbles Wallpaper", text(a, R.id.app_title_7));
		assertEquals("Edit Photo", text(a, R.id.app_title_9));
		a.findViewById(R.id.app_image_8).performClick();
		assertEquals(STORE + "details?id=galsavio.love_photoframes&hl=en", shadowOf(a).getNextStartedActivity().getDataString());

		promo(9, -1);
		a = start();
		// With nine cached items, slot k shows item k - 1, so slot 7 holds App6 and image 8 links
		// to app7.
		assertEquals("App6", text(a, R.id.app_title_7));
		assertEquals("App8", text(a, R.id.app_title_9));
		a.findViewById(R.id.app_image_8).performClick();
		assertEquals(STORE + "details?id=app7", shadowOf(a).getNextStartedActivity().getDataString());

		prefs.edit().putBoolean("promo_enabled", false).commit();
		assertEquals(View.GONE, start().findViewById(R.id.ad_lay).getVisibility());
	}

	@Test
	public void j8_backAsksToExitAndOnlyConfirmingFinishes() {
		LunchSettings a = start();
		a.onBackPressed();
		ShadowActivity.IntentForResult exit = shadowOf(a).getNextStartedActivityForResult();
		// Back starts ExitActivity for a result with request code 40 instead of finishing.
		assertEquals(40, exit.requestCode);
		assertEquals(ExitActivity.class.getName(), target(exit.intent));
		ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
		yes.findViewById(R.id.exit_yes).performClick();
		assertTrue(yes.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
		ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
		no.findViewById(R.id.exit_no).performClick();
		assertTrue(no.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(no).getResultCode());

		// Only a RESULT_OK reply finishes the launcher; a cancelled reply leaves it open.
		shadowOf(a).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(exit.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void j9_grantInSystemDialogReplaysPendingTile() {
		LunchSettings a = start();
		tap(a, R.id.settings);
		// Without the permission, the tap requests READ_MEDIA_IMAGES with
		// PermissionHelper.REQUEST_CODE and starts nothing.
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(PermissionHelper.REQUEST_CODE, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
		grant();
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		// A granted result replays the pending settings tile.
		assertEquals(LeafSettingsActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void promoJsonKeepsFirstNineItemsAndItemsBeforeAMissingKey() throws Exception {
		// Ten items are cut to the first nine.
		promo(10, -1);
		assertEquals(9, start().appList.size());
		promo(4, 2);
		LunchSettings a = start();
		// Item 2 lacks version, so only items 0 and 1 are kept and App3 after it is dropped too.
		assertEquals(2, a.appList.size());
		assertEquals("App1", a.appList.get(1).appName);
	}

	@Test
	public void noCachedFileReadsEmpty() {
		assertEquals("", LunchSettings.readCachedJson());
		// A null path also reads as an empty string rather than failing.
		AppCache.jsonPath = null;
		assertEquals("", LunchSettings.readCachedJson());
	}

	@Test
	public void gridHasAColumnPer150DpAndNeverFewerThanTwo() {
		// A width of 120 would give fewer than two columns, so it is raised to 2; 600 / 150 gives
		// 4.
		assertEquals(2, grid.GridSizer.columnsFor(app, 120));
		assertEquals(4, grid.GridSizer.columnsFor(app, 600));
	}
}

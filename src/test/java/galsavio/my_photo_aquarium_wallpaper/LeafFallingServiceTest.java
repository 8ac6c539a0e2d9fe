/*
 * Runs the live wallpaper engine under Robolectric with native graphics and checks what it draws
 * into the screen bitmap, which the host's surface paints into. Each test first commits default
 * shared preferences, then start() creates the engine and drains the main looper. idle() then
 * advances the looper's virtual clock so that delayed frame posts fire. Engine state is read from
 * private fields by reflection. Positions are measured from an object's centre, taken from its
 * position plus half its bitmap size, so the on-screen checks, pixel probes and touch distances
 * all agree. Settings committed before start() test the engine's setup; commits made later test
 * live updates.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeafFallingServiceTest {
	/**
	 * W and H are the surface size the engine is given. PHOTO is the solid colour of the test
	 * photo. EARLIER is painted over the whole screen before a frame, so that any pixel the frame
	 * fails to repaint still shows it.
	 */
	private static final int W = 320, H = 480, PHOTO = 0xff2040a0, EARLIER = 0xff010203;
	private final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	private SharedPreferences prefs;
	private WallpaperService.Engine engine;

	@Before
	public void setUp() {
		// The tests write settings into this default store before start() or while the engine
		// runs.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Creates the engine as the wallpaper host does; the host's surface draws into screen. */
	private void start() throws Exception {
		engine = AppStart.startEngine(screen);
		// idle(0) runs only the tasks already due, without moving the clock, so the first frame is
		// on screen before the asserts read it.
		idle(0);
	}

	private void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs every task that falls due,
		// so frames posted with delays run in virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		// getDeclaredField sees only fields declared on the engine's runtime class, not inherited
		// ones. The cast is unchecked, so a wrong target type only fails as a ClassCastException
		// where the caller assigns the result.
		Field f = engine.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(engine);
	}

	private AquariumObject first(String list) throws Exception {
		return this.<List<AquariumObject>>get(list).get(0);
	}

	private static float[] centre(AquariumObject o) {
		// The centre is the position plus half the bitmap size, e.g. an object at (100, 50) with a
		// 40×20 bitmap has its centre at (120, 60).
		return new float[] {o.getX() + o.getBitmap().getWidth() / 2f, o.getY() + o.getBitmap().getHeight() / 2f};
	}

	private static boolean onScreen(AquariumObject o) {
		float[] c = centre(o);
		// The ranges are half-open, so a centre at exactly W or H counts as off screen; this keeps
		// pixel() inside getPixel's bounds.
		return c[0] >= 0 && c[0] < W && c[1] >= 0 && c[1] < H;
	}

	private int pixel(AquariumObject o) {
		float[] c = centre(o);
		// Truncates the centre to whole pixels; callers check onScreen first because getPixel
		// throws outside the bitmap.
		return screen.getPixel((int) c[0], (int) c[1]);
	}

	private static int centrePixel(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends only an ACTION_DOWN, with the down time equal to the event time, so only the
		// engine's handling of the press is exercised.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private String photo() throws Exception {
		// PNG is lossless, so the decoded photo keeps exactly PHOTO. Each call overwrites the same
		// cache file.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(PHOTO);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void drawsPhotosBackgroundFishAndBubblesOnItsLoop() throws Exception {
		// i2 on gives two photo slots: image1 gets the saved photo and image2 has none, so it is
		// expected to show the default bitmap. One fish, one bubble at size 1, and speed 10.
		prefs.edit().putBoolean("i1", false).putBoolean("i2", true).putString("double_frame", "1")
				.putString("image1", photo()).putString("fish_direction", "1").putString("bubble_selection", "2")
				.putInt("fishnumber", 1).putInt("bubblenumber", 1).putInt("bubblesize", 1).putInt("fishspeed", 10).commit();
		start();
		int left = get("image1Left"), right = get("image1Right"), top = get("image1Top"), bottom = get("image1Bottom");
		// Samples the middle of image1's rectangle, e.g. left 40 and right 140 give x = 90.
		assertEquals(PHOTO, screen.getPixel((left + right) / 2, (top + bottom) / 2));
		int left2 = get("image2Left"), right2 = get("image2Right"), top2 = get("image2Top"), bottom2 = get("image2Bottom");
		assertEquals(centrePixel(get("defaultBitmap")), screen.getPixel((left2 + right2) / 2, (top2 + bottom2) / 2));
		Bitmap background = get("backgroundBitmap");
		// Compares the background's middle column with the screen's middle column at the same row,
		// 390.
		assertEquals(background.getPixel(background.getWidth() / 2, 390), screen.getPixel(W / 2, 390));
		// The next frame repaints every point: nothing of an earlier frame stays around the photos.
		screen.eraseColor(EARLIER);
		idle(40);
		// A step of 4 samples 80 × 120 = 9600 points.
		for (int x = 0; x < W; x += 4)
			for (int y = 0; y < H; y += 4)
				assertNotEquals(EARLIER, screen.getPixel(x, y));

		AquariumObject fish = first("fishesRight"), bubble = first("bubbles");
		Bitmap bubbleBitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.waterbubble_3);
		assertEquals(1, (int) get("bubbleSize"));
		assertEquals(bubbleBitmap.getWidth() / 2, bubble.getBitmap().getWidth());
		// Runs up to 300 frames (12 s of virtual time) until both centres are on screen and more
		// than 40 px apart vertically, so neither object covers the other's centre pixel.
		for (int i = 0; i < 300 && !(onScreen(fish) && onScreen(bubble)
				&& Math.abs(centre(fish)[1] - centre(bubble)[1]) > 40); i++)
			idle(40);
		assertEquals(centrePixel(fish.getBitmap()), pixel(fish));
		// The bubble is drawn at half width, yet its centre is expected to keep the full-size
		// drawable's centre colour.
		assertEquals(centrePixel(bubbleBitmap), pixel(bubble));
		// With direction 1 the left-moving list stays parked at x = W.
		assertEquals(W, first("fishes").getX(), 0);

		// Speed 10 gives a frame delay of 50 - 10 = 40 ms, so the counter must not move at 39 ms
		// and must move exactly once at 40 ms.
		int frame = get("frameCounter");
		idle(39);
		assertEquals(frame, (int) get("frameCounter"));
		// One loop runs, though the surface's creation and the visibility both started it.
		idle(1);
		assertEquals(frame + 1, (int) get("frameCounter"));
		// Hiding the wallpaper stops the loop: a full second passes with no frame counted.
		engine.onVisibilityChanged(false);
		frame = get("frameCounter");
		idle(1000);
		assertEquals(frame, (int) get("frameCounter"));
	}

	@Test
	public void settingChangesReachTheRunningEngine() throws Exception {
		start();
		idle(1000);
		// The asserts follow the commit with no idle, so the engine applies the changes inside the
		// commit's listener call.
		prefs.edit().putInt("fishspeed", 30).putString("fish_direction", "0").putString("image1", photo()).commit();
		// 50 - 30 = 20 ms.
		assertEquals(20, (int) get("frameDelay"));
		assertEquals(0, (int) get("fishDirection"));
		assertTrue(this.<List<?>>get("fishes").isEmpty());
		assertEquals(PHOTO, centrePixel(get("image1Bitmap")));
		prefs.edit().putBoolean("bubble_onoff", false).commit();
		idle(1000);
		// Bubbles switched off leave the list empty after a second of frames.
		assertTrue(this.<List<?>>get("bubbles").isEmpty());
	}

	@Test
	public void surfaceRecreatedAtANewSizeKeepsTheLoopAndPlacesByTheNewSize() throws Exception {
		prefs.edit().putString("fish_direction", "1").putInt("fishsize", 3).commit();
		start();
		idle(1000);
		// Replays the host rotating the surface: hide, destroy, create, resize to H×W, then show
		// again.
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, H, W);
		engine.onVisibilityChanged(true);
		int frame = get("frameCounter");
		idle(1000);
		// One loop draws a frame at once and then every 50 - 20 = 30 ms.
		assertEquals(frame + 1 + 1000 / 30, (int) get("frameCounter"));
		// Photo placement uses the new width of 480: 480 / 2 - 480 / 24 = 240 - 20 = 220.
		assertEquals(H / 2 - H / 24, (int) get("image1Left"));
		List<AquariumObject> left = get("fishes");
		// The last left-moving fish waits at the new width, 480, not at the old W.
		assertEquals(H, left.get(left.size() - 1).getX(), 0);
	}

	@Test
	public void touchedFishEscapesFromTheTouch() throws Exception {
		prefs.edit().putString("fish_direction", "1").putInt("fishnumber", 1).commit();
		start();
		AquariumObject fish = first("fishesRight");
		// Waits up to 100 frames of 30 ms for the fish to enter the screen.
		for (int i = 0; i < 100 && !onScreen(fish); i++)
			idle(30);
		// Touches 10 px right of and below the centre, a distance of about 14.1 px.
		float x = centre(fish)[0] + 10, y = centre(fish)[1] + 10;
		touch(x, y);
		assertTrue(fish.isTouched());
		float distance = (float) Math.hypot(centre(fish)[0] - x, centre(fish)[1] - y);
		idle(30);
		// After one 30 ms step the fish must be more than 5 px farther from the touch point.
		assertTrue(Math.hypot(centre(fish)[0] - x, centre(fish)[1] - y) > distance + 5);
	}

	@Test
	public void touchMarksOnlyObjectsWithin80PxAndNothingWhenOff() throws Exception {
		// 100 fish and 100 bubbles, with touch handling for both switched off.
		prefs.edit().putInt("fishnumber", 100).putInt("bubblenumber", 100)
				.putBoolean("touchfish", false).putBoolean("touchbubble", false).commit();
		start();
		idle(3000);
		AquariumObject target = first("bubbles");
		float x = centre(target)[0] + 50, y = centre(target)[1] - 50;
		touch(x, y);
		// With touch handling off, even a point 50 px from the bubble's centre on each axis leaves
		// it unmarked.
		assertFalse(target.isTouched());

		prefs.edit().putBoolean("touchfish", true).putBoolean("touchbubble", true).commit();
		// No idle has run since the first touch, so every object is still where it was when it is
		// marked.
		touch(x, y);
		assertTrue(target.isTouched());
		for (String list : new String[] {"fishes", "fishesRight", "bubbles"})
			for (AquariumObject o : this.<List<AquariumObject>>get(list)) {
				float[] c = centre(o);
				// The touch area is a square, not a circle: a centre at (x + 80, y - 80) is marked
				// and one at (x + 81, y) is not. A centre whose x equals the touch x exactly is
				// expected unmarked.
				assertEquals(Math.abs(c[0] - x) <= 80 && Math.abs(c[1] - y) <= 80 && c[0] != x, o.isTouched());
			}
	}

	@Test
	public void spawnsTheSelectedKinds() throws Exception {
		prefs.edit().putStringSet("selectedleft", new HashSet<>(Arrays.asList("All", "Fish3")))
				.putStringSet("selectedright", new HashSet<>()).putInt("fishsize", 3).commit();
		start();
		List<AquariumObject> left = get("fishes");
		// The "All" and "Fish3" selections are expected to give two left fish, the second drawn
		// with fish_left_3. The empty right set gives no right fish.
		assertEquals(2, left.size());
		Bitmap fish3 = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.fish_left_3);
		assertEquals(centrePixel(fish3), centrePixel(left.get(1).getBitmap()));
		assertTrue(this.<List<?>>get("fishesRight").isEmpty());
	}

	@Test
	public void directionSwitchMovesAndDrawsLeftRightOrBoth() throws Exception {
		start();
		// One engine runs through all three values, each after 300 ms of frames: 0 moves only the
		// left list, 1 only the right list, 2 both.
		for (int direction = 0; direction < 3; direction++) {
			prefs.edit().putString("fish_direction", String.valueOf(direction)).commit();
			idle(300);
			AquariumObject left = first("fishes"), right = first("fishesRight");
			assertEquals(direction != 1, left.getX() < W);
			assertEquals(direction != 0, right.getX() > -right.getBitmap().getWidth());
		}
	}

	@Test
	public void fishLeavingTheScreenComesBack() throws Exception {
		prefs.edit().putString("fish_direction", "1").putInt("fishnumber", 1).commit();
		start();
		AquariumObject fish = first("fishesRight");
		float x = fish.getX();
		// The fish moves right, so its x only drops when it wraps. The loop follows it for up to
		// 500 frames until that happens.
		for (int i = 0; i < 500 && fish.getX() >= x; i++) {
			x = fish.getX();
			idle(30);
		}
		// A wrapped fish re-enters from just off the left edge, at a height inside the screen.
		assertTrue(fish.getX() < 0);
		assertTrue(fish.getY() >= 0 && fish.getY() < H);
	}
}

/*
 * Drives a full app start under Robolectric and saves two PNG screenshots. start registers the
 * media store provider and writes any pref.* system properties before the launcher activity is
 * built, so it reads them at creation. It renders the launcher's decor view into a bitmap, then
 * builds the wallpaper engine on a fake surface whose canvas draws into a second bitmap,
 * optionally feeding it one touch. Time only moves when idle advances the main looper, so every
 * step that animates is followed by an idle.
 */
package galsavio.my_photo_aquarium_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import mediastore.MediaStoreProvider;

/**
 * The app's start under Robolectric, its host here: registers the device's media store, launches
 * the launcher activity as a device would (application class first), then creates the live
 * wallpaper's engine as the wallpaper host would, and writes PNGs of both under target/.
 * Settings may be stored first with -Dpref.KEY=VALUE (true/false, a number for the seek bars,
 * a comma list for the fish lists, else text); -Dtouch=X,Y touches the wallpaper there.
 * Run by the README's start command; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Registered first, under the media authority, so any media query made during startup
		// finds a provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		storeSettings();
		LunchSettings launcher = Robolectric.buildActivity(LunchSettings.class).setup().get();
		// One simulated second, in ten 100 ms steps, lets posted work and startup animations run.
		idle(1000);
		View screen = launcher.getWindow().getDecorView();
		// No frame is drawn to a real surface here, so the views' drawing time is set to now, as
		// the next frame would, for running animations to be drawn at their current state.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(screen);
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		drawingTime.setLong(info, SystemClock.uptimeMillis());
		// Sized from the decor view after layout; a zero size would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		writePng(shot, "target/launcher.png");

		// Same size as the launcher shot, and the engine is told this size for its surface.
		Bitmap wallpaper = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		WallpaperService.Engine engine = startEngine(wallpaper);
		idle(2000);
		String touch = System.getProperty("touch");
		if (touch != null) {
			// Expects "X,Y" with both parts as floats: -Dtouch=300,500 gives a down event at (300,
			// 500), and a value without a comma throws.
			String[] xy = touch.split(",");
			long now = SystemClock.uptimeMillis();
			// Only a down event is sent; the final 0 is the meta state.
			engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
					Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
			idle(1000);
		}
		// Written after the idle, so it holds the frame drawn after the touch, if there was one.
		writePng(wallpaper, "target/wallpaper.png");
	}

	/** Creates the wallpaper's engine as the host does, on a surface that draws into screen. */
	static WallpaperService.Engine startEngine(Bitmap screen) throws Exception {
		// setupService runs the service's create step before the engine is made.
		WallpaperService.Engine engine = Robolectric.setupService(LeafFallingService.class).onCreateEngine();
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// lockCanvas returns a new canvas over the bitmap each time, so every frame the engine
		// draws lands in screen; posting does nothing because the bitmap already holds the
		// drawing.
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		// The host allows drawing once the surface is its own.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		// The calls follow the host's order: create, surface created, surface changed with the
		// bitmap's size, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void storeSettings() {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (String name : System.getProperties().stringPropertyNames()) {
			if (!name.startsWith("pref.")) {
				continue;
			}
			// Drops the five-character prefix "pref.", so pref.speed=5 gives the key speed and the
			// value 5.
			String key = name.substring(5), value = System.getProperty(name);
			// Order matters: booleans first, then digit-only values as ints, then comma lists for
			// keys starting with "selected", then plain strings.
			if (value.equals("true") || value.equals("false")) {
				editor.putBoolean(key, Boolean.parseBoolean(value));
			} else if (value.matches("\\d+") && !key.matches("back_ground|double_frame|.*_direction|bubble_selection")) {
				editor.putInt(key, Integer.parseInt(value));
			} else if (key.startsWith("selected")) {
				editor.putStringSet(key, new HashSet<>(Arrays.asList(value.split(","))));
			} else {
				editor.putString(key, value);
			}
		}
		// commit writes synchronously, so the values are stored before the activity starts.
		editor.commit();
	}

	private static void idle(long ms) throws InterruptedException {
		// Each pass advances the main looper by 100 ms of simulated time, and the short real sleep
		// lets work on other threads finish and post back; for example, 1000 gives ten passes.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void writePng(Bitmap bitmap, String path) throws Exception {
		// Relative path: the target directory must already exist, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}

package galsavio.my_photo_aquarium_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * The app's start under Robolectric, its host here: registers the device's media store, launches
 * the launcher activity as a device would (application class first) and writes PNGs of what the
 * screen shows under target/. Run by the README's start command; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		LunchSettings launcher = Robolectric.buildActivity(LunchSettings.class).setup().get();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		writePng(launcher.getWindow().getDecorView(), "target/launcher.png");
	}

	static void writePng(View view, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}

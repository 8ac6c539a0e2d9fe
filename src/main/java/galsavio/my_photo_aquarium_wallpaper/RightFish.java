/*
 * Swims a fish right by speed on each move, animates it as moves grows, and brings it back past
 * the left edge.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.graphics.Bitmap;

/**
 * A fish facing and swimming right: it enters at the left edge and, once off the screen, comes
 * back there at a new height. Its two bitmaps take turns as a swim animation.
 */
class RightFish extends AquariumObject {

	RightFish(Bitmap bitmap, Bitmap altBitmap, int screenHeight, int screenWidth, int size) {
		super(screenHeight, screenWidth, size, bitmap, altBitmap);
		comeBack();
	}

	void move() {
		x += speed;
		moves++;
		if (isOffScreen())
			comeBack();
	}

	private void comeBack() {
		// Set one full bitmap width left of zero, so the fish starts wholly hidden and slides in.
		x = -getBitmap().getWidth();
		y = randomY();
	}
}

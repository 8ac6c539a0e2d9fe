/*
 * Moves a bubble one step in the chosen direction on each call, and places it back on the screen
 * once it has fully left.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.graphics.Bitmap;

/**
 * A bubble. It starts below the bottom edge; off the screen, it comes back at the edge it
 * enters from in the direction it moves.
 */
class Bubble extends AquariumObject {

	Bubble(Bitmap bitmap, int screenHeight, int screenWidth, int size) {
		super(screenHeight, screenWidth, size, bitmap);
		x = randomX();
		// For a sideways direction, the first move finds the bubble off the screen and places it
		// at its entry edge.
		y = screenHeight;
	}

	/** bubble_direction: 0 drifts left, 1 drifts right, 2 rises from the bottom. */
	void move(int direction) {
		if (direction == 0)
			x -= speed;
		else if (direction == 1)
			x += speed;
		else
			y -= speed;
		if (isOffScreen()) {
			if (direction == 0) {
				x = screenWidth;
				y = randomY();
			} else if (direction == 1) {
				x = -getBitmap().getWidth();
				y = randomY();
			} else {
				x = randomX();
				y = screenHeight;
			}
		}
	}
}

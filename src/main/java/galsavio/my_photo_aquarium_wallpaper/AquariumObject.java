/*
 * Gives fish and bubbles their shared state: the constructor scales the bitmaps once, subclasses
 * set x and y and advance moves, and getBitmap picks the current frame, whose size escape, draw
 * and isOffScreen all read. A touch handler sets touched and calls escape until escape clears the
 * flag; every object shares one Random.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * What fish and bubbles share: bitmaps scaled by the size setting, a position on the screen, a
 * speed, and the touch flag with which an object escapes from a touch.
 */
abstract class AquariumObject {

	static final Random random = new Random();
	// An escaping object stops fleeing once its centre is this far from the touch.
	private static final float ESCAPE_DISTANCE = 300;
	private static final int ESCAPE_FACTOR = 3;
	// Moves per animation frame.
	private static final int FRAME_MOVES = 4;

	final int screenHeight, screenWidth;
	private final Bitmap[] frames;
	int moves;
	float x, y, speed;
	private boolean touched;

	/**
	 * size 0 picks one of the others at random; 1 (small) is half the bitmap, 2 (medium) three
	 * quarters, 3 (big) the bitmap as decoded. Several bitmaps take turns as an animation.
	 */
	AquariumObject(int screenHeight, int screenWidth, int size, Bitmap... bitmaps) {
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		if (size == 0)
			size = random.nextInt(3) + 1;
		// Sizes 1, 2 and 3 give scales 0.5, 0.75 and 1.0; for example a 200x100 bitmap at size 2
		// becomes 150x75.
		float scale = (size + 1) / 4f;
		frames = new Bitmap[bitmaps.length];
		// Math.max keeps each side at least one pixel, because createScaledBitmap rejects a zero
		// size.
		for (int i = 0; i < bitmaps.length; i++)
			frames[i] = Bitmap.createScaledBitmap(bitmaps[i],
					Math.max(1, Math.round(bitmaps[i].getWidth() * scale)),
					Math.max(1, Math.round(bitmaps[i].getHeight() * scale)), true);
		// Fixed for the object's life: 2 to 5 pixels per move.
		speed = 2 + random.nextInt(4);
	}

	/** Moves ESCAPE_FACTOR times faster, straight away from the touch, until far or off screen. */
	void escape(float touchX, float touchY) {
		// Points from the touch to the bitmap's centre. For example an offset of (30, 40) is 50
		// away, so at speed 4 the object steps (7.2, 9.6).
		float dx = x + getBitmap().getWidth() / 2f - touchX;
		float dy = y + getBitmap().getHeight() / 2f - touchY;
		float distance = (float) Math.hypot(dx, dy);
		x += dx / distance * speed * ESCAPE_FACTOR;
		y += dy / distance * speed * ESCAPE_FACTOR;
		// Escaping counts as a move too, so the animation keeps playing while the object flees.
		moves++;
		// The next move() brings an object that fled off the screen back.
		if (distance > ESCAPE_DISTANCE || isOffScreen())
			touched = false;
	}

	void draw(Canvas canvas, Paint paint) {
		canvas.drawBitmap(getBitmap(), x, y, paint);
	}

	boolean isOffScreen() {
		// True only when the bitmap has wholly passed an edge, not when it just overlaps one.
		return x + getBitmap().getWidth() <= 0 || x >= screenWidth
				|| y + getBitmap().getHeight() <= 0 || y >= screenHeight;
	}

	/** A random x or y that keeps the whole bitmap on the screen where it fits. */
	float randomX() {
		// nextInt needs a positive bound, so a bitmap wider than the screen always gets 0.
		return random.nextInt(Math.max(1, screenWidth - getBitmap().getWidth()));
	}

	float randomY() {
		return random.nextInt(Math.max(1, screenHeight - getBitmap().getHeight()));
	}

	float getX() {
		return x;
	}

	float getY() {
		return y;
	}

	Bitmap getBitmap() {
		// With two frames, moves 0 to 3 show the first frame, 4 to 7 the second, and 8 the first
		// again.
		return frames[moves / FRAME_MOVES % frames.length];
	}

	boolean isTouched() {
		return touched;
	}

	void setTouched(boolean touched) {
		this.touched = touched;
	}
}

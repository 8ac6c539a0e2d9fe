/*
 * Models one crop window. A caller finds the handle under a touch with hitTest, then passes drag
 * distances to resize, which edits bounds in image pixels, clamps them to imageRect and recomputes
 * rect for drawing. matrix must match the image matrix shown on screen for rect to line up with
 * the picture.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop rectangle over an image. bounds is in image coordinates, rect is bounds mapped through
 * matrix (image to view) and is what gets drawn and hit-tested.
 */
public class CropWindow {
	/**
	 * In the code here, mode only decides how thick draw makes the outline.
	 */
	public enum Mode {
		None, Move, Grow
	}

	// hitTest results: 1 outside, 32 the body, otherwise a mix of the edge bits.
	static final int OUTSIDE = 1, LEFT = 2, RIGHT = 4, TOP = 8, BOTTOM = 16, MOVE = 32;
	// How near an edge (view pixels) a touch grabs it; also the smallest window side.
	private static final float TOUCH = 20F;

	/**
	 * In view pixels and rounded; updateBounds keeps it in step with bounds.
	 */
	Rect rect = new Rect();
	RectF bounds;
	Matrix matrix;
	boolean fitOnLayout;

	private final View view;
	private final RectF imageRect;
	private final float aspect;
	private boolean focused, locked;
	private Mode mode = Mode.None;
	private final Paint dimPaint = new Paint();
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** aspect is width / height to keep, or 0 for a free window. */
	public CropWindow(View view, Matrix matrix, RectF imageRect, RectF bounds,
			float aspect) {
		this.view = view;
		// Copied, so later changes to the caller's matrix don't shift this window.
		this.matrix = new Matrix(matrix);
		this.imageRect = imageRect;
		this.bounds = bounds;
		this.aspect = aspect;
		dimPaint.setColor(0x88000000);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
		updateBounds();
	}

	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		view.invalidate();
	}

	/** Recomputes rect from bounds through matrix. */
	public void updateBounds() {
		RectF r = new RectF(bounds);
		matrix.mapRect(r);
		r.round(rect);
	}

	/** 1 when (x, y) is outside, the touched edges' bits near an edge, 32 inside the body. */
	public int hitTest(float x, float y) {
		if (locked)
			return OUTSIDE;
		// An edge can be grabbed only within TOUCH of the rectangle along the other axis.
		boolean inX = x > rect.left - TOUCH && x < rect.right + TOUCH;
		boolean inY = y > rect.top - TOUCH && y < rect.bottom + TOUCH;
		int edges = 0;
		// Left is tried before right and top before bottom, so in a window narrower or shorter
		// than 40 pixels the left or top edge wins, and at most two edge bits are ever set.
		if (inY && Math.abs(x - rect.left) < TOUCH)
			edges |= LEFT;
		else if (inY && Math.abs(x - rect.right) < TOUCH)
			edges |= RIGHT;
		if (inX && Math.abs(y - rect.top) < TOUCH)
			edges |= TOP;
		else if (inX && Math.abs(y - rect.bottom) < TOUCH)
			edges |= BOTTOM;
		// For example, with rect (100, 100, 300, 300), a touch at (105, 200) gives LEFT 2, (95,
		// 95) gives LEFT|TOP 10, (200, 200) gives MOVE 32 and (50, 200) gives 1.
		if (edges == 0 && rect.contains((int) x, (int) y))
			edges = MOVE;
		return edges == 0 ? OUTSIDE : edges;
	}

	/**
	 * Moves the window (handle 32) or drags the handle's edges by the view distance (dx, dy),
	 * keeping the aspect when one is set and the window inside the image.
	 */
	public void resize(int handle, float dx, float dy) {
		if (handle == OUTSIDE || locked)
			return;
		float[] values = new float[9];
		matrix.getValues(values);
		// The x scale converts both axes, and deltas ignore translation: a 10-pixel drag at scale
		// 2 moves 5 image pixels.
		float scale = values[Matrix.MSCALE_X];
		dx /= scale;
		dy /= scale;
		// Dividing TOUCH by the scale keeps the smallest side at TOUCH view pixels at any zoom.
		if (handle == MOVE)
			bounds.offset(dx, dy);
		else
			grow(handle, dx, dy, TOUCH / scale);
		// Shifts bounds back inside imageRect: a left edge at -5 gives offX +5, and a right edge 8
		// past the image gives -8.
		float offX = Math.max(0, imageRect.left - bounds.left)
				+ Math.min(0, imageRect.right - bounds.right);
		float offY = Math.max(0, imageRect.top - bounds.top)
				+ Math.min(0, imageRect.bottom - bounds.bottom);
		bounds.offset(offX, offY);
		updateBounds();
		view.invalidate();
	}

	// The edge opposite a dragged one stays put; an axis with no dragged edge keeps its centre.
	private void grow(int edges, float dx, float dy, float min) {
		boolean horizontal = (edges & (LEFT | RIGHT)) != 0;
		boolean vertical = (edges & (TOP | BOTTOM)) != 0;
		// For example, dragging RIGHT by dx 20 on (100, 100, 300, 200) makes w 220 while h stays
		// 100.
		float w = bounds.width() + ((edges & LEFT) != 0 ? -dx : (edges & RIGHT) != 0 ? dx : 0);
		float h = bounds.height() + ((edges & TOP) != 0 ? -dy : (edges & BOTTOM) != 0 ? dy : 0);
		w = Math.max(w, min);
		h = Math.max(h, min);
		if (aspect > 0) {
			// The dragged axis sets the size; on a corner the larger drag sets it, and width wins
			// a tie.
			if (horizontal && (!vertical || Math.abs(dx) >= Math.abs(dy)))
				h = w / aspect;
			else
				w = h * aspect;
		}
		// Caps the size to the image and re-derives the other side so the aspect holds; the height
		// cap comes last and can shrink the width again.
		if (w > imageRect.width()) {
			w = imageRect.width();
			if (aspect > 0)
				h = w / aspect;
		}
		if (h > imageRect.height()) {
			h = imageRect.height();
			if (aspect > 0)
				w = h * aspect;
		}
		// Continuing the example, a free window becomes (100, 100, 320, 200); with aspect 2, h is
		// 110 and the kept centre gives (100, 95, 320, 205).
		float left = (edges & LEFT) != 0 ? bounds.right - w
				: (edges & RIGHT) != 0 ? bounds.left : bounds.centerX() - w / 2;
		float top = (edges & TOP) != 0 ? bounds.bottom - h
				: (edges & BOTTOM) != 0 ? bounds.top : bounds.centerY() - h / 2;
		bounds.set(left, top, left + w, top + h);
	}

	/** Draws the outline, thicker while moving or growing, and dims the rest when focused. */
	public void draw(Canvas canvas) {
		// Dims four bands around rect: full-width strips above and below it, then the two sides
		// between its top and bottom, so no area is dimmed twice.
		if (focused) {
			int w = view.getWidth(), h = view.getHeight();
			canvas.drawRect(0, 0, w, rect.top, dimPaint);
			canvas.drawRect(0, rect.bottom, w, h, dimPaint);
			canvas.drawRect(0, rect.top, rect.left, rect.bottom, dimPaint);
			canvas.drawRect(rect.right, rect.top, w, rect.bottom, dimPaint);
		}
		outlinePaint.setStrokeWidth(mode == Mode.None ? 2F : 4F);
		canvas.drawRect(rect, outlinePaint);
	}
}

/*
 * Shows an image with crop windows drawn over it that can be moved, resized and selected by touch.
 * Pan and zoom callbacks from the parent view copy the image's movement into each window's matrix,
 * and layout resyncs them. Touch handling reads two flags from the hosting CropImage activity. In
 * select mode, a tap focuses one window, and release picks it and locks the rest. Otherwise a drag
 * moves or grows the window under the finger. After a window changes, zoomToFit and keepInBounds
 * zoom toward it and pan the image so the window stays within the image edges.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ZoomImageView {
	/**
	 * Windows are drawn in list order. Hit tests scan in the same order, so an earlier window
	 * takes a touch where windows overlap.
	 */
	ArrayList<CropWindow> cropWindows = new ArrayList<CropWindow>();
	/**
	 * Drag state is set on ACTION_DOWN: the window and handle that were hit, and the last touch
	 * point. Each move then applies only the change since the previous event.
	 */
	CropWindow activeWindow = null;
	int activeHandle;
	float lastX, lastY;
	private Context activity;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
	}

	/**
	 * Aims for a scale at which the window fills 60% of the view's tighter dimension, never below
	 * 1. It zooms only if that differs from the current scale by more than 10% of the new scale.
	 * Example: a 1000x1600 view, a 500x400 window and scale 1.5 give min(2, 4) * 0.6 * 1.5 = 1.8.
	 * The difference is 0.3 / 1.8 = 0.17, so zoomTo is called with the window centre, mapped
	 * through the image matrix.
	 */
	private void zoomToFit(CropWindow cropWindow) {
		Rect srcRect = cropWindow.rect;
		float width = srcRect.width();
		float height = srcRect.height();

		float scaleWidth = getWidth() / width;
		float scaleHeight = getHeight() / height;
		float minScale = 0.6F * Math.min(scaleWidth, scaleHeight);
		float newScaleFactor = Math.max(1F, minScale * getScale());
		float scaleDiff = Math.abs(newScaleFactor - getScale()) / newScaleFactor;

		if (scaleDiff > 0.1) {
			float[] center = { cropWindow.bounds.centerX(),
					cropWindow.bounds.centerY() };
			getImageMatrix().mapPoints(center);
			zoomTo(newScaleFactor, center[0], center[1], 300F);
		}

		// Runs whether or not a zoom was started.
		keepInBounds(cropWindow);
	}

	/**
	 * Pans by how far the window's rect goes past the image edges. On each axis the left or top
	 * overshoot takes priority, and the right or bottom overshoot is used only when that is zero.
	 * Example: imageLeft 0 and rect.left -20 give xOffset 20. With rect.left inside and rect.right
	 * 1050 past imageRight 1000, xOffset is -50.
	 */
	private void keepInBounds(CropWindow cropWindow) {
		Rect srcRect = cropWindow.rect;
		int xOffset = Math.max(0, imageLeft - srcRect.left);
		int negativeXOffset = Math.min(0, imageRight - srcRect.right);
		int yOffset = Math.max(0, imageTop - srcRect.top);
		int negativeYOffset = Math.min(0, imageBottom - srcRect.bottom);

		if (xOffset == 0)
			xOffset = negativeXOffset;
		if (yOffset == 0)
			yOffset = negativeYOffset;

		if (xOffset != 0 || yOffset != 0) {
			panBy(xOffset, yOffset);
		}
	}

	/**
	 * Clears focus on every window, then focuses only the first window in list order whose hit
	 * test isn't OUTSIDE, and redraws. A touch outside all windows leaves none focused.
	 */
	private void selectWindowAt(MotionEvent e) {

		for (int k = 0; k < cropWindows.size(); k++) {
			CropWindow win = cropWindows.get(k);
			win.setFocus(false);
			win.updateBounds();
		}

		for (int k = 0; k < cropWindows.size(); k++) {
			CropWindow win = cropWindows.get(k);
			if (win.hitTest(e.getX(), e.getY()) != CropWindow.OUTSIDE) {
				if (!win.isFocused()) {
					win.setFocus(true);
					win.updateBounds();
				}
				break;
			}
			
		}

		invalidate();
	}

	@Override
	protected void onPan(float dx, float dy) {
		super.onPan(dx, dy);

		// Each window moves by the same delta, so it stays over the same part of the image.
		for (int k = 0; k < cropWindows.size(); k++) {
			CropWindow win = cropWindows.get(k);
			win.matrix.postTranslate(dx, dy);
			win.updateBounds();
		}
	}

	@Override
	protected void onZoom(float factor, float x, float y) {
		super.onZoom(factor, x, y);

		// Each window takes a copy of the image matrix instead of applying the factor itself, so
		// windows match the image again after every zoom step.
		for (CropWindow win : cropWindows) {
			win.matrix.set(getImageMatrix());
			win.updateBounds();
		}
	}

	public void addWindow(CropWindow window) {
		cropWindows.add(window);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < cropWindows.size(); i++) {
			CropWindow window = cropWindows.get(i);
			window.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// No resync or fit happens while SourceHolder has no source.
		if (SourceHolder.getSource() != null) {
			// Re-sync each crop window with the image matrix
			for (CropWindow win : cropWindows) {
				win.matrix.set(getImageMatrix());
				win.updateBounds();

				if (win.fitOnLayout) {
					zoomToFit(win);
				}
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Requires the context to be a CropImage. While it is locked, events are not consumed.
		if (((CropImage) activity).locked)
			return false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:

			// On release in select mode, the focused window becomes the activity's selectedWindow
			// and every other window is locked. The view then zooms to the chosen window and
			// leaves select mode. The early return skips the recentering below.
			if (((CropImage) activity).selectMode) {
				for (int i = 0; i < cropWindows.size(); i++) {
					CropWindow win = cropWindows.get(i);
					if (win.isFocused()) {
						((CropImage) activity).selectedWindow = win;

						for (int k = 0; k < cropWindows.size(); k++) {
							if (k != i) {
								CropWindow other = cropWindows.get(k);
								other.setLocked(true);
							}
						}

						zoomToFit(win);
						((CropImage) activity).selectMode = false;
						return true;
					}
				}
			} else if (activeWindow != null) {
				zoomToFit(activeWindow);
				activeWindow.setMode(CropWindow.Mode.None);
			}

			activeWindow = null;
			break;
		case MotionEvent.ACTION_DOWN:
			if (!((CropImage) activity).selectMode) {

				for (int i = 0; i < cropWindows.size(); i++) {
					CropWindow win = cropWindows.get(i);
					int hitHandle = win.hitTest(e.getX(), e.getY());
					if (hitHandle != CropWindow.OUTSIDE) {
						activeHandle = hitHandle;
						activeWindow = win;
						lastX = e.getX();
						lastY = e.getY();
						// Only the first window hit takes the gesture. The body starts a move; an
						// edge starts a grow.
						activeWindow
								.setMode((hitHandle == CropWindow.MOVE) ? CropWindow.Mode.Move
										: CropWindow.Mode.Grow);
						break;
					}
				}
			} else {
				selectWindowAt(e);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!((CropImage) activity).selectMode) {
				if (activeWindow != null) {
					// Applies only the movement since the last event, records this point, then
					// pulls the window back inside the image.
					activeWindow.resize(activeHandle, e.getX() - lastX,
							e.getY() - lastY);
					lastX = e.getX();
					lastY = e.getY();
					keepInBounds(activeWindow);
				}
			} else {
				selectWindowAt(e);
			}
			break;
		}

		// Recenters the image after each release that gets here, and during drags only while the
		// scale is exactly 1.
		if (e.getAction() == MotionEvent.ACTION_UP
				|| (e.getAction() == MotionEvent.ACTION_MOVE && getScale() == 1.0F)) {
			centerImage(true, true);
		}

		return true;
	}
}

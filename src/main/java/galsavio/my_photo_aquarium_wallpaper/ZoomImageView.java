/*
 * Keeps two matrices: baseMatrix fits the drawable into the view and is rebuilt on each new bitmap
 * or layout, while suppMatrix holds the user's zoom and pan. Every change goes through
 * applyMatrix, which shows base followed by supp, so zoom and pan survive a relayout. Subclasses
 * react through onZoom and onPan.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view (scale 1) and lets subclasses zoom and pan it.
 * The shown matrix is the fitting matrix followed by the zoom/pan matrix.
 */
public class ZoomImageView extends ImageView {
	// The view's own visible edges (0, 0, its width, its height), which a subclass keeps its
	// content inside.
	protected int imageLeft, imageTop, imageRight, imageBottom;

	private final Matrix baseMatrix = new Matrix();
	/**
	 * Reset by setImageBitmap, so a new image starts fitted.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		suppMatrix.reset();
		fitToView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		imageRight = right - left;
		imageBottom = bottom - top;
		// Fitting waits for layout, because fitToView needs a view size above zero.
		fitToView();
	}

	/** The zoom relative to the fitted image; 1 means fitted. */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Zooms to the given scale around the view point (x, y). The change is applied at once. */
	public void zoomTo(float scale, float x, float y, float durationMs) {
		// For example, going from scale 2 to 3 gives factor 1.5, applied around (x, y) so that
		// point stays in place.
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, x, y);
		suppMatrix.getValues(values);
		// Writes the exact target scale back, so repeated zooms don't drift through rounding.
		values[Matrix.MSCALE_X] = scale;
		values[Matrix.MSCALE_Y] = scale;
		suppMatrix.setValues(values);
		applyMatrix();
		onZoom(factor, x, y);
	}

	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
		onPan(dx, dy);
	}

	/**
	 * Along each asked axis, centres an image smaller than the view, or pans a larger one so it
	 * leaves no gap at either edge.
	 */
	public void centerImage(boolean horizontal, boolean vertical) {
		RectF r = imageRect();
		if (r == null)
			return;
		float dx = horizontal ? centerOffset(r.left, r.right, getWidth()) : 0;
		float dy = vertical ? centerOffset(r.top, r.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0)
			panBy(dx, dy);
	}

	private static float centerOffset(float start, float end, int size) {
		// For example, in a view 1000 wide, an image from 100 to 700 gets +100, which centres it
		// at 200 to 800.
		if (end - start < size)
			return (size - (end - start)) / 2 - start;
		// For a larger image, one from 50 to 1250 gets -50, and one from -300 to 900 gets +100.
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	/** Called after the image has been panned by (dx, dy). */
	protected void onPan(float dx, float dy) {
	}

	/** Called after the image has been zoomed by factor around (x, y). */
	protected void onZoom(float factor, float x, float y) {
	}

	private void fitToView() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0)
			return;
		// CENTER keeps the aspect ratio and centres the image, leaving empty bands on one axis.
		baseMatrix.setRectToRect(
				new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()),
				Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies supp after base, so supp works in view pixels.
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		if (d == null)
			return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Where the drawable currently sits, in view pixels.
		displayMatrix.mapRect(r);
		return r;
	}
}

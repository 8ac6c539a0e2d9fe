/*
 * An ImageView that lets the user drag with one finger and pinch-zoom and rotate with two,
 * applying the result through an image matrix. Touch handling runs only while touchEnabled is
 * true: setImageBitmap turns it on and setImageResource turns it off. ACTION_DOWN and
 * ACTION_POINTER_DOWN snapshot the matrix into savedMatrix, and each ACTION_MOVE rebuilds the
 * matrix from that snapshot, so a gesture's transform replaces rather than accumulates. Two quick
 * taps show confirmDeleteDialog, and the hosting context must be a FramesActivity.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public boolean touchEnabled;
	long lastDownTime = 0;
	long lastUpTime = 0;
	/**
	 * Taps counted within the current pair: 0 before the first down, reset to 0 after the second.
	 */
	int tapCount = 0;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * DRAG after a single pointer goes down, ZOOM once a second pointer is added, NONE after any
	 * pointer lifts.
	 */
	int mode = NONE;

	// Remember some things for zooming
	float oldRotation = 0f;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDistance = 1f;
	/**
	 * Non-null only between a second pointer going down and a pointer lifting; rotation is applied
	 * only while it is set.
	 */
	float[] lastEvent = null;
	float currentRotation = 0;
	protected boolean hasImage = false;

	private void logEvent(MotionEvent event){

		String[] actionNames = new String[] {"DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?"};		

		// Masking with 0xff drops the pointer index bits, so 0x105, a second finger going down,
		// maps to 5, "POINTER_DOWN".
		String actionName = actionNames[event.getAction() & 0xff];

		for(int index = 0; index < event.getPointerCount(); index++){

			event.getPointerId(index);	
			event.getX(index);
			event.getY(index);

		}
	}

	/** Determine the space between the first two fingers */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Straight-line distance between pointers 0 and 1: fingers at (0,0) and (30,40) give 50.
		// The event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}



	// Calculate the degree to be rotated by.
	/**
	 * @param event
	 * @return Degrees
	 */	
	private float rotation(MotionEvent event) {
		// atan2 gives the angle of the line between the two fingers in the range -180 to 180
		// degrees; dx = 10 and dy = 10 give 45.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);	


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);	

		// Returns true even when disabled, so the view still consumes every touch.
		if(!touchEnabled) return true;
		logEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			lastEvent = null;

			// two taps within 300 ms open the dialog
			if(tapCount == 0) lastDownTime = System.currentTimeMillis();
			if(tapCount == 1) lastUpTime = System.currentTimeMillis();
			tapCount++;

			if(tapCount>1){
				tapCount = 0;	
			}

			if(Math.abs(lastUpTime - lastDownTime) < 300){
				lastDownTime = lastUpTime = tapCount = 0;				
				((FramesActivity) getContext()).confirmDeleteDialog.show();			
			}	

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			savedMatrix.set(matrix);
			midPoint(midPoint, event);
			mode = ZOOM;
			lastEvent = new float[4];
			lastEvent[0] = event.getX(0);
			lastEvent[1] = event.getX(1);
			lastEvent[2] = event.getY(0);
			lastEvent[3] = event.getY(1);
			oldRotation = rotation(event);				
			break;
		case MotionEvent.ACTION_POINTER_UP: 
			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_UP:

			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {

				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); 
			}
			else if (mode == ZOOM && event.getPointerCount() == 2) {
				float newDist = spacing(event);
				matrix.set(savedMatrix);
				// Below 10 px of finger spacing no scale is applied. Otherwise spacing grown from
				// 100 to 150 gives scale 1.5 about the initial midpoint.
				if (newDist > 10f) {
					float scale = newDist / oldDistance;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				if (lastEvent != null) {
					currentRotation = rotation(event);
					float delta = currentRotation - oldRotation;
					// Rotation pivots on the view centre, not the finger midpoint; an angle going
					// from 30 to 45 degrees since pointer down rotates by 15.
					matrix.postRotate(delta, getMeasuredWidth() / 2, getMeasuredHeight() / 2);					
				}				
			}			
			break;
		}

		// The matrix is re-applied on every handled event, including down and up, where it is
		// unchanged.
		setImageMatrix(matrix);

		invalidate();
		return true; // indicate event was handled
	}

	@Override
	public void setImageResource(int resId) {

		super.setImageResource(resId);

		// A resource image switches gestures off; hasImage records whether a bitmap is showing.
		hasImage = false;
		touchEnabled = false;


	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		super.setImageBitmap(bm);

		hasImage = true;
		touchEnabled = true;
	}
}

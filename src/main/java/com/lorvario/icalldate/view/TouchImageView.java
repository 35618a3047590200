/*
 * Keeps one Matrix that the image is drawn with and changes it in place. Pinch gestures scale it
 * around the fingers' focus point, and one-finger moves shift it by the distance since the last
 * event. Each change adds to all the changes before it.
 */
package com.lorvario.icalldate.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** A picture shown large: two fingers zoom it, one finger moves it. */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		// The MATRIX scale type makes the view draw through setImageMatrix; with any other scale
		// type the matrix would be ignored.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Panning is skipped while a scale gesture runs or while more than one finger is down, so
		// a pinch does not also drag the picture.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Every event records its position, the down event included, so the first move measures
		// from where the finger landed.
		lastX = event.getX();
		lastY = event.getY();
		// Returning true keeps the view receiving the rest of the gesture after the down event.
		return true;
	}
}

package com.fennera.ghostcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * One ghost overlay on the photo. One finger drags it, two fingers scale it by their spread and
 * turn it by their angle. A touch that starts off the bitmap is left to the views below.
 */
public class SandboxView extends View
{
	private final Bitmap bitmap;
	private final int selectedCategory;
	private final Matrix matrix = new Matrix();
	private float lastX, lastY, lastSpread, lastAngle;

	public SandboxView(Context context, Bitmap bitmap, int selectedCategory) {
		super(context);
		this.bitmap = bitmap;
		this.selectedCategory = selectedCategory;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getSelectedCategory() {
		return selectedCategory;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The touch point taken back into the bitmap's own coordinates.
			float[] point = { event.getX(), event.getY() };
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			inverse.mapPoints(point);
			if (point[0] < 0 || point[1] < 0 || point[0] >= bitmap.getWidth() || point[1] >= bitmap.getHeight())
				return false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpread = spread(event);
			lastAngle = angle(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float spread = spread(event), angle = angle(event);
				float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
				matrix.postScale(spread / lastSpread, spread / lastSpread, midX, midY);
				matrix.postRotate(angle - lastAngle, midX, midY);
				lastSpread = spread;
				lastAngle = angle;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			invalidate();
			break;
		}
		// When a finger lifts, the drag goes on from the one that stays.
		int kept = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(kept);
		lastY = event.getY(kept);
		return true;
	}

	private static float spread(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}

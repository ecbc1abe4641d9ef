package com.bralazo.ssmanga;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one bitmap fitted to the view, through a matrix that adds the user's zoom and pan.
 */
class ImageViewTouchBase extends ImageView {
	private static final float ZOOM_STEP = 1.25f;

	/** The largest zoom; 1 is the page fitted to the view. */
	public float maxZoom = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet set) {
		super(context, set);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows the bitmap fitted to the view; with reset the zoom goes back to 1. */
	public void showBitmap(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			userMatrix.reset();
		}
		fit();
	}

	public float getScale() {
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public void zoomIn() {
		zoomTo(getScale() * ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomOut() {
		zoomTo(getScale() / ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms about the point (x, y) of the view, kept within 1 and maxZoom. */
	public void zoomTo(float scale, float x, float y) {
		float target = Math.max(1f, Math.min(maxZoom, scale));
		if (target == 1f) {
			userMatrix.reset();
		} else {
			float factor = target / getScale();
			userMatrix.postScale(factor, factor, x, y);
		}
		apply();
	}

	public void panBy(float dx, float dy) {
		userMatrix.postTranslate(dx, dy);
		apply();
	}

	public void clear() {
		setImageBitmap(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	private void fit() {
		baseMatrix.reset();
		Drawable page = getDrawable();
		if (page != null && page.getIntrinsicWidth() > 0 && getWidth() > 0 && getHeight() > 0) {
			float width = page.getIntrinsicWidth();
			float height = page.getIntrinsicHeight();
			float scale = Math.min(getWidth() / width, getHeight() / height);
			baseMatrix.setScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
		}
		apply();
	}

	private void apply() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(userMatrix);
		setImageMatrix(displayMatrix);
	}
}

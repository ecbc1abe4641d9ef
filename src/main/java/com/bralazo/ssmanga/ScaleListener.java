package com.bralazo.ssmanga;

import android.view.ScaleGestureDetector;

/**
 * A pinch zooms the page about its focus, within 1 and the view's maxZoom.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final ChaKanActivity activity;

	ScaleListener(ChaKanActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		ImageViewTouch view = activity.imageView;
		view.zoomTo(view.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		activity.updateZoomButtons();
		return true;
	}
}

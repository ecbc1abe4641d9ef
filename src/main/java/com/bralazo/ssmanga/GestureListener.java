package com.bralazo.ssmanga;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal fling turns the page; a scroll pans a zoomed page.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ChaKanActivity activity;

	GestureListener(ChaKanActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		// goToPage is 1-based: pageIndex + 2 is the next page, pageIndex the previous one.
		activity.goToPage(velocityX < 0 ? activity.pageIndex + 2 : activity.pageIndex);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (activity.imageView.getScale() <= 1) {
			return false;
		}
		activity.imageView.panBy(-distanceX, -distanceY);
		return true;
	}
}

/*
 * Image view that ChaKanActivity uses to show a page; both constructors only pass their arguments
 * to ImageViewTouchBase.
 */
package com.bralazo.ssmanga;

import android.content.Context;
import android.util.AttributeSet;

class ImageViewTouch extends ImageViewTouchBase {

	public ImageViewTouch(Context context) {
		super(context);
	}
	public ImageViewTouch(Context context, AttributeSet set) {
		super(context, set);
	}
}

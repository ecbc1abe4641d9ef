package com.bralazo.ssmanga;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the viewer's delayed hiding of its controls on the main thread.
 */
class HideHandler extends Handler {
	HideHandler() {
		super(Looper.getMainLooper());
	}
}

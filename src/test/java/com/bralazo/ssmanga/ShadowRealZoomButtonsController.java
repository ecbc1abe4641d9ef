package com.bralazo.ssmanga;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's own shadow of ZoomButtonsController, whose empty constructor breaks
 * setZoomSpeed and setVisible, so that the real class runs.
 */
@Implements(ZoomButtonsController.class)
public class ShadowRealZoomButtonsController {
}

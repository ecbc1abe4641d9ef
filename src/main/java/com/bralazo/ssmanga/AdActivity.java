package com.bralazo.ssmanga;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad host that the viewer extends. No ad service is reached here: adLayout is
 * the area where the banner would go, and it stays empty.
 */
public class AdActivity extends Activity {
	/** The LinearLayout R.id.widgets that would carry the banner. */
	protected LinearLayout adLayout;

	/** When the last page was shown, in milliseconds. */
	protected long lastPageTime;
}

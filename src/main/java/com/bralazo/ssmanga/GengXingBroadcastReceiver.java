/*
 * Forwards each broadcast it receives to UpdateService as a start-service intent that carries the
 * broadcast's extras.
 */
package com.bralazo.ssmanga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralazo.ssmanga.service.UpdateService;

public class GengXingBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent update = new Intent(context, UpdateService.class);
		update.putExtras(intent);
		context.startService(update);
	}
}

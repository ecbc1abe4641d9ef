package com.bralazo.ssmanga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralazo.ssmanga.service.UpdateService;

public class GengXingBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwards every extra of the broadcast to UpdateService unchanged.
		Intent intent2 = new Intent(context, UpdateService.class);
		intent2.putExtras(intent);
		context.startService(intent2);
	}
}

package com.dramelio.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.batch.android.Batch;

/**
 * Receives GCM messages and hands them to GcmIntentService, keeping the device awake until the
 * service calls completeWakefulIntent. Batch pushes are left to BatchPushReceiver.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Batch.Push.isBatchPush(intent))
			return;
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}

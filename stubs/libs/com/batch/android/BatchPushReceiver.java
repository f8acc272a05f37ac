// Stand-in for the Batch push SDK's BatchPushReceiver (not the real library): a BroadcastReceiver that does nothing itself; the app's subclass handles the push.
package com.batch.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatchPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

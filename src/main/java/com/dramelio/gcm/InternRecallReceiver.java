package com.dramelio.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dramelio.dramelio.R;
import com.dramelio.utils.Constants;

/**
 * Receives the in-app reminder ("com.dramelio.internrecall") that AlertDetailFragment sets with
 * AlarmManager, and shows a notification whose tap opens the alert through LaunchNotifActivity.
 */
public class InternRecallReceiver extends BroadcastReceiver {

	private String SOUND_PREF = "onAirSound";

	@Override
	public void onReceive(Context context, Intent intent) {
		int idAlert = intent.getIntExtra(Constants.ALERT_ID_EXTRA_INTENT, 0);
		int alertType = intent.getIntExtra(LaunchNotifActivity.EXTRA_ALERT_TYPE, 1);
		String description = intent.getStringExtra(Constants.ALERT_DESC_EXTRA_INTENT);

		// Same sound as the push notifications: the one chosen in the preferences, else the
		// bundled one.
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
		Uri sound;
		String uri_sound = prfs.getString(SOUND_PREF, "");
		if (uri_sound.equals(""))
			sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_notif);
		else
			sound = Uri.parse(uri_sound);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle(context.getString(R.string.app_name));
		mBuilder.setContentText(description);
		mBuilder.setSound(sound);
		mBuilder.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= 21)
			mBuilder.setColor(context.getResources().getColor(R.color.onair_pink));

		// LaunchNotifActivity stores the id for NavigationActivity, which then opens the alert.
		Intent notificationIntent = new Intent(context, LaunchNotifActivity.class);
		notificationIntent.putExtra(LaunchNotifActivity.EXTRAT_INTERN_RECALL_ALERT, String.valueOf(idAlert));
		notificationIntent.putExtra(LaunchNotifActivity.EXTRA_ALERT_TYPE, alertType);

		// One notification per alert, as for the pushes: the alert id is the request code and the
		// notification id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, idAlert, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		NotificationManager mNotifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifier.notify(idAlert, mBuilder.build());
	}
}

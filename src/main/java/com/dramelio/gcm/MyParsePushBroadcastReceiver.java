/*
 * Handles Parse pushes that Batch does not claim. It reads the "com.parse.Data" JSON into a
 * NotifAlert and posts a notification built the same way as in BatchPushReceiver: user-chosen or
 * bundled sound, an icon based on the API level, and a tap that opens LaunchNotifActivity with the
 * alert or member id. The superclass onReceive is never called, so Parse's own notification
 * handling does not run.
 */
package com.dramelio.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.batch.android.Batch;
import com.dramelio.entities.NotifAlert;
import com.dramelio.dramelio.R;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {
	/**
	 * This holds the same string as LaunchNotifActivity.EXTRAT_INTERN_RECALL_ALERT.
	 */
	public static String EXTRAT_INTERN_RECALL_ALERT = "EXTRAT_INTERN_RECALL_ALERT";
	private String SOUND_PREF = "onAirSound";
	private NotifAlert notifAlert;
	private Uri notifySound;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Batch pushes are skipped here because BatchPushReceiver handles them.
		if (!Batch.Push.isBatchPush(intent)) {
			notifAlert = new NotifAlert();

			Bundle data = intent.getExtras();

			// If the payload fails to parse, notifAlert remains the blank instance created above,
			// and the stack trace is printed.
			try {
				JSONObject obj = new JSONObject(data.getString("com.parse.Data"));

				notifAlert = new NotifAlert(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
			Uri sound;
			String uri_sound = prfs.getString(SOUND_PREF, "");
			if (uri_sound.equals(""))
				sound = Uri.parse("android.resource://" +
						context.getPackageName() + "/" + R.raw.sound_notif);
			else
				sound = Uri.parse(uri_sound);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentText(notifAlert.getAlert());
			mBuilder.setContentTitle(notifAlert.getTitle());
			mBuilder.setSound(sound);
			mBuilder.setAutoCancel(true);

			if (Build.VERSION.SDK_INT < 21)
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
			else {
				mBuilder.setSmallIcon(R.drawable.ic_mylogo);
				mBuilder.setColor(context.getResources().getColor(R.color.onair_pink));
			}

			Intent notificationIntent = new Intent(context, LaunchNotifActivity.class);

			// The alert id takes priority over the member id. Whichever is used must parse as a
			// decimal int, because it serves as both the request code and the notification id. A
			// repeat push with the same id replaces the shown notification and, through
			// FLAG_UPDATE_CURRENT, updates the extras of the existing PendingIntent.
			if (notifAlert.getIdAlert() != null && notifAlert.getIdAlert().length() > 0) {
				notificationIntent.putExtra(LaunchNotifActivity.EXTRA_ALERT, notifAlert.getIdAlert());

				notificationIntent.putExtra(LaunchNotifActivity.EXTRA_ALERT_TYPE, notifAlert.getAlert_type());
				notificationIntent.putExtra(LaunchNotifActivity.EXTRA_SUMMARY, notifAlert.is_summary());

				PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(notifAlert.getIdAlert()),
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(contentIntent);

				NotificationManager mNotifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifier.notify(Integer.valueOf(notifAlert.getIdAlert()), mBuilder.build());

			} else if (notifAlert.getIdMember() != null && notifAlert.getIdMember().length() > 0) {
				notificationIntent.putExtra(LaunchNotifActivity.EXTRA_MEMBER, notifAlert.getIdMember());

				PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(notifAlert.getIdMember()),
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(contentIntent);

				NotificationManager mNotifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifier.notify(Integer.valueOf(notifAlert.getIdMember()), mBuilder.build());
			}
		}
	}
}

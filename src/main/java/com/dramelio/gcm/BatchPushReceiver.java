/*
 * Handles pushes that the Batch SDK recognises as its own, filling a NotifAlert from the "msg",
 * "title" and "aps" extras. It posts a notification that plays the user's chosen sound, or the
 * bundled sound when none is chosen. Tapping it opens LaunchNotifActivity with either the alert id
 * (plus type and summary flag) or the member id. When neither id is non-empty, nothing is posted.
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

public class BatchPushReceiver extends com.batch.android.BatchPushReceiver {

	private NotifAlert notifAlert;
	/**
	 * This is the same preference key that GcmIntentService and MyParsePushBroadcastReceiver read,
	 * so a single user setting controls all three.
	 */
	private String SOUND_PREF = "onAirSound";

	// Your application receives push here.
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Batch.Push.isBatchPush(intent)) {
			notifAlert = new NotifAlert();

			Bundle data = intent.getExtras();
			notifAlert.alert = data.getString("msg");
			notifAlert.title = data.getString("title");

			notifAlert.addAps(data.getString("aps"));

			SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
			Uri sound;
			String uri_sound = prfs.getString(SOUND_PREF, "");
			// An absent preference reads as "", which selects the bundled raw sound_notif
			// resource. Any other value is parsed as a sound URI.
			if (uri_sound.equals(""))
				sound = Uri.parse("android.resource://" +
						context.getPackageName() + "/" + R.raw.sound_notif);
			else
				sound = Uri.parse(uri_sound);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentText(notifAlert.alert);
			mBuilder.setContentTitle(notifAlert.title);
			mBuilder.setSound(sound);
			mBuilder.setAutoCancel(true);

			// The icon set above is replaced on API 21 and later by ic_mylogo with a pink accent
			// colour.
			if (Build.VERSION.SDK_INT < 21)
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
			else {
				mBuilder.setSmallIcon(R.drawable.ic_mylogo);
				mBuilder.setColor(context.getResources().getColor(R.color.onair_pink));
			}

			Intent notificationIntent = new Intent(context, LaunchNotifActivity.class);

			// The alert id takes priority over the member id. The id must parse as a decimal int,
			// because it is used both as the PendingIntent request code and as the notification
			// id. A later push with the same id therefore replaces the shown notification, and
			// FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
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

/*
 * Turns a GCM message bundle into a notification in an IntentService worker, then releases the
 * wake lock that GcmBroadcastReceiver acquired. The message text comes from "m", the alert id from
 * "a" and a sound switch from "s". An "mp_message" key replaces the text and title. Tapping the
 * notification opens LaunchNotifActivity, carrying the alert id when one exists.
 */
package com.dramelio.gcm;

import android.app.IntentService;
import android.app.Notification;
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

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Log;

public class GcmIntentService extends IntentService {
	public static final String EXTRA_ALERT = "EXTRA_ALERT";
	private static final String TAG = "gcm";
	private NotificationManager mNotificationManager;
	private String SOUND_PREF = "onAirSound";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		gcm.getMessageType(intent);

		Log.e("GCM receveir", intent.getDataString());

		// With empty extras no notification is built, but the wake lock is still released below.
		if (!extras.isEmpty()) {  
			// has effect of unparcelling Bundle
			sendNotification(extras);
			Log.i(TAG, "Received: " + extras.toString());
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		String msg = extras.getString("m");

		String idAlert = extras.getString("a");
		// Sound and vibration defaults are applied only when "s" is absent or equals "1"; any
		// other value posts a silent notification.
		String son = "1";
		if (extras.getString("s") != null)
			son = extras.getString("s");

		Intent notificationIntent = new Intent(this, LaunchNotifActivity.class);

		if (idAlert != null && idAlert.length() > 0)
			notificationIntent.putExtra(LaunchNotifActivity.EXTRA_ALERT, idAlert);

		// "a", when given, must hold a decimal int; without it 0 is used. It becomes the request
		// code here and the notification id below, so later messages for the same alert replace
		// the earlier notification.
		int idNotif = (idAlert != null && idAlert.length() > 0) ? Integer.parseInt(idAlert) : 0;
		PendingIntent contentIntent = PendingIntent.getActivity(this, idNotif, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// This title and text from "m" are the defaults, and the branches below can override them.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setContentTitle("Nouvelle alerte")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		if (Build.VERSION.SDK_INT < 21)
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
		else {
			mBuilder.setSmallIcon(R.drawable.ic_mylogo);
			mBuilder.setColor(getResources().getColor(R.color.onair_pink));
		}

		mBuilder.setContentIntent(contentIntent);

		// There are three cases. If "mp_message" is present, it supplies the text under the title
		// "onAir" with the system sound. If "m" is non-null and lacks the phrase, the user's sound
		// plays with vibration. Otherwise the title becomes "onAir" with the system sound.
		if (extras.containsKey("mp_message")) {
			String mxMsg = extras.getString("mp_message");
			mBuilder.setContentText(mxMsg);
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mxMsg));
			mBuilder.setContentTitle("onAir");
			if (son.equals("1"))
				mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		} else {

			if (msg != null && !msg.contains("vous a remerci")) {
				SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Uri sound;
				String uri_sound = prfs.getString(SOUND_PREF, "");
				if (uri_sound.equals(""))
					sound = Uri.parse("android.resource://" +
							getPackageName() + "/" + R.raw.sound_notif);
				else
					sound = Uri.parse(uri_sound);

				Log.d("Notification_Intent", sound.toString());
				if (son.equals("1")) {
					mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
					mBuilder.setSound(sound);

				}
			} else {
				mBuilder.setContentTitle("onAir");
				if (son.equals("1"))
					mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			}

		}

		// The LED is red, on for 1000 ms and off for 5000 ms.
		mBuilder.setLights(getResources().getColor(R.color.onair_red), 1000, 5000);

		Notification notif = mBuilder.build();
		// The auto-cancel flag is set on the built Notification, so tapping the notification also
		// dismisses it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(idNotif, notif);
	}

}

/*
 * A trampoline activity opened from notifications. It copies the notification extras into the
 * default SharedPreferences and then hands off to NavigationActivity if one is already registered
 * with the application, or to SplashScreen otherwise, finishing itself either way. Each extra is
 * stored under its own key name, except the internal recall alert, which goes under
 * Constants.ALERT_ID_INTERN_RECALL.
 */
package com.dramelio.gcm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dramelio.OnAirApplication;
import com.dramelio.ihm.connection.SplashScreen;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Constants;

public class LaunchNotifActivity extends Activity {

	public static String EXTRA_ALERT = "EXTRA_ALERT",
			EXTRA_ALERT_TYPE = "EXTRA_ALERT_TYPE",
			EXTRA_SUMMARY = "EXTRA_SUMMARY",
			EXTRA_MEMBER = "EXTRA_MEMBER",
			EXTRAT_INTERN_RECALL_ALERT = "EXTRAT_INTERN_RECALL_ALERT",
			SHOULD_ADD_RECALL = "SHOULD_ADD_RECALL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String alert = extras.getString(EXTRA_ALERT);
			int alert_type = extras.getInt(EXTRA_ALERT_TYPE);
			boolean summary = extras.getBoolean(EXTRA_SUMMARY);
			String member = extras.getString(EXTRA_MEMBER);

			SharedPreferences.Editor prf = PreferenceManager.getDefaultSharedPreferences(this).edit();

			// Only one branch is saved, in this priority order: summary, then alert, then member,
			// then internal recall. Missing EXTRA_ALERT_TYPE reads as 0 and missing EXTRA_SUMMARY
			// reads as false. When summary is true, the alert id is not saved.
			if (summary) {
				prf.putBoolean(EXTRA_SUMMARY, summary).apply();
			} else if (alert != null && alert.length() > 0) {
				prf.putString(EXTRA_ALERT, alert);
				prf.putInt(EXTRA_ALERT_TYPE, alert_type);
				prf.apply();
			} else if (member != null && member.length() > 0) {
				prf.putString(EXTRA_MEMBER, member);
				prf.apply();
			} else {
				alert = extras.getString(EXTRAT_INTERN_RECALL_ALERT);
				if (alert != null && alert.length() > 0) {
					prf.putString(Constants.ALERT_ID_INTERN_RECALL, alert);
					prf.putInt(EXTRA_ALERT_TYPE, alert_type);
					prf.apply();
				}
			}
		}

		/* si l'application existe deja en navigation */
		if (OnAirApplication.getInstance() != null && OnAirApplication.getInstance().getNavigationActivity() != null) {
			Log.d("Notif", "App already launched");
			Intent intent = new Intent(LaunchNotifActivity.this, NavigationActivity.class);
			startActivity(intent);
			finish();
		} else {
			Log.d("Notif", "App not launched");
			Intent intent = new Intent(LaunchNotifActivity.this, SplashScreen.class);
			startActivity(intent);
			finish();
		}
	}

}

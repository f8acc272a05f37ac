package com.dramelio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.dramelio.entities.Account;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceManager;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Application state shared by every screen: the logged-in account, the running
 * NavigationActivity and the analytics instance.
 */
public class OnAirApplication extends Application {

	private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

	/**
	 * Null until onCreate has run.
	 */
	private static OnAirApplication instance;

	/**
	 * Loaded once from the default preferences, then kept for the whole process; login screens
	 * fill it and write it back.
	 */
	private static Account account;

	private NavigationActivity navigationActivity;
	/**
	 * True until NavigationActivity has resumed once.
	 */
	private boolean launching = true;

	/**
	 * Ids of the actions Trackers may send, as the server lists them under "tracking" in the
	 * member's options. Null until they arrive, and no tracking is sent meanwhile.
	 */
	private List<Integer> trackingList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// First use of WebServiceManager registers its token observer, so it must come before the
		// account is loaded: loading posts the stored token.
		WebServiceManager.getInstance().init(this);
		PicassoLoader.getInstance().buildPicasso(this);
		getAccount(this);
	}

	public static OnAirApplication getInstance() {
		return instance;
	}

	/**
	 * The account of the process. The first call reads it from the default preferences when a
	 * usable one is stored there (Account.isPreferencesOK); otherwise the account starts empty.
	 */
	public static Account getAccount(Context context) {
		if (account == null) {
			account = new Account();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (account.isPreferencesOK(prefs))
				account.loadFromPreferences(prefs);
		}
		return account;
	}

	public void setAccount(Account account) {
		OnAirApplication.account = account;
	}

	/**
	 * Null before onCreate.
	 */
	public static MixpanelAPI getMixPanel() {
		return MixpanelAPI.getInstance(instance, MIXPANEL_TOKEN);
	}

	/**
	 * NavigationActivity sets false on every resume. The first time ends the launch: a member is
	 * logged in, so the tracking list is asked then.
	 */
	public void setLaunching(boolean launching) {
		if (this.launching && !launching)
			loadTrackingList();
		this.launching = launching;
	}

	private void loadTrackingList() {
		new WebServiceAsyncTask(new WebServiceDelegate() {
			@Override
			public void showProgressDialog() {
			}

			@Override
			public void hideProgressDialog() {
			}

			@Override
			public void receive(WebServiceResult result) {
				if (result.isStatusOK() && result.getQuery() != null) {
					JSONArray tracking = result.getQuery().getJSONArray("tracking");
					if (tracking != null) {
						List<Integer> ids = new ArrayList<Integer>();
						for (int i = 0; i < tracking.length(); i++) {
							ids.add(tracking.optInt(i));
						}
						trackingList = ids;
					}
				}
			}
		}, WebServiceMembers.getOptions(getAccount(this).getUser())).execute();
	}

	public NavigationActivity getNavigationActivity() {
		return navigationActivity;
	}

	/**
	 * LaunchNotifActivity reopens this activity instead of starting the app again while it is set.
	 */
	public void setNavigationActivity(NavigationActivity navigationActivity) {
		this.navigationActivity = navigationActivity;
	}

	public List<Integer> getTrackingList() {
		return trackingList;
	}

	public static class NotificationsUtils {

		/**
		 * False when the member turned off the app's notifications in the system settings.
		 */
		public static boolean isNotificationEnabled(Context context) {
			return NotificationManagerCompat.from(context).areNotificationsEnabled();
		}
	}
}

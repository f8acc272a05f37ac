package com.dramelio.ihm.connection;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Account;
import com.dramelio.entities.Member;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceManager;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAccount;

/**
 * Launcher screen. With an account stored in the preferences it logs in again with it and opens
 * NavigationActivity; without one, or when that login fails, it opens the welcome screen.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Registers the token observer and reads the environment before the first request.
		WebServiceManager.getInstance().init(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (OnAirApplication.getAccount(this).isPreferencesOK(prefs)) {
			login();
		} else {
			startAcceuil();
		}
	}

	/**
	 * Sends the stored e-mail, password and social tokens. The answer refreshes the account the
	 * same way as a login from Acceuil2Activity: new member, session token, stored again.
	 */
	private void login() {
		new WebServiceAsyncTask(new WebServiceDelegate() {
			@Override
			public void showProgressDialog() {
			}

			@Override
			public void hideProgressDialog() {
			}

			@Override
			public void receive(WebServiceResult result) {
				if (result.isStatusOK()) {
					MyJSONObject query = result.getQuery();
					Member member = new Member(query);

					DataHolder.getInstance().GPID_city = query.optJSONObject("user").optString("GPID_city");
					member.GPID_city = query.optJSONObject("user").optString("GPID_city");
					member.perimeter = query.optJSONObject("options").optString("perimeter_local_alerts");
					member.setFacebook_id(query.optJSONObject("user").optString("facebook_id"));
					member.setFacebook_token(query.optJSONObject("user").optString("facebook_accesstoken"));
					member.setTwitter_secret(query.optJSONObject("user").optString("twitter_secrettoken"));
					member.setTwitter_token(query.optJSONObject("user").optString("twitter_accesstoken"));

					Account account = OnAirApplication.getAccount(SplashScreen.this);
					account.setToken(query.getString("token"));
					account.setUser(member);
					account.writeInPreferences(PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).edit());

					startActivity(new Intent(SplashScreen.this, NavigationActivity.class));
					finish();
				} else {
					startAcceuil();
				}
			}
		}, WebServiceAccount.login(this)).execute();
	}

	private void startAcceuil() {
		startActivity(new Intent(this, AcceuilActivity.class));
		finish();
	}
}

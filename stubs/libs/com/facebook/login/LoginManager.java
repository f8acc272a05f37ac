// Stand-in for the Facebook SDK's LoginManager (not the real library): no Facebook sign-in; logInWithReadPermissions answers at once, on the registered callback's onSuccess, with one stand-in account.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

	/** The stand-in account: its token and user id name it. */
	public static final String STANDIN_TOKEN = "standin-facebook-token";
	public static final String STANDIN_USER_ID = "standin-facebook-user";
	public static final String STANDIN_APPLICATION_ID = "standin-facebook-app";

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** Keeps the callback for the next login; a later registration replaces it. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Signs the stand-in account in and calls onSuccess synchronously, before returning. The
	 * permissions are ignored.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken token = new AccessToken(STANDIN_TOKEN, STANDIN_APPLICATION_ID, STANDIN_USER_ID,
				null, null, null, null, null);
		AccessToken.setCurrentAccessToken(token);
		if (callback != null) {
			callback.onSuccess(new LoginResult(token));
		}
	}

	/** Forgets the current token. */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}

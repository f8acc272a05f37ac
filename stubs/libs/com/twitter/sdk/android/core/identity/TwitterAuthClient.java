// Stand-in for Twitter Kit's TwitterAuthClient (not the real library): no Twitter sign-in; authorize answers at once with success for one stand-in session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

	/** The stand-in session: token, secret, user name and id name it. */
	public static final String STANDIN_TOKEN = "standin-twitter-token";
	public static final String STANDIN_SECRET = "standin-twitter-secret";
	public static final String STANDIN_USER_NAME = "standin_twitter";
	public static final long STANDIN_USER_ID = 1L;

	public TwitterAuthClient() {
	}

	/** Calls callback.success synchronously, before returning, with the stand-in session. */
	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		TwitterSession session = new TwitterSession(new TwitterAuthToken(STANDIN_TOKEN, STANDIN_SECRET),
				STANDIN_USER_ID, STANDIN_USER_NAME);
		callback.success(new Result<TwitterSession>(session));
	}

	/** Nothing to do: the stand-in sign-in never goes through an activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

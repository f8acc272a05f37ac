// Stand-in for Twitter Kit's TwitterLoginButton (not the real library): a plain Button; a click runs the stand-in TwitterAuthClient.authorize with the callback set here.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

	private Callback<TwitterSession> callback;

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					new TwitterAuthClient().authorize(findActivity(), callback);
				}
			}
		});
	}

	public void setCallback(Callback<TwitterSession> callback) {
		this.callback = callback;
	}

	/** Nothing to do: the stand-in sign-in never goes through an activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private Activity findActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}
}

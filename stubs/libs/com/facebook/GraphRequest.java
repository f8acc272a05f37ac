// Stand-in for the Facebook SDK's GraphRequest (not the real library): contacts no server; executeAsync() answers on the main looper with {"data":[]} (an empty page of posts).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final Callback callback;

	/** The token, graph path, parameters and method are accepted and not used: every answer is empty. */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.callback = callback;
	}

	/** Posts the empty answer to the main looper, where the real SDK delivers its callbacks. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(new GraphResponse(emptyAnswer()));
				}
			}
		});
	}

	private static JSONObject emptyAnswer() {
		try {
			return new JSONObject().put("data", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Stand-in for Twitter Kit's TwitterException (not the real library): the error type of Callback.failure; the stand-in never raises it.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

	public TwitterException(String message) {
		super(message);
	}
}

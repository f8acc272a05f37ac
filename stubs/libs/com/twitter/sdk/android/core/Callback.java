// Stand-in for Twitter Kit's Callback (not the real library): the success/failure listener of the stand-in Twitter calls.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}

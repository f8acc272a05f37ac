// Stand-in for Twitter Kit's Result (not the real library): wraps the data of a successful stand-in call.
package com.twitter.sdk.android.core;

public class Result<T> {

	public final T data;

	public Result(T data) {
		this.data = data;
	}
}

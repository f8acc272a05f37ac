// Stand-in for the Facebook SDK's FacebookException (not the real library): the error type of FacebookCallback.onError; the stand-in never raises it.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}

// Stand-in for Twitter Kit's MediaEntity (not the real library): a picture attached to a tweet.
package com.twitter.sdk.android.core.models;

public class MediaEntity {

	public final String mediaUrl;

	public MediaEntity(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
}

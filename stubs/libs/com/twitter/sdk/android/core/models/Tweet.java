// Stand-in for Twitter Kit's Tweet (not the real library): the fields of a tweet the app reads.
package com.twitter.sdk.android.core.models;

public class Tweet {

	public final String idStr;
	public final String text;
	/** Twitter's form, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
	public final String createdAt;
	public final TweetEntities entities;

	public Tweet(String idStr, String text, String createdAt, TweetEntities entities) {
		this.idStr = idStr;
		this.text = text;
		this.createdAt = createdAt;
		this.entities = entities;
	}
}

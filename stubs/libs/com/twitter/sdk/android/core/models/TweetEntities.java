// Stand-in for Twitter Kit's TweetEntities (not the real library): the media attached to a tweet.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {

	public final List<MediaEntity> media;

	public TweetEntities(List<MediaEntity> media) {
		this.media = media;
	}
}

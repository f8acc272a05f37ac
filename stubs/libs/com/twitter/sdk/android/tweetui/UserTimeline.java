// Stand-in for Twitter Kit's UserTimeline (not the real library): contacts no server; next() answers at once with success and an empty list of tweets.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;

public class UserTimeline {

	private final String screenName;

	UserTimeline(String screenName) {
		this.screenName = screenName;
	}

	/** Calls cb.success synchronously, before returning, with no tweets whatever the position. */
	public void next(Long maxPosition, Callback<TimelineResult<Tweet>> cb) {
		cb.success(new Result<TimelineResult<Tweet>>(new TimelineResult<Tweet>(new ArrayList<Tweet>())));
	}

	@Override
	public String toString() {
		return "UserTimeline(" + screenName + ")";
	}

	/** The filters are accepted and not kept: the stand-in timeline has no tweets to filter. */
	public static class Builder {

		private String screenName;

		public Builder() {
		}

		public Builder screenName(String screenName) {
			this.screenName = screenName;
			return this;
		}

		public Builder includeReplies(Boolean includeReplies) {
			return this;
		}

		public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
			return this;
		}

		public Builder includeRetweets(Boolean includeRetweets) {
			return this;
		}

		public UserTimeline build() {
			return new UserTimeline(screenName);
		}
	}
}

// Stand-in for Twitter Kit's TimelineResult (not the real library): one page of timeline items.
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineResult<T> {

	public final List<T> items;

	public TimelineResult(List<T> items) {
		this.items = items;
	}
}

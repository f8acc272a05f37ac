// Stand-in for the Batch push SDK's Batch class (not the real library): no push service; the lifecycle hooks do nothing.
// Rule of Push.isBatchPush (it decides which receiver handles a push): an intent is a Batch push when its
// extras hold the key "com.batch" (as Batch's own payloads do); then com.dramelio.gcm.BatchPushReceiver
// reads its "msg"/"title"/"aps" extras, and any other push (e.g. Parse's "com.parse.Data") goes to
// MyParsePushBroadcastReceiver.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

	private Batch() {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onNewIntent(Activity activity, Intent intent) {
	}

	public static final class User {

		private User() {
		}

		public static BatchUserDataEditor editor() {
			return new BatchUserDataEditor();
		}
	}

	public static final class Push {

		/** The extra key that marks a Batch push. */
		public static final String EXTRA_KEY = "com.batch";

		private Push() {
		}

		public static boolean isBatchPush(Intent intent) {
			return intent != null && intent.hasExtra(EXTRA_KEY);
		}
	}
}

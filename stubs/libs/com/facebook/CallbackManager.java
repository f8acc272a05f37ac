// Stand-in for the Facebook SDK's CallbackManager (not the real library): the stand-in login answers at once, so there is never an activity result to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Always false: no result of the stand-in login goes through an activity. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}

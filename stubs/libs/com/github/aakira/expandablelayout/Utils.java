// Stand-in for AAkira ExpandableLayout's Utils (not the real library): maps an interpolator type number to a framework or support-library interpolator.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {

	/**
	 * Type numbers in the library's order: 0 accelerate-decelerate, 1 accelerate, 2 anticipate,
	 * 3 anticipate-overshoot, 4 bounce, 5 decelerate, 6 fast-out-linear-in, 7 fast-out-slow-in,
	 * 8 linear (the app's only call, StarDetailFragment.createRotateAnimator), 9 linear-out-slow-in.
	 * Any other number gives linear.
	 */
	public static TimeInterpolator createInterpolator(int interpolatorType) {
		switch (interpolatorType) {
			case 0:
				return new AccelerateDecelerateInterpolator();
			case 1:
				return new AccelerateInterpolator();
			case 2:
				return new AnticipateInterpolator();
			case 3:
				return new AnticipateOvershootInterpolator();
			case 4:
				return new BounceInterpolator();
			case 5:
				return new DecelerateInterpolator();
			case 6:
				return new FastOutLinearInInterpolator();
			case 7:
				return new FastOutSlowInInterpolator();
			case 9:
				return new LinearOutSlowInInterpolator();
			case 8:
			default:
				return new LinearInterpolator();
		}
	}
}

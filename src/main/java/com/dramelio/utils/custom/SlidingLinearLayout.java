package com.dramelio.utils.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel the star page slides up and down; it remembers whether it is opened at the top.
 */
public class SlidingLinearLayout extends LinearLayout {

	private boolean top = false;

	public SlidingLinearLayout(Context context) {
		super(context);
	}

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public boolean isTop() {
		return top;
	}

	/**
	 * Only records the state; the caller moves the panel. Not View.setTop(int).
	 */
	public void setTop(boolean top) {
		this.top = top;
	}
}

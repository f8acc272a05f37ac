package com.dramelio.ihm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn with the app font (asset path in R.string.main_font). The style set in the layout
 * (bold, italic) is kept.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
		CustomTextView.applyFont(this);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomTextView.applyFont(this);
	}
}

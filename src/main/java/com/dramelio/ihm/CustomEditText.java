package com.dramelio.ihm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn with the app font (asset path in R.string.main_font). The style set in the layout
 * (bold, italic) is kept.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
		CustomTextView.applyFont(this);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomTextView.applyFont(this);
	}
}

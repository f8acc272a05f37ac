/*
 * An EditText subclass with no added behaviour. Each constructor forwards to the matching EditText
 * constructor, so layouts and code can both create it.
 */
package com.dramelio.utils.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

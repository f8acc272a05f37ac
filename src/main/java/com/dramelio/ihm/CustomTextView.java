package com.dramelio.ihm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dramelio.dramelio.R;

/**
 * TextView drawn with the app font (asset path in R.string.main_font). The style set in the layout
 * (bold, italic) is kept.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		applyFont(this);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this);
	}

	/**
	 * Gives a text view the app font, keeping its style. The layout editor cannot read the app's
	 * assets, so it keeps the default font.
	 */
	static void applyFont(TextView view) {
		if (view.isInEditMode())
			return;
		Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.main_font));
		int style = (view.getTypeface() != null) ? view.getTypeface().getStyle() : Typeface.NORMAL;
		view.setTypeface(font, style);
	}
}

package com.dramelio.ihm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dramelio.dramelio.R;

/**
 * Button drawn with the app font (asset path in R.string.main_font). The style set in the layout
 * (bold, italic) is kept.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
		applyFont();
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	private void applyFont() {
		// The layout editor cannot read the app's assets.
		if (isInEditMode())
			return;
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.main_font));
		int style = (getTypeface() != null) ? getTypeface().getStyle() : Typeface.NORMAL;
		setTypeface(font, style);
	}
}

/*
 * A text-input form field that applies the app's font asset and colour, counts as empty when its
 * text has length zero, and returns the raw text as its value.
 */
package com.dramelio.ihm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.View;

import com.dramelio.dramelio.R;

public class SuggestEditText extends SuggestView<CustomEditText> {

	public SuggestEditText(Context context, View v) {
		super(context, v, R.id.suggest_field_edit);
		// The font's asset path comes from a string resource.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));

		field.setTypeface(tf);
        field.setTextColor(context.getResources().getColor(R.color.onair_gray_dark_text));
	}

	/**
	 * Calls refreshTick after setting the text from code, as the spinner fields do on each
	 * selection change.
	 */
	public void setText(String text) {
		field.setText(text);
		refreshTick();
	}

	@Override
	public boolean isEmpty() {
		return field.getText() == null || field.getText().length() == 0;
	}

	public Editable getText() {
		return field.getText();
	}

	@Override
	public String getValue() {
		return field.getText().toString();
	}

	@Override
	public void setHint(String hint) {
		field.setHint(hint);
	}

	@Override
	public CharSequence getHint() {
		return field.getHint();
	}
}

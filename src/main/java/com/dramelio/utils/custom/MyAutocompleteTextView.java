/*
 * An AutoCompleteTextView subclass that adds no behaviour. Its three constructors pass their
 * arguments straight to the platform view, so it can be created from code or inflated from layout
 * XML with attributes and a style.
 */
package com.dramelio.utils.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Place field of the forms, fed by a PlacesAutoCompleteAdapter.
 */
public class MyAutocompleteTextView extends AutoCompleteTextView {

	public MyAutocompleteTextView(Context context) {
		super(context);
	}

	public MyAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

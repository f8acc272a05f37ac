/*
 * Declares a single callback that takes a view and returns a view.
 */
package com.dramelio.ihm.postalert;

import android.view.View;

public interface ExpandableView {
	
	public View getView(View view);
}

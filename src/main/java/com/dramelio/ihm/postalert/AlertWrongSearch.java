/*
 * Builds a plain alert dialog with its title and message taken from string resources and one OK
 * button.
 */
package com.dramelio.ihm.postalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dramelio.dramelio.R;

/**
 * Shown by NavigationActivity instead of running a search shorter than 3 characters.
 */
public class AlertWrongSearch extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null listener is enough for the OK button, because an AlertDialog button closes the
		// dialog by itself once any listener has run.
		builder.setTitle(R.string.alert_wrong_search_title)
				.setMessage(R.string.alert_wrong_search_message)
				.setPositiveButton("OK", null);
		return builder.create();
	}
}

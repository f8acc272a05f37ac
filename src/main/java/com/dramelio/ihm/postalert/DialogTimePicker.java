/*
 * Dialog showing a time picker from R.layout.datepicker, titled as a time range and labeled as the
 * start, with one OK button. The fragment registers itself as the picker's listener, so each hour
 * or minute change reaches onTimeChanged with hourOfDay in the 0–23 range.
 */
package com.dramelio.ihm.postalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.dramelio.dramelio.R;

public class DialogTimePicker extends DialogFragment implements TimePicker.OnTimeChangedListener {

	public static final String TAG = "DialogTimePicker";	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.datepicker, null);
		builder
				.setView(view)				
				.setTitle("Plage horaire")
				.setMessage("Début")
				.setPositiveButton("OK",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								
							}
						});

		// The picker is found in the inflated view before the dialog is created, so the listener
		// is attached while the dialog is built.
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		
		timePicker.setEnabled(true);
		timePicker.setOnTimeChangedListener(this);
		
		return builder.create();
	}

	
	/**
	 * Called on each change while the dialog is open. OK does not pass the value on.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
	}
	

}

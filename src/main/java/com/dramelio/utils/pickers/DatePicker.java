/*
 * The dialog opens on today's date. When a day is picked, a registered listener receives a
 * Calendar for that day. The listener must be set before the user confirms, or the choice is
 * dropped.
 */
package com.dramelio.utils.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog, opened on today. The chosen day is given as a Calendar holding the time
 * of the choice.
 */
public class DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface onDateSelected {
		void dateSelected(Calendar date);
	}

	private onDateSelected listener;

	public void setOnDateSelected(onDateSelected listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based, like the dialog's month argument, so it passes through
		// unchanged.
		return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
		if (listener != null) {
			Calendar date = Calendar.getInstance();
			// set replaces only year, month and day. The hour, minute and second of now stay, and
			// month stays 0-based, so a pick of 5 March arrives as month 2.
			date.set(year, month, dayOfMonth);
			listener.dateSelected(date);
		}
	}
}

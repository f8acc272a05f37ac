/*
 * The dialog opens on the current hour and minute in 24-hour mode. When a time is picked, a
 * registered listener receives it as zero-padded text; without a listener the choice is dropped.
 */
package com.dramelio.utils.pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 24-hour time picker dialog, opened on the current time. The chosen time is given as "HH:mm",
 * e.g. "09:30" or "20:45".
 */
public class HourPicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface onHourSelected {
		void hourSelected(String formatHour);
	}

	private onHourSelected listener;

	public void setOnHourSelected(onHourSelected listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		// The final true selects the 24-hour display, which matches the HH:mm text reported by
		// onTimeSet.
		return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (listener != null) {
			// Locale.US keeps ASCII digits whatever the device locale, and %02d pads each part, so
			// 9 h 5 min gives "09:05".
			listener.hourSelected(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
		}
	}
}

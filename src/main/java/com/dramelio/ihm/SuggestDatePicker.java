/*
 * A form field that opens a DatePickerDialog when its text box is clicked. The picked date is
 * stored in a Calendar, shown as dd/MM/yyyy and returned as yyyy-MM-dd. The field counts as empty
 * until a date has been picked.
 */
package com.dramelio.ihm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dramelio.dramelio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SuggestDatePicker extends SuggestView<CustomEditText>{

	private boolean isok = false;
	/**
	 * Starts at the current date, and the dialog later opens on the last date picked.
	 */
	private Calendar cal = Calendar.getInstance();

	public SuggestDatePicker(final Context context, View v) {
		super(context, v, R.id.suggest_field_edit);
		
		final EditText editText = (EditText)v.findViewById(R.id.suggest_field_edit);
		editText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

				    @Override
				    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				        isok = true;
				        // The month from the picker is zero-based, as Calendar expects. The time
				        // of day kept in cal is left unchanged.
				        cal.set(year, monthOfYear, dayOfMonth);
				        editText.setText(new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()));
				    }
				};

				new DatePickerDialog(context, date, cal.get(Calendar.YEAR), 
		                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	@Override
	public boolean isEmpty() {
		// Only a date confirmed in the dialog counts, not any text in the box.
		return !isok;
	}

	@Override
	public String getValue() {
		// Formats cal even when nothing was picked, so the value is then today's date.
		return (new SimpleDateFormat("yyyy-MM-dd")).format(cal.getTime());
	}

	@Override
	public void setHint(String hint) {
		field.setHint(hint);
	}

	@Override
	public CharSequence getHint() {
		return field.getHint();
	}

    public void configure(boolean mandatory) {
        this.setMandatory(mandatory);
    }

}

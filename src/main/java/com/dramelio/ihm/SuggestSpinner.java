/*
 * A single-choice spinner field over BasicEnum values. Its adapter inflates feedback_spinner_cell
 * for both the closed view and the dropdown rows, showing each value's libelle. refreshTick runs
 * after setup and on every selection event. The field is empty when nothing is selected, and its
 * value is the selected item's toString.
 */
package com.dramelio.ihm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dramelio.entities.BasicEnum;
import com.dramelio.dramelio.R;

public class SuggestSpinner extends SuggestView<SpinnerWithNoDefault>{

	public SuggestSpinner(Context context, final LayoutInflater inflater, View v, BasicEnum[] list) {
		super(context, v, R.id.suggest_field_spinner);

		ArrayAdapter<BasicEnum> adapter = new ArrayAdapter<BasicEnum>(context, android.R.layout.simple_spinner_dropdown_item) {
			
		    @Override
		    public View getView(int pos, View convertView, ViewGroup parent) {
		        return getCustomView(pos, convertView, parent);
		    }

		    @Override
		    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		        return getCustomView(pos, convertView, parent);
		    }

		    // Reuses convertView when given and otherwise inflates a new cell without a parent.
		    public View getCustomView(int pos, View convertView, ViewGroup parent) {
		        
		        if (convertView == null) {
		        	convertView = inflater.inflate(R.layout.feedback_spinner_cell, null);
		        }
		        
		        CustomTextView edit = (CustomTextView)convertView.findViewById(R.id.suggest_field_text);
		        edit.setText(getItem(pos).getLibelle());
		        
		        return convertView;
		    }
		};

		for (BasicEnum basicEnum : list) {
			adapter.add(basicEnum);
		}
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		field.setAdapter(adapter);
		refreshTick();

		field.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
			public void  onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				refreshTick();
	        }

	        @Override
			public void onNothingSelected(AdapterView<?> parentView) {
	        	refreshTick();
	        }
	    });
	}

	@Override
	public boolean isEmpty() {
		// AdapterView reports -1 when nothing is selected.
		return field.getSelectedItemPosition() < 0;
	}

	@Override
	public String getValue() {
		// Uses toString, not the libelle or the id. getSelectedItem returns null when nothing is
		// selected, so call this only when isEmpty is false.
		return field.getSelectedItem().toString();
	}

	@Override
	public void setHint(String hint) {
		// The hint is stored as the spinner's prompt.
		field.setPrompt(hint);
	}

	@Override
	public CharSequence getHint() {
		return field.getPrompt();
	}
	
}

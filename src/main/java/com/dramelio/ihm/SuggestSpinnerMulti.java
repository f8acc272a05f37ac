/*
 * A multi-choice spinner field over BasicEnum values that refreshTick keeps current on setup and
 * on each selection event. It is empty when no index is selected. Its value is the ids of the
 * selected labels, found by matching each label back against enumList.
 */
package com.dramelio.ihm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.dramelio.entities.BasicEnum;
import com.dramelio.dramelio.R;

public class SuggestSpinnerMulti extends SuggestView<SpinnerMultiSelection>{

    /**
     * Kept so that getValue can turn the selected labels back into ids.
     */
    private BasicEnum[] enumList;

    public SuggestSpinnerMulti(Context context, final LayoutInflater inflater, View v, BasicEnum[] enumList) {
		super(context, v, R.id.suggest_field_spinner_multi);

        field.setItems(enumList);
        field.setDelegate(this);
        this.enumList = enumList;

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
		return field.getSelectedIndicies().size() == 0;
	}

	/**
	 * Joins the ids in the order of the selected strings, with no separator: labels matching ids 1
	 * and 3 give "13". A label with no match is skipped, and for duplicate labels the first
	 * matching enum wins.
	 */
	@Override
	public String getValue() {

        String value = "";
        for (String sel : field.getSelectedStrings()) {
            for (BasicEnum en : enumList) {
                if (en.getLibelle().equals(sel)) {
                    value += en.getId();
                    break;
                }
            }
        }

        return value;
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

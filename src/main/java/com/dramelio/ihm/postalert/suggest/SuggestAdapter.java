/*
 * Adapter for suggestion cells that keeps its list storage in ListAdapter but builds no views:
 * getView returns null for every position.
 */
package com.dramelio.ihm.postalert.suggest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.ihm.ListAdapter;

public class SuggestAdapter extends ListAdapter<SuggestCell> {

	public SuggestAdapter(Context context, int idlayout) {
		super(context, idlayout);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}
}

package com.dramelio.ihm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dramelio.entities.BasicEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner for choosing several items. A tap opens a dialog with one checkbox per item; the closed
 * spinner shows the chosen labels separated by commas, or the hint when none is chosen. Every
 * change is reported to the delegate.
 */
public class SpinnerMultiSelection extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private String[] items = new String[0];
	private boolean[] selection = new boolean[0];
	private CharSequence hint;
	private SuggestSpinnerMulti delegate;

	/**
	 * Holds the single text the closed spinner shows.
	 */
	private ArrayAdapter<String> textAdapter;

	public SpinnerMultiSelection(Context context) {
		super(context);
		init(context);
	}

	public SpinnerMultiSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		textAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		super.setAdapter(textAdapter);
		refreshText();
	}

	/**
	 * Replaces the items, labelled with getLibelle(), and clears the selection.
	 */
	public void setItems(BasicEnum[] enumList) {
		items = new String[enumList.length];
		for (int i = 0; i < enumList.length; i++) {
			items[i] = enumList[i].getLibelle();
		}
		selection = new boolean[enumList.length];
		refreshText();
	}

	public void setDelegate(SuggestSpinnerMulti delegate) {
		this.delegate = delegate;
	}

	/**
	 * Selects exactly these indices; indices outside the items are ignored.
	 */
	public void setSelection(int[] selectedIndicies) {
		for (int i = 0; i < selection.length; i++) {
			selection[i] = false;
		}
		for (int index : selectedIndicies) {
			if (index >= 0 && index < selection.length)
				selection[index] = true;
		}
		selectionChanged();
	}

	/**
	 * Selects only this index; a negative index clears the selection.
	 */
	@Override
	public void setSelection(int index) {
		setSelection(new int[] { index });
	}

	public List<Integer> getSelectedIndicies() {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i])
				selected.add(i);
		}
		return selected;
	}

	public List<String> getSelectedStrings() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i])
				selected.add(items[i]);
		}
		return selected;
	}

	public void setHint(String hint) {
		this.hint = hint;
		refreshText();
	}

	public CharSequence getHint() {
		return hint;
	}

	/**
	 * Opens the checkbox dialog instead of the spinner's list.
	 */
	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(hint)
				.setMultiChoiceItems(items, selection, this)
				.setPositiveButton("OK", null)
				.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selection[which] = isChecked;
		selectionChanged();
	}

	private void selectionChanged() {
		refreshText();
		if (delegate != null)
			delegate.refreshTick();
	}

	private void refreshText() {
		StringBuilder text = new StringBuilder();
		for (String label : getSelectedStrings()) {
			if (text.length() > 0)
				text.append(", ");
			text.append(label);
		}
		if (text.length() == 0 && hint != null)
			text.append(hint);

		textAdapter.clear();
		textAdapter.add(text.toString());
	}
}

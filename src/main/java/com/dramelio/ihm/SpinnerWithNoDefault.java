package com.dramelio.ihm;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Spinner that starts with nothing selected: getSelectedItemPosition() is -1 and the closed
 * spinner shows its prompt, until an item is chosen (in its list or with setSelection).
 * setSelection(-1) empties it again.
 */
public class SpinnerWithNoDefault extends Spinner {

	/**
	 * False until an item is chosen. Spinner itself always keeps an item laid out (the first one
	 * of a new adapter), hidden behind the prompt while this is false.
	 */
	private boolean chosen;

	public SpinnerWithNoDefault(Context context) {
		super(context);
	}

	public SpinnerWithNoDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		chosen = false;
		super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
	}

	/**
	 * -1 while nothing is chosen, so getSelectedItem() is then null.
	 */
	@Override
	public int getSelectedItemPosition() {
		return chosen ? super.getSelectedItemPosition() : INVALID_POSITION;
	}

	/**
	 * A negative position empties the spinner. Spinner reuses the cell it shows when the laid out
	 * position does not change, so that cell gets the prompt, or its item back, here.
	 */
	@Override
	public void setSelection(int position) {
		boolean wasChosen = chosen;
		// null before the first layout, which builds the cell through getView
		View shown = getSelectedView();

		if (position < 0) {
			chosen = false;
			if (shown != null) {
				TextView text = findText(shown);
				if (text != null)
					text.setText(getPrompt());
			}
			return;
		}

		chosen = true;
		super.setSelection(position);
		if (!wasChosen && shown != null && position == getFirstVisiblePosition()) {
			getAdapter().getView(position, shown, this);
			// The laid out position does not change, so Spinner reports no selection.
			if (getOnItemSelectedListener() != null)
				getOnItemSelectedListener().onItemSelected(this, shown, position, getItemIdAtPosition(position));
		}
	}

	/**
	 * First TextView of a cell: the cell itself or one of its children.
	 */
	private TextView findText(View v) {
		if (v instanceof TextView)
			return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView text = findText(((ViewGroup) v).getChildAt(i));
				if (text != null)
					return text;
			}
		}
		return null;
	}

	/**
	 * Gives the closed spinner the prompt while nothing is selected: the cell of the laid out
	 * item shows the prompt instead of its text. Everything else is the wrapped adapter's.
	 */
	private class PromptAdapter implements SpinnerAdapter {

		private SpinnerAdapter adapter;

		PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = adapter.getView(position, convertView, parent);
			if (!chosen) {
				TextView text = findText(cell);
				if (text != null)
					text.setText(getPrompt());
			}
			return cell;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}

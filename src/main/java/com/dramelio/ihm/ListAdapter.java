package com.dramelio.ihm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a live list of entities. LoadingListView adds and clears rows through getData(),
 * then calls notifyDataSetChanged; subclasses only build the row views from idlayout.
 */
public abstract class ListAdapter<E> extends BaseAdapter {

	protected Context context;
	protected List<E> data;
	/**
	 * Row layout; a subclass may replace it after the constructor, before the first getView.
	 */
	protected int idlayout;
	protected LayoutInflater inflater;

	public ListAdapter(Context context, int idlayout) {
		this.context = context;
		this.idlayout = idlayout;
		this.data = new ArrayList<E>();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The adapter's own list, not a copy: changes made through it show after notifyDataSetChanged.
	 */
	public List<E> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

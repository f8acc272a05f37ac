/*
 * Base list screen that fetches items from a web service and shows them as rows of HTML-formatted
 * text above a footer button. setCall starts the request with this fragment as delegate. receive
 * parses the reply with getfromJson, and insertionAsset turns each item into adapter rows.
 * Whichever of receive and onCreateView runs first creates the shared adapter, so rows that arrive
 * before the view exists still appear once it is built.
 */
package com.dramelio.ihm.postalert;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.entities.Star;
import com.dramelio.ihm.CustomTextView;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicListFragment<E> extends CustomFragment implements WebServiceDelegate, SearchChangeListener, AdapterView.OnItemClickListener {

	private View view;

	/**
	 * Replaced by the newest parse on each successful receive, and null before the first one.
	 */
	protected List<E> listassets;
	private ListView list;
	/**
	 * Assigned from the footer in onCreateView, so it is null until a view exists.
	 */
	protected Button buttonFooter;
	/**
	 * Survives view recreation, so each new ListView gets this same adapter and keeps the rows
	 * already added.
	 */
	private ArrayAdapter<String> adapter;
	private WebServiceAsyncTask asynctask;
	private Star star;

	abstract protected List<E> getfromJson(MyJSONObject json);

	/**
	 * The strings added here go through Html.fromHtml, so any markup in them shows as formatting.
	 */
	abstract protected void insertionAsset(E asset, ArrayAdapter<String> adapter);

	abstract public void onSearchSubmit(String query);

	abstract public void onItemClick(AdapterView<?> parent, View view, int position, long id);

	public void setStar(Star star) {
		this.star = star;
	}

	public Star getStar() {
		return star;
	}

	/**
	 * Each call starts a new request and replaces the held task. Replies come back through
	 * receive.
	 */
	public void setCall(WebServiceCall call) {
		asynctask = new WebServiceAsyncTask(this, call);
		asynctask.execute();
	}

	/**
	 * Synchronized with receive on this fragment, because both may create the shared adapter.
	 */
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.basic_list, container, false);
		list = (ListView) view.findViewById(R.id.media_listview);
		list.setOnItemClickListener(this);

		if (adapter == null) {
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					TextView text = (TextView) view.findViewById(android.R.id.text1);
					// The font is loaded from assets each time a row is bound.
					Typeface tf = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.main_font));
					text.setTypeface(tf);

					text.setText(Html.fromHtml(getItem(position)));

					return view;
				}
			};
		}

		LayoutInflater inflaterfoot = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflaterfoot.inflate(R.layout.postalert_star_list, null, false);

		buttonFooter = (Button) footer.findViewById(R.id.postalert_footer_button);

		CustomTextView text2 = (CustomTextView) footer.findViewById(R.id.postalert_footer_text);

		text2.setText(R.string.postalert_suggest_text_program);

		// The footer is added before setAdapter, which is the order older ListView versions
		// require for footers.
		list.addFooterView(footer);

		list.setAdapter(adapter);

		getNavigationActivity().setSearchlistener(this);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onSearchChange(String searchWord) {

	}

	public void showProgressDialog() {

	}

	public void hideProgressDialog() {

	}

	public synchronized void receive(WebServiceResult result) {

		if (result.isStatusOK()) {

			listassets = getfromJson(result.getQuery());
			// A parser may give null for a result with no assets: then there is nothing to add.
			if (listassets == null)
				listassets = new ArrayList<E>();

			// A null or empty parse ends here with a no-result toast and adds no rows.
			if (listassets.size() == 0)
				Utils.ToastActivity(getNavigationActivity(), R.string.message_no_result);

			// Reached only when a reply comes before any view. This adapter keeps the default
			// font, and onCreateView later reuses it.
			if (adapter == null) {
				adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_1, new ArrayList<String>()) {

					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);

						TextView text = (TextView) view.findViewById(android.R.id.text1);

						text.setText(Html.fromHtml(getItem(position)));

						return view;
					}

				};

			}

			// Rows are appended to what the adapter already holds, so a second reply adds its rows
			// after the first.
			for (E med : listassets) {

				insertionAsset(med, adapter);

				// With no list yet there is nothing to refresh. The rows show when onCreateView
				// attaches the adapter.
				if (list != null)
					adapter.notifyDataSetChanged();
			}

		} else {
			Utils.ToastActivity(getNavigationActivity(), result.getErrorMessage(getNavigationActivity()));
		}
	}

}

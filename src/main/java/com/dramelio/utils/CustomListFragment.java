package com.dramelio.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.ihm.LoadingListView;
import com.dramelio.webservice.WebServiceCall;

/**
 * Screen built around one LoadingListView. Subclasses set idLayout and idList (and optionally sort
 * and webServiceCall) before onCreateView; the list found under idList is handed to setList before
 * super.onCreateView returns, so subclasses can use it right after that call.
 */
public abstract class CustomListFragment<E> extends CustomFragment {

	/**
	 * Id of the LoadingListView inside idLayout.
	 */
	protected int idList;
	/**
	 * One of the NavigationActivity.SORT_ values, passed to the list with every page request.
	 */
	protected String sort;
	/**
	 * Request of the first page. Null leaves the list without a request until the subclass sets
	 * one on the list itself.
	 */
	protected WebServiceCall webServiceCall;
	/**
	 * Set when the content changed elsewhere: the list reloads from the first page on the next
	 * resume.
	 */
	protected boolean reloadNeeded;

	protected abstract LoadingListView<E> getList();

	protected abstract void setList(LoadingListView<E> list);

	/**
	 * Only stores the request; it reaches the list when the view is created.
	 */
	public void setWebServiceCall(WebServiceCall webServiceCall) {
		this.webServiceCall = webServiceCall;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);

		LoadingListView<E> list = (LoadingListView<E>) view.findViewById(idList);
		setList(list);

		list.setSort(sort);
		if (webServiceCall != null)
			list.setWebServiceCall(webServiceCall);

		return view;
	}

	/**
	 * The first page is asked here, once the subclass has finished building its view in
	 * onCreateView and onViewCreated. A subclass that already started a load there (for instance
	 * for the tab it remembers) keeps it: the list ignores a request while another one runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getList().loadResults(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (reloadNeeded) {
			reloadNeeded = false;
			getList().loadResults(0);
		}
	}
}

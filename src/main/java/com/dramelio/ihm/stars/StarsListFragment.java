/*
 * Base for the star list screens. It fixes the layout and list view ids used by
 * CustomListFragment, registers itself as the sort menu listener, and reloads the list from the
 * first result whenever a sort is chosen. The base class hands over its list through setList.
 * Subclasses change sort before calling this onCreateView to choose their starting order.
 */
package com.dramelio.ihm.stars;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.entities.Star;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.SortMenuListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;

public class StarsListFragment extends CustomListFragment<Star> implements SortMenuListener {

	/**
	 * Runs before onCreateView, so the layout ids and the default actuality sort are in place when
	 * the base class builds the view.
	 */
	public StarsListFragment() {
		super.idLayout=R.layout.stars_list;
		super.idList=R.id.stars_list;
		sort = NavigationActivity.SORT_ACTUALITY;
	}
	
	
	protected StarsListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = super.onCreateView(inflater, container, savedInstanceState);
		getNavigationActivity().setSortMenuListener(this, sort);

		return view;
	}
	
	/**
	 * Each sort handler sets the order on the list, then reloads from offset 0 so the results
	 * restart in the new order.
	 */
	@Override
	public void onClickSortAlphabetic() {
		list.setSort(NavigationActivity.SORT_ALPHA);
		list.loadResults(0);
	}

	@Override
	public void onClickSortPopularity() {
		list.setSort(NavigationActivity.SORT_POP);
		list.loadResults(0);
	}

	@Override
	public void onClickSortDate() {
		list.setSort(NavigationActivity.SORT_DATE);
		list.loadResults(0);
	}

	@Override
	public void onClickSortActuality() {
		list.setSort(NavigationActivity.SORT_ACTUALITY);
		list.loadResults(0);
	}
	
	@Override
	protected LoadingListView<Star> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<Star> list) {
		this.list = (StarsListView) list;
	}
	
}

/*
 * Shows the stars of one category or of a name search, with a footer button that opens a form for
 * suggesting changes to a star. The creator sets the web-service call, and optionally the
 * category, before the view is created. onSearchSubmit reuses that same call: it puts the typed
 * word into its term parameter and reloads from the first result. Title and subtitle are set again
 * in onResume, so they are restored when this fragment comes back to the front.
 */
package com.dramelio.ihm.stars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramelio.entities.Category;
import com.dramelio.ihm.feedback.StarModifySuggestFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.WebServiceManager;

public class StarsListCategoryFragment extends StarsListFragment implements SearchChangeListener{

	private Category category;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the superclass call so the sort menu registered there starts on actuality.
		sort = NavigationActivity.SORT_ACTUALITY;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		LayoutInflater lif = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View footerView = lif.inflate(R.layout.postalert_star_list,null,false); 
		list.addFooterView(footerView); 
		Button button = (Button) footerView.findViewById(R.id.postalert_footer_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StarModifySuggestFragment fragment = new StarModifySuggestFragment();
				getNavigationActivity().startStackedFragment(fragment);
			}
		});
		getNavigationActivity().setSearchlistener(this);
		getNavigationActivity().setTitle(getSavedTitle());
		// The subtitle is set only for category lists; name searches leave the current subtitle in
		// place.
		if(category != null)
			getNavigationActivity().setSubtitle("Recherche dans "+category.getLibelle());
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getNavigationActivity().setTitle(getSavedTitle());
		if(category != null)
			getNavigationActivity().setSubtitle("Recherche dans "+category.getLibelle());
	}

	@Override
	public void onSearchChange(String word) {
	}
	
	public void setCategory(Category category) {

		this.category = category;

	}
	

	@Override
	public void onSearchSubmit(String word) {
		WebServiceManager.getInstance().changeBase(getActivity(),word); 
			// Needs webServiceCall to have been set by the creator. The typed word goes into that
			// call's POST parameters under term, and the list then reloads from offset 0.
			webServiceCall.getUrlPostParams().put("term", word);
			MenuItemCompat.collapseActionView(getNavigationActivity().getSearchItem());
			list.loadResults(0);
	}
	
	
}

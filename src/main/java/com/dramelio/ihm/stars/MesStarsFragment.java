/*
 * Lists the signed-in user's followed stars in alphabetical order, building on StarsListFragment.
 * Between onCreate and onDestroy it observes NOTIFICATION_MES_STARS and marks itself for reload on
 * each notification. When public, it offers an add action in the menu and a footer link, and both
 * stack the category grid.
 */
package com.dramelio.ihm.stars;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.ihm.navigation.AddMenuListener;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.observing.ObservingService;

import java.util.Observable;
import java.util.Observer;

public class MesStarsFragment extends StarsListFragment implements AddMenuListener,Observer {
	public static final String NOTIFICATION_MES_STARS = "NOTIFICATION_MES_STARS";
	
	/**
	 * Defaults to true. setIsPublic has to be called before the view is created, because
	 * onCreateView reads it there to add the add menu and the footer.
	 */
	private boolean isPublic=true;
	public void setIsPublic(boolean isPublic){
		this.isPublic=isPublic;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ObservingService.getInstance().addObserver(NOTIFICATION_MES_STARS, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObservingService.getInstance().removeObserver(NOTIFICATION_MES_STARS, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set before the superclass call, so the sort listener registered there also starts on
		// alphabetical order.
		sort = NavigationActivity.SORT_ALPHA;
		getNavigationActivity().setSortMenuListener(this, sort);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if(isPublic){
			getNavigationActivity().setAddmenulistener(this);

			list.addFooterExplaination(R.string.star_add_explaination);
			list.setFooterExplanationClick(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onClickAdd();
				}
				
			});
		}
		getNavigationActivity().setSubtitle("Personnalités");
		getNavigationActivity().setHelpMmenuTarget("http://help.app.example/#les-stars");
		return v;
	}
	
	@Override
	public void onClickAdd() {
		AddStarCategoriesFragment fragment = new AddStarCategoriesFragment();
		getNavigationActivity().startStackedFragment(fragment);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only sets the flag; the reload itself is left to whatever code reads reloadNeeded.
		reloadNeeded=true;
	}


}

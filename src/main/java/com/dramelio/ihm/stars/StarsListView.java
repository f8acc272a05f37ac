/*
 * A loading list of Star entities. Tapping a row reports the chosen star to the server against the
 * current search id and opens a StarDetailFragment for it. Each constructor calls init after the
 * parent constructor. init creates a default adapter only when a subclass has not already assigned
 * one. receive handles star search replies: success adds the parsed stars with the search id the
 * server returned, failure shows an error toast, and after a lookup by name the navigation sort
 * menu listeners are cleared.
 */
package com.dramelio.ihm.stars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Star;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Log;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceStars;

public class StarsListView extends LoadingListView<Star>
{
	/**
	 * Visible to subclasses so they can set their own adapter before calling this init, which then
	 * keeps it.
	 */
	protected StarsListAdapter adapter;

	public StarsListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public StarsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public StarsListView(Context context)
	{
		super(context);
		init(context);
	}

	
	public void init(final Context context)
	{
		super.init(context);
		if (adapter == null)
			adapter = new StarsListAdapter(context);
		setAdapter(adapter);

		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, final int position, long l) {

				// Taps on positions with no loaded star, for example rows past the end of the
				// data, are ignored.
				if (position < adapter.getData().size())
				{
					Star choose = adapter.getData().get(position);

					Log.d("search send", "id_search : " + id_search + ";  id_member : " +
							OnAirApplication.getAccount(StarsListView.this.getContext()).getUser().getIdMember()
							+ ";  id_star : " +
							Integer.valueOf(choose.getIdStar()));

					// The save runs in the background with no progress UI, and its reply is only
					// logged, so opening the detail below does not wait for it.
					WebServiceAsyncTask webServiceAsyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {
						@Override
						public void showProgressDialog() {

						}

						@Override
						public void hideProgressDialog() {

						}

						@Override
						public void receive(WebServiceResult result)
						{
						  Log.d("Webservicestar", id_search+" Update");
						}
					}, WebServiceStars.saveSearch(id_search,
							OnAirApplication.getAccount(StarsListView.this.getContext()).getUser().getIdMember(),
							Integer.valueOf(choose.getIdStar())));

					webServiceAsyncTask.execute();

					Fragment fragment = new StarDetailFragment();

					Bundle bundle = new Bundle();
					// The detail screen gets the star as its serialized extra string under the key
					// "extra_star".
					bundle.putString("extra_star", choose.getStringForExtra());
					fragment.setArguments(bundle);
					// Only a NavigationActivity can show the detail; in any other host the search
					// is still saved but nothing opens.
					if (activity instanceof NavigationActivity)

					{
						NavigationActivity nav = (NavigationActivity)activity;
						nav.startStackedFragment(fragment);
					}
				 }
			}
	});

		
	}

	public void receive(WebServiceResult result)
	{
		if (result.isStatusOK())
		{
			// The server returns the id of this search as "search", and it is passed with the
			// parsed stars to addEntities.
			int id_search = result.getQuery().getInt("search");
			addEntities(WebServiceStars.starListFromJSON(result.getQuery(), this),id_search);
		}
		else
			Utils.ToastActivity(activity, result.getErrorMessage(context));
		// Runs on success and on failure alike, and the exact class check leaves out
		// NavigationActivity subclasses.
		if (result.getMethod().equals(WebServiceStars.getStarByName) && activity.getClass().equals(NavigationActivity.class))
			((NavigationActivity) activity).setSortMenuListener(null,null);
	}	
}

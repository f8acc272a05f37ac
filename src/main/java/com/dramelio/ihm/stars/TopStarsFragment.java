/*
 * Shows one scrolling list built from four star sections: news of the week, top 10, friends and
 * local. Each section is a header followed by the rows of its own StarsListView. onCreate builds
 * the sections and then asks the server for suggestions once. When a place id is stored, it first
 * resolves that id to a city name through a Google place details call. receive splits the single
 * reply by each section's code. The outer adapter flattens the sections in order: position 0 is
 * the first header, then that section's rows, then the next header, and so on. sectionsList is
 * static, so every instance shares it and each onCreate rebuilds it.
 */
package com.dramelio.ihm.stars;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.MissingProgram;
import com.dramelio.entities.Star;
import com.dramelio.ihm.CustomTextView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.StringUtils;
import com.dramelio.utils.Utils;
import com.dramelio.utils.autocomplete.PlaceDetails;
import com.dramelio.utils.autocomplete.RetroFitGoogle;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceStars;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopStarsFragment extends CustomFragment implements WebServiceListDelegate {
	
	/**
	 * Created on the first showProgressDialog and reused while it is still showing.
	 */
	private ProgressDialog			progress;
	private Activity		 		activity;
	private BaseAdapter 			adapter;
	/**
	 * Static, so a later onCreate replaces the sections that any existing instance's adapter and
	 * receive read.
	 */
	private static ArrayList<Section> sectionsList;
	private ListView		        view;
	private MissingProgram			missingProgram;
	
	public void onCreate(Bundle savedInstances)
	{
		
		super.onCreate(savedInstances);
		activity = this.getActivity();
		// The order of additions sets the display order, and each code is the key used to pick
		// that section's stars out of the reply.
		sectionsList = new ArrayList<Section>();
		sectionsList.add(new Section("topWeek",  getResources().getString(R.string.top_actu_title)	, getResources().getString(R.string.top_actu)));
		sectionsList.add(new Section("top10", 	 getResources().getString(R.string.top_10_title)	, getResources().getString(R.string.top_10)));
		sectionsList.add(new Section("topFriends",  getResources().getString(R.string.top_friends_title)		, getResources().getString(R.string.top_friends)));
		sectionsList.add(new Section("topLocation" , getResources().getString(R.string.top_local_title)	, getResources().getString(R.string.top_local)));

		// With a stored place id, the city name is fetched first. Without one, or when that fetch
		// fails or finds no such place, suggestions are requested with a null city.
		if (StringUtils.isNotNull(DataHolder.getInstance().GPID_city))
		{
			RetroFitGoogle.getService().getPlaceDetails(DataHolder.getInstance().GPID_city).enqueue(new Callback<PlaceDetails>() {
				@Override
				public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response)
				{
					/* faire appel à un autre webservice avec la le nom de la ville en paramètre */
					if(response.body() != null && response.body().result != null)
					{
						// The short name of the first address component is sent as the city.
						askNearStars(response.body().result.address_components[0].short_name);
					}
					else
						askNearStars(null);
				};

				@Override
				public void onFailure(Call<PlaceDetails> call, Throwable t) {
					askNearStars(null);
				}
			});

		}
		else
		{
			askNearStars(null);
		}
			
	}

	
	public void askNearStars(String cityName)
	{

		// A null city only adds a locality warning toast; the suggestion request is still sent
		// with a null city.
		if (cityName == null)
			Utils.ToastActivity(activity, R.string.locality_error);
		WebServiceAsyncTask task = new WebServiceAsyncTask(	this, WebServiceStars.getStarSuggestion(cityName,
				OnAirApplication.getAccount(context).getUser().getIdMember()));
	    task.execute();
	}
	
	
	public void onResume()
	{
		super.onResume();
		this.getNavigationActivity().setTitle(this.getSavedTitle());
		this.getNavigationActivity().setSubtitle("Recherche de star");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{

		view = (ListView) inflater.inflate(R.layout.star_top, container, false);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, final int position, long l) 
			 {
				 // getItem returns null for header positions, so tapping a header does nothing.
				 if (adapter.getItem(position) != null)
				 {
					 Fragment	fragment = new StarDetailFragment();

					 Bundle bundle = new Bundle();
					 bundle.putString("extra_star", ((Star)adapter.getItem(position)).getStringForExtra());
					 fragment.setArguments(bundle);

					 if (activity instanceof NavigationActivity)

					 {
						 NavigationActivity nav = (NavigationActivity) activity;
						 nav.startStackedFragment(fragment);
					 }
				 }
			 }
		});
		// Each section adds one header plus its rows. With row counts 3, 10, 0 and 2, getCount is
		// 4 + 11 + 1 + 3 = 19.
		adapter = new BaseAdapter()
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = null;
				// Walks the sections, subtracting each header and row block. With 3 rows in the
				// first section, position 5 goes 5 → 4 (past header 1), 4 ≥ 3 so 1; then 1 → 0
				// (past header 2), giving row 0 of section 2.
				int index = position;
				for (Section section : sectionsList)
				{
					if (index == 0)
					{
						// Headers are disabled and have their click listener cleared so the list
						// does not treat them as tappable rows.
						section.getHeaderView().setEnabled(false);
						section.getHeaderView().setOnClickListener(null);
						view =  section.getHeaderView();
						break;
					}
					else 
					{
						index--;
						if (index < section.getListView().getAdapter().getCount())
						{
							
							view = section.getListView().getAdapter().getView(index, 
									(convertView == null || convertView.getClass() == CustomTextView.class ? null : convertView), parent);
							break;
						}
						else
							index -= section.getListView().getAdapter().getCount();
					}
				}
				
				return view;
			}
				
			public long getItemId(int position) {
				return position;
			}
				
			public Object getItem(int position) {
				
				Object o = null;
				int index = position;
				for (Section section : sectionsList)
				{
					// Index 0 marks a header, so o stays null.
					if (index == 0)
						break;
					else 
					{
						index--;
						if (index < section.getListView().getAdapter().getCount())
						{
							o = section.getListView().getAdapter().getItem(index);
							break;
						}
						else
							index -= section.getListView().getAdapter().getCount();
					}
				}
				
				return o;
			}
				
			public int getCount() {
				
				int size = 0;
				for (Section section : sectionsList)
					size += section.getListView().getAdapter().getCount() + 1;
				return size;
			}
		};
		
		view.setAdapter(adapter);
		
		return view;
	}
	
		@Override
		public void showProgressDialog()
		{
			activity.runOnUiThread(new Runnable()
			{
	            public void run() 
	            { 
	            		// Checks whether a dialog is already showing so a second one is not
	            		// stacked on top.
	            		if (progress == null || !progress.isShowing())
	            			progress = ProgressDialog.show(activity, "", "Loading...");
	            }
			});
		}

		@Override
		public void hideProgressDialog() 
		{
			activity.runOnUiThread(new Runnable()
			{
	            public void run() 
	            { 
	            	// progress is null if hide runs before any show; the empty catch swallows that
	            	// and any dismiss failure.
	            	try
	            	{
	            		if (progress.isShowing())	progress.dismiss();
	            	}
	            	catch(Throwable t){}
	            }
			});
			
		}

		@Override
		public void receive(WebServiceResult result)
		{
			// A failed reply is ignored: the sections stay empty and no message is shown.
			if (result.isStatusOK())
			{
				
				for (Section section : sectionsList)
				{
					// The same reply is parsed once per section, each time keeping only the
					// entries under that section's code.
					List<Star> stars = WebServiceStars.starListFromJSON(result.getQuery(), section.code, this);
					section.listView.addEntities(stars);
				}
				// Only the outer adapter is notified here, so it recomputes its count and
				// positions from the sections' new row counts.
				adapter.notifyDataSetChanged();
			}			
		}

		@Override
		public void setNumberOfResults(int number) {}
		
		private class Section
		{
			private String code;
			private StarsListView listView;
			private CustomTextView headerView;
			
			public Section(String code, String title, String libelle)
			{
				this.code = code;
				// Each section inflates its own stars_list layout only to obtain a StarsListView.
				// The root is never attached; the outer adapter reads that list's adapter
				// directly.
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.stars_list, null);
				listView = (StarsListView)v.findViewById(R.id.stars_list);
				
				headerView = new CustomTextView(getActivity());
				headerView.setText(Html.fromHtml("<b>" + title + "</b><br/>" + libelle));
				headerView.setBackgroundColor(TopStarsFragment.this.getResources().getColor(R.color.onair_gray_light));
				headerView.setPadding(10, 0, 0, 0);
				
				// init already ran in the view's constructor, which created the adapter, so this
				// call keeps that adapter and installs the row listener again.
				listView.init(getActivity());
			}

			public StarsListView getListView() {return listView;}
			public CustomTextView getHeaderView() {return headerView;}
		}

	public MissingProgram getMissingProgram() {
		return missingProgram;
	}

	public void setMissingProgram(MissingProgram missingProgram) {
		this.missingProgram = missingProgram;
	}
}

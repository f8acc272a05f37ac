/*
 * Hosts the programs adapter and turns its taps into navigation. init creates the adapter once,
 * with this view as its delegate, and attaches it. receive adds the media parsed from a successful
 * web service result or shows the error as a toast. openProgram and suggestProgram build a detail
 * or suggestion fragment and push it only when the hosting activity is a NavigationActivity.
 */
package com.dramelio.ihm.programs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.feedback.ProgramSuggestFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMedia;

public class ProgramsListView extends LoadingListView<Media> implements ProgramsListAdapterDelegate
{
	protected ProgramsListAdapter adapter;
	
	public ProgramsListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
	}
	
	public ProgramsListView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
	}
	
	public ProgramsListView(Context context){
        super(context);
        init(context);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// Created only on the first call, so later init calls reattach the same adapter and its
		// data.
		if(adapter==null)
			adapter=new ProgramsListAdapter(context, this);
		setAdapter(adapter);
	}

	@Override
	public void receive(WebServiceResult result)
	{
		if(result.isStatusOK())
			addEntities(WebServiceMedia.mediaListFromJSON(result.getQuery(),this));
		else
			Utils.ToastActivity(activity, result.getErrorMessage(context));
	}

	@Override
	public void openProgram(Program program) {
		Fragment fragment;
		Bundle bundle;

		fragment = new ProgramDetailFragment();
		bundle = new Bundle();
		// The program travels as a string extra; the media extra is added only when set, which the
		// adapter does for every program it shows.
		bundle.putString("extra_program", program.getStringForExtra());
		if (program.getMedia() != null) {
			bundle.putString("extra_media", program.getMedia().getStringForExtra());
		}
		fragment.setArguments(bundle);
		// Outside a NavigationActivity the fragment is built but never shown.
		if (activity instanceof NavigationActivity) {
			NavigationActivity nav = (NavigationActivity) activity;
			nav.startStackedFragment(fragment);
		}
	}

	@Override
	public void suggestProgram(Media media) {
		ProgramSuggestFragment fragment = new ProgramSuggestFragment();
		fragment.setMedia(media);
		if (activity instanceof NavigationActivity) {
			NavigationActivity nav = (NavigationActivity) activity;
			nav.startStackedFragment(fragment);
		}
	}
}

/*
 * Shows media with their programs, split into TV, Radio and Web tabs, and sends submitted searches
 * to a separate stacked fragment. A tab click sets the type, clears the expanded row index, points
 * the list at a media-with-programs web service call for the current member and that type,
 * restyles the buttons, then calls loadResults(0). Sort menu clicks change only the list's sort
 * and reload the same way. The static selected index is shared with ProgramsListAdapter, which
 * reads it to decide which row is open.
 */
package com.dramelio.ihm.programs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Media;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.ihm.navigation.SortMenuListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceMedia;
import com.dramelio.webservice.entities.WebServiceProgram;

public class ProgramsListFragment extends CustomListFragment<Media> implements SortMenuListener, SearchChangeListener {
	/**
	 * Position of the expanded row, or -1 for none; being static, one value is shared by all
	 * instances and read directly by the adapter.
	 */
	public static int selected;
	
	protected ProgramsListView list;
	private Button mRadioButton;
	private Button mTVButton;
	private Button mWEBButton;

	/**
	 * Current tab; set to TV by the constructor and changed by the three tab buttons.
	 */
	private Media.MediaType type;

	public ProgramsListFragment() {
		idLayout = R.layout.programs_list;
		idList = R.id.programs_list;
		sort = NavigationActivity.SORT_ALPHA;
		type = Media.MediaType.TV;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on each creation so a row opened during an earlier visit does not start expanded.
		selected = -1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getNavigationActivity().setHelpMmenuTarget("http://help.app.example/#les-emissions");
		// Registered on every resume so search input reaches this fragment while it is shown.
		getNavigationActivity().setSearchlistener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);

		// bind the media type tab buttons
		mRadioButton = (Button)view.findViewById(R.id.radio_button);
		mRadioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = Media.MediaType.Radio;
				// Reset before reloading, since the old position would point at a different media
				// in the new results.
				selected = -1;
				// Setting the call before setMediaButton and loadResults means the reload uses the
				// type just chosen.
				list.setWebServiceCall(WebServiceMedia.getMediaWithProgram(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), type.getId()));
				setMediaButton();
				list.loadResults(0);
			}
		});
		mTVButton = (Button)view.findViewById(R.id.tv_button);
		mTVButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = Media.MediaType.TV;
				selected = -1;
				list.setWebServiceCall(WebServiceMedia.getMediaWithProgram(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), type.getId()));
				setMediaButton();
				list.loadResults(0);
			}
		});
		mWEBButton = (Button)view.findViewById(R.id.web_button);
		mWEBButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = Media.MediaType.WEB;
				selected = -1;
				list.setWebServiceCall(WebServiceMedia.getMediaWithProgram(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), type.getId()));
				setMediaButton();
				list.loadResults(0);
			}
		});
		// Styles the buttons for the starting type; no web service call is set here.
		setMediaButton();

		getNavigationActivity().setSubtitle("Emissions");
		return view;
	}

	/**
	 * The active tab gets its own selected drawable and white text; the other two lose their
	 * background and turn red. Every case sets all three buttons, so the result does not depend on
	 * which tab was active before.
	 */
	private void setMediaButton() {
		switch (type) {
		case TV:
			mTVButton.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
			mTVButton.setTextColor(getResources().getColor(android.R.color.white));
			mWEBButton.setBackground(null);
			mWEBButton.setTextColor(getResources().getColor(R.color.onair_red));
			mRadioButton.setBackground(null);
			mRadioButton.setTextColor(getResources().getColor(R.color.onair_red));
			break;
		case Radio:
			mRadioButton.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
			mRadioButton.setTextColor(getResources().getColor(android.R.color.white));
			mTVButton.setBackground(null);
			mTVButton.setTextColor(getResources().getColor(R.color.onair_red));
			mWEBButton.setBackground(null);
			mWEBButton.setTextColor(getResources().getColor(R.color.onair_red));
			break;
		case WEB:
			mWEBButton.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
			mWEBButton.setTextColor(getResources().getColor(android.R.color.white));
			mTVButton.setBackground(null);
			mTVButton.setTextColor(getResources().getColor(R.color.onair_red));
			mRadioButton.setBackground(null);
			mRadioButton.setTextColor(getResources().getColor(R.color.onair_red));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickSortAlphabetic() {
		// Only the sort changes; the type and its web service call stay as they were.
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
	protected LoadingListView<Media> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<Media> list) {
		// The cast requires the list passed in to be a ProgramsListView, or it throws
		// ClassCastException.
		this.list = (ProgramsListView) list;
	}


	@Override
	public void onSearchChange(String word) {
		// do nothing
	}

	@Override
	public void onSearchSubmit(String word) {
		// A submitted word opens a stacked MesProgramFragment fed by a program lookup on that
		// word, not a filter of this list.
		MesProgramFragment fragment = new MesProgramFragment();
		fragment.setIsPublic(false);
		fragment.setWebServiceCall(WebServiceProgram.getProgramByName(word));
		getNavigationActivity().startStackedFragment(fragment);
	}
}

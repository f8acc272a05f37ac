/*
 * Shows one star's alerts, filtered by two toggle buttons (media and press) whose combined state
 * is kept as a two-bit value in cursor_state. onCreateView restores that value from the activity's
 * private preferences. selectCursor then repaints the buttons and calls performSearch, which gives
 * the list view a new web service call and loads its first page. Each button tap flips one bit and
 * goes through the same repaint-and-reload path, and onStop writes the value back. setPersonnalite
 * must be called before the view is created, because onCreateView reads the star's full name.
 */
package com.dramelio.ihm.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Star;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceAlert;

public class AlertsPersonnaliteListFragment extends CustomListFragment<Alert> {
	
	// 2 = media filter selected, 1 = press filter selected, 3 = both, 0 = none
	private int cursor_state;
	private Button but_media_tv, but_presse;
	private AlertsPersonnaliteListView mList;
	private Star personnalite;
	
	public static final String SELECTOR_STAR_ALERT = "SELECTOR_STAR_ALERT";
	
	public AlertsPersonnaliteListFragment(){
		idLayout = R.layout.alerts_personnalite_list;
		idList = R.id.alerts_personnalite_listview;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		but_media_tv = (Button) view.findViewById(R.id.media_button);
		but_media_tv.setOnClickListener(onClickListener);
		
		but_presse = (Button) view.findViewById(R.id.presse_button);
		but_presse.setOnClickListener(onClickListener);
		
		// A default of 3 turns both filters on the first time. The key is stored through
		// getPreferences, so the value is shared by every screen of the same activity that uses
		// this key.
		cursor_state = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(SELECTOR_STAR_ALERT, 3);
		selectCursor();
		
		// personnalite is dereferenced here without a check, so it must already have been set
		// through setPersonnalite.
		getNavigationActivity().setTitle(personnalite.getFullname());
		
		return view;
		
	}
	
	/**
	 * Both buttons are first painted as unselected, then the state is decoded bit by bit: the
	 * media bit (2) is tested and removed, and the press bit (1) is what remains. For example,
	 * state 1 gives 1-2<0, so media stays outlined, then 1-1>=0, so press is filled white. The
	 * list is reloaded at the end.
	 */
	private void selectCursor() {
		
		but_media_tv.setBackground(context.getResources().getDrawable( R.drawable.agenda_selected_button_border_rounded ));
		but_media_tv.setTextColor(getResources().getColor(R.color.onair_red));
		but_presse.setBackground(context.getResources().getDrawable( R.drawable.agenda_selected_button_border_rounded ));
		but_presse.setTextColor(getResources().getColor(R.color.onair_red));
		
		int pos = cursor_state;
		
		if (pos - 2 >= 0) {
			but_media_tv.setBackground(context.getResources().getDrawable( R.drawable.agenda_selected_button_rounded ));
			but_media_tv.setTextColor(getResources().getColor(android.R.color.white));
			pos -= 2;
		}
		
		if (pos - 1 >= 0) {
			but_presse.setBackground(context.getResources().getDrawable( R.drawable.agenda_selected_button_rounded ));
			but_presse.setTextColor(getResources().getColor(android.R.color.white));
		}
		
		performSearch(cursor_state);
		
	}
	
	/**
	 * Media adds or removes 2, and press tests the low bit with %2 before adding or removing 1.
	 * For example, state 3 with press tapped gives 3%2-1=0, which is >=0, so the state becomes 2.
	 * Every tap reloads the list through selectCursor.
	 */
	private View.OnClickListener	onClickListener	= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			switch (id) {
				case R.id.media_button:
					if ( cursor_state - 2 >= 0 ) cursor_state = cursor_state - 2;
					else cursor_state = cursor_state + 2;
					break;
				case R.id.presse_button:
					if ( cursor_state % 2 - 1 >= 0 ) cursor_state = cursor_state - 1;
					else cursor_state = cursor_state + 1;
					break;
					
			}
			selectCursor();
		}
	};
	
	/**
	 * Maps the state to a query: 0 clears the list, 1 asks for press alerts, 2 for media alerts
	 * and 3 for all, each loaded from page 0. The list is made visible even when personnalite is
	 * null, in which case nothing is loaded.
	 */
	private void performSearch(final int type) {
		
		mList.setVisibility(View.VISIBLE);
		
		if (personnalite != null) {
			switch (type) {
				case 0:
					mList.resetList();
					break;
				case 1:
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(personnalite, Alert.TYPE_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 2:
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(personnalite, Alert.TYPE_MEDIA_ALL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 3:
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(personnalite, Alert.TYPE_ALL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				default:
					break;
			}
			
		}
		
	}
	
	@Override
	protected LoadingListView<Alert> getList() {
		return mList;
	}
	
	@Override
	protected void setList(LoadingListView<Alert> list) {
		// The cast requires the layout's list with idList to be an AlertsPersonnaliteListView.
		mList = (AlertsPersonnaliteListView) list;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saved on stop so that the next onCreateView restores the same filter choice.
		getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt(SELECTOR_STAR_ALERT, cursor_state).apply();
	}
	
	public void setPersonnalite(Star personnalite) {
		this.personnalite = personnalite;
	}

	
	
	
}

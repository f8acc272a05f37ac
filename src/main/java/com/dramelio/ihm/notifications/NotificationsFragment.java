/*
 * Hosts the notifications screen with two tabs, ME and FRIENDS, that share one
 * NotificationsListView. Each tab button carries its tab constant as a tag. A tap restyles the
 * buttons, passes the tab to the list so its adapter styles cells to match, and reloads the list
 * from offset 0 with the web service call for that tab. cursor_state keeps the selected tab, so
 * onCreateView reloads the last tab shown. run() adds a footer that explains an empty feed.
 */
package com.dramelio.ihm.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.ActuWrapper;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceMembers;

public class NotificationsFragment extends CustomListFragment<ActuWrapper> implements Runnable {
	/**
	 * The adapter's type field defaults to 0, which is this ME value.
	 */
	public final static int ME = 0;
	public final static int FRIENDS = 1;
	private Button but_me, but_friends;
	
	private NotificationsListView list;
	/**
	 * Survives view recreation, so onCreateView calls performSearch with the tab that was last
	 * selected.
	 */
	private int cursor_state = ME;
	
	public NotificationsFragment () {
		idLayout = R.layout.notifications;
		idList = R.id.notification_list;	
		sort = NavigationActivity.SORT_ACTUALITY;
	}
	
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The ME call is set before the parent builds the view, whatever the value of
    	// cursor_state. performSearch then replaces the list's call with the one for the current
    	// tab.
    	setWebServiceCall(WebServiceMembers.getNotificationsAboutMe(OnAirApplication.getAccount(context), 0, 0));
        view = super.onCreateView(inflater, container, savedInstanceState);
        getNavigationActivity().setSubtitle("Notifications");
        getNavigationActivity().setHelpMmenuTarget("http://help.app.example/#fil-dactualit");
        but_me = (Button) view.findViewById(R.id.me_button); 
        but_me.setOnClickListener(onClickListener);
        // The tags are read back as Integer in onClickListener, which is how a tap is mapped to a
        // tab.
        but_me.setTag(ME);
        but_friends = (Button) view.findViewById(R.id.friends_button);
        but_friends.setOnClickListener(onClickListener);
        but_friends.setTag(FRIENDS);
        performSearch(cursor_state);
        
        return view;
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {

    	@Override
    	public void onClick(View v) {
    		// selectCursor updates cursor_state first, so when performSearch calls selectCursor
    		// again it applies the same tab.
    		selectCursor((Integer)v.getTag());
    		performSearch((Integer)v.getTag());
    	}
    };

	@Override
	protected LoadingListView<ActuWrapper> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<ActuWrapper> list) {
		// The cast requires the list created from the layout to be a NotificationsListView.
		this.list = (NotificationsListView) list;
	}
	
    /**
     * Resets each unselected button to no background and red text, then highlights the selected
     * one. A tag other than ME or FRIENDS leaves both buttons reset and cursor_state unchanged,
     * but it is still passed to list.setType.
     */
    private void selectCursor(int tag) {
    	if(tag != ME) {
			but_me.setBackground(null);
			but_me.setTextColor(getResources().getColor(R.color.onair_red));
		}
		if(tag != FRIENDS) {
			but_friends.setBackground(null);
			but_friends.setTextColor(getResources().getColor(R.color.onair_red));
		}
		
		list.setType(tag);
		
		if(tag == ME) {
			but_me.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
			but_me.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = ME;
		}
		else if(tag == FRIENDS) {
			but_friends.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
			but_friends.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = FRIENDS;
		}
    }
    
    /**
     * Makes the list visible and loads the first page from offset 0. A tab value other than ME or
     * FRIENDS loads nothing.
     */
    private void performSearch(int tab) {
    	list.setVisibility(View.VISIBLE);

		switch (tab) {
 		case ME:
    		list.setWebServiceCall(WebServiceMembers.getNotificationsAboutMe(OnAirApplication.getAccount(context), 0, 0));
 	    	list.loadResults(0);
 			break;
 		case FRIENDS:
    		list.setWebServiceCall(WebServiceMembers.getNotificationAboutFriends(OnAirApplication.getAccount(context), 0, 0));
 	    	list.loadResults(0);
 			break;
 		}
		selectCursor(cursor_state);
    }

	@Override
	public void run() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
		TextView text = (TextView) footerExplain.findViewById(R.id.list_footer_explain_text);
		text.setText(R.string.actu_empty);
		list.addFooterView(footerExplain);
	}
}

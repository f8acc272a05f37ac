/*
 * Signed-in user's friends list: a MembersListFragment that adds an explanatory footer, sets its
 * subtitle and wires the add action to open AddFriendsFragment. It listens for
 * NOTIFICATION_MY_FRIENDS from onCreate to onDestroy, so a follow or unfollow posted from
 * MemberDetailFragment sets reloadNeeded instead of editing rows directly.
 */
package com.dramelio.ihm.members;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.entities.Trackers;
import com.dramelio.ihm.navigation.AddMenuListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.observing.ObservingService;

import java.util.Observable;
import java.util.Observer;

public class MyFriendsFragment extends MembersListFragment implements AddMenuListener, Observer {
	public static final String NOTIFICATION_MY_FRIENDS = "NOTIFICATION_MY_FRIENDS";

	public MyFriendsFragment() {
		super();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribing in onCreate instead of with the view keeps notifications arriving while this
		// screen waits in the back stack without a view.
		ObservingService.getInstance().addObserver(NOTIFICATION_MY_FRIENDS, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObservingService.getInstance().removeObserver(NOTIFICATION_MY_FRIENDS, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getNavigationActivity().setAddmenulistener(this);
		View view = super.onCreateView(inflater, container,
				savedInstanceState);
		list.addFooterExplaination(R.string.member_friends_add_explaination);
		getNavigationActivity().setSubtitle("Mes amis");
		getNavigationActivity().setHelpMmenuTarget(null);
		return view;
	}

	public void onClickAdd() {
		AddFriendsFragment fragment = new AddFriendsFragment();
		getNavigationActivity().startStackedFragment(fragment);
		Trackers.addTracking(getActivity(), Trackers.MYFRIENDS_PLUS);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The posted member is ignored; any notification only sets the flag.
		reloadNeeded = true;
	}
}

package com.dramelio.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.ihm.navigation.NavigationActivity;

/**
 * Base of the app's screens. They are shown inside NavigationActivity's frame_container through a
 * FragmentTransaction, never with show(), so they behave as plain fragments: no dialog is created
 * and dismiss() goes back to the previous screen.
 */
public class CustomFragment extends DialogFragment {

	/**
	 * The hosting activity, set in onAttach so it is ready before onCreate and onCreateView.
	 */
	protected Activity context;
	/**
	 * Root view of the screen, assigned by onCreateView.
	 */
	protected View view;
	/**
	 * Layout inflated by onCreateView. 0 means the subclass inflates its own view.
	 */
	protected int idLayout;

	/**
	 * Title the activity had when this screen was created, so a screen can put it back.
	 */
	private String savedTitle;

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		context = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to a container, the fragment is a plain screen and must not build a dialog, which
		// would take the view away from the container.
		if (getId() != 0)
			setShowsDialog(false);

		// NavigationActivity.setTitle only writes the toolbar, so getTitle() still gives the
		// activity label, without the environment suffix setTitle adds.
		if (savedTitle == null && getActivity() != null && getActivity().getTitle() != null)
			savedTitle = getActivity().getTitle().toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (idLayout != 0) {
			view = inflater.inflate(idLayout, container, false);
			return view;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Shown as a dialog, closes it. Stacked in the activity, goes back to the previous screen, or
	 * removes the fragment when nothing is stacked.
	 */
	@Override
	public void dismiss() {
		if (getShowsDialog() || getFragmentManager() == null
				|| getFragmentManager().getBackStackEntryCount() == 0) {
			super.dismiss();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	public NavigationActivity getNavigationActivity() {
		return (NavigationActivity) getActivity();
	}

	public String getSavedTitle() {
		return savedTitle;
	}

	/**
	 * The member of the logged-in account.
	 */
	public Member getUser() {
		return OnAirApplication.getAccount(context).getUser();
	}
}

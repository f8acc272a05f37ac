/*
 * Shows the logged-in member's account details and turns each settings row into navigation. Most
 * rows push a stacked fragment inside NavigationActivity, the Facebook and Twitter rows start
 * activities, the about row opens a dialog, and logout sends a request to the server. The shared
 * view field, inflated by the base class from idLayout, is read by both showAccount and the click
 * handler. Logout does its local clean-up inside the request's result callback.
 */
package com.dramelio.ihm.connection;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.locales.SettingsAlertLocalCityFragment;
import com.dramelio.ihm.locales.SettingsAlertLocalFragment;
import com.dramelio.ihm.members.MyFriendsFragment;
import com.dramelio.ihm.postalert.PostAlertAbout;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderMember;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAccount;
import com.dramelio.webservice.entities.WebServiceMembers;

/**
 * "Paramètres": the member's account (photo, pseudo, e-mail, city, level) and one row per
 * settings screen, plus the about box and log out.
 */
public class DetailAccountFragment extends CustomFragment implements View.OnClickListener {

	public DetailAccountFragment() {
		// The base onCreateView inflates idLayout, so it is set here in the constructor, before
		// any view is created.
		idLayout = R.layout.detail_account;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);

		getNavigationActivity().setSubtitle("Paramètres");
		getNavigationActivity().setHelpMmenuTarget("http://android.help.example/#mon-compte");

		// showAccount looks up its fields in view, so it has to run after view is assigned above.
		showAccount();

		int[] rows = { R.id.detail_account_edit, R.id.detail_account_facebook, R.id.detail_account_twitter,
				R.id.detail_account_perimeter, R.id.detail_account_city_settings, R.id.detail_account_recall,
				R.id.detail_account_friends, R.id.detail_account_about, R.id.detail_account_logout };
		// One listener serves all nine rows, and onClick tells them apart by id, so a new row
		// needs an entry here and a case there.
		for (int row : rows) {
			view.findViewById(row).setOnClickListener(this);
		}

		return view;
	}

	/**
	 * Built again with the view, so a change made on a settings screen shows on return.
	 */
	private void showAccount() {
		Member user = getUser();

		DownloadImageView photo = (DownloadImageView) view.findViewById(R.id.detail_account_photo);
		ImageLoaderMember.getInstance(context).DisplayImage(user.getPhoto(), photo, true);

		((TextView) view.findViewById(R.id.detail_account_pseudo)).setText(user.getPseudo());
		((TextView) view.findViewById(R.id.detail_account_email)).setText(user.getEmail());

		// The server sends the text "null" for an unknown city.
		TextView city = (TextView) view.findViewById(R.id.detail_account_city);
		// The null test comes first so that equals is never called on null; a city of null, "null"
		// or "" hides the field rather than showing text such as "null".
		if (user.getCity() != null && !user.getCity().equals("null") && !user.getCity().equals("")) {
			city.setText(user.getCity());
		} else {
			city.setVisibility(View.GONE);
		}

		TextView level = (TextView) view.findViewById(R.id.detail_account_level);
		// With no level the field is hidden instead of left blank.
		if (user.getLevel() != null) {
			level.setText(user.getLevel().getLibelle());
		} else {
			level.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.detail_account_edit:
				getNavigationActivity().startStackedFragment(new EditAccountFragment());
				break;
			case R.id.detail_account_facebook:
				startActivity(new Intent(context, RattachementCompteFacebookActivity.class));
				break;
			case R.id.detail_account_twitter:
				startActivity(new Intent(context, RattachementCompteActivity.class));
				break;
			case R.id.detail_account_perimeter:
				getNavigationActivity().startStackedFragment(new SettingsAlertLocalFragment());
				break;
			case R.id.detail_account_city_settings:
				getNavigationActivity().startStackedFragment(new SettingsAlertLocalCityFragment());
				break;
			case R.id.detail_account_recall:
				getNavigationActivity().startStackedFragment(new RecallTypeSettingsFragment());
				break;
			case R.id.detail_account_friends:
				MyFriendsFragment friends = new MyFriendsFragment();
				// The request is only stored at this point. CustomListFragment hands it to the
				// list when the view is created and asks for the first page in onActivityCreated.
				friends.setWebServiceCall(WebServiceMembers.getFriends(getUser()));
				getNavigationActivity().startStackedFragment(friends);
				Trackers.addTracking(context, Trackers.ACCOUNT_FRIENDS);
				break;
			case R.id.detail_account_about:
				new PostAlertAbout().show(getFragmentManager(), PostAlertAbout.TAG);
				break;
			case R.id.detail_account_logout:
				logout();
				break;
		}
	}

	/**
	 * The session is closed on the server, then the stored account is no longer used at start
	 * and the welcome screen replaces every open screen. A failed request still logs out.
	 */
	private void logout() {
		new WebServiceAsyncTask(new WebServiceDelegate() {
			@Override
			public void showProgressDialog() {
				Utils.showProgress(context);
			}

			@Override
			public void hideProgressDialog() {
				Utils.hideProgress(context);
			}

			@Override
			public void receive(WebServiceResult result) {
				// receive does not check the result status, so the stored account is cleared and
				// the in-memory account is set to null whatever the server answered.
				OnAirApplication.getAccount(context).disconnect(PreferenceManager.getDefaultSharedPreferences(context).edit());
				OnAirApplication.getInstance().setAccount(null);

				Intent intent = new Intent(context, AcceuilActivity.class);
				// NEW_TASK with CLEAR_TASK finishes every activity in the task, including the one
				// hosting this fragment, so Back cannot return to the logged-out screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		}, WebServiceAccount.logout(getUser())).execute();
	}
}

/*
 * Shows one member's profile: photo, name, description, level, counters for stars, posted alerts
 * and friends, links to the member's Facebook and Twitter pages, and a follow or unfollow button.
 * onCreateView takes the member from setMember or from a JSON argument and draws it at once with
 * loadContent. It also sends an info request, and a successful reply replaces the member and draws
 * again. The follow field holds the follow state: isFollow sets it from the server, and
 * OnClickRegister changes it after each successful follow or unfollow call. restart lets a
 * recreated view reuse that state instead of asking the server again.
 */
package com.dramelio.ihm.members;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.ihm.CustomTextView;
import com.dramelio.ihm.alert.AlertsListFragment;
import com.dramelio.ihm.connection.AbonnementsFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceMembers;

public class MemberDetailFragment extends CustomFragment {
	/**
	 * When this is null at onCreateView, it is built from the EXTRA_MEMBER argument; each
	 * successful info reply replaces it.
	 */
	private Member member;

	private CustomTextView memberDescription;
	private CustomTextView memberFullname;
	private DownloadImageView memberImage;

	private View view;

	private ProgressDialog progress;

	/**
	 * Set in onDestroyView; once true, onCreateView labels the follow button from follow instead
	 * of calling isFollow.
	 */
	private boolean restart;

	private ImageButton levelInfoBtn;

	/**
	 * Argument key for the member as a JSON string, read only when setMember was not called before
	 * the view was created.
	 */
	public static final String EXTRA_MEMBER = "extra_member";

	private ImageButton facebookBtn;

	private ImageButton twitterBtn;

	/**
	 * Prefix for the Facebook link only; the Twitter link is built from a full https address.
	 */
	private static final String HTTP = "http://";

	private Button followBtn;

	/**
	 * Whether the signed-in user follows this member; false until a reply says otherwise, and it
	 * decides which call OnClickRegister sends.
	 */
	private boolean follow;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		restart = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in a field because the info reply calls loadContent on it later.
		view = inflater.inflate(R.layout.member_detail, container, false);
		getNavigationActivity().setHelpMmenuTarget(null);
		getNavigationActivity().setSubtitle(null);
		memberImage = (DownloadImageView) view
				.findViewById(R.id.member_detail_image);
		memberDescription = (CustomTextView) view
				.findViewById(R.id.member_detail_description);
		memberFullname = (CustomTextView) view
				.findViewById(R.id.member_detail_fullname);
		levelInfoBtn = (ImageButton) view
				.findViewById(R.id.member_button_level_info);
		followBtn = (Button) view.findViewById(R.id.member_button_follow);
		facebookBtn = (ImageButton) view.findViewById(R.id.member_link_facebook);
		twitterBtn = (ImageButton) view.findViewById(R.id.member_link_twitter);
		
		// member is already set when setMember was called, or when the view is recreated, since
		// the field outlives onDestroyView.
		if (member == null) {
			Bundle args = getArguments();
			MyJSONObject jsonMember;
			try {
				String memberString = args.getString(EXTRA_MEMBER);
				jsonMember = new MyJSONObject(memberString);
			} catch (Exception e) {
				Utils.ToastActivity(getActivity(),
						"Ce membre n'est pas disponible");
				getActivity().getSupportFragmentManager().popBackStack();
				return null;
			}
			member = new Member(jsonMember);
		}
		// A link is offered only when the value is not null, not empty and not the text "null";
		// otherwise the button keeps its layout image and gets no listener.
		if (member.getFacebook() != null && !member.getFacebook().equals("") && 
				!member.getFacebook().equals("null")){
			facebookBtn.setImageResource(R.drawable.star_fb);
			facebookBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.app_name)
							.setMessage(
									getString(R.string.message_app_externe)
									.replace("#APP#",
											"Facebook")
											.replace("#MEMBER#",
													member.getFullname(false)))
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
								String url = HTTP + "facebook.com/" + member.getFacebook();
												Intent i = new Intent(Intent.ACTION_VIEW);
												i.setData(Uri.parse(url));
												startActivity(i);
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									});

					// builder.show() creates and shows the dialog, and the message view exists
					// only after that, so the text is centred here and show is called again.
					AlertDialog alertDialog = builder.show();
					TextView textView = (TextView) alertDialog
							.findViewById(android.R.id.message);
					textView.setGravity(Gravity.CENTER);
					alertDialog.show();
				}
			});
		}
		// Same three checks as for Facebook.
		if (member.getTwitter() != null && !member.getTwitter().equals("") && 
				!member.getTwitter().equals("null")){
			twitterBtn.setImageResource(R.drawable.star_twitter);
			twitterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.app_name)
							.setMessage(
									getString(R.string.message_app_externe)
									.replace("#APP#",
											"Twitter")
											.replace("#MEMBER#",
													member.getFullname(false)))
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											String url = "https://mobile.twitter.com/"+ member.getTwitter();
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(url));
											startActivity(i);
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									});

					AlertDialog alertDialog = builder.show();
					TextView textView = (TextView) alertDialog
							.findViewById(android.R.id.message);
					textView.setGravity(Gravity.CENTER);
					alertDialog.show();
				}
			});
		}
		// Both progress callbacks are empty, so this refresh runs without a dialog.
		WebServiceDelegate delegate = new WebServiceDelegate() {

			@Override
			public void showProgressDialog() {}

			@Override
			public void receive(WebServiceResult result) {
				// isAdded() keeps a late reply from touching the screen after the fragment has been
				// detached.
				if (!MemberDetailFragment.this.isAdded())
					return;
				if (result.isStatusOK()) {
					// The reply becomes the new member, and the whole screen is filled again from
					// it.
					member = new Member(result.getQuery());
					loadContent(view);
				} else {
					Utils.ToastActivity(getActivity(),
							result.getErrorMessage(getNavigationActivity()));
				}

			}

			@Override
			public void hideProgressDialog() {}
		};
		// This request is sent every time the view is created, including on return from the back
		// stack.
		WebServiceCall wCall = WebServiceMembers.getInfoUser(member);
		WebServiceAsyncTask asynctask = new WebServiceAsyncTask(delegate, wCall);
		asynctask.execute();

		levelInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows the level's title and explanation; loadContent hides this
				// button when the member has no level.
				final AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();
				alertDialog.setMessage(member.getLevel().getExplaination(
						getActivity()));
				alertDialog.setTitle(member.getLevel().getLibelle());
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});
				alertDialog.show();
			}
		});
		followBtn.setOnClickListener(new OnClickRegister());
		// The follow button is hidden when the shown member has the same id as the signed-in user.
		if (member.getIdMember() == OnAirApplication.getAccount(getActivity()).getUser().getIdMember())
			followBtn.setVisibility(View.GONE);
		// The first view asks the server for the follow state; a recreated view labels the button
		// from the stored follow value without a request.
		if (!restart){
			isFollow();
		}
		else{
			if (follow){
				followBtn.setText(this.getResources().getString(R.string.member_unfollow_button));
			}
			else{
				followBtn.setText(this.getResources().getString(R.string.member_follow_button));
			}
		}
		// Draws with the data known now; a successful info reply draws again.
		loadContent(view);
		getNavigationActivity().setTitle(member.getFullname(false));
		return view;
	}
	/**
	 * Sets every widget from the current member and rebinds the counter listeners; it runs once
	 * from onCreateView and again after each successful info reply, so each call sets every value
	 * afresh.
	 */
	private void loadContent(View view) {
		memberDescription.setText(member.getDescription());
		memberFullname.setText(member.getFullname(false));

		member.setPhotoOnImageView(memberImage);
		ImageView memberPicto = (ImageView) view
				.findViewById(R.id.member_detail_picto);
		CustomTextView memberLevel = (CustomTextView) view
				.findViewById(R.id.member_detail_level);
		CustomTextView memberStatsStarsNb = (CustomTextView) view
				.findViewById(R.id.member_detail_stars_nb);
		CustomTextView memberStatsStarsText = (CustomTextView) view
				.findViewById(R.id.member_detail_stars_text);
		memberStatsStarsText.setTextColor(context.getResources().getColor(
				R.color.onair_gray_dark));
		CustomTextView memberStatsAlertsNb = (CustomTextView) view
				.findViewById(R.id.member_detail_alerts_nb);
		CustomTextView memberStatsAlertsText = (CustomTextView) view
				.findViewById(R.id.member_detail_alerts_text);
		memberStatsAlertsText.setTextColor(context.getResources().getColor(
				R.color.onair_gray_dark));
		CustomTextView memberStatsFriendsNb = (CustomTextView) view
				.findViewById(R.id.member_detail_friends_nb);
		CustomTextView memberStatsFriendsText = (CustomTextView) view
				.findViewById(R.id.member_detail_friends_text);
		memberStatsFriendsText.setTextColor(context.getResources().getColor(
				R.color.onair_gray_dark));
		
		// With no level, the picto, the level label and the level info button are all hidden.
		if(member.getLevel() != null){
			memberPicto.setImageDrawable(context.getResources().getDrawable(
					member.getLevel().getPicto(context)));
			memberLevel.setText(member.getLevel().getLibelle());
		}else {
			memberPicto.setVisibility(View.GONE);
			memberLevel.setVisibility(View.GONE);
			levelInfoBtn.setVisibility(View.GONE);
		}

		memberStatsStarsNb.setText(getNbText(member.getNbStar()));

		// Singular form: drop the trailing plural letter
		String starText = context.getResources().getString(
				R.string.member_detail_nb_stars);
		// Counts of 0 and 1 both use the shortened text: 1 shows the string without its last
		// character, while 2 shows it whole; the alerts and friends labels below follow the same
		// rule.
		if (member.getNbStar() <= 1)
			starText = starText.substring(0, starText.length() - 1);
		memberStatsStarsText.setText(starText);

		memberStatsAlertsNb.setText(getNbText(member.getNbAlertPost()));

		String alertsText = context.getResources().getString(
				R.string.member_detail_nb_alerts);
		if (member.getNbAlertPost() <= 1)
			alertsText = alertsText.substring(0, alertsText.length() - 1);
		memberStatsAlertsText.setText(alertsText);

		memberStatsFriendsNb.setText(getNbText(member.getNbMember()));

		String friendsText = context.getResources().getString(
				R.string.member_detail_nb_friends);
		if (member.getNbMember() <= 1)
			friendsText = friendsText.substring(0, friendsText.length() - 1);
		memberStatsFriendsText.setText(friendsText);

		// Each counter opens its list only when its count is above zero, so tapping a 0 does
		// nothing; stars open AbonnementsFragment, alerts the member's posted alerts and friends a
		// MembersListFragment.
		memberStatsStarsNb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (member.getNbStar() > 0) {
					AbonnementsFragment listfragment = new AbonnementsFragment();
					listfragment.setMember(member);
					getNavigationActivity().startStackedFragment(listfragment);
				}
			}
		});

		memberStatsAlertsNb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (member.getNbAlertPost() > 0) {

					AlertsListFragment fragment = new AlertsListFragment();
					fragment.setCall(WebServiceAlert.getPostedAlert(member));
					getNavigationActivity().startStackedFragment(fragment);
				}
			}
		});

		memberStatsFriendsNb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (member.getNbMember() > 0) {
					MembersListFragment listfragment = new MembersListFragment();
					listfragment.setWebServiceCall(WebServiceMembers
							.getFriends(member));
					getNavigationActivity().startStackedFragment(listfragment);
				}
			}
		});
		memberStatsStarsNb.setTextColor(getActivity().getResources().getColor(
				R.color.onair_black));
		memberStatsAlertsNb.setTextColor(getActivity().getResources().getColor(
				R.color.onair_black));
		memberStatsFriendsNb.setTextColor(getActivity().getResources()
				.getColor(R.color.onair_black));
	}

	/**
	 * Returns the count in bold, and above 1000 in thousands with one decimal and a k: 1000 stays
	 * "1000", 1234 becomes "1.2k" and 15600 becomes "15.6k". String.format uses the default
	 * locale, so the separator can be a comma.
	 */
	private Spanned getNbText(int nb) {
		Spanned text = Html.fromHtml("<b>" + nb + "</b>");
		if (nb > 1000) {
			text = Html.fromHtml("<b>" + String.format("%.1f", nb / 1000F)
					+ "k</b>");
		}
		return text;
	}

	/**
	 * Asks the server whether the signed-in user has this member as a friend; a null "friend"
	 * entry in the reply means not followed.
	 */
	private void isFollow() {
		WebServiceCall wCall = WebServiceMembers.getFriend(OnAirApplication
				.getAccount(context).getUser(), member);

		WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
				new WebServiceDelegate() {

					@Override
					public void showProgressDialog() {}

					@Override
					public void receive(WebServiceResult result) {
						// Only a successful reply while the fragment is attached changes the label
						// and follow; a failed reply leaves both as they were.
						if (result.isStatusOK() && MemberDetailFragment.this.isAdded()){
							if (result.getQuery().isNull("friend")){
								followBtn.setText(getResources().getString(R.string.member_follow_button));
								follow = false;
							}
							else{
								followBtn.setText(getResources().getString(R.string.member_unfollow_button));
								follow = true;
							}
						}

					}

					// hideProgress runs here even though no dialog was shown, and its catch
					// absorbs the case where progress was never created.
					@Override
					public void hideProgressDialog() {
						hideProgress();
					}
				}, wCall);
		asynctask.execute();
	}

	/**
	 * Runs on the UI thread and opens a "Loading..." dialog only when none is showing, so repeated
	 * calls do not stack dialogs.
	 */
	private void showProgress() {
		Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (progress == null || !progress.isShowing()) {
					progress = ProgressDialog.show(getActivity(), "", "Loading...");
				}

			}
		});
	}

	private void hideProgress() {
		// context, the activity the screen was attached to, is still there after a detach.
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Any error, including progress still being null, is absorbed, so hiding when
				// nothing is shown does nothing.
				try {
					if (progress.isShowing())
						progress.dismiss();
				} catch (Throwable t) {
				}
			}
		});
	}

	/**
	 * Takes precedence over the EXTRA_MEMBER argument only when called before the view is created,
	 * as MembersListView does.
	 */
	public void setMember(Member member) {
		this.member = member;
	}

	/**
	 * Follow button listener and delegate for the call it sends: unfollow when follow is true,
	 * follow otherwise, with a progress dialog during the call.
	 */
	public class OnClickRegister implements View.OnClickListener,
			WebServiceDelegate {
		@Override
		public void onClick(View v) {
			WebServiceCall wCall;
			if (follow){
				wCall = WebServiceMembers.unfollowUser(OnAirApplication
						.getAccount(context).getUser(), member);
			}
			else{
				wCall = WebServiceMembers.followUser(OnAirApplication
						.getAccount(context).getUser(), member);
			}
			WebServiceAsyncTask asynctask = new WebServiceAsyncTask(this, wCall);
			asynctask.execute();
		}

		@Override
		public void showProgressDialog() {
			showProgress();
		}

		@Override
		public void hideProgressDialog() {
			hideProgress();
		}

		@Override
		public void receive(WebServiceResult result) {
			if (result.isStatusOK()) {
				// The reply's method tells which call finished: followUser sets follow to true,
				// and any other successful method sets it to false.
				if (result.getMethod().equals(WebServiceMembers.followUser)) {
					followBtn.setText(getResources().getString(R.string.member_unfollow_button));
					follow = true;
				}
				else{
					followBtn.setText(getResources().getString(R.string.member_follow_button));
					follow = false;
				}
				// The new state is stored on the member and posted under NOTIFICATION_MY_FRIENDS,
				// which makes MyFriendsFragment mark its list for reload.
				member.setFriend(follow);
				ObservingService
				.getInstance()
				.postNotification(
						MyFriendsFragment.NOTIFICATION_MY_FRIENDS,
						member);				
			} else {
				Utils.ToastActivity(getActivity(),
						result.getErrorMessage(getNavigationActivity()));
			}
		}
	}
}

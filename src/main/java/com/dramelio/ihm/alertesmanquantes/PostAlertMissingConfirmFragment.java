/*
 * Final step of posting an alert. When the view is created, it requests a recap of the alert,
 * shows it and stores it as the alert's text. The button sends the alert with its comment. On
 * success it either opens a comment dialog or shows a toast, clears the back stack and selects the
 * "A l'antenne" menu item. It then opens the Twitter or Facebook share page for each ticked box,
 * whose initial state comes from the account settings.
 */
package com.dramelio.ihm.alertesmanquantes;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.ihm.postalert.DialogCom;
import com.dramelio.ihm.postalert.PostAlertTypeFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PostAlertMissingConfirmFragment extends CustomFragment {

	private Alert		alert;
	private String	comment;
	private TextView tv_alert;
	private CheckBox postFacebook, postTwitter;
	private View view;

	/**
	 * Must be called before the view is created; comment may be null, as getNextFragment passes.
	 */
	public void setAlert(Alert p_alert, String p_comment) {
		alert = p_alert;
		comment = p_comment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.postalert_confirm, container, false);
		getNavigationActivity().setSubtitle("Confirmation");

		tv_alert = (TextView) view.findViewById(R.id.postalert_confirm_text);
		// Runs with no progress dialog. The alert text it sets is what shareOnTwitter later
		// tweets.
		new WebServiceAsyncTask(new WebServiceDelegate() {

			@Override
			public void showProgressDialog() {

			}

			@Override
			public void hideProgressDialog() {

			}

			@Override
			public void receive(WebServiceResult p_result) {
				// Literal backslash-n sequences become line breaks for display and are then
				// removed for the stored text, so "A\nB" shows on two lines but is stored as "AB".
				String text = p_result.getQuery().getString("text").replace("\\n", "\n");
				tv_alert.setText(text);
				alert.setText(text.replace("\n", ""));
			}
		}, WebServiceAlert.getRecap(OnAirApplication.getAccount(getActivity())
			.getUser().getIdMember(), alert)).execute();
		Button button = (Button) view.findViewById(R.id.postalert_confirm_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new WebServiceAsyncTask(new WebServiceDelegate() {

					@Override
					public void showProgressDialog() {
						Utils.showProgress(getActivity());
					}

					@Override
					public void receive(WebServiceResult p_result) {
						if(p_result.isStatusOK()){

							String id_alert = p_result.getQuery().getJSONObject("alert").getString("id_alert");

							// An "auth_comment" of "1" opens DialogCom with id_alert in its
							// arguments and stays on this screen.
							if(p_result.getQuery().getString("auth_comment").equals("1")){

								DialogCom dialogFragment = new DialogCom();
								Bundle bundle = new Bundle();
								bundle.putString("id_alert",id_alert);
								dialogFragment.setArguments(bundle);
								dialogFragment.show(getFragmentManager(), "DialogCom");

							}else{


								Utils.ToastActivity(getActivity(), R.string.postalert_confirm_toast);
								// Clears the whole back stack before selecting the menu item, so
								// Back does not lead into the posting flow.
								getNavigationActivity().getSupportFragmentManager().popBackStack(null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
								getNavigationActivity().selectItem("A l'antenne");

							}

							// Sharing runs in both branches once the alert is posted. Its
							// exceptions are caught, so a share failure does not undo the success
							// handling.
							try{

								if (postFacebook.isChecked())
									shareOnFacebook(p_result.getQuery().getJSONObject("alert").getString("id_alert") );
								if (postTwitter.isChecked())
									shareOnTwitter(p_result.getQuery().getJSONObject("alert").getString("id_alert"));

							}catch(Exception e){
								System.out.println();
							}

						}else {
							Utils.ToastActivity(getActivity(), p_result.getErrorMessage(getNavigationActivity()));
						}
					}

					@Override
					public void hideProgressDialog() {
						Utils.hideProgress(getActivity());
					}
				}, WebServiceAlert.sendAlert(alert, comment)).execute();

			}
		});

		// Looked up after the click listener is registered but before any click can happen, so the
		// listener always finds them set.
		postFacebook = (CheckBox) view.findViewById(R.id.postalert_facebook_share);
		postTwitter = (CheckBox) view.findViewById(R.id.postalert_twitter_share);

		postFacebook.setChecked(OnAirApplication.getAccount(getActivity()).isPostFacebook());
		postTwitter.setChecked(OnAirApplication.getAccount(getActivity()).isPostTwitter());

		return view;
	}

	private void shareOnFaceBook(){
		publishFeedDialog();
	}

	/**
	 * Sends plain text to the first ACTION_SEND handler whose activity class name contains
	 * "facebook". If no such handler exists, nothing is launched.
	 */
	private void publishFeedDialog() {

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Content to share from onAir");
		final List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

		for (final ResolveInfo app : activityList) {

			if ((app.activityInfo.name).contains("facebook")) {

				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				getActivity().startActivity(shareIntent);
				break;

			}
		}

	}

	private void shareOnTwitter(String id_alert){
		// The tweet text is the recap stored by the first request, with line breaks removed and
		// URI-encoded, and id_alert is appended to the alert page address.
		String tweetUrl = "https://twitter.com/intent/tweet?source=webclient&text="+Uri.encode(alert.getText().replace("\n", ""))+"&url=https://www.broadcast-alerts.example/alerte/"+id_alert;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(tweetUrl));
		startActivity(i);
	}

	private void shareOnFacebook(String id_alert){
		try {
			// The alert page address is URL-encoded as UTF-8, a charset every Java platform
			// supports, so the catch is never reached.
			String text_facebook = "https://m.facebook.com/sharer.php?s=100&t=onAir-Alerte&u="+URLEncoder.encode("https://www.broadcast-alerts.example/alerte/"+id_alert, "UTF-8");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(text_facebook));
			startActivity(i);
		} catch (UnsupportedEncodingException e) { }
	}

	public static Fragment getNextFragment(Alert alert) {
		// A living star goes on to the alert-type step. Otherwise that step is skipped: the alert
		// is marked with setItw(false) and confirmed with no comment.
		if (alert.getStar().isAlive()) {
			return PostAlertTypeFragment.Instanciate(alert);
		}
		else {
			PostAlertMissingConfirmFragment next = new PostAlertMissingConfirmFragment();
			alert.setItw(false);
			next.setAlert(alert, null);
			return next;
		}
	}
}

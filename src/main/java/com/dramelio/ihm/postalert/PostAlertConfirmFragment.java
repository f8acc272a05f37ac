/*
 * Shows the recap of an alert, sends it to the server on confirmation and then either opens a
 * comment dialog or closes the whole posting flow. getNextFragment is the entry point from earlier
 * screens: it routes here directly or through a type choice. onCreateView calls buildView only
 * when an alert was set; buildView fetches the server's recap text and wires the confirm button to
 * the send request. After a successful send, the Facebook and Twitter check boxes, preset from the
 * account, decide which share pages open.
 */
package com.dramelio.ihm.postalert;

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

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.MissingProgram;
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

public class PostAlertConfirmFragment extends CustomFragment {

	private View			view;
	private Alert			alert;
	private TextView		tv_alert;
	private CheckBox 		postFacebook;
	private CheckBox 		postTwitter;
	/**
	 * Optional; when present it is passed to the comment dialog or decremented after a post
	 * without comment.
	 */
	private MissingProgram	missingProgram;
	private String 			comment;
	
	/**
	 * Stores the comment both on the alert and in this field, which is later passed to sendAlert;
	 * getNextFragment passes null.
	 */
	public void setAlert(Alert alert, String comment) {
		this.alert = alert;
		this.alert.setComment(comment);
		this.comment = comment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		

		this.view = inflater.inflate(R.layout.postalert_confirm, container, false);

		getNavigationActivity().setSubtitle("Confirmation");

		this.tv_alert = (TextView) this.view.findViewById(R.id.postalert_confirm_text);

		// Without an alert no recap is requested and the confirm button gets no listener.
		if (this.alert != null)
			buildView();

		// Assigned after buildView, which is safe because they are read only in the click's
		// response callback.
		postFacebook = (CheckBox) this.view.findViewById(R.id.postalert_facebook_share);
		postTwitter = (CheckBox) this.view.findViewById(R.id.postalert_twitter_share);

		postFacebook.setChecked(OnAirApplication.getAccount(getActivity()).isPostFacebook());
		postTwitter.setChecked(OnAirApplication.getAccount(getActivity()).isPostTwitter());

		return this.view;
	}
	
	
	
	private void buildView() {
		
		new WebServiceAsyncTask(new WebServiceDelegate() {
				
			@Override
			public void showProgressDialog() {
			}
			
			@Override
			public void hideProgressDialog() {
			}
			
			@Override 
			public void receive(WebServiceResult result) {
			
				if (result.isStatusOK()) {
										
					// The server text carries escaped "\n" sequences; they become real line breaks
					// for display, then are stripped for the alert text, e.g. "A\nB" shows on two
					// lines and is stored as "AB".
					String text = result.getQuery().getString("text").replace("\\n", "\n");
					
					PostAlertConfirmFragment.this.tv_alert.setText(text);
					
					PostAlertConfirmFragment.this.alert.setText(text.replace("\n", ""));
					
				}
			}
		}, WebServiceAlert.getRecap(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),
									   this.alert))
		   .execute();
		
		Button button = (Button) this.view.findViewById(R.id.postalert_confirm_button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new WebServiceAsyncTask(new WebServiceDelegate() {
					
					@Override
					public void showProgressDialog() {
						Utils.showProgress(getActivity());
					}
					
					@Override 
					public void receive(WebServiceResult result) {
					
						if (result.isStatusOK()) {
														
							String id_alert = result.getQuery().getJSONObject("alert").getString("id_alert");
							
							// "1" means a comment may be added: the new alert id goes to
							// DialogCom, which takes over the rest of the flow.
							if (result.getQuery().getString("auth_comment").equals("1")) {
								
								DialogCom dialogCom = new DialogCom();
								
								Bundle args=new Bundle();
								
								args.putString("id_alert", id_alert);
								
								if (missingProgram != null)
									dialogCom.setMissingProgram(missingProgram);
								
								dialogCom.setArguments(args);
								
								dialogCom.show(getFragmentManager(), "DialogCom");
								
							} else {
								
								DataHolder.getInstance().lastAlert = alert;
								
								Utils.ToastActivity(getActivity(), R.string.postalert_confirm_toast);
								
								// With a null name the whole back stack is popped.
								getNavigationActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								
								if (missingProgram != null) {
									
									// One missing alert fewer for this program; the star list
									// that started this post gets the updated object.
									missingProgram.setNb_missing_alerts(String.valueOf(missingProgram.getNb_missing_alerts()-1));
									
									AlertStarListFragment.missingProgramPosted(getNavigationActivity(), missingProgram);
									
								}
								
							}
							
							// Runs in both branches above; each checked box opens its own browser
							// intent using the id returned by the server.
							try {
								
								if (postFacebook.isChecked())
									shareOnFacebook(result.getQuery().getJSONObject("alert").getString("id_alert"));
								
								if (postTwitter.isChecked())
									shareOnTwitter(result.getQuery().getJSONObject("alert").getString("id_alert"));
								
							} catch (Exception e) {
								System.out.println();
							}
							
						} else {
							
							Utils.ToastActivity(getActivity(), result.getErrorMessage(getNavigationActivity()));
							
						}
					}
					
					@Override
					public void hideProgressDialog() {
						Utils.hideProgress(getActivity());
					}

				}, WebServiceAlert.sendAlert(alert, comment)).execute();
		        
			}
		});
		
	}
	
	private void shareOnFaceBook(){
		publishFeedDialog();
	}
	
	/**
	 * Sends plain text to the first installed activity whose class name contains "facebook";
	 * nothing starts when none matches.
	 */
	private void publishFeedDialog() {
	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, "Content to share from onAir");
	    List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
	    for (final ResolveInfo app : activityList) {
	      if ((app.activityInfo.name).contains("facebook")) {
	        final ActivityInfo activity = app.activityInfo;
	        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
	        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        shareIntent.setComponent(name);
	        getActivity().startActivity(shareIntent);
	        break;
	       }
	    }
	}
	
	private void shareOnTwitter(String id_alert) {
		// Uses the alert text set from the recap, with line breaks removed, plus the alert page
		// link.
		String url = "https://twitter.com/intent/tweet?source=webclient&text=" + alert.getText().replace("\n", "") +
			"&url=https://www.alertsite.example/alerte/" + id_alert;
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	private void shareOnFacebook(String id_alert) {
		try {
			// Only the alert page link is URL-encoded, as the u parameter of the share page.
			String url = "https://m.facebook.com/sharer.php?s=100&t=onAir-Alerte&u=" +
				URLEncoder.encode("https://www.alertsite.example/alerte/" + id_alert, "UTF-8");
		
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (UnsupportedEncodingException e) {}
	}
	
	/**
	 * A star that is not alive skips the type choice: interview is forced off and the alert goes
	 * straight here with no comment; otherwise PostAlertTypeFragment decides the next step.
	 */
	public static Fragment getNextFragment(Alert alert) {
		
		Fragment f;
		
		if (!alert.getStar().isAlive()) {
			
			f = new PostAlertConfirmFragment();
			
			alert.setItw(false);
			
			((PostAlertConfirmFragment) f).setAlert(alert, null );
			
		} else {
			
			f = PostAlertTypeFragment.Instanciate(alert);
			
		}
		
		return f;
	}

	public MissingProgram getMissingProgram() {
		return missingProgram;
	}



	public void setMissingProgram(MissingProgram missingProgram) {
		this.missingProgram = missingProgram;
	}

}

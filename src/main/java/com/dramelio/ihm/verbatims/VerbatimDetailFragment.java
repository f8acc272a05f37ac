/*
 * Shows one verbatim. The title is set at once from the verbatim given to setVerbatim. A web
 * service call then fetches the alert by its id and the current member's id, and on success the
 * returned verbatim_content is wrapped in a justified HTML page and shown in a WebView.
 * setVerbatim must be called before the view is created, otherwise only the empty layout appears.
 */
package com.dramelio.ihm.verbatims;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Verbatim;
import com.dramelio.ihm.CustomTextView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

public class VerbatimDetailFragment extends CustomFragment{

	private ProgressDialog progress;
	private Verbatim verbatim;
	
	private static final String HTTP = "http://";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView(); 
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.verbatim_detail, container, false);
		
		getNavigationActivity().setSubtitle(null);
		
		final CustomTextView tv_title = (CustomTextView)view.findViewById(R.id.verbatim_title); 
		final WebView tv_content = (WebView)view.findViewById(R.id.verbatim_content); 
		
		if(verbatim != null){
			tv_title.setText(Html.fromHtml("<font color=\"#D94942\">" + verbatim.getTitle() + "</font>"));
			
			// The delegate's progress hooks do nothing, so no dialog appears while loading; a
			// failed status leaves the WebView empty.
			new WebServiceAsyncTask( new WebServiceDelegate() {

				@Override
				public void showProgressDialog() {
				}

				@Override
				public void hideProgressDialog() {
				}

				@Override
				public void receive(WebServiceResult result) {
					if (result.isStatusOK()) {

						MyJSONObject alertObject = result.getQuery().getJSONObject("alert");
						String verbatim_content = alertObject.getString("verbatim_content");
								
						// The content goes into the paragraph as raw HTML, so its tags render
						// instead of showing as text.
						String text = "<html><body>"
								+ "<p align=\"justify\">";
						text+= verbatim_content;
						text += "</p>" 
								+ "</body></html>";
						// Given with a base URL, the text is not read as a URL, so "%" and "#" stay text.
						tv_content.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
					}
				}
			 }, WebServiceAlert.getAlertWithId(verbatim.getId_alert(),OnAirApplication.getAccount(context).getUser().getIdMember())).execute();
		}
			 
		return view;
	}
	

	public void setVerbatim(Verbatim verbatim) {
		this.verbatim = verbatim;
	}
	
	/**
	 * Runs on the UI thread and creates a dialog only when none is showing, so repeated calls do
	 * not stack dialogs.
	 */
	private void showProgress(){
		Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progress == null || !progress.isShowing())
					progress = ProgressDialog.show(getActivity(), "", "Loading...");
			}
		});
	}
	
	private void hideProgress(){
		getActivity().runOnUiThread(new Runnable() {	
			public void run() {
				// Any throwable is ignored, including the one raised when progress is still null
				// because showProgress never ran.
				try	{
					if(progress.isShowing())
						progress.dismiss();

				}
				catch (Throwable e) {
				}
			}
		});	
	}
}

/*
 * List view for a program's alerts. Each row shows the alert date, the star's photo and, when the
 * alert has valid program information, the star's name. Results from its web service call are
 * parsed into alerts and appended; a failed call shows a toast.
 */
package com.dramelio.ihm.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class AlertsInvitesListView extends LoadingListView<Alert>{

	public AlertsInvitesListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AlertsInvitesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AlertsInvitesListView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Each constructor calls this after super. The adapter is created only if absent, then
	 * attached to the list.
	 */
	@Override 
	protected void init(Context context) { 
		super.init(context);
		if(adapter == null){ 
			adapter = new AlertsListAdapter(context, R.layout.alert_invites_cell); 
		} 
		this.setAdapter(adapter);
	}


	@Override
	public synchronized void receive(WebServiceResult result) { 		
		// A good answer is parsed and appended to the rows already shown. A failure shows the
		// service's error message as a toast.
		if(result.isStatusOK()){ 
			List<Alert> alerts = WebServiceAlert.alertListFromJSON(result.getQuery(), this);
			addEntities(alerts); 
		} 
		else{
			Utils.ToastActivity(activity, result.getErrorMessage(activity)); 
		} 
	}

	private class AlertsListAdapter extends ListAdapter<Alert> { 
		public AlertsListAdapter(Context context, int idlayout) {
			super(context, idlayout); 
		} 
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
	        // A new row is inflated on every call; convertView is not reused.
	        View view = inflater.inflate(idlayout, null);
         	DownloadImageView thumb_image = (DownloadImageView)view.findViewById(R.id.media_logo);
       
			TextView date = (TextView)view.findViewById(R.id.emission_date);

			TextView name = (TextView)view.findViewById(R.id.emission_name);
			
			Alert alert = getData().get(position);
			
			// The thumbnail shows the star's photo.
			String mediaLogoURL = alert.getStar().getPhoto();
			date.setText(alert.getAlertDateString());
			
			String nameString = getData().get(position).getStar().getFullname();
			
			// Without valid program information the name is emptied. Visibility is set only in the
			// valid branch, so otherwise the layout's own setting applies.
			if( alert.hasValidProgramInformation()){
				name.setText(nameString);
				name.setVisibility(View.VISIBLE);
			}else{
				name.setText("");
			}
			ImageLoaderStar.getInstance(context).DisplayImage(mediaLogoURL, thumb_image, true);
	         
			return view; 
		} 
	}

}

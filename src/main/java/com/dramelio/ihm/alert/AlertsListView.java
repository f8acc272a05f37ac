/*
 * List view for alerts where each row shows the alert's built text and its star's photo. Answers
 * from the web service are parsed into alerts and appended; a failed call shows a toast.
 */
package com.dramelio.ihm.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.entities.Star;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class AlertsListView extends LoadingListView<Alert>{

	public AlertsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AlertsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AlertsListView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Each constructor calls this after super. The adapter is created only if absent, so repeat
	 * calls keep the same one.
	 */
	@Override 
	protected void init(Context context) { 
		super.init(context);
		if(adapter == null){ 
			adapter = new AlertsListAdapter(context, R.layout.alert_cell); 
		} 
		this.setAdapter(adapter);
	}

	@Override
	public synchronized void receive(WebServiceResult result) { 		
		// A good answer is appended to the loaded rows. A failure shows the error message as a
		// toast.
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
			// Rows are recycled: a view is inflated only when the list supplies none.
			View vi = convertView; 
			if(convertView == null){
				vi = inflater.inflate(idlayout, null);
			}
			DownloadImageView thumb_image = (DownloadImageView)vi.findViewById(R.id.alert_thumb_image); 
			TextView text = (TextView)vi.findViewById(R.id.alert_cell_desc);
			Star star = getData().get(position).getStar();
			// The text is rebuilt with buildText(false) on every bind, before getText reads it.
			getData().get(position).buildText(false);
			text.setText(getData().get(position).getText());
			ImageLoaderStar.getInstance(context).DisplayImage(star.getPhoto(), thumb_image, true);
			return vi; 
		} 
	}
}

/*
 * Adapts the loading list for notifications. It installs a NotificationListAdapter wired to the
 * hosting NavigationActivity and turns each successful response into ActuWrapper items. On failure
 * it shows the error as a toast. Empty results run an optional Runnable, and setType passes the
 * tab through to the adapter's cell styling.
 */
package com.dramelio.ihm.notifications;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.ActuWrapper;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class NotificationsListView extends LoadingListView<ActuWrapper> {
	private Runnable delegateEmptyRes;
	
	public NotificationsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
    }

    public NotificationsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context);
	}

	public NotificationsListView(Context context) {
        super(context);
		init(context);
    } 
    
    @Override
    protected void init(Context context) {
		super.init(context);
		// An adapter that already exists is kept. A new one gets the parent's activity, cast to
		// NavigationActivity, for its tap navigation.
		if(adapter == null) {
			adapter = new NotificationListAdapter(context);
			((NotificationListAdapter)adapter).setNavigationActivity((NavigationActivity)activity);
		}
		setAdapter(adapter);		
	}
    
	@Override
	protected void onEmptyResult() {
		// The delegate is optional. The adapter is refreshed whether or not a delegate is set.
		if(delegateEmptyRes != null)
			delegateEmptyRes.run();
		adapter.notifyDataSetChanged(); 
	}
	
	public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
		this.delegateEmptyRes = delegateEmptyRes;
	}
	
	@Override
	public void receive(WebServiceResult result) {
		if(result.isStatusOK()) {
			// Parses the query into ActuWrapper items and appends them through the parent's
			// addEntities.
			List<ActuWrapper> actus = WebServiceAlert.notifListFromJSON(result.getQuery(), this);
			addEntities(actus);
		} else {
			Utils.ToastActivity(activity, result.getErrorMessage(context));
			Utils.ToastActivity(activity, result.getErrorMessage(context));
		}
	}

	/**
	 * The cast requires the adapter set in init to be a NotificationListAdapter.
	 */
	public void setType(int type) {
		((NotificationListAdapter)adapter).setType(type);
	}
}

/*
 * General alert list whose content depends on a web service call given through setCall.
 * onCreateView passes that call to the list, sets the subtitle "Alertes", and makes a tap open the
 * tapped alert's detail.
 */
package com.dramelio.ihm.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dramelio.entities.Alert;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.WebServiceCall;

public class AlertsListFragment extends CustomListFragment<Alert> implements  AdapterView.OnItemClickListener  {
	
	private AlertsListView list;
	
	/**
	 * The layout and list ids are read by the base class when it builds the view.
	 */
	public AlertsListFragment() {
		super();
		idLayout = R.layout.alerts_list;
		idList = R.id.alerts_listview;
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setCall must run before this, since the stored call goes to the list just after the base
		// creates it.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		list.setWebServiceCall(webServiceCall);
		list.setOnItemClickListener(this);
		getNavigationActivity().setSubtitle("Alertes");
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		AlertDetailFragment fragment = new AlertDetailFragment();
		// The tapped position indexes the adapter's data directly.
		fragment.setAlert(list.getAdapter().getData().get(position));
		getNavigationActivity().startStackedFragment(fragment);
	}
	
	public void setCall(WebServiceCall call){
		webServiceCall = call;
	}

	@Override
	protected LoadingListView<Alert> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<Alert> list) {
		this.list = (AlertsListView) list;		
	}
	
}

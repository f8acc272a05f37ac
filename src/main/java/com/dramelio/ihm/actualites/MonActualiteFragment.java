/*
 * Screen listing the signed-in member's news feed. The constructor picks the layout, list id and
 * sort, onCreateView sets the web service call for the account's user before the parent builds the
 * view, and setList registers this fragment as the list's empty-result delegate. When a load
 * returns nothing, run adds an explanatory footer below the list.
 */
package com.dramelio.ihm.actualites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Actu;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceAlert;

public class MonActualiteFragment extends CustomListFragment<Actu> implements Runnable{

	ActusListView list;
	
	public MonActualiteFragment() {
		idLayout = R.layout.mon_actualite;
        idList = R.id.actus_list;
        sort = NavigationActivity.SORT_ACTUALITY;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The call is set before super.onCreateView so it is in place when the parent builds the
		// view.
		setWebServiceCall(WebServiceAlert.getActu(
                OnAirApplication.getAccount(context).getUser()));
        view = super.onCreateView(inflater, container, savedInstanceState);

		getNavigationActivity().setSubtitle("Dernières alertes");
        
        return view;
	}

	@Override
	protected LoadingListView<Actu> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<Actu> list) {
		// The cast requires the view at idList in the layout to be an ActusListView.
		this.list = (ActusListView) list;
		this.list.setDelegateEmptyRes(this);
	}

	@Override
	public void run() {
		//si la liste est vide 
		LayoutInflater inflater = (LayoutInflater) (context)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new footer is inflated and added on each call, with no parent since addFooterView
		// attaches it.
		View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
    	TextView explanation = ((TextView)footerExplain.findViewById(R.id.list_footer_explain_text));
    	explanation.setText(R.string.actu_empty);
    	list.addFooterView(footerExplain);
    	        
	}
	
	
}

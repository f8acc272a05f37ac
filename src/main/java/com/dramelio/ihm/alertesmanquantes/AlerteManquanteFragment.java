/*
 * Shows the logged-in member's missing alerts in an AlerteManquanteListView. The constructor gives
 * the base class the layout and list ids. onCreateView then points the list at the missing-alerts
 * web service with the member id and token, registers an empty-list callback and loads the first
 * page. When the service returns no programs, run() appends a footer with the empty-list
 * explanation; implementing Runnable lets the fragment act as that action.
 */
package com.dramelio.ihm.alertesmanquantes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.MissingProgram;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceAlert;

public class AlerteManquanteFragment extends CustomListFragment<MissingProgram> implements Runnable {

	public AlerteManquanteFragment() {
		super();
		// Set in the constructor so they are in place when super.onCreateView runs.
		idLayout = R.layout.alert_manquante;
		idList = R.id.actus_list;
	}

	private AlerteManquanteListView	list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// list is non-null only after super.onCreateView has handed it to setList.
		view = super.onCreateView(inflater, container, savedInstanceState);
		getNavigationActivity().setSubtitle("Alertes Manquantes");
		list.setWebServiceCall(WebServiceAlert.getMissingAlerts(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), OnAirApplication.getAccount(getActivity())
				.getToken(), 0, 0));
		list.setOnListChange(new AlerteManquanteListView.onListChange() {
			@Override
			public void emptyList() {
				// Each empty response adds one more footer.
				run();
			}
		});
		list.loadResults(0);

		return view;
	}

	@Override
	protected LoadingListView<MissingProgram> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<MissingProgram> list) {
		// The list view in the layout must be an AlerteManquanteListView, or this cast throws
		// ClassCastException.
		this.list = (AlerteManquanteListView) list;
	}

	@Override
	public void run() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
		((TextView) footerExplain.findViewById(R.id.list_footer_explain_text)).setText(R.string.actu_empty);
		list.addFooterView(footerExplain);
	}

}

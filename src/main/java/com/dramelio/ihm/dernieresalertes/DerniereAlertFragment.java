/*
 * Screen listing the latest alerts. The constructor fixes the layout, list id and sort mode used
 * by the base list fragment. onCreateView builds one web-service call and shares it with both the
 * base class and the list. It then registers a listener that adds an explanatory footer when a
 * load returns no alerts, and starts the first load.
 */
package com.dramelio.ihm.dernieresalertes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceAlert;

public class DerniereAlertFragment extends CustomListFragment<Alert> implements Runnable {

    private DerniereAlertListView list;

    public DerniereAlertFragment() {
        super();
        this.idLayout = R.layout.derniere_alert;
        this.idList = R.id.actus_list;
        this.sort = NavigationActivity.SORT_ACTUALITY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = super.onCreateView(inflater, container, savedInstanceState);
        // Sets the fixed French subtitle "Dernières alertes" for this screen.
        this.getNavigationActivity().setSubtitle("Dernières alertes");
        webServiceCall = WebServiceAlert.getAlertsAvailable(0, 0, 0);
        // The same call object is given to the base class and to the list, so both work on the
        // same request.
        setWebServiceCall(webServiceCall);
        this.list.setWebServiceCall(webServiceCall);
        this.list.setOnListChange(new DerniereAlertListView.onListChange() {
            @Override
            public void emptyList() {
                run();
            }
        });

        // Loading starts only after the call and the empty-list listener are in place, since
        // receive calls that listener.
        this.list.loadResults(0);

        return this.view;
    }

    @Override
    protected LoadingListView<Alert> getList() {
        return this.list;
    }

    @Override
    protected void setList(LoadingListView<Alert> list) {
        // The base class must supply a DerniereAlertListView here, or the cast fails.
        this.list = (DerniereAlertListView) list;
    }

    @Override
    public void run() {
        // Each call inflates and adds a new footer showing the empty-list message.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
        TextView text = ((TextView) footerExplain.findViewById(R.id.list_footer_explain_text));
        text.setText(R.string.actu_empty);
        this.list.addFooterView(footerExplain);

    }
}

/*
 * Shows the current user's alerts in one list that switches between received and sent alerts with
 * two buttons. The parent CustomListFragment inflates the layout and list named by idLayout and
 * idList and hands the list back through setList, so list is set before onCreateView goes on. Each
 * button carries its mode as a tag, and one shared listener restyles the buttons through
 * selectCursor and reloads through performSearch. cursor_state keeps the chosen mode, so each
 * later onCreateView call reloads that same mode.
 */
package com.dramelio.ihm.mesalertes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.entities.WebServiceAlert;

public class AlertsListSwitchFragment extends CustomListFragment<Alert> {

    private AlertsListSwitchView list;
    private Button but_received, but_sent;

    private static final int RECEIVED = 0;
    private static final int SENT = 1;

    private int cursor_state = RECEIVED;

    public AlertsListSwitchFragment (){
        idLayout = R.layout.alerts_list_switch;
        idList = R.id.alerts_list;
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Gives the list the call stored by setCall; performSearch below replaces it with the
        // request for the current mode.
        list.setWebServiceCall(webServiceCall);

        getNavigationActivity().setSubtitle("Mes alertes");

        but_received = (Button) view.findViewById(R.id.received_button);
        but_received.setOnClickListener(onClickListener);
        // The tags hold the mode constants so one listener can serve both buttons; onClick casts
        // each tag back to Integer.
        but_received.setTag(RECEIVED);
        but_sent = (Button) view.findViewById(R.id.sent_button);
        but_sent.setOnClickListener(onClickListener);
        but_sent.setTag(SENT);

        performSearch(cursor_state);

        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        public void onClick(View v){
            selectCursor((Integer)v.getTag());
            performSearch((Integer)v.getTag());
        }
    };

    /**
     * Highlights the button for tag and resets the other. For tag RECEIVED the sent button loses
     * its background and turns red, the received button gets the left selected drawable and white
     * text, and cursor_state becomes RECEIVED. A tag that matches neither mode resets both buttons
     * and leaves cursor_state unchanged.
     */
    private void selectCursor(int tag){
        if (tag != RECEIVED){
            but_received.setBackground(null);
            but_received.setTextColor(getResources().getColor(R.color.onair_red));
        }
        if (tag != SENT){
            but_sent.setBackground(null);
            but_sent.setTextColor(getResources().getColor(R.color.onair_red));
        }
        if (tag == RECEIVED){
            but_received.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
            but_received.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = RECEIVED;
        }else if (tag == SENT){
            but_sent.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
            but_sent.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = SENT;
        }

    }

    /**
     * Points the list at the request for the given mode, built for the current account's user, and
     * calls loadResults(0). The switch has no default, so an unknown type only reapplies the
     * highlight stored in cursor_state.
     */
    private void performSearch(int type) {
        list.setVisibility(View.VISIBLE);
        switch (type) {

            case RECEIVED:
                list.setWebServiceCall(WebServiceAlert.getReceivedAlert(OnAirApplication.getAccount(
                        getActivity()).getUser(), 0));
                list.loadResults(0);

                //Tracking
                Trackers.addTracking(getActivity(), Trackers.MES_ALERTES_RECUES);
                break;

            case SENT:
                list.setWebServiceCall(WebServiceAlert.getPostedAlert(OnAirApplication.getAccount(
                        getActivity()).getUser()));
                list.loadResults(0);

                //Tracking
                Trackers.addTracking(getActivity(), Trackers.MES_ALERTES_POSTEES);
                break;



        }

        selectCursor(cursor_state);
    }

    public void setCall(WebServiceCall call){
        this.webServiceCall = call;
    }

    @Override
    protected LoadingListView<Alert> getList() {
        return list;
    }

    @Override
    protected void setList(LoadingListView<Alert> list) {
        this.list = (AlertsListSwitchView) list;
    }
}

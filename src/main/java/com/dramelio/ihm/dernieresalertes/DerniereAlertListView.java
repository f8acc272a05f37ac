/*
 * List view that loads Alert entries and shows them through a DerniereAlertAdapter. Every
 * constructor funnels into init, which creates the adapter once and hands it the host activity.
 * receive appends a non-empty reply, reports an empty one through onListChange, and shows a toast
 * for a failed status. onEmptyResult separately runs an optional Runnable and refreshes the
 * adapter.
 */
package com.dramelio.ihm.dernieresalertes;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.Alert;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class DerniereAlertListView extends LoadingListView<Alert> {

    private Runnable delegateEmptyRes;
    private onListChange onListChange;

    public DerniereAlertListView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public DerniereAlertListView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public DerniereAlertListView (Context context) {
        super(context);
        this.init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // An adapter is created only if none exists yet, so an existing one is kept and only
        // re-attached.
        if (this.adapter == null) {
            this.adapter = new DerniereAlertAdapter(context);
            ((DerniereAlertAdapter) this.adapter).setNavigationActivity((NavigationActivity) this.activity);
        }

        this.setAdapter(this.adapter);
    }

    @Override
    protected void onEmptyResult() {
        if (this.delegateEmptyRes != null) {
            this.delegateEmptyRes.run();
        }

        // The adapter is refreshed even when no Runnable is set.
        this.adapter.notifyDataSetChanged();
    }

    public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
        this.delegateEmptyRes = delegateEmptyRes;
    }

    @Override
    public void receive(WebServiceResult result) {
        if (result.isStatusOK()) {
            List<Alert> alerts = WebServiceAlert.alertListFromJSON(result.getQuery(), this);
            if (alerts.size() > 0) {
                this.addEntities(alerts);
            } else {
                // An empty but successful reply goes to onListChange, which must be set before
                // such a reply arrives or this call throws.
                this.onListChange.emptyList();
            }
        } else {
            // On a failed status nothing is added, and the error text is shown as a toast.
            Utils.ToastActivity(this.activity, result.getErrorMessage(this.context));
        }
    }

    public void setOnListChange(onListChange onListChange) {
        this.onListChange = onListChange;
    }

    public interface onListChange {
        public void emptyList();
    }

}

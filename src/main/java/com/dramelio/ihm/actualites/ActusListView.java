/*
 * List view of news items that loads results from the web service and hands each batch to a
 * MonActualiteAdapter. receive parses a successful result into Actu entities and appends them,
 * while a failed one shows a toast with the error message. An empty result runs an optional
 * delegate before refreshing the adapter, which lets the owning fragment react.
 */
package com.dramelio.ihm.actualites;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.Actu;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class ActusListView extends LoadingListView<Actu> {

    private Runnable delegateEmptyRes;

    public ActusListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ActusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActusListView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void init(Context context){
        super.init(context);
        // An adapter already present is reused; only a new one is given the navigation activity,
        // which its row taps need to open detail fragments.
        if(adapter == null) {
            adapter = new MonActualiteAdapter(context);
            ((MonActualiteAdapter)adapter).setNavigationActivity((NavigationActivity)activity);
        }
        setAdapter(adapter);
    }

    @Override
    protected void onEmptyResult() {
        // The delegate runs first so anything it adds, such as a footer, is in place when the
        // adapter refreshes.
        if(delegateEmptyRes!=null){
            delegateEmptyRes.run();
        }
        adapter.notifyDataSetChanged();
    }

    public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
        this.delegateEmptyRes = delegateEmptyRes;
    }

    @Override
    public void receive(WebServiceResult result){
        if(result.isStatusOK()){
            List<Actu> actus = WebServiceAlert.actuListFromJSON(result.getQuery(), this);
            addEntities(actus);
        } else {
            Utils.ToastActivity(activity, result.getErrorMessage(context));
        }
    }

}

/*
 * List view for suggestions that builds its own adapter, parses each web-service response into
 * suggestions, and handles empty results through an optional callback.
 */
package com.dramelio.ihm.suggestions;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.Suggestions;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;

import java.util.List;

public class SuggestionsListView extends LoadingListView<Suggestions> {
    private Runnable delegateEmptyRes;

    public SuggestionsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public SuggestionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SuggestionsListView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        super.init(context);

        // The guard keeps an existing adapter if init runs again. The adapter receives the host
        // activity cast to NavigationActivity, so it can open detail screens, and the cast throws
        // if the host is not one.
        if(adapter == null) {
            adapter = new SuggestionsListAdapter(context);
            ((SuggestionsListAdapter) adapter).setNavigationActivity((NavigationActivity) this.activity);
        }
        this.setAdapter(adapter);
    }

    /**
     * Runs the callback from setDelegateEmptyRes, if any, before refreshing the adapter.
     */
    protected void onEmptyResult() {
        if(delegateEmptyRes != null) {
            delegateEmptyRes.run();
        }
        adapter.notifyDataSetChanged();
    }

    public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
        this.delegateEmptyRes = delegateEmptyRes;
    }

    @Override
    public void receive(WebServiceResult result) {
        if (result.isStatusOK()) {
            // The parser also receives this view. A failed status shows the error as a toast and
            // adds nothing to the list.
            List<Suggestions> suggestions = Suggestions.suggestionsListFromJSON(result.getQuery(), this);
            addEntities(suggestions);
        } else {
            Utils.ToastActivity(this.activity, result.getErrorMessage(context));
        }
    }
}

/*
 * List view that pages press alerts from the web service, parses each response into
 * SuperAlertPresse items and hands them to a PresseAdapter created in init. receive appends the
 * parsed items and records the total count, calls the onListChange callback when nothing was
 * parsed, and shows the error as a toast when the request fails. It also forwards the interview
 * label state and listener to the adapter.
 */
package com.dramelio.ihm.presse;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.SuperAlertPresse;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresseListView extends LoadingListView<SuperAlertPresse> {

    /**
     * Optional hook that onEmptyResult runs before refreshing the adapter.
     */
    private Runnable delegateEmptyRes;

    public PresseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PresseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PresseListView(Context context){
        super(context);
        init(context);
    }

    /**
     * Each of the three constructors calls this after super. A new adapter is made only when the
     * base class left none, and it receives the activity so alert taps can push fragments.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void init(Context context) {
        super.init(context);
        if (adapter == null) {
            adapter = new PresseAdapter(context);
            ((PresseAdapter) adapter).setNavigationActivity((NavigationActivity)activity);
        }
        setAdapter(adapter);
    }


    @Override
    protected void onEmptyResult() {
        if (delegateEmptyRes != null){
            delegateEmptyRes.run();
        }
        adapter.notifyDataSetChanged();
    }

    public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
        this.delegateEmptyRes = delegateEmptyRes;
    }

    /**
     * nb_alerts defaults to 0 through optInt. A JSONException stops the parsing, and the items
     * read so far are still used, or none if the answer itself failed to parse.
     */
    @Override
    public void receive(WebServiceResult result) {
        if(result.isStatusOK()){

            List<SuperAlertPresse> alerts = new ArrayList<>();

            try {
                JSONObject answer = new JSONObject(result.getAnswer());
                int nb_total = answer.optInt("nb_alerts");
                JSONArray alertsj = answer.optJSONArray("query");
                for(int i = 0; i < alertsj.length(); i++)
                    alerts.add(SuperAlertPresse.buildFromJSON(alertsj.optJSONObject(i)));

                setNbResultsTotal(nb_total);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // An empty parse, including one stopped by a JSONException, reaches emptyList instead
            // of adding entities.
            if (alerts.size()>0) {
                addEntities(alerts);
            }else{
                onListChange.emptyList();
            }
        }else{
            Utils.ToastActivity(activity, result.getErrorMessage(context));
        }
    }


	public void setInterviewListener(PresseAdapter.InterviewListener interviewListener) {
		((PresseAdapter) adapter).setInterviewListener(interviewListener);
	}

	private onListChange onListChange;

    public interface onListChange{
        void emptyList();
    }
    public void setOnListChange(onListChange onListChange){
        this.onListChange = onListChange;
    }

	/**
	 * The value 1 means the interview-only filter; any other value means all articles.
	 */
	public void setAdapterItw(int itw) {
		((PresseAdapter)adapter).setItw(itw == 1);
	}
}

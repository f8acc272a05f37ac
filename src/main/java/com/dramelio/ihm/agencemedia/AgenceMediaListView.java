/*
 * A list view of alerts that owns an AgenceMediaAdapter and fills it from web-service replies.
 * receive parses a successful reply and adds its alerts, calls the onListChange listener when a
 * successful reply holds none, and shows the error message as a toast when the request fails.
 * setDelegateEmptyRes sets an optional hook that runs from onEmptyResult before the adapter is
 * refreshed.
 */
package com.dramelio.ihm.agencemedia;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.Alert;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

/*
 * Gere le composant model pour afficher une liste d'alertes
 */

public class AgenceMediaListView extends LoadingListView<Alert> {

	public interface onListChange
	{
		public void emptyList();
	}

	private Runnable delegateEmptyRes;
	private onListChange onListChange;

    public AgenceMediaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AgenceMediaListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public AgenceMediaListView(Context context) {

        super(context);
        init(context);
    }


    @Override
    protected void init(Context context)
    {
        super.init(context);
        // The adapter is created only if the base init left it null. It is then given the
        // activity, which must be a NavigationActivity, so row clicks can push fragments.
        if (adapter == null) {
            adapter = new AgenceMediaAdapter(context);
            ((AgenceMediaAdapter) adapter).setNavigationActivity((NavigationActivity) activity);
        }
        setAdapter(adapter);
    }

	/*
	 * Function appelé lorsque la liste est vide
	 */

	@Override
	protected void onEmptyResult() {
		// The delegate is optional. The adapter is refreshed whether or not a delegate is set.
		if (delegateEmptyRes != null) {
			delegateEmptyRes.run();
		}
		adapter.notifyDataSetChanged();
	}

	public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
		this.delegateEmptyRes = delegateEmptyRes;
	}

	@Override
	public void receive(WebServiceResult result)
	{
		if(result.isStatusOK())
		{			
			// The list view itself is passed as the second argument to the parser.
			List<Alert> alerts = WebServiceAlert.alertListFromJSON(result.getQuery(), this);
			if(alerts.size() > 0)
			{
				addEntities(alerts);
			} else {
				// A successful reply with no alerts goes to onListChange, which must be set before
				// results arrive. The fragment sets it in onCreateView.
				onListChange.emptyList();
			}
			
		}
		else {
			Utils.ToastActivity(activity, result.getErrorMessage(this.context));
		}
		
	}

	public void setOnListChange(onListChange onListChange) {
		this.onListChange = onListChange;
	}

	/*
     * Mets à jour le type de l'adapter pour afficher les bons éléments
    */

    public void setAdapterType(int index)
    {
        ((AgenceMediaAdapter) adapter).setType(index);
    }
}

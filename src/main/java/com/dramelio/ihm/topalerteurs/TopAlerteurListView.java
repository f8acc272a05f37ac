/*
 * A loading list of members that creates its own TopAlerteurAdapter and adds the members from each
 * web service result to it. A non-empty result is appended through addEntities. An empty but
 * successful result is reported to the onListChange listener, and a failed one is shown as a
 * toast.
 */
package com.dramelio.ihm.topalerteurs;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.Member;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;

import java.util.List;

public class TopAlerteurListView extends LoadingListView<Member> {
	private Runnable delegateEmptyRes;
	private onListChange onListChange;

	public TopAlerteurListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor calls init so the adapter exists whichever constructor inflation uses.
		init(context);
	}

	public TopAlerteurListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopAlerteurListView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		// An adapter is created only when none exists yet, and it gets the hosting activity for
		// its row clicks.
		if (adapter == null) {
			adapter = new TopAlerteurAdapter(context);
			((TopAlerteurAdapter) adapter).setNavigationActivity((NavigationActivity) activity);
		}
		setAdapter(adapter);
	}

	@Override
	protected void onEmptyResult() {
		// Runs the optional empty-result callback before the adapter is refreshed.
		if (delegateEmptyRes != null) {
			delegateEmptyRes.run();
		}

		adapter.notifyDataSetChanged();
	}

	public void setDelegateEmptyRes(Runnable delegateEmptyRes) {
		this.delegateEmptyRes = delegateEmptyRes;
	}

	@Override
	public void receive(WebServiceResult result) {
        if (result.isStatusOK()){
            List<Member> members = WebServiceMembers.memberListFromJSON(result.getQuery(), this);
            // An empty list adds nothing and only notifies the listener, if one is set.
            if (members.size() > 0) {
                addEntities(members);
            } else if(onListChange != null) {
				onListChange.emptyList();
			}
         } else {
             Utils.ToastActivity(activity,result.getErrorMessage(context));
         }
	}

	public void setAdapterType(int type) {
		((TopAlerteurAdapter) adapter).setType(type);
	}

	public void setOnListChange(onListChange onListChange) {
		this.onListChange = onListChange;
	}

	public interface onListChange {
		public void emptyList();
	}
}

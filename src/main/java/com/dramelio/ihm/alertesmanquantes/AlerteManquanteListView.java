/*
 * A loading list view that owns an AlerteManquantAdapter and turns each web service response into
 * MissingProgram rows. A successful page with rows is appended. A successful empty page is
 * reported to the onListChange callback, and a failure shows the service's error message as a
 * toast. All three constructors end in init, which attaches the adapter.
 */
package com.dramelio.ihm.alertesmanquantes;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.MissingProgram;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;

import java.util.List;

public class AlerteManquanteListView extends LoadingListView<MissingProgram> {

	private onListChange					onListChange;
	private Runnable							delegateEmptyRes;

	public AlerteManquanteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AlerteManquanteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AlerteManquanteListView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		// Creates the adapter only once. It also needs the hosting activity to be a
		// NavigationActivity, or the cast throws.
		if (adapter == null) {
			adapter = new AlerteManquantAdapter(context);
			((AlerteManquantAdapter) adapter).setNavigationActivity((NavigationActivity) activity);
		}

		setAdapter(adapter);
	}

	@Override
	protected void onEmptyResult() {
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
		if (result.isStatusOK()) {
			List<MissingProgram> programs = MissingProgram.programListFromJSON(result.getQuery(), this);
			// setOnListChange must have been called before a successful empty response arrives.
			if (programs.size() > 0) {
				addEntities(programs);
			} else {
				onListChange.emptyList();
			}
		} else {
			Utils.ToastActivity(activity, result.getErrorMessage(context));
		}
	}

	public void setOnListChange(onListChange _onListChange) {
		onListChange = _onListChange;
	}

	public static interface onListChange {
		public void emptyList();
	}
}

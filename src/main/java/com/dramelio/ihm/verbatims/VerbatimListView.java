/*
 * A LoadingListView for verbatims that owns a VerbatimAdapter and handles web service replies. A
 * successful reply with items is appended through addEntities, an empty one calls the onListChange
 * listener, and a failure shows the error as a toast. onEmptyResult instead runs the optional
 * delegate Runnable and refreshes the adapter.
 */
package com.dramelio.ihm.verbatims;

import android.content.Context;
import android.util.AttributeSet;

import com.dramelio.entities.Verbatim;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;

import java.util.List;

public class VerbatimListView extends LoadingListView<Verbatim>{

	private Runnable delegateEmptyRes;
	
	private onListChange onListChange;
	
	public VerbatimListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VerbatimListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VerbatimListView(Context context) {
		super(context);
		init(context);
	}

	
	@Override
	protected void init(Context context) {
		super.init(context);
		// The null check keeps an existing adapter; the cast requires the host activity to be a
		// NavigationActivity.
		if(adapter == null){
			adapter = new VerbatimAdapter(context);
			((VerbatimAdapter) adapter).setNavigationActivity((NavigationActivity)activity);
		}
		this.setAdapter(adapter);
	}
	
	@Override
	protected void onEmptyResult() {
		if(delegateEmptyRes != null)
			delegateEmptyRes.run();
		adapter.notifyDataSetChanged();
	}
	
	public void setDelegateEmptyRes(Runnable delegateEmptyRes){
		this.delegateEmptyRes = delegateEmptyRes;
	}
	
	@Override
	public void receive(WebServiceResult result) {
		if(result.isStatusOK()){
			List<Verbatim> verbatims = Verbatim.verbatimListFromJSON(result.getQuery(), this);
			
			if(verbatims.size() > 0){
				addEntities(verbatims);
			}else{
				// An empty successful reply goes to onListChange, not to onEmptyResult, so
				// setOnListChange must have been called first.
				onListChange.emptyList();
			}
		}else{
			Utils.ToastActivity(activity, result.getErrorMessage(context));
		}
	}
	
	public void setOnListChange(onListChange onListChange){
		this.onListChange = onListChange;
	}
	
	public interface onListChange {
		public void emptyList();
	}
	
}

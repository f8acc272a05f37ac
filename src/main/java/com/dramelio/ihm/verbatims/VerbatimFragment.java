/*
 * Shows the verbatim list. onCreateView lets the base class inflate the layout and list ids set in
 * the constructor, then gives the list its web service call and loads from 0. run adds a footer
 * with the empty-list message.
 */
package com.dramelio.ihm.verbatims;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Verbatim;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceAlert;

public class VerbatimFragment  extends CustomListFragment<Verbatim> implements Runnable{

	private VerbatimListView list; 

	public VerbatimFragment() {
		super();
		this.idLayout = R.layout.verbatims;
		this.idList = R.id.actus_list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list field is filled only through setList, so it must be assigned during this call
		// for the next lines to work.
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		getNavigationActivity().setSubtitle("Liste de Verbatim");
	
		list.setWebServiceCall(WebServiceAlert.getLastVerbatim(10));
		list.loadResults(0);
		
		return view;
	}

	@Override
	protected LoadingListView<Verbatim> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<Verbatim> list) {
		this.list = (VerbatimListView) list;
	}

	@Override
	public void run() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
		final TextView tv = ((TextView)footerExplain.findViewById(R.id.list_footer_explain_text));
		tv.setText(R.string.actu_empty);
		list.addFooterView(footerExplain);
	}
	
}

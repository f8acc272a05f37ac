/*
 * Shows the top alert posters with four tabs: first posters, best of the week, best of the month
 * and best overall. Each tab button carries its constant as a tag. A click first restyles the
 * buttons and sets the adapter type through selectCursor, then performSearch sets the matching web
 * service call on the list and reloads it from the start. cursor_state holds the current tab, so a
 * recreated view reopens the last tab shown.
 */
package com.dramelio.ihm.topalerteurs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.entities.Member;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceMembers;

public class TopAlerteursFragment extends CustomListFragment<Member> implements Runnable {
	/**
	 * These values serve as button tags, as the adapter type and as the cases in performSearch.
	 */
	public static final int FIRST = 0;
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	public static final int GENERAL = 3;

	private Button but_first;
	private Button but_week;
	private Button but_month;
	private Button but_general;

	private TopAlerteurListView list;

	private int cursor_state = FIRST;

	public TopAlerteursFragment() {
		super();
		// The base class uses these ids to inflate the layout and find the list.
		idLayout = R.layout.top_alerteurs;
		idList = R.id.actus_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);

		getNavigationActivity().setSubtitle("Top Alerteurs");

		but_first = (Button) view.findViewById(R.id.first_button);
		but_first.setOnClickListener(onClickListener);
		but_first.setTag(FIRST);
		but_week = (Button) view.findViewById(R.id.week_button);
		but_week.setOnClickListener(onClickListener);
		but_week.setTag(WEEK);
		but_month = (Button) view.findViewById(R.id.month_button);
		but_month.setOnClickListener(onClickListener);
		but_month.setTag(MONTH);
		but_general = (Button) view.findViewById(R.id.general_button);
		but_general.setOnClickListener(onClickListener);
		but_general.setTag(GENERAL);

		// The adapter type is set before the search starts, so rows from the new results get the
		// subtitle for this tab; the list must already be set here, since selectCursor calls it.
		selectCursor(cursor_state);

		performSearch(cursor_state);

		return view;
	}

	@Override
	protected LoadingListView<Member> getList() {
		return list;
	}

	@Override
	protected void setList(LoadingListView<Member> list) {
		this.list = (TopAlerteurListView) list;
	}

	@Override
	public void run() {
		// Each run inflates and adds a new footer with the empty-list text, so running it twice
		// adds two footers.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.list_footer_explaination, null);

		TextView tw = (TextView) footer.findViewById(R.id.list_footer_explain_text);
		tw.setText(R.string.actu_empty);
		list.addFooterView(footer);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags were set as int constants, so they unbox back to the same value for both calls.
			selectCursor((Integer)v.getTag());
			performSearch((Integer)v.getTag()); 
		}
	};

	private void selectCursor(int tab) {
		// Every button except the chosen one is reset to no background and red text before the
		// chosen one is highlighted.
		if (tab != FIRST) {
			but_first.setBackground(null);
			but_first.setTextColor(getResources().getColor(R.color.onair_red));
		}

		if (tab != WEEK) {
			but_week.setBackground(null);
			but_week.setTextColor(getResources().getColor(R.color.onair_red));
		}

		if (tab != MONTH) {
			but_month.setBackground(null);
			but_month.setTextColor(getResources().getColor(R.color.onair_red));
		}

		if (tab != GENERAL) {
			but_general.setBackground(null);
			but_general.setTextColor(getResources().getColor(R.color.onair_red));
		}

		if (tab == FIRST) {
			but_first.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
			but_first.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = FIRST;
		}
		else if (tab == WEEK) {
			but_week.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
			but_week.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = WEEK;
		}
		else if (tab  == MONTH) {
			but_month.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
			but_month.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = MONTH;
		}
		else {
			but_general.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
			but_general.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = GENERAL;
		}

		list.setAdapterType(cursor_state);
	}

	private void performSearch(int tab) {
		// Each tab maps to its own members call; an unknown value sets no new call, and
		// loadResults then runs with whatever call was set before.
		switch (tab) {
		case FIRST:
			list.setWebServiceCall(WebServiceMembers.getFirstAlertPosters(0, 0));
			break;
		case WEEK:
			list.setWebServiceCall(WebServiceMembers.getBestWeekAlertPosters(0, 0));
			break;
		case MONTH:
			list.setWebServiceCall(WebServiceMembers.getBestMonthAlertPosters(0, 0));
			break;
		case GENERAL:
			list.setWebServiceCall(WebServiceMembers.getBestAlertPosters(0,  0));
			break;
		default:
			break;
		}

		list.loadResults(0);
	}
}

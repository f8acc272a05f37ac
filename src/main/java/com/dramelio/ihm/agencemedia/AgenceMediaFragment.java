/*
 * Shows the media agenda's alerts with four cursor buttons: yesterday, today, tomorrow and week. A
 * button click first restyles the buttons and passes the cursor to the list's adapter through
 * selectCursor, then performSearch installs the matching web-service call and loads from offset 0.
 * onCreateView wires the buttons and the list's empty callback, then reapplies cursor_state, which
 * starts at TODAY. When a reply has no alerts the list is hidden and the empty text is shown, and
 * performSearch reverses this before each load. run() appends an explanatory footer to the list.
 */
package com.dramelio.ihm.agencemedia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceAlert;

/*
 * Fragment qui affiche la liste des alertes de l'agenda médiatique,
 * filtrée par hier, aujourd'hui, demain ou la semaine
 */

public class AgenceMediaFragment extends CustomListFragment<Alert> implements Runnable {

	/**
	 * These values are also the button tags and the adapter type.
	 */
	public static final int TODAY = 0;
	public static final int YESTERDAY = 1;
	public static final int TOMORROW = 2;
    public static final int WEEK = 3;

	private Button but_yesterday;
	private Button but_today;
	private Button but_tomorrow;
    private Button but_week;
	private AgenceMediaListView list;
	private TextView tv_empty_list;
	/**
	 * Kept on the fragment instance, so a recreated view reselects the cursor last chosen.
	 */
	private int cursor_state = TODAY;

    public AgenceMediaFragment()
    {
        // These are read by CustomListFragment. onCreateView uses list right after
        // super.onCreateView, so setList must have been called by then.
        this.idLayout = R.layout.agenda_mediatique;
        this.idList = R.id.actus_list;
        this.sort = NavigationActivity.SORT_ACTUALITY;
    }

	private OnClickListener on_click_cursor = new OnClickListener() {

		@Override public void onClick(View v)
		{
            // The tag is the Integer constant set in onCreateView. selectCursor runs first so the
            // adapter type is already set when the new results are drawn.
            selectCursor((Integer) v.getTag());
            performSearch((Integer) v.getTag());
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = super.onCreateView(inflater, container, savedInstanceState);

        getNavigationActivity().setSubtitle("Agenda M\u00e9diatique");
        getNavigationActivity().setHelpMmenuTarget("http://android.help.app.example/#fil-dactualit");

        // Each button's tag equals its cursor constant, so the one shared listener can tell which
        // button was pressed.
        but_yesterday = (Button) view.findViewById(R.id.yesterday_button);
        but_yesterday.setOnClickListener(on_click_cursor);
        but_yesterday.setTag(YESTERDAY);

        but_today = (Button) view.findViewById(R.id.today_button);
        but_today.setOnClickListener(on_click_cursor);
        but_today.setTag(TODAY);

        but_tomorrow = (Button) view.findViewById(R.id.tomorrow_button);
        but_tomorrow.setOnClickListener(on_click_cursor);
        but_tomorrow.setTag(TOMORROW);

        but_week = (Button) view.findViewById(R.id.week_button);
        but_week.setOnClickListener(on_click_cursor);
        but_week.setTag(WEEK);

        tv_empty_list = (TextView) view.findViewById(R.id.empty_list_text);

        // Only hides the list. performSearch makes it visible again on the next search.
        list.setOnListChange(new AgenceMediaListView.onListChange() {
            @Override
            public void emptyList() {
                list.setVisibility(View.GONE);
                tv_empty_list.setVisibility(View.VISIBLE);
            }
        });

        // Runs on every view creation with the stored cursor, so the first load matches the
        // highlighted button.
        selectCursor(cursor_state);
        performSearch(cursor_state);
        return view;
    }

    @Override
    protected LoadingListView<Alert> getList()
    {
        return list;
    }

    @Override
    protected void setList(LoadingListView<Alert> _list)
    {
        list = (AgenceMediaListView) _list;
    }

	/**
	 * Appends one footer holding the actu_empty text on each call, so running it twice adds two
	 * footers.
	 */
	@Override
	public void run()
	{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
        TextView tv = (TextView) footerExplain.findViewById(R.id.list_footer_explain_text);
        tv.setText(R.string.actu_empty);
        list.addFooterView(footerExplain);
	}

	/**
	 * First clears the style of every unselected button, then highlights the chosen one with a
	 * drawable for its position: left for yesterday, right for week, plain for today and tomorrow.
	 * Any index other than TODAY, WEEK or YESTERDAY is treated as TOMORROW. The resulting
	 * cursor_state is passed to the adapter.
	 */
	private void selectCursor(int index)
	{
		if (index != TODAY)
		{
			but_today.setBackground(null);
			but_today.setTextColor(getResources().getColor(R.color.onair_red));
		}
		if (index != TOMORROW)
		{
			but_tomorrow.setBackground(null);
			but_tomorrow.setTextColor(getResources().getColor(R.color.onair_red));
		}
        if (index != WEEK)
        {
            but_week.setBackground(null);
            but_week.setTextColor(getResources().getColor(R.color.onair_red));
        }
		if (index != YESTERDAY)
		{
			but_yesterday.setBackground(null);
			but_yesterday.setTextColor(getResources().getColor(R.color.onair_red));
		}

		if (index == TODAY)
		{
			but_today.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
			but_today.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = TODAY;
		} else if (index == WEEK)
        {
            but_week.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
            but_week.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = WEEK;
        } else if (index == YESTERDAY)
		{
			but_yesterday.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
			but_yesterday.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = YESTERDAY;
		} else
		{
			but_tomorrow.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
			but_tomorrow.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = TOMORROW;
		}
        list.setAdapterType(cursor_state);
    }
    /**
     * Each call passes 0, 0 as its last two arguments. An index outside the four constants matches
     * no case, so the call already set on the list is loaded again.
     */
    private void performSearch(int index)
    {
        tv_empty_list.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

        switch (index)
        {
            case TODAY:
                list.setWebServiceCall(
                        WebServiceAlert.getAlertsToday(OnAirApplication.getAccount(context), 0, 0));
                break;

            case WEEK:
                list.setWebServiceCall(
                        WebServiceAlert.getAlertsWeek(OnAirApplication.getAccount(context), 0, 0));
                break;

            case YESTERDAY:
                list.setWebServiceCall(
                        WebServiceAlert.getAlertsYesterday(OnAirApplication.getAccount(context), 0, 0));
                break;

            case TOMORROW:
                list.setWebServiceCall(
                        WebServiceAlert.getAlertsTomorrow(OnAirApplication.getAccount(context), 0, 0));
                break;
        }
        // Starts loading again from the first result, offset 0.
        list.loadResults(0);
    }

	/**
	 * Returns the cursor last applied by selectCursor, which is TODAY before any button is
	 * pressed.
	 */
	public int getCursorState()
	{
		return cursor_state;
	}
}

/*
 * Screen showing the press review with four period buttons and an interview filter. onCreateView
 * reads the filter from the activity's private preferences under "Interview", with a default of 1.
 * onViewCreated wires the buttons, the list's empty callback and the adapter's interview listener,
 * then highlights the current period and loads it. Each period tap or filter toggle goes through
 * performSearch, which gives the list a new web service call and reloads it. setFilterView flips
 * the filter, updates the adapter labels and saves the new value.
 */
package com.dramelio.ihm.presse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.SuperAlertPresse;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceMembers;

public class PresseFragment extends CustomListFragment<SuperAlertPresse> implements Runnable {
    /**
     * These values serve as tags on the period buttons; ALL is the tag of the button held in
     * but_tomorrow.
     */
    public static final int TODAY = 0, YESTERDAY = 1, ALL = 2, WEEK = 3;
    /**
     * The selected period; only selectCursor changes it, and it lasts as long as this fragment
     * instance.
     */
    private int cursor_state = TODAY;
    private Button but_yesterday, but_tomorrow, but_today, but_week;
    private PresseListView list;

    private TextView tv_empty_list;
    /**
     * The filter as 0 or 1; it is sent with every request and mapped to the adapter's labels,
     * where 1 means interviews only.
     */
    private int isInterview;

    /**
     * Gives CustomListFragment the layout, the list id and the sort it uses to build the view.
     */
    public PresseFragment() {
        super();
        idLayout = R.layout.presse;
        idList = R.id.actus_list;
        sort = NavigationActivity.SORT_ACTUALITY;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = super.onCreateView(inflater, container, savedInstanceState);

        isInterview = getActivity().getPreferences(getActivity().MODE_PRIVATE).getInt("Interview", 1);

        return view;
    }


    /**
     * A stored value of 1 becomes 0 and any other value becomes 1; NavigationActivity is told
     * whether interviews are now active, the labels are updated, and the value is saved
     * asynchronously with apply.
     */
    private void setFilterView(){
        if(isInterview == 1){
            ((NavigationActivity)getActivity()).setITWActive(false);
            isInterview = 0;
        }else {
            ((NavigationActivity)getActivity()).setITWActive(true);
            isInterview = 1;
        }
        list.setAdapterItw(isInterview);

        getActivity().getPreferences(getActivity().MODE_PRIVATE).edit().putInt("Interview",isInterview).apply();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {


        super.onViewCreated(view, savedInstanceState);

        // Each button carries an Integer tag that onClickListener reads back, for both
        // selectCursor and performSearch.
        but_yesterday = (Button) view.findViewById(R.id.yesterday_button);
        but_yesterday.setOnClickListener(onClickListener);
        but_yesterday.setTag(YESTERDAY);

        but_today = (Button) view.findViewById(R.id.today_button);
        but_today.setOnClickListener(onClickListener);
        but_today.setTag(TODAY);

        but_tomorrow = (Button) view.findViewById(R.id.tomorrow_button);
        but_tomorrow.setOnClickListener(onClickListener);
        but_tomorrow.setTag(ALL);

        but_week = (Button) view.findViewById(R.id.week_button);
        but_week.setOnClickListener(onClickListener);
        but_week.setTag(WEEK);

        tv_empty_list = (TextView) view.findViewById(R.id.empty_list_text);

        getNavigationActivity().unsetStartTitle();
        getNavigationActivity().setSubtitle("Revue de presse");



        // The base call is built with the raw cursor_state; performSearch below gives the list its
        // own call before the first load.
        webServiceCall = WebServiceMembers.getPresseReview(OnAirApplication.getAccount(context).getUser(), cursor_state,isInterview, 0,0);
        setWebServiceCall(webServiceCall);

        // Shows the empty text and hides the list; performSearch undoes both before every load.
        list.setOnListChange(new PresseListView.onListChange() {
            @Override
            public void emptyList() {
                tv_empty_list.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        });
        list.setAdapterItw(isInterview);
        // setFilterView must change isInterview before performSearch builds the request, or the
        // reload would use the old filter.
        list.setInterviewListener(new PresseAdapter.InterviewListener() {
            @Override
            public void clickInterview() {
                setFilterView();
                performSearch(cursor_state);
            }
        });

        // The highlight is set first so it matches the period being loaded.
        selectCursor(cursor_state);
        performSearch(cursor_state);
    }

    /**
     * Clears the background of each button other than tag and turns its text red, highlights the
     * chosen one and stores it; any tag other than TODAY, WEEK or YESTERDAY is treated as ALL.
     */
    private void selectCursor(int tag) {
        if (tag != TODAY) {
            but_today.setBackground(null);
            but_today.setTextColor(getResources().getColor(R.color.onair_red));
        }

        if (tag != ALL) {
            but_tomorrow.setBackground(null);
            but_tomorrow.setTextColor(getResources().getColor(R.color.onair_red));
        }

        if (tag != WEEK) {
            but_week.setBackground(null);
            but_week.setTextColor(getResources().getColor(R.color.onair_red));
        }

        if (tag != YESTERDAY) {
            but_yesterday.setBackground(null);
            but_yesterday.setTextColor(getResources().getColor(R.color.onair_red));
        }

        if (tag == TODAY) {
            but_today.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
            but_today.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = TODAY;
        } else if (tag == WEEK) {
            but_week.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
            but_week.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = WEEK;
        } else if(tag == YESTERDAY) {
            but_yesterday.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
            but_yesterday.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = YESTERDAY;
        } else {
            but_tomorrow.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_button));
            but_tomorrow.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = ALL;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectCursor((Integer) v.getTag());
            performSearch((Integer) v.getTag());
        }
    };

    public void performSearch(int tag) {

        tv_empty_list.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        // The period code sent is the constant itself only for ALL (2) and WEEK (3); TODAY sends 1
        // and YESTERDAY sends 0. A tag outside the four keeps the list's previous call.
        switch (tag) {
            case TODAY:
                list.setWebServiceCall(WebServiceMembers.getPresseReview(OnAirApplication.getAccount(context).getUser(), 1,isInterview, 0,0));

                break;
            case YESTERDAY:
                list.setWebServiceCall(WebServiceMembers.getPresseReview(OnAirApplication.getAccount(context).getUser(), 0,isInterview, 0,0));

                break;
            case ALL:
                list.setWebServiceCall(WebServiceMembers.getPresseReview(OnAirApplication.getAccount(context).getUser(), 2,isInterview, 0,0));

                break;
            case WEEK:
                list.setWebServiceCall(WebServiceMembers.getPresseReview(OnAirApplication.getAccount(context).getUser(), 3,isInterview, 0,0));
                break;
        }


        list.loadResults(0);
    }




    @Override
    protected LoadingListView<SuperAlertPresse> getList() {
        return list;
    }

    @Override
    protected void setList(LoadingListView<SuperAlertPresse> list) {
        this.list = (PresseListView) list;
    }

    @Override
    public void run() {
        // Each call adds another footer that shows the actu_empty text under the list.
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View footerExplain = inflate.inflate(R.layout.list_footer_explaination, null);
        TextView text = (TextView) footerExplain.findViewById(R.id.list_footer_explain_text);
        text.setText(R.string.actu_empty);
        list.addFooterView(footerExplain);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the activity's ITW listener when this view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getNavigationActivity().setITWlistener(null);
    }
}

/*
 * Shows a list of suggestions that switches between two sources through a pair of buttons acting
 * as a two-part toggle. Each button carries its mode as a view tag. A click restyles the buttons
 * and reloads the list from the matching web-service call. cursor_state remembers the mode, so a
 * recreated view reloads the same one. The list is handed over by the base class through setList
 * and must be set before performSearch runs. As a Runnable, the fragment can append an explanatory
 * footer to the list.
 */
package com.dramelio.ihm.suggestions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Suggestions;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;

public class SuggestionsFragment extends CustomListFragment<Suggestions> implements Runnable {
    private static final int STARS = 0;
    private static final int EMISSIONS = 1;

    private SuggestionsListView list;
    private Button but_stars;
    private Button but_emissions;
    /**
     * Kept outside the view so that onCreateView reloads the last selected mode rather than always
     * starting on STARS.
     */
    private int cursor_state = STARS;

    public SuggestionsFragment() {
        idLayout = R.layout.suggestions;
        idList = R.id.suggestion_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);

        getNavigationActivity().setSubtitle("Suggestions");
        but_stars = (Button) view.findViewById(R.id.stars_button);
        but_stars.setOnClickListener(onClickListener);
        but_stars.setTag(STARS);
        but_emissions = (Button) view.findViewById(R.id.emissions_button);
        but_emissions.setOnClickListener(onClickListener);
        but_emissions.setTag(EMISSIONS);

        // Loads the remembered mode and, through performSearch, also styles the buttons to match
        // it.
        performSearch(cursor_state);

        return view;
    }

    @Override
    protected LoadingListView<Suggestions> getList() {
        return list;
    }

    @Override
    protected void setList(LoadingListView<Suggestions> list) {
        this.list = (SuggestionsListView) list;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the mode constant set in onCreateView, so it can be cast straight to int.
            selectCursor((int) v.getTag());
            performSearch((int) v.getTag());
        }
    };

    /**
     * Non-selected buttons lose their background and turn red; the selected one gets the left or
     * right highlighted drawable and white text, and cursor_state is updated. A tag matching
     * neither mode resets both buttons and leaves cursor_state unchanged.
     */
    private void selectCursor(int tag) {
        if(tag != STARS) {
            but_stars.setBackground(null);
            but_stars.setTextColor(getResources().getColor(R.color.onair_red));
        }
        if(tag != EMISSIONS) {
            but_emissions.setBackground(null);
            but_emissions.setTextColor(getResources().getColor(R.color.onair_red));
        }
        if(tag == STARS) {
            but_stars.setBackground(this.context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
            but_stars.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = STARS;
        } else if(tag == EMISSIONS) {
            but_emissions.setBackground(this.context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
            but_emissions.setTextColor(getResources().getColor(android.R.color.white));
            cursor_state = EMISSIONS;
        }
    }

    /**
     * Replaces the list's web-service call with the one for the given mode and then calls
     * loadResults(0); a state matching neither case loads nothing and only restyles the buttons.
     */
    private void performSearch(int state) {
        switch (state) {
            case STARS:
                list.setWebServiceCall(WebServiceStars.getTopStarAlert(0, 0));
                list.loadResults(0);
                break;
            case EMISSIONS:
                // Needs a logged-in account, since both the token and the member id come from
                // OnAirApplication.getAccount.
                list.setWebServiceCall(WebServiceProgram.getProgramSuggestion((OnAirApplication.getAccount(this.context).getToken()),
                        OnAirApplication.getAccount(this.context).getUser().getIdMember()));
                list.loadResults(0);
                break;
        }
        // Restyles from cursor_state so the first load from onCreateView also shows the right
        // selection; after a click this repeats the styling selectCursor just applied.
        selectCursor(cursor_state);
    }

    @Override
    public void run() {
        // Each call inflates and appends another footer, with the actu_empty string as its text.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerExplain = inflater.inflate(R.layout.list_footer_explaination, null);
        ((TextView)footerExplain.findViewById(R.id.list_footer_explain_text)).setText(R.string.actu_empty);
        this.list.addFooterView(footerExplain);
    }
}

/*
 * Generic member list screen: the parent inflates members_list, finds the list with id
 * members_list and hands it over through setList. onCreateView then gives that list the
 * web-service call to load. The caller sets the call before display, as MemberDetailFragment does
 * for a member's friends.
 */
package com.dramelio.ihm.members;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.entities.Member;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;

/**
 * Fragment affichant une liste de membres chargée par un appel web service.
 */
public class MembersListFragment extends CustomListFragment<Member> {

    protected MembersListView list;

    public MembersListFragment() {
        super();
        idLayout = R.layout.members_list;
        idList = R.id.members_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	list.setWebServiceCall(webServiceCall);
        return view;
    }

    @Override
    protected LoadingListView<Member> getList() {
        return list;
    }

    @Override
    protected void setList(LoadingListView<Member> list) {
        // The list found in the layout has to be a MembersListView, or this cast fails.
        this.list = (MembersListView) list;
    }
}

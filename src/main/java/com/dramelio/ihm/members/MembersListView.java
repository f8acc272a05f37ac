/*
 * List widget that loads members from a web service and opens a member's detail screen when a row
 * is tapped. Every constructor calls init, which adds an action header when the tag is
 * "header-actions", attaches a MembersListAdapter and sets the click handler. receive turns each
 * successful reply into Member objects and appends them through addEntities; a failed reply only
 * shows a toast.
 */
package com.dramelio.ihm.members;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.dramelio.entities.Member;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;

import java.util.List;

public class MembersListView extends LoadingListView<Member> {

	private MembersListAdapter adapter;

	public MembersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MembersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MembersListView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		super.init(context);
		if(getTag() != null && getTag().equals("header-actions")) {
			View v = activity.getLayoutInflater().inflate(R.layout.members_add_actions, null, false);
			addHeaderView(v);
		}

		// The adapter is created only when there is none yet, so a second init keeps the same
		// adapter and its data.
		if (adapter == null) {
			adapter = new MembersListAdapter(context);
		}
		setAdapter(adapter);
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// Positions count header rows, so they are shifted by the header count. Header rows
				// and positions past the data, such as footer rows, are ignored.
				if(position >= getHeaderViewsCount() && (position-getHeaderViewsCount()) < adapter.getData().size()) {
					MemberDetailFragment fragment = new MemberDetailFragment();
					// Example: with one header row, position 3 maps to data index 2.
					Member choose = adapter.getData().get(position-getHeaderViewsCount());
					fragment.setMember(choose);
					// From an activity that is not a NavigationActivity, a tap does nothing.
					if (activity instanceof NavigationActivity) {	
						NavigationActivity nav = (NavigationActivity) activity;
						nav.startStackedFragment(fragment);
					}
				}
			}
		});
	}

	@Override
	public void receive(WebServiceResult result) {
		if (result.isStatusOK()) {
			List<Member> members = WebServiceMembers.memberListFromJSON(result.getQuery(), this);
			addEntities(members);
		} else {
			Utils.ToastActivity(activity, result.getErrorMessage(context));
		}
	}

}

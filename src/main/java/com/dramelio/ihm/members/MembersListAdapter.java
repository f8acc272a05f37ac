/*
 * Row adapter for member lists that builds each row like MyFriendsListAdapter, then styles the
 * name by friendship: friends get it redrawn in bold orange, and others get a near-black color.
 */
package com.dramelio.ihm.members;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Member;
import com.dramelio.dramelio.R;

public class MembersListAdapter extends MyFriendsListAdapter {

	public MembersListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
        TextView fullname = (TextView) v.findViewById(R.id.member_fullname);

        Member m = data.get(position);
        // Both branches set a color because rows are recycled; the bold text needs no undo, since
        // the parent sets the plain name first.
        if (m.isFriend()) {
            fullname.setText(Html.fromHtml("<b>" + m.getFullname(true) + "</b>"));
            fullname.setTextColor(v.getResources().getColor(R.color.onair_orange));
        }
        else {
            fullname.setTextColor(Color.parseColor("#040404"));
        }
        return v;
	}
	
}

/*
 * Base row adapter for members that uses the member_cell layout and shows each member's photo and
 * getFullname(true) name.
 */
package com.dramelio.ihm.members;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Member;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.DownloadImageView;

public class MyFriendsListAdapter extends ListAdapter<Member> {

	public MyFriendsListAdapter(Context context) {
		super(context, R.layout.member_cell);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row is inflated only when no recycled view is given; a recycled row has its photo and
		// name overwritten.
		if (convertView == null)
			vi = inflater.inflate(idlayout, null);

		TextView fullname = (TextView) vi.findViewById(R.id.member_fullname);
		DownloadImageView thumb_image = (DownloadImageView) vi.findViewById(R.id.list_image);

		Member m = data.get(position);
		m.setPhotoOnImageView(thumb_image);
		fullname.setText(m.getFullname(true));
		return vi;
	}
}

package com.dramelio.utils.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UIUtils {

	/**
	 * Measures every item of the list's adapter and sets the list height to their sum plus the
	 * dividers, so a list nested in another scrolling view shows all its items.
	 *
	 * @return the height set, in pixels (0 without adapter)
	 */
	public static int setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return 0;

		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int count = adapter.getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			height += item.getMeasuredHeight();
		}
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();
		return height;
	}
}

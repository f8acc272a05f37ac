package com.dramelio.ihm;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for more rows when the last row becomes visible. onLoadMore is called once per list size:
 * it is called again only after the list has grown, so a page still loading is not asked twice.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Item count (header and footer rows included) at the last onLoadMore, or when the listener
	 * was set; -1 until the first callback.
	 */
	private int previousTotal = -1;

	/**
	 * totalItemsCount counts the items only: the list's header and footer rows are left out.
	 */
	public abstract void onLoadMore(int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// setOnScrollListener calls onScroll at once, with the rows of the previous layout still
		// counted as visible. That first call only records the starting size: the first page is
		// requested by the list itself.
		if (previousTotal < 0) {
			previousTotal = totalItemCount;
			return;
		}

		if (totalItemCount > previousTotal && firstVisibleItem + visibleItemCount >= totalItemCount) {
			previousTotal = totalItemCount;
			if (view instanceof ListView)
				totalItemCount -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
			onLoadMore(totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

/*
 * A ListView that fetches entities page by page through a WebServiceCall run in a
 * WebServiceAsyncTask, and acts as that task's delegate for the total count, the loading indicator
 * and each new batch. A subclass must call init with an Activity context, and must set the call
 * and an adapter before loading. After each batch the list recomputes whether more pages remain.
 * The endless scroll listener then asks for page totalItemsCount / PAGE_SIZE until the total is
 * reached or a short batch arrives. Changing to a different sort, or loading page 0, clears the
 * data and installs a fresh scroll listener.
 */
package com.dramelio.ihm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Log;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceListDelegate;

import java.util.List;

abstract public class LoadingListView<E> extends ListView implements WebServiceListDelegate {

	/**
	 * Non-final and static, so every list shares it. It sets both the next page number and the
	 * batch size below which loading stops.
	 */
	public static int PAGE_SIZE = 20;

    private boolean canLoadMore = true;
	private boolean infiniteLoad = true;

	protected WebServiceCall webServiceCall;
    protected ListAdapter<E> adapter;
    protected String sort;
    protected int nbResultsTotal;
	
	protected Context context;
    protected Activity activity;

    protected WebServiceAsyncTask asyncTask;

    private View loadingCell;
    private LinearLayout loadingCellLayout;
    private View footerExplain;

    /**
     * Static, so the latest addEntities(list, id) call on any instance overwrites it for all of
     * them.
     */
    protected static int id_search;
	
	public LoadingListView(Context context) {
		super(context);
	}
	
	public LoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init(Context context) {
		this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity)context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingCell = layoutInflater.inflate(R.layout.loading_cell, null);
        loadingCellLayout = (LinearLayout)loadingCell.findViewById(R.id.loading_layout_hide_show);

        // The loading row stays hidden until the delegate's showProgressDialog runs.
        loadingCellLayout.setVisibility(GONE);

        addFooterView(loadingCell);
        reinitList();
	}
	
	public void loadResults(int pageToLoad) {

        // A request made while the previous task is still running is dropped, so repeated scroll
        // callbacks cannot start duplicate page loads.
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d("load", "Async task already running");
            return;
        }
        else if (webServiceCall == null) {
            Log.d("load", "Web Service not set");
            return;
        }

        Log.d("load", "loading page " + pageToLoad);

        if (pageToLoad == 0) {
            reinitList ();
        }

        // The sort and page are written into the call's parameters before every execution, so each
        // request carries the current values.
        webServiceCall.getUrlPostParams().put("sort", sort);
        webServiceCall.getUrlPostParams().put("page", pageToLoad);

        Log.d("load", "Execute async task");

        asyncTask = new WebServiceAsyncTask(this, webServiceCall);
        asyncTask.execute();
	}


	/////////////////////////////////////////////////////
	////////////// WebServiceListDelegate ///////////////
	/////////////////////////////////////////////////////

	@Override
	public void setNumberOfResults(int number) {
		this.nbResultsTotal = number;
	}

	@Override
	public void showProgressDialog() {
		loadingCellLayout.setVisibility(VISIBLE);
	}

	@Override
	public void hideProgressDialog() {
		loadingCellLayout.setVisibility(GONE);
	}

	@Override
	public ListAdapter<E> getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter<E> adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void setSort(String new_sort) {
		// The list is cleared only for a non-null sort that differs from the current one, ignoring
		// case. Passing null keeps the data but still stores null.
		if (new_sort != null && (sort == null || !new_sort.equalsIgnoreCase(sort)))
			reinitList();
		sort = new_sort;
	}

	/**
	 * Clears any loaded data, scrolls back to the first row and replaces the scroll listener, so
	 * paging starts again from the top.
	 */
	private void reinitList() {
        Log.d("load", "Reinit list");
		if (getAdapter() != null && getAdapter().getData() != null) {
			getAdapter().getData().clear();
			adapter.notifyDataSetChanged();
		}
		setSelectionAfterHeaderView();
        if (adapter != null) {
            Log.d("load", "Reinit notify");
            adapter.notifyDataSetChanged();
        }
		
		setOnScrollListener(new EndlessScrollListener() {
			@Override
		    public void onLoadMore(int totalItemsCount) {
		        if (totalItemsCount < nbResultsTotal && infiniteLoad && canLoadMore) {
					Log.d("load", "call load more...");
		        	// Pages are zero-based and the division truncates: 40 loaded items with
		        	// PAGE_SIZE 20 requests page 2, and so does 45.
		        	Float pg = Float.valueOf(totalItemsCount) / Float.valueOf(PAGE_SIZE);
		            loadResults(pg.intValue());
		        }
		    }
		});
 	}

    public void resetList() {
        if (getAdapter() != null && getAdapter().getData() != null) {
            getAdapter().getData().clear();
            adapter.notifyDataSetChanged();
        }
    }

	public String getSort() {
		return sort;
	}

	public boolean isInfiniteLoad() {
		return infiniteLoad;
	}

	public void setInfiniteLoad(boolean infiniteLoad) {
		this.infiniteLoad = infiniteLoad;
	}

	public void setWebServiceCall(WebServiceCall webServiceCall) {
		this.webServiceCall = webServiceCall;
	}

	public int getNbResultsTotal() {
		return nbResultsTotal;
	}

	public void setNbResultsTotal(int nbResultsTotal) {
		this.nbResultsTotal = nbResultsTotal;
	}

	public void addEntities(final List<E> entities) {

        // An empty batch shows the no-result toast and calls onEmptyResult on the calling thread,
        // before the posted UI update.
        if (entities.size() == 0) {
            Utils.ToastActivity(activity, R.string.message_no_result);
            onEmptyResult();
        }

        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (entities.size() > 0) {

					// Only the first element's type selects this path, and every element is then
					// cast to Alert.
					if (entities.get(0) instanceof Alert) {

						for (Object item : entities) {

							Alert alert = (Alert)item;

							// alerts flagged for sorting are inserted by descending test date
							if (alert.isSortList()) {

								int position = getPosition (alert, adapter.getData());
								adapter.getData().add(position, (E)item);
							}
							else
								adapter.getData().add((E)item);
						}

						adapter.notifyDataSetChanged();
					}
					else {
						adapter.getData().addAll(entities);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Loading continues only while fewer than the total are held and the batch was a full
		// page: with a total of 45, a batch of 5 stops it. The size read here includes this batch
		// only if the runnable has already run, which runOnUiThread does at once when called on
		// the UI thread.
		this.canLoadMore = adapter.getData().size() < nbResultsTotal && entities.size() >= PAGE_SIZE;
	}

	/**
	 * Returns the index of the first item with an earlier test date, or the end of the list, so
	 * that descending order is kept. With dates 10, 8, 5 a new date 7 goes to index 2, and equal
	 * dates go after the existing ones.
	 */
	private int getPosition (Alert alert_ref, List<E> data) {

		int position = -1;

		for (int i = 0; i < data.size(); i++) {

			Alert item = (Alert)data.get(i);

			if (alert_ref.getTestDate().after(item.getTestDate())) {

				position = i;
				break;
			}
		}

		if (position == -1)
			position = data.size();

		return position;
	}

	/**
	 * Stops further page loads and fires the empty hook, but leaves the current rows in place;
	 * resetList is the one that empties the data.
	 */
	public void clear() {
		this.canLoadMore = false;
		onEmptyResult();
	}

	public void addEntities(final List<E> entities, int id) {

		LoadingListView.id_search = id;

		if (entities.size() == 0) {
			Utils.ToastActivity(activity, R.string.message_no_result);
			onEmptyResult();
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    Log.d("load", "adding entities");
				adapter.getData().addAll(entities);
                Log.d("load", "notify data changed");
				adapter.notifyDataSetChanged();
			}
		});
		this.canLoadMore = adapter.getData().size() < nbResultsTotal && entities.size() >= PAGE_SIZE;
	}

    /**
     * Hook for subclasses, called when a batch is empty or the list is cleared; it does nothing by
     * default.
     */
    protected void onEmptyResult() {

    }

	/**
	 * Requires init and setAdapter to have run first. Each call adds another footer, and
	 * footerExplain then refers to the newest one.
	 */
	public void addFooterExplaination(int explaination) {

		LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerExplain = factory.inflate(R.layout.list_footer_explaination, null);

		TextView text = (TextView)footerExplain.findViewById(R.id.list_footer_explain_text);
		text.setText(explaination);

		addFooterView(footerExplain);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Valid only after addFooterExplaination, since footerExplain is null until then.
	 */
	public void setFooterExplanationClick(OnClickListener clickListener) {
		footerExplain.setOnClickListener(clickListener);
	}

	/**
	 * ListView throws IllegalStateException when the adapter's data changed without a
	 * notification. Here it is logged, and that layout pass is skipped.
	 */
	@Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        }
        catch (IllegalStateException e) {
            Log.d("load", "This is not realy dangerous problem " + e);
        }
    }
}

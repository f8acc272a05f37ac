/*
 * Fills a press-review list in which each SuperAlertPresse row is either a group with nested
 * alerts or a single alert. A group row shows the star name, an article count and a chevron that
 * opens or closes an inner list, which the private ListAdapter fills. A single-alert row shows a
 * title, two photos and a read or unread background. Tapping a single alert or a nested alert
 * fetches the full alert from the web service and pushes a fragment onto navigationActivity. The
 * last row also carries the interview filter text and button, whose labels follow the itw flag.
 */
package com.dramelio.ihm.presse;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.SuperAlertPresse;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.custom.MyListView;
import com.dramelio.utils.custom.UIUtils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class PresseAdapter extends com.dramelio.ihm.ListAdapter<SuperAlertPresse> {
    /**
     * Used only inside web service callbacks to push the detail fragment; PresseListView.init sets
     * it through setNavigationActivity.
     */
    private NavigationActivity navigationActivity;
    private int orange;
	/**
	 * True means the list is filtered to interviews; it picks the filter labels in setText.
	 */
	private boolean itw;
	private Typeface boldTypeFace, defaultTypeFace;
	private InterviewListener interviewListener;


	/**
	 * Hands the presse_cell layout to the base class, so idlayout inflates that cell, and loads a
	 * color and two asset fonts named by string resources.
	 */
	public PresseAdapter(Context context) {
        super(context, R.layout.presse_cell);
        orange = context.getResources().getColor(R.color.onair_orange);
		defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
		boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));
	}


    @Override
    public View getView(final int position,final View convertView,ViewGroup parent) {
        final View view = inflater.inflate(idlayout, null);

        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.photo_star=(DownloadImageView) view.findViewById(R.id.star_photo);
		viewHolder.photo_place = (DownloadImageView) view.findViewById(R.id.place_photo);
		viewHolder.chevron = (ImageView) view.findViewById(R.id.chevron);
		viewHolder.numbers = (TextView) view.findViewById(R.id.alert_number);
		viewHolder.itw_text = (TextView) view.findViewById(R.id.itw_text);
		viewHolder.itw_but = (TextView) view.findViewById(R.id.itw_but);
		viewHolder.listView = (MyListView) view.findViewById(R.id.super_listview);
		viewHolder.ll_main = (LinearLayout) view.findViewById(R.id.main_layout_cell);

		// Only the last position shows the interview filter; with a single item, row 0 is both the
		// first and the last row.
		if(position == getData().size() - 1){
			viewHolder.itw_text.setVisibility(View.VISIBLE);
			viewHolder.itw_but.setVisibility(View.VISIBLE);
			setText(viewHolder.itw_text, viewHolder.itw_but);
			viewHolder.itw_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setInterviewListener must have been called before this button is tapped.
					interviewListener.clickInterview();
					// PresseFragment's clickInterview flips the flag through
					// PresseListView.setAdapterItw, so this call redraws the labels with the new
					// value.
					setText(viewHolder.itw_text, viewHolder.itw_but);
				}
			});
		} else {
			viewHolder.itw_text.setVisibility(View.GONE);
			viewHolder.itw_but.setVisibility(View.GONE);
		}

        final SuperAlertPresse alert = data.get(position);

		// A non-empty nested list makes this a group row; an empty one makes it a single-alert
		// row.
		if (alert.getAlerts().size() > 0) {

			viewHolder.chevron.setVisibility(View.VISIBLE);
			viewHolder.photo_place.setVisibility(View.GONE);

			viewHolder.title.setText(alert.getStar_name());

			viewHolder.listView.setVisibility(View.VISIBLE);
			viewHolder.numbers.setVisibility(View.VISIBLE);
			// The group's main layout takes no clicks, so taps reach only the chevron and the
			// nested rows.
			viewHolder.ll_main.setClickable(false);
			ImageLoaderStar.getInstance(context).DisplayImage(alert.getStarPhoto(), viewHolder.photo_star, true);

			// The inner ListAdapter class, not the base class, is built here for each bind, and it
			// holds the group's own alert list.
			ListAdapter adapter = new ListAdapter(context, alert.getAlerts());
			viewHolder.listView.setAdapter(adapter);
			// The chevron sits at 0 degrees when expanded and at 180 when collapsed.
			if (alert.isExpand()) {
				viewHolder.chevron.setRotation(0f);
			} else {
				viewHolder.chevron.setRotation(180f);
			}
			viewHolder.chevron.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner list's visibility serves as the current state, and the new state
					// is written to alert.setExpand so the next bind restores it; any other
					// visibility, such as INVISIBLE, changes nothing.
					if (viewHolder.listView.getVisibility() == View.GONE) {
						viewHolder.chevron.setRotation(0f);
						viewHolder.listView.setVisibility(View.VISIBLE);
						alert.setExpand(true);
					} else if (viewHolder.listView.getVisibility() == View.VISIBLE) {
						viewHolder.chevron.setRotation(180f);
						viewHolder.listView.setVisibility(View.GONE);
						alert.setExpand(false);
					}
				}
			});
			String nb_alerts;
			// The plural follows the size of the nested list, while the number printed comes from
			// getAlertNumbers; for example, two nested alerts with getAlertNumbers 2 give "2
			// articles".
			if (alert.getAlerts().size() > 1) {
				nb_alerts = "articles";
			} else {
				nb_alerts = "article";
			}
			viewHolder.numbers.setText(String.format("%d %s", alert.getAlertNumbers(), nb_alerts));

			view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.onair_white)));

			// This overrides the VISIBLE set above, so the inner list's final visibility follows
			// the stored expand state.
			if(alert.isExpand()){
				viewHolder.listView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.listView.setVisibility(View.GONE);
			}

		} else {
			viewHolder.chevron.setVisibility(View.GONE);
			viewHolder.photo_place.setVisibility(View.VISIBLE);

			viewHolder.title.setText(alert.getTitle());

			viewHolder.listView.setVisibility(View.GONE);
			viewHolder.ll_main.setClickable(true);
			viewHolder.numbers.setVisibility(View.GONE);
			// Single rows read the star photo from getPhotoStar, while group rows use
			// getStarPhoto; the place photo is loaded with the last flag false.
			ImageLoaderStar.getInstance(context).DisplayImage(alert.getPhotoStar(), viewHolder.photo_star, true);
			ImageLoaderStar.getInstance(context).DisplayImage(alert.getPhotoPlace(), viewHolder.photo_place, false);
			viewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No progress dialog is shown. receive builds an Alert from the "alert" object
					// and routes on its call type: "newspaper" opens AlertPresseFragment with only
					// the id, "media" opens AlertDetailFragment with the whole alert, and any
					// other type opens nothing.
					WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {

						@Override
						public void showProgressDialog() {
						}

						@Override
						public void hideProgressDialog() {
						}

						@Override
						public void receive(WebServiceResult result) {
							Alert alert_complete = new Alert(result.getQuery().getJSONObject("alert"));
							if (alert_complete.getCallType().equals("newspaper")) {
								AlertPresseFragment fragment = new AlertPresseFragment();
								fragment.setId_alert(alert_complete.getId_alert());

								navigationActivity.startStackedAddFragment(fragment);
							} else if (alert_complete.getCallType().equals("media")) {
								AlertDetailFragment fragment = new AlertDetailFragment();
								fragment.setAlert(alert_complete);

								navigationActivity.startStackedAddFragment(fragment);
							}
						}
					}, WebServiceAlert.getAlertWithIdWithType(String.valueOf(alert.getId()), String.valueOf(Alert.TYPE_PRESSE), OnAirApplication.getAccount(context).getUser().getIdMember()));


					// The row is marked read and the list is refreshed before the request starts,
					// so the background turns white whatever the request returns.
					Trackers.addTracking(context, Trackers.PRESSE_OPEN_ALERT);
					getData().get(position).setIs_read(1);
					notifyDataSetChanged();
					asyncTask.execute();
				}
			});

			// An is_read value of 0 gives the light gray unread background; any other value gives
			// white.
			if(getData().get(position).getIs_read() == 0){
				view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.onair_gray_light)));
			}else {
				view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.onair_white)));

			}
		}

		// Runs for both row kinds, including rows whose inner list is hidden or has no adapter
		// set.
		int height = UIUtils.setListViewHeightBasedOnItems(viewHolder.listView);
		viewHolder.listView.setHeight(height);

		return view;
	}




	/**
	 * The first label names the current filter, and the button names the other choice.
	 */
	private void setText(TextView text, TextView but){
		if(itw){
			text.setText("Vous ne voyez que les interviews");
			but.setText("Voir tous les articles");
		}else {
			text.setText("Vous voyez tous les articles");
			but.setText("Ne voir que les interviews");
		}
	}


	/**
	 * Holds the views of one outer row; it is kept in a local variable and is never stored as a
	 * view tag.
	 */
	private static class ViewHolder {
		TextView title, numbers, itw_text, itw_but;
		ImageView chevron;
		DownloadImageView photo_star;
		DownloadImageView photo_place;
		MyListView listView;
		LinearLayout ll_main;
	}

	/**
	 * Stored in each nested row's tag so a recycled row skips its findViewById calls.
	 */
	private static class NestedViewHolder {
		TextView text;
		ImageView image;
		TextView itw;
	}

	/**
	 * Adapter for one group's nested alerts; its name shadows com.dramelio.ihm.ListAdapter,
	 * which is why the outer class extends it by full name.
	 */
	private class ListAdapter extends BaseAdapter {
		/**
		 * The context is kept separately from the outer adapter's, to inflate nested rows and read
		 * resources.
		 */
		private Context context;
		private List<SuperAlertPresse> alertPresses;

		/**
		 * Keeps the group's list by reference, so the nested rows reflect that same list.
		 */
		public ListAdapter(Context context, List<SuperAlertPresse> alertPressesAdapter) {
			this.context = context;
			alertPresses = alertPressesAdapter;
		}

		@Override
		public int getCount() {
			return alertPresses.size();
		}

		@Override
		public Object getItem(int position) {
			return alertPresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they are not stable across data changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final NestedViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.presse_cell_alert, null);
				viewHolder = new NestedViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.itw = (TextView) convertView.findViewById(R.id.itw);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (NestedViewHolder) convertView.getTag();
			}

			final SuperAlertPresse alertPresse = alertPresses.get(position);


			if (alertPresse.getIs_interview() == 1) {
				viewHolder.itw.setVisibility(View.GONE);
			} else {
				viewHolder.itw.setVisibility(View.GONE);
			}

			// Nested rows always get the light gray background, whatever their read state.
			convertView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.onair_gray_light)));


			// Sends the same request and routing as a single-alert row, but sets no read flag; the
			// notifyDataSetChanged call refreshes only this nested adapter.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {

						@Override
						public void showProgressDialog() {
						}

						@Override
						public void hideProgressDialog() {
						}

						@Override
						public void receive(WebServiceResult result) {
							Alert alert_complete = new Alert(result.getQuery().getJSONObject("alert"));
							if (alert_complete.getCallType().equals("newspaper")) {
								AlertPresseFragment fragment = new AlertPresseFragment();
								fragment.setId_alert(alert_complete.getId_alert());
								navigationActivity.startStackedAddFragment(fragment);
							} else if (alert_complete.getCallType().equals("media")) {
								AlertDetailFragment fragment = new AlertDetailFragment();
								fragment.setAlert(alert_complete);

								navigationActivity.startStackedAddFragment(fragment);
							}
						}
					}, WebServiceAlert.getAlertWithIdWithType(String.valueOf(alertPresse.getId()), String.valueOf(Alert.TYPE_PRESSE), OnAirApplication.getAccount(context).getUser().getIdMember()));


					Trackers.addTracking(context, Trackers.PRESSE_OPEN_ALERT);
					notifyDataSetChanged();
					asyncTask.execute();
				}
			});

			viewHolder.text.setText(alertPresse.getAlert_title());
			// Loads the place photo through the shared Picasso downloader from PicassoLoader.
			PicassoLoader.getInstance().getPicassoDownloader().load(alertPresse.getPlacePhoto()).into(viewHolder.image);

			return convertView;
		}
	}


    /**
     * Must be set before any alert tap gets its response, because the callbacks push fragments
     * through this activity.
     */
    public void setNavigationActivity(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }


	/**
	 * Takes effect only when setText next runs, that is, on the next bind of the last row or on a
	 * tap of the filter button.
	 */
	public void setItw(boolean itw) {
		this.itw = itw;
	}


	public void setInterviewListener(InterviewListener interviewListener) {
		this.interviewListener = interviewListener;
	}


	/**
	 * Callback for the filter button on the last row; PresseFragment uses it to toggle the filter
	 * and reload.
	 */
	public interface InterviewListener{
		void clickInterview();
	}

}

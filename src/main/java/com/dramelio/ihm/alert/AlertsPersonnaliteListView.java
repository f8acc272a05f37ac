/*
 * Lists a star's alerts, loading pages from the web service. Its adapter builds each row: it picks
 * a logo source by alert kind, shows social badges from the alert's flags and sends a tap to a
 * screen chosen by type or call type. receive parses each response, keeping the server's count of
 * remaining alerts and its partial flag. Those two values then decide whether the last row shows a
 * footer offering access to the other alerts.
 */
package com.dramelio.ihm.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class AlertsPersonnaliteListView extends LoadingListView<Alert> {
	
	/**
	 * nb_alerts holds the server's count of extra alerts. partial == 1 means the list is
	 * truncated. Both are overwritten by every response.
	 */
	private int nb_alerts = 0, partial = 1;
	
	public AlertsPersonnaliteListView(Context context) {
		super(context);
		init(context);
	}
	
	public AlertsPersonnaliteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AlertsPersonnaliteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	protected void init(Context context) {
		
		super.init(context);
		
		// An adapter is created only when none exists yet, so an adapter that is already assigned
		// is kept.
		if (adapter == null)
			adapter = new AlertsListAdapter(context, R.layout.alert_personnalite_cell);
		
		setAdapter(adapter);
		
	}
	
	private class AlertsListAdapter extends ListAdapter<Alert> {
		
		public AlertsListAdapter(Context context, int idlayout) {
			super(context, idlayout);
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			// A fresh view is inflated on every call and convertView is ignored, so no visibility
			// state from a recycled row can leak into this one.
			View view = inflater.inflate(idlayout, null);
			
			DownloadImageView thumb_image = (DownloadImageView) view.findViewById(R.id.media_logo);
			ImageView thumb_social = (ImageView) view.findViewById(R.id.social_image);
			TextView title = (TextView) view.findViewById(R.id.emission_date);
			TextView subtitle = (TextView) view.findViewById(R.id.emission_name);
			TextView text_center = (TextView) view.findViewById(R.id.text_center);
			RelativeLayout no_pro_layout = (RelativeLayout) view.findViewById(R.id.no_pro_layout);
			
			final Alert alert = getData().get(position);
			
			// Local alerts use a bundled icon. Alerts with a media use its logo URL, where a
			// newspaper call type replaces every "media" in the URL with "place". Otherwise the
			// bundled icon is chosen by whether the article URL contains "facebook" or "twitter".
			if (alert.getType() == Alert.TYPE_LOCAL) {
				PicassoLoader.getInstance().getPicassoDownloader().load(R.drawable.ic_local_2).into(thumb_image);
			} else if (alert.getMedia() != null) {
				String mediaLogoURL = alert.getMedia().getLogo();
				if (alert.getCallType() != null && alert.getCallType().equals("newspaper"))
					mediaLogoURL = mediaLogoURL.replace("media", "place");
				BaseImageLoader.getInstance(context).DisplayImage(mediaLogoURL, thumb_image, false);
			} else {
				if (alert.getArticle_URL().contains("facebook"))
					PicassoLoader.getInstance().getPicassoDownloader().load(R.drawable.faacebooko).into(thumb_image);
				if (alert.getArticle_URL().contains("twitter"))
					PicassoLoader.getInstance().getPicassoDownloader().load(R.drawable.twittero).into(thumb_image);
			}
			
			LinearLayout ll_social = (LinearLayout) view.findViewById(R.id.socials);
			ImageView hashtag = (ImageView) view.findViewById(R.id.hashtag);
			ImageView verbatim = (ImageView) view.findViewById(R.id.verbatim);
			ImageView teaser = (ImageView) view.findViewById(R.id.teaser);
			ImageView replay = (ImageView) view.findViewById(R.id.replay);
			
			// All four badges start hidden. Only a "media" call type reveals them, each one when
			// its social flag equals "1".
			hashtag.setVisibility(View.GONE);
			verbatim.setVisibility(View.GONE);
			teaser.setVisibility(View.GONE);
			replay.setVisibility(View.GONE);
			
			if (alert.getCallType() != null) {
				if (alert.getCallType().equals("media")) {
					
					// The hashtag badge appears only for a non-null value that is neither empty
					// nor the literal string "null".
					if (getData().get(position).getHashtag() != null &&
						!getData().get(position).getHashtag().equals("") &&
						!getData().get(position).getHashtag().equals("null"))
						hashtag.setVisibility(View.VISIBLE);
					
					if (getData().get(position).getSocial().getReplay().equals("1")) {
						replay.setVisibility(View.VISIBLE);
					}
					if (getData().get(position).getSocial().getTeaser().equals("1")) {
						teaser.setVisibility(View.VISIBLE);
					}
					if (getData().get(position).getSocial().getVerbatim().equals("1")) {
						verbatim.setVisibility(View.VISIBLE);
					}
				} else if (alert.getCallType().equals("newspaper") || alert.getCallType().equals("social")) {
					// Newspaper and social alerts hide the whole badge row.
					ll_social.setVisibility(View.GONE);
				}
			}
			
			if (alert.getSocial_image() != null && !alert.getSocial_image().equals("")) {
				thumb_social.setVisibility(View.VISIBLE);
				PicassoLoader.getInstance().getPicassoDownloader().load(alert.getSocial_image()).fit().centerCrop().into(thumb_social);
			} else {
				thumb_social.setVisibility(View.GONE);
			}
			
			// The local type is checked first, whatever the call type is. Otherwise the call type
			// picks the screen: media opens the detail screen with the alert itself, newspaper
			// opens the press screen by alert id, and social opens the article URL in a viewer.
			// Any other call type does nothing.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (alert.getType() == Alert.TYPE_LOCAL) {
						
						AlertLocaleFragment fragment = new AlertLocaleFragment();
						fragment.setId_alert(alert.getId_alert());
						((NavigationActivity) AlertsPersonnaliteListView.this.getContext()).startStackedAddFragment(fragment);
					} else if ("media".equals(alert.getCallType())) {
						AlertDetailFragment fragment = new AlertDetailFragment();
						fragment.setAlert(alert);
						((NavigationActivity) AlertsPersonnaliteListView.this.getContext()).startStackedAddFragment(fragment);
					} else if ("newspaper".equals(alert.getCallType())) {
						AlertPresseFragment fragment = new AlertPresseFragment();
						fragment.setId_alert(alert.getId_alert());
						((NavigationActivity) AlertsPersonnaliteListView.this.getContext()).startStackedAddFragment(fragment);
					} else if ("social".equals(alert.getCallType())) {
						ViewerFragment viewerFragment = new ViewerFragment();
						viewerFragment.setUrl(alert.getArticle_URL());
						((NavigationActivity) context).startStackedAddFragment(viewerFragment);
					}
					
				}
				
			});
			
			title.setText(alert.getText_alert_title());
			// The subtitle is hidden when it is empty or the literal string "null".
			if (alert.getText_alert_subtitle().equals("") || alert.getText_alert_subtitle().equals("null")) {
				subtitle.setVisibility(View.GONE);
			} else {
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(alert.getText_alert_subtitle() );
			}
			
			no_pro_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewerFragment viewerFragment = new ViewerFragment();
					viewerFragment.setUrl("http://www.business-site.example");
					((NavigationActivity) context).startStackedAddFragment(viewerFragment);
				}
				
			});
			
			// The footer shows only on the final row, and only while partial == 1. For example,
			// with 20 rows and nb_alerts 15, row 19 shows "15 autres alertes accessibles aux
			// pros".
			if (position == getCount() - 1 && partial == 1) {
				no_pro_layout.setVisibility(View.VISIBLE);
				text_center.setText(nb_alerts + " autres alertes accessibles aux pros");
			} else {
				no_pro_layout.setVisibility(View.GONE);
			}
			
			return view;
			
		}
	}
	
	/**
	 * On success, the counts are read first, then the alerts are parsed, marked with
	 * setSortList(true) and appended through addEntities. On failure, the server's error message
	 * is shown as a toast.
	 */
	@Override
	public synchronized void receive(WebServiceResult result) {
		
		if (result.isStatusOK()) {
			
			nb_alerts = result.getQuery().optInt("nb_alert");
			partial = result.getQuery().optInt("partial");
			
			List<Alert> alerts = WebServiceAlert.alertListFromJSON(result.getQuery(), this);
			
			for (final Alert alert : alerts) {
				alert.setSortList(true);
			}
			addEntities(alerts);
			
		} else {
			Utils.ToastActivity(activity, result.getErrorMessage(activity));
		}
		
	}
	
	@Override
	protected void onEmptyResult() {
		super.onEmptyResult();
		resetList();
	}
	
}

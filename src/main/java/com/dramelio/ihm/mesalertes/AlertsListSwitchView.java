/*
 * A loading list of alerts: each row shows the sender's photo, a media or local logo, the title
 * and flag icons, and opens the full alert when tapped. init installs the private adapter once and
 * gives it the host NavigationActivity. The adapter's getView styles each row and attaches a tap
 * handler that fetches the full alert asynchronously and stacks the matching detail fragment.
 * receive is the list's web-service callback: on failure it shows the error as a toast, and on
 * success it parses the JSON into Alert objects and appends them.
 */
package com.dramelio.ihm.mesalertes;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Star;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.List;

public class AlertsListSwitchView extends LoadingListView<Alert>{
	
	
	

	public AlertsListSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AlertsListSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AlertsListSwitchView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	protected void init(Context context){
		super.init(context);
		

		// Creates the adapter only when none exists, so a repeated init keeps the current adapter
		// and its data. The cast requires the host activity to be a NavigationActivity.
		if (adapter == null){
			adapter = new AlertsListSwitchAdapter(context, R.layout.alert_cell_media);
			((AlertsListSwitchAdapter)adapter).setNavigationActivity((NavigationActivity)activity);
		}
			
		setAdapter(adapter);
	}

	private class AlertsListSwitchAdapter extends ListAdapter<Alert>{

		private NavigationActivity navigationActivity;

		public AlertsListSwitchAdapter(Context context, int idlayout) {
			super(context, idlayout);
			
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused when one is given, so every view state below must be set
			// again on each call.
			if (convertView == null)
				vi = inflater.inflate(this.idlayout, null);

			DownloadImageView thumb_image_star = (DownloadImageView) vi.findViewById(R.id.alert_thumb_image_star);
			DownloadImageView thumb_image_media = (DownloadImageView) vi.findViewById(R.id.alert_thumb_image_media);
			TextView text = (TextView) vi.findViewById(R.id.alert_cell_desc);

			final ImageView hashtag = (ImageView) vi.findViewById(R.id.hashtag);
			final ImageView verbatim = (ImageView) vi.findViewById(R.id.verbatim);
			final ImageView teaser = (ImageView) vi.findViewById(R.id.teaser);
			final ImageView replay = (ImageView) vi.findViewById(R.id.replay);

			// Hides all four flag icons first, since a recycled row may still show the flags of
			// the alert it held before.
			hashtag.setVisibility(View.GONE);
			verbatim.setVisibility(View.GONE);
			teaser.setVisibility(View.GONE);
			replay.setVisibility(View.GONE);
			// The hashtag icon shows only for a hashtag that is non-null, not empty and not the
			// literal text null.
			if (!(getData().get(position).getHashtag() == null) && !getData().get(position).getHashtag().equals("") && !getData().get(position).getHashtag().equals("null")){
				hashtag.setVisibility(View.VISIBLE);
			}
			// The social flags are strings, and only the exact value "1" shows an icon.
			if (getData().get(position).getSocial().getReplay().equals("1")){
				replay.setVisibility(View.VISIBLE);
			}
			if (getData().get(position).getSocial().getTeaser().equals("1")){
				teaser.setVisibility(View.VISIBLE);
			}
			if (getData().get(position).getSocial().getVerbatim().equals("1")){
				verbatim.setVisibility(View.VISIBLE);
			}

			Star star = getData().get(position).getStar();

			text.setText(Html.fromHtml(getData().get(position).getText_alert_title()));

			ImageLoaderStar.getInstance(context).DisplayImage(star.getPhoto(), thumb_image_star, true);
			String media_logo = (getData().get(position).getMedia().getLogo());

			// Non-local alerts load their logo by URL. For newspaper alerts every occurrence of
			// "media" in that URL is replaced with "place". Local alerts use the bundled local
			// icon instead.
			if (getData().get(position).getType() != Alert.TYPE_LOCAL) {
				if (getData().get(position).getCallType().equals("newspaper")){
					media_logo = media_logo.replace("media", "place");
				}
				BaseImageLoader.getInstance(context).DisplayImage(media_logo, thumb_image_media, false);
			}else{
				/******* LOCAL *******/
				PicassoLoader.getInstance().getPicassoDownloader().load(R.drawable.ic_local_2).into(thumb_image_media);
			}


			// Si l'expéditeur n'est pas l'utilisateur, différencier l'affichage si l'alerte a été consultée ou non
			if (getData().get(position).getUser().getIdMember()!=OnAirApplication.getAccount(context).getUser().getIdMember()){
				// Si l'alerte n'a pas été entièrement lue
				if (getData().get(position).getRead()==0){
					// For alerts from another member, an unread alert gets a light gray background
					// and a read one gets white. An alert not yet displayed gets a bold title.
					vi.setBackground(new ColorDrawable(getResources().getColor(R.color.onair_gray_light)));
				}else{
					vi.setBackground(new ColorDrawable(getResources().getColor(R.color.onair_white)));
				}
				
				// Si l'alerte n'a pas été affichée
				if (getData().get(position).getDisplayed()==0){
					text.setTypeface(null, Typeface.BOLD);
				}else{
					text.setTypeface(null, Typeface.NORMAL);
				}
			}else{
				// Alerts sent by the current user never show read or displayed state.
				vi.setBackground(new ColorDrawable(getResources().getColor(R.color.onair_white)));
				text.setTypeface(null, Typeface.NORMAL);
			}
			

			// Loads the full alert by id and type, then opens the screen that matches it: type 3
			// local, then newspaper, then media. Any other call type opens nothing, and a failed
			// request only shows its error.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The delegate's progress methods are empty, so no dialog appears while the
					// full alert loads.
					WebServiceAsyncTask task = new WebServiceAsyncTask(new WebServiceDelegate(){

						@Override
						public void showProgressDialog() {
							
						}

						@Override
						public void hideProgressDialog() {
							
						}

						@Override
						public void receive(WebServiceResult result) {
							if (!result.isStatusOK()) {
								Utils.ToastActivity(navigationActivity, result.getErrorMessage(navigationActivity));
								return;
							}
							// Builds the full alert from the response's alert object. The screen
							// is chosen by this alert's type and call type, not by the row's.
							Alert alert_complete = new Alert(result.getQuery().getJSONObject("alert"));

							if (alert_complete.getType() == Alert.TYPE_LOCAL){

								AlertLocaleFragment alertLocaleFragment = new AlertLocaleFragment();
								// The local branch reaches the activity through the view's
								// context, not through navigationActivity.
								alertLocaleFragment.setId_alert(alert_complete.getId_alert());
								((NavigationActivity) AlertsListSwitchView.this.getContext())
										.startStackedAddFragment(alertLocaleFragment);
							}else if (alert_complete.getCallType().equals("newspaper")){
								AlertPresseFragment alertPresseFragment = new AlertPresseFragment();
								alertPresseFragment.setId_alert(alert_complete.getId_alert());
								navigationActivity
										.startStackedAddFragment(alertPresseFragment);
							}else if(alert_complete.getCallType().equals("media")){
								AlertDetailFragment alertDetailFragment = new AlertDetailFragment();
								// Only the media screen gets the whole alert; the local and
								// newspaper screens get just its id.
								alertDetailFragment.setAlert(alert_complete);
								navigationActivity
										.startStackedAddFragment(alertDetailFragment);
							}
						}
					}, WebServiceAlert.getAlertWithIdWithType(String.valueOf(getData().get(position).getId_alert()),String.valueOf(getData().get(position).getType()),OnAirApplication.getAccount(context).getUser().getIdMember()));

					// The row is marked read as soon as the request starts, before any response
					// and whatever its outcome. notifyDataSetChanged then redraws it with the read
					// background.
					task.execute();
					getData().get(position).setRead(1);
					AlertsListSwitchAdapter.this.notifyDataSetChanged();
				}
			});

			return vi;

		}

		/**
		 * Set by init right after construction. The error toast and the newspaper and media
		 * branches rely on it.
		 */
		public void setNavigationActivity(NavigationActivity activity){
			this.navigationActivity = activity;
		}

	}
	
	/**
	 * Appends the parsed alerts to the entries already held. On failure the list keeps its entries
	 * and only the error is shown.
	 */
	@Override
	public synchronized void receive(WebServiceResult result) {
		if (!result.isStatusOK()){
			Utils.ToastActivity(activity,result.getErrorMessage(activity));
		}else{
			List<Alert> alerts = WebServiceAlert.alertListFromJSON(result.getQuery(),this);
			addEntities(alerts);
		}
	}

}

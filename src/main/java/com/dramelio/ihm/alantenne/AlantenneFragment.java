/*
 * Builds the guest list shown on air, with two buttons that switch an AlantenneExpandableListView
 * between radio and web media. The type last shown is saved in the default shared preferences so
 * that the next onCreateView restores it. onCreateView inflates the layout, restores that type,
 * wires both buttons and starts the first search. onViewCreated then shows filter hints, creates
 * default member options on the server when they are missing, and asks for a city when none is
 * known. The filter string is kept by the navigation activity and reaches the list through
 * filterListener; onDestroyView saves the type and detaches the filter listener.
 */
package com.dramelio.ihm.alantenne;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Media;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.locales.SettingsLocalesDialog;
import com.dramelio.ihm.navigation.OnFilterListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.StringUtils;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;

/*
* Fragment de la Page "A l'antenne"
*/
public class AlantenneFragment extends CustomFragment {

	/**
	 * Preference key holding the ordinal of the media type shown when the view was last destroyed.
	 */
	private static final String		kLAST_ALANTENNE_MEDIA_KEY = "LAST_ALANTENNE_MEDIA_KEY";
	
	private AlantenneExpandableListView mExpandableListView;

	private Button mRadioButton, mTVButton;

	private static final int RADIO = 0;
	private static final int TVWEB = 1;
	/**
	 * Tracks which button is highlighted; only selectCursor changes it.
	 */
	private int cursor_state = RADIO;


	/**
	 * Static, so it is shared by every instance for the life of the process: once the city dialog
	 * has been shown, no later view of this fragment shows it again.
	 */
	public static boolean dialogShown = false;
	
		/**
	 * Methode creant la vue lors de la construction du fragment
	 */
	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// A missing key gives -1, and any index at or past the number of MediaType values also
		// falls back to Radio.
		int             lastMediaTypeIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt(kLAST_ALANTENNE_MEDIA_KEY, -1);
		Media.MediaType lastMediaType =  Media.MediaType.Radio;
		if (lastMediaTypeIndex != -1 && lastMediaTypeIndex < Media.MediaType.values().length)
		{
			lastMediaType =  Media.MediaType.values()[lastMediaTypeIndex];
		}

		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.alantenne_main_view, null);

		// The list is built with the restored type, so its first load matches the tab selected
		// below.
		mExpandableListView = new AlantenneExpandableListView(context, getNavigationActivity(), lastMediaType);
		mExpandableListView.setFilter(getNavigationActivity().getFilter());

		mRadioButton = (Button) v.findViewById(R.id.radio_button);
		mRadioButton.setOnClickListener(onClickListener);
		// The tags carry RADIO or TVWEB; onClickListener casts them back to Integer for
		// selectCursor and performSearch.
		mRadioButton.setTag(RADIO);

		mTVButton = (Button) v.findViewById(R.id.tv_button);
		mTVButton.setOnClickListener(onClickListener);
		mTVButton.setTag(TVWEB);

		// Starts on the tab restored above: switching the list while it loads that media type
		// would add both types' rows to it.
		cursor_state = lastMediaType == Media.MediaType.WEB ? TVWEB : RADIO;
		performSearch(cursor_state);

		getNavigationActivity().unsetStartTitle();
		getNavigationActivity().setSubtitle("A l'antenne");
		// The navigation activity's filter button opens the dialog seeded with the current filter,
		// and filterListener applies the value chosen there; onDestroyView sets this back to null.
		getNavigationActivity().setFilterlistener(new OnFilterListener() {
			@Override
			public void OnFilterClick() {
				DialogFilterFragment dialogFilterFragment = new DialogFilterFragment();
				dialogFilterFragment.setFilterListener(filterListener);
				dialogFilterFragment.setFilter(getNavigationActivity().getFilter());        //En entrée associer le filtre
				dialogFilterFragment.show(getFragmentManager(), "DialogFilterFragment");

			}
		});
		// The list is appended after the two buttons inside the inflated LinearLayout.
		v.addView(mExpandableListView);

		return v;
	}



	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		super.onViewCreated(this.view, savedInstanceState);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true, so the first visit takes the first branch; the flag is written false
		// straight away, so that branch runs only once while the preferences are kept.
		boolean filter_first = p.getBoolean("first_time_alantenne", true);

		if (filter_first == true) { //Si on passe sur le fragment alantenne pour la premiere fois
			//Change our boolean value to false
			p.edit().putBoolean("first_time_alantenne", false).apply(); //apply now the value
			Snackbar snackbar = Snackbar.make(view, "Pour filtrer le fil d'invité, appuyez sur le bouton en haut à droite", Snackbar.LENGTH_LONG);
			snackbar.getView().setBackgroundColor(getResources().getColor(R.color.onair_red));
			View snackbarView = snackbar.getView();
			TextView tv= (TextView) snackbarView.findViewById(R.id.snackbar_text);
			tv.setTextColor(Color.WHITE);
		}
		else {
			// An empty string means no filter; otherwise the snackbar offers a Modifier action
			// that reopens the filter dialog with the current filter.
			if (!getNavigationActivity().getFilter().equals("")) {
				Snackbar snackbar = Snackbar.make(view, "Votre fil d'invités est filtré", Snackbar.LENGTH_LONG);
				snackbar.getView().setBackgroundColor(getResources().getColor(R.color.onair_red));
				View snackbarView = snackbar.getView();
				TextView tv= (TextView) snackbarView.findViewById(R.id.snackbar_text);
				tv.setTextColor(Color.WHITE);
				snackbar.setAction("Modifier", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFilterFragment dialogFilterFragment = new DialogFilterFragment();
						dialogFilterFragment.setFilterListener(filterListener);
						dialogFilterFragment.setFilter(getNavigationActivity().getFilter());        //En entrée associer le filtre
						dialogFilterFragment.show(getFragmentManager(), "DialogFilterFragment");
					}
				});
				snackbar.setActionTextColor(Color.WHITE);
				snackbar.show();
			}
		}

		// Runs only when notifications are enabled: it reads the member's default options and then
		// fills in whichever defaults are absent.
		if (OnAirApplication.NotificationsUtils.isNotificationEnabled(getActivity()))
		{


			new WebServiceAsyncTask(new WebServiceDelegate()
			{
				@Override
				public void receive(WebServiceResult result)
				{
					if (result.isStatusOK())
					{
						final String newspaperFrequency = result.getQuery().optString("send_alert_newspaper_frequency");
						// Both a null result and the text "null" count as no newspaper frequency
						// set.
						if (newspaperFrequency == null || newspaperFrequency.equals("null")) {

							// Sends a frequency made of a single space with false; the response is
							// ignored.
							new WebServiceAsyncTask(new WebServiceDelegate() {
								@Override
								public void showProgressDialog() {
									Utils.showProgress(getActivity());
								}

								@Override
								public void hideProgressDialog() {
									Utils.hideProgress(getActivity());
								}

								@Override
								public void receive(WebServiceResult result) {

								}
							}, WebServiceMembers.setDefaultOptionsParameters(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), " ", false)).execute();
						}

						String perimeterLocalAlerts = result.getQuery().optString("perimeter_local_alerts");

						// With no local alert perimeter, sets default locales for the member; this
						// response is ignored too.
						if (!StringUtils.isNotNull(perimeterLocalAlerts)) {
							new WebServiceAsyncTask(new WebServiceDelegate() {
								@Override
								public void showProgressDialog() {

								}

								@Override
								public void hideProgressDialog() {

								}

								@Override
								public void receive(WebServiceResult result) {

								}
							}, WebServiceMembers.setDefaultOptionsLocales(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), 2)).execute();
						}

					}
				}

				@Override
				public void showProgressDialog()
				{
					Utils.showProgress(getActivity());
				}

				@Override
				public void hideProgressDialog()
				{
					Utils.hideProgress(getActivity());
				}
			}, WebServiceMembers.getDefaultOptionsParameters(OnAirApplication.getAccount(getActivity()).getUser().getIdMember()) ).execute();
		}

		// The city id is cached in the DataHolder singleton, so the member record is fetched only
		// when it is empty and the dialog has not been shown.
		if (!StringUtils.isNotNull(DataHolder.getInstance().GPID_city) && !dialogShown) {
			new WebServiceAsyncTask(new WebServiceDelegate() {
				@Override
				public void showProgressDialog() {

				}

				@Override
				public void hideProgressDialog() {

				}

				@Override
				public void receive(WebServiceResult result) {
					if (result.isStatusOK()) {
						DataHolder.getInstance().GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");
						// Checked again after the response, because the member record may still
						// hold no city or the dialog may have opened in the meantime.
						if (!StringUtils.isNotNull(DataHolder.getInstance().GPID_city) && !dialogShown) {
							SettingsLocalesDialog settingsLocalesDialog = new SettingsLocalesDialog();
							settingsLocalesDialog.show(getFragmentManager(), "SettingsLocalesDialog");
							dialogShown = true;
						}
					}
				}
			}, WebServiceMembers.getMember(OnAirApplication.getAccount(getActivity()).getUser().getIdMember())).execute();
		}

		OnAirApplication.getMixPanel().getPeople().showSurveyIfAvailable(getActivity());
		OnAirApplication.getMixPanel().getPeople().showNotificationIfAvailable(getActivity());

	}

	/**
	 * Shows three checkboxes with 19h pre-checked; on OK the choices are saved as a bit mask in
	 * the activity's private preferences and then sent to the server.
	 */
	private void showFrequencyNotifPresseDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View v = View.inflate(getActivity(), R.layout.host_notification_frequence, null);
		final CheckBox cb9h = (CheckBox) v.findViewById(R.id.settings_notif_fq_1);
		final CheckBox cb13h = (CheckBox) v.findViewById(R.id.settings_notif_fq_2);
		final CheckBox cb19h = (CheckBox) v.findViewById(R.id.settings_notif_fq_3);
		cb19h.setChecked(true);

		builder.setView(v).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each checkbox adds its bit: 9h and 19h checked give 1 + 4 = 5.
				int pos = 0;
				if (cb9h.isChecked()) pos++;
				if (cb13h.isChecked()) pos = pos + 2;
				if (cb19h.isChecked()) pos = pos + 4;
				if (getActivity() != null)
					getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("FQ_ALERTE_PRESSE", pos).apply();

				// getFrequency turns the mask into space-separated hours; for a mask of 5 it gives
				// "09h 19h ", which trim and replace make "09h;19h".
				final String frequency = getFrequency().trim().replace(" ", ";");

				if (frequency != null) {
					new WebServiceAsyncTask(new WebServiceDelegate() {
						@Override
						public void showProgressDialog() {
							Utils.showProgress(getActivity());
						}

						@Override
						public void hideProgressDialog() {
							Utils.hideProgress(getActivity());
						}

						@Override
						public void receive(WebServiceResult result) {

						}
					}, WebServiceMembers.setDefaultOptionsParameters(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), frequency, false)).execute();
				}

			}
		});

		builder.create().show();
	}

	/**
	 * Decodes the saved mask by taking the highest bit first and prepending the lower hours, so
	 * they come out in ascending order. For 6: 6-4=2 adds "19h ", 2-2=0 gives "13h 19h ", and
	 * 0-1<0 stops. A mask of 0 gives "", and null comes back without an activity or preferences.
	 */
	private String getFrequency() {
		String text=null;
		if (getActivity() != null) {
			SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Bit mask: 1 = 09h, 2 = 13h, 4 = 19h
				int pos = preferences.getInt("FQ_ALERTE_PRESSE", 0);
				text = "";
				if (pos -4 >= 0) {
					text = text+"19h ";
					pos = pos - 4;
				}
				if (pos-2 >= 0) {
					text = "13h "+text;
					pos = pos - 2;
				}
				if (pos -1 >= 0) {
					text = "09h " +text;
				}
			}
		}
		return text;
	}

	@Override
	public void onDestroyView()
	{
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// This ordinal is what onCreateView reads back when the view is next created.
		edit.putInt(kLAST_ALANTENNE_MEDIA_KEY, mExpandableListView.getCurrentMediaType().ordinal());
		edit.apply();

		// Unregistered so that the activity's filter button no longer reaches this destroyed view.
		getNavigationActivity().setFilterlistener(null);
		super.onDestroyView();
	}

	/**
	 * Each button that is not selected gets no background and red text; the selected one gets
	 * white text, its rounded drawable and is stored in cursor_state. A value other than RADIO or
	 * TVWEB clears both buttons and leaves cursor_state unchanged.
	 */
	private void selectCursor(int cursor_position)
	{
		if(cursor_position != TVWEB)
		{
			mTVButton.setBackground(null);
			mTVButton.setTextColor(getResources().getColor(R.color.onair_red));
		}
		if(cursor_position != RADIO )
		{
			mRadioButton.setBackground(null);
			mRadioButton.setTextColor(getResources().getColor(R.color.onair_red));
		}
		if(cursor_position == TVWEB)
		{
			mTVButton.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_right_button));
			mTVButton.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state = TVWEB;
		}
		else if(cursor_position == RADIO)
		{
			mRadioButton.setBackground(context.getResources().getDrawable(R.drawable.agenda_selected_left_button));
			mRadioButton.setTextColor(getResources().getColor(android.R.color.white));
			cursor_state= RADIO;
		}
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// selectCursor runs here and again inside performSearch; each call produces the same
			// state.
			selectCursor((Integer)v.getTag());
			performSearch((Integer)v.getTag());
		}
	};

	/**
	 * Highlights the button and records a tracking event for the tab, then asks the list to switch
	 * its media type, highlighting again when the switch took place.
	 */
	private void performSearch(int position)
	{
		selectCursor(position);
		switch (position)
		{
		case RADIO:
			Trackers.addTracking(getActivity(), Trackers.ALANTENNE_RADIO);
			if(mExpandableListView.changeMediaType(Media.MediaType.Radio)){
				selectCursor(RADIO);
			}
			break;
		case TVWEB:
			Trackers.addTracking(getActivity(), Trackers.ALANTENNE_TV);
			if(mExpandableListView.changeMediaType(Media.MediaType.WEB)){
				selectCursor(TVWEB);
			}
			break;
		}
	}

	/**
	 * DialogFilterFragment calls this with the chosen filter; it is stored on the navigation
	 * activity, where later views read it, and the list reloads with it.
	 */
	private DialogFilterFragment.FilterListener filterListener = new DialogFilterFragment.FilterListener() {
		@Override
		public void filterGO(String filter){
			getNavigationActivity().setFilter(filter);
			mExpandableListView.reload(filter);
		}
	};

}

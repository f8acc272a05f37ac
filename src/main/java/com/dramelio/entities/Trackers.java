/*
 * Lists numeric action ids and sends a tracking call for one of them to the web service.
 * addTracking checks the id against the application-wide tracking list. Only when the id is
 * present does it run an asynchronous web-service task, whose delegate ignores progress and
 * result, so the caller never waits or learns the outcome.
 */
package com.dramelio.entities;

import android.content.Context;

import com.dramelio.OnAirApplication;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceFeedback;

public class Trackers {


	/**
	 * An action is sent only if its id appears in the application's tracking list, so a constant
	 * absent from that list is never sent. The constants are grouped by screen, not ordered by
	 * value.
	 */
	public static final int MENU_ALERTER = 3;
	public static final int MENU_MESAMIS = 4;
	public static final int MENU_PARAMETRES = 5;

	public static final int CALLBACK_ALERTS_RECEIVED = 58;
	public static final int VERBATIM_OPEN_VERBATIMS = 79;
	public static final int DERNIERES_ALERTES_OPEN_ALERT = 77;
	public static final int DERNIERES_ALERTES = 76;

	public static final int SETTINGS_SET_OPTIONS = 57;

	public static final int THANK_ALERT = 63;

	public static final int MON_JOURNAL = 64;
	public static final int AGENDA_MEDIA = 65;
	
    public static final int MES_ALERTES = 70;
    public static final int MES_ALERTES_RECUES = 71;
    public static final int MES_ALERTES_POSTEES = 72;
    public static final int NOTIFICATIONS = 73;
    
    public static final int LIKE_APPSTORE = 86;
    public static final int LIKE_FACEBOOK = 87;
    public static final int LIKE_LINKDIN = 88;
    public static final int LIKE_TWITTER = 89;

	public static final int TOP_ALERTEURS = 80;

	public static final int ACCOUNT_RECEIVED_ALERTS = 48;
	public static final int ACCOUNT_ABONNEMENTS = 49;
	public static final int ACCOUNT_SENT_ALERTS = 50;
	public static final int ACCOUNT_FRIENDS = 51;
	public static final int ACCOUNT_INVITE_FRIENDS = 52;
	public static final int ACCOUNT_INVITE_EMAIL = 53;
	public static final int ACCOUNT_INVITE_SMS = 54;
	public static final int ACCOUNT_INVITE_TWITTER = 55;
	public static final int ACCOUNT_INVITE_FACEBOOK = 56;

	public static final int MYFRIENDS_INVITE = 44;

	public static final int MYFRIENDS_CONTACTS = 45;
	public static final int MYFRIENDS_CONTACTS_ONAIR = 46;
	public static final int MYFRIENDS_FOLLOWERS = 47;

	public static final int MYFRIENDS_PLUS = 43;


	public static final int EMISSION_SOCIAL = 40;
	public static final int EMISSION_SEE_GUESTS = 41;
	public static final int EMISSION_SEE_FANS = 42;


	public static final int ALERT_INAPP_CALLBACK = 37;
	public static final int ALERT_CALENDAR_CALLBACK = 38;

	public static final int ALERT_PLAY = 34;
	public static final int ALERT_REPLAY = 35;
	public static final int ALERT_SHARE = 36;


	public static final int STAR_SUGGESTION_POPUP = 32;
	public static final int STAR_SUGGESTION_POPUP_ALL = 33;
	public static final int STAR_SEE_ALERT = 30;
	public static final int STAR_SEE_FANS = 31;

	public static final int STAR_SOCIAL = 29;


	public static final int PRESSE = 9998;
	
	public static final int PRESSE_OPEN_ALERT = 9999;

	public static final int ALANTENNE_OPEN_ALERT = 9;
	public static final int ALANTENNE_RADIO = 11;
	public static final int ALANTENNE_TV = 12;

	public static void addTracking(Context context, int id_action) {

		// A null tracking list sends nothing. The list is fetched through getInstance twice, once
		// for the null check and once for contains.
		if (OnAirApplication.getInstance().getTrackingList() != null && OnAirApplication.getInstance().getTrackingList().contains(id_action)) {
			// execute() starts the task and returns at once; with the empty delegate methods,
			// failures are neither shown nor reported back to the caller.
			new WebServiceAsyncTask(
					new WebServiceDelegate() {
						@Override
						public void showProgressDialog() {
						}

						@Override
						public void hideProgressDialog() {
						}

						@Override
						public void receive(WebServiceResult result) {
						}
					},
					WebServiceFeedback.addTracking(context, id_action))
					.execute();
		}
	}
}

/*
 * Builds request descriptors for the server's alert endpoints and turns their JSON replies into
 * lists of app entities. Every request factory takes a fresh parameter object from
 * WebServiceManager.getNewJsonParams, fills in the keys that endpoint expects, and returns a
 * WebServiceCall pairing those parameters with the path domain plus an action name. The conversion
 * methods read a result count, hand it to the supplied WebServiceListDelegate, then rebuild each
 * array element as a MyJSONObject and wrap it as an Alert, Thanks, Actu or ActuWrapper. The class
 * has no instance state. The only shared data is the static path strings below, and the methods
 * can be called in any order.
 */
package com.dramelio.webservice.entities;

import com.google.gson.Gson;
import com.dramelio.entities.Account;
import com.dramelio.entities.Actu;
import com.dramelio.entities.ActuWrapper;
import com.dramelio.entities.Alert;
import com.dramelio.entities.AlertLocal;
import com.dramelio.entities.Member;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.entities.Thanks;
import com.dramelio.utils.DateFormat;
import com.dramelio.utils.Log;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members, so it is used without an instance; each factory call builds a new,
 * independent parameter object.
 */
public class WebServiceAlert 
{
	/**
	 * Prefix joined to every action name, so a call to getLastAlert targets "/alert/getLastAlert".
	 * These fields are public and not final, so reassigning one changes the path of every later
	 * call that reads it.
	 */
	private static String domain = "/alert/";
	
    /**
     * Action names sent to the server. The string value, not the field name, is what reaches the
     * path.
     */
    public static String getAlertForStar = "getAlertForStar";
    /**
     * The path produced by this field is "/alert/getAlertProgram", because the value drops the
     * "For" that appears in the field name.
     */
    public static String getAlertForProgram = "getAlertProgram";
    public static String getPostedAlert = "getPostedAlert";
    public static String getReceivedAlert = "getReceivedAlert";
    public static String getLastAlert = "getLastAlert";
	public static String getThank = "getThank";
	public static String getThanks = "getThanks";
	public static String getUserInteraction = "getUserInteraction";
	public static String sendAlert = "sendAlert";
	public static String commentSendAlert = "commentSendAlert";
	public static String fakeAlert = "fakeAlert";
	public static String appreciationAlert = "appreciationAlert";
	public static String getActu = "getActu";
	public static String getLiveAlert = "getLiveAlert";
	public static String getOldAlert = "getOldAlert";
	public static String getNextAlert = "getNextAlert";
	public static String getAlertWithId = "getAlertWithId";
	public static String recapAlert = "recapAlert";
	public static String addEngagement = "addEngagement";

    /**
     * Sends only the star id. An Integer argument is put as it is, so a null idStar reaches
     * MyJSONObject.put unchanged.
     */
    public static WebServiceCall getLastAlert(Integer idStar) {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_star", idStar);
        return new WebServiceCall(domain +  getLastAlert,urlPostParams);
    }

	/**
	 * alert_type is passed through untouched, so the same endpoint serves every alert kind the
	 * caller names.
	 */
	public static WebServiceCall getReceivedAlert(Member member,int alert_type) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());
        urlPostParams.put("alert_type", alert_type);
		return new WebServiceCall(domain + getReceivedAlert,urlPostParams);
	}

	public static WebServiceCall getPostedAlert(Member member) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());
		return new WebServiceCall(domain + getPostedAlert,urlPostParams);
	}

	/**
	 * Records a member's engagement of the given type on an alert. All three values go out as ints
	 * under their own keys.
	 */
	public static WebServiceCall addEngagement(int id_member, int id_alert, int type) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_member", id_member);
        urlPostParams.put("id_alert", id_alert);
        urlPostParams.put("type", type);
		return new WebServiceCall(domain + addEngagement,urlPostParams);
	}
	
	/**
	 * The star id comes from star.getIdStar() as stored, while id_member and alert_type come
	 * straight from the arguments.
	 */
	public static WebServiceCall getAlertForStar(Star star,int alert_type,int id_member) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", star.getIdStar());
        urlPostParams.put("id_member", id_member);
        urlPostParams.put("alert_type", alert_type);
		return new WebServiceCall(domain + getAlertForStar,urlPostParams);
	}

	public static WebServiceCall getAlertForProgram(Program program) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_program", program.getIdProgram());
		return new WebServiceCall(domain + getAlertForProgram,urlPostParams);
	}

	//ajoute une appréciation
	public static WebServiceCall appreciationAlert(Alert alert,Member member,String text) 
	{
		// Three keys are sent: the alert being rated, the member writing, and the free text. The
		// text is not checked, so an empty or null string is passed on as it is.
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_alert", alert.getId_alert());
		urlPostParams.put("id_user", member.getIdMember());
		urlPostParams.put("text", text);
		return new WebServiceCall(domain + appreciationAlert,urlPostParams);
	}
	
	//envoi d'une alerte
	public static WebServiceCall sendAlert(Alert alert, String comment) 
	{
		// The author id is read from alert.getUser(), so the alert must carry its user. getStar()
		// is also read without a null check, unlike media and program below.
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_member", alert.getUser().getIdMember());
		// Star, media and program ids are held as strings and parsed to int here. A non-numeric id
		// throws NumberFormatException before any call object exists.
		urlPostParams.put("id_star", Integer.parseInt(alert.getStar().getIdStar()));
		if (alert.getMedia() != null)
			urlPostParams.put("id_media", Integer.parseInt(alert.getMedia().getIdMedia()));
		if (alert.getProgram() != null)
			urlPostParams.put("id_program",  Integer.parseInt(alert.getProgram().getIdProgram()));
		
		// The alert's Calendar is split into two fields with two formatters. "yyyy/MM/dd" gives a
		// slash-separated day, and "HH:mm" gives 24-hour time, so 3:05 pm becomes "15:05". Both
		// use the device's default time zone.
		String date = new SimpleDateFormat("yyyy/MM/dd").format(alert.getAlert_date().getTime());
        String hour = new SimpleDateFormat("HH:mm").format(alert.getAlert_date().getTime());

		urlPostParams.put("date", date );
		urlPostParams.put("time", hour );
		urlPostParams.put("text", alert.getText());
		urlPostParams.put("comment", comment);
        // The interview flag is sent as the string "1" or "0" rather than as a boolean.
        urlPostParams.put("itw", (alert.isItw()) ? "1" : "0");
		return new WebServiceCall(domain + sendAlert,urlPostParams);
	}
	
	//envoi alerte locale
	public static WebServiceCall sendAlert(int id_member, AlertLocal alert, String comment) 
	{
		// Variant for local alerts. It shares the sendAlert action but marks the request with
		// Alert.TYPE_LOCAL so the server can tell the two apart.
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_member", id_member);
		// Only the first entry of ids_star is used, both for the star id here and for the itw flag
		// below. An empty array throws ArrayIndexOutOfBoundsException.
		urlPostParams.put("id_star", alert.ids_star[0].id);
        urlPostParams.put("alert_type", Alert.TYPE_LOCAL);

		
		// end_date is a string that DateFormat.StringToDate parses twice, once for each formatter.
		// The sent date and time therefore describe when the local alert ends, not when it starts.
		String date = new SimpleDateFormat("yyyy/MM/dd").format(DateFormat.StringToDate(alert.end_date).getTime());
		String hour = new SimpleDateFormat("HH:mm").format(DateFormat.StringToDate(alert.end_date).getTime());

		urlPostParams.put("date", date );
		urlPostParams.put("time", hour );
		urlPostParams.put("text", alert.pratical_informations);
		urlPostParams.put("comment", comment);
        // itw mirrors the first star's is_attending flag, encoded as "1" or "0".
        urlPostParams.put("itw", (alert.ids_star[0].is_attending) ? "1" : "0");
		return new WebServiceCall(domain + sendAlert,urlPostParams);
	}
	
	// commentaire d'une alerte envoyée
	public static WebServiceCall sendAlertComment(String id_user, String id_alert, String comment) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", id_user);
		urlPostParams.put("id_alert", id_alert);
		urlPostParams.put("comment", comment);
		return new WebServiceCall(domain + commentSendAlert,urlPostParams);
	}
	
	// commentaire d'alerte locale
	public static WebServiceCall sendAlertCommentLocale(String id_user, String id_alert, String comment) 
	{
		// Same commentSendAlert action as sendAlertComment. The extra alert_type key set to
		// TYPE_LOCAL is the only difference between the two requests.
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", id_user);
		urlPostParams.put("id_alert", id_alert);
		urlPostParams.put("alert_type", Alert.TYPE_LOCAL);
		urlPostParams.put("comment", comment);
		return new WebServiceCall(domain + commentSendAlert,urlPostParams);
	}
	
	/**
	 * Sends the same two keys as getUserInteraction and differs only in the action name. The user
	 * id is a string here, while other methods send member ids as ints.
	 */
	public static WebServiceCall getThank(String user, Alert alert) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", user);
		urlPostParams.put("id_alert", alert.getId_alert());
		
		return new WebServiceCall(domain + getThank,urlPostParams);
	}
	
	/**
	 * Asks for one user's interaction with one alert, keyed by the user id string and the alert's
	 * id.
	 */
	public static WebServiceCall getUserInteraction(String user, Alert alert) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", user);
		urlPostParams.put("id_alert", alert.getId_alert());
		
		return new WebServiceCall(domain + getUserInteraction,urlPostParams);
	}
	
	public static WebServiceCall getThanks(Alert alert) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_alert", alert.getId_alert());
		
		return new WebServiceCall(domain + getThanks,urlPostParams);
	}
	
	/**
	 * Overload for callers holding only the numeric id. It produces the same request shape as the
	 * Alert version above.
	 */
	public static WebServiceCall getThanks(int id_alert) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_alert", id_alert);
		
		return new WebServiceCall(domain + getThanks,urlPostParams);
	}
	
	/**
	 * Builds a recap request from whatever parts of the alert are set. Each of star, media,
	 * program and date is added only when it is not null, so a partly filled alert still yields a
	 * valid call with fewer keys.
	 */
	public static WebServiceCall getRecap(int idMember, Alert alert) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		// Unlike sendAlert, the ids are sent as their stored strings without Integer.parseInt, so
		// no NumberFormatException can arise here.
		if (alert.getStar() != null)
			urlPostParams.put("id_star", alert.getStar().getIdStar());
		if (alert.getMedia() != null)
			urlPostParams.put("id_media", alert.getMedia().getIdMedia());
		if (alert.getProgram() != null)
			urlPostParams.put("id_program",  alert.getProgram().getIdProgram());
		
		// Date and time are sent together or not at all, using the same "yyyy/MM/dd" and "HH:mm"
		// split as sendAlert.
		if (alert.getAlert_date() != null)
		{
			String date = new SimpleDateFormat("yyyy/MM/dd").format(alert.getAlert_date().getTime());
			String hour = new SimpleDateFormat("HH:mm").format(alert.getAlert_date().getTime());
			urlPostParams.put("date", date );
			urlPostParams.put("time", hour );
		}

		urlPostParams.put("id_member",  idMember);
		// id_member and now are always present, whatever else the alert lacks.
		urlPostParams.put("now",  alert.isNow());
		
		return new WebServiceCall(domain + recapAlert,urlPostParams);
	}
	
	
	/**
	 * Reports an alert as fake. id_user is the alert's author, read from alert.getUser(), and
	 * id_member is the reporting member, so the two roles must not be swapped.
	 */
	public static WebServiceCall fakeAlert(Member accuser,Alert alert) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", alert.getUser().getIdMember());
		urlPostParams.put("id_member", accuser.getIdMember());
		urlPostParams.put("id_alert", alert.getId_alert());
		return new WebServiceCall(domain + fakeAlert,urlPostParams);
	}
	
	
	/**
	 * The member id is turned into a string with "" + before it is put, unlike the int used by
	 * getPostedAlert.
	 */
	public static WebServiceCall getActu(Member user) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		return new WebServiceCall(domain + getActu,urlPostParams);
	}
	
	/**
	 * The nine Live/Old/Next Radio/TV/WEB factories build identical parameters. They differ only
	 * in the type string ("0" for Radio, "1" for TV, "2" for WEB) and in which of getLiveAlert,
	 * getOldAlert or getNextAlert they call. limit and page are sent as strings.
	 */
	public static WebServiceCall getLiveRadioAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "0");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		// hour is the device's current wall-clock time in "HH:mm" when the call is built. A call
		// built now and sent later keeps the earlier hour.
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		// An empty filter means no category key is sent. A null filter throws
		// NullPointerException, because equals is called on it.
		if (!filter.equals(""))
			urlPostParams.put("category", filter);
		
		return new WebServiceCall(domain + getLiveAlert,urlPostParams);
	}
	
	public static WebServiceCall getOldRadioAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "0");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);
		
		return new WebServiceCall(domain + getOldAlert,urlPostParams);
	}
	
	public static WebServiceCall getNextRadioAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "0");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);
		
		return new WebServiceCall(domain + getNextAlert,urlPostParams);
	}
	
	/**
	 * TV family: the same parameters with type "1".
	 */
	public static WebServiceCall getLiveTVAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "1");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);
		
		return new WebServiceCall(domain + getLiveAlert,urlPostParams);
	}
	
	public static WebServiceCall getOldTVAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "1");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);

		return new WebServiceCall(domain + getOldAlert,urlPostParams);
	}
	
	public static WebServiceCall getNextTVAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "1");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);

		return new WebServiceCall(domain + getNextAlert,urlPostParams);
	}
	
	/**
	 * WEB family: the same parameters with type "2".
	 */
	public static WebServiceCall getLiveWEBAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "2");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);

		return new WebServiceCall(domain + getLiveAlert,urlPostParams);
	}
	
	public static WebServiceCall getOldWEBAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "2");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);

		return new WebServiceCall(domain + getOldAlert,urlPostParams);
	}
	
	public static WebServiceCall getNextWEBAlert(Member user, int maxResult, int numberPage, String filter) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", "" + user.getIdMember());
		urlPostParams.put("type", "2");
		urlPostParams.put("limit", "" + maxResult);
		urlPostParams.put("page", "" + numberPage);
		urlPostParams.put("hour", "" + new SimpleDateFormat("HH:mm").format(new Date()));
		if (!filter.equals(""))
			urlPostParams.put("category", filter);

		return new WebServiceCall(domain + getNextAlert,urlPostParams);
	}

	/**
	 * The action name is written inline here rather than taken from a static field, so renaming
	 * the fields does not touch this path.
	 */
	public static WebServiceCall getTweetAlert(int id_alert, int id_user, int alert_type) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", id_user);
		urlPostParams.put("id_alert", id_alert);
        urlPostParams.put("alert_type", alert_type);
		return new WebServiceCall(domain + "tweetAlert",urlPostParams);
	}

	public static WebServiceCall getAlertWithId(String idAlert,int id_member) 
	{
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_alert", idAlert);
		urlPostParams.put("id_member", id_member);
		return new WebServiceCall(domain + getAlertWithId,urlPostParams);
	}

    /**
     * Hits the same getAlertWithId action as the method above, adding alert_type, which the caller
     * passes as a string.
     */
    public static WebServiceCall getAlertWithIdWithType(String idAlert,String type,int idMember)
    {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_alert", idAlert);
        urlPostParams.put("alert_type", type);
        urlPostParams.put("id_member", idMember);
        return new WebServiceCall(domain + getAlertWithId,urlPostParams);
    }


    /**
     * limit and page are sent only when greater than zero, so 0 or a negative value leaves the
     * server default in force. Paging with page 3 and limit 20 sends both keys as ints.
     */
    public static WebServiceCall getAlertsAvailable(int limit, int page, int alert_type) {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("alert_type", alert_type);
        if(limit>0) {
            urlPostParams.put("limit", limit);
        }
        if(page>0) {
            urlPostParams.put("page", page);
        }
        return new WebServiceCall(domain + "getAlertsAvailable",urlPostParams);
    }

    public static WebServiceCall getAlertNewspaperReceived(Member user) {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_member", user.getIdMember());
        return new WebServiceCall(domain + "getAlertNewspaperReceived",urlPostParams);
    }

    /**
     * Every request built from here on carries a fixed apikey entry next to its own parameters.
     */
    public static WebServiceCall getLastVerbatim(int nb_result)     {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey","YOUR_API_KEY");
        urlPostParams.put("nb_result",nb_result);
        return new WebServiceCall(domain + "getLastVerbatim",urlPostParams);
    }

    /**
     * Authenticated by the caller-supplied token. limit and page follow the same "greater than
     * zero" rule as getAlertsAvailable.
     */
    public static WebServiceCall getMissingAlerts(int id_member ,String token ,int limit,int page)     {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey","YOUR_API_KEY");
        urlPostParams.put("token",token);
        urlPostParams.put("id_member",id_member);
        if(limit>0) {
            urlPostParams.put("limit",limit);
        }
        if(page>0) {
            urlPostParams.put("page",page);
        }
        return new WebServiceCall(domain + "getMissingAlerts",urlPostParams);
    }

    public static WebServiceCall getBestAlertPosters(int limit,int page)     {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey","YOUR_API_KEY");
        if(limit>0) {
            urlPostParams.put("limit",limit);
        }
        if(page>0) {
            urlPostParams.put("page",page);
        }
        return new WebServiceCall(domain + "getBestAlertPosters",urlPostParams);
    }

    // POST /alert/post
    public static WebServiceCall postAlertLocale(int idMember, AlertLocal alertLocal) {
        // Posts a new local alert to the "post" action. The star list goes out as a real JSON
        // array, and the place comes from the first entry of ids_place.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_member", idMember);
        urlPostParams.put("alert_type", Alert.TYPE_LOCAL);
        // Gson serializes the ids_star array to text. The text is then parsed into an org.json
        // JSONArray, so MyJSONObject stores a nested array rather than a quoted string.
        Gson gson = new Gson();
        String jsonString = gson.toJson(alertLocal.ids_star);
        try {
            // If parsing fails, the stack trace is printed and ids_star is left out, but the call
            // is still built and returned.
            JSONArray jsonArray = new JSONArray(jsonString);
            urlPostParams.put("ids_star", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        urlPostParams.put("name", alertLocal.name);
        urlPostParams.put("start_date", alertLocal.start_date);
        urlPostParams.put("end_date", alertLocal.end_date);
        // Reads ids_place[0].place. An empty ids_place array throws
        // ArrayIndexOutOfBoundsException, and a null place throws NullPointerException.
        urlPostParams.put("GPID_place", alertLocal.ids_place[0].place.GooglePlaceID);
        // picture is optional and is added only when set. The other fields are put even when null.
        if(alertLocal.picture != null) {
            urlPostParams.put("picture", alertLocal.picture);
        }

        // The server key "booking_URL" takes alert_URL.
        urlPostParams.put("pratical_informations", alertLocal.pratical_informations);
        urlPostParams.put("booking_URL", alertLocal.alert_URL);

        return new WebServiceCall(domain + "post",urlPostParams);
    }

	/*Transform
	 * MyJSONObject to List<Alert>
	 */
	public static List<Alert> alertListFromJSON(MyJSONObject query,WebServiceListDelegate delegate)
	{
		// A null query returns an empty list without touching the delegate. Otherwise the delegate
		// must be non-null, because it is called before the loop.
		List<Alert> list = new ArrayList<Alert>();
		if(query!=null)
		{
			// The count is read from "nb_alert", and "nb_alerts" is used when that gives 0. A
			// reply of {"nb_alert":0,"nb_alerts":12} therefore reports 12, and the fallback value
			// is used even if it is also 0.
			int nbResult = query.getInt("nb_alert");
                if(nbResult == 0) {
                    nbResult = query.getInt("nb_alerts");
                }
			// The count goes to the delegate as reported by the server, not as the array length,
			// so it can be larger than the size of the returned list.
			delegate.setNumberOfResults(nbResult);
			JSONArray alerts = query.getJSONArray("alerts");	
			for(int index = 0; index<alerts.length();index++)
			{
				MyJSONObject alert = null;
				try 
				{
					// The element is cast to JSONObject. Only JSONException is caught, so an
					// element that is not an object throws ClassCastException out of the method.
					JSONObject obj = (JSONObject)alerts.get(index);
					String objString = obj.toString();
					Log.d("alert", objString);
					// The object is serialized and re-parsed so that it becomes a MyJSONObject,
					// the type Alert.fromJsonArray takes. An element that fails to parse leaves
					// alert null and is skipped.
					alert = new MyJSONObject(objString);
				}
				catch (JSONException e) { }
				if(alert != null)
					list.add(Alert.fromJsonArray(alert));
			}
		}
		return list;
	}
    /**
     * Takes the alert array directly and never uses the delegate, so no count is reported. A null
     * array returns an empty list.
     */
    public static List<Alert> alertListFromJSONArrayNewsPapers(JSONArray alerts,WebServiceListDelegate delegate)
    {
        List<Alert> list = new ArrayList<Alert>();
        if(alerts!=null) {
            for (int index = 0; index < alerts.length(); index++) {
                MyJSONObject alert = null;
                try {
                    JSONObject obj = alerts.getJSONObject(index);
                    String objString = obj.toString();
                    Log.d("alert", objString);
                    alert = new MyJSONObject(objString);
                    // Each object is tagged with alert_type 20 before conversion, so
                    // Alert.fromJsonArray sees that type whatever the server sent.
                    alert.put("alert_type",20);
                } catch (JSONException e) {
                }
                if (alert != null)
                    list.add(Alert.fromJsonArray(alert));
            }
        }
        return list;
    }

	public static List<Thanks> thanksListFromJSON(MyJSONObject query,WebServiceListDelegate delegate)
	{
		List<Thanks> list = new ArrayList<Thanks>();
		if(query!=null)
		{
			// Thanks follow the same pattern, with the count under "nb_thank" and the items under
			// "thanks". There is no fallback key here.
			int nbResult = query.getInt("nb_thank");
			delegate.setNumberOfResults(nbResult);
			JSONArray thanks = query.getJSONArray("thanks");	
			for(int index = 0; index<thanks.length();index++)
			{
				MyJSONObject thank = null;
				try 
				{
					JSONObject obj = (JSONObject)thanks.get(index);
					String objString = obj.toString();
					Log.d("thanks", objString);
					thank = new MyJSONObject(objString);
				}
				catch (JSONException e) { }
				if(thank != null)
					list.add(new Thanks(thank));
			}
		}
		return list;
	}
	
	/**
	 * News items come from "actus", with the count under "nb_actu". Each element is wrapped
	 * directly with the Actu constructor.
	 */
	public static List<Actu> actuListFromJSON(MyJSONObject query,WebServiceListDelegate delegate)
	{
		List<Actu> list = new ArrayList<Actu>();
		if(query!=null)
		{
			int nbResult = query.getInt("nb_actu");
			delegate.setNumberOfResults(nbResult);
			JSONArray alerts = query.getJSONArray("actus");	
			for(int index = 0; index<alerts.length();index++)
			{
				MyJSONObject actu = null;
				try 
				{
					JSONObject obj = (JSONObject)alerts.get(index);
					String objString = obj.toString();
					Log.d("actu", objString);
					actu = new MyJSONObject(objString);
				}
				catch (JSONException e) { }
				if(actu != null)
				{
					list.add(new Actu(actu));
				}
			}
		}
		return list;
	}


    /**
     * The Today, Tomorrow, Yesterday and Week factories share one shape: apikey, the account's
     * token, and the member id as a string. getUser() must be non-null, or a NullPointerException
     * is thrown.
     */
    public static WebServiceCall getAlertsToday(Account account,int limit,int page)
    {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", account.getToken());
        urlPostParams.put("id_member", "" + account.getUser().getIdMember());
        // Here any non-zero value is sent, so a limit of -1 goes out as "-1". getAlertsAvailable
        // would drop that value instead.
        if(limit!=0) {
            urlPostParams.put("limit", "" + limit);
        }
        if(page!=0) {
            urlPostParams.put("page", "" + page);
        }
        return new WebServiceCall(domain + "getAlertsToday",urlPostParams);
    }

    public static WebServiceCall getAlertsTomorrow(Account account ,int limit,int page)
    {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", account.getToken());
        urlPostParams.put("id_member", "" + account.getUser().getIdMember());
        if(limit!=0) {
            urlPostParams.put("limit", "" + limit);
        }
        if(page!=0) {
            urlPostParams.put("page", "" + page);
        }
        return new WebServiceCall(domain + "getAlertsTomorrow",urlPostParams);
    }

    public static WebServiceCall getAlertsYesterday(Account account,int limit,int page)
    {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", account.getToken());
        urlPostParams.put("id_member", "" + account.getUser().getIdMember());
        if(limit!=0) {
            urlPostParams.put("limit", "" + limit);
        }

        if(page!=0) {
            urlPostParams.put("page", "" + page);
        }


        return new WebServiceCall(domain + "getAlertsYesterday",urlPostParams);
    }

    public static WebServiceCall getAlertsWeek(Account account,int limit,int page)
    {
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", account.getToken());
        urlPostParams.put("id_member", "" + account.getUser().getIdMember());
        if(limit!=0) {
            urlPostParams.put("limit", "" + limit);
        }

        if(page!=0) {
            urlPostParams.put("page", "" + page);
        }


        return new WebServiceCall(domain + "getAlertsWeek",urlPostParams);
    }

    /**
     * Notification variant. It wraps each element as an ActuWrapper and reads its count from a
     * nested object.
     */
    public static List<ActuWrapper> notifListFromJSON(MyJSONObject query,WebServiceListDelegate delegate)
    {
        List<ActuWrapper> list = new ArrayList<ActuWrapper>();
        if(query!=null)
        {
            // The count sits one level down, under "total" then "nb_notif", for example
            // {"total":{"nb_notif":5}}, which reports 5 to the delegate.
            int nbResult = query.getJSONObject("total").getInt("nb_notif");
            delegate.setNumberOfResults(nbResult);
            JSONArray alerts = query.getJSONArray("notifications");
            for(int index = 0; index<alerts.length();index++)
            {
                MyJSONObject actu = null;
                try
                {
                    JSONObject obj = (JSONObject)alerts.get(index);
                    String objString = obj.toString();
                    Log.d("actu", objString);
                    actu = new MyJSONObject(objString);
                }
                catch (JSONException e) { }
                if(actu != null)
                {
                    list.add(new ActuWrapper(actu));
                }
            }
        }
        return list;
    }
}

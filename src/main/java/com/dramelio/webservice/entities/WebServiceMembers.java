/*
 * Builds the request objects for the member endpoints, and turns member lists in server replies
 * back into Member objects. Each request method starts from WebServiceManager.getNewJsonParams(),
 * adds its own fields, and wraps them in a WebServiceCall whose path is the "/member/" prefix
 * joined to an action name. None of these methods sends anything itself. Action names come from
 * the public static fields or from inline literals. The parsing methods run once a reply is
 * available: they pass the server's total count to a WebServiceListDelegate and build one Member
 * per entry of a named JSON array.
 */
package com.dramelio.webservice.entities;

import android.content.Context;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Account;
import com.dramelio.entities.Member;
import com.dramelio.utils.Log;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceMembers {

/**
 * Prefix of every path built in this class; each path is this plus an action name, e.g. "/member/"
 * + "getInfoUser" gives "/member/getInfoUser".
 */
private static String domain = "/member/";
/**
 * Action names appended to domain. They are public and not final, so any code that reassigns one
 * changes the path used by every later call.
 */
public static String getInfoUser	    = "getInfoUser";
public static String followUser			= "followUser";
public static String unfollowUser	    = "unfollowUser";
public static String findUserByName    = "findUserByName";
public static String findUserByEmails   = "findUserByEmails";
public static String getFriend		    = "getFriend";
public static String getFollower	    = "getFollower";
public static String getFriends		    = "getFriends";
public static String getOptions		    = "getOptions";

public static String setDefaultOptionsParameters = "setDefaultOptionsParameters";
public static String setParameter                = "setParameter";
    // ---------------------
    // ---------------------
    // public.
    // ---------------------
    // ---------------------

    // Donne toutes les informations de l'utilisateur.
    // id_user
    public static WebServiceCall getMember(int id_member){
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        // Builds the same request as getInfoUser(Member) from a bare id; both send it under
        // "id_user".
        urlPostParams.put("id_user", id_member);

        return new WebServiceCall(domain+getInfoUser, urlPostParams);
    }

	// Donne toutes les informations de l'utilisateur.
	public static WebServiceCall getInfoUser(Member member) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());

	    return new WebServiceCall(domain+getInfoUser, urlPostParams);
	}

	// Permet de suivre n nouveau utilisateur
	public static WebServiceCall followUser(Member user, Member friend) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		// The first Member goes in "id_user" and the second in "id_friend"; unfollowUser and
		// getFriend use the same pair of keys in the same order.
		urlPostParams.put("id_user", user.getIdMember());
		urlPostParams.put("id_friend", friend.getIdMember());

	    return new WebServiceCall(domain+followUser, urlPostParams);
	}

	// Permet d'arreter de suivre un utilisateur.
	public static WebServiceCall unfollowUser(Member user, Member friend) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", user.getIdMember());
		urlPostParams.put("id_friend", friend.getIdMember());

	    return new WebServiceCall(domain+unfollowUser, urlPostParams);
	}

	// Permet de chercher un utilisateur a partir de son pseudo.
	public static WebServiceCall findUserByName(String name) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		// The search text is sent under "username" exactly as passed, with no trimming or escaping
		// here.
		urlPostParams.put("username", name);

	    return new WebServiceCall(domain+findUserByName, urlPostParams);
	}


    /**
     * Saves a member's newspaper alert schedule and the each_alert flag through the
     * setDefaultOptionsParameters action, which carries no star id.
     */
    public static WebServiceCall setDefaultOptionsParameters(int idMember, String frequency, boolean each_alert){
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();


        // Turns the free-form frequency text into a ";"-separated list of times, in the fixed
        // order 09, 13, 19, whatever order the markers appear in. Example: "19h and 09h" gives
        // "09:00 19:00 ", then "09:00;19:00;", then "09:00;19:00".
        String freq_data = "";
        if (frequency.contains("09h"))
            freq_data += "09:00 ";
        if (frequency.contains("13h"))
            freq_data += "13:00 ";
        if (frequency.contains("19h"))
            freq_data += "19:00 ";
        // Each time ends with a space, so after the replace every time ends with ";". The trim
        // below removes the last one; when no marker matched the string is empty and is sent as
        // "".
        freq_data = freq_data.replace(" ", ";");
        if (freq_data.length() > 1)
            freq_data = freq_data.substring(0, freq_data.length()-1);

        urlPostParams.put("id_member", idMember);
        urlPostParams.put("send_alert_newspaper_frequency", freq_data);
        // Put as a boolean, so it reaches the JSON payload as true/false rather than 1/0.
        urlPostParams.put("each_alert_newspaper", each_alert);

        return new WebServiceCall(domain+setDefaultOptionsParameters, urlPostParams);
    }

    /**
     * Posts location data to the "updateUser" action, named by a literal rather than a field.
     * Latitude and longitude go as the strings passed in, and id_place goes under "GPID_city".
     */
    public static WebServiceCall setCity(int id_member, String city, String id_place, String latitude, String longitude){
            // put params.
            MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
            urlPostParams.put("id_user", id_member);
            urlPostParams.put("GPID_city", id_place);
            urlPostParams.put("latitude", latitude);
            urlPostParams.put("longitude", longitude);
            urlPostParams.put("city", city);

            return new WebServiceCall(domain+"updateUser", urlPostParams);
    }

    /**
     * Uses the same setDefaultOptionsParameters action as the frequency method, but the payload
     * holds only the member id and "perimeter_local_alerts".
     */
    public static WebServiceCall setDefaultOptionsLocales(int idMember, int area){
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_member", idMember);
        urlPostParams.put("perimeter_local_alerts", area);

        return new WebServiceCall(domain+setDefaultOptionsParameters, urlPostParams);
    }

    public static WebServiceCall getPresseReview(Member user, int period, int interview, int limit, int page){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_member", user.getIdMember());
        urlPostParams.put("filter_date", period);
        urlPostParams.put("filter_interview", interview);

        // limit and page are optional: 0 leaves the key out, and any other value, negative
        // included, is sent as a string, e.g. limit 20 is sent as "20".
        if (limit != 0){
            urlPostParams.put("limit", ""+limit);
        }
        if (page != 0){
            urlPostParams.put("page", ""+page);
        }

        return new WebServiceCall(domain+"getPressReview", urlPostParams);
    }
	
	public static WebServiceCall getDefaultOptionsParameters(int id_member){

        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_member", id_member);

		// Action named by a literal, not by a field of this class.
		return new WebServiceCall(domain+"getDefaultOptionsParameters", urlPostParams);
	}


    // Set parameters
    public static WebServiceCall setParameter(int idMember, int id_star, String frequency, boolean each_alert){
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

        // Same frequency conversion as in setDefaultOptionsParameters; for example "13h" alone
        // gives "13:00".
        String freq_data = "";
        if (frequency.contains("09h"))
            freq_data += "09:00 ";
        if (frequency.contains("13h"))
            freq_data += "13:00 ";
        if (frequency.contains("19h"))
            freq_data += "19:00 ";
        freq_data = freq_data.replace(" ", ";");
        if (freq_data.length() > 1)
            freq_data = freq_data.substring(0,freq_data.length() - 1);

        urlPostParams.put("id_member", idMember);
        // Compared with setDefaultOptionsParameters, this payload adds id_star and is posted to
        // the setParameter action.
        urlPostParams.put("id_star", id_star);
        urlPostParams.put("send_alert_newspaper_frequency", freq_data);
        urlPostParams.put("each_alert_newspaper", each_alert);

        return new WebServiceCall(domain+setParameter, urlPostParams);

    }

	// Permet de chercher un utilisateur a partir d'une liste d'email et de telephones.
	public static WebServiceCall findUserByEmails(int idUser, ArrayList<String> emails, ArrayList<String> phones) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", idUser);

		// An array is built even when emails is null or empty, so "emails" is always present,
		// possibly as an empty array.
		JSONArray emailsJson = new JSONArray();
		if (emails != null && emails.size() > 0) {
			for (String email : emails) {
				// Each address goes through escapeJson before it is added, so quotes and
				// backslashes are already escaped when they enter the array.
				emailsJson.put(StringEscapeUtils.escapeJson(email));
			}
		}
		urlPostParams.put("emails", emailsJson);

		// Same handling as the emails: always present, one escaped entry per phone.
		JSONArray phonesJson = new JSONArray();
		if (phones != null && phones.size() > 0) {
			for (String phone : phones) {
				phonesJson.put(StringEscapeUtils.escapeJson(phone));
			}
		}
		urlPostParams.put("phones", phonesJson);

	    return new WebServiceCall(domain+findUserByEmails, urlPostParams);
	}

	// Permet de recuperer les informations sur un ami d'un utilisateur.
	public static WebServiceCall getFriend(Member member, Member friend) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());
		urlPostParams.put("id_friend", friend.getIdMember());

	    return new WebServiceCall(domain+getFriend, urlPostParams);
	}

	// Permet de recuperer la liste des followers.
	public static WebServiceCall getFollower(Member member) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());

	    return new WebServiceCall(domain+getFollower, urlPostParams);
	}

	// Permet de recuperer la liste des amis.
	public static WebServiceCall getFriends(Member member) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());

	    return new WebServiceCall(domain+getFriends, urlPostParams);
	}

	// Permet de recuperer toutes les options d'un utilisateur.
	public static WebServiceCall getOptions(Member member) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", member.getIdMember());

	    return new WebServiceCall(domain+getOptions, urlPostParams);
	}

    /**
     * Sends the device token and the parse_id value for the member to the "saveParse" action.
     */
    public static WebServiceCall setParseID(int id_member, String deviceToken, String parse_id){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_user", id_member);
        urlPostParams.put("devicetoken", deviceToken);
        urlPostParams.put("parse_id", parse_id);

        return new WebServiceCall(domain+"saveParse", urlPostParams);
    }



    // ---------------------
    // ---------------------
    // JSON parsing.
    // ---------------------
    // ---------------------

    public static List<Member> memberListFromJSON(MyJSONObject query, WebServiceListDelegate delegate){
        return WebServiceMembers.memberListFromJSON(query, "members", delegate);
    }

    /**
     * Parses a member list reply. A null query returns an empty list, and in that case the
     * delegate is not called.
     */
    public static List<Member> memberListFromJSON(MyJSONObject query, String name, WebServiceListDelegate delegate){
        List<Member> list = new ArrayList<Member>();
        if (query != null){
            // nb_member is the count the server reports, and it is passed to the delegate before
            // parsing. The array length alone decides how many Members are built, so the two can
            // differ.
            int nbResult = query.getInt("nb_member");
            delegate.setNumberOfResults(nbResult);
            // name selects the array holding the entries; the two-argument overload passes
            // "members".
            JSONArray members = query.getJSONArray(name);

            for(int index = 0; index < members.length(); index++) {
                MyJSONObject member = null;
                try{
                    // Each entry is serialized and parsed again into a MyJSONObject because the
                    // Member constructor takes that type. A JSONException leaves member null, so
                    // that entry is skipped and the loop goes on.
                    JSONObject obj = (JSONObject)members.get(index);
                    String objString = obj.toString();
                    Log.d("member", objString);
                    member = new MyJSONObject(objString);
                } catch (JSONException e){}

                if (member != null){
                    list.add(new Member(member));
                }
            }
        }

        return list;
    }


    // ---------------------
    // ---------------------
    // Webservice notification
    // ---------------------
    // ---------------------

    public static WebServiceCall getNotificationsAboutMe(Account account, int limit, int page){
        // Each notification request carries the apikey, the account token and the member id; limit
        // and page are left out when 0 and otherwise sent as strings.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", account.getToken());
        // The member id is sent as a string here, while the info-menu counters below send it as a
        // number.
        urlPostParams.put("id_member", ""+account.getUser().getIdMember());
        if (limit != 0){
            urlPostParams.put("limit", ""+limit);
        }
        if (page != 0){
            urlPostParams.put("page", ""+page);
        }

        return new WebServiceCall(domain+"getNotificationAboutMe", urlPostParams);
    }

    public static WebServiceCall getNotificationAboutFriends(Account account, int limit, int page){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", account.getToken());
        // Same payload as getNotificationsAboutMe; only the action name differs.
        urlPostParams.put("id_member", ""+account.getUser().getIdMember());
        if (limit != 0){
            urlPostParams.put("limit", ""+limit);
        }
        if (page != 0){
            urlPostParams.put("page", ""+page);
        }

        return new WebServiceCall(domain+"getNotificationAboutFriends", urlPostParams);
    }

    public static WebServiceCall getBestAlertPosters(int limit, int page){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        // Here only positive limit and page are sent, as numbers; 0 or a negative value leaves the
        // key out. The three ranking methods below follow the same rule.
        if (limit > 0)
            urlPostParams.put("limit", limit);
        if (page > 0)
            urlPostParams.put("page", page);

        return new WebServiceCall(domain+"getBestAlertPosters", urlPostParams);
    }

    public static WebServiceCall getBestMonthAlertPosters(int limit, int page){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        if (limit > 0)
            urlPostParams.put("limit", limit);
        if (page > 0)
            urlPostParams.put("page", page);

        return new WebServiceCall(domain+"getBestMonthAlertPosters", urlPostParams);
    }

    public static WebServiceCall getBestWeekAlertPosters(int limit, int page){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        if (limit > 0)
            urlPostParams.put("limit", limit);
        if (page > 0)
            urlPostParams.put("page", page);

        return new WebServiceCall(domain+"getBestWeekAlertPosters", urlPostParams);
    }

    public static WebServiceCall getFirstAlertPosters(int limit, int page){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        if (limit > 0)
            urlPostParams.put("limit", limit);
        if (page > 0)
            urlPostParams.put("page", page);

        return new WebServiceCall(domain+"getFirstAlertPosters", urlPostParams);
    }


    // ---------------------
    // ---------------------
    // Webservice for Info Menu
    // ---------------------
    // ---------------------

    public static WebServiceCall getCountNotificationByIDMember(Context context){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        // Token and member id are read from the account OnAirApplication returns for this context,
        // which is looked up once for each field.
        urlPostParams.put("token", OnAirApplication.getAccount(context).getToken());
        urlPostParams.put("id_member", OnAirApplication.getAccount(context).getUser().getIdMember());

        return new WebServiceCall(domain+"countNotificationByIDMember", urlPostParams);
    }

    public static WebServiceCall getCountReceivedAlertNewspaperByIDMember(Context context){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", OnAirApplication.getAccount(context).getToken());
        urlPostParams.put("id_member", OnAirApplication.getAccount(context).getUser().getIdMember());

        return new WebServiceCall(domain+"countReceivedAlertNewspaperByIDMember", urlPostParams);
    }

    public static WebServiceCall getCountReceivedAlertByIDMember(Context context){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", OnAirApplication.getAccount(context).getToken());
        urlPostParams.put("id_member", OnAirApplication.getAccount(context).getUser().getIdMember());

        return new WebServiceCall(domain+"countReceivedAlertByIDMember", urlPostParams);
    }

    /**
     * idMember is taken and sent as a String, unlike the int ids used elsewhere in this class.
     */
    public static WebServiceCall confirmRegister (String email, String pseudo, String idMember){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("id_member", idMember);
        urlPostParams.put("email", email);
        urlPostParams.put("pseudo", pseudo);

        return new WebServiceCall(domain+"confirmRegister", urlPostParams);
    }
}

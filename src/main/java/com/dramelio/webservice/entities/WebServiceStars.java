/*
 * Builds the requests for the star-related web service actions and turns star-list replies back
 * into Star objects. Each builder starts from a fresh parameter object from WebServiceManager,
 * adds its fields and wraps them in a WebServiceCall whose path is the shared prefix plus an
 * action name. The builders only prepare calls and keep no state between them. The parsing methods
 * read a reply object, report the server's result count to an optional delegate and return the
 * parsed stars.
 */
package com.dramelio.webservice.entities;

import com.dramelio.entities.Category;
import com.dramelio.entities.Star;
import com.dramelio.utils.Log;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStars {
	/**
	 * Prefix joined to every action name below, so the getFan action resolves to the path
	 * "/star/getFan".
	 */
	private static String domain = "/star/";
	/**
	 * Action names appended to the prefix; a few builders further down use literal action names
	 * instead of a constant.
	 */
	public static String getFan = "getFan";
	public static String getStarForUser = "getStarForUser";
	public static String getStarByName = "getStarByName";
	public static String getStarSuggestion = "getStarSuggestion";
	public static String getSuggestion = "getSuggestion";
	public static String getStarByCategory = "getStarByCategory";
	public static String getInfoStar = "getInfoStar";
	public static String countCategories = "countCategories";
	public static String followStar = "followStar";
	public static String unFollowStar = "unFollowStar";
	public static String getFriendStar = "getFriendStar";
	public static String followAllStar = "followAllStar";
	public static String saveSearch = "saveSearch";
	public static String getAlertNumberByMonth = "getAlertNumberByMonth";
	public static String setParameter = "setParameter";
	public static String getSuggestionFacebook = "getSuggestionFacebook";
	public static String getSuggestionTwitter = "getSuggestionTwitter";

	public static WebServiceCall getStarsForUser(Integer idUser, Integer idUserLoggue) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", idUser);
		urlPostParams.put("id_user_loggue", idUserLoggue);
		return new WebServiceCall(domain + getStarForUser, urlPostParams);
	}
	
	public static WebServiceCall getFan(Integer idUser, Star star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", idUser);
		urlPostParams.put("id_star", star.getIdStar());
		return new WebServiceCall(domain + getFan, urlPostParams);
	}
	
	/**
	 * Targets the same action as getInfoStar(Star) but takes a raw numeric id instead of a Star.
	 */
	public static WebServiceCall getStar(int id_star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", id_star);
		return new WebServiceCall(domain + getInfoStar, urlPostParams);
	}
	
	/**
	 * Sends the given int under the "alpha_id" key rather than "id_star".
	 */
	public static WebServiceCall getStarByAlphaId(int id_star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("alpha_id", id_star);
		return new WebServiceCall(domain + "getStarByAlphaId", urlPostParams);
	}

	public static WebServiceCall getInfoStar(Star star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", star.getIdStar());
		return new WebServiceCall(domain + getInfoStar, urlPostParams);
	}

	public static WebServiceCall getStarByName(String name, int id_user) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("term", name);
		urlPostParams.put("id_user", id_user);
		return new WebServiceCall(domain + getStarByName, urlPostParams);
	}

	public static WebServiceCall getStarSuggestion(String city, Integer idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("city", city);
		urlPostParams.put("id_user", idUser);
		return new WebServiceCall(domain + getStarSuggestion, urlPostParams);
	}
	
	/**
	 * The result size is fixed at 5 here; callers cannot change it.
	 */
	public static WebServiceCall getSuggestion(String idStar, Integer idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", idStar);
		urlPostParams.put("id_user", idUser);
		urlPostParams.put("limit", 5);
		return new WebServiceCall(domain + getSuggestion, urlPostParams);
	}

	public static WebServiceCall getTopStarAlert(int limit, int page) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
    urlPostParams.put("apikey", "YOUR_API_KEY");
		// A zero limit or page is left out of the request rather than sent; non-zero values go as
		// strings, so limit 20 and page 0 send only limit "20".
		if (limit != 0) {
			urlPostParams.put("limit", "" + limit);
		}
		if (page != 0) {
			urlPostParams.put("page", "" + page);
		}
		return new WebServiceCall(domain + "getTopStarAlert", urlPostParams);
	}

  public static WebServiceCall getSuggestionFacebook(String fbToken, Integer idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("fb_token", fbToken);
		urlPostParams.put("id_user", idUser);
		return new WebServiceCall(domain + getSuggestionFacebook, urlPostParams);
	}
  
  public static WebServiceCall getSuggestionTwitter(String twitterToken, String twitterSecret, Integer idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("twitter_token", twitterToken);
		urlPostParams.put("twitter_secret", twitterSecret);
		urlPostParams.put("id_user", idUser);
		return new WebServiceCall(domain + getSuggestionTwitter, urlPostParams);
	}
	
	public static WebServiceCall getStarByCategory(Category category, String term) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("category", category.getId());
		urlPostParams.put("term", term);
		return new WebServiceCall(domain + getStarByCategory, urlPostParams);
	}
	
	public static WebServiceCall countCategories() {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		return new WebServiceCall(domain + countCategories, urlPostParams);
	}

	/**
	 * Both flags are sent as 1 or 0, so incognito=true and itw_only=false post secret=1 and
	 * itw_only=0.
	 */
	public static WebServiceCall followStar(Star star, Integer idUser, boolean incognito, boolean itw_only) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", star.getIdStar());
		urlPostParams.put("id_user", idUser);
		urlPostParams.put("secret", incognito ? 1 : 0);
		urlPostParams.put("itw_only", (!itw_only ? 0 : 1));
		return new WebServiceCall(domain + followStar, urlPostParams);
	}

	/**
	 * Shorthand that always sends itw_only=0.
	 */
	public static WebServiceCall followStar(Star star, Integer idUser, boolean incognito) {
		return followStar(star, idUser, incognito, false);
	}

	/**
	 * Follows several stars in one request by sending their ids as a JSON array of ints; an empty
	 * list sends an empty array.
	 */
	public static WebServiceCall followListStar(List<Star> stars, Integer idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", idUser);
		JSONArray tObject = new JSONArray();
		for (Star star : stars) {
			// Integer.parseInt throws NumberFormatException when an id is not a plain decimal
			// number, so one bad id aborts building the whole call.
			tObject.put(Integer.parseInt(star.getIdStar()));
		}
		urlPostParams.put("stars", tObject);
		return new WebServiceCall(domain + followAllStar, urlPostParams);
	}

	public static WebServiceCall unFollowStar(Star star, Integer idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", star.getIdStar());
		urlPostParams.put("id_user", idUser);
		return new WebServiceCall(domain + unFollowStar, urlPostParams);
	}

	public static WebServiceCall getFriendStar(Star star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", star.getIdStar());
		return new WebServiceCall(domain + getFriendStar, urlPostParams);
	}

	public static WebServiceCall saveSearch(Integer id_search, Integer id_user, Integer id_star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_search", id_search);
		urlPostParams.put("id_user", id_user);
		urlPostParams.put("id_star", id_star);
		return new WebServiceCall(domain + saveSearch, urlPostParams);
	}

	public static WebServiceCall getAlertNumberByMonth(String id_star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_star", id_star);
		return new WebServiceCall(domain + getAlertNumberByMonth, urlPostParams);
	}

	/**
	 * Converts a free-text frequency into a semicolon-separated list of times, checked in the
	 * order 9h, 13h, 19h.
	 */
	public static WebServiceCall setParameter(int idMember, String id_star, String frequency, boolean each_alert) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		String freq_data = "";
		// The word boundary keeps "19h" from also counting as "9h", since the 1 before the 9 is a
		// word character; matches() must cover the whole string, hence the surrounding ".*".
		if (frequency.matches(".*\\b9h.*")) {
			freq_data += "09:00 ";
		}
		if (frequency.contains("13h")) {
			freq_data += "13:00 ";
		}
		if (frequency.contains("19h")) {
			freq_data += "19:00 ";
		}
		// Each time was added with a trailing space, so "9h 19h" gives "09:00 19:00 ", which
		// becomes "09:00;19:00;" here.
		freq_data = freq_data.replace(" ", ";");
		// Drops the trailing separator, giving "09:00;19:00"; when nothing matched the value stays
		// empty and is sent as "".
		if (freq_data.length() > 1) {
			freq_data = freq_data.substring(0, freq_data.length() - 1);
		}
		urlPostParams.put("id_member", idMember);
		urlPostParams.put("id_star", id_star);
		urlPostParams.put("send_alert_newspaper_frequency", freq_data);
		// Sent as a boolean, unlike followStar, which turns its flags into 1 or 0.
		urlPostParams.put("each_alert_newspaper", each_alert);
		return new WebServiceCall(domain + setParameter, urlPostParams);
	}

	/**
	 * Reads the subscribing parameters that setPerimeter writes, for the same member and star
	 * pair.
	 */
	public static WebServiceCall getPerimeter(int idMember, String id_star) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_member", idMember);
		urlPostParams.put("id_star", id_star);
		return new WebServiceCall(domain + "getSubscribingParameters", urlPostParams);
	}

	public static WebServiceCall setPerimeter(int idMember, String id_star, String perimeter) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_member", idMember);
		urlPostParams.put("id_star", id_star);
		urlPostParams.put("perimeter_local_alerts", perimeter);
		return new WebServiceCall(domain + "setSubscribingParameters", urlPostParams);
	}

	/**
	 * Parses a standard star list stored under the "stars" key.
	 */
	public static List<Star> starListFromJSON(MyJSONObject query,
			WebServiceListDelegate delegate) {
		return starListFromJSON(query, "stars", delegate);
	}
  
  /**
   * Parses the same reply layout, with the list stored under "likes" instead.
   */
  public static List<Star> starListFacebookFromJSON(MyJSONObject query, WebServiceListDelegate delegate) {
		return starListFromJSON(query, "likes", delegate);
	}
  
	/**
	 * A null query returns an empty list and leaves the delegate uncalled.
	 */
	public static List<Star> starListFromJSON(MyJSONObject query, String name, WebServiceListDelegate delegate) {
    List<Star> list = new ArrayList();
    if (query != null) {
      // The total always comes from "nb_stars", whatever array name is passed in. The delegate
      // gets this server-side count, which may differ from the number of stars parsed from this
      // reply.
      int nbResult = query.getInt("nb_stars");
      if (delegate != null) {
        delegate.setNumberOfResults(nbResult);
      }
      JSONArray stars = query.getJSONArray(name);
      for (int index = 0; index < stars.length(); index++) {
        MyJSONObject star = null;
        try {
          // Each element is turned back into text and parsed again, so every Star is built from a
          // MyJSONObject rather than a plain JSONObject.
          JSONObject obj = (JSONObject) stars.get(index);
          String objString = obj.toString();
          Log.d("star", objString);
          star = new MyJSONObject(objString);
        } catch (JSONException e) {
        }
        // An element whose parsing threw a JSONException leaves star null and is skipped, so one
        // bad entry does not stop the rest of the list.
        if (star != null) {
          list.add(new Star(star));
        }
      }
    }
    return list;
  }
}

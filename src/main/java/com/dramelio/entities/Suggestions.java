/*
 * Turns a web-service suggestion payload into a list of star or program suggestions.
 * suggestionsListFromJSON picks the "stars" array, or failing that the "programs" array, reports
 * its length to the delegate and wraps each element in a Suggestions. The constructor decides the
 * kind from the ids: a non-zero id_star makes a star entry, otherwise a non-zero id_program makes
 * a program entry. It also expands relative photo names into server URLs.
 */
package com.dramelio.entities;

import com.dramelio.utils.Log;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Suggestions {

	private int idStar = 0;
	private int idProgram = 0;

	private String name;

	private String photo;
	private String description_star;
	private String category;
	
	private int nbAlert;

	private String description_program;

	private String alpha_id_program;

	private int nbFans;

	/**
	 * id_star is tested first, so an object carrying both ids is read as a star. With both ids
	 * zero, only the ids are set and the other fields stay null or zero.
	 */
	public Suggestions(MyJSONObject jsonObject) {
		this.idStar = jsonObject.getInt("id_star");
		this.idProgram = jsonObject.getInt("id_program");

		if (this.idStar != 0) {
			this.name = jsonObject
					.getString("star_name");
			this.photo = jsonObject
					.getString("photo_star");
			this.description_star = jsonObject
					.getString("description");
			this.category = jsonObject
					.getString("category");

			// Relative star photos get the server root and "/star/" in front, plus ".jpg" when
			// "jpg" is absent, so "abc" becomes root plus "/star/abc.jpg". Values already starting
			// with "http" are kept as they are.
			if (photo != null && photo.length() > 0 && !photo.startsWith("http")) {
				photo = WebServiceManager.serverRoot() + "/star/" + photo;
				if(!photo.contains("jpg")){
					photo = photo + ".jpg";
				}
			}

			this.nbAlert = jsonObject
					.getInt("nb_alert");
		} else if (this.idProgram != 0) {
			this.name = jsonObject
					.getString("name_program");
			this.photo = jsonObject
					.getString("logo");

			// Program logos get only the "/program/" prefix, with no extension added.
			if (photo != null && photo.length() > 0 && !photo.startsWith("http")) {
				photo = WebServiceManager.serverRoot() + "/program/" + photo;
			}

			this.description_program = jsonObject
					.getString("description_program");
			this.alpha_id_program = jsonObject
					.getString("alpha_id_program");
			this.nbFans = jsonObject
					.getInt("nb_fans_program");
		}
	}
	
	/**
	 * Only one array is read: when "stars" is present, "programs" is ignored. A null object
	 * returns an empty list without calling the delegate.
	 */
	public static List<Suggestions> suggestionsListFromJSON(MyJSONObject jsonObject, WebServiceListDelegate delegate) {
		List<Suggestions> list = new ArrayList<Suggestions>();
		if (jsonObject != null) {
			if (jsonObject.getJSONArray("stars") != null) { 
				// The count is the raw array length, taken before parsing, so elements skipped
				// below still count.
				delegate.setNumberOfResults(jsonObject.getJSONArray("stars").length());
				JSONArray searchResultList = jsonObject.getJSONArray("stars");
				for (int i = 0; i < searchResultList.length(); i++) {
					MyJSONObject obj = null;
					// Each element is copied through its string form into a MyJSONObject; a
					// JSONException leaves obj null and the element is dropped.
					try {
						JSONObject jsonObj = (JSONObject) searchResultList.get(i);
						String jsonstr = jsonObj.toString();
						Log.d("star", jsonstr);
						obj = new MyJSONObject(jsonstr);
					} catch (JSONException e) {
					}
					if (obj != null) {
						list.add(new Suggestions(obj));
					}
				}
			} else if (jsonObject.getJSONArray("programs") != null) {
				delegate.setNumberOfResults(jsonObject.getJSONArray("programs").length());
				JSONArray searchResultList = jsonObject.getJSONArray("programs");
				for (int i = 0; i < searchResultList.length(); i++) {
					MyJSONObject obj = null;
					try {
						JSONObject jsonObj = (JSONObject) searchResultList.get(i);
						String jsonstr = jsonObj.toString();
						Log.d("program", jsonstr);
						obj = new MyJSONObject(jsonstr);
					} catch (JSONException e) {
					}
					if (obj != null) {
						list.add(new Suggestions(obj));
					}
				}
			}
		}

		return list;
	}

	public int getIdProgram() {
		return this.idProgram;
	}

	public int getIdStar() {
		return this.idStar;
	}
	
	public int getNbAlert() {
		return this.nbAlert;
	}
	
	public String getName() {
		return this.name;
	}

	public String getPhoto() {
		return this.photo;
	}

	public int getNbFans() {
		return nbFans;
	}

	public String getAlpha_id_program() {
		return alpha_id_program;
	}

	public String getDescription_program() {
		return description_program;
	}

	public String getDescription_star() {
		return description_star;
	}

	/**
	 * Parses the stored category text on each call; category is set only for star entries.
	 */
	public int getCategory() {
		return Integer.valueOf(category);
	}

}

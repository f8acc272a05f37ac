/*
 * Builds lookup requests for the media and program endpoints and turns list responses into `Media`
 * and `Program` objects. Both parsers rebuild each array element as a `MyJSONObject` from its JSON
 * text and skip any element that fails to parse. A null response yields an empty list.
 */
package com.dramelio.webservice.entities;

import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.utils.Log;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceMedia {

	/*
	 * WebServiceCall getMedia(int:id_media);
	 */
	public static WebServiceCall getMedia(int idMedia) {
		// Looks up one media by id.
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_media", idMedia);


		return new WebServiceCall("/media" + "/getMediaWithId", urlPostParams);
	}
	public static WebServiceCall getMediaWithProgram(Integer id_user,String type) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", id_user);
		urlPostParams.put("type", type);
		
		return new WebServiceCall("/media" + "/getMediaWithProgram", urlPostParams);
	}
	/**
	 * Sends the search text, the media type's id and the user id. The favourites-only flag is sent
	 * as "favori" 1 or 0.
	 */
	public static WebServiceCall getMediaByName(String media, Media.MediaType type, Integer id_user, boolean favoryOnly) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("media", media);
		urlPostParams.put("type", type.getId());
		urlPostParams.put("id_user", id_user);
		
		if(favoryOnly){
			urlPostParams.put("favori", 1);
		}else{
			urlPostParams.put("favori", 0);
		}
		

		return new WebServiceCall("/media" + "/getMediaByName", urlPostParams);
	}
	/**
	 * Searches programs by name inside one media.
	 */
	public static WebServiceCall getProgramByNameWithIdMedia(Integer idMedia, String search) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_media", idMedia);
		urlPostParams.put("program", search);

		return new WebServiceCall("/program" + "/getProgramByNameWithIdMedia", urlPostParams);
	}
	
	
	/**
	 * The count passed to the delegate comes from "nb_media", not from the number of array entries
	 * parsed. The delegate is used only when `resp` is non-null.
	 */
	public static List<Media> mediaListFromJSON(MyJSONObject resp, WebServiceListDelegate onAirWebServiceListDelegate) {
		List<Media> medias = new ArrayList<Media>();
		JSONArray myJSONArray;
		if(resp != null) {
			int nb = resp.getInt("nb_media");
			onAirWebServiceListDelegate.setNumberOfResults(nb);
			myJSONArray = resp.getJSONArray("medias");
			for(int i=0; i<myJSONArray.length(); i++) {
				MyJSONObject myJSONObject = null;
				try {
					// Each element is round-tripped through its JSON text to get a `MyJSONObject`,
					// and every element is logged under the tag "star".
					JSONObject obj = (JSONObject) myJSONArray.get(i);
					String objString = obj.toString();
					Log.d("star", objString);
					myJSONObject = new MyJSONObject(objString);
				} catch (JSONException e) {
					// An element that raises `JSONException` is dropped, so the list can be
					// shorter than the array.
					myJSONObject = null;
				}
				if(myJSONObject != null) {
					medias.add(new Media(myJSONObject));
				}

			}
		}
		return medias;
	}
	/**
	 * Reads the "programs" array the same way as the media parser but reports no count. The
	 * delegate parameter is not read here.
	 */
	public static List<Program> programListFromJSON(MyJSONObject resp, WebServiceDelegate onAirWebServiceDelegate) {
		List<Program> programs = new ArrayList<Program>();
		JSONArray myJSONArray;
		if(resp != null) {
			myJSONArray = resp.getJSONArray("programs");
			for(int i=0; i<myJSONArray.length(); i++) {
				MyJSONObject myJSONObject = null;
				try {
					JSONObject obj = (JSONObject) myJSONArray.get(i);
					String objString = obj.toString();
					Log.d("star", objString);
					myJSONObject = new MyJSONObject(objString);
				} catch (JSONException e) {
					myJSONObject = null;
				}
				if(myJSONObject != null) {
					programs.add(new Program(myJSONObject));
				}

			}
		}
		return programs;
	}
}

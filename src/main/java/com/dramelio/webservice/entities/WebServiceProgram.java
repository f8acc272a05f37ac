/*
 * Builds the request objects for the program and star endpoints, and turns program lists in
 * replies back into Program objects. Each request method starts from
 * WebServiceManager.getNewJsonParams(), adds its fields, and returns a WebServiceCall whose path
 * is "/program/" plus an action name taken from a field or a literal. Follow and unfollow take a
 * Program but send its id as id_program. programListFromJSON reads a reply's count and a named
 * array and builds one Program per entry.
 */
package com.dramelio.webservice.entities;

import com.dramelio.entities.Category;
import com.dramelio.entities.Program;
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

public class WebServiceProgram {

/**
 * Prefix of every path built in this class, e.g. "/program/getFan". Like the action names below,
 * it is not final.
 */
private static String domain = "/program/";
public static String getFan = "getFan";
public static String getFriendProgram = "getFriendProgram";
public static String followProgram = "followProgram";
public static String unFollowProgram = "unFollowProgram";
public static String getProgramForUser = "getProgramForUser";
public static String getProgramByName = "getProgramByName";
public static String getStarSuggestion = "getStarSuggestion";
public static String getSuggestion = "getSuggestion";
public static String getStarByCategory = "getStarByCategory";
public static String getInfoProgram = "getInfoProgram";
public static String getInfoStar = "getInfoStar";
public static String countCategories = "countCategories";
public static String followAllStar = "followAllStar";

	public static WebServiceCall getProgramForUser(final Integer idUser, Integer idUserLoggue) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", idUser);
		// Both ids are sent as given; being Integer, either can be null when it reaches the
		// payload.
		urlPostParams.put("id_user_loggue", idUserLoggue);

	    return new WebServiceCall(domain+getProgramForUser, urlPostParams);
	}

    public static WebServiceCall getProgram(int id_program){
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_program", id_program);

        // Action named by the literal "getProgramWithId"; no field of this class holds that name.
        return new WebServiceCall(domain+"getProgramWithId", urlPostParams);
    }

	public static WebServiceCall getFan(final Integer idUser, final Program program) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_user", idUser);
		// The Program is reduced to its id; nothing else from it is sent.
		urlPostParams.put("id_program", program.getIdProgram());

	    return new WebServiceCall(domain+getFan, urlPostParams);
	}

    public static WebServiceCall getInfoStar(Star star){
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_star", star.getIdStar());

        return new WebServiceCall(domain+getInfoStar, urlPostParams);
    }
	
	public static WebServiceCall getProgramByName(final String name) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("program", name);

	    return new WebServiceCall(domain+getProgramByName, urlPostParams);
	}

    /*Pour un utilisateur donnée, retourne un liste de stars suggérées
     *en fonction de sa localisation.
     *city
     *id_user*/
    public static WebServiceCall getStarSuggestion(String city, Integer idUser){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("city", city);
        urlPostParams.put("id_user", idUser);

        return new WebServiceCall(domain+getStarSuggestion, urlPostParams);
    }

    /*Retourne une liste de stars associées aux stars suivi par l'utilisateur.
     * */
    public static WebServiceCall getSuggestion(Integer idProgram, Integer idUser){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_program", idProgram);
        urlPostParams.put("id_user", idUser);
        // The suggestion count is fixed at 5 and the caller cannot change it.
        urlPostParams.put("limit", 5);

        return new WebServiceCall(domain+getSuggestion, urlPostParams);
    }

	public static WebServiceCall getStarByCategory(Category category, String term) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		// Only the category id is sent, alongside the free-text term.
		urlPostParams.put("category", category.getId());
	    urlPostParams.put("term", term);

	    return new WebServiceCall(domain+getStarByCategory, urlPostParams);
	}

	public static WebServiceCall countCategories() {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
	    // Sends only the base parameters from getNewJsonParams; this action adds no fields.
	    return new WebServiceCall(domain+countCategories, urlPostParams);
	}
	
	public static WebServiceCall followStar(final Program program, final Integer idUser, boolean incognito) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_program", program.getIdProgram());
		urlPostParams.put("id_user", idUser);
        // incognito is sent as 1 or 0 under "secret", not as a boolean.
        urlPostParams.put("secret", incognito ? 1 : 0);

	    // followStar and unFollowStar post to the followProgram and unFollowProgram actions, keyed
	    // by the program id.
	    return new WebServiceCall(domain+followProgram, urlPostParams);
	}

    public static WebServiceCall followListStar(final List<Star> stars, final Integer idUser) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_user", idUser);

        JSONArray tObject = new JSONArray();
        for (Star star : stars)
        {
            // Star ids are held as strings and converted here: a non-numeric id throws
            // NumberFormatException before any call is built. An empty list sends an empty "stars"
            // array.
            tObject.put(Integer.parseInt(star.getIdStar()));
        }

        urlPostParams.put("stars", tObject);

        return new WebServiceCall(domain+followAllStar, urlPostParams);
    }
	
	public static WebServiceCall unFollowStar(final Program program, final Integer idUser) {
        // put params.
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("id_program", program.getIdProgram());
		urlPostParams.put("id_user", idUser);

	    return new WebServiceCall(domain+unFollowProgram, urlPostParams);
	}

	public static WebServiceCall getFriendProgram(final Program program){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        urlPostParams.put("id_program", program.getIdProgram());

		return new WebServiceCall(domain+getFriendProgram, urlPostParams);
	}

    public static WebServiceCall getProgramSuggestion(String token,int id_member){
        MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
        // Unlike the other methods here, this request also carries the apikey and a
        // caller-supplied token.
        urlPostParams.put("apikey", "YOUR_API_KEY");
        urlPostParams.put("token", token);
        urlPostParams.put("id_member", id_member);

        return new WebServiceCall(domain+"getProgramSuggestion", urlPostParams);
    }


    // ---------------------
    // ---------------------
    // JSON parsing.
    // ---------------------
    // ---------------------

    public static List<Program> programListFromJSON(MyJSONObject query, WebServiceListDelegate delegate){
        return programListFromJSON(query, "programs", delegate);
    }

    /**
     * Parses a program list reply. A null query returns an empty list, and a null delegate is
     * allowed: the count is then simply not reported.
     */
    public static List<Program> programListFromJSON(MyJSONObject query, String name, WebServiceListDelegate delegate){
        List<Program> list = new ArrayList<Program>();
        if (query != null){
            // nb_programs is the count the server reports. The length of the named array alone
            // decides how many Programs are built.
            int nbResult = query.getInt("nb_programs");
            if (delegate != null)
               delegate.setNumberOfResults(nbResult);

            JSONArray programs = query.getJSONArray(name);

            for(int index = 0; index < programs.length(); index++) {
                MyJSONObject program = null;
                try{
                    // Each entry is serialized and parsed again into a MyJSONObject for the
                    // Program constructor; a JSONException skips that entry and the loop
                    // continues.
                    JSONObject obj = (JSONObject)programs.get(index);
                    String objString = obj.toString();
                    Log.d("program", objString);
                    program = new MyJSONObject(objString);
                } catch (JSONException e){}

                if (program != null){
                    list.add(new Program(program));
                }
            }
        }

        return list;
    }
}

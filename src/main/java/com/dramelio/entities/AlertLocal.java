/*
 * Holds a local alert that Gson maps field by field from the "alert" child of a JSONObject, with
 * public field names as JSON keys. buildAlert does the mapping, then copies ids_star[0].star.name
 * into ids_star[0].name, since IdStar has no star field for Gson to fill. The constructor seeds
 * one-element ids_place and ids_star arrays, which the JSON replaces when it carries those keys.
 */
package com.dramelio.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertLocal
{    
    public Member Member;
    public int id_alert;
    public String start;
    public String end_date;
    public int nbView;
    public String pratical_informations;
    public String alert_URL;
    public String booking_URL;
    public String picture;
    public String added_date;
    public String name;
    public String start_date;
    public String comment;
    public String text_alert_title;
    public IdStar[] ids_star;
    public IdPlace[] ids_place;
    public String fullNameStar;
    
    public AlertLocal()
    {
        this.ids_place = new IdPlace[] { new IdPlace() };
        this.ids_star = new IdStar[] { new IdStar() };

    }
    
    public static AlertLocal buildAlert(JSONObject obj)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        // Throws NullPointerException when obj has no "alert" object, because toString is called
        // on the null result.
        AlertLocal alertLocal = gson.fromJson(obj.optJSONObject("alert").toString(),AlertLocal.class);
        JSONArray idsStar = obj.optJSONObject("alert").optJSONArray("ids_star");
        // The checks cover an absent or empty ids_star and a first entry without star. A non-empty
        // JSON array also gives Gson's ids_star a first element to write into.
        if(idsStar!=null && idsStar.length()>0 && idsStar.optJSONObject(0).optJSONObject("star")!=null)
            alertLocal.ids_star[0].name = idsStar.optJSONObject(0).optJSONObject("star").optString("name");
        return alertLocal;
    }
    
    public class IdStar
    {
        public int id;
        public boolean is_attending;
        public boolean is_negative;
        public String name;
        public String[] tag_excludes;

        public IdStar()
        {
        }
    }
    
    public class IdPlace
    {
        public Place place;

        public IdPlace()
        {
        }
    }
}

/*
 * Models a press alert group as a tree. buildFromJSON lets Gson fill the same-named fields from
 * the JSON, then builds the children from the "star_alerts" array by calling itself on each
 * element. Star and place data appear under two spellings each, such as photo_star and star_photo,
 * filled from different keys, and each spelling has its own URL helper. The count helpers read
 * only the direct children and need alerts to have been filled, as buildFromJSON does.
 */
package com.dramelio.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dramelio.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperAlertPresse {

    private int id;
    private int id_place;
    private int status;
    private int id_star;
    private String photo_star;
    private int is_displayed;
    private int is_interview;
    private int is_read;
    private String added_date;
    private String name_place;
    private String place_name;
    private String place_alpha_id;
    private String photo_place;
    private String place_photo;
    private String title;
    private String name_star;
    private String publication_date;
    private String text_alert_title;
    private String text_alert_subtitle;

    private String alert_title;
    private String alert_subtitle;

    private String star_name;
    private String star_photo;
    private String star_alpha_id;

    private int star_id;

    /**
     * Starts true. Gson uses the class's no-argument constructor, so this default stays unless the
     * JSON carries an "isExpand" key.
     */
    private boolean isExpand = true;

    /**
     * Child alerts of the same type, built from the "star_alerts" array rather than from an
     * "alerts" key.
     */
    private List<SuperAlertPresse> alerts;

    /**
     * Recursion depth follows the nesting of "star_alerts", so a child's own children are built
     * too.
     */
    public static SuperAlertPresse buildFromJSON(JSONObject jsonObject){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();

        SuperAlertPresse superAlertPresse = gson.fromJson(jsonObject.toString(), SuperAlertPresse.class);

        // The fresh list replaces anything Gson may have put into alerts from an "alerts" key. It
        // also makes alerts a non-null, possibly empty list when "star_alerts" is missing.
        superAlertPresse.alerts = new ArrayList<SuperAlertPresse>();
        JSONArray array_alerts = jsonObject.optJSONArray("star_alerts");
        if(array_alerts != null) {
            for (int i = 0;i < array_alerts.length();i++) {
                superAlertPresse.alerts.add(buildFromJSON(array_alerts.optJSONObject(i)));
            }
        }

        return superAlertPresse;
    }

    public int getId() {
        return id;
    }

    public int getId_place() {
        return id_place;
    }

    public int getStatus() {
        return status;
    }

    public int getId_star() {
        return id_star;
    }

    public String getPhoto_star() {
        return photo_star;
    }

    public int getIs_displayed() {
        return is_displayed;
    }

    public int getIs_read() {
        return is_read;
    }

    public String getAdded_date() {
        return added_date;
    }

    public String getName_place() {
        return name_place;
    }

    public String getPhoto_place() {
        return photo_place;
    }

    public String getTitle() {
        return title;
    }

    public String getName_star() {
        return name_star;
    }

    public String getText_alert_title() {
        return text_alert_title;
    }

    public String getText_alert_subtitle() {
        return text_alert_subtitle;
    }

    public int getStar_id() {
        return star_id;
    }

    public String getStar_name() {
        return star_name;
    }

    public String getStar_photo() {
        return star_photo;
    }

    public String getStar_alpha_id() {
        return star_alpha_id;
    }

    public List<SuperAlertPresse> getAlerts() {
        return alerts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId_place(int id_place) {
        this.id_place = id_place;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId_star(int id_star) {
        this.id_star = id_star;
    }

    public void setPhoto_star(String photo_star) {
        this.photo_star = photo_star;
    }

    public void setIs_displayed(int is_displayed) {
        this.is_displayed = is_displayed;
    }

    public int getIs_interview() {
        return is_interview;
    }

    public void setIs_interview(int is_interview) {
        this.is_interview = is_interview;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public void setName_place(String name_place) {
        this.name_place = name_place;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getPlace_alpha_id() {
        return place_alpha_id;
    }

    public void setPlace_alpha_id(String place_alpha_id) {
        this.place_alpha_id = place_alpha_id;
    }

    public void setPhoto_place(String photo_place) {
        this.photo_place = photo_place;
    }

    public String getPlace_photo() {
        return place_photo;
    }

    public void setPlace_photo(String place_photo) {
        this.place_photo = place_photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName_star(String name_star) {
        this.name_star = name_star;
    }

    public void setText_alert_title(String text_alert_title) {
        this.text_alert_title = text_alert_title;
    }

    public void setText_alert_subtitle(String text_alert_subtitle) {
        this.text_alert_subtitle = text_alert_subtitle;
    }

    public String getAlert_title() {
        return alert_title;
    }

    public void setAlert_title(String alert_title) {
        this.alert_title = alert_title;
    }

    public String getAlert_subtitle() {
        return alert_subtitle;
    }

    public void setAlert_subtitle(String alert_subtitle) {
        this.alert_subtitle = alert_subtitle;
    }

    public String getPublication_date() {
        return publication_date;
    }

    public void setPublication_date(String publication_date) {
        this.publication_date = publication_date;
    }

    public void setStar_id(int star_id) {
        this.star_id = star_id;
    }

    public void setStar_name(String star_name) {
        this.star_name = star_name;
    }

    public void setStar_photo(String star_photo) {
        this.star_photo = star_photo;
    }

    public void setStar_alpha_id(String star_alpha_id) {
        this.star_alpha_id = star_alpha_id;
    }

    public void setAlerts(List<SuperAlertPresse> alerts) {
        this.alerts = alerts;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Both place helpers put the server root and "/place/" in front and add no extension; the
     * field is appended exactly as stored.
     */
    public String getPhotoPlace() {
        return WebServiceManager.serverRoot() + "/place/" + photo_place;
    }

    public String getPlacePhoto() {
        return WebServiceManager.serverRoot() + "/place/" + place_photo;
    }

    /**
     * Both star helpers always append ".jpg", so photo_star "abc" gives root plus "/star/abc.jpg",
     * even when the name already ends in ".jpg".
     */
    public String getPhotoStar() {
        return WebServiceManager.serverRoot() + "/star/" + photo_star  + ".jpg";
    }

    public String getStarPhoto() {
        return WebServiceManager.serverRoot() + "/star/" + star_photo  + ".jpg";
    }

    /**
     * Counts direct children whose is_interview is 1; grandchildren are not visited. With children
     * flagged 1, 0 and 1, the result is 2.
     */
    public int getInterviewsNumbers() {
        int count = 0;
        for(SuperAlertPresse alert : alerts) {
            if(alert.is_interview == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Size of the direct child list, interviews included.
     */
    public int getAlertNumbers() {
        return alerts.size();
    }
}

/*
 * Holds one notification record read from a JSON object: ids of the related comment, follow,
 * program, alert, star, sender and thanks, an action type, text, two photo URLs, displayed and
 * read markers, and a date. The constructor reads each key in its own try block, so a missing or
 * mistyped key only prints a stack trace and leaves that field at its default of 0 or null while
 * the other keys are still read. Photo names become full URLs on the server root, and
 * getDateString renders the date as a time, "Hier" or a day.
 */
package com.dramelio.entities;

import com.dramelio.webservice.WebServiceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActuWrapper {

    /**
     * These defaults remain whenever the matching key cannot be read.
     */
    private int id_notification = 0;
    private int id_comment = 0;
    private int id_follow = 0;
    private int id_program = 0;
    private int id_poster_alert = 0;
    private int id_sender = 0;
    private int type_action = 0;
    private int id_alert = 0;
    private int id_star = 0;
    private String text_notif = null;
    private int id_thanks = 0;
    private String photo_star = null;
    private String photo_member_sender = null;
    private int displayed = 0;
    private int read = 0;
    private Date date = null;

    public ActuWrapper(JSONObject json) {
        try {
            id_comment = json.getInt("id_comment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_follow = json.getInt("id_follow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_notification = json.getInt("id_notification");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_program = json.getInt("id_program");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_poster_alert = json.getInt("id_poster_alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The JSON key is "id_member_sender", not "id_sender".
            id_sender = json.getInt("id_member_sender");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            type_action = json.getInt("type_action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_alert = json.getInt("id_alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_star = json.getInt("id_star");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            text_notif = json.getString("text_notif");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id_thanks = json.getInt("id_thanks");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A value becomes a URL under the star folder, e.g. "x.jpg" turns into serverRoot() +
            // "/star/x.jpg".
            photo_star = json.getString("photo_star");

            if(photo_star != null)
                photo_star = WebServiceManager.serverRoot() + "/" + "star" + "/" + photo_star;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            photo_member_sender = json.getString("photo_member_sender");

            // An empty string or the literal "NULL" means no photo and yields null; anything else
            // becomes serverRoot() + "/member/" + value.
            if(photo_member_sender.equals("") || photo_member_sender.equals("NULL"))
                photo_member_sender = null;
            else
                photo_member_sender = WebServiceManager.serverRoot() + "/" + "member" + "/" + photo_member_sender;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The displayed and read markers are read from keys with a "notification_" prefix.
            displayed = json.getInt("notification_displayed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            read = json.getInt("notification_read");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String date_string = json.getString("date_notification");

            // Expects "yyyy-MM-dd HH:mm:ss" parsed with the French locale; a ParseException is
            // printed and leaves date null.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);

            try {
                date = simpleDateFormat.parse(date_string);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId_alert() {
        return id_alert;
    }

    public int getId_sender() {
        return id_sender;
    }

    public int getId_star() {
        return id_star;
    }

    public int getType_action() {
        return type_action;
    }

    public String getText_notif() {
        return text_notif;
    }

    public int getId_comment() {
        return id_comment;
    }

    public int getId_follow() {
        return id_follow;
    }

    public int getId_poster_alert() {
        return id_poster_alert;
    }

    public int getId_program() {
        return id_program;
    }

    public int getId_thanks() {
        return id_thanks;
    }

    public String getPhoto_member_sender() {
        return photo_member_sender;
    }

    public String getPhoto_star() {
        return photo_star;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setDisplayed(int displayed) {
        this.displayed = displayed;
    }

    public int getRead() {
        return read;
    }

    public int getDisplayed() {
        return displayed;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Compares only the day of year of now and of the date, not the year. The same day gives
     * "HH:mm", one day less gives "Hier", and otherwise a difference up to 300 gives dd/MM/yyyy
     * while a larger one gives "Hier". Example: today day 320, notification day 10, difference
     * 310, so "Hier"; today day 5, notification day 360, difference -355, so the date. The date
     * must be set, since Calendar.setTime throws on null.
     */
    public String getDateString() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        String date_string;

        Calendar today = Calendar.getInstance();
        Calendar notif_date = Calendar.getInstance();
        notif_date.setTime(date);

        if (today.get(Calendar.DAY_OF_YEAR) == notif_date.get(Calendar.DAY_OF_YEAR)) {

            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm",Locale.FRANCE);
            date_string = simpleDateFormat2.format(date);

        }else if((today.get(Calendar.DAY_OF_YEAR) - 1) == notif_date.get(Calendar.DAY_OF_YEAR)) {

            date_string = "Hier";

        }else {

            int dayDifference = today.get(Calendar.DAY_OF_YEAR) - notif_date.get(Calendar.DAY_OF_YEAR);

            if(dayDifference<=300){ //différence de jours : jusqu'à 300, on affiche la date
                date_string = simpleDateFormat.format(date);
            }
            else{
                date_string = "Hier";
            }
        }

        return date_string;
    }

    public int getIdNotification() {
        return id_notification;
    }

    /**
     * Lets callers replace the id read from the JSON after construction.
     */
    public void setIdNotification(int id_notification) {
        this.id_notification = id_notification;
    }

}

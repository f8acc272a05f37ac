/*
 * Turns one flat JSON row of the news feed into an Alert carrying its Star, a Member, a Program
 * and a Media, and classifies the row by a numeric type. The constructor copies prefixed keys from
 * the row into small per-entity JSON objects, builds each entity from them and attaches it to the
 * Alert. getAddedDateText formats the alert's added date relative to today through string
 * resources, and ActuType links each numeric type to a message resource.
 */
package com.dramelio.entities;

import android.content.Context;

import com.dramelio.dramelio.R;
import com.dramelio.webservice.MyJSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Actu extends AbstractEntity {


    private Alert alert;
    private ActuType type;


    public Actu (MyJSONObject json) {
        super(json);

        // The alert is first built from the whole row; its status is then set from "alertStatus".
        alert = Alert.fromJsonArray(json);
        alert.setStatus(json.getInt("alertStatus"));

        // Remplissage de l'étoile
        MyJSONObject starJson = new MyJSONObject();
        // Star keys are renamed, e.g. "pseudo_star" to "pseudo" and "photo_star" to "photo", so
        // Star reads the same names as in its own JSON.
        starJson.put("id_star", json.getString("id_star"));
        starJson.put("pseudo", json.getString("pseudo_star"));
        starJson.put("firstname", json.getString("firstname_star"));
        starJson.put("lastname", json.getString("lastname_star"));
        starJson.put("description", json.getString("description_star"));
        starJson.put("facebook", json.getString("facebook"));
        starJson.put("google", json.getString("google"));
        starJson.put("photo", json.getString("photo_star"));
        starJson.put("sexe", json.getString("sexe"));
        starJson.put("site", json.getString("site"));
        starJson.put("twitter", json.getString("twitter"));

        Star star = new Star(starJson);
        alert.setStar(star);


        // Remplissage du receveur
        MyJSONObject receiverJson = new MyJSONObject();
        // The unsuffixed member keys describe the receiver; for type 2 this user is replaced by
        // the poster below.
        receiverJson.put("id_member", json.getString("id_member"));
        receiverJson.put("pseudo", json.getString("pseudo"));
        receiverJson.put("firstname", json.getString("firstname"));
        receiverJson.put("lastname", json.getString("lastname"));
        receiverJson.put("description", json.getString("description"));
        receiverJson.put("level", json.getString("level"));
        receiverJson.put("photo", json.getString("photo"));

        alert.setUser(new Member(receiverJson));


        // Remplissage de la seconde personne (utilisé pour le cas ActuType.AlertReceived)
        MyJSONObject posterJson = new MyJSONObject();
        // Built for every row but only attached when the type is 2.
        posterJson.put("id_member", json.getString("id_member_poster"));
        posterJson.put("pseudo", json.getString("pseudo_poster"));
        posterJson.put("firstname", json.getString("firstname_poster"));
        posterJson.put("lastname", json.getString("lastname_poster"));
        posterJson.put("description", json.getString("description_poster"));
        posterJson.put("level", json.getString("level_poster"));
        posterJson.put("photo", json.getString("photo_poster"));


        MyJSONObject programJson = new MyJSONObject();
        // Program data arrives with a "FanProgram" prefix, e.g. "FanProgramId" becomes
        // "id_program".
        programJson.put("id_program", json.getString("FanProgramId"));
        programJson.put("name", json.getString("FanProgramName"));
        programJson.put("site", json.getString("FanProgramSite"));
        programJson.put("facebook", json.getString("FanProgramFacebook"));
        programJson.put("twitter", json.getString("FanProgramTwitter"));
        programJson.put("days", json.getString("FanProgramDays"));
        programJson.put("start", json.getString("FanProgramStart"));
        programJson.put("end", json.getString("FanProgramEnd"));
        programJson.put("host", json.getString("FanProgramHost"));

        Program program = new Program(programJson);
        alert.setProgram(program);


        MyJSONObject mediaJson = new MyJSONObject();
        mediaJson.put("logo", json.getString("FanMediaLogo"));
        mediaJson.put("name", json.getString("FanMediaName"));

        Media media = new Media(mediaJson);
        // The program must already be set on the alert, because the media is attached through
        // alert.getProgram().
        alert.getProgram().setMedia(media);

        String str_type = json.getString("type");

        // Integer.parseInt throws NumberFormatException for a non-numeric type; a number outside 1
        // to 5 matches no case and leaves type null. These numbers mirror the ActuType ids, so a
        // new type needs both places.
        if(str_type != null) {
            int type = Integer.parseInt(str_type);
            switch (type) {
                case 1:
                    this.type = ActuType.AlertPosted;
                    break;
                case 2:
                    this.type = ActuType.AlertReceived;
                    // For a received alert the member shown is the poster rather than the
                    // receiver.
                    alert.setUser(new Member(posterJson));
                    break;
                case 3:
                    this.type = ActuType.Follow;
                    break;
                case 4:
                    this.type = ActuType.Fan;
                    break;
                case 5:
                    this.type = ActuType.Level;
                    break;
            }
        }
    }

    public Alert getAlert() {
        return alert;
    }

    public ActuType getType() {
        return type;
    }


    /**
     * Returns "---" without a date; otherwise the HH:mm time for today, the yesterday resource
     * filled with that time, or the other-day resource filled with the dd/MM/yyyy day. Days are
     * compared as formatted dd/MM/yyyy strings, so the year counts too: an alert added yesterday
     * at 21:40 gives the yesterday text with "21:40".
     */
    public String getAddedDateText(Context context) {

        String txtTime;

        if(this.alert.getAdded_date() == null) {
            txtTime = "---";
        }
        else {

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Date today = new Date();
            Calendar yesterday = Calendar.getInstance();

            // Stepping back one calendar day crosses month and year boundaries correctly.
            yesterday.add(Calendar.DATE, -1);

            txtTime = new SimpleDateFormat("HH:mm").format(this.alert.getAdded_date().getTime());
            String txtDay = df.format(this.alert.getAdded_date().getTime());

            if(!df.format(today).equals(df.format(this.alert.getAdded_date().getTime()))) {

                if(df.format(yesterday.getTime()).equals(df.format(this.alert.getAdded_date().getTime()))) {
                    String strTxtTime = context.getResources().getString(R.string.actu_text_date_yesterday);
                    txtTime = String.format(strTxtTime, txtTime);
                } else {
                    String strTxtTime = context.getResources().getString(R.string.actu_text_date_another_day);
                    txtTime = String.format(strTxtTime, txtDay);
                }
            }
        }

        return txtTime;

    }

    /**
     * Each constant pairs the number used by the constructor's switch with a string resource for
     * its message.
     */
    public enum ActuType {

        AlertPosted(1, R.string.actu_text_alert_friend),
        AlertReceived(2, R.string.actu_text_alert_received),
        Follow(3, R.string.actu_text_follow),
        Fan(4, R.string.actu_text_fan),
        Level(5, R.string.actu_text_level);

        private int id;
        private int resMessage;

        private ActuType(int id, int resMessage)
        {
            this.id = id;
            this.resMessage = resMessage;
        }

        public int getId()
        {
            return this.id;
        }

        /**
         * Needs a Context to resolve the resource for the current configuration.
         */
        public String getMessage(Context context)
        {
            return context.getResources().getString(resMessage);
        }

    }

}

/*
 * Turns a web-service reply into program entries. programListFromJSON walks the "programs" array,
 * copies each element into a MyJSONObject and hands it to the constructor. The constructor copies
 * the fields, turns a relative logo into a server URL and collects the attendees already alerted.
 * It then starts a request for the same program, and the reply to that request fills id_media
 * later. Until that reply comes back with an OK status, id_media reads 0.
 */
package com.dramelio.entities;

import com.dramelio.utils.Log;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceManager;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceProgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingProgram {
    private int id_program;
    private int id_media;
    private String name_program;
    private String description_program;
    private String logo_program;
    private String alpha_id_program;
    /**
     * Kept as the raw string from the reply; getNb_missing_alerts parses it on each call.
     */
    private String nb_missing_alerts;
    private String date_next_program;
    private String datetime_next_program;
    /**
     * Built fresh in the constructor, so it is non-null unless a caller passes null to the setter.
     */
    private List<Attendees> attendees_already_alerted;

    /**
     * Holds one attendee's id and name, read from the "id_star" and "name_star" keys of an array
     * element.
     */
    private class Attendees {
        private int id;
        private String name;

        public Attendees(int id, String name) {
            setId(id);
            setName(name);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public MissingProgram(MyJSONObject program) {
        this.id_program = program.getInt("id_program");
        this.name_program = program.getString("name_program");
        this.description_program = program.getString("description_program");

        // For example, "abc.png" becomes serverRoot() + "/program/abc.png"; no extension is added
        // here, and empty values or values starting with "http" are kept as they are.
        this.logo_program = program.getString("logo");
        if (logo_program != null && logo_program.length() > 0 && !logo_program.startsWith("http")) {
            logo_program = WebServiceManager.serverRoot() + "/program/" + logo_program;
        }

        this.alpha_id_program = program.getString("alpha_id_program");
        this.nb_missing_alerts = program.getString("nb_missing_alerts");
        this.date_next_program = program.getString("date_next_program");
        this.datetime_next_program = program.getString("datetime_next_program");

        this.attendees_already_alerted = new ArrayList<>();
        JSONArray array = program.getJSONArray("attendees_already_alerted");
        // The null test in the loop guard makes a missing "attendees_already_alerted" key give an
        // empty list.
        for(int i = 0; array != null && i < array.length(); i++){
            // An element whose "id_star" or "name_star" cannot be read is logged and skipped;
            // later elements are still read.
            try {
                JSONObject obj = array.getJSONObject(i);
                int id_star = obj.getInt("id_star");
                String name_star = obj.getString("name_star");
                this.attendees_already_alerted.add(new Attendees(id_star, name_star));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Charge le programme pour récupérer son id_media
        WebServiceAsyncTask task = new WebServiceAsyncTask(new WebServiceDelegate() {

            @Override
            public void showProgressDialog() {}

            @Override
            public void hideProgressDialog() {}

            @Override
            public void receive(WebServiceResult result) {
                // Only an OK reply sets id_media; on any other status it keeps its current value.
                if(result.isStatusOK()){
                    MyJSONObject query = result.getQuery();
                    MissingProgram.this.id_media = query.getInt("id_media");
                }

            }

        }, WebServiceProgram.getProgram(this.id_program));
        // Runs during construction, so each MissingProgram built, including each one made by
        // programListFromJSON, starts its own request.
        task.execute();
    }

    /**
     * Returns an empty list without touching the delegate when query or its "programs" array is
     * null; otherwise it reports the array length to the delegate before building any entry.
     */
    public static List<MissingProgram> programListFromJSON(MyJSONObject query, final WebServiceListDelegate delegate) {
        final List<MissingProgram> list = new ArrayList<MissingProgram>();
        if (query == null || query.getJSONArray("programs") == null) {
            return list;
        }
        int nbResult = query.getJSONArray("programs").length();
        delegate.setNumberOfResults(nbResult);

        final JSONArray programs = query.getJSONArray("programs");
        // Each element is copied through its JSON text because the constructor takes a
        // MyJSONObject; an element that fails to parse is skipped, so the list can be shorter than
        // the count already given to setNumberOfResults.
        for (int index = 0; index < programs.length(); index++) {
            MyJSONObject program = null;
            try {
                JSONObject obj = (JSONObject) programs.get(index);
                String objString = obj.toString();
                Log.d("programs", objString);
                program = new MyJSONObject(objString);
            } catch (JSONException e) {
            }
            if (program != null) {
                list.add(new MissingProgram(program));
            }
        }

        return list;
    }

    public int getId_program() {
        return id_program;
    }

    public void setId_program(int id_program) {
        this.id_program = id_program;
    }

    public String getName_program() {
        return name_program;
    }

    public void setName_program(String name_program) {
        this.name_program = name_program;
    }

    public String getDescription_program() {
        return description_program;
    }

    public void setDescription_program(String description_program) {
        this.description_program = description_program;
    }

    public int getId_media() {
        return id_media;
    }

    public void setId_media(int id_media) {
        this.id_media = id_media;
    }

    public String getLogo_program() {
        return logo_program;
    }

    public void setLogo_program(String logo_program) {
        this.logo_program = logo_program;
    }

    public String getAlpha_id_program() {
        return alpha_id_program;
    }

    public void setAlpha_id_program(String alpha_id_program) {
        this.alpha_id_program = alpha_id_program;
    }

    /**
     * A null or non-numeric stored value makes Integer.valueOf throw NumberFormatException.
     */
    public int getNb_missing_alerts() {
        return Integer.valueOf(nb_missing_alerts);
    }

    public void setNb_missing_alerts(String nb_missing_alerts) {
        this.nb_missing_alerts = nb_missing_alerts;
    }

    public String getDate_next_program() {
        return date_next_program;
    }

    public void setDate_next_program(String date_next_program) {
        this.date_next_program = date_next_program;
    }

    public String getDatetime_next_program() {
        return datetime_next_program;
    }

    public void setDatetime_next_program(String datetime_next_program) {
        this.datetime_next_program = datetime_next_program;
    }

    public List<Attendees> getAttendees_already_alerted() {
        return attendees_already_alerted;
    }

    public void setAttendees_already_alerted(List<Attendees> attendees_already_alerted) {
        this.attendees_already_alerted = attendees_already_alerted;
    }

    /**
     * Separates names with ", " and ends with "."; for example, names A and B give "A, B.", a
     * single name A gives "A.", and no attendees give "".
     */
    public String getStringAttendees() {
        String attendees_string = "";
        for (int i = 0; i < this.attendees_already_alerted.size(); i++) {
            if (i != this.attendees_already_alerted.size() - 1) {
                attendees_string += this.attendees_already_alerted.get(i).getName() + ", ";
            } else {
                attendees_string += this.attendees_already_alerted.get(i).getName() + ".";
            }
        }
        return attendees_string;
    }

    /**
     * Gives the same names in list order, without separators or a final period.
     */
    public List<String> getAttendeesName() {
        List<String> out = new ArrayList<String>();
        for (Attendees attendees : this.attendees_already_alerted) {
            out.add(attendees.getName());
        }
        return out;
    }
}

/*
 * Holds the fields of one pushed alert: strings that default to "", an alert type and a summary
 * flag. The JSONObject constructor reads each string key in its own try, so a missing key leaves
 * only that field at "" while the rest still load. addAps later overwrites most of these fields
 * from a JSON string.
 */
package com.dramelio.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifAlert {
	public String a = "";
	public String alert = "";
	public String idAlert = "";
	public String idMember = "";
	public String badge = "";
	public String sound = "";
	public String title = "";
	boolean is_summary = false;
	int alert_type = 0;
	
	public NotifAlert() {
		
	}
	
	public NotifAlert(JSONObject custom) { 
		
		try {
			idAlert  = custom.getString("idAlert");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			idMember  =  custom.getString("idMember");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			alert = custom.getString("alert");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			a = custom.getString("a");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			badge = custom.getString("badge");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			sound = custom.getString("sound");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			title = custom.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optInt and optBoolean give 0 and false when the key is absent or unreadable, so these
		// two lines need no try.
		alert_type = custom.optInt("alert_type");
		is_summary = custom.optBoolean("is_summary");
	}
	
	public void setA(String a) {
		this.a = a;
	}
	
	public String getA() {
		return this.a;
	}
	
	public void setAlert(String alert) {
		this.alert = alert;
	}
	
	public String getAlert() {
		return this.alert;
	}
	
	public void setBadge(String badge) {
		this.badge = badge;
	}
	
	public String getBadge() {
		return this.badge;
	}
	
	public void setIdAlert(String idAlert) {
		this.idAlert = idAlert;
	}
	
	public String getIdAlert() {
		return this.idAlert;
	}
	
	public void setSound(String sound) {
		this.sound = sound;
	}
	
	public String getSound() {
		return this.sound;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}
	public String getIdMember() {
		return idMember;
	}
	public void setIdMember(String idMember) {
		this.idMember = idMember;
	}
	public int getAlert_type() {
		return alert_type;
	}

	public void setAlert_type(int alert_type) {
		this.alert_type = alert_type;
	}
	public boolean is_summary() {
		return is_summary;
	}

	public void setIs_summary(boolean is_summary) {
		this.is_summary = is_summary;
	}
	/**
	 * Parses custom first, so text that is not valid JSON is logged and leaves every field
	 * unchanged. Once it parses, each absent key resets its field to "", 0 or false, while alert
	 * and title are never touched here.
	 */
	public void addAps(String custom) {
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(custom);
			idAlert = jsonobj.optString("idAlert");
			idMember = jsonobj.optString("idMember");
			a = jsonobj.optString("a");
			badge = jsonobj.optString("badge");
			sound = jsonobj.optString("sound");
			alert_type = jsonobj.optInt("alert_type");
			is_summary = jsonobj.optBoolean("is_summary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

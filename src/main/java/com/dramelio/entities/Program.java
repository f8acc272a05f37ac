/*
 * Holds one broadcast program built from a web-service JSON object. It is built either directly by
 * the constructor or, for alert payloads, by getFromAlert, which parses a nested program and then
 * overrides a few fields from the alert itself. Display helpers turn the stored fields into text
 * and URLs: getDescription writes a French sentence from host, media, day digits and start time,
 * and getPhoto picks the program logo or the media logo. The two time overloads apply an "HHhMM"
 * or "HH:MM" string to a caller's Calendar. Several getters return the literal text "null" for
 * unset fields, and getPhoto relies on that marker.
 */
package com.dramelio.entities;

import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class Program extends AbstractEntity {

	private Date startDate;

	private String idProgram;

	private String description;

	private String name;
	
	private String website;
	
	private String facebook;
	
	private String twitter;
	
	private String googlePlus;

	private String days;

	private String startTime;

	private String endTime;

	private String host;

	private String logo;

	private String isFan;

	private Integer nbFans;

	private Media media;

	public Program() {
	}

	/**
	 * Reads every scalar field straight from the JSON keys. The "media" value is itself a JSON
	 * string that is parsed again into a Media; a JSONException there is swallowed, so the program
	 * is still built with media left null.
	 */
	public Program(MyJSONObject jsonObject) {
		super(jsonObject);
		
		this.idProgram = jsonObject.getString("id_program");
		this.description = jsonObject.getString("description");
		this.name = jsonObject.getString("name");
		this.website = jsonObject.getString("site");
		this.facebook = jsonObject.getString("facebook");
		this.twitter = jsonObject.getString("twitter");
		this.googlePlus = jsonObject.getString("google");
		this.days = jsonObject.getString("days");
		this.startTime = jsonObject.getString("start");
		this.endTime = jsonObject.getString("end");
		this.host = jsonObject.getString("host");
		this.logo = jsonObject.getString("logo");
		this.isFan = jsonObject.getString("isFan");
		this.nbFans = jsonObject.getInt("nb_fans");
		try {
			String mediaJson = jsonObject.getString("media");
			if (mediaJson != null) {
				MyJSONObject mediaObj = new MyJSONObject(mediaJson);
				if (mediaObj != null) {
					media = new Media(mediaObj);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Starts from an empty Program, so a missing or unparsable "programAlert" payload, whose
	 * exception is swallowed, still yields an object. The five assignments below run after that
	 * parse, so the alert's own top-level keys win over whatever the nested program held.
	 */
	public static Program getFromAlert(MyJSONObject jsonObject) {
		Program program = new Program();

		try{
			MyJSONObject jsonProgram = new MyJSONObject(jsonObject
					.getString("programAlert"));
			program = (new Program(jsonProgram));
		}
		catch(Exception e){

		}


		program.name = jsonObject
				.getString("program");
		program.idProgram = jsonObject
				.getString("id_program");
		program.twitter = jsonObject
				.getString("twitterProgram");
		program.startTime = jsonObject.getString("startProgram");
		program.endTime = jsonObject.getString("endProgram");
		
		return program;
	}

	/**
	 * Returns the text "null", not a Java null, when unset; getName and getLogo use the same
	 * marker.
	 */
	public String getIdProgram() {
		return idProgram == null ? "null" : idProgram;
	}

	public void setIdProgram(String idProgram) {
		this.idProgram = idProgram;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	/**
	 * Builds the text from host, media, days and startTime; the description field set by the
	 * constructor is not read here. Days are a string of day digits: three exact patterns get a
	 * fixed phrase and anything else is spelled out day by day. For days "2" the split gives two
	 * elements, so " le" and one day are added with no separator, and the sentence ends with "à "
	 * plus startTime.
	 */
	public String getDescription() {

		String desc = "Emission animée par " + this.host;

		if (this.media != null)
			desc += " diffusée sur " + this.media.getName();
		if (this.getDays().equals("1234567")) {
			desc += " tous les jours ";
		} else if (this.getDays().equals("12345")) {
			desc += " en semaine ";
		} else if (this.getDays().equals("67")) {
			desc += " le week-end ";
		} else {
			// Element 0 is a placeholder and the loop starts at 1, so every day digit is rendered,
			// whichever way split("") answers. With four elements, element 1 is followed by ",",
			// element 2 by "et" and element 3 by nothing.
			String[] charArray = (" " + this.getDays()).split("(?!^)");
			if (charArray.length > 1) {
				desc += " le";
			}
			for (int i = 1; i < charArray.length; i++) {
				desc += " " + Days.getLocalizableDay(charArray[i]) + " ";
				if (charArray.length > 2 && i < charArray.length - 2) {
					desc += ",";
				} else if (charArray.length > 2 && i == charArray.length - 2) {
					desc += "et";
				}
			}
		}

		desc += "à " + this.startTime;

		return desc;
	}

	public String getShortDescription() {
		return this.startTime + " - " + this.host;
	}

	/**
	 * Only the exact strings "6", "67" and "7" count, so "567" or "1234567" return false.
	 */
	public boolean isWeekend() {
		return this.getDays().equals("6") || this.getDays().equals("67") || this.getDays().equals("7");
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name == null ? "null" : name;
	}

	public void setName(String name) {
		this.name = name;
	}
		
	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getGooglePlus() {
		return googlePlus;
	}

	public void setGooglePlus(String googlePlus) {
		this.googlePlus = googlePlus;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	/**
	 * Treats both null and the text "null" as unset. It then formats startDate as HH:mm in the
	 * French locale, or returns an empty string when there is no startDate either.
	 */
	public String getStartTime() {
		if (startTime == null || startTime.equals("null")) {
			if (getStartDate() != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm",
						Locale.FRANCE);
				return dateFormat.format(getStartDate());
			}
			return "";
		}
		return startTime;
	}
	
	/**
	 * Reads the startTime field directly, so the startDate fallback of getStartTime() does not
	 * apply here.
	 */
	public Calendar getStartTime(Calendar date){
		return setDateFromTime(date, this.startTime);
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public String getEndTime() {
		return endTime;
	}
	public Calendar getEndTime(Calendar date){
		return setDateFromTime(date, this.endTime);
	}

	public boolean isFan() {
		return isFan.equals("1");
	}

	public String getLogo() {
		return logo == null ? "null" : logo;
	}

	/**
	 * Sets hour and minute on the given Calendar and returns that same instance, leaving its other
	 * fields as they were. "20h30" splits on "h" into two parts, giving 20 and 30; "20:30" yields
	 * one part on "h" and so is split again on ":". Anything that does not give exactly two parts,
	 * such as "20h", returns null instead of the Calendar.
	 */
	private static Calendar setDateFromTime(Calendar date,String time) {
		
		String[] split = time.toLowerCase(Locale.getDefault()).split("h");
		if(split.length != 2 ){
			split = time.toLowerCase(Locale.getDefault()).split(":");
		}
		if(split.length != 2){
			date = null;
		}
		else{
			date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
			date.set(Calendar.MINUTE, Integer.parseInt(split[1]));
		}
		
		return date;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPhoto() {
		// Any logo containing "null", including an unset one, falls back to the media logo, or to
		// null when there is no media either.
		return (getLogo().contains("null")) ? (media == null ? null : media.getLogo())
				: createLogoURL(this.logo);
	}

	public Integer getNbFans() {
		return nbFans;
	}

	public void setNbFans(Integer nbFans) {
		this.nbFans = nbFans;
	}

	/**
	 * Null or empty logos give null; otherwise "abc.png" becomes the server root plus
	 * "/program/abc.png".
	 */
	private static String createLogoURL(String logo) {
		return logo != null && logo.length() > 0 ? WebServiceManager.serverRoot()
				+ "/program/" + logo : null;
	}
}

/*
 * Holds one verbatim record as plain string fields read from a web-service JSON object, and builds
 * lists of them from a result's "verbatim" array. The static factory reports the array length to
 * the list delegate, then converts each array element into a MyJSONObject and passes it to the
 * copying constructor. That constructor also turns a relative star_photo value into a full address
 * under the server root.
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

public class Verbatim {

	/**
	 * Every field is a String, set only by the JSON constructor or by the setters; the no-argument
	 * constructor leaves them all null.
	 */
	private String content, date_added, firstname, lastname, pseudo, id_member,
			id_alert, alert_date, namemedia, nameprogram, alpha_id, title, star_photo, text_alert;

	public Verbatim() {

	}

	public Verbatim(MyJSONObject jsonObject) {
		this.content = jsonObject.getString("content");
		this.date_added = jsonObject.getString("date_added");
		this.firstname = jsonObject.getString("firstname");
		this.lastname = jsonObject.getString("lastname");
		this.pseudo = jsonObject.getString("pseudo");
		this.id_member = jsonObject.getString("id_member");
		this.id_alert = jsonObject.getString("id_alert");
		this.alert_date = jsonObject.getString("alert_date");
		this.namemedia = jsonObject.getString("namemedia");
		this.nameprogram = jsonObject.getString("nameprogram");
		this.alpha_id = jsonObject.getString("alpha_id");
		this.title = jsonObject.getString("title");
		this.star_photo = jsonObject.getString("star_photo");
		this.text_alert = jsonObject.getString("text_alert");
		// Null, empty, or "http"-prefixed values are kept as they are. Other values get a prefix,
		// so "x12" becomes serverRoot + "/star/x12.jpg" and "x12.png" becomes serverRoot +
		// "/star/x12.png".
		if (this.star_photo != null && this.star_photo.length() > 0 && !this.star_photo.startsWith("http")) {
			this.star_photo = WebServiceManager.serverRoot() + "/star/" + this.star_photo;
			// ".jpg" is appended only when the file name, after the last "/", has no dot.
			if (this.star_photo.lastIndexOf(".") < this.star_photo.lastIndexOf("/"))
				this.star_photo += ".jpg";
		}
	}

	public String getStar_photo() {
		return star_photo;
	}

	public void setStar_photo(String star_photo) {
		this.star_photo = star_photo;
	}

	/**
	 * Creation de liste de verbatim depuis les résultat de la base
	 */
	public static List<Verbatim> verbatimListFromJSON(MyJSONObject result, WebServiceListDelegate listDelegate) {
		List<Verbatim> listVerbatim = new ArrayList<Verbatim>();
		// When result is null or has no "verbatim" array, an empty list is returned and
		// setNumberOfResults is never called.
		if (result != null && result.getJSONArray("verbatim") != null) {

			int nbResult = result.getJSONArray("verbatim").length();
			// The count is the raw array length, taken before any element is skipped, so it can be
			// larger than the size of the returned list.
			listDelegate.setNumberOfResults(nbResult);

			JSONArray listIntervenants = result.getJSONArray("verbatim");

			for (int index = 0; index < listIntervenants.length(); index++) {

				MyJSONObject intervenant = null;

				try {
					// Each element is written back to text and parsed again as a MyJSONObject,
					// because the Verbatim constructor only accepts that type.
					JSONObject obj = (JSONObject) listIntervenants.get(index);
					String objString = obj.toString();

					Log.d("verbatim", objString);
					intervenant = new MyJSONObject(objString);

				} catch (JSONException e) {

				}

				// A JSONException in the try above leaves intervenant null, so that element is
				// dropped and the others keep their order.
				if (intervenant != null) {
					listVerbatim.add(new Verbatim(intervenant));
				}
			}
		}
		return listVerbatim;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate_added() {
		return date_added;
	}

	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public String getId_member() {
		return id_member;
	}

	public void setId_member(String id_member) {
		this.id_member = id_member;
	}

	public String getId_alert() {
		return id_alert;
	}

	public void setId_alert(String id_alert) {
		this.id_alert = id_alert;
	}

	public String getAlert_date() {
		return alert_date;
	}

	public void setAlert_date(String alert_date) {
		this.alert_date = alert_date;
	}

	public String getNamemedia() {
		return namemedia;
	}

	public void setNamemedia(String namemedia) {
		this.namemedia = namemedia;
	}

	public String getNameprogram() {
		return nameprogram;
	}

	public void setNameprogram(String nameprogram) {
		this.nameprogram = nameprogram;
	}

	public String getAlpha_id() {
		return alpha_id;
	}

	public void setAlpha_id(String alpha_id) {
		this.alpha_id = alpha_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText_alert() {
		return text_alert;
	}

	public void setText_alert(String text_alert) {
		this.text_alert = text_alert;
	}


}

package com.dramelio.entities;

import com.dramelio.utils.StringUtils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceManager;

/**
 * A star (personality) as sent by the server: id_star, pseudo, firstname, lastname,
 * description, category ("1".."11"), photo, sexe, site, facebook, twitter, wikipedia, ...
 */
public class Star extends AbstractEntity {

	private String idStar;
	private String fullName;
	private String photo;
	private String sexe;
	private boolean alive = true;
	private Category category;
	private String description;
	private String facebook;
	private String twitter;
	private String website;
	private String wikipedia;

	public Star() {
		super();
	}

	/**
	 * The display name is the pseudo when set, else "firstname lastname", else "name". A bare
	 * photo name becomes serverRoot() + "/star/" + photo + ".jpg" (".jpg" only when the name has
	 * no "jpg"); absolute URLs are kept. The link fields read "" when absent.
	 */
	public Star(MyJSONObject json) {
		super(json);
		idStar = json.getString("id_star");

		String pseudo = json.getString("pseudo");
		if (StringUtils.isNotNull(pseudo)) {
			fullName = pseudo;
		} else {
			String firstname = json.getString("firstname");
			String lastname = json.getString("lastname");
			fullName = ((StringUtils.isNotNull(firstname) ? firstname : "") + " "
					+ (StringUtils.isNotNull(lastname) ? lastname : "")).trim();
			if (fullName.length() == 0) {
				fullName = json.getString("name");
			}
		}

		photo = json.getString("photo");
		if (StringUtils.isNotNull(photo) && !photo.startsWith("http")) {
			photo = WebServiceManager.serverRoot() + "/star/" + photo;
			if (!photo.contains("jpg")) {
				photo += ".jpg";
			}
		} else if (!StringUtils.isNotNull(photo)) {
			photo = null;
		}

		description = json.getString("description");
		sexe = json.getString("sexe");
		category = Category.getCategoryById(json.getString("category"));
		facebook = json.optString("facebook");
		twitter = json.optString("twitter");
		website = json.optString("site");
		wikipedia = json.optString("wikipedia");

		// A star is alive unless the server says otherwise ("alive" "0" or "dead" "1").
		alive = !"0".equals(json.getString("alive")) && !"1".equals(json.getString("dead"));
	}

	/**
	 * Builds the star of an alert from the alert-level keys id_star, name_star, photo_star and
	 * sexe. The description is kept in the star format, so getStringForExtra can be parsed again
	 * by Star(MyJSONObject).
	 */
	public static Star getFromAlert(MyJSONObject o) {
		MyJSONObject json = new MyJSONObject();
		json.put("id_star", o.getString("id_star"));
		json.put("name", o.getString("name_star"));
		json.put("photo", o.getString("photo_star"));
		json.put("sexe", o.getString("sexe"));
		return new Star(json);
	}

	public String getIdStar() {
		return idStar;
	}

	public void setIdStar(String idStar) {
		this.idStar = idStar;
	}

	public String getFullname() {
		return fullName;
	}

	public String getFullName() {
		return getFullname();
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSexe() {
		return sexe;
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Null when the server sent no category or one outside "1".."11".
	 */
	public Category getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getWebsite() {
		return website;
	}

	public String getWikipedia() {
		return wikipedia;
	}
}

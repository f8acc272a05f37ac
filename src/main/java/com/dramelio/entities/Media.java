package com.dramelio.entities;

import com.dramelio.utils.StringUtils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A media (TV channel, radio, web site) as sent by the server: id_media, name, logo, type and,
 * for getMediaWithProgram, its programs.
 */
public class Media extends AbstractEntity {

	private String idMedia;
	private String name;
	private String logo;
	private String photo;
	private MediaType type;
	private String typeAlert;
	private List<Program> programs = new ArrayList<Program>();

	public Media() {
		super();
	}

	public Media(MyJSONObject json) {
		super(json);
		idMedia = json.getString("id_media");
		name = json.getString("name");
		logo = json.getString("logo");
		type = MediaType.getById(json.getString("type"));

		JSONArray array = json.getJSONArray("programs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Elements that are not objects are skipped.
				try {
					programs.add(new Program(new MyJSONObject(array.getJSONObject(i).toString())));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the media of an alert from the alert-level keys id_media, media (or name_media),
	 * logo_media (or photo_media) and type_media. Without type_media the type follows the alert
	 * type: 10 TV, 11 radio, 12 web, 13 radio and TV. The photo is left to the Alert.
	 */
	public static Media getFromAlert(MyJSONObject o) {
		MyJSONObject json = new MyJSONObject();
		json.put("id_media", o.getString("id_media"));
		String name = o.getString("media");
		if (!StringUtils.isNotNull(name)) {
			name = o.getString("name_media");
		}
		json.put("name", name);
		String logo = o.getString("logo_media");
		if (!StringUtils.isNotNull(logo)) {
			logo = o.getString("photo_media");
		}
		if (StringUtils.isNotNull(logo)) {
			json.put("logo", logo);
		}
		String type = o.getString("type_media");
		if (MediaType.getById(type) == null) {
			switch (o.optInt("alert_type", -1)) {
				case Alert.TYPE_MEDIA_TV:
					type = MediaType.TV.getId();
					break;
				case Alert.TYPE_MEDIA_RADIO:
					type = MediaType.Radio.getId();
					break;
				case Alert.TYPE_MEDIA_WEB:
					type = MediaType.WEB.getId();
					break;
				case Alert.TYPE_MEDIA_MULTI:
					type = MediaType.RADIOTV.getId();
					break;
				default:
					type = null;
					break;
			}
		}
		json.put("type", type);
		return new Media(json);
	}

	public String getIdMedia() {
		return idMedia;
	}

	public void setIdMedia(String idMedia) {
		this.idMedia = idMedia;
	}

	public String getName() {
		return name;
	}

	/**
	 * The logo URL: serverRoot() + "/media/" + logo, or "/place/" once setTypeAlert gave a
	 * newspaper or social call type. Absolute URLs are kept. Without a logo, the photo (set by
	 * Alert) is returned.
	 */
	public String getLogo() {
		if (!StringUtils.isNotNull(logo)) {
			return photo;
		}
		if (logo.startsWith("http")) {
			return logo;
		}
		String folder = (Alert.NEWSPAPER.equals(typeAlert) || Alert.SOCIAL.equals(typeAlert)) ? "place" : "media";
		return WebServiceManager.serverRoot() + "/" + folder + "/" + logo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * The name, which is what the ArrayAdapter of AlertMediaListFragment shows in each row.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Empty when the server sent no programs.
	 */
	public List<Program> getPrograms() {
		return programs;
	}

	/**
	 * Null when the server sent no known type.
	 */
	public MediaType getType() {
		return type;
	}

	/**
	 * The call type of the alert showing this media (Alert.MEDIA, NEWSPAPER, ...), used by getLogo.
	 */
	public void setTypeAlert(String typeAlert) {
		this.typeAlert = typeAlert;
	}

	/**
	 * id is the server's media type, sent as "type". The ordinal is stored in preferences by
	 * AlantenneFragment, so keep this order (it matches the ids).
	 */
	public enum MediaType implements BasicEnum {

		Radio("0", "Radio"),
		TV("1", "TV"),
		WEB("2", "Web"),
		RADIOTV("3", "Radio et TV");

		private String id;
		private String libelle;

		MediaType(String id, String libelle) {
			this.id = id;
			this.libelle = libelle;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getLibelle() {
			return libelle;
		}

		/**
		 * Null when no type has this id, including a null id.
		 */
		public static MediaType getById(String id) {
			for (MediaType t : values()) {
				if (t.id.equals(id)) {
					return t;
				}
			}
			return null;
		}

		/**
		 * Returns the server id, as Category does, so a suggestion form sends the id.
		 */
		@Override
		public String toString() {
			return id;
		}
	}
}

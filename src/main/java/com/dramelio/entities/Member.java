package com.dramelio.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderMember;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceManager;

import org.json.JSONObject;

/**
 * L'équivalent d'un utilisateur de l'application.
 * 
 * @see AbstractEntity
 */
public class Member extends AbstractEntity implements Cloneable,Parcelable{

	/**
	 * Rebuilds a Member through the Parcel constructor, which must read fields in the exact order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
	
	private int idMember;
	private String pseudo;
	private String email;
	private String description;
	private String lastname;
	private String firstname;
	private String birthday;
	private String phone;
	private String sexe;
	private String city;
	private String photo;
	/**
	 * Null when the server sends no level, or a value other than "1" to "4".
	 */
	private Level level;
	private String credit;
	private String status;

	/**
	 * Only 1 means pro; see isPro().
	 */
	private int pro;

	public void setPro(int pro) {
		this.pro = pro;
	}

	public Member() {}


	/**
	 * Instancie le membre depuis un objet JSON, éventuellement encapsulé sous la clé "user".
	 * 
	 * @param labels
	 */
	public Member(MyJSONObject labels) {
		super(labels);
		// If getJSONObject gives null for "user", the fields are read from labels itself.
		MyJSONObject mem = labels.getJSONObject("user");
		if(mem == null) mem = labels;

		idMember = mem.getInt("id_member");
		pseudo = mem.getString("pseudo");
		// Some responses carry the name under "pseudo_member" instead.
		if (pseudo == null) pseudo = mem.getString("pseudo_member");
		email = mem.getString("email");
		description = mem.getString("description");
		lastname = mem.getString("lastname");
		firstname = mem.getString("firstname");
		birthday = mem.getString("birthday");
		phone = mem.getString("phone");
		sexe = mem.getString("sexe"); 
		city = mem.getString("city");
		text = mem.getString("text_member");
		date_first_alert = mem.getString("date_alert_member"); 
		pro = mem.getInt("pro");

		photo = mem.getString("photo");
		if(photo == null) photo = mem.getString("photo_member");
		// A bare file name becomes an absolute URL, e.g. "42.png" gives serverRoot() +
		// "/member/42.png", and "42" gives ".../member/42.jpg". Values already starting with
		// "http", and empty values, are kept as they are.
		if(photo != null && photo.length() > 0 && !photo.startsWith("http")) {
			photo = WebServiceManager.serverRoot()+"/member/"+photo;
			if(photo.lastIndexOf(".") < photo.lastIndexOf("/")) {
				photo+=".jpg";
			}
		}



		String levelStr = mem.getString("level");
		level = Level.getLevelFromString(levelStr);

		credit = mem.getString("credit");
		status = mem.getString("status");

		String strFriend = mem.getString("isFriend");
		// Only the exact text "1" marks a friend; any other value, or no key, gives false.
		isFriend = (strFriend == null) ? false : strFriend.equals("1");

		twitter_id = mem.getString("twitter_id");
		facebook_id = mem.getString("facebook_id");

		// Counters are read from the outer labels, not from the "user" object. A missing or
		// non-numeric value leaves the counter at 0.
		try {
			nbMember = Integer.parseInt(labels.getString("nb_member"));
		} catch (Exception e) {}
		try {
			// nb_star and nb_programs are summed, e.g. "3" and "2" give 5. If either one fails to
			// parse, nbStar stays 0.
			nbStar = Integer.parseInt(labels.getString("nb_star")) + Integer.parseInt(labels.getString("nb_programs"));
		} catch (Exception e) {}
		try {
			nbAlertPost = Integer.parseInt(labels.getString("nb_alert_post"));
		} catch (Exception e) {}
		// This runs after nb_alert_post, so number_alert wins when both parse. When it fails, the
		// nb_alert_post value stays.
		try {
			nbAlertPost = Integer.parseInt(labels.getString("number_alert"));
		} catch (Exception e) {}
		try {
			nbAlertReceive = Integer.parseInt(labels.getString("nb_alert_receive"));
		} catch (Exception e) {}
	}

	public Member(JSONObject labels) {
		// All profile keys share one try. With org.json the first missing key throws, and every
		// later field keeps its default, e.g. no "birthday" leaves phone through facebook_id
		// unset.
		try {
			idMember = labels.getInt("id_member");
			pseudo = labels.getString("pseudo");
			email = labels.getString("email");
			description = labels.getString("description");
			lastname = labels.getString("lastname");
			firstname = labels.getString("firstname");
			birthday = labels.getString("birthday");
			phone = labels.getString("phone");
			city = labels.getString("city");
			sexe = labels.getString("sexe");
			photo = labels.getString("photo");
			pro = labels.getInt("pro");

			String levelStr = labels.getString("level");
			level = Level.getLevelFromString(levelStr);

			credit = labels.getString("credit");
			status = labels.getString("status");

			String strFriend = labels.getString("isFriend");
			isFriend = (strFriend == null) ? false : strFriend.equals("1");

			twitter_id = labels.getString("twitter_id");
			facebook_id = labels.getString("facebook_id");

		} catch (Exception e) {}

		// Each counter has its own try, so one missing key does not block the others. Unlike the
		// MyJSONObject constructor, nbStar does not add nb_programs.
		try {
			nbMember = labels.getInt("nb_member");
		} catch (Exception e) {}
		try {
			nbStar = labels.getInt("nb_star");
		} catch (Exception e) {}
		try {
			nbAlertPost = labels.getInt("nb_alert_post");
		} catch (Exception e) {}
		try {
			nbAlertReceive = labels.getInt("nb_alert_receive");
		} catch (Exception e) {}
	}

	/**
	 * Retourne la ville du membre.
	 */
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Génère un membre depuis une alerte. En passant un objet jSON contenant
	 * les informations suivantes :
	 * (id_user, pseudoMember, descriptionMember, lastnameMember, firstnameMember,
	 * photoMember, level, status, pro, nb_member, nb_star, nb_alert_post, nb_alert_receive)
	 * 
	 * @param labels
	 * @return
	 */
	public static Member getFromAlert(MyJSONObject labels) {
		// Alert payloads use other keys ("id_user", "pseudoMember", ...). The photo is kept as
		// sent, without the server-root prefix. Fields not listed here stay null.
		Member member = new Member();
		member.idMember = labels.getInt("id_user");
		member.pseudo = labels.getString("pseudoMember");
		member.description = labels.getString("descriptionMember");
		member.lastname = labels.getString("lastnameMember");
		member.firstname = labels.getString("firstnameMember");
		member.photo = labels.getString("photoMember");

		String levelStr = labels.getString("level");
		member.level = Level.getLevelFromString(levelStr);

		member.status = labels.getString("status");
		member.pro = labels.getInt("pro");
		try {
			member.nbMember = Integer.parseInt(labels.getString("nb_member"));
		} catch (Exception e) {}
		try {
			member.nbStar = Integer.parseInt(labels.getString("nb_star"));
		} catch (Exception e) {}
		try {
			member.nbAlertPost = Integer.parseInt(labels.getString("nb_alert_post"));
		} catch (Exception e) {}
		try {
			member.nbAlertReceive = Integer.parseInt(labels
					.getString("nb_alert_receive"));
		} catch (Exception e) {}
		return member;
	}

	/**
	 * Retourne le champ clé de l'entité.
	 * 
	 * @return
	 */
	public int getIdMember() {
		return idMember;
	}

	/**
	 * Permet de définir le champ clé de cet objet.
	 * 
	 * @param idMember
	 */
	public void setIdMember(int idMember) {
		this.idMember = idMember;
	}

	/**
	 * Retourne le pseudonyme du membre.
	 * 
	 * @return
	 */
	public String getPseudo() {
		// Never returns null; an unset pseudo gives the text "null".
		if(pseudo == null) return "null";
		return pseudo;
	}

	public String getDateFirstAlert() {
		return date_first_alert;
	}

	private String text = "";
	private boolean isFriend;
	private int nbMember;
	private int nbStar;
	private int nbAlertPost;
	private int nbAlertReceive;
	private String date_first_alert;
	public String GPID_city;
	public String perimeter;

	public String getText() {
		return text;
	}

	/**
	 * Permet de définir le pseudonyme du membre
	 * 
	 * @param pseudo
	 */
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	/**
	 * Retourne l'adresse email du ce membre.
	 * 
	 * @return
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Permet de définir l'adresse email du membre
	 * 
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Retourne la description de ce membre.
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Permet définir la description personnel de ce membre
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Retourne le nom de famille du membre
	 * 
	 * @return
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * Permet de définir le nom de famille du membre.
	 * 
	 * @param lastname
	 */
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/**
	 * Retourne le prénom du membre.
	 * 
	 * @return
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * Permet de définir le prénom du membre.
	 * 
	 * @param firstname
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/**
	 * Retourne le prénom et la première initiale du nom de famille.
	 * 
	 * @param withPseudo
	 * @return
	 */
	public String getFullname(boolean withPseudo) {
		// Example: pseudo "bob", firstname "Anne" and lastname "Martin" give "bob (Anne M.)" with
		// withPseudo, and "Anne M." without it. The text "null" counts as an empty name.
		String fullname = "";
		if(withPseudo && pseudo != null) fullname = pseudo;
		if((firstname != null && firstname.length() > 0) || (lastname != null && lastname.length() > 0)) {
			boolean parenthesis = false;
			if(fullname.length() > 0) {
				fullname+= " (";
				parenthesis = true;
			}
			fullname+= (firstname == null || firstname.equals("null")) ? "" : firstname;
			if(firstname != null && firstname.length() > 0 && !firstname.equals("null") && lastname != null && lastname.length() > 0 && !lastname.equals("null"))
				fullname+= " ";
			fullname+=(lastname == null || lastname.length() <= 0 || lastname.equals("null")) ? "" : lastname.substring(0, 1)+".";
			if(parenthesis) fullname+= ")";
		}

		// Falls back to the pseudo when nothing usable was built.
		if(fullname == null || fullname.length() == 0 || fullname.equals("null")) fullname = pseudo;
		return fullname;
	}

	/**
	 * Retourne la date d'anniversaire.
	 * 
	 * @return
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * Permet de définir la date d'anniversaire du membre.
	 * 
	 * @param birthday
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Retourne le numéro de téléphone du membre.
	 * 
	 * @return
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Permet de définir le numéro de téléphone du membre.
	 * 
	 * @param phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Retourne le sexe du membre.
	 * 
	 * @return
	 */
	public String getSexe() {
		return sexe;
	}

	/**
	 * Permet de définir le sexe du membre.
	 * 
	 * @param sexe
	 */
	public void setSexe(String sexe) {
		this.sexe = sexe;
	}

	/**
	 * Retourne l'url de la photo du membre.
	 * 
	 * @return
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * Permet de définir l'url de la photo du membre.
	 * 
	 * @param photo
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * Retourne le nombre de crédit du membre.
	 * 
	 * @return
	 */
	public String getCredit() {
		return credit;
	}

	/**
	 * Retourne l'id du compte facebook.
	 * 
	 * @return
	 */
	public String getFacebook() {
		return (facebook_id == null) ? "" : facebook_id;
	}

	/**
	 * Retourne l'id du compte twitter.
	 * 
	 * @return
	 */
	public String getTwitter() {
		return (twitter_id == null) ? "" : twitter_id;
	}

	/**
	 * Permet de définir l'id du compte facebook.
	 * 
	 * @param fbId
	 */
	public void setFacebook(String fbId) {
		facebook_id = fbId;
	}

	/**
	 * Permet de définir l'id du compte twitter.
	 * 
	 * @param twitterId
	 */
	public void setTwitter(String twitterId) {
		twitter_id = twitterId;
	}


	/**
	 * Permet de définir le nombre de crédit du membre.
	 * 
	 * @param credit
	 */
	public void setCredit(String credit) {
		this.credit = credit;
	}

	/**
	 * Retourne le status du membre.
	 * 
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Permet de définir le status du membre.
	 * 
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}


	/**
	 * Retourne le nombre de membre parrainés par ce membre.
	 * 
	 * @return
	 */
	public int getNbMember() {
		return nbMember;
	}

	/**
	 * Retourne le nombre de "startigo".
	 * 
	 * @return
	 */
	public int getNbStar() {
		return nbStar;
	}

	/**
	 * Retourne le nombre d'alerte que le membre a émit.
	 * 
	 * @return
	 */
	public int getNbAlertPost() {
		return nbAlertPost;
	}

	/**
	 * Retourne le nombre d'alerte que le membre a reçu.
	 * 
	 * @return
	 */
	public int getNbAlertReceive() {
		return nbAlertReceive;
	}

	/**
	 * Permet d'afficher la photo du membre sur le DownloadImageView
	 * 
	 * @param memberImage
	 */
	public void setPhotoOnImageView(DownloadImageView memberImage) {
		Context context = memberImage.getContext();
		// 0 means no mask; it is used when level is null.
		int mask = 0;
		if(level != null) mask = level.getMask(context);
		ImageLoaderMember.getInstance(context).DisplayImage(photo, memberImage, mask);
	}

	/**
	 * Retourne true si l'utilisateur est ami
	 * 
	 * @return
	 */
	public boolean isFriend() {
		return isFriend;
	}

	/**
	 * Défini si l'utilisateur est ami ou non.
	 * 
	 * @param isFriend
	 */
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	/**
	 * Génère un objet jsonObject à partir du membre.
	 * 
	 * @return
	 */
	public JSONObject getJson() {
		// Written under the keys, and in the forms, that the JSONObject constructor reads back.
		JSONObject json = new JSONObject();
		try {
			json.put("id_member", idMember);
			json.put("pseudo", pseudo);
			json.put("email", email);
			json.put("description", description);
			json.put("lastname", lastname);
			json.put("firstname", firstname);
			json.put("birthday", birthday);
			json.put("phone", phone);
			json.put("sexe", sexe);
			json.put("city", city);
			json.put("photo", photo);
			json.put("credit", credit);
			json.put("status", status);
			json.put("pro", pro);
			json.put("isFriend", isFriend ? "1" : "0");
			json.put("nb_member", nbMember);
			json.put("nb_star", nbStar);
			json.put("nb_alert_post", nbAlertPost);
			json.put("nb_alert_receive", nbAlertReceive);
			json.put("twitter_id", twitter_id);
			json.put("facebook_id", facebook_id);
			// Kept last: a null level throws inside the try only after every other key is already
			// set, so the object still holds them.
			json.put("level", level.getId());
		} catch (Exception e) {
		}
		return json;
	}
	
	@Override
	public Member clone() {
		Member clone = null;
		try {
			// Shallow copy: the clone shares the same String references. Null is returned if
			// super.clone() throws.
			clone = (Member) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return clone;
	}

	public String twitter_id = "";
	private String twitter_token = "";
	private String twitter_secret = "";
	public String facebook_id = "";
	private String facebook_token = "";

	public String getTwitter_token() {
		return twitter_token;
	}
	public void setTwitter_token(String twitter_token) {
		this.twitter_token = twitter_token;
	}
	public String getTwitter_secret() {
		return twitter_secret;
	}
	public void setTwitter_secret(String twitter_secret) {
		this.twitter_secret = twitter_secret;
	}
	public String getFacebook_id() {
		return facebook_id;
	}
	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}
	public String getFacebook_token() {
		return facebook_token;
	}
	public void setFacebook_token(String facebook_token) {
		this.facebook_token = facebook_token;
	}
	

	public boolean getSocials() {
		// True when either id holds something other than "" or the text "null". && binds before
		// ||, so each id is checked as a pair.
		return (!getFacebook().equals("") && !getFacebook().equals("null") || !getTwitter().equals("") && !getTwitter().equals("null"));
	}

	public boolean isPro() {
		return pro == 1;
	}


	/**
	 * id matches the server's level value. code is the suffix of the resource names
	 * member_level_explain_, cercle_ and picto_, so renaming a code means renaming those
	 * resources.
	 */
	public enum Level {

		INDIC("1","indic","Indic"),
		GUETTEUR("2","guetteur","Guetteur"),
		VEILLEUR("3","veilleur","Veilleur"),
		SENTINELLE("4","sentinelle","Sentinelle");
		

		private String id;
		private String code;
		private String libelle;

		private Level(final String id,final String code,final String libelle) {
	        this.id = id;
	        this.code = code;
	        this.libelle = libelle;
	    }

	    public String getId() {
			return id;
		}
	    public String getCode() {
			return code;
		}
	    public String getLibelle() {
			return libelle;
		}
	    public String getExplaination(Context context) {
	    	// getIdentifier returns 0 when no such resource exists, and an empty text is returned
	    	// then.
	    	int resId =  context.getResources().getIdentifier("member_level_explain_"+code, "string", context.getPackageName());
			return resId > 0 ? context.getResources().getString(resId) : "";
		}
	    
	    public int getMask(Context context) {
	    	String cercle = "cercle_"+code;
			// 0 when no drawable named cercle_<code> exists.
			int resId =  context.getResources().getIdentifier(cercle, "drawable", context.getPackageName());
			return resId;
		}
	    public int getPicto(Context context) {
			int resId =  context.getResources().getIdentifier("picto_"+code, "drawable", context.getPackageName());
			return resId;
		}

	    /**
	     * Null for null input, or for any text other than "1" to "4".
	     */
	    public static Level getLevelFromString(String levelStr) {
			if(levelStr != null) {
				if(levelStr.equals("1")) return INDIC;
				if(levelStr.equals("2")) return GUETTEUR;
				if(levelStr.equals("3")) return VEILLEUR;
				if(levelStr.equals("4")) return SENTINELLE;
			}
			return null;
		}
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Order and types must match Member(Parcel) exactly.
		parcel.writeInt(idMember);
		parcel.writeString(pseudo);
		parcel.writeString(email);
		parcel.writeString(description);
		parcel.writeString(lastname);
		parcel.writeString(firstname);
		parcel.writeString(birthday);
		parcel.writeString(phone);
		parcel.writeString(sexe);
		parcel.writeString(photo);
		parcel.writeString(city);
		parcel.writeString(credit);
		parcel.writeString(status);
		parcel.writeString(twitter_id);
		parcel.writeString(twitter_token);
		parcel.writeString(twitter_secret);
		parcel.writeString(facebook_id);
		parcel.writeString(facebook_token);
		parcel.writeString(text);
		parcel.writeByte((byte) (isFriend ? 1 : 0));
		parcel.writeInt(nbMember);
		parcel.writeInt(nbStar);
		parcel.writeInt(nbAlertPost);
		parcel.writeInt(nbAlertReceive);
		parcel.writeString(date_first_alert);
		parcel.writeString(GPID_city);
		parcel.writeString(perimeter);
		parcel.writeString(level == null ? null : level.getId());
		parcel.writeInt(pro);
	}
	
	protected Member(Parcel in) {
		idMember = in.readInt();
		pseudo = in.readString();
		email = in.readString();
		description = in.readString();
		lastname = in.readString();
		firstname = in.readString();
		birthday = in.readString();
		phone = in.readString();
		sexe = in.readString();
		photo = in.readString();
		city = in.readString();
		credit = in.readString();
		status = in.readString();
		twitter_id = in.readString();
		twitter_token = in.readString();
		twitter_secret = in.readString();
		facebook_id = in.readString();
		facebook_token = in.readString();
		text = in.readString();
		isFriend = in.readByte() != 0;
		nbMember = in.readInt();
		nbStar = in.readInt();
		nbAlertPost = in.readInt();
		nbAlertReceive = in.readInt();
		date_first_alert = in.readString();
		GPID_city = in.readString();
		perimeter = in.readString();
		level = Level.getLevelFromString(in.readString());
		pro = in.readInt();
	}

}

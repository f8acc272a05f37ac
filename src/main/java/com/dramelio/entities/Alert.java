/*
 * Alert is an entity built from a server MyJSONObject. The constructor reads many optional and
 * fallback keys, fills the star, member, media and program models, builds photo URLs on
 * WebServiceManager.serverRoot(), and parses dates into testDate, added_date, alert_date and
 * endDate. The display methods turn those fields into French sentences. They share
 * getAlertDateString for the day part and use hasValidProgramInformation to choose between the
 * program start time and the alert_date hour. getCallType maps the numeric alert_type onto call
 * names that steer photo paths and the read and displayed fallbacks, and getPlayURL picks live or
 * replay URLs depending on isFinished.
 */
package com.dramelio.entities;

import com.dramelio.utils.DateFormat;
import com.dramelio.utils.StringUtils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class Alert extends AbstractEntity {

	//	TYPE CONSTANT

	public static final int TYPE_ALL = 0;
	/**
	 * getCallType looks only at the first character of the decimal form. So 1, 10, 11, 12 and 13
	 * give MEDIA, 2 gives NEWSPAPER, 40 gives SOCIAL, and 0, 3, 912, 913 and 932 give null.
	 */
	public static final int TYPE_MEDIA_ALL = 1;
	public static final int TYPE_PRESSE = 2;
	public static final int TYPE_LOCAL = 3;
	public static final int TYPE_MEDIA_WEB = 12;
	public static final int TYPE_MEDIA_TV = 10;
	public static final int TYPE_MEDIA_RADIO = 11;
	public static final int TYPE_MEDIA_MULTI = 13;
	public static final int TYPE_MEDIA_PRESSE = 912;
	public static final int TYPE_MEDIA_LOCALE = 913;
	public static final int TYPE_LOCALE_PRESSE = 932;
	public static final int TYPE_SOCIAL = 40;

	//	TYPE CALL NAME

	public static final String MEDIA = "media";
	/**
	 * These are the values getCallType returns. MEDIA selects /media/ photo paths instead of
	 * /place/ ones, and NEWSPAPER enables the is_displayed and is_read fallbacks in the
	 * constructor.
	 */
	public static final String NEWSPAPER = "newspaper";
	public static final String LOCAL = "local";
	public static final String SOCIAL = "social";

	private Media media;
	private Program program;
	private int primaryid;
	private int id_alert;
	private int status;
	private String comment;
	private String teaser;
	private String replayType;

	private int nbView;
	private int nbThank;
	private boolean itw;

	private Member user;
	private Calendar added_date;

	/**
	 * The constructor sets this to the current time and overwrites it only when a date key parses,
	 * so a failed or missing date leaves it at construction time.
	 */
	private Calendar alert_date;
	private String startTime;
	/**
	 * Stays null unless "end" parses with the yyyy-MM-dd HH:mm:ss pattern.
	 */
	private Date endDate;
	private String text = "";
    private boolean now=false;

	/**
	 * Holds -1 when the JSON has no alert_type, and 0 (TYPE_ALL) after the no-argument
	 * constructor.
	 */
	private int alert_type;

	private Social social;
	private int verbatimId;
	private String hashtag;

	private int displayed;
	private int read;

	private String title;
	private String lead_paragraph;
	private String article_URL;
	private String picture_URL;
	private String author;
	private String text_alert_title;
	private String text_alert_subtitle;
	private String date_string;

	/**
	 * Taken from the first non-empty of start, start_date or alert_date, and left null if that one
	 * value fails to parse.
	 */
	private Date testDate;
	private boolean sortList = false;

	/**
	 *      *************  STAR(s)  *************
	 */
	private ArrayList<Star> mStars = new ArrayList();

    public String getSocial_image() {
        return social_image;
    }

    public void setSocial_image(String social_image) {
        this.social_image = social_image;
    }


    private String social_image=null;

	/**
	 * Leaves alert_date, program and the other model fields null, so the date-formatting methods
	 * need setAlert_date before they are called.
	 */
	public Alert() {
		super();
	}

	public Alert(MyJSONObject o) {
		super(o);
		alert_type = o.optInt("alert_type", -1);

		// If the entry added here is null, getStar returns null and the model block below replaces
		// it with a new Star.
		mStars.add(Star.getFromAlert(o));
		user = Member.getFromAlert(o);
		media = Media.getFromAlert(o);
		program = Program.getFromAlert(o);

		primaryid = o.getInt("primary_id");

		id_alert = o.optInt("id_alert");
		String dateString = o.optString("start");
        // start and start_date share this date-time pattern, while alert_date alone falls back to
        // the date-only pattern below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss",
				Locale.FRANCE);

		if(StringUtils.isNotNull(dateString))
		{
			try {
				testDate = simpleDateFormat.parse(dateString);
			} catch (ParseException e1) {
				// Parse errors are only printed, so testDate stays null and construction
				// continues.
				e1.printStackTrace();
			}
		}
		else
		{
			dateString = o.optString("start_date");
			if(StringUtils.isNotNull(dateString))
			{
					try {
					
					    testDate = simpleDateFormat.parse(dateString);
					} catch (ParseException e1) {
								e1.printStackTrace();
							} 
			}else
			{
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
								
				dateString = o.optString("alert_date");
				try {
					testDate = simpleDateFormat1.parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}


		// When id_alert reads as 0, the value of "id" is used instead.
		if(id_alert == 0) {
			id_alert = o.optInt("id");
		}

		status = o.getInt("status");

		// The text falls back from text_alert to text and then to text_alert_title, moving on
		// whenever StringUtils.isNotNull rejects the current value.
		text = o.getString("text_alert");
		if(!StringUtils.isNotNull(text))
		{
			text = o.getString("text");			
		}
		if(!StringUtils.isNotNull(text))
		{
			text = o.getString("text_alert_title");			
		}

		/**********************
		 *   * CREATE MODEL * *
		 ************************/
		if (getStar() == null) {
			// A missing first star is replaced so the setters below have a target; setStar also
			// drops any other stars in the list.
			setStar(new Star());
		}
		getStar().setFullName(o.getString("name_star"));
		// Only a star without a photo gets one, built as serverRoot + "/star/" + photo_star +
		// ".jpg".
		if (getStar().getPhoto() == null) {
			String photo = o.getString("photo_star");
			photo = WebServiceManager.serverRoot() + "/star/" + photo + ".jpg";
            getStar().setPhoto(photo);
		}
		getStar().setIdStar(o.getString("id_star"));
		// program and media are created here when the helpers gave null, so the later getProgram
		// and media calls in this constructor find an object.
		if(program == null)
			program = new Program();
        getProgram().setIdProgram(o.getString("id_program"));
		if (getProgram().getName() == null) {
            getProgram().setName(o.getString("program"));
		}
		if (media == null) {
			media = new Media();
		}
		String photo_media = null;
		// With no media photo, photo_media is used, or photo_place when photo_media is empty. The
		// prefix is /media/ for call type MEDIA and /place/ for any other non-null call type, and
		// nothing is set while getCallType is null.
		if (media.getPhoto() == null) {
			photo_media = o.optString("photo_media");
			if(photo_media.equals("")) {
				photo_media = o.optString("photo_place");
			}

            if(getCallType() != null) {
                if(getCallType().equals(Alert.MEDIA))
                    media.setPhoto(WebServiceManager.serverRoot() + "/media/" + photo_media);
                else
                    media.setPhoto(WebServiceManager.serverRoot() + "/place/" + photo_media);
            }
		}
        // A photo without "http" is treated as a bare name and gets the same prefix. For example,
        // "logo.png" with call type MEDIA becomes serverRoot + "/media/logo.png".
        if (media.getPhoto() != null && !media.getPhoto().contains("http")) {
            if(getCallType() != null) {
                if(getCallType().equals(Alert.MEDIA))
                    media.setPhoto(WebServiceManager.serverRoot() + "/media/" + media.getPhoto());
                else
                    media.setPhoto(WebServiceManager.serverRoot() + "/place/" + media.getPhoto());
            }
        }
        // When getCallType is null, no prefix was applied above, so this falls back to the /media/
        // path with photo_media.
        if (media.getPhoto() == null) {
            media.setPhoto(WebServiceManager.serverRoot() + "/media/" + photo_media);
        }

		// nbView is parsed from its string form, so a non-numeric value throws
		// NumberFormatException out of the constructor.
		if(o.getString("nbView") != null)
			nbView = Integer.parseInt(o.getString("nbView"));

		if(o.getString("nbThank") != null)
			nbThank = o.getInt("nbThank");

		// A missing or non-boolean itw is read as false.
		try {
			itw = o.getBoolean("itw");
		} catch (JSONException j) {
			itw = false;
		}

		// initialize for exception test 
		added_date = Calendar.getInstance();
		SimpleDateFormat sdf = null;
		
		// This pattern is reused for added_date, alert_added_date, end, start_alert and the
		// alert_date plus hour pair. It uses the default locale, unlike the Locale.FRANCE
		// formatters.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			
			if(o.getString("added_date") != null)
				added_date.setTime( sdf.parse(o.getString("added_date")));
			// alert_added_date is parsed after added_date, so it wins when both are present. A
			// ParseException on added_date skips this line too, because both sit in one try block.
			if(o.getString("alert_added_date") != null)
				added_date.setTime( sdf.parse(o.getString("alert_added_date")));
				
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// The literal "null" is skipped, leaving endDate null: the alert then counts as not finished.
			if(o.getString("end") != null) {
				if(!o.getString("end").equals("null"))
					endDate = sdf.parse(o.getString("end"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		alert_date = Calendar.getInstance();

		// Local alerts take their date from start, start_date or alert_date, in that order,
		// through the DateFormat helpers. Other types join alert_date and hour as "<alert_date>
		// <hour>" for the full date-time pattern, and a failed parse is ignored.
		if(alert_type == Alert.TYPE_LOCAL)
		{
			
			if(StringUtils.isNotNull(o.optString("start")))
				alert_date.setTime(DateFormat.getDate(o.optString("start")));
			else if(StringUtils.isNotNull(o.optString("start_date")))
				alert_date.setTime(DateFormat.getDate(o.optString("start_date")));
			else if(StringUtils.isNotNull(o.optString("alert_date")))
				alert_date.setTime(DateFormat.getDateSimple(o.optString("alert_date")));
			
			
		}else
		{
			try {
				alert_date.setTime( sdf.parse(o.optString("alert_date") + " " + o.optString("hour")));
			} catch (ParseException e) {}
		}

		try {
			// With start_alert, the program gets both its HH:mm start time and its start date from
			// that value. Otherwise only the start date is copied from alert_date.
			if(o.getString("start_alert") != null) {
				Date date = sdf.parse( o.getString("start_alert"));
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                getProgram().setStartTime(sdf1.format(date));
                getProgram().setStartDate(date);
			} else {
				if(getAlert_date() != null)
                    getProgram().setStartDate(getAlert_date().getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

        // Each has_X flag is kept unless it is "0" or "null", in which case the plain X key
        // replaces it. String.valueOf turns a null read into "null", so a missing flag also falls
        // back. For example, has_replay "0" with replay "1" stores "1".
        social = new Social();
        social.setHashtag(String.valueOf(o.getInt("has_hashtag")));
        if(social.getHashtag().equals("0") || social.getHashtag().equals("null"))
        {
            social.setHashtag(String.valueOf(o.getInt("hashtag")));
        }
        social.setReplay(String.valueOf(o.getString("has_replay")));
        if(social.getReplay().equals("0") || social.getReplay().equals("null"))
        {
            social.setReplay(String.valueOf(o.getString("replay")));
        }
        social.setTeaser(String.valueOf(o.getString("has_teaser")));
        if(social.getTeaser().equals("0") || social.getTeaser().equals("null"))
        {
            social.setTeaser(String.valueOf(o.getString("teaser")));
        }
        social.setVerbatim(String.valueOf(o.getString("has_verbatim")));

        if(social.getVerbatim().equals("0")|| social.getVerbatim().equals("null"))
        {
            social.setVerbatim(String.valueOf(o.getString("verbatim")));
        }

        verbatimId = o.getInt("verbatim_id");
        hashtag = o.getString("hashtag");
        teaser = o.getString("teaser");

         // A teaser of "0" is stored as null, so getTeaser reports no teaser.
         if(teaser != null) {
            if (teaser.equals("0"))
                teaser = null;
        }

        replayType = o.getString("replayType");

		title = o.optString("title");
		lead_paragraph = o.optString("lead_paragraph");
		article_URL = o.optString("article_URL");
		picture_URL = o.optString("picture_URL");
		author = o.optString("author");
		
		displayed = o.getInt("alert_displayed");
		read = o.getInt("alert_read");

        // For NEWSPAPER alerts, a zero alert_displayed or alert_read falls back to is_displayed or
        // is_read.
        if(getCallType() != null) {
            if (getCallType().equals(Alert.NEWSPAPER) && displayed == 0)
                displayed = o.getInt("is_displayed");
            if (getCallType().equals(Alert.NEWSPAPER) && read == 0)
                read = o.getInt("is_read");
        }
		
		text_alert_title = o.optString("text_alert_title");
		text_alert_subtitle = o.optString("text_alert_subtitle");
		
		

	}

	public Member getUser() {
		return user;
	}

	public void setUser(Member user) {
		this.user = user;
	}

	/**
	 * Returns the first star, or null when the list is empty or starts with a null entry.
	 */
	public Star getStar() {
		if (mStars.size() > 0)
			return mStars.get(0);
		return null;
	}

	/**
	 * Replaces every star, including any added through setAdditionalStar.
	 */
	public void setStar(Star star) {
		mStars.clear();
		mStars.add(star);
	}

	/**
	 * Joins the star names with " \n", so stars A and B give "A \nB". Index 0 is read first, so
	 * the list must hold at least one star.
	 */
	public String getAllStarsName() {
		String allStarsName = mStars.get(0).getFullname();
		for (int i = 1; i < mStars.size(); i++) {
			allStarsName += " \n";
			allStarsName += mStars.get(i).getFullname();
		}
		return allStarsName;
	}

	public void setAdditionalStar(Star newStar)
	{
		mStars.add(newStar);
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	public Calendar getAdded_date() {
		return added_date;
	}

	public void setAdded_date(Calendar added_date) {
		this.added_date = added_date;
	}

	/**
	 * Equivalent to new Alert(o): o is the alert object itself, not a wrapper.
	 */
	public static Alert fromJsonArray(MyJSONObject o) {
		Alert alert = new Alert(o);
		return alert;
	}

	/**
	 * Reads the alert from the "alert" child and returns null when getJSONObject yields null for
	 * it.
	 */
	public static Alert fromJsonObject(MyJSONObject o) {
		Alert alert      = null;
		MyJSONObject ao  = o.getJSONObject("alert");

		if (ao != null)
			alert = new Alert(ao);

		return alert;
	}

	public ArrayList<Star> getmStars() {
		return mStars;
	}

	public void setmStars(ArrayList<Star> mStars) {
		this.mStars = mStars;
	}

	public void setDisplayed(int displayed) {
		this.displayed = displayed;
	}

	public void setRead(int read) {
		this.read = read;
	}
	public int getNbThank() {
		return nbThank;
	}

	public void setNbThank(int nbThank) {
		this.nbThank = nbThank;
	}

	public Calendar getAlert_date() {
		return alert_date;
	}

	public void setAlert_date(Calendar alert_date) {
		this.alert_date = alert_date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Builds and stores the French sentence in text. withPresentText inserts "\n sera présent",
	 * and adds "e" when the first star's sexe is F in any case, so mStars must have a first star
	 * with a sex value. Without valid program information, the hour comes from alert_date.
	 * Otherwise it uses the program start time, and "dans <program>" is added only when the
	 * program has a name.
	 */
	public void buildText(boolean withPresentText) {
        SimpleDateFormat formathour = new SimpleDateFormat("HH:mm");

        String dateStr = this.getAlertDateString();

		//si on veut le texte de la notification
		String presentText = "";
		if(withPresentText) {
			presentText = "\n sera présent";
			if(mStars.get(0).getSexe().equalsIgnoreCase("F"))
				presentText += "e";
		}

		if(!hasValidProgramInformation()) {
            setText(String.format("%s%s sur %s %s à %s", this.getStar().getFullname(), presentText, this.getMedia().getName(), dateStr, formathour.format(getAlert_date().getTime())));
		}
		else {
			if(StringUtils.isNotNull(this.getProgram().getName())) {
				setText(String.format("%s%s sur %s dans %s %s à partir de %s", this.getStar().getFullname(), presentText,
						this.getMedia().getName(), this.getProgram().getName(), dateStr, this.getProgram().getStartTime()));
			} else {
                setText(String.format("%s%s sur %s %s à partir de %s", this.getStar().getFullname(), presentText,
						this.getMedia().getName(), dateStr, this.getProgram().getStartTime()));
			}
		}
	}

    /**
     * Returns "aujourd'hui" or "demain" when alert_date falls on today or tomorrow, compared as
     * dd/MM/yyyy strings. Otherwise it returns "le <day> <month name>", with the month name in the
     * default locale.
     */
    public String getAlertDateString(){
        SimpleDateFormat formatdays = new SimpleDateFormat("d MMMM");
        String dateStr = String.format("le %s", formatdays.format(getAlert_date().getTime()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Today and tomorrow come from the clock at call time, so the same alert yields different
        // strings on different days.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = sdf.format(getAlert_date().getTime());

        if (sdf.format(new Date()).equals(day))
            dateStr = "aujourd'hui";
        else if (sdf.format(tomorrow.getTime()).equals(day))
            dateStr = "demain";

        return dateStr;
    }

    /**
     * format dd/MM/yyyy à HH:mm
     */
public String getAlertPureDateString(){
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy à HH:mm", Locale.FRANCE);
	return simpleDateFormat.format(getAlert_date().getTime());
}

/**
 * Same pattern as getAlertPureDateString, but applied to added_date instead of alert_date.
 */
public String getAlertPureDateStringPublish(){
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy à HH:mm", Locale.FRANCE);
	return simpleDateFormat.format(getAdded_date().getTime());
}
	/**
	 * Return a string in the format "<date> à <HH:mm>", where the date is "le <D> <M>", "aujourd'hui" or "demain"
	 */
	public String getAlertDateAndHourString(){
		SimpleDateFormat formathour = new SimpleDateFormat("HH:mm");

		String resultString;

		// The program start time is used only when hasValidProgramInformation holds; otherwise the
		// hour is formatted from alert_date.
		if(hasValidProgramInformation()) {
			resultString = String.format("%s à %s", getAlertDateString(), this.getProgram().getStartTime());
		} else {
			resultString = String.format("%s à %s", getAlertDateString(), formathour.format(getAlert_date().getTime()));
		}

		return resultString;
	}

	/**
	 * Return a string in the format "<date> à <HH:mm>", or only "<HH:mm>" when the alert is today
	 */
	public String getAlertSmallDateAndHourString(){
		SimpleDateFormat formathour = new SimpleDateFormat("HH:mm");
		String resultString="";

        // The day part is dropped when it is today: "14:30" instead of "aujourd'hui à 14:30",
        // while "demain à 14:30" keeps it.
        if(this.getAlertDateString().compareTo("aujourd'hui")!=0)
            resultString=this.getAlertDateString()+" à ";

		if(hasValidProgramInformation())
			resultString=resultString+this.getProgram().getStartTime();
        else
            resultString=resultString+formathour.format(getAlert_date().getTime());

		return resultString;
	}

    /**
     * Gives the abbreviated French weekday of the program start date, which the constructor takes
     * from start_alert or alert_date.
     */
    public String getDayString(){
        SimpleDateFormat formathour = new SimpleDateFormat("EEE",Locale.FRANCE);

        return formathour.format(getProgram().getStartDate());
    }

	/** Return the string matching the alert when receiving a notification on it
	 */
    public String getRecallNotificationDescription(){
        // The program name is included only when hasValidProgramInformation holds.
        String resultString;

        if(hasValidProgramInformation())
            resultString=String.format("%s maintenant sur %s dans %s",this.getStar().getFullname(),this.getMedia().getName(),this.getProgram().getName());
        else
            resultString=String.format("%s maintenant sur %s",this.getStar().getFullname(),this.getMedia().getName());

        return resultString;
    }

    /** Return true if the alert has a valid program information
     */
    public boolean hasValidProgramInformation(){
        boolean result=false;

        // A valid program has a non-null id that is not "null" and parses to a non-zero int. "42"
        // passes, "0" fails, and a non-numeric id throws NumberFormatException.
        if(getProgram()!=null && getProgram().getIdProgram()!=null && !getProgram().getIdProgram().equals("null")  &&
                Integer.parseInt(getProgram().getIdProgram())!=0)
            result=true;

        return result;
    }

	public int getNbView() {
		return nbView;
	}

	public void setNbView(int nbView) {
		this.nbView = nbView;
	}

	public int getPrimaryid() {
		return primaryid;
	}

	public void setPrimaryid(int primaryid) {
		this.primaryid = primaryid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setId_alert(int id_alert) {
		this.id_alert = id_alert;
	}

	public int getId_alert() {
		return id_alert;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isItw() {
		return itw;
	}

	public void setItw(boolean itw) {
		this.itw = itw;
	}


	/**
	 * False when "end" was missing or "null".
	 */
	public boolean isFinished() {
		return endDate != null && endDate.before(Calendar.getInstance().getTime());
	}

	public String getPlayURL()
	{

		String urlReplay;
		// A finished alert tries replay_url, then replayProgram, then replayMedia. Any other alert
		// tries live_url, liveProgram, then liveMedia. Each step is taken when the previous value
		// is null or empty, so the result can still be null or empty.
		if(isFinished())
		{
			urlReplay = jsonDescription.getStringOrNull("replay_url");
			if((urlReplay==null)||(urlReplay.length()==0)) {
				urlReplay = jsonDescription.getStringOrNull("replayProgram");
				if((urlReplay==null)||(urlReplay.length()==0)) {
					urlReplay = jsonDescription.getStringOrNull("replayMedia");
				}
			}
		}
		else
		{
			urlReplay = jsonDescription.getStringOrNull("live_url");
			if((urlReplay==null)||(urlReplay.length()==0)) {
				urlReplay = jsonDescription.getStringOrNull("liveProgram");
				if((urlReplay==null)||(urlReplay.length()==0)) {
					urlReplay = jsonDescription.getStringOrNull("liveMedia");
				}
			}
		}
		return urlReplay;

	}

	public Social getSocial() {
		return social;
	}

	public void setSocial(Social social) {
		this.social = social;
	}

	public int getRead() {
		return read;
	}

	public int getDisplayed() {
		return displayed;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getVerbatimId() {
		return verbatimId;
	}

	public String getReplayType() {
		return replayType;
	}

	public String getHashtag() {
		return hashtag;
	}

	public String getTeaser() {
		return teaser;
	}
    public void setNow(boolean now){
        this.now=now;
    }
    public boolean isNow(){
        return now;
    }
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLead_paragraph() {
		return lead_paragraph;
	}

	public void setLead_paragraph(String lead_paragraph) {
		this.lead_paragraph = lead_paragraph;
	}

	public String getArticle_URL() {
		return article_URL;
	}

	public void setArticle_URL(String article_URL) {
		this.article_URL = article_URL;
	}

	public String getPicture_URL() {
		return picture_URL;
	}

	public void setPicture_URL(String picture_URL) {
		this.picture_URL = picture_URL;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	// return server type (TYPE_XX)

	public int getType() {
		// Returns alert_type, where -1 stands for no type in the JSON.
		int type = -1;

		if(alert_type != -1) {
			type = alert_type;
		}

		return type;
	}

	public void setAlert_type(int alert_type) {
		this.alert_type = alert_type;
	}

	// return call function name type (ex: media, newspaper)

	public String getCallType() {
		// Matching is on the first character of the decimal form: "12" gives MEDIA and "2" gives
		// NEWSPAPER. -1 gives null because its "1" is at index 1, not 0.
		int type = getType();

		if(String.valueOf(type).indexOf("1") == 0)
			return MEDIA;
		if(String.valueOf(type).indexOf("2") == 0)
			return NEWSPAPER;
		if(type ==  TYPE_SOCIAL)
			return SOCIAL;

		return null;
	}

	public String getText_alert_title() {
		return text_alert_title;
	}

	public String getText_alert_subtitle() {
		return text_alert_subtitle;
	}

	public void setText_alert_subtitle(String text_alert_subtitle) {
		this.text_alert_subtitle = text_alert_subtitle;
	}

	public void setText_alert_title(String text_alert_title) {
		this.text_alert_title = text_alert_title;
	}

	public void setTestDate(Date dateTest){
		testDate = dateTest;
	}
	
	public Date getTestDate(){
		return testDate;
	}

	public boolean isSortList() {
		return sortList;
	}

	public void setSortList(boolean sortList) {
		this.sortList = sortList;
	}
}

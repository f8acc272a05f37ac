// Replacement for the app's backend (not the real server): the state it holds (catalogue, members, follows, alerts, notifications, logs) and the rules that change it.
package replacement.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Everything the backend holds, loaded from catalogue.json (class path) when the server starts, with
 * the catalogue's alert times resolved relative to that moment. Fields are package-private: tests read
 * them through the accessors and lookups, the endpoints change them through the rules below. Callers
 * synchronise on the instance (the server does for every request).
 */
public final class BackendState {

	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter T = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	static final String[] LEVELS = {"", "Indic", "Guetteur", "Veilleur", "Sentinelle"};
	static final int[] LEVEL_CREDIT = {0, 0, 5, 20, 50};

	/** A refused request: the envelope becomes status KO with this code and French message. */
	static final class Ko extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;
		Ko(String code, String message) { super(message); this.code = code; }
	}

	public static final class Member {
		int id, level = 1, credit, pro, perimeter = 2;
		String pseudo = "", email = "", md5 = "", firstname = "", lastname = "", description = "", birthday = "", sexe = "",
				phone = "", city = "", gpidCity = "", latitude = "", longitude = "", photo = "", status = "1", text = "",
				facebookId = "", facebookToken = "", twitterId = "", twitterToken = "", twitterSecret = "",
				newspaperFrequency, deviceUid = "", deviceModel = "", pushToken = "", parseId = "";
		boolean pending, eachAlert;
		LocalDateTime created;
		public int id() { return id; }
		public String pseudo() { return pseudo; }
		public String email() { return email; }
		public String passwordMd5() { return md5; }
		public String firstname() { return firstname; }
		public String lastname() { return lastname; }
		public String description() { return description; }
		public String birthday() { return birthday; }
		public String sexe() { return sexe; }
		public String phone() { return phone; }
		public String city() { return city; }
		public String gpidCity() { return gpidCity; }
		public String latitude() { return latitude; }
		public String longitude() { return longitude; }
		public String photo() { return photo; }
		public int level() { return level; }
		public int credit() { return credit; }
		public int pro() { return pro; }
		public String facebookId() { return facebookId; }
		public String twitterId() { return twitterId; }
		public boolean pending() { return pending; }
		public int perimeter() { return perimeter; }
		public String newspaperFrequency() { return newspaperFrequency; }
		public boolean eachAlert() { return eachAlert; }
		public String deviceUid() { return deviceUid; }
		public String parseId() { return parseId; }
	}

	public static final class Star {
		int id, category;
		boolean alive = true;
		String pseudo = "", firstname = "", lastname = "", description = "", sexe = "", site = "", facebook = "", twitter = "",
				wikipedia = "", city = "", country = "", photo = "";
		public int id() { return id; }
		public int category() { return category; }
		public boolean alive() { return alive; }
		public String name() { return !pseudo.isEmpty() ? pseudo : (firstname + " " + lastname).trim(); }
		public String alphaId() { return slug(name()); }
	}

	public static final class Media {
		int id, type;
		String name = "", logo = "", description = "", country = "", city = "", site = "", facebook = "", twitter = "", google = "", liveUrl = "";
		public int id() { return id; }
		public String name() { return name; }
		/** 0 radio, 1 TV, 2 web, 3 radio+TV. */
		public int type() { return type; }
	}

	public static final class Program {
		int id, media, expectedGuests;
		String name = "", description = "", host = "", days = "", start = "", end = "", logo = "", site = "", facebook = "", twitter = "", google = "";
		public int id() { return id; }
		public int mediaId() { return media; }
		public String name() { return name; }
		public String days() { return days; }
		public String start() { return start; }
		public String end() { return end; }
	}

	/** A city (cities are what the Places stand-in offers with types=(cities)) or a venue inside one. */
	public static final class Place {
		String id = "", name = "", city = "", department = "", region = "", country = "", countryCode = "", address = "";
		double lat, lng;
		boolean isCity;
		public String id() { return id; }
		public String name() { return name; }
		public String city() { return city; }
		String area(int level) { return level == 0 ? city : level == 1 ? department : level == 2 ? region : country; }
	}

	/** A press title (its logo is served under /place/). */
	public static final class Paper {
		int id;
		String name = "", logo = "";
		public int id() { return id; }
		public String name() { return name; }
	}

	public static final class Alert {
		int id, primary, kind, star, media, program, poster, paper, verbatimId;
		LocalDateTime start, end, added;
		boolean itw;
		String text = "", comment = "", title = "", lead = "", articleUrl = "", pictureUrl = "", author = "", name = "",
				info = "", bookingUrl = "", picture = "", placeId = "", hashtag = "", teaser = "", replayUrl = "", replayType = "", verbatim = "";
		List<Integer> stars = new ArrayList<>();
		public int id() { return id; }
		public int primaryId() { return primary; }
		/** 1 media, 2 press, 3 local. */
		public int kind() { return kind; }
		public int starId() { return star; }
		public int mediaId() { return media; }
		public int programId() { return program; }
		public int posterId() { return poster; }
		public int paperId() { return paper; }
		public LocalDateTime start() { return start; }
		public LocalDateTime end() { return end; }
		public LocalDateTime added() { return added; }
		public boolean itw() { return itw; }
		public String text() { return text; }
		public String comment() { return comment; }
		public String name() { return name; }
		public String placeId() { return placeId; }
		public String picture() { return picture; }
		public List<Integer> starIds() { return Collections.unmodifiableList(stars); }
	}

	public static final class StarFollow {
		int member, star, secret, itwOnly;
		String frequency = "", perimeter = "";
		boolean eachAlert;
		LocalDateTime since;
		public int memberId() { return member; }
		public int starId() { return star; }
		public boolean secret() { return secret == 1; }
		public boolean itwOnly() { return itwOnly == 1; }
		public String frequency() { return frequency; }
		public boolean eachAlert() { return eachAlert; }
		public String perimeter() { return perimeter; }
	}

	public static final class ProgramFollow {
		int member, program, secret;
		LocalDateTime since;
		public int memberId() { return member; }
		public int programId() { return program; }
		public boolean secret() { return secret == 1; }
	}

	public static final class Notification {
		int id, target, sender, type, alert, star, program, follow, thanks;
		boolean aboutMe, displayed, read;
		String text = "";
		LocalDateTime date;
		public int id() { return id; }
		public int targetId() { return target; }
		public int senderId() { return sender; }
		public int type() { return type; }
		public boolean aboutMe() { return aboutMe; }
		public boolean read() { return read; }
		public String text() { return text; }
		public int alertId() { return alert; }
	}

	public record MemberFollow(int follower, int followed, LocalDateTime since) {}
	public record Thanks(int id, int alert, int member, String text, LocalDateTime date) {}
	public record Report(int alert, int reporter, int poster, LocalDateTime date) {}
	public record Engagement(int member, int alert, int type, LocalDateTime date) {}
	public record Feedback(int id, String kind, int member, Map<String, String> fields, LocalDateTime date) {}
	public record Tracking(int member, int action, String lang, String version, LocalDateTime date) {}
	public record Mail(String to, String subject, String body, LocalDateTime date) {}
	public static final class Search {
		int id, member, chosenStar;
		String term = "", category = "";
		public int id() { return id; }
		public String term() { return term; }
		public int chosenStar() { return chosenStar; }
	}

	final LocalDateTime started = LocalDateTime.now().withSecond(0).withNano(0);
	int followLimit = 20;
	final List<Integer> trackingActions = new ArrayList<>();
	final Map<Integer, String[]> categories = new LinkedHashMap<>();
	final Map<Integer, Member> members = new LinkedHashMap<>();
	final Map<Integer, Star> stars = new LinkedHashMap<>();
	final Map<Integer, Media> media = new LinkedHashMap<>();
	final Map<Integer, Program> programs = new LinkedHashMap<>();
	final Map<Integer, Paper> papers = new LinkedHashMap<>();
	final Map<String, Place> places = new LinkedHashMap<>();
	final List<JsonObject> socialProfiles = new ArrayList<>();
	final Map<Integer, Alert> alerts = new LinkedHashMap<>();
	final List<StarFollow> starFollows = new ArrayList<>();
	final List<ProgramFollow> programFollows = new ArrayList<>();
	final List<MemberFollow> memberFollows = new ArrayList<>();
	final List<Notification> notifications = new ArrayList<>();
	final List<Thanks> thanks = new ArrayList<>();
	final Map<Integer, Map<Integer, String>> receptions = new HashMap<>();
	final Set<String> displayed = new HashSet<>(), read = new HashSet<>();
	final List<Report> reports = new ArrayList<>();
	final List<Engagement> engagements = new ArrayList<>();
	final List<Feedback> feedback = new ArrayList<>();
	final List<Tracking> trackings = new ArrayList<>();
	final List<Search> searches = new ArrayList<>();
	final List<Mail> outbox = new ArrayList<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	int nextMember = 1, nextAlert = 1, nextNotif = 1, nextId = 1;

	// ------------------------------------------------------------------ read-only view for tests

	public LocalDateTime startedAt() { return started; }
	public int followLimit() { return followLimit; }
	public List<Member> members() { return List.copyOf(members.values()); }
	public Member member(int id) { return members.get(id); }
	public Member memberByPseudo(String pseudo) { return members.values().stream().filter(m -> m.pseudo.equalsIgnoreCase(pseudo)).findFirst().orElse(null); }
	public Member memberByEmail(String email) { return members.values().stream().filter(m -> !m.email.isEmpty() && m.email.equalsIgnoreCase(email)).findFirst().orElse(null); }
	public Member memberByToken(String token) { Integer id = token == null ? null : tokens.get(token); return id == null ? null : members.get(id); }
	public List<Star> stars() { return List.copyOf(stars.values()); }
	public Star star(int id) { return stars.get(id); }
	public Star starByName(String name) { return stars.values().stream().filter(s -> s.name().equalsIgnoreCase(name)).findFirst().orElse(null); }
	public List<Media> media() { return List.copyOf(media.values()); }
	public List<Program> programs() { return List.copyOf(programs.values()); }
	public Program program(int id) { return programs.get(id); }
	public List<Place> places() { return List.copyOf(places.values()); }
	public Place place(String id) { return places.get(id); }
	public List<Alert> alerts() { return List.copyOf(alerts.values()); }
	public Alert alert(int id) { return alerts.get(id); }
	public List<Alert> alertsPostedBy(int member) { return alerts.values().stream().filter(a -> a.poster == member).collect(Collectors.toList()); }
	public List<StarFollow> starFollows() { return List.copyOf(starFollows); }
	public List<ProgramFollow> programFollows() { return List.copyOf(programFollows); }
	public List<MemberFollow> memberFollows() { return List.copyOf(memberFollows); }
	public boolean followsStar(int member, int star) { return starFollow(member, star) != null; }
	public boolean followsProgram(int member, int program) { return programFollow(member, program) != null; }
	public boolean followsMember(int follower, int followed) { return memberFollows.stream().anyMatch(f -> f.follower == follower && f.followed == followed); }
	public List<Notification> notificationsOf(int member) { return notifications.stream().filter(n -> n.target == member).collect(Collectors.toList()); }
	public List<Thanks> thanks() { return List.copyOf(thanks); }
	/** Alerts the member received through a subscription, as alert id to origin ("1" star, "2" programme, "12" both). */
	public Map<Integer, String> receivedBy(int member) { return Collections.unmodifiableMap(receptions.getOrDefault(member, Map.of())); }
	public boolean hasRead(int member, int alert) { return read.contains(member + ":" + alert); }
	public List<Report> reports() { return List.copyOf(reports); }
	public List<Engagement> engagements() { return List.copyOf(engagements); }
	/** The /feedback/* suggestions (kind = addStar, updateStar, addMedia, addProgram, updateProgram). */
	public List<Feedback> feedback() { return List.copyOf(feedback); }
	public List<Tracking> trackings() { return List.copyOf(trackings); }
	public List<Search> searches() { return List.copyOf(searches); }
	/** Mails the backend would have sent (password reminders). */
	public List<Mail> outbox() { return List.copyOf(outbox); }
	public byte[] upload(String path) { return uploads.get(path); }
	public List<Integer> trackingActions() { return List.copyOf(trackingActions); }

	// ------------------------------------------------------------------ catalogue

	static BackendState load() {
		BackendState s = new BackendState();
		try (InputStream in = BackendState.class.getResourceAsStream("/replacement/backend/catalogue.json")) {
			if (in == null) throw new IllegalStateException("catalogue.json is not on the class path");
			s.read(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return s;
	}

	private static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
	private static int num(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }
	private static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
		return l;
	}
	private static List<Integer> ints(JsonObject o, String k) {
		List<Integer> l = new ArrayList<>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsInt());
		return l;
	}

	/** Seconds the "minutes" offsets reach before and after the start minute, and the room its day leaves there. */
	private long spanBefore, spanAfter, roomBefore, roomAfter;

	/**
	 * A catalogue time plus extra minutes (a duration): {"minutes":m} from the start minute, or {"day":d,"time":"HH:mm"}.
	 * "minutes" times are today's: when the catalogue's offsets on one side of the start minute reach past its day
	 * (near midnight), the offsets on that side within half the room left are kept and the farther ones (starts, ends
	 * and posting times alike) are squeezed into the other half, the farthest start landing on 00:00:00 (or 23:59:59).
	 * Order, and so what is live, next or earlier, is kept.
	 */
	private LocalDateTime when(JsonObject o, int extra) {
		if (!o.has("minutes")) return LocalDate.from(started).plusDays(num(o, "day")).atTime(LocalTime.parse(str(o, "time"))).plusMinutes(extra);
		return at((num(o, "minutes") + extra) * 60L);
	}

	/** The start minute plus s seconds, scaled as the "minutes" times are. */
	private LocalDateTime at(long s) {
		long span = s < 0 ? spanBefore : spanAfter, room = s < 0 ? roomBefore : roomAfter, kept = room / 2, far = Math.abs(s) - kept;
		return started.plusSeconds(span <= room || far <= 0 ? s : Long.signum(s) * (kept + far * (room - kept) / (span - kept)));
	}

	/** When a seeded alert was posted, in minutes from its start. */
	private static int posted(JsonObject o) { return -60 * (o.has("posted_hours_before") ? num(o, "posted_hours_before") : 3); }

	private void read(JsonObject c) {
		followLimit = num(c, "follow_limit");
		trackingActions.addAll(ints(c, "tracking_actions"));
		for (JsonObject o : list(c, "categories")) categories.put(num(o, "id"), new String[] {str(o, "code"), str(o, "name"), str(o, "count_key")});
		for (JsonObject o : list(c, "places")) {
			Place p = new Place();
			p.id = str(o, "place_id"); p.name = str(o, "name"); p.city = str(o, "city"); p.department = str(o, "department");
			p.region = str(o, "region"); p.country = str(o, "country"); p.countryCode = str(o, "country_code"); p.address = str(o, "address");
			p.lat = o.get("lat").getAsDouble(); p.lng = o.get("lng").getAsDouble(); p.isCity = p.name.equals(p.city);
			places.put(p.id, p);
		}
		for (JsonObject o : list(c, "stars")) {
			Star s = new Star();
			s.id = num(o, "id"); s.category = num(o, "category"); s.alive = !o.has("alive") || o.get("alive").getAsBoolean();
			s.pseudo = str(o, "pseudo"); s.firstname = str(o, "firstname"); s.lastname = str(o, "lastname"); s.description = str(o, "description");
			s.sexe = str(o, "sexe"); s.site = str(o, "site"); s.facebook = str(o, "facebook"); s.twitter = str(o, "twitter");
			s.wikipedia = str(o, "wikipedia"); s.city = str(o, "city"); s.country = str(o, "country"); s.photo = "star" + s.id;
			stars.put(s.id, s);
		}
		for (JsonObject o : list(c, "media")) {
			Media m = new Media();
			m.id = num(o, "id"); m.type = num(o, "type"); m.name = str(o, "name"); m.logo = str(o, "logo"); m.description = str(o, "description");
			m.country = str(o, "country"); m.city = str(o, "city"); m.site = str(o, "site"); m.facebook = str(o, "facebook");
			m.twitter = str(o, "twitter"); m.google = str(o, "google"); m.liveUrl = str(o, "live_url");
			media.put(m.id, m);
		}
		for (JsonObject o : list(c, "programs")) {
			Program p = new Program();
			p.id = num(o, "id"); p.media = num(o, "media"); p.expectedGuests = num(o, "expected_guests"); p.name = str(o, "name");
			p.description = str(o, "description"); p.host = str(o, "host"); p.days = str(o, "days"); p.start = str(o, "start");
			p.end = str(o, "end"); p.logo = str(o, "logo"); p.site = str(o, "site"); p.facebook = str(o, "facebook");
			p.twitter = str(o, "twitter"); p.google = str(o, "google");
			programs.put(p.id, p);
		}
		for (JsonObject o : list(c, "papers")) {
			Paper p = new Paper();
			p.id = num(o, "id"); p.name = str(o, "name"); p.logo = str(o, "logo");
			papers.put(p.id, p);
		}
		socialProfiles.addAll(list(c, "social_profiles"));
		LocalDateTime longAgo = started.minusDays(60);
		for (JsonObject o : list(c, "members")) {
			Member m = new Member();
			m.id = num(o, "id"); nextMember = Math.max(nextMember, m.id + 1);
			m.pseudo = str(o, "pseudo"); m.email = str(o, "email"); m.md5 = md5(str(o, "password")); m.firstname = str(o, "firstname");
			m.lastname = str(o, "lastname"); m.description = str(o, "description"); m.birthday = str(o, "birthday"); m.sexe = str(o, "sexe");
			m.phone = str(o, "phone"); m.level = num(o, "level"); m.credit = num(o, "credit"); m.pro = num(o, "pro");
			m.newspaperFrequency = o.has("newspaper_frequency") ? str(o, "newspaper_frequency") : null; m.perimeter = num(o, "perimeter");
			m.facebookId = str(o, "facebook_id"); m.created = longAgo;
			Place city = places.get(str(o, "place_id"));
			if (city != null) setCity(m, city);
			members.put(m.id, m);
		}
		for (JsonObject o : list(c, "members")) {
			int id = num(o, "id");
			LocalDateTime since = longAgo.plusDays(1);
			for (int s : ints(o, "follow_stars")) followStar(members.get(id), stars.get(s), 0, 0, since);
			for (int p : ints(o, "follow_programs")) followProgram(members.get(id), programs.get(p), 0, since);
			for (int f : ints(o, "follow_members")) followMember(members.get(id), members.get(f), since);
		}
		List<JsonObject> seeded = list(c, "alerts");
		for (JsonObject o : seeded)
			if (o.has("minutes")) {
				spanBefore = Math.max(spanBefore, -num(o, "minutes") * 60L);
				spanAfter = Math.max(spanAfter, num(o, "minutes") * 60L);
			}
		roomBefore = java.time.Duration.between(started.toLocalDate().atStartOfDay(), started).getSeconds();
		roomAfter = java.time.Duration.between(started, started.toLocalDate().plusDays(1).atStartOfDay()).getSeconds() - 1;
		seeded.sort((x, y) -> when(x, 0).equals(when(y, 0)) ? num(x, "minutes") - num(y, "minutes") : when(x, 0).compareTo(when(y, 0)));
		Map<String, Alert> keyed = new HashMap<>();
		for (JsonObject o : seeded) {
			Alert a = new Alert();
			String kind = str(o, "kind");
			a.kind = kind.equals("press") ? 2 : kind.equals("local") ? 3 : 1;
			a.star = num(o, "star"); a.media = num(o, "media"); a.program = num(o, "program"); a.paper = num(o, "paper"); a.poster = num(o, "poster");
			a.start = when(o, 0);
			a.end = o.has("duration") ? when(o, num(o, "duration")) : a.kind == 3 ? null : a.start;
			a.itw = o.has("itw") && o.get("itw").getAsBoolean();
			a.comment = str(o, "comment"); a.title = str(o, "title"); a.lead = str(o, "lead"); a.articleUrl = str(o, "article_url");
			a.pictureUrl = str(o, "picture_url"); a.author = str(o, "author"); a.name = str(o, "name"); a.info = str(o, "info");
			a.bookingUrl = str(o, "booking_url"); a.placeId = str(o, "place_id"); a.hashtag = str(o, "hashtag"); a.teaser = str(o, "teaser");
			a.replayUrl = str(o, "replay_url"); a.replayType = str(o, "replay_type"); a.verbatim = str(o, "verbatim");
			a.stars.add(a.star);
			LocalDateTime posted = when(o, posted(o));
			if (posted.isAfter(started)) posted = at(-5 * 60);
			if (a.kind == 1) a.text = recap(stars.get(a.star), media.get(a.media), programs.get(a.program), a.start, false, a.itw, posted).replace("\\n", "");
			keyed.put(str(o, "key"), add(a, posted));
		}
		for (JsonObject o : list(c, "thanks")) {
			Alert a = keyed.get(str(o, "alert"));
			JsonObject src = seeded.stream().filter(x -> str(x, "key").equals(str(o, "alert"))).findFirst().get();
			LocalDateTime at = when(src, posted(src) + 30);
			thank(a, members.get(num(o, "member")), str(o, "text"), at.isAfter(started) ? at(-60) : at);
		}
	}

	// ------------------------------------------------------------------ helpers

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower case without accents, for searches. */
	static String fold(String s) {
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	static String slug(String s) { return fold(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

	LocalDateTime now() { return LocalDateTime.now().withNano(0); }

	Member needMember(int id) { Member m = members.get(id); if (m == null) throw new Ko("E020", "Membre inconnu."); return m; }
	Star needStar(int id) { Star s = stars.get(id); if (s == null) throw new Ko("E030", "Personnalité inconnue."); return s; }
	Program needProgram(int id) { Program p = programs.get(id); if (p == null) throw new Ko("E031", "Émission inconnue."); return p; }
	Media needMedia(int id) { Media m = media.get(id); if (m == null) throw new Ko("E032", "Média inconnu."); return m; }
	Alert needAlert(int id) { Alert a = alerts.get(id); if (a == null) throw new Ko("E033", "Alerte inconnue."); return a; }

	Member byLogin(String login) {
		if (login == null || login.isEmpty()) return null;
		Member m = memberByEmail(login);
		return m != null ? m : memberByPseudo(login);
	}

	boolean pseudoTaken(String pseudo, int except) { return members.values().stream().anyMatch(m -> m.id != except && !m.pending && m.pseudo.equalsIgnoreCase(pseudo)); }
	boolean emailTaken(String email, int except) { return !email.isEmpty() && members.values().stream().anyMatch(m -> m.id != except && m.email.equalsIgnoreCase(email)); }

	String issueToken(Member m) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, m.id);
		return t;
	}

	String lastToken(Member m) {
		return tokens.entrySet().stream().filter(e -> e.getValue() == m.id).map(Map.Entry::getKey).reduce((a, b) -> b).orElseGet(() -> issueToken(m));
	}

	void setCity(Member m, Place p) {
		m.city = p.city; m.gpidCity = p.id; m.latitude = String.valueOf(p.lat); m.longitude = String.valueOf(p.lng);
	}

	/**
	 * The social identity behind a Facebook or Twitter token: the catalogue's social_profiles when the
	 * token is listed there, otherwise one derived from the token (id, proposed pseudo, no e-mail).
	 */
	JsonObject socialProfile(String network, String token) {
		for (JsonObject p : socialProfiles) if (str(p, "network").equals(network) && str(p, "token").equals(token)) return p;
		String h = Integer.toHexString(token.hashCode() & 0x7fffffff);
		JsonObject p = new JsonObject();
		p.addProperty("network", network); p.addProperty("token", token);
		p.addProperty("id", (network.equals("facebook") ? "fb" : "tw") + h);
		p.addProperty("pseudo", (network.equals("facebook") ? "fb_" : "tw_") + h);
		p.addProperty("email", "");
		p.add("likes", new JsonArray());
		return p;
	}

	Member bySocialId(String network, String id) {
		return members.values().stream().filter(m -> id.equals(network.equals("facebook") ? m.facebookId : m.twitterId)).findFirst().orElse(null);
	}

	/** A login with an unknown social account: a pending member that /member/confirmRegister completes. */
	Member createPendingSocial(String network, JsonObject profile, String token, String secret) {
		Member m = new Member();
		m.id = nextMember++; m.pending = true; m.created = now(); m.md5 = "";
		m.pseudo = str(profile, "pseudo"); m.email = str(profile, "email");
		if (emailTaken(m.email, m.id)) m.email = "";
		if (network.equals("facebook")) { m.facebookId = str(profile, "id"); m.facebookToken = token; }
		else { m.twitterId = str(profile, "id"); m.twitterToken = token; m.twitterSecret = secret == null ? "" : secret; }
		members.put(m.id, m);
		return m;
	}

	// ------------------------------------------------------------------ follows

	StarFollow starFollow(int member, int star) {
		return starFollows.stream().filter(f -> f.member == member && f.star == star).findFirst().orElse(null);
	}

	ProgramFollow programFollow(int member, int program) {
		return programFollows.stream().filter(f -> f.member == member && f.program == program).findFirst().orElse(null);
	}

	List<Member> fansOfStar(int star, boolean withSecret) {
		return starFollows.stream().filter(f -> f.star == star && (withSecret || f.secret == 0)).map(f -> members.get(f.member)).collect(Collectors.toList());
	}

	List<Member> fansOfProgram(int program, boolean withSecret) {
		return programFollows.stream().filter(f -> f.program == program && (withSecret || f.secret == 0)).map(f -> members.get(f.member)).collect(Collectors.toList());
	}

	List<Star> starsOf(int member, boolean withSecret) {
		return starFollows.stream().filter(f -> f.member == member && (withSecret || f.secret == 0)).map(f -> stars.get(f.star)).collect(Collectors.toList());
	}

	List<Program> programsOf(int member, boolean withSecret) {
		return programFollows.stream().filter(f -> f.member == member && (withSecret || f.secret == 0)).map(f -> programs.get(f.program)).collect(Collectors.toList());
	}

	List<Member> friendsOf(int member) { return memberFollows.stream().filter(f -> f.follower == member).map(f -> members.get(f.followed)).collect(Collectors.toList()); }
	List<Member> followersOf(int member) { return memberFollows.stream().filter(f -> f.followed == member).map(f -> members.get(f.follower)).collect(Collectors.toList()); }

	/** Follows or updates a star subscription; a new one beyond follow_limit (non-pro members) is refused with E050. */
	StarFollow followStar(Member m, Star s, int secret, int itwOnly, LocalDateTime when) {
		StarFollow f = starFollow(m.id, s.id);
		if (f == null) {
			if (m.pro == 0 && starFollows.stream().filter(x -> x.member == m.id).count() >= followLimit)
				throw new Ko("E050", "Vous suivez déjà " + followLimit + " personnalités, le maximum pour un compte gratuit. Désabonnez-vous d'une personnalité ou passez au compte pro pour en suivre davantage.");
			f = new StarFollow();
			f.member = m.id; f.star = s.id; f.since = when;
			starFollows.add(f);
			if (secret == 0)
				for (Member fr : followersOf(m.id)) notify(fr.id, m.id, 9, false, m.pseudo + " s'est abonné(e) à " + s.name() + ".", 0, s.id, 0, 0, 0, when);
		}
		f.secret = secret; f.itwOnly = s.alive ? itwOnly : 0;
		return f;
	}

	ProgramFollow followProgram(Member m, Program p, int secret, LocalDateTime when) {
		ProgramFollow f = programFollow(m.id, p.id);
		if (f == null) {
			f = new ProgramFollow();
			f.member = m.id; f.program = p.id; f.since = when;
			programFollows.add(f);
			if (secret == 0)
				for (Member fr : followersOf(m.id)) notify(fr.id, m.id, 10, false, m.pseudo + " s'est abonné(e) à l'émission " + p.name + ".", 0, 0, p.id, 0, 0, when);
		}
		f.secret = secret;
		return f;
	}

	void followMember(Member m, Member friend, LocalDateTime when) {
		if (m.id == friend.id) throw new Ko("E040", "Vous ne pouvez pas vous suivre vous-même.");
		if (followsMember(m.id, friend.id)) return;
		memberFollows.add(new MemberFollow(m.id, friend.id, when));
		notify(friend.id, m.id, 1, true, m.pseudo + " vous suit désormais.", 0, 0, 0, friend.id, 0, when);
		for (Member fr : followersOf(m.id))
			if (fr.id != friend.id) notify(fr.id, m.id, 13, false, m.pseudo + " suit désormais " + friend.pseudo + ".", 0, 0, 0, friend.id, 0, when);
	}

	// ------------------------------------------------------------------ notifications and credit

	Notification notify(int target, int sender, int type, boolean aboutMe, String text, int alert, int star, int program, int follow, int thanksId, LocalDateTime when) {
		Notification n = new Notification();
		n.id = nextNotif++; n.target = target; n.sender = sender; n.type = type; n.aboutMe = aboutMe; n.text = text;
		n.alert = alert; n.star = star; n.program = program; n.follow = follow; n.thanks = thanksId; n.date = when;
		notifications.add(n);
		return n;
	}

	static int levelFor(int credit) {
		int l = 1;
		for (int i = 1; i < LEVEL_CREDIT.length; i++) if (credit >= LEVEL_CREDIT[i]) l = i;
		return l;
	}

	/** Credit grows by one per alert posted and per thanks received; the level follows it and never goes down. */
	void addCredit(Member m, int n, LocalDateTime when) {
		m.credit += n;
		int l = levelFor(m.credit);
		if (l > m.level) {
			m.level = l;
			notify(m.id, m.id, 12, true, "Félicitations, vous passez au niveau " + LEVELS[l] + " !", 0, 0, 0, 0, 0, when);
		}
	}

	// ------------------------------------------------------------------ alerts

	/** Stores the alert, finds the original of a duplicate, fans it out and notifies. */
	Alert add(Alert a, LocalDateTime when) {
		a.id = nextAlert++;
		a.added = when;
		a.primary = a.id;
		if (a.kind == 1)
			for (Alert o : alerts.values())
				if (o.kind == 1 && o.primary == o.id && o.star == a.star && o.media == a.media && o.program == a.program
						&& Math.abs(java.time.Duration.between(o.start, a.start).toMinutes()) <= 30) { a.primary = o.id; break; }
		alerts.put(a.id, a);
		Member poster = members.get(a.poster);
		Star s = stars.get(a.star);
		Map<Integer, String> origins = new LinkedHashMap<>();
		if (a.primary == a.id) // a duplicate reaches nobody new: the followers already received the original
			for (int sid : a.stars)
				for (StarFollow f : starFollows)
					if (f.star == sid && (a.itw || f.itwOnly == 0 || a.kind != 1) && (a.kind != 3 || inPerimeter(members.get(f.member), f, places.get(a.placeId))))
						origins.put(f.member, "1");
		if (a.program != 0 && a.primary == a.id)
			for (ProgramFollow f : programFollows)
				if (f.program == a.program) origins.merge(f.member, "2", (x, y) -> "12");
		origins.remove(a.poster);
		String where = a.kind == 1 ? " sur " + media.get(a.media).name : a.kind == 2 ? " dans " + papers.get(a.paper).name : " : " + a.name;
		for (Map.Entry<Integer, String> e : origins.entrySet()) {
			receptions.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(a.id, e.getValue());
			notify(e.getKey(), a.poster, 7, true, "Nouvelle alerte : " + s.name() + where + ", le " + a.start.format(DateTimeFormatter.ofPattern("dd/MM 'à' HH:mm")) + ".", a.id, a.star, a.program, 0, 0, when);
		}
		if (poster != null) {
			for (Member fr : followersOf(poster.id))
				notify(fr.id, poster.id, 8, false, poster.pseudo + " a posté une alerte sur " + s.name() + where + ".", a.id, a.star, a.program, 0, 0, when);
			addCredit(poster, 1, when);
		}
		return a;
	}

	int views(Alert a) { return (int) receptions.values().stream().filter(r -> r.containsKey(a.id)).count(); }
	int thanksCount(Alert a) { return (int) thanks.stream().filter(t -> t.alert() == a.id).count(); }
	boolean thanked(int member, int alert) { return thanks.stream().anyMatch(t -> t.alert() == alert && t.member() == member); }

	Thanks thank(Alert a, Member m, String text, LocalDateTime when) {
		if (thanked(m.id, a.id)) throw new Ko("E042", "Vous avez déjà remercié l'auteur de cette alerte.");
		if (a.poster == m.id) throw new Ko("E046", "Vous ne pouvez pas remercier pour votre propre alerte.");
		Thanks t = new Thanks(nextId++, a.id, m.id, text == null ? "" : text, when);
		thanks.add(t);
		Member poster = members.get(a.poster);
		String star = stars.get(a.star).name();
		if (poster != null) {
			notify(poster.id, m.id, 2, true, m.pseudo + " vous remercie pour votre alerte sur " + star + ".", a.id, a.star, a.program, 0, t.id(), when);
			addCredit(poster, 1, when);
		}
		for (Member fr : followersOf(m.id))
			if (poster == null || fr.id != poster.id)
				notify(fr.id, m.id, 11, false, m.pseudo + " a remercié " + (poster == null ? "l'auteur" : poster.pseudo) + " pour son alerte sur " + star + ".", a.id, a.star, a.program, 0, t.id(), when);
		return t;
	}

	/**
	 * Does a local alert at place p reach follower m? The star subscription's 5-slot perimeter
	 * ("city;department;region;country;world", the chosen slot holding a place id or "true") wins;
	 * otherwise the member's default perimeter 1..5 around his city.
	 */
	boolean inPerimeter(Member m, StarFollow f, Place p) {
		if (p == null || m == null) return false;
		if (f != null && !f.perimeter.isEmpty()) {
			String[] slots = f.perimeter.replaceAll("[\\[\\]\"\\s]", "").split("[;,]");
			for (int i = 0; i < slots.length && i < 5; i++) {
				if (slots[i].isEmpty() || slots[i].equals("null")) continue;
				if (i == 4) return true;
				Place ref = places.get(slots[i]);
				return ref != null && ref.area(i).equalsIgnoreCase(p.area(i));
			}
		}
		int level = m.perimeter < 1 ? 2 : m.perimeter;
		if (level >= 5) return true;
		Place home = places.get(m.gpidCity);
		return home != null && home.area(level - 1).equalsIgnoreCase(p.area(level - 1));
	}

	/** French summary of a media alert; line breaks are the two characters backslash and n, as the app expects. */
	String recap(Star s, Media m, Program p, LocalDateTime start, boolean nowFlag, Boolean itw, LocalDateTime ref) {
		boolean fem = "F".equals(s.sexe);
		String verb = nowFlag ? "est en ce moment" : start.isBefore(ref.minusMinutes(1)) ? "était" : "sera";
		// itw null: not told, so no claim about presence or interview
		String what = !s.alive ? (fem ? "évoquée" : "évoqué") : itw == null ? null : itw ? "en interview" : (fem ? "présente" : "présent");
		StringBuilder b = new StringBuilder(s.name()).append(' ').append(verb);
		if (what != null) b.append(' ').append(what);
		if (m != null) b.append(" sur ").append(m.name);
		if (p != null) b.append(" \\ndans l'émission ").append(p.name);
		if (!nowFlag) b.append(" \\nle ").append(start.format(DateTimeFormatter.ofPattern("EEEE d MMMM 'à' HH:mm", Locale.FRANCE)));
		return b.append('.').toString();
	}
}

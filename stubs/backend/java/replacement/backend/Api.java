// Replacement for the app's backend (not the real server): the endpoint table (path -> work on BackendState) and the JSON shapes it answers.
package replacement.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import replacement.backend.BackendState.Alert;
import replacement.backend.BackendState.Ko;
import replacement.backend.BackendState.Media;
import replacement.backend.BackendState.Member;
import replacement.backend.BackendState.Notification;
import replacement.backend.BackendState.Paper;
import replacement.backend.BackendState.Place;
import replacement.backend.BackendState.Program;
import replacement.backend.BackendState.Star;
import replacement.backend.BackendState.StarFollow;

import static replacement.backend.BackendState.D;
import static replacement.backend.BackendState.DT;
import static replacement.backend.BackendState.HM;
import static replacement.backend.BackendState.T;
import static replacement.backend.BackendState.fold;
import static replacement.backend.BackendState.slug;

/** Every /<domain>/<method> the app posts to, answered from the state. */
final class Api {

	/** One request: env, method, the parameters (JSON body or multipart text parts) and the uploaded files. */
	static final class Call {
		final String env, method, base;
		final JsonObject p;
		final Map<String, byte[]> files;
		final JsonObject datas = new JsonObject(), top = new JsonObject();

		Call(String env, String method, String base, JsonObject p, Map<String, byte[]> files) {
			this.env = env; this.method = method; this.base = base; this.p = p; this.files = files;
		}

		/** The value of k, also under "k " (some builders add a trailing space); JSON null counts as absent. */
		JsonElement raw(String k) {
			JsonElement e = p.get(k);
			if (e == null) e = p.get(k + " ");
			return e == null || e.isJsonNull() ? null : e;
		}
		boolean has(String k) { return raw(k) != null; }
		String s(String k) { JsonElement e = raw(k); return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
		String s(String k, String def) { String v = s(k); return v == null ? def : v; }
		int i(String k) { return i(k, 0); }
		int i(String k, int def) {
			String v = s(k);
			try { return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; }
		}
		boolean b(String k) { String v = s(k); return v != null && (v.equals("1") || v.equalsIgnoreCase("true")); }
		/** An array sent as a JSON array or as its JSON text. */
		JsonArray arr(String k) {
			JsonElement e = raw(k);
			if (e == null) return new JsonArray();
			if (e.isJsonArray()) return e.getAsJsonArray();
			try { JsonElement x = JsonParser.parseString(e.getAsString()); return x.isJsonArray() ? x.getAsJsonArray() : new JsonArray(); } catch (RuntimeException ex) { return new JsonArray(); }
		}
	}

	private final BackendState st;
	private final Map<String, Function<Call, JsonElement>> routes = new HashMap<>();

	Api(BackendState st) { this.st = st; table(); }

	JsonElement handle(String route, Call c) {
		Function<Call, JsonElement> f = routes.get(route);
		if (f == null) throw new Ko("E090", "Service inconnu : /" + route + ".");
		return f.apply(c);
	}

	Set<String> routes() { return routes.keySet(); }

	// ------------------------------------------------------------------ JSON helpers

	static JsonElement j(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(j(x)); return a; }
		return new JsonPrimitive(v.toString());
	}

	/** An object from key, value pairs; a null value is written as JSON null. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
		return o;
	}

	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
		return o;
	}

	static boolean empty(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }
	static String nz(String s) { return s == null ? "" : s; }
	/** Text sent back with line breaks as the two characters backslash and n (the app turns them back). */
	static String esc(String s) { return nz(s).replace("\r\n", "\\n").replace("\n", "\\n"); }

	/** The page asked for: page is 0-based, limit defaults to 20. */
	static <T> List<T> page(Call c, List<T> l) {
		int size = c.i("limit");
		if (size <= 0) size = 20;
		int from = Math.max(0, c.i("page")) * size;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}

	static <T> List<T> sorted(Collection<T> l, Comparator<T> cmp) { List<T> r = new ArrayList<>(l); r.sort(cmp); return r; }

	// ------------------------------------------------------------------ lookups

	Member me(Call c, String key) { return st.needMember(c.i(key)); }

	/** The member named by the first present key, else the token's member, else null. */
	Member viewer(Call c, String... keys) {
		for (String k : keys) { Member m = st.members.get(c.i(k)); if (m != null) return m; }
		return st.memberByToken(c.s("token"));
	}

	List<Alert> alertsOfStar(int star) { return st.alerts.values().stream().filter(a -> a.stars.contains(star)).collect(Collectors.toList()); }
	LocalDateTime lastActivity(List<Alert> l) { return l.stream().map(a -> a.added).max(Comparator.naturalOrder()).orElse(LocalDateTime.MIN); }
	int postedCount(Member m) { return (int) st.alerts.values().stream().filter(a -> a.poster == m.id).count(); }
	int receivedCount(Member m) { return st.receptions.getOrDefault(m.id, Map.of()).size(); }
	boolean isRead(Member v, Alert a) { return v != null && st.read.contains(v.id + ":" + a.id); }
	boolean isShown(Member v, Alert a) { return v != null && st.displayed.contains(v.id + ":" + a.id); }
	String abs(Call c, String dir, String file) { return empty(file) ? "" : file.startsWith("http") ? file : c.base + dir + "/" + file; }

	Comparator<Star> starSort(String sort, Comparator<Star> natural) {
		Comparator<Star> alpha = Comparator.comparing(s -> fold(s.name()));
		switch (nz(sort)) {
			case "1": return alpha;
			case "2": return Comparator.<Star>comparingInt(s -> st.fansOfStar(s.id, true).size()).reversed().thenComparing(alpha);
			case "3": return Comparator.<Star>comparingInt(s -> s.id).reversed();
			case "4": return Comparator.<Star, LocalDateTime>comparing(s -> lastActivity(alertsOfStar(s.id))).reversed().thenComparing(alpha);
			default: return natural;
		}
	}

	Comparator<Member> memberSort(String sort, Comparator<Member> natural) {
		Comparator<Member> alpha = Comparator.comparing(m -> fold(m.pseudo));
		switch (nz(sort)) {
			case "1": return alpha;
			case "2": return Comparator.<Member>comparingInt(m -> st.followersOf(m.id).size()).reversed().thenComparing(alpha);
			case "3": return Comparator.<Member>comparingInt(m -> m.id).reversed();
			case "4": return Comparator.<Member, LocalDateTime>comparing(m -> lastActivity(st.alertsPostedBy(m.id))).reversed().thenComparing(alpha);
			default: return natural;
		}
	}

	Comparator<Program> programSort(String sort, Comparator<Program> natural) {
		Comparator<Program> alpha = Comparator.comparing(p -> fold(p.name));
		switch (nz(sort)) {
			case "1": return alpha;
			case "2": return Comparator.<Program>comparingInt(p -> st.fansOfProgram(p.id, true).size()).reversed().thenComparing(alpha);
			case "3": return Comparator.<Program>comparingInt(p -> p.id).reversed();
			case "4": return Comparator.<Program, LocalDateTime>comparing(p -> lastActivity(st.alerts.values().stream().filter(a -> a.program == p.id).collect(Collectors.toList()))).reversed().thenComparing(alpha);
			default: return natural;
		}
	}

	/** Alert lists keep their own order for sort "4" (latest) or no sort; "1" star name, "2" popularity, "3" broadcast date. */
	Comparator<Alert> alertSort(String sort, Comparator<Alert> natural) {
		switch (nz(sort)) {
			case "1": return Comparator.<Alert, String>comparing(a -> fold(st.stars.get(a.star).name())).thenComparing(natural);
			case "2": return Comparator.<Alert>comparingInt(a -> st.views(a) + st.thanksCount(a)).reversed().thenComparing(natural);
			case "3": return Comparator.<Alert, LocalDateTime>comparing(a -> a.start).reversed();
			default: return natural;
		}
	}

	static final Comparator<Alert> NEWEST = Comparator.<Alert, LocalDateTime>comparing(a -> a.added).reversed().thenComparing(a -> -a.id);
	static final Comparator<Alert> BY_START_DESC = Comparator.<Alert, LocalDateTime>comparing(a -> a.start).reversed().thenComparing(a -> a.id);
	static final Comparator<Alert> BY_START = Comparator.<Alert, LocalDateTime>comparing(a -> a.start).thenComparing(a -> a.id);

	/** Alert type filter: 0 all, 1 media, 2 press, 3 local, 912 media+press, 913 media+local, 932 local+press. */
	static boolean typeFilter(int f, Alert a) {
		switch (f) {
			case 0: return true;
			case 912: return a.kind == 1 || a.kind == 2;
			case 913: return a.kind == 1 || a.kind == 3;
			case 932: return a.kind == 3 || a.kind == 2;
			default: return f == a.kind || f / 10 == 1 && a.kind == 1 || f / 10 == 2 && a.kind == 2;
		}
	}

	// ------------------------------------------------------------------ shapes

	JsonObject jStar(Star s, Member v) {
		return o("id_star", "" + s.id, "pseudo", s.pseudo, "firstname", s.firstname, "lastname", s.lastname, "name", s.name(), "fullname", s.name(),
				"description", s.description, "category", "" + s.category, "photo", s.photo, "sexe", s.sexe, "site", s.site, "facebook", s.facebook,
				"twitter", s.twitter, "google", "", "wikipedia", s.wikipedia, "city", s.city, "country", s.country, "alive", s.alive ? "1" : "0",
				"dead", s.alive ? "0" : "1", "alpha_id", s.alphaId(), "nb_alert", alertsOfStar(s.id).size(), "nb_fans", st.fansOfStar(s.id, true).size(),
				"isFan", v != null && st.followsStar(v.id, s.id) ? "1" : "0");
	}

	JsonObject jMedia(Media m) {
		return o("id_media", "" + m.id, "name", m.name, "logo", m.logo, "type", "" + m.type, "description", m.description, "country", m.country,
				"city", m.city, "site", m.site, "facebook", m.facebook, "twitter", m.twitter, "google", m.google, "live_url", m.liveUrl);
	}

	JsonObject jProgram(Program p, Member v, boolean withMedia) {
		JsonObject o = o("id_program", "" + p.id, "name", p.name, "description", p.description, "host", p.host, "site", p.site, "facebook", p.facebook,
				"twitter", p.twitter, "google", p.google, "days", p.days, "start", p.start, "end", p.end, "begin", p.start, "logo", p.logo,
				"isFan", v != null && st.followsProgram(v.id, p.id) ? "1" : "0", "nb_fans", st.fansOfProgram(p.id, true).size(), "id_media", p.media,
				"alpha_id", slug(p.name));
		if (withMedia) o.add("media", jMedia(st.media.get(p.media)));
		return o;
	}

	JsonObject counters(JsonObject o, Member m) {
		return put(o, "nb_member", "" + st.friendsOf(m.id).size(), "nb_star", "" + st.starsOf(m.id, true).size(),
				"nb_programs", "" + st.programsOf(m.id, true).size(), "nb_alert_post", "" + postedCount(m), "nb_alert_receive", "" + receivedCount(m));
	}

	JsonObject jMember(Member m, Member v) {
		String first = st.alertsPostedBy(m.id).stream().map(a -> a.added).min(Comparator.naturalOrder()).map(d -> d.format(D)).orElse("");
		return counters(o("id_member", m.id, "pseudo", m.pseudo, "email", m.email, "description", m.description, "firstname", m.firstname,
				"lastname", m.lastname, "phone", m.phone, "city", m.city, "birthday", m.birthday, "sexe", m.sexe, "photo", m.photo,
				"level", "" + m.level, "credit", "" + m.credit, "status", m.status, "pro", m.pro,
				"isFriend", v != null && st.followsMember(v.id, m.id) ? "1" : "0", "twitter_id", m.twitterId, "facebook_id", m.facebookId,
				"text_member", m.text, "date_alert_member", first), m);
	}

	JsonObject options(Member m) {
		JsonObject o = o("perimeter_local_alerts", "" + m.perimeter, "each_alert_newspaper", m.eachAlert);
		if (m.newspaperFrequency != null) o.addProperty("send_alert_newspaper_frequency", m.newspaperFrequency);
		return o;
	}

	/** The login-style answer: token, user (with the social and city keys), options, counters, tracking list. */
	JsonObject userQuery(Member m, Member v, String token, boolean self) {
		JsonObject user = put(jMember(m, v), "GPID_city", m.gpidCity, "latitude", m.latitude, "longitude", m.longitude);
		if (self) put(user, "facebook_accesstoken", m.facebookToken, "twitter_secrettoken", m.twitterSecret, "twitter_accesstoken", m.twitterToken);
		JsonObject q = counters(o("user", user, "options", options(m)), m);
		if (token != null) q.addProperty("token", token);
		if (self) q.add("tracking", j(st.trackingActions));
		return q;
	}

	JsonObject jPlace(Place p) {
		return p == null ? o("name", "", "address", "", "city", "", "latitude", "", "longitude", "", "GooglePlaceID", "", "latlng", "")
				: o("name", p.name, "address", p.address, "city", p.city, "latitude", "" + p.lat, "longitude", "" + p.lng, "GooglePlaceID", p.id, "latlng", p.lat + "," + p.lng);
	}

	static int alertType(Alert a, Media m) {
		if (a.kind != 1) return a.kind;
		return m == null ? 1 : m.type == 0 ? 11 : m.type == 1 ? 10 : m.type == 2 ? 12 : 13;
	}

	JsonObject jAlert(Alert a, Member v, Call c) {
		Star s = st.stars.get(a.star);
		Member u = st.members.get(a.poster);
		Media m = st.media.get(a.media);
		Program p = st.programs.get(a.program);
		Paper paper = st.papers.get(a.paper);
		Place place = st.places.get(a.placeId);
		boolean rd = isRead(v, a), sh = isShown(v, a) || rd;
		String stars = a.stars.stream().map(id -> st.stars.get(id).name()).collect(Collectors.joining(", "));
		String when = a.start.format(DateTimeFormatter.ofPattern("dd/MM 'à' HH:mm"));
		String title, subtitle, mediaName, logo;
		if (a.kind == 1) {
			// only Mes alertes' lists (received, posted) decode the title as HTML: the star is bold there alone
			boolean html = c.method.equals("getReceivedAlert") || c.method.equals("getPostedAlert");
			title = (html ? "<b>" + s.name() + "</b> " : s.name() + " ") + (!s.alive ? "évoqué(e)" : a.itw ? "en interview" : "F".equals(s.sexe) ? "présente" : "présent");
			subtitle = m.name + (p != null ? " - " + p.name : "") + ", le " + when;
			mediaName = m.name; logo = m.logo;
		} else if (a.kind == 2) {
			title = a.title; subtitle = paper.name + (a.lead.isEmpty() ? "" : " : " + a.lead); mediaName = paper.name; logo = paper.logo;
		} else {
			title = a.name; subtitle = (place == null ? "" : place.name + ", " + place.city) + ", le " + when; mediaName = place == null ? "" : place.name; logo = "";
		}
		JsonObject o = o("alert_type", alertType(a, m), "id_alert", a.id, "id", a.id, "primary_id", a.primary, "status", a.comment.isEmpty() ? 0 : 1,
				"id_star", "" + s.id, "name_star", s.name(), "photo_star", s.photo, "sexe", s.sexe, "sexe_star", s.sexe, "category_star", "" + s.category,
				"fullNameStar", stars, "start", a.start.format(DT), "start_date", a.start.format(DT), "alert_date", a.start.format(D),
				"hour", a.start.format(T), "start_alert", a.start.format(DT), "end", a.end == null ? "" : a.end.format(DT),
				"end_date", a.end == null ? "" : a.end.format(DT), "added_date", a.added.format(DT), "alert_added_date", a.added.format(DT),
				"text_alert", a.text, "text", a.text, "text_alert_title", title, "text_alert_subtitle", subtitle, "comment", a.comment,
				"nbView", st.views(a), "nbThank", st.thanksCount(a), "itw", a.itw, "is_interview", a.itw ? 1 : 0,
				"has_hashtag", a.hashtag.isEmpty() ? 0 : 1, "hashtag", a.hashtag, "has_replay", a.replayUrl.isEmpty() ? "0" : "1",
				"replay", a.replayUrl.isEmpty() ? "0" : "1", "has_teaser", a.teaser.isEmpty() ? "0" : "1", "teaser", a.teaser.isEmpty() ? "0" : a.teaser,
				"has_verbatim", a.verbatim.isEmpty() ? "0" : "1", "verbatim", a.verbatim.isEmpty() ? "0" : "1",
				"verbatim_id", a.verbatim.isEmpty() ? 0 : a.id, "verbatim_content", a.verbatim, "replayType", a.replayType,
				"live_url", a.kind == 1 ? m.liveUrl : "", "replay_url", a.replayUrl,
				"alert_displayed", sh ? 1 : 0, "alert_read", rd ? 1 : 0, "is_displayed", sh ? 1 : 0, "is_read", rd ? 1 : 0,
				"id_media", a.kind == 1 ? "" + m.id : "0", "media", mediaName, "name_media", mediaName, "logo_media", logo, "photo_media", logo,
				"type_media", a.kind == 1 ? "" + m.type : "", "id_program", "" + a.program, "program", p == null ? "" : p.name,
				"twitterProgram", p == null ? "" : p.twitter, "startProgram", a.start.format(HM), "endProgram", a.end == null ? "" : a.end.format(HM));
		if (p != null) o.add("programAlert", jProgram(p, v, false));
		if (u != null)
			counters(put(o, "id_user", u.id, "pseudoMember", u.pseudo, "descriptionMember", u.description, "lastnameMember", u.lastname,
					"firstnameMember", u.firstname, "photoMember", abs(c, "member", u.photo), "level", "" + u.level, "pro", u.pro), u);
		if (a.kind == 2)
			put(o, "title", a.title, "lead_paragraph", a.lead, "article_URL", a.articleUrl, "picture_URL", a.pictureUrl, "author", a.author,
					"photo_place", paper.logo, "name_place", paper.name, "id_place", paper.id, "publication_date", a.start.format(DT));
		if (a.kind == 3) {
			JsonArray ids = new JsonArray();
			for (int id : a.stars)
				ids.add(o("id", id, "is_attending", a.itw, "is_negative", false, "name", st.stars.get(id).name(), "tag_excludes", List.of(),
						"star", o("name", st.stars.get(id).name())));
			put(o, "name", a.name, "pratical_informations", a.info, "booking_URL", a.bookingUrl, "alert_URL", a.bookingUrl,
					"picture", abs(c, "place", a.picture), "photo_place", "", "Member", o("idMember", a.poster, "pseudo", u == null ? "" : u.pseudo),
					"ids_star", ids, "ids_place", List.of(o("place", jPlace(place))), "GPID_place", a.placeId);
		}
		return o;
	}

	JsonObject alertList(Call c, List<Alert> l, Member v) {
		return o("nb_alert", l.size(), "alerts", page(c, l).stream().map(a -> jAlert(a, v, c)).collect(Collectors.toList()));
	}

	JsonObject starList(Call c, List<Star> l, Member v) {
		return o("nb_stars", l.size(), "stars", page(c, l).stream().map(s -> jStar(s, v)).collect(Collectors.toList()));
	}

	JsonObject memberList(Call c, List<Member> l, Member v, Function<Member, JsonObject> extra) {
		return o("nb_member", l.size(), "members", page(c, l).stream().map(m -> extra == null ? jMember(m, v) : extra.apply(m)).collect(Collectors.toList()));
	}

	JsonObject programList(Call c, List<Program> l, Member v) {
		return o("nb_programs", l.size(), "programs", page(c, l).stream().map(p -> jProgram(p, v, true)).collect(Collectors.toList()));
	}

	JsonObject jNotif(Notification n) {
		Alert a = st.alerts.get(n.alert);
		Star s = st.stars.get(n.star);
		Member sender = st.members.get(n.sender);
		return o("id_notification", n.id, "id_comment", 0, "id_follow", n.follow, "id_program", n.program, "id_poster_alert", a == null ? 0 : a.poster,
				"id_member_sender", n.sender, "type_action", n.type, "id_alert", n.alert, "id_star", n.star, "id_thanks", n.thanks, "text_notif", n.text,
				"photo_star", s == null ? "" : s.photo + ".jpg", "photo_member_sender", sender == null ? "" : sender.photo,
				"notification_displayed", n.displayed ? 1 : 0, "notification_read", n.read ? 1 : 0, "date_notification", n.date.format(DT));
	}

	JsonObject jSuggStar(Star s) {
		return o("id_star", s.id, "id_program", 0, "star_name", s.name(), "photo_star", s.photo, "description", s.description,
				"category", "" + s.category, "nb_alert", alertsOfStar(s.id).size());
	}

	JsonObject jSuggProgram(Program p) {
		return o("id_program", p.id, "id_star", 0, "name_program", p.name, "logo", p.logo, "description_program", p.description,
				"alpha_id_program", slug(p.name), "nb_fans_program", st.fansOfProgram(p.id, true).size(), "id_media", p.media);
	}

	// ------------------------------------------------------------------ endpoint table

	private void on(String route, Function<Call, JsonElement> f) { routes.put(route, f); }

	private void table() {
		// ---- member: account
		on("member/login", this::login);
		on("member/signin", this::signin);
		on("member/confirmRegister", this::confirmRegister);
		on("member/forgotPass", c -> {
			Member m = st.byLogin(c.s("email"));
			if (m == null || m.pending) throw new Ko("E015", "Aucun compte n'est associé à cette adresse e-mail.");
			if (m.email.isEmpty()) throw new Ko("E019", "Ce compte n'a pas d'adresse e-mail : impossible d'envoyer un nouveau mot de passe.");
			st.outbox.add(new BackendState.Mail(m.email, "Votre mot de passe", "Bonjour " + m.pseudo + ", pour choisir un nouveau mot de passe, suivez ce lien : https://www.alertsite.example/motdepasse/" + st.issueToken(m), st.now()));
			return o();
		});
		on("member/updateUser", this::updateUser);
		on("member/attachFacebook", c -> attach(c, "facebook", "E021"));
		on("member/attachTwitter", c -> attach(c, "twitter", "E022"));
		on("member/detachFacebook", c -> { Member m = me(c, "id_user"); m.facebookId = ""; m.facebookToken = ""; return o(); });
		on("member/detachTwitter", c -> { Member m = me(c, "id_user"); m.twitterId = ""; m.twitterToken = ""; m.twitterSecret = ""; return o(); });
		on("member/checkToken", c -> {
			Member m = me(c, "id_user");
			device(m, c);
			Member byToken = st.memberByToken(c.s("token"));
			return userQuery(m, m, byToken == m ? c.s("token") : st.issueToken(m), true);
		});
		on("member/logout", c -> {
			Member m = me(c, "id_user");
			st.tokens.values().removeIf(id -> id == m.id);
			return o();
		});
		on("member/getOptions", c -> put(options(me(c, "id_user")), "tracking", st.trackingActions));
		on("member/saveParse", c -> {
			Member m = me(c, "id_user");
			m.pushToken = c.s("devicetoken", m.pushToken); m.parseId = c.s("parse_id", m.parseId);
			return o();
		});
		on("member/setParameter", this::setStarParameter);
		on("member/getDefaultOptionsParameters", c -> options(me(c, "id_member")));
		on("member/setDefaultOptionsParameters", c -> {
			Member m = me(c, "id_member");
			if (c.has("send_alert_newspaper_frequency")) m.newspaperFrequency = c.s("send_alert_newspaper_frequency");
			if (c.has("each_alert_newspaper")) m.eachAlert = c.b("each_alert_newspaper");
			if (c.has("perimeter_local_alerts")) {
				int p = c.i("perimeter_local_alerts", -1);
				if (p < 1 || p > 5) throw new Ko("E047", "Périmètre invalide : choisissez une valeur de 1 (ville) à 5 (partout).");
				m.perimeter = p;
			}
			return options(m);
		});
		// ---- member: people
		on("member/getInfoUser", c -> userQuery(me(c, "id_user"), st.memberByToken(c.s("token")), null, false));
		on("member/followUser", c -> { st.followMember(me(c, "id_user"), me(c, "id_friend"), st.now()); return o(); });
		on("member/unfollowUser", c -> {
			Member m = me(c, "id_user"), f = me(c, "id_friend");
			st.memberFollows.removeIf(x -> x.follower() == m.id && x.followed() == f.id);
			return o();
		});
		on("member/getFriend", c -> {
			Member m = me(c, "id_user"), f = me(c, "id_friend");
			return o("friend", st.memberFollows.stream().filter(x -> x.follower() == m.id && x.followed() == f.id).findFirst()
					.map(x -> (Object) o("id_member", f.id, "pseudo", f.pseudo, "since", x.since().format(DT))).orElse(null));
		});
		on("member/getFriends", c -> {
			Member m = me(c, "id_user");
			return memberList(c, sorted(st.friendsOf(m.id), memberSort(c.s("sort"), memberSort("1", null))), viewer(c, "id_user_loggue", "id_user"), null);
		});
		on("member/getFollower", c -> {
			Member m = me(c, "id_user");
			return memberList(c, sorted(st.followersOf(m.id), memberSort(c.s("sort"), memberSort("1", null))), m, null);
		});
		on("member/findUserByName", c -> {
			String q = fold(c.s("username", "")).trim();
			if (q.isEmpty()) throw new Ko("E048", "Indiquez un nom à rechercher.");
			Member v = viewer(c, "id_user");
			List<Member> l = st.members.values().stream().filter(m -> !m.pending && (v == null || m.id != v.id)
					&& (fold(m.pseudo).contains(q) || fold(m.firstname + " " + m.lastname).contains(q))).collect(Collectors.toList());
			return memberList(c, sorted(l, memberSort(c.s("sort"), memberSort("1", null))), v, null);
		});
		on("member/findUserByEmails", c -> {
			Member v = me(c, "id_user");
			Set<String> emails = new LinkedHashSet<>(), phones = new LinkedHashSet<>();
			for (JsonElement e : c.arr("emails")) if (e.isJsonPrimitive()) emails.add(e.getAsString().trim().toLowerCase(Locale.ROOT));
			for (JsonElement e : c.arr("phones")) if (e.isJsonPrimitive()) phones.add(digits(e.getAsString()));
			List<Member> l = st.members.values().stream().filter(m -> !m.pending && m.id != v.id
					&& (emails.contains(m.email.toLowerCase(Locale.ROOT)) || !digits(m.phone).isEmpty() && phones.contains(digits(m.phone)))).collect(Collectors.toList());
			return memberList(c, sorted(l, memberSort(c.s("sort"), memberSort("1", null))), v, null);
		});
		on("member/getNotificationAboutMe", c -> notifications(c, true));
		on("member/getNotificationAboutFriends", c -> notifications(c, false));
		on("member/countNotificationByIDMember", c -> {
			Member m = me(c, "id_member");
			return o("notifications_number", st.notifications.stream().filter(n -> n.target == m.id && !n.read).count());
		});
		on("member/countReceivedAlertByIDMember", c -> {
			Member m = me(c, "id_member");
			return o("alert_number", st.receptions.getOrDefault(m.id, Map.of()).keySet().stream().filter(id -> !st.read.contains(m.id + ":" + id)).count());
		});
		on("member/countReceivedAlertNewspaperByIDMember", c -> {
			Member m = me(c, "id_member");
			return o("notifications_number", pressFor(m, 2, false).stream().filter(a -> !isRead(m, a)).count());
		});
		on("member/getPressReview", this::pressReview);
		on("member/getFirstAlertPosters", c -> topPosters(c, LocalDateTime.MIN, true));
		on("member/getBestWeekAlertPosters", c -> topPosters(c, st.now().minusDays(7), false));
		on("member/getBestMonthAlertPosters", c -> topPosters(c, st.now().minusDays(30), false));
		on("member/getBestAlertPosters", c -> topPosters(c, LocalDateTime.MIN, false));
		on("alert/getBestAlertPosters", c -> topPosters(c, LocalDateTime.MIN, false));

		// ---- alerts: lists
		on("alert/getAlertWithId", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			Member v = viewer(c, "id_member");
			// a media alert's detail asks getThank whether it is read, which marks it read there
			if (v != null) { if (a.kind != 1) st.read.add(v.id + ":" + a.id); st.displayed.add(v.id + ":" + a.id); }
			return o("alert", jAlert(a, v, c));
		});
		on("alert/getReceivedAlert", c -> {
			Member m = me(c, "id_user");
			int f = c.i("alert_type");
			List<Alert> l = st.receptions.getOrDefault(m.id, Map.of()).keySet().stream().map(st.alerts::get).filter(a -> typeFilter(f, a)).collect(Collectors.toList());
			return alertList(c, sorted(l, alertSort(c.s("sort"), NEWEST)), m);
		});
		on("alert/getPostedAlert", c -> {
			Member m = me(c, "id_user");
			return alertList(c, sorted(st.alertsPostedBy(m.id), alertSort(c.s("sort"), NEWEST)), viewer(c, "id_user_loggue", "id_user"));
		});
		on("alert/getAlertForStar", c -> {
			Star s = st.needStar(c.i("id_star"));
			int f = c.i("alert_type");
			List<Alert> l = alertsOfStar(s.id).stream().filter(a -> typeFilter(f, a)).collect(Collectors.toList());
			return put(alertList(c, sorted(l, alertSort(c.s("sort"), BY_START_DESC)), viewer(c, "id_member")), "partial", 0);
		});
		on("alert/getAlertProgram", c -> {
			Program p = st.needProgram(c.i("id_program"));
			List<Alert> l = st.alerts.values().stream().filter(a -> a.program == p.id).collect(Collectors.toList());
			return alertList(c, sorted(l, alertSort(c.s("sort"), BY_START_DESC)), viewer(c, "id_user"));
		});
		on("alert/getLastAlert", c -> {
			Star s = st.needStar(c.i("id_star"));
			return alertsOfStar(s.id).stream().min(NEWEST).map(a -> o("alert", jAlert(a, viewer(c, "id_member", "id_user"), c))).orElse(o());
		});
		on("alert/getLiveAlert", c -> antenne(c, 0));
		on("alert/getNextAlert", c -> antenne(c, 1));
		on("alert/getOldAlert", c -> antenne(c, 2));
		on("alert/getAlertsToday", c -> agenda(c, 0, 0));
		on("alert/getAlertsTomorrow", c -> agenda(c, 1, 1));
		on("alert/getAlertsYesterday", c -> agenda(c, -1, -1));
		on("alert/getAlertsWeek", c -> agenda(c, 0, 6));
		on("alert/getAlertsAvailable", c -> {
			int f = c.i("alert_type");
			List<Alert> l = st.alerts.values().stream().filter(a -> typeFilter(f, a)).collect(Collectors.toList());
			return alertList(c, sorted(l, alertSort(c.s("sort"), NEWEST)), viewer(c, "id_member", "id_user"));
		});
		on("alert/getMissingAlerts", this::missingAlerts);
		on("alert/getLastVerbatim", c -> {
			int n = c.i("nb_result", 10);
			List<Alert> l = sorted(st.alerts.values().stream().filter(a -> !a.verbatim.isEmpty()).collect(Collectors.toList()), NEWEST);
			return o("verbatim", page(c, l.subList(0, Math.min(n <= 0 ? l.size() : n, l.size()))).stream().map(this::jVerbatim).collect(Collectors.toList()));
		});
		on("alert/getActu", this::actu);
		on("alert/getAlertNewspaperReceived", c -> {
			Member m = me(c, "id_member");
			List<Alert> l = st.receptions.getOrDefault(m.id, Map.of()).keySet().stream().map(st.alerts::get).filter(a -> a.kind == 2).collect(Collectors.toList());
			return alertList(c, sorted(l, NEWEST), m);
		});
		on("alert/getUserInteraction", c -> {
			Member m = me(c, "id_user");
			Alert a = st.needAlert(c.i("id_alert"));
			return o("received", st.receptions.getOrDefault(m.id, Map.of()).containsKey(a.id), "origin", st.receptions.getOrDefault(m.id, Map.of()).getOrDefault(a.id, ""),
					"displayed", isShown(m, a), "read", isRead(m, a), "thanked", st.thanked(m.id, a.id),
					"reported", st.reports.stream().anyMatch(r -> r.alert() == a.id && r.reporter() == m.id), "posted", a.poster == m.id,
					"engagements", st.engagements.stream().filter(e -> e.alert() == a.id && e.member() == m.id).map(e -> e.type()).collect(Collectors.toList()));
		});
		// ---- alerts: posting and reactions
		on("alert/recapAlert", c -> {
			Star s = st.stars.get(c.i("id_star"));
			if (s == null) return o("text", "");
			Program p = st.programs.get(c.i("id_program"));
			Media m = st.media.get(c.i("id_media"));
			if (m == null && p != null) m = st.media.get(p.media);
			boolean now = c.b("now");
			LocalDateTime start;
			try {
				start = now ? st.now() : slot(c, p);
			} catch (Ko k) { // the confirmation screen reads text without checking the status
				start = st.now();
			}
			return o("text", st.recap(s, m, p, start, now, null, st.now())); // the app sends no itw here
		});
		on("alert/sendAlert", this::sendAlert);
		on("alert/post", this::postLocal);
		on("alert/commentSendAlert", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			Member m = me(c, "id_user");
			if (a.poster != m.id) throw new Ko("E044", "Seul l'auteur de l'alerte peut la commenter.");
			a.comment = nz(c.s("comment"));
			return o();
		});
		on("alert/getThank", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			Member v = viewer(c, "id_user");
			JsonObject o = o("read", isRead(v, a), "comment", esc(a.comment));
			String origin = v == null ? null : st.receptions.getOrDefault(v.id, Map.of()).get(a.id);
			if (origin != null && !st.thanked(v.id, a.id)) o.add("nothank", o("origin", origin));
			if (v != null) st.read.add(v.id + ":" + a.id);
			return o;
		});
		on("alert/appreciationAlert", c -> {
			BackendState.Thanks t = st.thank(st.needAlert(c.i("id_alert")), me(c, "id_user"), c.s("text"), st.now());
			return o("id_thanks", t.id(), "nb_thank", st.thanksCount(st.alerts.get(t.alert())));
		});
		on("alert/getThanks", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			List<BackendState.Thanks> l = st.thanks.stream().filter(t -> t.alert() == a.id).sorted(Comparator.comparing(BackendState.Thanks::date).reversed()).collect(Collectors.toList());
			return o("nb_thank", l.size(), "thanks", l.stream().map(t -> put(jMember(st.members.get(t.member()), null), "id_alert", t.alert(),
					"thanks", 1, "text", esc(t.text()), "thanks_date", t.date().format(DT))).collect(Collectors.toList()));
		});
		on("alert/fakeAlert", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			Member m = me(c, "id_member");
			if (st.reports.stream().anyMatch(r -> r.alert() == a.id && r.reporter() == m.id)) throw new Ko("E043", "Vous avez déjà signalé cette alerte.");
			st.reports.add(new BackendState.Report(a.id, m.id, a.poster, st.now()));
			return o("nb_reports", st.reports.stream().filter(r -> r.alert() == a.id).count());
		});
		on("alert/addEngagement", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			st.engagements.add(new BackendState.Engagement(me(c, "id_member").id, a.id, c.i("type"), st.now()));
			return o();
		});
		on("alert/tweetAlert", c -> {
			Alert a = st.needAlert(c.i("id_alert"));
			String star = st.stars.get(a.star).name();
			String what = a.kind == 3 ? a.name + (st.places.containsKey(a.placeId) ? " à " + st.places.get(a.placeId).city : "")
					: a.kind == 2 ? a.title : "sur " + st.media.get(a.media).name;
			return o("tweet", star + " : " + what + ", le " + a.start.format(DateTimeFormatter.ofPattern("dd/MM 'à' HH:mm")) + " https://www.alertsite.example/alerte/" + a.id);
		});

		// ---- stars
		on("star/getStarForUser", c -> {
			Member owner = me(c, "id_user");
			Member v = viewer(c, "id_user_loggue", "id_user");
			return starList(c, sorted(st.starsOf(owner.id, v == owner), starSort(c.s("sort"), starSort("1", null))), v);
		});
		on("star/getInfoStar", c -> o("star", jStar(st.needStar(c.i("id_star")), viewer(c, "id_user", "id_member"))));
		on("program/getInfoStar", routes.get("star/getInfoStar"));
		on("star/getStarByAlphaId", c -> {
			String k = c.s("alpha_id", "");
			Star s = st.stars.values().stream().filter(x -> ("" + x.id).equals(k) || x.alphaId().equals(k)).findFirst().orElseThrow(() -> new Ko("E030", "Personnalité inconnue."));
			return o("star", jStar(s, viewer(c, "id_user")));
		});
		on("star/getStarByName", c -> starSearch(c, null));
		on("star/getStarByCategory", c -> {
			int cat = c.i("category");
			if (!st.categories.containsKey(cat)) throw new Ko("E049", "Catégorie inconnue.");
			return starSearch(c, cat);
		});
		on("program/getStarByCategory", routes.get("star/getStarByCategory"));
		on("star/countCategories", c -> {
			JsonObject o = new JsonObject();
			st.categories.forEach((id, cat) -> o.addProperty(cat[2], st.stars.values().stream().filter(s -> s.category == id).count()));
			return o;
		});
		on("program/countCategories", routes.get("star/countCategories"));
		on("star/getStarSuggestion", this::starSuggestion);
		on("program/getStarSuggestion", this::starSuggestion);
		on("star/getSuggestion", c -> {
			Star s = st.needStar(c.i("id_star"));
			Member m = viewer(c, "id_user");
			Set<Integer> sameMedia = alertsOfStar(s.id).stream().map(a -> a.media).filter(x -> x != 0).collect(Collectors.toSet());
			List<Star> l = st.stars.values().stream().filter(x -> x.id != s.id && (m == null || !st.followsStar(m.id, x.id))
					&& (x.category == s.category || alertsOfStar(x.id).stream().anyMatch(a -> sameMedia.contains(a.media))))
					.sorted(Comparator.<Star>comparingInt(x -> x.category == s.category ? 0 : 1).thenComparing(starSort("2", null))).collect(Collectors.toList());
			return starList(c, l.subList(0, Math.min(l.size(), c.i("limit", 5) <= 0 ? 5 : c.i("limit", 5))), m);
		});
		on("star/getSuggestionFacebook", c -> socialSuggestion(c, "facebook", c.s("fb_token")));
		on("star/getSuggestionTwitter", c -> socialSuggestion(c, "twitter", c.s("twitter_token")));
		on("star/getTopStarAlert", c -> {
			List<Star> l = st.stars.values().stream().filter(s -> !alertsOfStar(s.id).isEmpty())
					.sorted(Comparator.<Star>comparingInt(s -> alertsOfStar(s.id).size()).reversed().thenComparing(s -> fold(s.name()))).collect(Collectors.toList());
			return o("stars", page(c, l).stream().map(this::jSuggStar).collect(Collectors.toList()));
		});
		on("star/getFan", c -> {
			StarFollow f = st.starFollow(me(c, "id_user").id, st.needStar(c.i("id_star")).id);
			return o("fan", f == null ? null : o("secret", "" + f.secret, "itw_only", "" + f.itwOnly), "nb_fans", "" + st.fansOfStar(c.i("id_star"), true).size());
		});
		on("star/followStar", c -> {
			StarFollow f = st.followStar(me(c, "id_user"), st.needStar(c.i("id_star")), c.i("secret"), c.i("itw_only"), st.now());
			return o("secret", "" + f.secret, "itw_only", "" + f.itwOnly);
		});
		on("star/followAllStar", this::followAll);
		on("program/followAllStar", this::followAll);
		on("star/unFollowStar", c -> {
			Member m = me(c, "id_user");
			Star s = st.needStar(c.i("id_star"));
			st.starFollows.removeIf(f -> f.member == m.id && f.star == s.id);
			return o();
		});
		on("star/getFriendStar", c -> {
			Star s = st.needStar(c.i("id_star"));
			return memberList(c, sorted(st.fansOfStar(s.id, false), memberSort(c.s("sort"), memberSort("1", null))), viewer(c, "id_user"), null);
		});
		on("star/saveSearch", c -> {
			BackendState.Search s = st.searches.stream().filter(x -> x.id == c.i("id_search")).findFirst().orElse(null);
			st.needStar(c.i("id_star"));
			if (s == null) {
				s = new BackendState.Search();
				s.id = st.nextId++; s.member = c.i("id_user");
				st.searches.add(s);
			}
			s.chosenStar = c.i("id_star");
			return o("id_search", s.id);
		});
		on("star/getAlertNumberByMonth", c -> {
			Star s = st.needStar(c.i("id_star"));
			JsonArray months = new JsonArray();
			LocalDate first = st.now().toLocalDate().withDayOfMonth(1);
			for (int i = 0; i < 12; i++) {
				LocalDate mth = first.minusMonths(i);
				List<Alert> l = alertsOfStar(s.id).stream().filter(a -> a.start.getYear() == mth.getYear() && a.start.getMonth() == mth.getMonth()).collect(Collectors.toList());
				months.add(o("yearmonth", mth.format(DateTimeFormatter.ofPattern("yyyy-MM")), "media", l.stream().filter(a -> a.kind == 1).count(),
						"newspaper", l.stream().filter(a -> a.kind == 2).count(), "alert_local", l.stream().filter(a -> a.kind == 3).count()));
			}
			return months;
		});
		on("star/setParameter", this::setStarParameter);
		on("star/getSubscribingParameters", c -> {
			StarFollow f = st.starFollow(me(c, "id_member").id, st.needStar(c.i("id_star")).id);
			return o("perimeter_local_alerts", f == null ? "" : f.perimeter);
		});
		on("star/setSubscribingParameters", c -> {
			StarFollow f = needFollow(c);
			String v = nz(c.s("perimeter_local_alerts"));
			if (!v.isEmpty() && v.replaceAll("[\\[\\]\"\\s]", "").split("[;,]").length != 5)
				throw new Ko("E047", "Périmètre invalide : cinq valeurs séparées par « ; » sont attendues.");
			f.perimeter = v;
			return o("perimeter_local_alerts", f.perimeter);
		});

		// ---- media and programmes
		on("media/getMediaWithId", c -> jMedia(st.needMedia(c.i("id_media"))));
		on("media/getMediaWithProgram", c -> {
			Member v = viewer(c, "id_user");
			int type = c.i("type", -1);
			List<Media> l = st.media.values().stream().filter(m -> typeMatches(m.type, type))
					.sorted(Comparator.comparing(m -> fold(m.name))).collect(Collectors.toList());
			return o("nb_media", l.size(), "medias", page(c, l).stream().map(m -> {
				JsonArray ps = new JsonArray();
				st.programs.values().stream().filter(p -> p.media == m.id).sorted(Comparator.comparing(p -> p.start)).forEach(p -> ps.add(jProgram(p, v, false)));
				return put(jMedia(m), "programs", ps);
			}).collect(Collectors.toList()));
		});
		on("media/getMediaByName", c -> {
			Member v = viewer(c, "id_user");
			String q = fold(c.s("media", "")).trim();
			int type = c.i("type", -1);
			boolean favori = c.i("favori") == 1;
			List<Media> l = st.media.values().stream().filter(m -> typeMatches(m.type, type) && fold(m.name).contains(q)
					&& (!favori || v != null && st.alerts.values().stream().anyMatch(a -> a.poster == v.id && a.media == m.id)))
					.sorted(Comparator.comparing(m -> fold(m.name))).collect(Collectors.toList());
			return o("nb_media", l.size(), "medias", l.stream().map(this::jMedia).collect(Collectors.toList()));
		});
		on("program/getProgramByNameWithIdMedia", c -> {
			Media m = st.needMedia(c.i("id_media"));
			String q = fold(c.s("program", "")).trim();
			Member v = viewer(c, "id_user");
			return o("programs", st.programs.values().stream().filter(p -> p.media == m.id && fold(p.name).contains(q))
					.sorted(Comparator.comparing(p -> p.start)).map(p -> jProgram(p, v, false)).collect(Collectors.toList()));
		});
		on("program/getProgramWithId", c -> {
			Program p = st.needProgram(c.i("id_program"));
			return put(jProgram(p, viewer(c, "id_user", "id_member"), true), "id_media", p.media);
		});
		on("program/getProgramForUser", c -> {
			Member owner = me(c, "id_user");
			Member v = viewer(c, "id_user_loggue", "id_user");
			return programList(c, sorted(st.programsOf(owner.id, v == owner), programSort(c.s("sort"), programSort("1", null))), v);
		});
		on("program/getProgramByName", c -> {
			String q = fold(c.s("program", "")).trim();
			List<Program> l = st.programs.values().stream().filter(p -> fold(p.name).contains(q) || fold(p.host).contains(q)).collect(Collectors.toList());
			return programList(c, sorted(l, programSort(c.s("sort"), programSort("1", null))), viewer(c, "id_user"));
		});
		on("program/getFan", c -> {
			Program p = st.needProgram(c.i("id_program"));
			BackendState.ProgramFollow f = st.programFollow(me(c, "id_user").id, p.id);
			return o("fan", f == null ? null : o("secret", "" + f.secret), "nb_fans", "" + st.fansOfProgram(p.id, true).size());
		});
		on("program/followProgram", c -> {
			BackendState.ProgramFollow f = st.followProgram(me(c, "id_user"), st.needProgram(c.i("id_program")), c.i("secret"), st.now());
			return o("secret", "" + f.secret, "nb_fans", "" + st.fansOfProgram(f.program, true).size());
		});
		on("program/unFollowProgram", c -> {
			Member m = me(c, "id_user");
			Program p = st.needProgram(c.i("id_program"));
			st.programFollows.removeIf(f -> f.member == m.id && f.program == p.id);
			return o("nb_fans", "" + st.fansOfProgram(p.id, true).size());
		});
		on("program/getSuggestion", c -> {
			Program p = st.needProgram(c.i("id_program"));
			Member m = viewer(c, "id_user");
			List<Star> l = st.alerts.values().stream().filter(a -> a.program == p.id).map(a -> st.stars.get(a.star)).distinct()
					.filter(s -> m == null || !st.followsStar(m.id, s.id)).sorted(starSort("2", null)).collect(Collectors.toList());
			return starList(c, l.subList(0, Math.min(l.size(), c.i("limit", 5) <= 0 ? 5 : c.i("limit", 5))), m);
		});
		on("program/getFriendProgram", c -> {
			Program p = st.needProgram(c.i("id_program"));
			return memberList(c, sorted(st.fansOfProgram(p.id, false), memberSort(c.s("sort"), memberSort("1", null))), viewer(c, "id_user"), null);
		});
		on("program/getProgramSuggestion", c -> {
			Member m = viewer(c, "id_member", "id_user");
			List<Program> l = st.programs.values().stream().filter(p -> m == null || !st.followsProgram(m.id, p.id))
					.sorted(programSort("2", null).thenComparing(programSort("4", null))).collect(Collectors.toList());
			return o("programs", page(c, l).stream().map(this::jSuggProgram).collect(Collectors.toList()));
		});

		// ---- feedback, notifications, tracking
		for (String kind : List.of("addStar", "updateStar", "addMedia", "addProgram", "updateProgram"))
			on("feedback/" + kind, c -> feedback(c, kind));
		on("notification/read", c -> {
			Member m = me(c, "id_member");
			Notification n = st.notifications.stream().filter(x -> x.id == c.i("id_notification") && x.target == m.id).findFirst()
					.orElseThrow(() -> new Ko("E035", "Notification inconnue."));
			n.read = true; n.displayed = true;
			return o("notifications_number", st.notifications.stream().filter(x -> x.target == m.id && !x.read).count());
		});
		on("tracking/addTracking", c -> {
			st.trackings.add(new BackendState.Tracking(c.i("id_user"), c.i("id_action"), nz(c.s("lang")), nz(c.s("app_version")), st.now()));
			return o();
		});
	}

	// ------------------------------------------------------------------ member work

	static String digits(String s) { String d = nz(s).replaceAll("\\D", ""); return d.length() > 9 ? d.substring(d.length() - 9) : d; }

	void device(Member m, Call c) {
		if (!empty(c.s("deviceuid"))) m.deviceUid = c.s("deviceuid");
		if (!empty(c.s("devicemodel"))) m.deviceModel = c.s("devicemodel");
	}

	JsonElement login(Call c) {
		String login = c.s("email"), pw = c.s("password"), fb = c.s("fb_token"), tw = c.s("twitter_token");
		boolean social = !empty(fb) || !empty(tw);
		Member m = null;
		if (!empty(pw)) {
			m = st.byLogin(login);
			if (m == null && !social) throw new Ko("E011", "Adresse e-mail ou pseudo inconnu.");
			if (m != null && !m.md5.equalsIgnoreCase(pw)) {
				if (!social) throw new Ko("E012", "Mot de passe incorrect.");
				m = null;
			}
		}
		if (m == null && !empty(fb)) m = socialMember("facebook", fb, null);
		if (m == null && !empty(tw)) m = socialMember("twitter", tw, c.s("twitter_secret"));
		if (m == null) throw new Ko("E016", "Saisissez votre adresse e-mail (ou pseudo) et votre mot de passe.");
		device(m, c);
		if (m.pending) {
			put(c.datas, "id_member", "" + m.id, "email", m.email, "pseudo", m.pseudo);
			if (st.pseudoTaken(m.pseudo, m.id)) c.datas.addProperty("state", "S022");
		}
		return userQuery(m, m, st.issueToken(m), true);
	}

	Member socialMember(String network, String token, String secret) {
		JsonObject prof = st.socialProfile(network, token);
		Member m = st.bySocialId(network, prof.get("id").getAsString());
		if (m == null) return st.createPendingSocial(network, prof, token, secret);
		if (network.equals("facebook")) m.facebookToken = token;
		else { m.twitterToken = token; m.twitterSecret = nz(secret); }
		return m;
	}

	JsonElement signin(Call c) {
		String pseudo = nz(c.s("pseudo")).trim(), email = nz(c.s("email")).trim(), pw = nz(c.s("password"));
		if (pseudo.isEmpty() || email.isEmpty() || pw.isEmpty()) throw new Ko("E017", "Le pseudo, l'adresse e-mail et le mot de passe sont obligatoires.");
		if (st.pseudoTaken(pseudo, -1)) throw new Ko("E013", "Ce pseudo est déjà utilisé.");
		if (st.emailTaken(email, -1)) throw new Ko("E014", "Cette adresse e-mail est déjà utilisée.");
		Member m = new Member();
		m.id = st.nextMember++; m.pseudo = pseudo; m.email = email; m.md5 = pw.toLowerCase(Locale.ROOT); m.created = st.now();
		m.firstname = nz(c.s("firstname")); m.lastname = nz(c.s("lastname")); m.description = nz(c.s("description"));
		m.birthday = nz(c.s("birthday")); m.city = nz(c.s("city"));
		if (c.i("twitter_id") != 0) m.twitterId = c.s("twitter_id");
		st.members.put(m.id, m);
		photo(m, c);
		return o("id_member", "" + m.id);
	}

	JsonElement confirmRegister(Call c) {
		Member m = st.members.get(c.i("id_member"));
		if (m == null || !m.pending) throw new Ko("E018", "Aucune inscription en attente pour ce compte.");
		String pseudo = nz(c.s("pseudo")).trim(), email = nz(c.s("email")).trim();
		if (pseudo.isEmpty() || email.isEmpty()) throw new Ko("E017", "Le pseudo et l'adresse e-mail sont obligatoires.");
		if (st.pseudoTaken(pseudo, m.id)) throw new Ko("E013", "Ce pseudo est déjà utilisé.");
		if (st.emailTaken(email, m.id)) throw new Ko("E014", "Cette adresse e-mail est déjà utilisée.");
		m.pseudo = pseudo; m.email = email; m.pending = false; m.created = st.now();
		return userQuery(m, m, st.lastToken(m), true);
	}

	void photo(Member m, Call c) {
		byte[] img = c.files.get("userfile");
		if (img == null || img.length == 0) return;
		m.photo = m.id + ".jpg";
		st.uploads.put("member/" + m.photo, img);
	}

	JsonElement updateUser(Call c) {
		Member m = me(c, "id_user");
		if (c.has("email") && !nz(c.s("email")).trim().isEmpty()) {
			String e = c.s("email").trim();
			if (st.emailTaken(e, m.id)) throw new Ko("E014", "Cette adresse e-mail est déjà utilisée.");
			m.email = e;
		}
		if (!empty(c.s("password"))) m.md5 = c.s("password").toLowerCase(Locale.ROOT);
		if (c.has("firstname")) m.firstname = c.s("firstname");
		if (c.has("lastname")) m.lastname = c.s("lastname");
		if (c.has("sexe")) m.sexe = c.s("sexe");
		if (c.has("phone")) m.phone = c.s("phone");
		if (c.has("description")) m.description = c.s("description");
		if (c.has("birthday")) m.birthday = c.s("birthday");
		if (c.has("city")) m.city = c.s("city");
		if (c.has("GPID_city")) {
			m.gpidCity = c.s("GPID_city");
			Place p = st.places.get(m.gpidCity);
			if (p != null && !c.has("city")) m.city = p.city;
		}
		if (c.has("latitude")) m.latitude = c.s("latitude");
		if (c.has("longitude")) m.longitude = c.s("longitude");
		photo(m, c);
		return o("photo", m.photo);
	}

	JsonElement attach(Call c, String network, String code) {
		Member m = me(c, "id_user");
		String token = c.s(network.equals("facebook") ? "fb_token" : "twitter_token");
		if (empty(token)) throw new Ko("E016", "Jeton " + (network.equals("facebook") ? "Facebook" : "Twitter") + " manquant.");
		JsonObject prof = st.socialProfile(network, token);
		String id = prof.get("id").getAsString();
		Member owner = st.bySocialId(network, id);
		if (owner != null && owner.id != m.id) {
			if (!owner.pending) throw new Ko(code, "Ce compte " + (network.equals("facebook") ? "Facebook" : "Twitter") + " est déjà utilisé par un autre membre.");
			st.members.remove(owner.id);
			st.tokens.values().removeIf(x -> x == owner.id);
		}
		if (network.equals("facebook")) { m.facebookId = id; m.facebookToken = token; return o(); }
		m.twitterId = id; m.twitterToken = token; m.twitterSecret = nz(c.s("twitter_secret"));
		return o("token", st.issueToken(m));
	}

	JsonElement notifications(Call c, boolean aboutMe) {
		Member m = me(c, "id_member");
		List<Notification> l = st.notifications.stream().filter(n -> n.target == m.id && n.aboutMe == aboutMe)
				.sorted(Comparator.<Notification, LocalDateTime>comparing(n -> n.date).reversed().thenComparing(n -> -n.id)).collect(Collectors.toList());
		List<Notification> shown = page(c, l);
		JsonObject q = o("total", o("nb_notif", l.size()), "notifications", shown.stream().map(this::jNotif).collect(Collectors.toList()));
		shown.forEach(n -> n.displayed = true);
		return q;
	}

	JsonElement topPosters(Call c, LocalDateTime since, boolean first) {
		Map<Integer, List<Alert>> by = st.alerts.values().stream().filter(a -> a.added.isAfter(since) && (!first || a.primary == a.id) && st.members.containsKey(a.poster))
				.collect(Collectors.groupingBy(a -> a.poster, LinkedHashMap::new, Collectors.toList()));
		List<Member> l = by.keySet().stream().map(st.members::get)
				.sorted(Comparator.<Member>comparingInt(m -> by.get(m.id).size()).reversed().thenComparing(m -> fold(m.pseudo))).collect(Collectors.toList());
		Member v = viewer(c, "id_user");
		return memberList(c, l, v, m -> {
			List<Alert> mine = by.get(m.id);
			JsonObject o = put(jMember(m, v), "number_alert", "" + mine.size());
			if (first) o.addProperty("text_member", "Premier(e) à alerter " + mine.size() + " fois, la dernière le "
					+ lastActivity(mine).format(DateTimeFormatter.ofPattern("dd/MM")));
			return o;
		});
	}

	// ------------------------------------------------------------------ alert work

	static boolean typeMatches(int mediaType, int asked) {
		return asked < 0 || mediaType == asked || mediaType == 3 && (asked == 0 || asked == 1);
	}

	/** À l'antenne: 0 live (on air now), 1 next (within 24 h, soonest first), 2 old (aired earlier today, latest first). */
	JsonElement antenne(Call c, int which) {
		Member v = viewer(c, "id_user");
		int type = c.i("type");
		Set<Integer> cats = Arrays.stream(nz(c.s("category")).split("-")).filter(x -> x.trim().matches("\\d+")).map(x -> Integer.valueOf(x.trim())).collect(Collectors.toSet());
		LocalDateTime now = st.now();
		Predicate<Alert> when = which == 0 ? a -> !a.start.isAfter(now) && a.end.isAfter(now)
				: which == 1 ? a -> a.start.isAfter(now) && a.start.isBefore(now.plusHours(24))
				: a -> !a.end.isAfter(now) && a.start.toLocalDate().equals(now.toLocalDate());
		List<Alert> l = st.alerts.values().stream().filter(a -> a.kind == 1 && a.primary == a.id && typeMatches(st.media.get(a.media).type, type)
				&& (cats.isEmpty() || cats.contains(st.stars.get(a.star).category)) && when.test(a))
				.sorted(which == 2 ? BY_START_DESC : BY_START).collect(Collectors.toList());
		Map<String, List<Alert>> groups = new LinkedHashMap<>();
		for (Alert a : l) groups.computeIfAbsent(a.program != 0 ? "p" + a.program + "@" + a.start.toLocalDate() : "m" + a.media + "@" + a.start, k -> new ArrayList<>()).add(a);
		List<Alert> grouped = groups.values().stream().flatMap(List::stream).collect(Collectors.toList());
		return o("nb_live", grouped.size(), "live", page(c, grouped).stream().map(a -> jAlert(a, v, c)).collect(Collectors.toList()));
	}

	/** Agenda média: the media alerts broadcast between today+from and today+to, in broadcast order. */
	JsonElement agenda(Call c, int from, int to) {
		Member v = viewer(c, "id_member", "id_user");
		LocalDate today = st.now().toLocalDate();
		List<Alert> l = st.alerts.values().stream().filter(a -> a.kind == 1 && a.primary == a.id
				&& !a.start.toLocalDate().isBefore(today.plusDays(from)) && !a.start.toLocalDate().isAfter(today.plusDays(to))).collect(Collectors.toList());
		return alertList(c, sorted(l, alertSort(c.s("sort"), BY_START)), v);
	}

	/** The broadcast moment of a new alert: date yyyy/MM/dd and time HH:mm, else the programme's next start, else now. */
	LocalDateTime slot(Call c, Program p) {
		String d = c.s("date"), t = c.s("time");
		try {
			LocalDate date = empty(d) ? st.now().toLocalDate() : LocalDate.parse(d.trim().replace('-', '/'), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
			if (!empty(t)) return date.atTime(LocalTime.parse(t.trim().length() == 4 ? "0" + t.trim() : t.trim()));
			if (p != null && !empty(p.start)) return date.atTime(LocalTime.parse(p.start.replace('h', ':').replace('H', ':')));
			return empty(d) ? st.now() : date.atTime(12, 0);
		} catch (java.time.format.DateTimeParseException e) {
			throw new Ko("E041", "Date ou heure invalide : " + nz(d) + " " + nz(t) + ".");
		}
	}

	JsonElement sendAlert(Call c) {
		Member poster = me(c, "id_member");
		Star s = st.needStar(c.i("id_star"));
		Alert a = new Alert();
		a.star = s.id; a.stars.add(s.id); a.poster = poster.id; a.itw = c.b("itw") && s.alive;
		a.comment = nz(c.s("comment"));
		if (c.i("alert_type") == 3) {
			a.kind = 3;
			a.start = slot(c, null);
			a.end = null;
			a.name = nz(c.s("text")).isEmpty() ? s.name() : c.s("text");
			a.info = nz(c.s("text"));
			a.placeId = poster.gpidCity;
			a.text = a.name;
		} else {
			a.kind = 1;
			Program p = c.i("id_program") != 0 ? st.needProgram(c.i("id_program")) : null;
			Media m = c.i("id_media") != 0 ? st.needMedia(c.i("id_media")) : p != null ? st.media.get(p.media) : null;
			if (m == null) throw new Ko("E032", "Choisissez le média sur lequel la personnalité passe.");
			if (p != null && p.media != m.id) throw new Ko("E031", "Cette émission n'est pas diffusée sur " + m.name + ".");
			a.media = m.id; a.program = p == null ? 0 : p.id;
			a.start = c.b("now") ? st.now() : slot(c, p);
			long minutes = 60;
			if (p != null && !empty(p.start) && !empty(p.end)) {
				minutes = java.time.Duration.between(LocalTime.parse(p.start), LocalTime.parse(p.end)).toMinutes();
				if (minutes <= 0) minutes += 24 * 60;
			}
			a.end = a.start.plusMinutes(minutes);
			a.text = empty(c.s("text")) ? st.recap(s, m, p, a.start, c.b("now"), a.itw, st.now()) : c.s("text");
		}
		st.add(a, st.now());
		return o("alert", o("id_alert", "" + a.id, "primary_id", "" + a.primary), "auth_comment", authComment(a));
	}

	/** The poster may add a comment when his alert is the original and has none yet. */
	static String authComment(Alert a) { return a.primary == a.id && a.comment.isEmpty() ? "1" : "0"; }

	JsonElement postLocal(Call c) {
		Member poster = me(c, "id_member");
		Alert a = new Alert();
		a.kind = 3; a.poster = poster.id;
		for (JsonElement e : c.arr("ids_star")) {
			int id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt();
			st.needStar(id);
			if (!a.stars.contains(id)) a.stars.add(id);
			if (e.isJsonObject() && e.getAsJsonObject().has("is_attending") && e.getAsJsonObject().get("is_attending").getAsBoolean()) a.itw = true;
		}
		if (a.stars.isEmpty()) throw new Ko("E030", "Choisissez au moins une personnalité.");
		a.star = a.stars.get(0);
		a.name = nz(c.s("name")).trim();
		if (a.name.isEmpty()) throw new Ko("E017", "Le nom de l'événement est obligatoire.");
		Place place = st.places.get(nz(c.s("GPID_place")));
		if (place == null) throw new Ko("E034", "Lieu inconnu : choisissez-le parmi les suggestions.");
		a.placeId = place.id;
		a.start = parseDate(c.s("start_date"));
		if (a.start == null) throw new Ko("E041", "Date ou heure de début invalide.");
		a.end = empty(c.s("end_date")) ? null : parseDate(c.s("end_date"));
		if (!empty(c.s("end_date")) && a.end == null) throw new Ko("E041", "Heure de fin invalide.");
		a.info = nz(c.s("pratical_informations")); a.bookingUrl = nz(c.s("booking_URL"));
		a.text = a.name;
		st.add(a, st.now());
		String pic = c.s("picture");
		if (!empty(pic) && pic.startsWith("data:") && pic.contains(",")) {
			String ext = pic.startsWith("data:image/jpeg") || pic.startsWith("data:image/jpg") ? "jpg" : "png";
			a.picture = "local-" + a.id + "." + ext;
			st.uploads.put("place/" + a.picture, Base64.getMimeDecoder().decode(pic.substring(pic.indexOf(',') + 1)));
		}
		return o("id_alert", "" + a.id, "auth_comment", authComment(a));
	}

	static LocalDateTime parseDate(String s) {
		if (empty(s)) return null;
		for (String f : List.of("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "dd/MM/yyyy HH:mm"))
			try { return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern(f)); } catch (java.time.format.DateTimeParseException e) { /* next */ }
		return null;
	}

	/** Press articles on the stars m follows, published by now; filter 0 yesterday, 1 today, 2 all, 3 last 7 days. */
	List<Alert> pressFor(Member m, int filter, boolean itwOnly) {
		LocalDateTime now = st.now();
		LocalDate today = now.toLocalDate();
		return st.alerts.values().stream().filter(a -> a.kind == 2 && st.followsStar(m.id, a.star) && !a.start.isAfter(now) && (!itwOnly || a.itw)
				&& (filter == 0 ? a.start.toLocalDate().equals(today.minusDays(1)) : filter == 1 ? a.start.toLocalDate().equals(today)
				: filter != 3 || !a.start.toLocalDate().isBefore(today.minusDays(6)))).sorted(BY_START_DESC).collect(Collectors.toList());
	}

	JsonElement pressReview(Call c) {
		Member m = me(c, "id_member");
		Map<Integer, List<Alert>> byStar = pressFor(m, c.i("filter_date", 2), c.i("filter_interview") == 1).stream()
				.collect(Collectors.groupingBy(a -> a.star, LinkedHashMap::new, Collectors.toList()));
		List<JsonObject> rows = new ArrayList<>();
		byStar.forEach((sid, l) -> {
			Star s = st.stars.get(sid);
			if (l.size() == 1) {
				Alert a = l.get(0);
				Paper p = st.papers.get(a.paper);
				rows.add(o("id", a.id, "id_place", p.id, "status", a.comment.isEmpty() ? 0 : 1, "id_star", s.id, "photo_star", s.photo,
						"is_displayed", isShown(m, a) || isRead(m, a) ? 1 : 0, "is_interview", a.itw ? 1 : 0, "is_read", isRead(m, a) ? 1 : 0,
						"added_date", a.added.format(DT), "name_place", p.name, "photo_place", p.logo, "title", a.title, "name_star", s.name(),
						"publication_date", a.start.format(DT), "text_alert_title", a.title, "text_alert_subtitle", a.lead));
			} else {
				rows.add(o("star_id", s.id, "star_name", s.name(), "star_photo", s.photo, "star_alpha_id", s.alphaId(), "star_alerts",
						l.stream().map(a -> o("id", a.id, "alert_title", a.title, "alert_subtitle", a.lead, "place_name", st.papers.get(a.paper).name,
								"place_photo", st.papers.get(a.paper).logo, "place_alpha_id", slug(st.papers.get(a.paper).name), "is_interview", a.itw ? 1 : 0,
								"publication_date", a.start.format(DT))).collect(Collectors.toList())));
			}
		});
		c.top.addProperty("nb_alerts", rows.size());
		return j(page(c, rows));
	}

	JsonElement missingAlerts(Call c) {
		me(c, "id_member");
		LocalDateTime now = st.now();
		List<Object[]> rows = new ArrayList<>();
		for (Program p : st.programs.values()) {
			if (p.expectedGuests <= 0 || empty(p.start)) continue;
			for (int d = 0; d < 8; d++) {
				LocalDate date = now.toLocalDate().plusDays(d);
				LocalDateTime start = date.atTime(LocalTime.parse(p.start));
				if (!p.days.contains("" + date.getDayOfWeek().getValue()) || start.isBefore(now)) continue;
				List<Star> attendees = st.alerts.values().stream().filter(a -> a.kind == 1 && a.program == p.id && a.start.toLocalDate().equals(date))
						.map(a -> st.stars.get(a.star)).distinct().collect(Collectors.toList());
				if (attendees.size() < p.expectedGuests) rows.add(new Object[] {start, o("id_program", p.id, "id_media", p.media, "name_program", p.name,
						"description_program", p.description, "logo", p.logo, "alpha_id_program", slug(p.name),
						"nb_missing_alerts", "" + (p.expectedGuests - attendees.size()),
						"date_next_program", start.format(DateTimeFormatter.ofPattern("EEEE d MMMM 'à' HH'h'mm", Locale.FRANCE)),
						"datetime_next_program", start.format(DT),
						"attendees_already_alerted", attendees.stream().map(s -> o("id_star", s.id, "name_star", s.name())).collect(Collectors.toList()))});
				break;
			}
		}
		rows.sort(Comparator.comparing(r -> (LocalDateTime) r[0]));
		return o("programs", page(c, rows.stream().map(r -> r[1]).collect(Collectors.toList())));
	}

	JsonObject jVerbatim(Alert a) {
		Member u = st.members.get(a.poster);
		Star s = st.stars.get(a.star);
		return o("content", a.verbatim, "date_added", a.added.format(DT), "firstname", u == null ? "" : u.firstname, "lastname", u == null ? "" : u.lastname,
				"pseudo", u == null ? "" : u.pseudo, "id_member", "" + a.poster, "id_alert", "" + a.id, "alert_date", a.start.format(DT),
				"namemedia", a.kind == 1 ? st.media.get(a.media).name : "", "nameprogram", a.program == 0 ? "" : st.programs.get(a.program).name,
				"alpha_id", s.alphaId(), "title", s.name(), "star_photo", s.photo + ".jpg", "text_alert", a.text);
	}

	/** Friends' activity: alerts they posted (1), stars they follow (3), programmes they follow (4), level ups (5). */
	JsonElement actu(Call c) {
		Member m = me(c, "id_user");
		List<Object[]> rows = new ArrayList<>();
		for (Member f : st.friendsOf(m.id)) {
			for (Alert a : st.alertsPostedBy(f.id)) rows.add(new Object[] {a.added, actuRow(c, m, "1", f, a, st.stars.get(a.star), null, a.added)});
			for (StarFollow sf : st.starFollows) if (sf.member == f.id && sf.secret == 0) rows.add(new Object[] {sf.since, actuRow(c, m, "3", f, null, st.stars.get(sf.star), null, sf.since)});
			for (BackendState.ProgramFollow pf : st.programFollows)
				if (pf.member == f.id && pf.secret == 0) rows.add(new Object[] {pf.since, actuRow(c, m, "4", f, null, null, st.programs.get(pf.program), pf.since)});
			for (Notification n : st.notifications) if (n.target == f.id && n.type == 12) rows.add(new Object[] {n.date, actuRow(c, m, "5", f, null, null, null, n.date)});
		}
		rows.sort(Comparator.comparing((Object[] r) -> (LocalDateTime) r[0]).reversed());
		List<Object> all = rows.stream().map(r -> r[1]).collect(Collectors.toList());
		return o("nb_actu", all.size(), "actus", page(c, all));
	}

	JsonObject actuRow(Call c, Member v, String type, Member f, Alert a, Star s, Program p, LocalDateTime date) {
		JsonObject o = a != null ? jAlert(a, v, c) : o("alert_type", 1, "id_alert", 0, "primary_id", 0, "status", 0, "id_program", "0", "program", "",
				"nbView", 0, "nbThank", 0, "itw", false, "id_media", "0", "start", date.format(DT), "alert_date", date.format(D), "hour", date.format(T),
				"end", date.format(DT), "text_alert", "", "text_alert_title", "", "text_alert_subtitle", "", "id_user", f.id, "pseudoMember", f.pseudo);
		Member poster = a == null ? f : st.members.get(a.poster);
		put(o, "type", type, "alertStatus", a == null ? 0 : a.comment.isEmpty() ? 0 : 1, "added_date", date.format(DT),
				"id_member", "" + f.id, "pseudo", f.pseudo, "firstname", f.firstname, "lastname", f.lastname, "description", f.description,
				"level", "" + f.level, "photo", f.photo, "id_member_poster", "" + poster.id, "pseudo_poster", poster.pseudo,
				"firstname_poster", poster.firstname, "lastname_poster", poster.lastname, "description_poster", poster.description,
				"level_poster", "" + poster.level, "photo_poster", poster.photo);
		if (s != null)
			put(o, "id_star", "" + s.id, "pseudo_star", s.pseudo, "firstname_star", s.firstname, "lastname_star", s.lastname, "description_star", s.description,
					"facebook", s.facebook, "google", "", "photo_star", s.photo, "sexe", s.sexe, "site", s.site, "twitter", s.twitter, "name_star", s.name());
		if (p != null) {
			Media m = st.media.get(p.media);
			put(o, "FanProgramId", "" + p.id, "FanProgramName", p.name, "FanProgramSite", p.site, "FanProgramFacebook", p.facebook,
					"FanProgramTwitter", p.twitter, "FanProgramDays", p.days, "FanProgramStart", p.start, "FanProgramEnd", p.end,
					"FanProgramHost", p.host, "FanMediaLogo", m.logo, "FanMediaName", m.name);
		}
		return o;
	}

	// ------------------------------------------------------------------ star work

	JsonElement starSearch(Call c, Integer category) {
		String term = fold(c.s("term", "")).trim();
		if (category == null && term.isEmpty()) throw new Ko("E048", "Indiquez un nom à rechercher.");
		Member v = viewer(c, "id_user");
		List<Star> l = st.stars.values().stream().filter(s -> (category == null || s.category == category)
				&& (term.isEmpty() || fold(s.name()).contains(term) || fold(s.firstname + " " + s.lastname).contains(term))).collect(Collectors.toList());
		BackendState.Search search = new BackendState.Search();
		search.id = st.nextId++; search.member = v == null ? 0 : v.id; search.term = nz(c.s("term")); search.category = category == null ? "" : "" + category;
		st.searches.add(search);
		return put(starList(c, sorted(l, starSort(c.s("sort"), starSort("1", null))), v), "search", search.id);
	}

	JsonElement starSuggestion(Call c) {
		Member m = viewer(c, "id_user");
		LocalDateTime week = st.now().minusDays(7);
		Comparator<Star> byWeek = Comparator.<Star>comparingLong(s -> alertsOfStar(s.id).stream().filter(a -> a.added.isAfter(week)).count()).reversed();
		List<Star> topWeek = st.stars.values().stream().filter(s -> alertsOfStar(s.id).stream().anyMatch(a -> a.added.isAfter(week)))
				.sorted(byWeek.thenComparing(s -> fold(s.name()))).limit(10).collect(Collectors.toList());
		List<Star> top10 = st.stars.values().stream().sorted(starSort("2", null)).limit(10).collect(Collectors.toList());
		List<Star> topFriends = new ArrayList<>();
		if (m != null) {
			Map<Star, Long> counts = st.friendsOf(m.id).stream().flatMap(f -> st.starsOf(f.id, false).stream()).filter(s -> !st.followsStar(m.id, s.id))
					.collect(Collectors.groupingBy(s -> s, LinkedHashMap::new, Collectors.counting()));
			counts.entrySet().stream().sorted(Map.Entry.<Star, Long>comparingByValue().reversed()).limit(10).forEach(e -> topFriends.add(e.getKey()));
		}
		String city = fold(c.s("city", "")).trim();
		List<Star> topLocation = city.isEmpty() ? List.of() : st.stars.values().stream().filter(s -> fold(s.city).equals(city)).sorted(starSort("2", null)).collect(Collectors.toList());
		Set<Star> all = new LinkedHashSet<>();
		for (List<Star> l : List.of(topWeek, top10, topFriends, topLocation)) all.addAll(l);
		Function<List<Star>, List<JsonObject>> js = l -> l.stream().map(s -> jStar(s, m)).collect(Collectors.toList());
		return o("nb_stars", all.size(), "topWeek", js.apply(topWeek), "top10", js.apply(top10), "topFriends", js.apply(topFriends), "topLocation", js.apply(topLocation));
	}

	JsonElement socialSuggestion(Call c, String network, String token) {
		Member m = me(c, "id_user");
		String id = network.equals("facebook") ? m.facebookId : m.twitterId;
		JsonObject prof = !empty(token) ? st.socialProfile(network, token)
				: st.socialProfiles.stream().filter(p -> p.get("network").getAsString().equals(network) && p.get("id").getAsString().equals(id)).findFirst().orElse(null);
		if (prof == null) throw new Ko("E023", "Aucun compte " + (network.equals("facebook") ? "Facebook" : "Twitter") + " n'est rattaché à votre profil.");
		List<Star> l = new ArrayList<>();
		if (prof.has("likes")) for (JsonElement e : prof.getAsJsonArray("likes")) {
			Star s = st.stars.get(e.getAsInt());
			if (s != null && !st.followsStar(m.id, s.id)) l.add(s);
		}
		return starList(c, l, m);
	}

	JsonElement followAll(Call c) {
		Member m = me(c, "id_user");
		int done = 0;
		for (JsonElement e : c.arr("stars")) {
			Star s = st.needStar(e.isJsonObject() ? e.getAsJsonObject().get("id_star").getAsInt() : e.getAsInt());
			st.followStar(m, s, 0, 0, st.now());
			done++;
		}
		return o("nb_followed", done);
	}

	StarFollow needFollow(Call c) {
		Member m = me(c, "id_member");
		Star s = st.needStar(c.i("id_star"));
		StarFollow f = st.starFollow(m.id, s.id);
		if (f == null) throw new Ko("E045", "Vous n'êtes pas abonné(e) à " + s.name() + ".");
		return f;
	}

	JsonElement setStarParameter(Call c) {
		StarFollow f = needFollow(c);
		if (c.has("send_alert_newspaper_frequency")) f.frequency = c.s("send_alert_newspaper_frequency");
		if (c.has("each_alert_newspaper")) f.eachAlert = c.b("each_alert_newspaper");
		return o("send_alert_newspaper_frequency", f.frequency, "each_alert_newspaper", f.eachAlert);
	}

	JsonElement feedback(Call c, String kind) {
		Member m = me(c, "id_user");
		if (kind.startsWith("update")) {
			if (kind.equals("updateStar")) st.needStar(c.i("id_star"));
			else st.needProgram(c.i("id_program"));
		}
		if (kind.equals("addProgram")) st.needMedia(c.i("id_media"));
		Map<String, String> fields = new LinkedHashMap<>();
		Set<String> common = Set.of("app_version", "lang", "apikey", "platform", "token", "ip", "id_user");
		for (Map.Entry<String, JsonElement> e : c.p.entrySet())
			if (!common.contains(e.getKey().trim()) && !e.getValue().isJsonNull())
				fields.put(e.getKey().trim(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
		String name = fields.getOrDefault("name", fields.getOrDefault("pseudo", ""));
		if (kind.equals("addStar") && name.isEmpty() && (nz(fields.get("firstname")).isEmpty() || nz(fields.get("lastname")).isEmpty()))
			throw new Ko("E017", "Indiquez un nom de scène, ou un prénom et un nom.");
		if ((kind.equals("addMedia") || kind.equals("addProgram")) && name.isEmpty()) throw new Ko("E017", "Le nom est obligatoire.");
		if (kind.equals("addStar") && st.starByName(name.isEmpty() ? fields.get("firstname") + " " + fields.get("lastname") : name) != null)
			throw new Ko("E051", "Cette personnalité existe déjà : proposez plutôt une correction depuis sa fiche.");
		BackendState.Feedback f = new BackendState.Feedback(st.nextId++, kind, m.id, fields, st.now());
		st.feedback.add(f);
		return o("id_suggestion", f.id());
	}

}

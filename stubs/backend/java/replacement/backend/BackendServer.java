// Replacement for the app's backend (not the real server): the HTTP server on 127.0.0.1 (API envelope, multipart uploads, images, Google Places stand-in).
package replacement.backend;

/*
 * Error codes this backend answers (status "KO", HTTP 200, with a French "message"):
 *   E011  login: unknown e-mail or pseudo
 *   E012  login: wrong password
 *   E013  pseudo already used (signin, confirmRegister)
 *   E014  e-mail already used (signin, confirmRegister, updateUser)
 *   E015  forgotPass: no account with this e-mail
 *   E016  login: neither password nor Facebook/Twitter token; attachFacebook/attachTwitter: token missing
 *   E017  a required field is missing (signin, confirmRegister, local alert name, feedback name)
 *   E018  confirmRegister: no pending social registration for this id_member
 *   E019  forgotPass: the account has no e-mail address
 *   E020  unknown member (id_user, id_member, id_friend)
 *   E021  attachFacebook: the Facebook account belongs to another member
 *   E022  attachTwitter: the Twitter account belongs to another member
 *   E023  getSuggestionFacebook/getSuggestionTwitter: no linked account and no token
 *   E030  unknown star (or a local alert without any star)
 *   E031  unknown programme, or a programme that is not on the chosen media
 *   E032  unknown media, or a media alert without a media
 *   E033  unknown alert
 *   E034  alert/post: unknown place (GPID_place)
 *   E035  notification/read: unknown notification for this member
 *   E040  followUser: a member cannot follow himself
 *   E041  invalid date or time (sendAlert, recapAlert, post)
 *   E042  appreciationAlert: already thanked
 *   E043  fakeAlert: already reported by this member
 *   E044  commentSendAlert: only the poster may comment his alert
 *   E045  star/setParameter, member/setParameter, setSubscribingParameters: not subscribed to this star
 *   E046  appreciationAlert: thanking one's own alert
 *   E047  invalid local-alert perimeter (default 1..5, or five ';'-separated slots)
 *   E048  getStarByName, findUserByName: empty search
 *   E049  getStarByCategory: unknown category
 *   E050  followStar/followAllStar: follow limit of the catalogue reached by a non-pro member (the app shows the message)
 *   E051  feedback/addStar: a star of that name already exists
 *   E090  unknown endpoint
 *   E097  internal error of this backend (a bug: the stack trace is printed)
 *   E098  unreadable request body
 * State code (not an error): login answers OK with datas.state "S022" when the pseudo proposed for a new
 * Facebook/Twitter account is already taken.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import replacement.backend.BackendState.Ko;
import replacement.backend.BackendState.Place;

import static replacement.backend.Api.o;
import static replacement.backend.BackendState.fold;

/**
 * Serves POST /{TEST|PROD|PREPROD}/API/index.php/<domain>/<method> (one state shared by the three envs),
 * GET /{ENV}/API[/]/{star|media|place|member|program}/<file> (uploads, else a plain placeholder PNG) and
 * GET /maps/api/place/{autocomplete|details}/json over the catalogue's places.
 */
public final class BackendServer {

	static final Set<String> ENVS = Set.of("TEST", "PROD", "PREPROD");
	static final Set<String> IMAGE_DIRS = Set.of("star", "media", "place", "member", "program");
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private volatile BackendState state;
	private volatile Api api;
	private final HttpServer http;
	private final ExecutorService pool;

	private BackendServer(int port) throws IOException {
		state = BackendState.load();
		api = new Api(state);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a backend with a fresh state on 127.0.0.1:port (0 = any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }

	/** The value for the app's onair.server.root; Places base is rootUrl() + "maps/api/place/". */
	public String rootUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** What the backend holds; read it inside synchronized (state) if requests may be running. */
	public BackendState state() { return state; }

	/** Drops everything and reloads the catalogue (alert times are resolved again from now). */
	public void reset() {
		BackendState s = BackendState.load();
		Api a = new Api(s);
		synchronized (this) {
			state = s;
			api = a;
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.rootUrl());
	}

	// ------------------------------------------------------------------ dispatch

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/maps/api/place/")) {
				places(ex, path.substring("/maps/api/place/".length()));
				return;
			}
			List<String> seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
			if (seg.size() >= 3 && ENVS.contains(seg.get(0)) && seg.get(1).equals("API")) {
				if (seg.get(2).equals("index.php")) {
					api(ex, seg.get(0), seg.subList(3, seg.size()));
					return;
				}
				if (seg.size() >= 4 && IMAGE_DIRS.contains(seg.get(2))) {
					image(ex, seg.get(2), String.join("/", seg.subList(3, seg.size())));
					return;
				}
			}
			send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** One API call; always HTTP 200 with the envelope {status, method, query, datas} or {status KO, method, error, message}. */
	private void api(HttpExchange ex, String env, List<String> segs) throws IOException {
		String method = segs.isEmpty() ? "unknown" : segs.get(segs.size() - 1);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		JsonObject out = o("status", "OK", "method", method);
		try {
			JsonObject params = new JsonObject();
			Map<String, byte[]> files = new HashMap<>();
			if (type != null && type.toLowerCase().startsWith("multipart/")) multipart(body, type, params, files);
			else if (new String(body, StandardCharsets.UTF_8).trim().length() > 0) {
				JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				if (!e.isJsonObject()) throw new Ko("E098", "Requête illisible : un objet JSON est attendu.");
				params = e.getAsJsonObject();
			}
			Api.Call c = new Api.Call(env, method, rootUrl() + env + "/API/", params, files);
			JsonElement q;
			BackendState s;
			Api a;
			synchronized (this) {
				s = state;
				a = api;
			}
			synchronized (s) {
				q = a.handle(String.join("/", segs), c);
			}
			if (q != null) out.add("query", q);
			out.add("datas", c.datas);
			for (Map.Entry<String, JsonElement> e : c.top.entrySet()) out.add(e.getKey(), e.getValue());
		} catch (Ko k) {
			out.addProperty("status", "KO");
			out.addProperty("error", k.code);
			out.addProperty("message", k.getMessage());
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
			out.addProperty("status", "KO");
			out.addProperty("error", "E098");
			out.addProperty("message", "Requête illisible : " + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = o("status", "KO", "method", method, "error", "E097", "message", "Erreur interne du serveur : " + e);
		}
		send(ex, 200, "application/json; charset=utf-8", json(out));
	}

	/** JSON in plain ASCII (other characters as \\uXXXX): the app decodes the body with the platform charset. */
	static byte[] json(JsonElement e) {
		StringBuilder b = new StringBuilder();
		for (char ch : GSON.toJson(e).toCharArray()) {
			if (ch < 0x80) b.append(ch);
			else b.append(String.format("\\u%04x", (int) ch));
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** multipart/form-data: text parts become string parameters, parts with a filename become files. */
	static void multipart(byte[] body, String type, JsonObject params, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) throw new Ko("E098", "Requête multipart sans boundary.");
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Pattern namePat = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\""), filePat = Pattern.compile("(?i)filename=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd >= 0 && headerEnd < end) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
				Matcher n = namePat.matcher(headers), f = filePat.matcher(headers);
				if (n.find()) {
					if (f.find()) files.put(n.group(1), content);
					else params.addProperty(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ images

	/** The stored upload (x, x.jpg and x.jpg.jpg are the same file), else a solid placeholder square. */
	private void image(HttpExchange ex, String dir, String name) throws IOException {
		String base = name;
		while (base.toLowerCase().endsWith(".jpg")) base = base.substring(0, base.length() - 4);
		byte[] data = null;
		BackendState s = state;
		synchronized (s) {
			for (String n : List.of(name, base, base + ".jpg", base + ".png", base + ".jpeg"))
				if (data == null) data = s.uploads.get(dir + "/" + n);
		}
		if (data == null) {
			send(ex, 200, "image/png", png(96, 0x808080 | ((dir + "/" + base).hashCode() & 0x7f7f7f)));
			return;
		}
		boolean isPng = data.length > 4 && data[0] == (byte) 0x89 && data[1] == 'P';
		send(ex, 200, isPng ? "image/png" : "image/jpeg", data);
	}

	/** A size x size PNG of one colour, written by hand (no AWT needed). */
	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			byte[] row = new byte[1 + size * 3];
			for (int x = 0; x < size; x++) { row[1 + x * 3] = (byte) (rgb >> 16); row[2 + x * 3] = (byte) (rgb >> 8); row[3 + x * 3] = (byte) rgb; }
			for (int y = 0; y < size; y++) z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// ------------------------------------------------------------------ Google Places stand-in

	private static Map<String, String> queryParams(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** Lower-case words without accents, one space apart: autocomplete matches the start of words, as Google does. */
	static String words(String s) { return fold(s).replaceAll("[^a-z0-9]+", " ").trim(); }

	static String description(Place p) { return (p.isCity ? "" : p.name + ", ") + p.city + ", " + p.country; }

	private void places(HttpExchange ex, String rest) throws IOException {
		Map<String, String> q = queryParams(ex.getRequestURI().getRawQuery());
		JsonObject out;
		BackendState state = this.state;
		synchronized (state) {
			if (rest.startsWith("autocomplete")) {
				String input = fold(q.getOrDefault("input", "")).trim();
				boolean cities = "(cities)".equals(q.get("types"));
				List<JsonObject> l = state.places.values().stream()
						.filter(p -> (!cities || p.isCity) && !input.isEmpty() && (" " + words(description(p))).contains(" " + words(input)))
						.map(p -> o("description", description(p), "place_id", p.id, "types", p.isCity ? List.of("locality", "political", "geocode") : List.of("establishment"),
								"structured_formatting", o("main_text", p.name, "secondary_text", p.isCity ? p.country : p.city + ", " + p.country)))
						.collect(Collectors.toList());
				// Google also predicts departments, regions and countries; here each one carries the id of its first place (the perimeter slots compare that place's area).
				String[] areaTypes = {"", "administrative_area_level_2", "administrative_area_level_1", "country"};
				for (int level = 1; level <= 3 && !cities && !input.isEmpty(); level++)
					for (Place p : state.places.values()) {
						String name = p.area(level), desc = level == 3 ? name : name + ", " + p.country;
						if ((" " + words(desc)).contains(" " + words(input)) && l.stream().noneMatch(x -> x.get("description").getAsString().equals(desc)))
							l.add(o("description", desc, "place_id", p.id, "types", List.of(areaTypes[level], "political"),
									"structured_formatting", o("main_text", name, "secondary_text", level == 3 ? "" : p.country)));
					}
				// An exact name comes first, as with Google ("France" gives the country before the French places).
				l.sort(java.util.Comparator.comparing(x -> !words(x.getAsJsonObject("structured_formatting").get("main_text").getAsString()).equals(words(input))));
				out = o("status", l.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", l);
			} else if (rest.startsWith("details")) {
				Place p = state.places.get(q.getOrDefault("placeid", q.getOrDefault("place_id", "")));
				if (p == null) out = o("status", q.containsKey("placeid") || q.containsKey("place_id") ? "NOT_FOUND" : "INVALID_REQUEST");
				else {
					List<JsonObject> comps = new java.util.ArrayList<>();
					if (!p.isCity) comps.add(o("long_name", p.name, "short_name", p.name, "types", List.of("establishment", "point_of_interest")));
					comps.add(o("long_name", p.city, "short_name", p.city, "types", List.of("locality", "political")));
					comps.add(o("long_name", p.department, "short_name", p.department, "types", List.of("administrative_area_level_2", "political")));
					comps.add(o("long_name", p.region, "short_name", p.region, "types", List.of("administrative_area_level_1", "political")));
					comps.add(o("long_name", p.country, "short_name", p.countryCode, "types", List.of("country", "political")));
					out = o("status", "OK", "result", o("place_id", p.id, "name", p.name, "formatted_address", p.address.isEmpty() ? description(p) : p.address,
							"address_components", comps, "geometry", o("location", o("lat", p.lat, "lng", p.lng)),
							"types", p.isCity ? List.of("locality", "political") : List.of("establishment", "point_of_interest")));
				}
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(ex, 200, "application/json; charset=utf-8", json(out));
	}
}

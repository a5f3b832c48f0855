// Stand-in for the game's server: a small HTTP server on this machine that answers the app's
// POSTs to <base_url>/mobile/<endpoint> from its own in-memory state. It is not the real server.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
	private static final String INSTANCE_PROPERTY = "gameserver.instance";

	private static HttpServer server;
	private static String key;
	private static double mobileAppVersion;
	private static long startTime;
	private static long nextId;
	private static List<Account> accounts;
	private static List<Registration> registrations;
	private static List<Map<String, Object>> tournaments;
	private static List<String[]> news;

	private static class Account {
		long id;
		String username, password, email;
		int cp;
		Set<String> regIds = new HashSet<String>();
	}

	private static class Registration {
		long id, tournamentId, userId;
		int score;
	}

	/** Starts the server once, on 127.0.0.1 at base_url's port; the key and port come from strings.xml. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		key = find(strings, "name=\"server_key\">([^<]*)<");
		int port = Integer.parseInt(find(strings, "name=\"base_url\">[^<]*:(\\d+)"));
		reset();
		// A server started by another Robolectric sandbox of this JVM holds the port: stop it.
		Object old = System.getProperties().get(INSTANCE_PROPERTY);
		if (old != null) {
			((HttpServer) old).stop(0);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mobile/", GameServer::handle);
		server.start();
		System.getProperties().put(INSTANCE_PROPERTY, server);
	}

	/** Forgets accounts, registrations and push ids, reloads the data files with times relative to now. */
	public static synchronized void reset() throws IOException {
		mobileAppVersion = 1.0;
		startTime = System.currentTimeMillis();
		nextId = 1;
		accounts = new ArrayList<Account>();
		registrations = new ArrayList<Registration>();
		tournaments = new ArrayList<Map<String, Object>>();
		for (String[] t : rows("tournaments.txt")) {
			tournaments.add(hash("id", (long) tournaments.size() + 1, "stage", Integer.parseInt(t[1]),
					"type", Integer.parseInt(t[2]), "startDateISO", startTime + Long.parseLong(t[0]) * 60000,
					"description", t[4], "cpNeeded", Integer.parseInt(t[3])));
		}
		news = rows("news.txt");
	}

	/** The version that getmobileappversion and getnewsupdates report (1.0 after a reset). */
	public static synchronized void setMobileAppVersion(double version) {
		mobileAppVersion = version;
	}

	/** Runs the server until the process is ended; an optional argument sets the reported app version. */
	public static void main(String[] args) throws IOException {
		start();
		if (args.length > 0) {
			setMobileAppVersion(Double.parseDouble(args[0]));
		}
		System.out.println("Game server stand-in listening on " + server.getAddress());
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		int status = 200;
		String reply;
		if (!key.equals(form.get("key"))) {
			status = 403;
			reply = "Wrong key";
		} else {
			try {
				Map<String, Object> answer = answer(exchange.getRequestURI().getPath().substring("/mobile/".length()), form);
				if (answer == null) {
					status = 404;
					reply = "Unknown endpoint";
				} else {
					reply = json(hash("myHashMap", answer));
				}
			} catch (RuntimeException e) {
				status = 400;
				reply = "Bad request: " + e;
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Map<String, Object> answer(String endpoint, Map<String, String> form) throws IOException {
		switch (endpoint) {
		case "registeruser": {
			if (accountNamed(form.get("username")) != null) {
				return hash("msg", "The username " + form.get("username") + " is taken", "isSuccess", false);
			}
			Account a = addAccount(form.get("username"), form.get("password"), form.get("email"));
			return user(a, "Welcome, " + a.username + "!");
		}
		case "login": {
			Account a = accountNamed(form.get("username"));
			if (a == null || !form.get("password").equals(a.password)) {
				return hash("msg", "Wrong username or password", "isSuccess", false);
			}
			return user(a, "Welcome back, " + a.username + "!");
		}
		case "loginwithgoogle": {
			Account a = accountWithEmail(form.get("email"));
			if (a == null) {
				a = addAccount(form.get("displayName"), null, form.get("email"));
			}
			return user(a, "Welcome, " + a.username + "!");
		}
		case "requestpasswordreset": {
			String email = form.get("email");
			return hash("msg", accountWithEmail(email) == null ? "No account has the e-mail " + email
					: "A mail to reset the password was sent to " + email);
		}
		case "getuserinfo": {
			Account a = account(form.get("userId"));
			return a == null ? hash() : hash("cp", a.cp);
		}
		case "registerdevice": {
			Account a = account(form.get("userId"));
			if (a != null) {
				a.regIds.add(form.get("regId"));
			}
			return hash("isSuccess", a != null);
		}
		case "unregisterdevice":
			for (Account a : accounts) {
				a.regIds.remove(form.get("regId"));
			}
			return hash("isSuccess", true);
		case "getmobileappversion":
			return hash("mobileAppVersion", mobileAppVersion);
		case "getregulartournaments":
		case "getspotlighttournaments": {
			boolean regular = endpoint.equals("getregulartournaments");
			List<Object> tours = new ArrayList<Object>();
			for (Map<String, Object> t : tournaments) {
				if (t.get("type").equals(0) == regular) {
					Map<String, Object> tour = new LinkedHashMap<String, Object>(t);
					tour.put("registeredCount", regCount((Long) t.get("id")));
					tours.add(tour);
				}
			}
			return hash("tours", hash("myArrayList", tours));
		}
		case "gettournamentregcount":
			return hash("regCount", regCount(Long.parseLong(form.get("tournamentId"))));
		case "registeruserfortournament": {
			long tournamentId = Long.parseLong(form.get("tournamentId"));
			Account a = account(form.get("userId"));
			if (a == null || tournamentId < 1 || tournamentId > tournaments.size()) {
				return hash("msg", "No such tournament or user", "isSuccess", false);
			}
			for (Registration r : registrations) {
				if (r.tournamentId == tournamentId && r.userId == a.id) {
					return hash("msg", "You are already registered for this tournament", "isSuccess", false);
				}
			}
			Registration r = new Registration();
			r.id = nextId++;
			r.tournamentId = tournamentId;
			r.userId = a.id;
			registrations.add(r);
			return hash("msg", "You are registered for the tournament", "isSuccess", true, "id", r.id,
					"regCount", regCount(tournamentId));
		}
		case "unregisteruser": {
			Registration r = registration(form.get("tResultId"));
			if (r == null) {
				return hash("isSuccess", false, "msg", "No such registration");
			}
			registrations.remove(r);
			return hash("isSuccess", true, "msg", "You are unregistered from the tournament", "regCount", regCount(r.tournamentId));
		}
		case "uploadscore": {
			Registration r = registration(form.get("tResultId"));
			if (r != null) {
				r.score = Integer.parseInt(form.get("score"));
			}
			return hash("isSuccess", r != null);
		}
		case "getnewsupdates": {
			List<Object> feeds = new ArrayList<Object>();
			for (int i = Integer.parseInt(form.get("newsCount")); i < news.size(); i++) {
				String[] n = news.get(i);
				String image = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/data", n[3])));
				feeds.add(hash("myHashMap", hash("id", i + 1, "actionCategory", n[1], "actionValue", n[2],
						"image", image, "contentType", "image/png", "created", startTime - Long.parseLong(n[0]) * 60000)));
			}
			return hash("mobileAppVersion", mobileAppVersion, "feeds", hash("myArrayList", feeds));
		}
		default:
			return null;
		}
	}

	private static Map<String, Object> user(Account a, String msg) {
		return hash("msg", msg, "isSuccess", true, "id", a.id, "email", a.email, "username", a.username,
				"isTestAccount", false, "isPremiumAccount", false, "premiumExpires", 0L);
	}

	private static Account addAccount(String username, String password, String email) {
		Account a = new Account();
		a.id = nextId++;
		a.username = username;
		a.password = password;
		a.email = email;
		accounts.add(a);
		return a;
	}

	private static Account accountNamed(String username) {
		for (Account a : accounts) {
			if (username.equals(a.username)) {
				return a;
			}
		}
		return null;
	}

	private static Account accountWithEmail(String email) {
		for (Account a : accounts) {
			if (email.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	private static Account account(String id) {
		long n = Long.parseLong(id);
		for (Account a : accounts) {
			if (a.id == n) {
				return a;
			}
		}
		return null;
	}

	private static Registration registration(String id) {
		long n = Long.parseLong(id);
		for (Registration r : registrations) {
			if (r.id == n) {
				return r;
			}
		}
		return null;
	}

	private static int regCount(long tournamentId) {
		int count = 0;
		for (Registration r : registrations) {
			if (r.tournamentId == tournamentId) {
				count++;
			}
		}
		return count;
	}

	/** The lines of a data file in stubs/data, split at '|', without comments and blank lines. */
	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/data", file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|"));
			}
		}
		return rows;
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new IllegalStateException("strings.xml lacks " + regex);
		}
		return m.group(1);
	}

	private static Map<String, Object> hash(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (value instanceof String) {
			sb.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < ' ') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.append('"').toString();
		}
		return String.valueOf(value);
	}
}

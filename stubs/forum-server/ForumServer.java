// A stand-in for the forum server that the app talks to, which can't be had here. It keeps its data in a
// properties file (forum.properties beside it) and answers ForumService in JSON: GET config, POST signin,
// GET user, POST signout, GET statistics. Run: java stubs/forum-server/ForumServer.java <data file> <port>
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private final Properties data;
	/** Open sessions: cookie to {token, member id}. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	/** Members who signed in since the server started. */
	private final Set<String> active = ConcurrentHashMap.newKeySet();

	private ForumServer(Properties data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		Properties data = new Properties();
		try (Reader reader = new FileReader(args[0], StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		start(data, Integer.parseInt(args[1]));
		System.out.println("Forum stand-in on http://127.0.0.1:" + args[1] + "/");
	}

	/** Serves the forum of that data on 127.0.0.1 at that port. */
	public static HttpServer start(Properties data, int port) throws IOException {
		ForumServer forum = new ForumServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", forum::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String[] session = cookie == null ? null : sessions.get(cookie);
		if (session != null && !session[0].equals(exchange.getRequestHeaders().getFirst("X-Session-Token"))) {
			session = null;
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		String refusal = null;
		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			for (String name : data.stringPropertyNames()) {
				if (name.endsWith("Enabled")) {
					answer.put(name, data.getProperty(name));
				}
			}
			break;
		case "/signin":
			String id = memberId(form.get("name"));
			if (id == null || !data.getProperty("member." + id + ".password").equals(form.get("password"))) {
				refusal = "Wrong user name or password";
				break;
			}
			String newCookie = "session=" + UUID.randomUUID();
			String token = UUID.randomUUID().toString();
			sessions.put(newCookie, new String[] {token, id});
			active.add(id);
			exchange.getResponseHeaders().add("Set-Cookie", newCookie + "; HttpOnly");
			answer.put("token", token);
			break;
		case "/user":
			if (session == null) {
				refusal = "Not signed in";
				break;
			}
			answer.put("id", Long.valueOf(session[1]));
			answer.put("name", data.getProperty("member." + session[1] + ".name"));
			answer.put("avatarUrl", data.getProperty("member." + session[1] + ".avatarUrl"));
			break;
		case "/signout":
			if (session == null) {
				refusal = "Not signed in";
				break;
			}
			sessions.remove(cookie);
			break;
		case "/statistics":
			if ("0".equals(data.getProperty("statisticsForGuests")) && session == null) {
				refusal = "Statistics are for members only";
				break;
			}
			answer.put("totalThreads", count("threads"));
			answer.put("totalPosts", count("posts"));
			answer.put("totalMembers", data.stringPropertyNames().stream().filter(n -> n.matches("member\\.\\d+\\.name")).count());
			answer.put("activeMembers", active.size());
			answer.put("totalOnline", sessions.size());
			break;
		default:
			refusal = "No such page";
		}
		answer.put("success", refusal == null);
		answer.put("message", refusal);
		StringBuilder json = new StringBuilder();
		for (Map.Entry<String, Object> entry : answer.entrySet()) {
			Object value = entry.getValue();
			if (value != null) {
				json.append(json.length() == 0 ? "{" : ",").append(quote(entry.getKey())).append(':')
						.append(value instanceof String ? quote((String) value) : value);
			}
		}
		byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(refusal == null ? 200 : 403, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String memberId(String name) {
		for (String key : data.stringPropertyNames()) {
			if (key.matches("member\\.\\d+\\.name") && data.getProperty(key).equals(name)) {
				return key.split("\\.")[1];
			}
		}
		return null;
	}

	/** A count from the data, or null when the data has none. */
	private Long count(String name) {
		String value = data.getProperty(name);
		return value == null ? null : Long.valueOf(value);
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}

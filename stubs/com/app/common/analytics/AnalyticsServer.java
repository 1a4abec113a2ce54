package com.app.common.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's analytics server (the scripts AnalyticsClient posts to). Serves
 * http://127.0.0.1:<free port>/scripts/<script>.php, asks for Basic credentials like the real
 * server, and answers each script from what it has been sent: sessionstart hands out a new session
 * id and remembers the session's country, moonlanding counts a landing for that country, tableinfo
 * returns the landings per country, htd_checkmarkup returns 1 only for a device reported through
 * reportInstall. Point the client at it with AnalyticsClient.serverUrl = server.getUrl().
 */
public class AnalyticsServer implements HttpHandler {
	/** Every request in arrival order: the script name and its form fields. */
	public final List<Map.Entry<String, Map<String, String>>> requests = new ArrayList<>();
	private final Map<String, String> sessionCountries = new HashMap<>();
	private final Map<String, Integer> landings = new LinkedHashMap<>();
	private final Set<String> installs = new HashSet<>();
	private final String authorization;
	private HttpServer server;
	private int nextSessionId = 1;

	public AnalyticsServer(String user, String password) {
		authorization = "Basic " + Base64.getEncoder()
				.encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** With the credentials AnalyticsClient sends. */
	public static AnalyticsServer start() throws IOException {
		AnalyticsServer stub = new AnalyticsServer("YOUR_USERNAME", "YOUR_PASSWORD");
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		stub.server.createContext("/scripts/", stub);
		stub.server.start();
		return stub;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/scripts/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Marks a device (its pudid) as having installed the promoted game. */
	public synchronized void reportInstall(String pudid) {
		installs.add(pudid);
	}

	public synchronized List<String> scripts() {
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> request : requests) names.add(request.getKey());
		return names;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"scripts\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		String path = exchange.getRequestURI().getPath();
		String script = path.substring("/scripts/".length()).replaceFirst("\\.php$", "");
		String reply = answer(script, parseForm(new String(body, StandardCharsets.ISO_8859_1)));
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-1");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String answer(String script, Map<String, String> form) {
		requests.add(new java.util.AbstractMap.SimpleEntry<>(script, form));
		String session = form.get("sessionid");
		boolean known = session != null && sessionCountries.containsKey(session);
		switch (script) {
			case "sessionstart": {
				String id = String.valueOf(nextSessionId++);
				String country = form.getOrDefault("simc", "");
				if (country.isEmpty()) country = form.getOrDefault("netc", "");
				sessionCountries.put(id, country);
				return "{\"LAST_INSERT_ID()\":" + id + "}";
			}
			case "moonlanding":
				if (known) landings.merge(sessionCountries.get(session), 1, Integer::sum);
				return known ? "1" : "0";
			case "tableinfo": {
				StringBuilder json = new StringBuilder("[");
				for (Map.Entry<String, Integer> entry : landings.entrySet()) {
					if (json.length() > 1) json.append(',');
					json.append("{\"country\":\"").append(entry.getKey())
							.append("\",\"landings_number\":").append(entry.getValue()).append('}');
				}
				return json.append(']').toString();
			}
			case "htd_checkmarkup":
				return "{\"return\":" + (installs.contains(form.get("pudid")) ? 1 : 0) + "}";
			case "sessionresume":
			case "sessionpause":
			case "tjearn":
			case "adreceived":
			case "adfailed":
			case "adclicked":
				return known ? "1" : "0";
			case "htd_click":
				return form.containsKey("pudid") ? "1" : "0";
			default:
				return null;
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		if (body.isEmpty()) return form;
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "ISO-8859-1");
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) bytes.write(buffer, 0, count);
		return bytes.toByteArray();
	}
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the lamp server that MySingleton calls: an HTTP server on this machine that takes
 * each call's form fields at /callName and answers from what it keeps in memory: users and their
 * lamp's IMEI, home groups, SOS contacts and SOS text, and the commands each lamp received.
 */
public class LampServer {
	/** User e-mail to the IMEI of the user's lamp, "null" for none. */
	public final Map<String, String> imeis = new HashMap<>();
	/** User e-mail to the e-mails in the user's home group. */
	public final Map<String, Set<String>> groups = new HashMap<>();
	/** User e-mail to SOS contacts by phone. */
	public final Map<String, Map<String, JSONObject>> contacts = new HashMap<>();
	public final Map<String, String> sosTexts = new HashMap<>();
	/** User e-mail to the last login code mailed to the user. */
	public final Map<String, String> mail = new HashMap<>();
	/** IMEI to the commands its lamp received. */
	public final Map<String, List<Integer>> commands = new HashMap<>();
	private final Random random = new Random();
	private final HttpServer http;

	public LampServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The address to give MySingleton.serverAddress. */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		int status = 200;
		String reply;
		try {
			synchronized (this) {
				reply = answer(exchange.getRequestURI().getPath().substring(1), form);
			}
		} catch (IllegalArgumentException | JSONException e) {
			status = 400;
			reply = e.getMessage();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String call, Map<String, String> form) throws JSONException {
		String email = form.get("email");
		switch (call) {
			case "YzLogin": {
				String code = String.format("%06d", random.nextInt(1000000));
				System.out.println("Mail to " + email + ": your login code is " + code);
				mail.put(email, code);
				return a(code);
			}
			case "Login":
				imeis.putIfAbsent(email, "null");
				return a(new JSONObject().put("phone", email).put("imei", imeis.get(email)));
			case "getLampGroup": {
				JSONArray list = new JSONArray();
				for (String member : group(email)) {
					String imei = imeis.getOrDefault(member, "null");
					String state = imei.equals("null") ? "offline" : "online";
					list.put(new JSONObject().put("nikname", member).put("carid", imei).put("pass", state).put("phone", state));
				}
				return a(list);
			}
			case "AddLamp":
				if (!imeis.containsKey(form.get("email2"))) {
					return a("no");
				}
				group(email).add(form.get("email2"));
				return a("ok");
			case "pair":
				group(email).remove(form.get("email2"));
				return a("ok");
			case "Color":
				if (!imeis.containsValue(form.get("imei"))) {
					throw new IllegalArgumentException("No lamp has the IMEI " + form.get("imei"));
				}
				commands.computeIfAbsent(form.get("imei"), k -> new ArrayList<>()).add(Integer.valueOf(form.get("command")));
				return a("ok");
			case "sos":
				contacts(email).put(form.get("phone"), new JSONObject().put("myemail", email)
						.put("yname", form.get("name")).put("yphone", form.get("phone")).put("onf", form.get("onf")));
				return a("ok");
			case "modsos": {
				JSONObject contact = contacts(email).get(form.get("phone"));
				if (contact == null) {
					throw new IllegalArgumentException("No SOS contact with the phone " + form.get("phone"));
				}
				contact.put("onf", form.get("onf"));
				return a("ok");
			}
			case "modcnt":
				sosTexts.put(email, form.get("text"));
				return a("ok");
			case "getsos":
				return new JSONArray(contacts(email).values()).toString();
			case "deldevmqtt":
				imeis.replaceAll((user, imei) -> imei.equals(form.get("imei")) ? "null" : imei);
				return a("ok");
			case "updateimei":
				imeis.put(email, form.get("imei"));
				return a("ok");
			default:
				throw new IllegalArgumentException("Unknown call " + call);
		}
	}

	private Set<String> group(String email) {
		return groups.computeIfAbsent(email, k -> new LinkedHashSet<>());
	}

	private Map<String, JSONObject> contacts(String email) {
		return contacts.computeIfAbsent(email, k -> new LinkedHashMap<>());
	}

	private static String a(Object value) throws JSONException {
		return new JSONObject().put("a", value).toString();
	}
}

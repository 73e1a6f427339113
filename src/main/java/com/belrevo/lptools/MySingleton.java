/*
 * One eagerly created instance holds the signed-in email, the Wi-Fi for setup, the screens'
 * handlers and a single progress dialog in public fields that the screens read and write directly.
 * Each server method only names its call and lists name and value pairs; post builds the form
 * body, sends it and sorts the reply into one callback method. Callbacks run on post's worker
 * thread, so any callback that touches views has to move to the main thread first.
 */
package com.belrevo.lptools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * App-wide state shared by the screens, and the lamp server's calls. Each call posts its fields as a
 * form to the server address followed by the call's name, on its own background thread, and hands
 * the reply to its ReplyCallback.
 */
public class MySingleton {
	private static final MySingleton instance = new MySingleton();

	/** The lamp server; each call's name is appended to it. */
	public String serverAddress = "http://127.0.0.1:8080/";
	/** Where CH sends its lamp discovery datagram. */
	public String discoveryAddress = "255.255.255.255";

	public String email;
	// "w" after a logout from Home's Wi-Fi dialog, so that the next Home start opens setup.
	public String logoutFrom = "";
	// The home Wi-Fi that Step1 sends to a new lamp.
	public String wifi, wifipas;
	/**
	 * MsgReceiver sends to msghandler only when it is not null.
	 */
	public Handler msghandler, soshandler;
	private ProgressDialog progress;

	public static MySingleton getInstance() {
		return instance;
	}

	public void load(Context context, String text) {
		cancelLoad();
		// At most one dialog shows, because load dismisses the previous one first; it is
		// indeterminate and not cancelable, so it stays until cancelLoad runs, and the context
		// must be able to show a window.
		progress = ProgressDialog.show(context, null, text, true, false);
	}

	public void cancelLoad() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	public void showInfo(Context context, String text, int ms) {
		// Toast has only two lengths: any ms above 2000 gives LENGTH_LONG and everything else,
		// including 0 and negatives, gives LENGTH_SHORT; for example, 3000 is long and 2000 is
		// short.
		Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public void YzLogin(String email, ReplyCallback callback) {
		// The call name is appended to serverAddress as it stands, so the address must end in "/"
		// for "YzLogin" to become its own path segment.
		post("YzLogin", callback, "email", email);
	}

	public void Login(String email, ReplyCallback callback) {
		post("Login", callback, "email", email);
	}

	public void getLampGroup(String email, String imei, ReplyCallback callback) {
		post("getLampGroup", callback, "email", email, "imei", imei);
	}

	public void AddLamp(String email, String email2, ReplyCallback callback) {
		post("AddLamp", callback, "email", email, "email2", email2);
	}

	public void pair(String email, String email2, ReplyCallback callback) {
		post("pair", callback, "email", email, "email2", email2);
	}

	public void Color(String imei, int command, ReplyCallback callback) {
		post("Color", callback, "imei", imei, "command", String.valueOf(command));
	}

	public void upapp(String version, ReplyCallback callback) {
		post("upapp", callback, "version", version);
	}

	public void sos(String email, String name, String phone, String onf, ReplyCallback callback) {
		post("sos", callback, "email", email, "name", name, "phone", phone, "onf", onf);
	}

	public void modsos(String email, String phone, String onf, ReplyCallback callback) {
		post("modsos", callback, "email", email, "phone", phone, "onf", onf);
	}

	public void modcnt(String email, String text, ReplyCallback callback) {
		post("modcnt", callback, "email", email, "text", text);
	}

	public void getsos(String email, ReplyCallback callback) {
		post("getsos", callback, "email", email);
	}

	public void deldevmqtt(String imei, ReplyCallback callback) {
		post("deldevmqtt", callback, "imei", imei);
	}

	public void updateimei(String email, String imei, ReplyCallback callback) {
		post("updateimei", callback, "email", email, "imei", imei);
	}

	/**
	 * A JSON object reply goes to checkedSuccess(JSONObject), an array to checkedSuccess(JSONArray);
	 * a failed request or a reply outside 2xx goes to checkedException with its text.
	 */
	private void post(final String call, final ReplyCallback callback, final String... fields) {
		new Thread() {
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					// fields alternates name and value, so its length must be even; only the
					// values are URL-encoded, so email "a b@x" becomes "email=a+b%40x".
					for (int i = 0; i < fields.length; i += 2) {
						form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
								.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress + call).openConnection();
					// A server that never answers ends, after at most 10 s per stage, in an
					// IOException and so in checkedException.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					// Any 2xx counts as success, so 201 is ok and 404 is not; an error body comes
					// from getErrorStream, which can be null, and read turns null into "".
					boolean ok = status / 100 == 2;
					String reply = read(ok ? connection.getInputStream() : connection.getErrorStream());
					connection.disconnect();
					if (!ok) {
						// An empty error body falls back to the status, for example "HTTP 500".
						callback.checkedException(reply.length() > 0 ? reply : "HTTP " + status);
						return;
					}
					// nextValue picks the type from the first token: "[" gives JSONArray and "{"
					// gives JSONObject, a bare number or string reaches the else branch, and an
					// empty reply throws JSONException.
					Object json = new JSONTokener(reply).nextValue();
					if (json instanceof JSONArray) {
						callback.checkedSuccess((JSONArray) json);
					} else if (json instanceof JSONObject) {
						callback.checkedSuccess((JSONObject) json);
					} else {
						callback.checkedException("Unexpected reply: " + reply);
					}
				} catch (IOException | JSONException e) {
					// Network and parse failures both arrive as the exception's toString, which is
					// its class name followed by the message.
					callback.checkedException(e.toString());
				}
			}
		}.start();
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and then closes it; the bytes are decoded once at
	 * the end, so a UTF-8 character split across two chunks still decodes whole.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[1024];
			for (int len; (len = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, len);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}
}

/*
 * Runs Login's sign-in: onyzLogin asks the server for a code, the test reads that code from the
 * server's mail map, and onLogin with the code starts Home and stores what the server holds. Other
 * tests cover the email checks, a stopped server, wrong codes and each screen's copy handler.
 */
package com.belrevo.lptools;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private Login login;

	private void type(String email) {
		// Each call starts a new Login, so the later steps act on that screen.
		login = start(Login.class);
		((EditText) login.findViewById(R.id.hnum)).setText(email);
	}

	private String ttslog() {
		return ((TextView) login.findViewById(R.id.ttslog)).getText().toString();
	}

	private void askForACode() throws Exception {
		login.onyzLogin(null);
		// The code counts as sent once the status line starts with this text; the reply arrives on
		// a worker thread, hence the wait.
		waitFor(() -> ttslog().startsWith("The verification code send successfully"));
	}

	private void logInWith(String code) {
		((EditText) login.findViewById(R.id.yzhnum)).setText(code);
		// Cleared first, so the checks after an instant refusal see only this attempt's toast.
		ShadowToast.reset();
		login.onLogin(null);
	}

	@Test
	public void theLauncherOpensLogin() {
		assertEquals(Login.class.getName(), context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
	}

	@Test
	public void asksForACode() throws Exception {
		type("ann@example.com");
		askForACode();
		assertEquals(View.VISIBLE, login.findViewById(R.id.yzlog).getVisibility());
	}

	@Test
	public void aNewUserIsSavedAndSetsTheLampUp() throws Exception {
		type("ann@example.com");
		askForACode();
		logInWith(server.mail.get("ann@example.com"));
		assertEquals(Home.class.getName(), waitForStart());
		assertEquals("ann@example.com", stored("email"));
		// A new user gets the IMEI text "null" on the server, and the next Home start opens Wifi.
		assertEquals("null", server.imeis.get("ann@example.com"));
		start(Home.class);
		assertEquals(Wifi.class.getName(), waitForStart());
	}

	@Test
	public void aUserWithALampGetsEmailAndImeiSaved() throws Exception {
		server.imeis.put("bob@example.com", "860000000000000002");
		type("bob@example.com");
		askForACode();
		logInWith(server.mail.get("bob@example.com"));
		assertEquals(Home.class.getName(), waitForStart());
		assertEquals("bob@example.com", stored("email"));
		assertEquals("860000000000000002", stored("imei"));
	}

	@Test
	public void emailChecksAndServerDown() throws Exception {
		// Empty and malformed emails get the same toast from both buttons.
		type("");
		login.onyzLogin(null);
		waitForToast(context.getString(R.string.piem));
		login.onLogin(null);
		waitForToast(context.getString(R.string.piem));
		type("ann@example");
		login.onyzLogin(null);
		waitForToast(context.getString(R.string.wxeml));
		login.onLogin(null);
		waitForToast(context.getString(R.string.wxeml));
		type("ann@example.com");
		// With the server stopped the request fails, and the status line must ask for the code to
		// be resent.
		server.stop();
		login.onyzLogin(null);
		waitFor(() -> ttslog().equals("Network error, please resend the verification code"));
	}

	@Test
	public void refusesAMissingOrWrongCode() throws Exception {
		type("ann@example.com");
		// An empty code is refused with no wait, even before any code has been asked for.
		logInWith("");
		assertEquals("The verification code is incorrect", ShadowToast.getTextOfLatestToast());
		askForACode();
		logInWith("x" + server.mail.get("ann@example.com"));
		assertEquals("The verification code is incorrect", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.hnum)).setText("bob@example.com");
		// The code belongs to the first email but the field now holds another, so a code works
		// only with the email it was sent for.
		logInWith(server.mail.get("ann@example.com"));
		assertEquals("The verification code is incorrect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copiesTheSupportAddress() throws Exception {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		logIn("ann@example.com", "860000000000000001");
		// Each of three screens copies its own address into the primary clip, and Step1 also
		// confirms with a toast.
		start(Login.class).onCopy(null);
		assertEquals("contact@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText());
		start(Home.class).onCopy(null);
		assertEquals("lamp.support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText());
		start(Step1.class).onCopy(null);
		assertEquals("contact@example.com", clipboard.getPrimaryClip().getItemAt(0).getText());
		waitForToast("facebook id Has been copied to the clipboard");
	}
}

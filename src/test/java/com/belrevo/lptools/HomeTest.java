/*
 * Runs Home with the signed-in user in a group of two members, one with a lamp and one with the
 * IMEI "null", plus a fourth known email outside the group. Each test begins once both rows are
 * listed.
 */
package com.belrevo.lptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {
	private Home home;
	private ListView list;

	@Before
	public void group() throws Exception {
		logIn("ann@example.com", "860000000000000001");
		server.imeis.put("bob@example.com", "860000000000000002");
		// The IMEI text "null" marks a member with no lamp, which is shown as "not configured" in
		// gray.
		server.imeis.put("cat@example.com", "null");
		// This email is known to the server but outside the group, so adding it can succeed.
		server.imeis.put("dan@example.com", "null");
		server.groups.put("ann@example.com", new LinkedHashSet<>(Arrays.asList("bob@example.com", "cat@example.com")));
		home = start(Home.class);
		list = home.findViewById(R.id.list);
		waitForList(list, 2);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private TextView row(int position, int id) {
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private void add(String email) {
		// The add dialog's view is expected to be the EditText that the email is typed into.
		home.onAdd(null);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(email);
		click(YES);
	}

	@Test
	public void showsTheGroup() throws Exception {
		assertEquals("ann@example.com", text(R.id.emid));
		assertEquals("Lamp ID: 860000000000000001", text(R.id.llid));
		assertEquals("Offline", text(R.id.offon));
		assertEquals("bob@example.com", row(0, R.id.w_name).getText().toString());
		assertEquals("online", row(0, R.id.w_sg).getText().toString());
		assertEquals(Color.GREEN, row(0, R.id.w_sg).getCurrentTextColor());
		assertEquals("Lamp ID: 860000000000000002", row(0, R.id.q_name).getText().toString());
		assertEquals(Color.GRAY, row(1, R.id.w_sg).getCurrentTextColor());
		assertEquals("Lamp ID: not configured", row(1, R.id.q_name).getText().toString());
		server.groups.get("ann@example.com").add("dan@example.com");
		// A member is added on the server only; onHelp is then expected to reload the group, so a
		// third row appears.
		home.onHelp(null);
		waitForList(list, 3);
	}

	@Test
	public void addsALamp() throws Exception {
		add("dan@example.com");
		waitForList(list, 3);
		assertTrue(server.groups.get("ann@example.com").contains("dan@example.com"));
	}

	@Test
	public void refusesToAdd() throws Exception {
		// Each refusal has its own toast: empty input, a malformed email, an existing member, the
		// user's own email, then an email the server does not know; none of them may change the
		// group.
		add("");
		waitForToast(context.getString(R.string.peip));
		add("dan@example");
		waitForToast(context.getString(R.string.isnt));
		add("bob@example.com");
		waitForToast(context.getString(R.string.yjtt));
		add("ann@example.com");
		waitForToast(context.getString(R.string.ctzy));
		add("zed@example.com");
		waitForToast(context.getString(R.string.unlo));
		assertEquals(2, server.groups.get("ann@example.com").size());
	}

	@Test
	public void removesALamp() throws Exception {
		// Opens the removal confirmation by calling the long-click listener for row 0 directly.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0, R.id.w_name), 0, 0);
		synchronized (server) { // the server answers once the confirmation has run
			click(YES);
		}
		waitForList(list, 1);
		assertFalse(server.groups.get("ann@example.com").contains("bob@example.com"));
	}

	@Test
	public void commandsTheLamp() throws Exception {
		home.onColor(null);
		home.onON(null);
		home.onOFF(null);
		// Each command goes out on its own thread, so the commands may reach the server in any
		// order; only the set 1, 2, 3 is compared.
		waitFor(() -> server.commands.getOrDefault("860000000000000001", List.of()).size() == 3);
		assertEquals(new LinkedHashSet<>(List.of(1, 2, 3)), new LinkedHashSet<>(server.commands.get("860000000000000001")));
		// With the IMEI gone from the server, the next command is refused and the user sees a
		// toast naming that IMEI.
		server.imeis.remove("ann@example.com");
		home.onON(null);
		waitForToast("No lamp has the IMEI 860000000000000001");
	}

	@Test
	public void logsOut() throws Exception {
		// Logout sets both stored values to "0", starts Login and finishes Home.
		home.onOut(null);
		assertEquals(Login.class.getName(), waitForStart());
		assertEquals("0", stored("email"));
		assertEquals("0", stored("imei"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void wifiDialogSetsUpAgainOrLogsOutIntoSetupOnce() throws Exception {
		// YES goes straight to Wifi. NO logs out to Login, after which the first Home start opens
		// Wifi and the second starts nothing, so the redirect happens only once.
		home.onWifi(null);
		click(YES);
		assertEquals(Wifi.class.getName(), waitForStart());
		home.onWifi(null);
		click(NO);
		assertEquals(Login.class.getName(), waitForStart());
		assertEquals("0", stored("imei"));
		logIn("ann@example.com", "860000000000000001");
		start(Home.class);
		assertEquals(Wifi.class.getName(), waitForStart());
		start(Home.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}

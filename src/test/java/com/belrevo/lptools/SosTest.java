/*
 * Runs the SOS screens against two contacts for the signed-in user, one switched on and one off,
 * keyed by phone. The tests cover the list and the numbers stored for SMS, switching a contact,
 * saving the SOS text when the keyboard hides, adding through SosEdit, and SosEdit's checks.
 */
package com.belrevo.lptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.view.WindowInsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SosTest extends AppTest {
	@Before
	public void contacts() throws Exception {
		logIn("ann@example.com", "860000000000000001");
		// LinkedHashMap keeps insertion order, so row 0 is the first contact and row 1 the second.
		server.contacts.put("ann@example.com", new java.util.LinkedHashMap<>());
		server.contacts.get("ann@example.com").put("5550000001", new JSONObject().put("myemail", "ann@example.com")
				.put("yname", "Mum").put("yphone", "5550000001").put("onf", "1"));
		server.contacts.get("ann@example.com").put("5550000002", new JSONObject().put("myemail", "ann@example.com")
				.put("yname", "Dad").put("yphone", "5550000002").put("onf", "0"));
	}

	private static void keyboard(SOSV sosv, int height) {
		// The insets go straight to the decor view, and height becomes the ime bottom inset in
		// pixels.
		sosv.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height)).build());
	}

	@Test
	public void listsSwitchesAndSavesTheSosText() throws Exception {
		start(Home.class).onSos(null);
		assertEquals(SOSV.class.getName(), waitForStart());
		SOSV sosv = start(SOSV.class);
		ListView list = sosv.findViewById(R.id.list);
		waitForList(list, 2);
		// Only the switched-on contact is stored, its number with 1 in front.
		assertEquals("15550000001", stored("smsph"));
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Dad", ((TextView) row.findViewById(R.id.w_name)).getText().toString());
		assertEquals("(+1) 5550000002", ((TextView) row.findViewById(R.id.q_phone)).getText().toString());
		// The contact is removed on the server before the switch moves, so the reload that the
		// toggle causes lists one row and smsph holds only the second number.
		server.contacts.get("ann@example.com").remove("5550000001");
		((Switch) row.findViewById(R.id.q_switch)).setChecked(true);
		waitForList(list, 1);
		assertEquals("15550000002", stored("smsph"));

		((EditText) sosv.findViewById(R.id.txtyiv)).setText("Please help");
		// Going from 0 to 900 and back is a show and a hide, both past the 200 px threshold; the
		// hide saves the text locally at once and to the server later.
		keyboard(sosv, 900);
		keyboard(sosv, 0);
		assertEquals("Please help", stored("smstxt"));
		waitFor(() -> "Please help".equals(server.sosTexts.get("ann@example.com")));
	}

	@Test
	public void addsAContact() throws Exception {
		start(SOSV.class).onAdd(null);
		assertEquals(SosEdit.class.getName(), waitForStart());
		SosEdit edit = start(SosEdit.class);
		((EditText) edit.findViewById(R.id.name)).setText("Sis");
		((EditText) edit.findViewById(R.id.phone)).setText("5550000003");
		edit.onLogin(null);
		waitFor(edit::isFinishing);
		ListView list = start(SOSV.class).findViewById(R.id.list);
		waitForList(list, 3);
		// smsph joins numbers with commas, so the new number comes last with its 1 prefix.
		assertTrue(stored("smsph").endsWith(",15550000003"));
	}

	@Test
	public void checksTheContact() throws Exception {
		SosEdit edit = start(SosEdit.class);
		edit.onLogin(null);
		// An empty form is refused first; then nine digits, and ten characters that include a
		// letter, both get the same phone-format toast.
		waitForToast("please input ...");
		((EditText) edit.findViewById(R.id.name)).setText("Sis");
		for (String phone : new String[] {"555000000", "555000000x"}) {
			((EditText) edit.findViewById(R.id.phone)).setText(phone);
			edit.onLogin(null);
			waitForToast("The format of your mobile phone number is incorrect. The phone number should be 10 digits");
		}
		// Both refusals leave the server's two contacts untouched.
		assertEquals(2, server.contacts.get("ann@example.com").size());
	}
}

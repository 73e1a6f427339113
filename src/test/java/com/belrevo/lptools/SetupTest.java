/*
 * Steps through lamp setup: Wifi keeping the network, the two ways on from CH, Step1's Bluetooth
 * setup with a BleLamp of a given ID, and Step3's return to Home.
 */
package com.belrevo.lptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BleLamp;
import standin.WifiLamp;

public class SetupTest extends AppTest {
	private void enterWifi(String ssid, String password) throws Exception {
		Wifi wifi = start(Wifi.class);
		((EditText) wifi.findViewById(R.id.ssid)).setText(ssid);
		((EditText) wifi.findViewById(R.id.pass)).setText(password);
		wifi.onNext(null);
		// onNext must start CH and leave the values in MySingleton.
		assertEquals(CH.class.getName(), waitForStart());
	}

	@Test
	public void keepsTheWifi() throws Exception {
		enterWifi("HomeNet", "secret12");
		assertEquals("HomeNet", MySingleton.getInstance().wifi);
		assertEquals("secret12", MySingleton.getInstance().wifipas);
	}

	@Test
	public void findsAConfiguredLamp() throws Exception {
		// imei "0" is the value logout leaves; the test expects it to be replaced by the found
		// lamp's IMEI after YES.
		logIn("ann@example.com", "0");
		WifiLamp lamp = new WifiLamp("860000000000000009");
		try {
			start(CH.class).onLogin(null);
			click(YES);
			assertEquals(Home.class.getName(), waitForStart());
			assertEquals("860000000000000009", stored("imei"));
		} finally {
			// Closed in finally so the lamp does not outlive a failing test.
			lamp.close();
		}
	}

	@Test
	public void leavingTheSearchEndsIt() throws Exception {
		logIn("ann@example.com", "0");
		ActivityController<CH> ch = Robolectric.buildActivity(CH.class).setup();
		ch.get().onLogin(null);
		click(YES);
		// The screen is destroyed before any lamp exists, and over the next seven seconds nothing
		// left over from the search may store an IMEI.
		ch.pause().stop().destroy();
		WifiLamp lamp = new WifiLamp("860000000000000009");
		try {
			long end = System.currentTimeMillis() + 7000;
			// waitFor keeps running the main looper for the full 7 s, giving any leftover work its
			// chance to run.
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals("0", stored("imei"));
		} finally {
			lamp.close();
		}
	}

	@Test
	public void setsANewLampUpOverBluetooth() throws Exception {
		logIn("ann@example.com", "0");
		// Another user already holds this IMEI; after setup, that user's IMEI must be reset to
		// "null" and the IMEI stored for the new owner.
		server.imeis.put("old@example.com", "LZ86000000000000042");
		// Bluetooth must be on, or Step1 stops at the toast that saysWhenBluetoothIsOff checks.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BleLamp lamp = new BleLamp("LZ86000000000000042");
		enterWifi("HomeNet", "secret12");
		start(CH.class).onCon(null);
		assertEquals(Step1.class.getName(), waitForStart());
		start(Step1.class).onWifi(null);
		assertEquals(Step3.class.getName(), waitForStart());
		assertEquals("HomeNet", lamp.ssid);
		assertEquals("secret12", lamp.password);
		assertEquals("LZ86000000000000042", stored("imei"));
		assertEquals("LZ86000000000000042", server.imeis.get("ann@example.com"));
		assertEquals("null", server.imeis.get("old@example.com"));
		shadowOf(Looper.getMainLooper()).idle();
		// After idle, exactly one GATT connection to the lamp's address may remain.
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BleLamp.ADDRESS)).getBluetoothGatts().size());
	}

	@Test
	public void saysWhenBluetoothIsOff() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		start(Step1.class).onWifi(null);
		assertEquals("不支持蓝牙", ShadowToast.getTextOfLatestToast());
		// The adapter is turned on again only because getBluetoothLeScanner gives null while it is
		// off; no scan may have been started.
		shadowOf(adapter).setEnabled(true);
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	@Test
	public void doneReturnsToHome() throws Exception {
		Step3 step3 = start(Step3.class);
		step3.onDone(null);
		Intent home = shadowOf(step3).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// Only the two flags are masked and compared, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}

/*
 * Base for the app's Robolectric tests: each test gets its own LampServer, opened before the test
 * and stopped after it. Helpers poll the main looper for up to 20 s, because server replies come
 * on worker threads and reach views only when the looper runs; other helpers start screens, fake a
 * finished login and press dialog buttons.
 */
package com.belrevo.lptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LampServer;

/** Runs each test against a fresh lamp server stand-in that the app's settings point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected LampServer server;

	@Before
	public void startServer() throws Exception {
		server = new LampServer(0);
		// Overwritten before every test, so each call posted through MySingleton reaches this
		// test's server.
		MySingleton.getInstance().serverAddress = server.address();
		MySingleton.getInstance().discoveryAddress = "127.0.0.1";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: replies arrive on background threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs everything queued on the main looper, and the sleep gives worker threads
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the list to show count rows. Its adapter may change only where the list is told, on
	 * the main thread: so not before the reply has posted there, nor between the looper's runs.
	 */
	protected static void waitForList(ListView list, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Sleeps only while nothing is queued, so it stops as soon as a reply has posted work;
		// waitFor then runs that work and checks the count.
		while (shadowOf(Looper.getMainLooper()).isIdle() && list.getCount() != count) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		waitFor(() -> {
			// If the ListView's count differs from its adapter's, the adapter changed without the
			// list being told, so the test fails at once.
			assertEquals(list.getCount(), list.getAdapter().getCount());
			return list.getCount() == count;
		});
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity that the app starts, and returns its class name. */
	protected String waitForStart() throws InterruptedException {
		Intent[] started = new Intent[1];
		// The array carries the intent out of the lambda; getNextStartedActivity removes what it
		// returns, so each call sees a later start.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0].getComponent().getClassName();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected void logIn(String email, String imei) {
		// The server must hold the email's IMEI, and the stored email and imei must match it, as
		// they would after a finished login.
		server.imeis.put(email, imei);
		new FileHelper(context).save("email", email);
		new FileHelper(context).save("imei", imei);
	}

	protected String stored(String key) {
		return new FileHelper(context).read(key);
	}

	protected static void click(int button) {
		// idle runs whatever the click queued, so its effects are done when click returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static final int YES = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
}

/*
 * Fires the receiver's broadcast by hand and checks what an open Home or Help does with it.
 */
package com.belrevo.lptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class MessageTest extends AppTest {
	private void deliver(String text) {
		// The action and extra key must match what MsgReceiver reads; idle then runs onReceive and
		// the handler messages it sent.
		context.sendBroadcast(new Intent("com.belrevo.lptools.MSG").putExtra("msg", text));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeMarksAndSoundsAndTheNotificationOpensHelp() {
		logIn("ann@example.com", "860000000000000001");
		Home home = start(Home.class);
		deliver("Lamp 1: SOS");
		assertEquals(View.VISIBLE, home.findViewById(R.id.yuan).getVisibility());
		assertTrue(shadowOf(home.soundPool).wasResourcePlayed(R.raw.lzyd));
		assertEquals("Lamp 1: SOS", stored("msg"));

		// Id 1 is the one MsgReceiver always posts under.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(NotificationManager.class)).getNotification(1);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Help.class.getName(), open.getComponent().getClassName());
		Help help = start(Help.class);
		// Help shows the saved message after "Receive-> " and resets the stored value to "0", so
		// the message shows only once.
		assertEquals("\nReceive-> Lamp 1: SOS\n", ((TextView) help.findViewById(R.id.txtyiv)).getText().toString());
		assertEquals("0", stored("msg"));
	}

	@Test
	public void helpAppendsWhatArrivesAndCloses() {
		Help help = start(Help.class);
		deliver("Lamp 1: off");
		deliver("Lamp 1: on");
		// Messages that arrive while Help is open are appended without the prefix, each between
		// newlines.
		assertEquals("\nLamp 1: off\n\nLamp 1: on\n", ((TextView) help.findViewById(R.id.txtyiv)).getText().toString());
		help.back(null);
		assertTrue(help.isFinishing());
	}
}

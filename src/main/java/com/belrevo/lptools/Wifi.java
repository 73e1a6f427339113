/*
 * Puts the two fields' text into MySingleton's wifi and wifipas rather than into the intent, then
 * starts CH on top, leaving this screen in the back stack.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Takes the home Wi-Fi's name and password for the lamp, then opens CH to find or set up a lamp.
 */
public class Wifi extends Activity {
	private EditText ssid, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi);
		ssid = findViewById(R.id.ssid);
		pass = findViewById(R.id.pass);
	}

	public void onNext(View v) {
		// The text is taken as typed, empty included, with no check on length or content.
		MySingleton.getInstance().wifi = ssid.getText().toString();
		MySingleton.getInstance().wifipas = pass.getText().toString();
		startActivity(new Intent(this, CH.class));
	}
}

/*
 * Single-layout screen without a title bar; its one handler leaves for Home.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Says the lamp is set up; Done returns to the Home already open, which reloads its list on resume.
 */
public class Step3 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which would otherwise make it
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.step3);
	}

	public void onDone(View v) {
		Intent intent = new Intent(this, Home.class);
		// CLEAR_TOP drops the screens above an existing Home, and SINGLE_TOP hands that Home the
		// intent instead of recreating it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}

/*
 * Shows a scrolling message log. On create it installs its handler as MySingleton.msghandler,
 * replacing whatever handler was there, then appends any stored "msg" value and resets it to "0".
 * Messages with what 1 arriving later append their text.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class Help extends Activity {
	private Handler msghandler;
	private TextView logView;
	private EditText msgtxt;
	private FileHelper fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.help);

		 fh = new FileHelper(this);

		 logView  = findViewById(R.id.txtyiv);
		 logView.setMovementMethod(ScrollingMovementMethod.getInstance());
		 msgtxt = findViewById(R.id.msgtxt);


		msghandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String logtxt = logView.getText().toString() + "\n"
							+ msg.obj + "\n";
					logView.setText(logtxt);
					scrollToLastLine(logView);
					break;
				case 2:
					break;
				default:
					super.handleMessage(msg);
				}
			}

		};
		  MySingleton.getInstance().msghandler = msghandler;
		  if (!fh.read("msg").equals("0")) {	

			  String logtxt = logView.getText().toString() + "\n" + "Receive-> "+ fh.read("msg")+ "\n";
				logView.setText(logtxt);	
				fh.save("msg", "0");	
				
					}
	}
	
	public void back(View v) {
		finish();
	}
	private void scrollToLastLine(TextView tv) {
		// Refresh TextView
		
		if(logView.getText().toString().length()<300)return;
		// Estimates content height from the line count; e.g. 40 lines of 30 px in a 600 px view
		// give 1200, which is over 550, so the view scrolls to 1200 - 600 + 30 + 20 = 650.
		int scrollAmount = tv.getLineCount() * tv.getLineHeight();
		if (scrollAmount > tv.getHeight() - tv.getLineHeight() - 20) {
			tv.scrollTo(0, scrollAmount - tv.getHeight() + tv.getLineHeight()
					+ 20);
		}
	}


}

/*
 * Handles each broadcast in a fixed order: the text is saved first, then the open screen's handler
 * gets two messages if MySingleton.msghandler is set, and the notification is posted last, so the
 * message is kept even when no screen is listening.
 */
package com.belrevo.lptools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives a lamp's message from the push channel (action com.belrevo.lptools.MSG, text in the
 * extra "msg"): stores it for Help, tells the open screen and posts a notification that opens Help.
 */
public class MsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("msg");
		new FileHelper(context).save("msg", text);
		Handler handler = MySingleton.getInstance().msghandler;
		if (handler != null) {
			// 1 shows the text (Help) or the new-message mark (Home); 20 plays the sound.
			handler.sendMessage(handler.obtainMessage(1, text));
			handler.sendEmptyMessage(20);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist before notify; creating it again with the same id is allowed, so
		// repeating it for every message is harmless.
		manager.createNotificationChannel(new NotificationChannel("msg", context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Help.class),
				PendingIntent.FLAG_IMMUTABLE);
		// With the fixed id 1, each new message replaces the previous notification instead of
		// adding another.
		manager.notify(1, new Notification.Builder(context, "msg")
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(open)
				.setAutoCancel(true)
				.build());
	}
}

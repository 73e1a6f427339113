/*
 * Searches the local network for a lamp. After the user confirms, it broadcasts a small JSON
 * request from local port 8657 to port 2288 at once, then every 5 seconds from a loop thread. Each
 * send runs on its own short-lived thread that waits up to 2 seconds for one reply. A reply
 * carrying an IMEI reaches the main-thread handler as message 2, which accepts only the first. The
 * volatile found flag, shared by the handler, the loop thread and onDestroy, stops the loop.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Finds a configured lamp by UDP broadcast to MySingleton.discoveryAddress; the first reply's IMEI
 * is saved and Home opens.
 */
public class CH extends Activity {
	private Handler handler;
	private FileHelper fileHelper;
	/**
	 * Written on the main thread and read by the loop thread, hence volatile; while it is false
	 * the rebroadcast loop keeps running.
	 */
	private volatile boolean found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ch);
		fileHelper = new FileHelper(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					if (!found) {  // 确保先执行的handler保留
					found = true;
					// Clearing the field keeps sender threads from posting later replies, since
					// they check it for null before sending.
					handler = null;	
					// 消除旧有加载提示
					MySingleton.getInstance().cancelLoad();

					String imei =(String) msg.obj;
					fileHelper.save("imei", imei);
						Intent intent = new Intent(CH.this,Home.class);
						startActivity(intent);
						// 结束activity
						CH.this.finish();
					}
				} else {
					super.handleMessage(msg);
				}
			}
		};
	}

	public void onLogin(View v) {
		new AlertDialog.Builder(this)
		.setMessage("Before searching for lamp, please make sure that the lamp have been configured successfully and connected to the home wifi")
		.setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						found = false;
						new Thread() {
							public void run() {

								// Rebroadcasts every 5 seconds until the handler or onDestroy sets found.
								while (!found) {
									try {
										Thread.sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									sendDiscoveryBroadcast();
								}
							};
						}.start();
						// The first broadcast goes out now; the loop thread sends its first only
						// after its 5-second sleep.
						sendDiscoveryBroadcast();

						MySingleton.getInstance().load(CH.this,"Start search lamp ...");

					}
				})
		.setNegativeButton("Cancel", null).show();

	}

	private void sendDiscoveryBroadcast() {

		new Thread() {
			public void run() {
				try {
					DatagramSocket dataSocket = new DatagramSocket(8657);

					byte[] msg = "{\"type\":\"host\",\"led\":\"get\"}".getBytes(StandardCharsets.UTF_8);

					try {

						DatagramPacket packet = new DatagramPacket(msg,msg.length, InetAddress.getByName(MySingleton.getInstance().discoveryAddress), 2288);

						try {
							// Bounds the receive below to 2 seconds; a timeout arrives as an
							// IOException and ends this attempt without a message.
							dataSocket.setSoTimeout(2000);
							 dataSocket.send(packet);
						} catch (IOException e) {
							e.printStackTrace();
						}

						byte[] message = new byte[1024];
						DatagramPacket data = new DatagramPacket(message, 1024);

						try {
							dataSocket.receive(data);
							String reply = new String(data.getData(), 0,data.getLength());
							String[] parts = reply.split("imei");
							// Keeps the text after the first "imei" (up to any second one) and
							// drops its first 3 and last 5 characters; a 12-character remainder
							// yields the 4 characters at indices 3 to 6, and a remainder of
							// exactly 8 yields an empty string.
							if (parts.length > 1 && parts[1].length() >= 8) {
								String imei = parts[1].substring(3, parts[1].length() - 5);
								Message msgg = new Message();
								msgg.what = 2;
								msgg.obj = imei;
								if(handler!=null){
									handler.sendMessage(msgg);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							dataSocket.disconnect();
							dataSocket.close();
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					dataSocket.disconnect();
					dataSocket.close();
				} catch (SocketException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Ends the search when the screen goes; late replies are dropped.
		found = true;
		super.onDestroy();
	}

	public void onCon(View view) {
		startActivity(new Intent(this, Step1.class));
	}
}

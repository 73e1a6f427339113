/*
 * Main screen for a user with a stored lamp IMEI. On create it may send the user to Wifi setup,
 * then clears the shared logout flag. Each resume reloads the lamp group from the server, shows
 * the stored IMEI and email, and installs a fresh handler as the shared MySingleton.msghandler.
 * Buttons send command codes for the stored IMEI, add or remove lamps by email, and log out by
 * saving "0" under both stored keys. Server replies come through ReplyCallback, and each reply
 * that changes views posts the change with runOnUiThread.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {

	private ListView lampListView;private ListAdapter adapter;
	private TextView emid ,llid;
	private FileHelper fileHelper;
	/**
	 * Backing list of the adapter; it is changed only inside runOnUiThread blocks, each followed
	 * by notifyDataSetChanged.
	 */
	private List<Lamp> lampList = new ArrayList<Lamp>();
	private TextView offon;
 	/**
 	 * Set anew by each onAdd, so the dialog's confirm handler reads the field it was built with.
 	 */
 	private EditText editText ;
	private TextView yuan;
	/**
	 * Created on first use by playSound, with room for 10 streams.
	 */
	SoundPool soundPool;

	private Handler msghandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		fileHelper = new FileHelper(this);
		initView();
		
		//判断启动方式
		if (fileHelper.read("imei").equals("0")) {
			// 未配置过Lamp
			 startActivity(new Intent(this,Wifi.class));
		}
		// 判断是否Lamp配置过程
		else if (MySingleton.getInstance().logoutFrom.equals("w")) {
			// logoutFrom is set to "w" when the user logs out from the onWifi dialog, so the next
			// Home start opens setup, once.
			startActivity(new Intent(this, Wifi.class));
		}
		MySingleton.getInstance().logoutFrom = "";

		String email=fileHelper.read("email");
		if(email.contains(".")){
			email.replace(".", "");
		}
	

	}
	@Override
	public void onResume() {
		super.onResume();
		// The lamp list is reloaded from the server on every resume; the id shown below is the
		// stored IMEI after the lpid label.
		getData();
		// 设置 id
		llid.setText(getResources().getString(R.string.lpid)+fileHelper.read("imei"));
		emid.setText(fileHelper.read("email"));

		// A new handler is built on each resume and replaces the shared one, which Help also
		// overwrites when it opens; what 1 shows the yuan view, 20 plays the lzyd sound and 2 is
		// ignored.
		msghandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					yuan.setVisibility(View.VISIBLE);
					break;
				
				case 2:
				break;
				case 20:
					playSound(R.raw.lzyd);
					break;
				default:
					super.handleMessage(msg);
				}
			}

		};
		MySingleton.getInstance().msghandler = msghandler;
		
	}
		/**
		 * SoundPool loads asynchronously, so the 1-second sleep gives the load time to finish
		 * before play; the sleep blocks the caller's thread, which for the handler above is the
		 * main thread.
		 */
		private void playSound(int resId) {
			if (soundPool == null) {
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			}	
			// Every call loads the resource again and gets a new sound ID.
			int soundId = soundPool.load(this, resId, 0);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			soundPool.play(soundId, 2, 2, 0, 0, 1);
			
		}
	private void initView() {
		llid = findViewById(R.id.llid);
		emid = findViewById(R.id.emid);
		offon = findViewById(R.id.offon);
		yuan = findViewById(R.id.yuan);
		lampListView = findViewById(R.id.list);
		adapter = new ListAdapter(this, lampList);
		lampListView.setAdapter(adapter);
		lampListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
			}
		});
		//// 长按
        lampListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press asks to remove that lamp; returning true consumes the press so no click
            // follows.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
           	
                Lamp lamp=lampList.get(position);
                dellamp(lamp);
                return true;
            }
        });
	}

	/**
	 * 检测版本更新
	 */
	private void checkForUpdate() {
		MySingleton.getInstance().upapp(""+getAppVersionCode(this), new ReplyCallback() {
			
			@Override
			public void checkedSuccess(JSONObject result) {
				try {
					String uversion= result.getString("a").split(",")[1];
					
					if(!uversion.equals(""+getAppVersionCode(Home.this))){		
					// 通知更新
						runOnUiThread(new Runnable() {
							public void run() {
								MySingleton.getInstance().load(Home.this,"新版本正在升级...");
								new Thread(new Runnable() {
									@Override
									public void run() {
									}
								}).start();


							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				@Override 
				
				public void checkedSuccess(JSONArray result) {	
				}
				@Override
				public void checkedException(String e) {
					
				}
		});
	}

	/**
	 * 获得手机应用版本号
	 */
	private long getAppVersionCode(Context context) {
		long versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

				versionCode = context.getApplicationContext().getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
			}else {

				versionCode = context.getApplicationContext().getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return versionCode;
	}

	/**
	 * Asks for confirmation, then calls pair with the user's stored email and the lamp's email. On
	 * success the lamp leaves the list; on failure the error text shows for 3 seconds. Cancel only
	 * closes the dialog.
	 */
	private void dellamp(final Lamp lamp) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delq) ;

		builder.setPositiveButton(R.string.cfm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


				MySingleton.getInstance().pair(fileHelper.read("email"),lamp.getEmail(), new ReplyCallback() {
					@Override
					public void checkedSuccess(JSONObject result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lampList.remove(lamp);
								adapter.notifyDataSetChanged();
							}
						});
						
					}
					@Override
					public void checkedSuccess(JSONArray result) {
						
					}
					@Override
					public void checkedException(final String e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MySingleton.getInstance().showInfo(Home.this,e, 3000);
							}
						});
					}
				});
			}
		});
		builder.setNegativeButton(R.string.cnl, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.create().show();

	}
	private void getData() {
		// Loads the lamp group for the stored email and IMEI; each entry of the array under "a"
		// maps nikname to the lamp's email, carid to its IMEI and pass to its status.
		MySingleton.getInstance().getLampGroup(fileHelper.read("email"),fileHelper.read("imei"), new ReplyCallback() {
			@Override
			public void checkedSuccess(JSONObject result) {
				try {
					// If any entry lacks a field, the rebuild stops and the list keeps what it
					// showed.
					JSONArray json = (JSONArray) result.get("a");

					 // Built apart and swapped in on the UI thread, where the list is told, so
					 // repeated refreshes, from onResume and onHelp, do not duplicate entries.
					 final List<Lamp> lamps = new ArrayList<Lamp>();

					for (int i = 0; i <  json.length(); i++) {
						// Final because the runnable below reads it after this iteration has moved
						// on.
						final JSONObject  jso = (JSONObject) json.get(i);
            
                        Lamp lamp =new Lamp();
                        lamp.setEmail(jso.getString("nikname"));
					    lamp.setImei(jso.getString("carid"));
						lamp.setStatus(jso.getString("pass"));
						 lamps.add(lamp);

						// Posted once per entry, in order, so the offon label ends with the phone
						// field of the last entry read, with "offline" shown as the offln string;
						// posts for earlier entries still apply even if a later entry fails to
						// parse.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									offon.setText(jso.getString("phone"));
									if(jso.getString("phone").equals("offline")){
										offon.setText(R.string.offln);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});



					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lampList.clear();
							lampList.addAll(lamps);
							adapter.notifyDataSetChanged();
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void checkedSuccess(JSONArray result) {

			}

			@Override
			public void checkedException(final String e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
			
						MySingleton.getInstance().showInfo(Home.this,e, 3000);
					}
				});
			}
		});
	}

	/**
	 * The positive choice hands the stored email to the singleton and opens Wifi setup; the
	 * negative choice logs out like onOut but marks the logout with "w", which onCreate reads on
	 * the next start.
	 */
	public void onWifi(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.pnto);
		builder.setPositiveButton(R.string.cdqp, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 保存登录用户信息
				MySingleton.getInstance().email=fileHelper.read("email");
				Intent intent = new Intent(Home.this, Wifi.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.ctap, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				fileHelper.save("imei", "0");
				fileHelper.save("email", "0");
				MySingleton.getInstance().logoutFrom = "w";
				Intent intent = new Intent(Home.this, Login.class);
				startActivity(intent);
				finish();

			}
		});
		// 创建dialog
		builder.create().show();
	}

	/**
	 * Only copies the stored email into the singleton; nothing else happens here.
	 */
	public void onFind(View v) {
		MySingleton.getInstance().email = (fileHelper.read("email"));
	}

	public void onHelp(View v) {
		// 震动
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Pattern {0, 100} with repeat -1 means no delay, then vibrate for 100 ms, once.
		vibrator.vibrate(new long[] { 0, 100 }, -1);
		getData();
	}

	public void onSos(View v) {
		startActivity(new Intent(this, SOSV.class));
	}
	/**
	 * Checks run in order: empty text, then the email pattern, then whether a listed lamp already
	 * has that email, then whether it is the user's own stored email; only input passing all four
	 * is sent to addLamp.
	 */
	public void onAdd(View v) {
		editText = new EditText(this); 
		SpannableString s = new SpannableString(getResources( ).getString(R.string.pfym));
		editText.setHint(s);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pfym).setView(editText)
                .setPositiveButton(this.getResources( ).getString(R.string.cfm),
                    new DialogInterface.OnClickListener( ) {

					public void onClick(DialogInterface arg0, int arg1) {
						if(editText.getText().toString().length()<=0){
							MySingleton.getInstance().showInfo(Home.this, getResources( ).getString(R.string.peip), 3000);
						}else if(!Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(editText.getText().toString().trim()).matches()){
							MySingleton.getInstance().showInfo(Home.this, getResources( ).getString(R.string.isnt), 3000);
						}else if(isLamp(editText.getText().toString().trim())){
							MySingleton.getInstance().showInfo(Home.this, getResources( ).getString(R.string.yjtt), 3000);
						}else if(editText.getText().toString().trim().equals(fileHelper.read("email"))){
							MySingleton.getInstance().showInfo(Home.this, getResources( ).getString(R.string.ctzy), 3000);
						}else{
							addLamp(fileHelper.read("email"),editText.getText().toString().trim());
						}
                    }
                })
                .setNegativeButton(R.string.cnl, null).show();
		
	}
	
	/**
	 * Command codes: onColor sends 1, onON 2 and onOFF 3, each through sendValue.
	 */
	public void onColor(View v) {
		sendValue(1);
		
	}
	public void onON(View v) {
		sendValue(2);

	}
	public void onOFF(View v) {
		sendValue(3);

	}

	/**
	 * Saving "0" under both keys makes the next Home start find no IMEI and open Wifi setup; the
	 * "h" flag does not trigger the "w" redirect.
	 */
	public void onOut(View v) {
		// 退出登录
		MySingleton.getInstance().logoutFrom = "h";
		fileHelper.save("imei", "0");
		fileHelper.save("email", "0");
		startActivity(new Intent(this, Login.class));
		finish();
	}
	private void sendValue(final  int command) {

		// 震动
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(new long[] { 0, 100 }, -1);
		// Sends the command for the stored IMEI; a success reply is ignored and only a failure is
		// shown, for 3 seconds.
		MySingleton.getInstance().Color(fileHelper.read("imei"),command, new ReplyCallback( ) {
			@Override
			public void checkedSuccess(JSONObject result) {
				
			}

			@Override
			public void checkedSuccess(JSONArray result) {

			}

			@Override
			public void checkedException(final String e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						MySingleton.getInstance().showInfo(Home.this, e, 3000);
					}
				});
			}
		});
	}	
	/**
	 * Exact, case-sensitive comparison with each listed lamp's email, scanning the whole list in
	 * the worst case.
	 */
	private boolean isLamp(String email){
		for (int i=0;i<lampList.size();i++) {
			if (email.equals(lampList.get(i).getEmail())) {
				return true; 
			}
		}
		return false;
		
	}
		/**
		 * Add Lamp to home group
		 */
		private  void addLamp(String eml,String eml2) {
			// A reply whose "a" equals "ok" triggers a full reload through getData rather than a
			// local insert; any other value shows the unlo text for 5 seconds.
			MySingleton.getInstance().AddLamp(eml,eml2, new ReplyCallback() {
				
				@Override
				public void checkedSuccess(final JSONObject result) {
				
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(result.getString("a").equals("ok")){
									getData();
								}else{
									MySingleton.getInstance().showInfo(Home.this, getResources().getString(R.string.unlo), 5000);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				@Override
				public void checkedSuccess(JSONArray result) {
					
				}
				
				@Override
				public void checkedException(final String e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MySingleton.getInstance().showInfo(Home.this,e, 3000);
						}
					});
				}
			});
		}

	/**
	 * Copies a fixed contact string to the clipboard under the label "Label" and confirms with a
	 * 3-second message.
	 */
	public void onCopy(View v) {
		ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData xxClip =  ClipData.newPlainText("Label", "lamp.support@mail.example");
		clip.setPrimaryClip(xxClip);
		MySingleton.getInstance().showInfo(this, "facebook id Has been copied to the clipboard", 3000);


	}
}

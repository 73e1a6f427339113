/*
 * Signs a user in by e-mail code in two steps. onyzLogin checks the address and asks the server,
 * through YzLogin, to send a code. The reply's "a" field holds that code, and it is kept in code
 * together with the address it went to. onLogin accepts the typed code only if it matches code and
 * the field still holds that same address, then calls Login on the server, stores the reply
 * through FileHelper and opens Home. Server callbacks change views only through runOnUiThread.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
    private FileHelper fileHelper;
    private EditText email;
    private Button verifyButton;
    private EditText verifyNumberInput;
    private TextView ttslog;
    /**
     * Both stay null until a code request succeeds, and each new successful request replaces both.
     */
    private String code,codeEmail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        fileHelper=new FileHelper(this);
        email=findViewById(R.id.hnum);
        verifyNumberInput=findViewById(R.id.yzhnum);
        verifyButton=findViewById(R.id.yzlog);
        ttslog=findViewById(R.id.ttslog);
    }
    //获取验证码
    public void onyzLogin(View v){

        // An empty field shows R.string.piem and sends nothing.
        if(email.getText().toString().length()<=0){
            MySingleton.getInstance().showInfo(Login.this,getResources().getString(R.string.piem),3000);
        }else{
            String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern p = Pattern.compile(strPattern);
            Matcher matcher = p.matcher(email.getText().toString().trim());
            if (!matcher.matches()) {
                MySingleton.getInstance().showInfo(Login.this,getResources().getString(R.string.wxeml),3000);
            }else{
                // Hiding the button blocks a second request while one is pending. Both the success
                // and failure branches make it visible again.
                verifyButton.setVisibility(View.INVISIBLE);
                ttslog.setText("The verification code is being send, please wait...");
                // The address is captured now, so the code is tied to the address it was actually
                // sent to even if the field is edited before the reply arrives.
                final String sentTo=email.getText().toString();
                MySingleton.getInstance().YzLogin(sentTo, new ReplyCallback() {
                    @Override
                    public void checkedSuccess(JSONObject object) {
                        try {
                            // If "a" is missing, the old code and address stay unchanged, yet the
                            // success text is still shown.
                            code=object.getString("a");
                            codeEmail=sentTo;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Login.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyButton.setVisibility(View.VISIBLE);
                                ttslog.setText("The verification code send successfully, please check your email："+email.getText().toString()+"\nIf you did not receive the verification code in your email, please check the email address is correct");
                                MySingleton.getInstance().showInfo(Login.this,"The verification code send successfully, please check your email："+email.getText().toString(),5000);
                            }
                        });
                    }
                    @Override
                    public void checkedException(String exceptionMessage) {
                        Login.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyButton.setVisibility(View.VISIBLE);
                                ttslog.setText("Network error, please resend the verification code");
                                MySingleton.getInstance().showInfo(Login.this,exceptionMessage,3000);
                            }
                        });
                    }
                    @Override
                    public void checkedSuccess(JSONArray object) {
                    }
                });
            }
        }
    }
    //验证码登录
    public void onLogin(View v){

        if(email.getText().toString().length()<=0){
            MySingleton.getInstance().showInfo(Login.this,getResources().getString(R.string.piem),3000);
        }else{
            String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern p = Pattern.compile(strPattern);
            Matcher matcher = p.matcher(email.getText().toString().trim());
            if (!matcher.matches()) {
                MySingleton.getInstance().showInfo(Login.this,getResources().getString(R.string.wxeml),3000);
            }else if(code==null||!code.equals(verifyNumberInput.getText().toString().trim())||!email.getText().toString().equals(codeEmail)){
                // The code must be the one last sent, and to this e-mail.
                MySingleton.getInstance().showInfo(Login.this,"The verification code is incorrect",3000);
            }else{
                // The server login is called only after the code check above passes locally.
                MySingleton.getInstance().Login(email.getText().toString(), new ReplyCallback() {
                    @Override
                    public void checkedSuccess(JSONObject object) {
                        Login.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject res;
                                try {
                                    // The reply's "a" object decides what is stored. If phone or
                                    // imei is the string "null", only the typed e-mail is saved.
                                    // Otherwise phone and imei are saved. Both branches set
                                    // MySingleton's email and open Home.
                                    res = object.getJSONObject("a");
                                    if(res.getString("phone").equals("null")||res.getString("imei").equals("null")){
                                        MySingleton.getInstance().email=email.getText().toString();
                                        // The "email" key is what SOSV and SosEdit later read as
                                        // the account for their requests.
                                        fileHelper.save("email",email.getText().toString());
                                        Intent intent = new Intent(Login.this, Home.class);
                                        startActivity(intent);
                                        // finish removes this screen, so Back from Home does not
                                        // return to the login form.
                                        finish();
                                    }else{
                                        MySingleton.getInstance().email=email.getText().toString();
                                        // In this branch the "email" key receives the reply's
                                        // phone field, not the typed address.
                                        fileHelper.save("email",res.getString("phone"));
                                        fileHelper.save("imei",res.getString("imei"));

                                        Intent intent = new Intent(Login.this, Home.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // A missing field in the reply leaves the user on this screen,
                                    // with the JSON error message shown.
                                    e.printStackTrace();
                                    MySingleton.getInstance().showInfo(Login.this,e.getMessage(),3000);
                                }
                            }
                        });
                    }
                    @Override
                    public void checkedException(String exceptionMessage) {
                        Login.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MySingleton.getInstance().showInfo(Login.this,exceptionMessage,3000);
                            }
                        });
                    }

                    @Override
                    public void checkedSuccess(JSONArray object) {

                    }
                });
            }
        }
    }
    /**
     * Copies a fixed contact string to the clipboard and confirms it with a short notice.
     */
    public void onCopy(View v){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", "contact@mail.example");
        cm.setPrimaryClip(mClipData);
        MySingleton.getInstance().showInfo(Login.this,"facebook id Has been copied to the clipboard",3000);

    }
}

/*
 * Form that adds one SOS contact. onLogin requires both fields and a phone number of exactly ten
 * digits. It then sends the stored "email", the name, the phone and "1" through MySingleton's sos
 * call. The screen closes only when the reply's "a" is "ok"; any other value or an error is shown
 * and the form stays open. SOSV reloads when it resumes, so the new contact appears there after
 * closing.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosEdit extends Activity {
    private FileHelper fileHelper;
    private EditText phone;
    private EditText name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editsos);
        fileHelper=new FileHelper(SosEdit.this);
        initView();
    }
    public void back(View v){
        finish();
    }
    //初始化视图
    private void initView() {
        phone = findViewById(R.id.phone);
        name = findViewById(R.id.name);
    }
    //提交联系人
    public void onLogin(View v){

        // A blank name or phone only shows a notice and sends nothing.
        if(name.getText().toString().length()<=0||phone.getText().toString().length()<=0){
            MySingleton.getInstance().showInfo(SosEdit.this,"please input ...",3000);
        }else{
            // "[0-9]*" alone would accept an empty string; the length test checked first requires
            // exactly ten characters. For example, "1234567890" passes, while "123-456-789" and
            // "12345678901" fail.
            Pattern pattern = Pattern.compile("[0-9]*");
            if(phone.getText().toString().length()!=10||!pattern.matcher(phone.getText().toString()).matches()){
                MySingleton.getInstance().showInfo(SosEdit.this,"The format of your mobile phone number is incorrect. The phone number should be 10 digits",3000);
            }else{

                // "1" makes the new contact start switched on, so its number joins "smsph" at
                // SOSV's next reload.
                MySingleton.getInstance().sos(fileHelper.read("email"), name.getText().toString(), phone.getText().toString(),"1",new ReplyCallback() {
                    @Override
                    public void checkedSuccess(JSONObject object) {
                        SosEdit.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any reply other than "ok" is shown as it stands, and the
                                    // form stays open for another try.
                                    if(object.getString("a").equals("ok")){
                                        finish();
                                    }else{
                                        MySingleton.getInstance().showInfo(SosEdit.this,object.getString("a"),3000);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    MySingleton.getInstance().showInfo(SosEdit.this,e.getMessage(),3000);
                                }
                            }
                        });
                    }
                    @Override
                    public void checkedException(String exceptionMessage) {
                        SosEdit.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MySingleton.getInstance().showInfo(SosEdit.this,exceptionMessage,3000);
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

}

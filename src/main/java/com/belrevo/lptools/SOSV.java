/*
 * Lists the user's SOS contacts and edits the alert text. On every resume, getsos fetches the
 * contacts for the stored "email" and swaps them into the shown list. It also saves, through
 * FileHelper, "smsph" as a comma-joined list of the switched-on numbers ("0" when there are none)
 * and "smstxt" from the text field. While the screen exists it owns MySingleton's soshandler, so
 * message 51 from a row switch triggers a reload; onDestroy clears the handler. Hiding the
 * keyboard saves the text locally and sends it through modcnt.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOSV extends Activity {
    private ListAdapterSos adapter;
    private EditText txtyiv;
    private ListView sosListView;
    /**
     * The adapter holds this same object. It is only cleared and refilled on the UI thread and
     * never replaced, so the adapter always sees the current contacts.
     */
    private final List<Sos> sosList=new ArrayList<Sos>();
    private FileHelper fileHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sosv);
        fileHelper=new FileHelper(SOSV.this);
        initView();

        // A stored "0" is treated as no text, and the field is left empty.
        if(!fileHelper.read("smstxt").equals("0")){
            txtyiv.setText(fileHelper.read("smstxt"));
        }
        // This replaces any handler set earlier. It is created in onCreate on the main thread, so
        // handleMessage and the reload it starts run there.
        MySingleton.getInstance().soshandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==51){//信令接收
                    getsos();
                }
            }
        };
    }
    public void back(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        // Clearing the handler before teardown stops late switch replies from reloading a screen
        // that is gone.
        MySingleton.getInstance().soshandler = null;
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume is what makes a contact added in SosEdit appear on return.
        getsos();
    }
    //初始化视图
    private void initView() {
        txtyiv = findViewById(R.id.txtyiv);
        sosListView = findViewById(R.id.list);
        adapter = new ListAdapterSos(this, sosList);
        sosListView.setAdapter(adapter);
        //添加列表点击事件
        sosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }
            @Override
            public void keyBoardHide(int height) {
                // Only non-empty text is saved and sent, so clearing the field keeps the text
                // stored earlier.
                if(txtyiv.getText().toString().length()>0){
                    fileHelper.save("smstxt",txtyiv.getText().toString());
                    MySingleton.getInstance().modcnt(fileHelper.read("email"), txtyiv.getText().toString(), new ReplyCallback() {
                        @Override
                        public void checkedSuccess(JSONObject object) {

                        }

                        @Override
                        public void checkedException(String exceptionMessage) {
                            SOSV.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MySingleton.getInstance().showInfo(SOSV.this,exceptionMessage,3000);
                                }
                            });
                        }

                        @Override
                        public void checkedSuccess(JSONArray object) {

                        }
                    });
                }

            }
        });

    }
    //新建联系人
    public void onAdd(View v){
        Intent intent=new Intent(SOSV.this,SosEdit.class);
        startActivity(intent);
    }

    private void getsos(){
        MySingleton.getInstance().getsos(fileHelper.read("email"), new ReplyCallback() {
            @Override
            public void checkedSuccess(JSONArray object) {
                // The list is built apart from sosList and swapped in at the end, so the adapter
                // never sees a half-filled list.
                final List<Sos> list=new ArrayList<Sos>();
                String smsph="";
                for(int i=0;i<object.length();i++){
                    JSONObject user;
                    try {
                        user=object.getJSONObject(i);
                        Sos sos = new Sos();
                        sos.setMyemail(user.getString("myemail"));
                        sos.setYname(user.getString("yname"));
                        sos.setYphone(user.getString("yphone"));
                        sos.setOnf(user.getString("onf"));
                        // Only switched-on contacts get a "1" prefix and a trailing comma. For
                        // example, enabled numbers "1112223333" and "4445556666" give
                        // "11112223333,14445556666," before the last comma is cut.
                        if(user.getString("onf").equals("1")){
                            if(smsph.equals("")){
                                smsph="1"+sos.getYphone()+",";
                            }else{
                                smsph=smsph+"1"+sos.getYphone()+",";
                            }
                        }
                        list.add(sos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(!smsph.equals("")){
                    smsph=smsph.substring(0,smsph.length()-1);
                }
                fileHelper.save("smsph",smsph);
                // The text field's current content is saved again with each reload, even when it
                // is empty.
                fileHelper.save("smstxt",txtyiv.getText().toString());
                // An empty "smsph" is overwritten with "0", so readers see "0" when no contact is
                // switched on.
                if(smsph.equals("")){
                    fileHelper.save("smsph","0");
                }
                if(object.length()<0){
                    fileHelper.save("smsph","0");
                }
                SOSV.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sosList.clear();
                        sosList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            @Override
            public void checkedException(String exceptionMessage) {
                SOSV.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MySingleton.getInstance().showInfo(SOSV.this,exceptionMessage,3000);
                    }
                });
            }
            @Override
            public void checkedSuccess(JSONObject object) {

            }
        });
    }

}

/*
 * Shows the SOS contacts, one row per Sos, with name, phone and an on/off switch. Flipping a
 * switch writes "1" or "0" into that row's Sos and sends it to the server through modsos. On
 * success or failure the adapter posts message 51 to MySingleton's soshandler, which SOSV installs
 * to reload the whole list from the server. Rows are inflated anew on every getView call instead
 * of being reused.
 */
package com.belrevo.lptools;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//自定义适配器
public class ListAdapterSos extends BaseAdapter {

    private final Context mContext;
    private List<Sos> sosList=new ArrayList<Sos>();

    public ListAdapterSos(Context mContext, List<Sos> sosList) {
        this.mContext = mContext;
        this.sosList = sosList;
    }


    @Override
    public int getCount() {
        return sosList.size();
    }

    @Override
    public Object getItem(int i) {
        return sosList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        // A fresh row on each call means the listener below always belongs to this position's
        // switch and never fires for a row shown earlier at another position.
        view = LayoutInflater.from(mContext).inflate(R.layout.sos_item, null);

        ViewHolder holder = new ViewHolder(view);
        holder.name.setText(sosList.get(position).getYname());
        // The stored number has no country prefix; "(+1) " is added for display only.
        holder.phone.setText("(+1) " + sosList.get(position).getYphone());
        // The switch is checked only when onf is exactly "1". The state is set before the listener
        // is attached, so filling a row sends no request.
        holder.enabledSwitch.setChecked(sosList.get(position).getOnf().equals("1"));
        holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String onf;
                if (isChecked) {
                    onf = "1";
                } else {
                    onf = "0";
                }
                // The local model changes first, so the row keeps the new state until the reload
                // brings the server's value.
                sosList.get(position).setOnf(onf);
                MySingleton.getInstance().modsos(sosList.get(position).getMyemail(), sosList.get(position).getYphone(), onf, new ReplyCallback() {
                    @Override
                    public void checkedSuccess(JSONObject object) {
                        // soshandler is null once SOSV has been destroyed, which clears it, and
                        // then the reload message is simply dropped.
                        if (MySingleton.getInstance().soshandler != null) {
                            Message message = new Message();
                            message.what = 51;
                            MySingleton.getInstance().soshandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void checkedException(String exceptionMessage) {
                        // The list reloads from the server, which shows the stored switch, or the error.
                        if (MySingleton.getInstance().soshandler != null) {
                            MySingleton.getInstance().soshandler.sendEmptyMessage(51);
                        }
                    }

                    @Override
                    public void checkedSuccess(JSONArray object) {

                    }
                });
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        Switch enabledSwitch;

        ViewHolder(View view) {
            name = view.findViewById(R.id.w_name);
            phone = view.findViewById(R.id.q_phone);
            enabledSwitch = view.findViewById(R.id.q_switch);
        }

    }
}

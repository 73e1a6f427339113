/*
 * Shows a list of lamps, one row per entry, with its e-mail, a status coloured by whether it reads
 * "online", and a lamp ID line. getView reuses rows through a ViewHolder kept in each row's tag.
 * The adapter holds the caller's list itself, so changes the caller makes appear after a data-set
 * notification.
 */
package com.belrevo.lptools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//自定义适配器
public class ListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this empty list, so rows always read the caller's list.
     */
    private List<Lamp> lampList = new ArrayList<Lamp>();

    public ListAdapter(Context mContext, List<Lamp> lampList) {
        this.mContext = mContext;
        this.lampList = lampList;
    }

    @Override
    public int getCount() {
        return lampList.size();
    }

    @Override
    public Object getItem(int i) {
        return lampList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the ID, so an item's ID changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row is free to reuse, so one is inflated and its holder is stored
        // in the tag. A reused row gets its stored holder back without further lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.wifi_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.email.setText(lampList.get(position).getEmail());
        holder.status.setText(lampList.get(position).getStatus());
        String imei;
        // The literal string "null" means no IMEI, and the R.string.nocf text is shown instead.
        // For example, "null" shows R.string.lpid followed by R.string.nocf.
        if(lampList.get(position).getImei().equals("null")){
            imei=mContext.getResources().getString(R.string.nocf);
        }else{
             imei=lampList.get(position).getImei();
        }

        holder.lampId.setText(mContext.getResources().getString(R.string.lpid)+imei);
        // Only an exact "online" is green. Every other value, including "Online", is grey, and it
        // is set every time so a reused row never keeps an old colour.
        if (lampList.get(position).getStatus().equals("online")){
            holder.status.setTextColor(Color.GREEN);
        }else{
            holder.status.setTextColor(Color.GRAY);
        }
        return view;
    }

    static class ViewHolder {
        TextView email;
        TextView status;
        TextView lampId;
        ViewHolder(View view) {
            email = view.findViewById(R.id.w_name);
            status = view.findViewById(R.id.w_sg);
            lampId = view.findViewById(R.id.q_name);
        }
    }
}

/*
 * Adapts a list of strings to rows of the item_register layout and shows the check image only on
 * the row whose position equals the selected index, which starts at 0. A ViewHolder stored as each
 * row's tag caches the two child views, so recycled rows skip findViewById.
 */
package com.renmenia.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.common.R;
import com.renmenia.common.activity.ForgotPasswordActivity;

import java.util.ArrayList;

/**
 * Lists strings (the common screen's data) and marks one row as selected. It reads the given list on
 * every call, so call notifyDataSetChanged after that list changes.
 */
public class ForgotPasswordActivityAdapter extends BaseAdapter {

    private final Activity context;
    private final ArrayList<String> data;
    /**
     * Defaults to 0, so the first row is marked until setSelecteItem is called.
     */
    private int selecteItem;

    /**
     * Captures the activity's data list at construction. If the activity later assigns a new list
     * to that field, this adapter keeps the old one.
     */
    public ForgotPasswordActivityAdapter(ForgotPasswordActivity forgotPasswordActivity) {
        this(forgotPasswordActivity, forgotPasswordActivity.data);
    }

    /**
     * Lists data, held by reference, for any screen.
     */
    public ForgotPasswordActivityAdapter(Activity context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is attached as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_register, null);
            holder.tv_country = (TextView) convertView.findViewById(R.id.tv_country);
            holder.tv_choose = (ImageView) convertView.findViewById(R.id.tv_choose);
            convertView.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A negative or out-of-range index marks no row.
        if (position == selecteItem) {
            holder.tv_choose.setVisibility(View.VISIBLE);
        } else {
            holder.tv_choose.setVisibility(View.INVISIBLE);
        }

        String result = data.get(position);
        holder.tv_country.setText(result);
        return convertView;
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged to redraw the check marks.
     */
    public void setSelecteItem(int position) {
        selecteItem = position;
    }

    public static class ViewHolder {
        public TextView tv_country;
        public ImageView tv_choose;
    }
}

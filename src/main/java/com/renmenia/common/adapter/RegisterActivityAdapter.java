package com.renmenia.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.common.R;
import com.renmenia.common.activity.RegisterActivity;

/**
 * Lists the activity's data strings and marks the selected row. It reads the live list on every
 * call, so notifyDataSetChanged is needed after changes.
 */
public class RegisterActivityAdapter extends BaseAdapter {

    private final RegisterActivity registerActivity;
    /**
     * Starts at 0, so the first row is marked by default.
     */
    private int selecteTtem = 0;

    public RegisterActivityAdapter(RegisterActivity registerActivity) {
        super();
        this.registerActivity = registerActivity;
    }

    @Override
    public int getCount() {
        return registerActivity.data.size();
    }

    @Override
    public Object getItem(int position) {
        return registerActivity.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses RegisterActivity.ViewHolder, so rows stay tied to that class's fields.
        RegisterActivity.ViewHolder holder;
        if (convertView == null) {
            holder = new RegisterActivity.ViewHolder();
            convertView = View.inflate(registerActivity.context, R.layout.item_register, null);
            holder.tv_country = (TextView) convertView.findViewById(R.id.tv_country);
            holder.tv_choose = (ImageView) convertView.findViewById(R.id.tv_choose);
            convertView.setTag(holder);
        } else {
            holder = (RegisterActivity.ViewHolder) convertView.getTag();
        }

        // Both branches set visibility, because recycled rows keep their old state.
        if (position == selecteTtem) {
            holder.tv_choose.setVisibility(View.VISIBLE);
        } else {
            holder.tv_choose.setVisibility(View.INVISIBLE);
        }

        String result = registerActivity.data.get(position);
        holder.tv_country.setText(result);
        return convertView;
    }

    /**
     * Stores the index only. A redraw via notifyDataSetChanged is needed to show it.
     */
    public void setSelecteItem(int position) {
        selecteTtem = position;
    }
}

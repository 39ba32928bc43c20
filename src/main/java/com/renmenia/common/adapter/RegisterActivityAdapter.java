/*
 * Adapts a list of strings to item_register rows and marks the row whose position matches the
 * selected index, which starts at 0. Recycled rows reuse the RegisterActivity.ViewHolder kept in
 * the view's tag instead of looking the views up again.
 */
package com.renmenia.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.common.R;
import com.renmenia.common.activity.RegisterActivity;

import java.util.ArrayList;

/**
 * Lists strings (the common screen's data) and marks the selected row. It reads the live list on every
 * call, so notifyDataSetChanged is needed after changes.
 */
public class RegisterActivityAdapter extends BaseAdapter {

    private final Activity context;
    private final ArrayList<String> data;
    /**
     * Explicitly starts at 0, so the first row is marked before any selection is made.
     */
    private int selecteTtem = 0;

    /**
     * Reads registerActivity.data once. A later reassignment of that field is not seen by this
     * adapter.
     */
    public RegisterActivityAdapter(RegisterActivity registerActivity) {
        this(registerActivity, registerActivity.data);
    }

    /**
     * Lists data, held by reference, for any screen.
     */
    public RegisterActivityAdapter(Activity context, ArrayList<String> data) {
        super();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows reuse the holder type declared in RegisterActivity, and the tag holds it between
        // binds.
        RegisterActivity.ViewHolder holder;
        if (convertView == null) {
            holder = new RegisterActivity.ViewHolder();
            convertView = View.inflate(context, R.layout.item_register, null);
            holder.tv_country = (TextView) convertView.findViewById(R.id.tv_country);
            holder.tv_choose = (ImageView) convertView.findViewById(R.id.tv_choose);
            convertView.setTag(holder);
        } else {
            holder = (RegisterActivity.ViewHolder) convertView.getTag();
        }

        // Exactly one row shows the check when the index is within range. Otherwise no row does.
        if (position == selecteTtem) {
            holder.tv_choose.setVisibility(View.VISIBLE);
        } else {
            holder.tv_choose.setVisibility(View.INVISIBLE);
        }

        String result = data.get(position);
        holder.tv_country.setText(result);
        return convertView;
    }

    /**
     * Stores the index without redrawing, so notifyDataSetChanged must follow for the change to
     * show.
     */
    public void setSelecteItem(int position) {
        selecteTtem = position;
    }
}

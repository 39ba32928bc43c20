/*
 * Maps HelpActivity's list of topic strings to item_help rows, one text view each. The activity
 * owns the list, and this adapter keeps no copy of it.
 */
package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.HelpActivity;

/**
 * 帮助界面的主题列表适配器. It reads the activity's data on every call.
 */
public class HelpAdapter extends BaseAdapter {

	private final HelpActivity helpActivity;

	public HelpAdapter(HelpActivity helpActivity) {
		this.helpActivity = helpActivity;
	}

	@Override
	public int getCount() {
		return helpActivity.data.size();
	}

	@Override
	public Object getItem(int position) {
		return helpActivity.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift if topics are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(helpActivity.context, R.layout.item_help, null);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row brings its holder in the tag, so only the text needs rebinding.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv.setText(helpActivity.data.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}

/*
 * Shows a list of city strings in the item_activity_diagnosis_specialist_location_second layout,
 * reusing rows through a ViewHolder kept in each row's tag. The list is held by reference, so
 * changes the caller makes appear once the adapter is notified.
 */
package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;

import java.util.ArrayList;

/**
 * 诊断专家页面的城市列表适配器. getItem returns the city name, which the screen uses as its key.
 */
public class SubAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> list;

	public SubAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; its name view is looked up once
		// and stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_activity_diagnosis_specialist_location_second, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		return convertView;
	}

	/**
	 * Caches the row's name view, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView name;
	}
}

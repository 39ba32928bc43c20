/*
 * Copies the given remarks into its own list and builds one row per remark: getView fills a reused
 * or new item_event row with the remark's hour-and-minute time, the label for its type from
 * getTypeName, and its text.
 */
package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.Mark;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * One day's remarks (events) on the daily history screen: time, kind and content of each.
 */
public class EventAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Mark> itemDatas;

	public EventAdapter(Context context, ArrayList<Mark> rawDatas) {
		// Created before setDatas runs, because setDatas clears this list and then fills it.
		itemDatas = new ArrayList<Mark>();

		this.context = context;
		setDatas(rawDatas);
	}

	public void setDatas(ArrayList<Mark> rawDatas) {
		// Copies the caller's list, so its later changes show only after setDatas is called again
		// and the list view is notified; a null list throws here.
		itemDatas.clear();
		itemDatas.addAll(rawDatas);
	}

	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			// The holder is kept in the row's tag, so a recycled row skips the findViewById
			// lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_event, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Mark itemData = itemDatas.get(position);

		// Mark.time is passed to Date, which reads it as milliseconds since the epoch.
		holder.tvTime.setText(TimeUtil.getDateStringByHM(new Date(itemData.time)));
		holder.tv_Type.setText(getTypeName(itemData.type));
		holder.tv_Content.setText(itemData.content);

		return convertView;
	}

	/**
	 * The label of a Mark type. Types other than the three known ones show no label.
	 */
	private String getTypeName(int type) {
		// Resolved on each call, so labels follow the context's current language.
		switch (type) {
		case Mark.Type_Take_Medicine:
			return context.getResources().getString(R.string.event_take_Medicine);
		case Mark.Type_Physical_Cooling:
			return context.getResources().getString(R.string.event_physical_cooling);
		case Mark.Type_Remark:
			return context.getResources().getString(R.string.event_remark);
		default:
			return "";
		}
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tv_Type;
		TextView tv_Content;

		public ViewHolder(View convertView) {
			tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			tv_Type = (TextView) convertView.findViewById(R.id.tv_Type);
			tv_Content = (TextView) convertView.findViewById(R.id.tv_Content);
		}
	}

}

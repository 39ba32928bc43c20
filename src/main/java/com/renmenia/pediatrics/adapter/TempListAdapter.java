/*
 * Binds ConsultMessageTempListActivity.dataList to item_doctor rows, one TalkList per row. The
 * list is read on every call, so notifying after a change is enough. getView inflates a row only
 * when none is recycled and keeps its five views in a ViewHolder tag. Every view is set on each
 * bind, including the avatar and the unread dot, because a recycled row would otherwise keep the
 * last doctor's image and mark.
 */
package com.renmenia.pediatrics.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.ConsultMessageTempListActivity;
import com.renmenia.pediatrics.net.model.TalkList;

/**
 * 咨询消息的医生对话列表适配器: avatar, name, hospital, department and an unread mark for each doctor
 * the child talks with. It reads the activity's dataList on every call.
 */
public class TempListAdapter extends BaseAdapter {

	private final ConsultMessageTempListActivity activity;

	public TempListAdapter(ConsultMessageTempListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups happen once per row; later binds read the cached
		// views from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity.context, R.layout.item_doctor, null);
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
			viewHolder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
			viewHolder.iv_point = (ImageView) convertView.findViewById(R.id.iv_point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TalkList talk = activity.dataList.get(position);
		// An empty avatar url shows the default image without calling the loader.
		if (TextUtils.isEmpty(talk.tx)) {
			viewHolder.iv_avatar.setImageResource(R.drawable.bg_avatar_default);
		} else {
			ImageLoader.getInstance().displayImage(talk.tx, viewHolder.iv_avatar);
		}
		viewHolder.tv_name.setText(talk.name);
		// The hospital name goes into the tv_team view.
		viewHolder.tv_team.setText(talk.hospital_name);
		viewHolder.tv_department.setText(talk.department_name);
		// The unread count is text; a dot shows unless it is "0" or none.
		if (TextUtils.isEmpty(talk.miss_show_count) || "0".equals(talk.miss_show_count)) {
			// INVISIBLE rather than GONE keeps the dot's space, so the row does not shift between
			// read and unread. For example, "3" shows the dot, while "0", an empty string or null
			// hide it.
			viewHolder.iv_point.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_point.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the row views looked up at inflation, one field per id used from item_doctor.
	 */
	class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_team;
		TextView tv_department;
		ImageView iv_point;
	}
}

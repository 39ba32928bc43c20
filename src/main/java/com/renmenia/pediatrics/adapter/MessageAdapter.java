package com.renmenia.pediatrics.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.MessageActivity;

/**
 * 消息分类列表适配器. It reads the activity's data and result on every call. Row 1 (consult) shows
 * the unread talk count and row 2 (system) the unread system count; a count of "0" or none hides
 * the badge, and the group chat row has none.
 */
public class MessageAdapter extends BaseAdapter {

	private final MessageActivity messageActivity;

	public MessageAdapter(MessageActivity messageActivity) {
		this.messageActivity = messageActivity;
	}

	@Override
	public int getCount() {
		return messageActivity.data.size();
	}

	@Override
	public Object getItem(int position) {
		return messageActivity.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(messageActivity.context, R.layout.item_message, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(messageActivity.data.get(position));
		String count = null;
		if (position == 1) {
			count = messageActivity.result.talk_count;
		} else if (position == 2) {
			count = messageActivity.result.system_count;
		}
		if (TextUtils.isEmpty(count) || "0".equals(count)) {
			viewHolder.tv_num.setVisibility(View.GONE);
		} else {
			viewHolder.tv_num.setVisibility(View.VISIBLE);
			viewHolder.tv_num.setText(count);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_num;
	}
}

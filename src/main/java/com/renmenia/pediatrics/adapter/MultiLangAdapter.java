package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.MultiLangActivity;

/**
 * 语言列表适配器. It reads the activity's langs on every call and marks the row whose position is
 * the app's stored language (0 auto, 1 simplified Chinese, 2 traditional Chinese, 3 English).
 */
public class MultiLangAdapter extends BaseAdapter {

	private final MultiLangActivity multiLangActivity;

	public MultiLangAdapter(MultiLangActivity multiLangActivity) {
		this.multiLangActivity = multiLangActivity;
	}

	@Override
	public int getCount() {
		return multiLangActivity.langs.size();
	}

	@Override
	public Object getItem(int position) {
		return multiLangActivity.langs.get(position);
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
			convertView = View.inflate(multiLangActivity.context, R.layout.item_multilang, null);
			viewHolder.tv_lang = (TextView) convertView.findViewById(R.id.tv_lang);
			viewHolder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_lang.setText(multiLangActivity.langs.get(position));
		// Both branches set visibility, because a recycled row keeps the state of its last position.
		if (position == multiLangActivity.app.getLanguage()) {
			viewHolder.iv_ischecked.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_ischecked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_lang;
		ImageView iv_ischecked;
	}
}

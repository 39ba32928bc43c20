/*
 * Lists the children held in ChildrenActivity.mData, reading that list directly on every call.
 * Each row shows the child's name and an avatar loaded from ConstHttp.getDomain() plus avatarUrl.
 * Row views are recycled with the activity's ViewHolder kept as the tag, so mData changes need
 * notifyDataSetChanged to appear.
 */
package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.ChildrenActivity;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.Child;

/** 
 * {@link ChildrenActivity} 列表数据适配器
 */
public class ChildrenActivityAdapter extends BaseAdapter{
	
	private final ChildrenActivity childrenActivity;
	
	public ChildrenActivityAdapter(ChildrenActivity childrenActivity) {
		this.childrenActivity = childrenActivity;
	}

	@Override
	public int getCount() {
		return childrenActivity.mData.size();
	}

	@Override
	public Object getItem(int position) {
		return childrenActivity.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildrenActivity.ViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildrenActivity.ViewHolder();
			convertView = View.inflate(childrenActivity.context,R.layout.item_activity_children, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildrenActivity.ViewHolder) convertView.getTag();
		}
		Child child = childrenActivity.mData.get(position);
		// The avatar view is tagged with its row position. Within this adapter the tag is only
		// written, never read back.
		holder.iv_icon.setTag(position);
		String url = ConstHttp.getDomain() + child.avatarUrl;
		// Resetting to the default picture first keeps a recycled row from showing the previous
		// child's avatar while the new one loads. The load is requested on every bind, even when
		// the URL is the same.
		holder.iv_icon.setImageResource(R.drawable.bg_avatar_default);
		ImageLoader.getInstance().displayImage(url,holder.iv_icon);
		holder.tv_name.setText(child.name);
		return convertView;
	}

}

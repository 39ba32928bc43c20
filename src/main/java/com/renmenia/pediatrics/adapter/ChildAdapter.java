/*
 * Shows children as rows of avatar and name. Each avatar is loaded through Universal Image Loader
 * from ConstHttp.getDomain() joined with the child's avatarUrl. The list is replaced as a whole
 * through setList, which also triggers a redraw.
 */
package com.renmenia.pediatrics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.Child;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子列表适配器
 */
@SuppressLint("InflateParams")
public class ChildAdapter extends BaseAdapter {
	private Context context;

	public ChildAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Starts empty, so getCount returns 0 before setList is first called.
	 */
	List<Child> list = new ArrayList<Child>();
	// get display options for image IO
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_avatar_default)
			.build();
	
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
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_child_layout, null);
			h.name = (TextView) convertView.findViewById(R.id.tv_name);
			h.head = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(h);
		} else
			h = (Holder) convertView.getTag();
		Child child = list.get(position);
		h.name.setText(child.name);
		
		
		// avatarUrl is appended with no separator added, so the domain and avatarUrl together must
		// form a valid address.
		String url = ConstHttp.getDomain() + child.avatarUrl;
		// The image view's tag remembers the URL it was last asked to show. A recycled row that
		// already shows this URL skips the reload and the flicker, while a missing or different
		// tag starts a new load.
		if (h.head.getTag() == null) {
			ImageLoader.getInstance().displayImage(url,h.head, options);
			h.head.setTag(url);
		} else if (!h.head.getTag().equals(url)) {
			ImageLoader.getInstance().displayImage(url,h.head, options);
			h.head.setTag(url);
		}
		
		
		
		return convertView;
	}

	public void setList(List<Child> list) {
		// Keeps the caller's list itself, not a copy, so later edits to that list show up after
		// the next notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}

	class Holder {
		ImageView head;
		TextView name;
	}
}

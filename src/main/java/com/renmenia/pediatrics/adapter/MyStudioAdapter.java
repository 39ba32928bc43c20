/*
 * Supplies a ListView with one row per studio. getView inflates item_my_studio only for a new row,
 * keeps its three views in a ViewHolder held as the row's tag, and fills them from the MyStudio at
 * that position. setDatas swaps the contents without notifying, so the caller must call
 * notifyDataSetChanged to redraw.
 */
package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.MyStudio;

import java.util.ArrayList;

/**
 * 我的工作室列表适配器: avatar, name and summary of each studio.
 */
public class MyStudioAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Filled only by setDatas; getCount and getView read this list, so later changes to the
	 * caller's list do not reach the rows.
	 */
	private ArrayList<MyStudio> itemDatas;

	public MyStudioAdapter(Context context, ArrayList<MyStudio> rawDatas) {
		itemDatas = new ArrayList<MyStudio>();

		this.context = context;
		setDatas(rawDatas);
	}

	/**
	 * rawDatas must not be null, because addAll throws on null. Its elements are copied into the
	 * adapter's own list, so the screen may clear its list before the next load.
	 */
	public void setDatas(ArrayList<MyStudio> rawDatas) {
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
		// The position doubles as the row id, so ids do not stay with a studio across setDatas
		// calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_studio, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		MyStudio itemData = itemDatas.get(position);

		// A null or empty avatarUrl shows the default drawable. Setting the image in both cases
		// keeps a recycled row from showing the last studio's avatar.
		if (TextUtils.isEmpty(itemData.avatarUrl)) {
			holder.iv_avatar.setImageResource(R.drawable.bg_avatar_default);
		} else {
			ImageLoader.getInstance().displayImage(itemData.avatarUrl, holder.iv_avatar);
		}
		holder.tv_name.setText(itemData.name);
		holder.tv_Summary.setText(itemData.summary);

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_Summary;

		public ViewHolder(View convertView) {
			iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_Summary = (TextView) convertView.findViewById(R.id.tv_Summary);
		}
	}

}

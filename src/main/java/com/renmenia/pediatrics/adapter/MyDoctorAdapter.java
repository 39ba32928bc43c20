/*
 * Supplies a ListView with one row per followed doctor. The constructor copies the given list
 * through setDatas. getView inflates item_my_doctor only when no recycled row is offered, keeps
 * the row's four views in a ViewHolder stored as its tag, and refills them from the Doctor at that
 * position. setDatas does not call notifyDataSetChanged, so the shown rows change only after the
 * caller notifies.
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
import com.renmenia.pediatrics.net.model.Doctor;

import java.util.ArrayList;

/**
 * 我的医生列表适配器: avatar, name, department with title, and hospital of each followed doctor.
 */
public class MyDoctorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Owned by the adapter and never null; the positions given to getItem and getView index into
	 * this list, not the caller's.
	 */
	private ArrayList<Doctor> itemDatas;

	public MyDoctorAdapter(Context context, ArrayList<Doctor> rawDatas) {
		itemDatas = new ArrayList<Doctor>();

		this.context = context;
		setDatas(rawDatas);
	}

	/**
	 * rawDatas must not be null, because addAll throws on null. Its elements are copied into the
	 * adapter's own list, so the screen may clear its list before the next load.
	 */
	public void setDatas(ArrayList<Doctor> rawDatas) {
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
		// The id is just the position, so it does not stay with a doctor when the list is
		// reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_doctor, null);
			holder = new ViewHolder(convertView);

			// The tag is what lets a recycled row skip the findViewById calls in the else branch.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Doctor itemData = itemDatas.get(position);

		// Both branches set the avatar, because a recycled row would otherwise keep the previous
		// doctor's picture; a null or empty tx gives the default drawable.
		if (TextUtils.isEmpty(itemData.tx)) {
			holder.iv_avatar.setImageResource(R.drawable.bg_avatar_default);
		} else {
			ImageLoader.getInstance().displayImage(itemData.tx, holder.iv_avatar);
		}
		holder.tv_name.setText(itemData.name);
		// Joined with no separator, e.g. department "Pediatrics" and level "Chief" show as
		// "PediatricsChief".
		holder.tv_department.setText(itemData.department_name + itemData.level_name);
		holder.tv_team.setText(itemData.hospital_name);

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_department;
		TextView tv_team;

		public ViewHolder(View convertView) {
			iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_department = (TextView) convertView.findViewById(R.id.tv_department);
			tv_team = (TextView) convertView.findViewById(R.id.tv_team);
		}
	}

}

/*
 * Feeds the disease list of ApplyPatientActivity by reading the activity's listData on every call
 * instead of keeping a copy. Each row's text is the matching listData entry. After listData
 * changes, notifyDataSetChanged must be called for the list to refresh.
 */
package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.ApplyPatientActivity;

/**
 * 约诊专家 Activity的 病症列表适配器
 */
public class ApplyPatientAdapter extends BaseAdapter {
	
	private final ApplyPatientActivity applyPatientActivity;

	public ApplyPatientAdapter(ApplyPatientActivity applyPatientActivity) {
		this.applyPatientActivity = applyPatientActivity;
	}

	@Override
	public int getCount() {
		return applyPatientActivity.listData.size();
	}

	@Override
	public Object getItem(int position) {
		return applyPatientActivity.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with the activity's context field and no parent; the single TextView is
			// looked up once and kept in the view's tag for reuse.
			convertView = View.inflate(applyPatientActivity.context, R.layout.item_apply_patient, null);
			viewHolder.tv_disease = (TextView) convertView.findViewById(R.id.tv_disease);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_disease.setText(applyPatientActivity.listData.get(position));
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_disease;
	}
}

/*
 * Supplies hospital-name rows from a list owned by the diagnosis specialist screen. That screen
 * holds the data, and this adapter only maps positions to text.
 */
package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.DiagnosisSpecialistActivity;

/**
 * 诊断专家页面的医院列表适配器. It reads the activity's data_Hospital on every call and fills the
 * activity's ViewHolder.
 */
public class DiagnosisSpecialistActivity_HospitalAdapter extends BaseAdapter {

	private final DiagnosisSpecialistActivity diagnosisSpecialistActivity;

	public DiagnosisSpecialistActivity_HospitalAdapter(DiagnosisSpecialistActivity diagnosisSpecialistActivity) {
		this.diagnosisSpecialistActivity = diagnosisSpecialistActivity;
	}

	@Override
	public int getCount() {
		return diagnosisSpecialistActivity.data_Hospital.size();
	}

	@Override
	public Object getItem(int position) {
		return diagnosisSpecialistActivity.data_Hospital.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiagnosisSpecialistActivity.ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the root's layout params in the XML are not applied and
			// the list gives the row default ones.
			convertView = View.inflate(diagnosisSpecialistActivity.context, R.layout.item_activity_diagnosis_specialist_hospital, null);
			viewHolder = new DiagnosisSpecialistActivity.ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DiagnosisSpecialistActivity.ViewHolder) convertView.getTag();
		}
		// Only tv is filled for these rows, and rebinding on reuse sets only the text.
		viewHolder.tv.setText(diagnosisSpecialistActivity.data_Hospital.get(position));
		return convertView;
	}
}

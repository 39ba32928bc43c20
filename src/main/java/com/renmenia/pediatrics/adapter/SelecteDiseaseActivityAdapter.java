/*
 * Shows SelecteDiseaseActivity.diseaseData as text rows of each entry's department_name. getItem
 * hands back the whole entry rather than the name, and getItemId is the position. The list is read
 * on every call, so rows follow the activity's data at the moment the list view asks.
 */
package com.renmenia.pediatrics.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.SelecteDiseaseActivity;
import com.renmenia.pediatrics.utilities.Kit;

/**
 * 选择科室列表适配器: one line per department name. It reads the activity's diseaseData on every
 * call.
 */
public class SelecteDiseaseActivityAdapter extends BaseAdapter {

	private final SelecteDiseaseActivity selecteDiseaseActivity;

	public SelecteDiseaseActivityAdapter(SelecteDiseaseActivity selecteDiseaseActivity) {
		this.selecteDiseaseActivity = selecteDiseaseActivity;
	}

	@Override
	public int getCount() {
		return selecteDiseaseActivity.diseaseData.size();
	}

	@Override
	public Object getItem(int position) {
		return selecteDiseaseActivity.diseaseData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Only TextViews are reused; the style is set once when a view is created and kept through
		// recycling.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			// Same look as the question headers the screen builds: 10dp padding, 18sp, black text.
			int padding = Kit.dp2px(10, selecteDiseaseActivity.getResources());
			tv = new TextView(selecteDiseaseActivity.context);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(selecteDiseaseActivity.getResources().getColor(R.color.black_text));
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(padding, padding, padding, padding);
		}
		// Only the department name is shown. The text is reset on each bind, because a recycled
		// view keeps the previous row's text.
		tv.setText(selecteDiseaseActivity.diseaseData.get(position).department_name);
		return tv;
	}
}

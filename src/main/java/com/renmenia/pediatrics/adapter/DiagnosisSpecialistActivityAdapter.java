package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;

import java.util.ArrayList;

/**
 * 诊断专家页面的省份列表适配器. The selected province is shown highlighted, the way the city list
 * beside it looks; the others are greyed.
 */
public class DiagnosisSpecialistActivityAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, so the caller's later changes show on the next redraw.
	 */
	private final ArrayList<String> list;
	/**
	 * Starts at 0, so the first row is marked until setSelectItem is called.
	 */
	private int selectItem = 0;

	public DiagnosisSpecialistActivityAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_activity_diagnosis_specialist_location_first, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		// Both branches set colours, because a recycled row keeps those of its last position.
		if (position == selectItem) {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
			holder.name.setTextColor(context.getResources().getColor(R.color.text_diagnosis_specialist));
		} else {
			holder.name.setBackgroundColor(context.getResources().getColor(R.color.bg_default));
			holder.name.setTextColor(context.getResources().getColor(R.color.black_text));
		}
		return convertView;
	}

	/**
	 * Only stores the index. Call notifyDataSetChanged for the mark to move.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	class ViewHolder {
		TextView name;
	}
}

package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.TheMedicineActivity;
import com.renmenia.pediatrics.net.model.Medicine;

import java.util.ArrayList;
import java.util.List;

/**
 * 本次用药的药物列表适配器: each medicine with a check box for "taken this time". Ticking a box
 * sets the medicine's isCheck, and getList hands back the ticked ones for the record.
 * Positions here are the adapter's own; the screen's list adds a header row before them.
 */
public class TheMedicineAdapter extends BaseAdapter {

	private final TheMedicineActivity theMedicineActivity;
	private final List<Medicine> list = new ArrayList<Medicine>();

	public TheMedicineAdapter(TheMedicineActivity theMedicineActivity) {
		this.theMedicineActivity = theMedicineActivity;
	}

	/**
	 * Shows these medicines in place of the current ones; the elements are copied into the
	 * adapter's own list.
	 */
	public void setList(List<Medicine> medicines) {
		list.clear();
		list.addAll(medicines);
		notifyDataSetChanged();
	}

	/**
	 * The ticked medicines, in list order. None ticked gives an empty list.
	 */
	public List<Medicine> getList() {
		List<Medicine> checked = new ArrayList<Medicine>();
		for (Medicine medicine : list) {
			if (medicine.isCheck) {
				checked.add(medicine);
			}
		}
		return checked;
	}

	/**
	 * Appends one medicine, as the server returned it after adding.
	 */
	public void add(Medicine medicine) {
		list.add(medicine);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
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
			convertView = View.inflate(theMedicineActivity.context, R.layout.item_medicine_layout, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Medicine medicine = list.get(position);
		holder.nameTv.setText(medicine.name);
		// The old listener is dropped before the box is set, so rebinding a recycled row does not
		// tick the medicine it showed before.
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(medicine.isCheck);
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				medicine.isCheck = isChecked;
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameTv;
		CheckBox cb;
	}
}

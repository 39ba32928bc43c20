package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.FeverTemperature;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.FeverView;
import com.renmenia.pediatrics.view.model.TempDot;

import java.util.ArrayList;
import java.util.Date;

/**
 * One day's fevers on the daily history screen. Each row is one fever: its readings, in time order
 * and never none, give the start and end time, the duration and the curve.
 */
public class FeverAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ArrayList<FeverTemperature>> itemDatas;

	public FeverAdapter(Context context, ArrayList<ArrayList<FeverTemperature>> rawDatas) {
		itemDatas = new ArrayList<ArrayList<FeverTemperature>>();

		this.context = context;
		setDatas(rawDatas);
	}

	/**
	 * rawDatas must not be null, because addAll throws on null. Its elements are copied into the
	 * adapter's own list.
	 */
	public void setDatas(ArrayList<ArrayList<FeverTemperature>> rawDatas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fever, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		ArrayList<FeverTemperature> itemData = itemDatas.get(position);

		long startTime = itemData.get(0).measureTime;
		long endTime = itemData.get(itemData.size() - 1).measureTime;
		holder.tvStartTime.setText(TimeUtil.getDateStringByHM(new Date(startTime)));
		holder.tvEndTime.setText(TimeUtil.getDateStringByHM(new Date(endTime)));
		// Under an hour the duration is whole minutes, from an hour on hours with at most one
		// decimal: 45 min gives "45", 150 min gives "2.5".
		long minutes = (endTime - startTime) / (60 * 1000);
		if (minutes < 60) {
			holder.tvDurationValue.setText(String.valueOf(minutes));
			holder.tvDurationUnit.setText(R.string.minute);
		} else {
			holder.tvDurationValue.setText(Kit.formatDouble(String.valueOf(minutes / 60.0), "0.#"));
			holder.tvDurationUnit.setText(R.string.hour);
		}
		holder.tvTempUnitValue.setText(App.getInstance().getTempUnit());

		// FeverView appends data it gets before its first layout, so a row is handed its readings
		// only once; the tag remembers which list the curve shows.
		if (holder.feverView.getTag() != itemData) {
			ArrayList<TempDot> dots = new ArrayList<TempDot>();
			for (FeverTemperature temperature : itemData) {
				dots.add(temperature.toTempDot());
			}
			holder.feverView.setChartData(dots);
			holder.feverView.setTag(itemData);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvDurationValue;
		TextView tvDurationUnit;
		TextView tvTempUnitValue;
		FeverView feverView;

		public ViewHolder(View convertView) {
			tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			tvDurationValue = (TextView) convertView.findViewById(R.id.tvDurationValue);
			tvDurationUnit = (TextView) convertView.findViewById(R.id.tvDurationUnit);
			tvTempUnitValue = (TextView) convertView.findViewById(R.id.tvTempUnitValue);
			feverView = (FeverView) convertView.findViewById(R.id.feverView);
		}
	}

}

/*
 * Builds the history list's day rows and month headers for a sticky-header list from
 * HistoryActivity's mResult. getView fills a row with the day of month, the child's name and
 * avatar, the day's highest temperature in the app's unit, and the fever and jingJue markers.
 * getHeaderView writes the month title, and getHeaderId decides which rows share it. Rows and
 * headers both use the activity's ViewHolder, and each fills only the fields its own layout has.
 */
package com.renmenia.pediatrics.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.common.view.stickylistheaders.StickyListHeadersAdapter;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.HistoryActivity;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.utilities.Kit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 历史记录列表适配器: one row per child and day, grouped under a header per month. It reads the
 * activity's mResult (newest first) on every call and fills the activity's ViewHolder.
 */
public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final HistoryActivity historyActivity;
	/**
	 * One options object is shared by every row: images are cached in memory and on disk, and the
	 * default avatar shows while an image loads.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bg_avatar_default)
			.build();

	public HistoryAdapter(HistoryActivity historyActivity) {
		this.historyActivity = historyActivity;
	}

	@Override
	public int getCount() {
		return historyActivity.mResult.size();
	}

	@Override
	public Object getItem(int position) {
		return historyActivity.mResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryActivity.ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(historyActivity.context, R.layout.item_activity_history_2, null);
			viewHolder = new HistoryActivity.ViewHolder();
			viewHolder.rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_templete = (TextView) convertView.findViewById(R.id.tv_templete);
			viewHolder.tv_thermometer_two = (ImageView) convertView.findViewById(R.id.tv_thermometer_two);
			viewHolder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			viewHolder.tv_jingJue = (TextView) convertView.findViewById(R.id.tv_jingJue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryActivity.ViewHolder) convertView.getTag();
		}
		HistoryInfo info = historyActivity.mResult.get(position);

		Calendar calendar = Calendar.getInstance();
		// Calendar.getInstance uses the device's default time zone, so the day number is the local
		// calendar day of timeOfDayStart.
		calendar.setTimeInMillis(info.timeOfDayStart);
		viewHolder.tv_day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

		viewHolder.tv_name.setText(info.child.name);
		// The avatar path is appended to ConstHttp.getDomain(), so it is treated as relative to
		// the server.
		String url = ConstHttp.getDomain() + info.child.avatarUrl;
		ImageLoader.getInstance().displayImage(url, viewHolder.iv_icon, options);

		// The day's highest temperature is stored in Celsius; 0 or below means no reading.
		String unit = App.getInstance().getTempUnit();
		if (info.maxTemperature > 0) {
			double maxTemp = info.maxTemperature;
			if (!App.getInstance().isTempUnitC()) {
				maxTemp = Kit.c2f(maxTemp);
			}
			// The double is concatenated as it is, so 38.5 shows as "38.5" and a whole 38 as
			// "38.0", followed by the unit.
			viewHolder.tv_templete.setText(maxTemp + unit);
		} else {
			// The placeholder text for a missing reading still has the unit appended.
			viewHolder.tv_templete.setText(historyActivity.getResources().getString(R.string.temp_empty) + unit);
		}

		// Every branch sets visibility, because a recycled row keeps the state of its last position.
		viewHolder.tv_thermometer_two.setVisibility(info.fevered != 0 ? View.VISIBLE : View.INVISIBLE);
		if (info.feveredCount > 0) {
			// As on the day's overview: English has its own strings for 1, 2 and 3 fever days.
			int[] english = { R.string.daily_fever_day_value1, R.string.daily_fever_day_value2, R.string.daily_fever_day_value3 };
			boolean own = "en".equals(ConstHttp.Lang) && info.feveredCount <= 3;
			// With English and 2 fever days, english[1] is used; with 5 days, or any other
			// language, the general format is used. In both cases the count is passed in as a
			// string.
			String format = historyActivity.getResources().getString(own ? english[info.feveredCount - 1] : R.string.daily_fever_day_value);
			viewHolder.tv_data.setText(String.format(format, String.valueOf(info.feveredCount)));
			viewHolder.tv_data.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_data.setVisibility(View.INVISIBLE);
		}
		// GONE rather than INVISIBLE, so the row's layout closes up when the mark is absent.
		viewHolder.tv_jingJue.setVisibility(info.jingJue ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HistoryActivity.ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(historyActivity.context, R.layout.header_history_activity, null);
			viewHolder = new HistoryActivity.ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryActivity.ViewHolder) convertView.getTag();
		}
		// The month is written the way the display language writes it: "March 2016" in English,
		// "2016年3月" otherwise.
		SimpleDateFormat format;
		String language = historyActivity.language;
		// A null language, or any language not starting with "en" (case ignored), gets the Chinese
		// pattern.
		if (language != null && language.toLowerCase(Locale.ENGLISH).startsWith("en")) {
			format = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
		} else {
			format = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
		}
		// Each header shows the month of the row at its position, so any row of that month gives
		// the same title.
		viewHolder.tv_title.setText(format.format(new Date(historyActivity.mResult.get(position).timeOfDayStart)));
		return convertView;
	}

	/**
	 * Rows of the same calendar month share a header: the id is year * 12 + month.
	 */
	@Override
	public long getHeaderId(int position) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(historyActivity.mResult.get(position).timeOfDayStart);
		// March 2016 gives 2016 * 12 + 2 = 24194, because Calendar.MONTH starts at 0. Rows share a
		// header by equal ids, and mResult being newest first keeps each month's days together.
		return calendar.get(Calendar.YEAR) * 12L + calendar.get(Calendar.MONTH);
	}
}

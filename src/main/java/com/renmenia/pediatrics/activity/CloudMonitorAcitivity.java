/*
 * Shows live cloud monitoring readings for the app's current child: temperature, maximum
 * temperature, humidity, cooling interval, avatar and name. While the screen is resumed, a Timer
 * polls the server. The response handler copies the record whose child id matches the current
 * child into selectedChildInfo, and onFinish repaints through updateUI. isLoading and
 * selectedChildInfo are the state shared between the poll and the repaint, and onPause stops the
 * Timer when the screen is hidden.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.RealtimeStatistics;
import com.renmenia.pediatrics.net.response.RealTimeResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.RoundImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

// 云监控首页
@SuppressLint("DefaultLocale")
@EActivity(R.layout.activity_cloud_monitor_layout)
public class CloudMonitorAcitivity extends BaseActivity {

	@ViewById
	RoundImageView headImg;
	@ViewById
	TextView tempTv, MaxTempTv, humidityTv, timeTv, timeUnitTv, babyNameTv,
			tv_title, phyCoolTv;

	@ViewById
	TextView humidityUnitTv, tempUnitTv, maxTempUnitTv;

	@Extra
	int childId = 0;
	/**
	 * Starts true so the first updateUI from onResume, which runs before any response, shows
	 * placeholders without the no-data toast.
	 */
	boolean isLoading = true;
	RealtimeStatistics selectedChildInfo = null;
	Timer timer;

	@AfterViews
	public void initViews() {
		// Units are set here once and again by updateUI on every poll that finds data, so a
		// changed unit setting shows after the next poll.
		tv_title.setText(R.string.title_cloud);

		// set default values and units
		tempTv.setText(R.string.temp_empty);
		humidityTv.setText(R.string.humidity_empty);
		MaxTempTv.setText(R.string.temp_empty);
		tempUnitTv.setText(App.getInstance().getTempUnit());
		humidityUnitTv.setText(R.string.humidity_unit);
		maxTempUnitTv.setText(App.getInstance().getTempUnit());
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
		startTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Kit.stopTimer(timer);
	}

	private void startTimer() {
		// 开始定时刷新云数据
		Kit.stopTimer(timer);
		timer = new Timer();
		// The first poll runs after 1 second, then every getCloudRefreshRate() seconds; a rate of
		// 30 gives a period of 30000 ms, and java.util.Timer rejects a period of zero or less.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				getMonitoringChildren();
			}
		}, 1000L, app.getCloudRefreshRate() * 1000L);// 刷新的单位是秒
	}

	// 获取所有的儿童数据
	private void getMonitoringChildren() {
		isLoading = true;
		// Clearing the selection first means a failed or empty response leaves nothing to show, so
		// onFinish paints the empty state.
		selectedChildInfo = null;
		BLL.getInstance().getMonitoringChildren(app.getAccountId(),
				new HttpModelHandler<RealTimeResponse>() {
					protected void onSuccess(RealTimeResponse data,
							Response res) {
						Kit.logSuccess(res);
						if (data.isSuccess() && data.result != null
								&& !data.result.isEmpty()) {
							getSelectedChildInfo(data.result);
						} else {
							showToast(R.string.cloud_no_data);
						}
					};

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getMonitoringChildren", res);
						showToastForNetEx(res);
					}

					@Override
					protected void onFinish() {
						// onFinish follows both success and failure, so the screen is repainted
						// once per poll.
						isLoading = false;
						updateUI();
					}
				});
	}

	private void getSelectedChildInfo(ArrayList<RealtimeStatistics> result) {
		// The loop scans every record without breaking, so if a child id appears twice the last
		// record wins, and no match leaves selectedChildInfo null.
		for (int i = 0; i < result.size(); i++) {
			if (app.getCurrentChildId() == result.get(i).child.childId) {
				selectedChildInfo = result.get(i);// 存储选中儿童的数据。
			}
		}
	}

	private void updateUI() {
		if (selectedChildInfo != null) {
			if (App.getInstance().isTempUnitC()) {
				// Values get two decimals, so 36.5 becomes "36.50"; when the unit is not Celsius,
				// each value goes through Kit.c2f first.
				tempTv.setText(String.format("%.2f",
						selectedChildInfo.temperature));
				MaxTempTv.setText(String.format("%.2f",
						selectedChildInfo.maxTemperature));
			} else {
				tempTv.setText(String.format("%.2f",
						Kit.c2f(selectedChildInfo.temperature)));
				MaxTempTv.setText(String.format("%.2f",
						Kit.c2f(selectedChildInfo.maxTemperature)));
			}

			// 更新湿度
			if (Double.valueOf(selectedChildInfo.humidity) != null) {
				humidityTv.setText(String.format("%.2f",
						selectedChildInfo.humidity));
			}

			timeTv.setText(TimeUtil.getDateStringByHM(new Date()));

			// 更新物理降温间隔
			int heatInterval = selectedChildInfo.heatInterval;
			phyCoolTv.setText(formatHeatInterval(heatInterval));

			// 显示头像，头像路径= ConstHttp.getDomain() +
			// selectedChildInfo.child.avatarUrl
			String url = ConstHttp.getDomain() + selectedChildInfo.child.avatarUrl;
			ImageLoader.getInstance().displayImage(url, headImg);
			babyNameTv.setText(selectedChildInfo.child.name);

			tempUnitTv.setText(App.getInstance().getTempUnit());
			humidityUnitTv.setText(R.string.humidity_unit);
			maxTempUnitTv.setText(App.getInstance().getTempUnit());
		} else {
			// The toast appears only after a fetch has ended, not while the first request is still
			// pending.
			if (!isLoading)
				showToast(R.string.cloud_no_data);
			clearnUI();
		}
	}

	private void clearnUI() {
		tempTv.setText(R.string.temp_empty);
		humidityTv.setText(R.string.humidity_empty);
		MaxTempTv.setText(R.string.temp_empty);
		timeTv.setText(TimeUtil.getDateStringByHM(new Date()));
		phyCoolTv.setText(R.string.cloud_time_empty);
		headImg.setImageDrawable(null);
		babyNameTv.setText(R.string.empty);
	}

	// 格式化物理降温统计值
	private String formatHeatInterval(int heatInterval) {
		String result;
		// The interval is read as minutes: 45 shows "45" with the minute unit, 90 shows "1.5" with
		// the hour unit, and zero or negative shows the empty text with a blank unit label.
		if (heatInterval > 0) {
			if (heatInterval < 60) {
				result = heatInterval + "";
				timeUnitTv.setText(getString(R.string.minute));
			} else {
				float hour = (float) heatInterval / 60;
				result = String.format("%.1f", hour);
				timeUnitTv.setText(getString(R.string.hour));
			}
		} else {
			result = getString(R.string.time_empty);
			timeUnitTv.setText("");
		}

		return result;
	}

}

/*
 * Shows a one-day summary for a child from the HistoryInfo that HistoryDailyActivity provides on
 * attach. After views are injected, it fills in the unit labels, the maximum temperature in the
 * user's chosen unit and the count of fever readings. It then requests grouped readings for that
 * day and hands them to the HistoryCurve chart. The labels come from the attached record alone,
 * while the chart waits on the network reply.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.HistoryDailyActivity;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.net.response.GetDailyGroupHistoryResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.view.curve.HistoryCurve;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_overview)
public class OverviewFragment extends BaseFragment {
	@ViewById TextView tv_temp_unit_key, tv_humidity_unit_key, tv_max_temp_value, tv_fever_day_value,tv_temp_unit;
	@ViewById HistoryCurve hc_temp;
	HistoryInfo mHistoryInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This runs before view injection, so initAfterViews can read the record.
		mHistoryInfo = ((HistoryDailyActivity) activity).getHistoryInfo();
	}

	@AfterViews
	protected void initAfterViews() {
		tv_temp_unit_key.setText(R.string.temp_unit_key);
		tv_humidity_unit_key.setText(R.string.humidity_unit_key);
		
		// The same unit string is added to both the value and the empty placeholder.
		String temp_unit = App.getInstance().getTempUnit();
		tv_temp_unit.setText(temp_unit);
		
		// Unlike getOverview, this reads the record without a null check, so initAfterViews needs
		// it to be present.
		double maxTemp = mHistoryInfo.maxTemperature;
		// A maximum of zero or below counts as no reading, so the temp_empty text is shown in its
		// place.
		if (mHistoryInfo.maxTemperature > 0) {
			// In Celsius the stored value is shown as is. Otherwise Kit.c2f converts it.
			if(App.getInstance().isTempUnitC()){
			}else{
				maxTemp = Kit.c2f(maxTemp);
			}
			tv_max_temp_value.setText(maxTemp + temp_unit);
		} else {
			tv_max_temp_value.setText(getResources().getString(R.string.temp_empty) + temp_unit);
		}

		if (mHistoryInfo.feveredCount > 0) {
			String format = "";
			// English picks a wording by count: 1, 2 and 3 each have their own string, and any
			// larger count, such as 5, uses the general daily_fever_day_value.
			if (ConstHttp.Lang == "en") {
				if(mHistoryInfo.feveredCount==1){
					format = getResources().getString(R.string.daily_fever_day_value1);
				}else if(mHistoryInfo.feveredCount==2){
					format = getResources().getString(R.string.daily_fever_day_value2);
				}else if(mHistoryInfo.feveredCount==3){
					format = getResources().getString(R.string.daily_fever_day_value3);
				}else{
					format = getResources().getString(R.string.daily_fever_day_value);
				}
			} else {
				format = getResources().getString(R.string.daily_fever_day_value);
			}
			// The count is passed to the format as a String, so the string resources must take it
			// as a text placeholder.
			String fever_day_value = String.format(format, String.valueOf(mHistoryInfo.feveredCount));
			tv_fever_day_value.setText(fever_day_value);
		} else {
			tv_fever_day_value.setText(R.string.day_empty);
		}

		getOverview();
	}

	private void getOverview() {
		if (mHistoryInfo != null) {
			// Sends the account, child and day start, with 600000L as the fourth argument of
			// getDailyGroupHistory.
			BLL.getInstance().getDailyGroupHistory(App.getInstance().getAccountId(), mHistoryInfo.child.childId, mHistoryInfo.timeOfDayStart, 600000L,
					new HttpModelHandler<GetDailyGroupHistoryResponse>() {
						@Override
						protected void onSuccess(GetDailyGroupHistoryResponse data, Response res) {
							Kit.logSuccess(res);
							if (data.isSuccess()) {
								// A null or empty list leaves the chart untouched and shows no
								// message.
								if (data.result != null) {
									Log.e("getOverview", "size:" + data.result.size());
									if (data.result.size() > 0) {
										hc_temp.handlerHistoryData(data.result);
									}
								}
							} else {
								// Rejected replies go to BaseFragment's shared handler instead of
								// a screen-specific toast.
								onBusinessResponseError(data, res);
							}
						}

						@Override
						protected void onFailure(HttpException e, Response res) {
							Kit.logFailure("getOverview", res);
							showToastForNetEx(res);
						}
					});
		}
	}
}

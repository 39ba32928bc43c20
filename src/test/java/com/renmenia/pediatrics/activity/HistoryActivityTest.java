/*
 * Uploads two readings a day for four past days through the app's own network client, then walks
 * home, history list and one day's screen to check what is built from them. reading() makes each
 * Temperature. The upload has to run before the history screen opens so that the list is loaded
 * from these readings. The fever-streak labels are read row by row, and a hidden label counts as
 * "-". The day opened from the list is checked on its summary, its curve data and its fever tab.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Temperature;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.TimeUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivityTest extends RecordsJob {

	/**
	 * Readings uploaded for four days (fever, fever, none, fever) give one row a day,
	 * newest first, with fever streaks 1, 0, 2, 1; the streak's second day shows its overview and
	 * its fever episode.
	 */
	@Test
	public void rowsAndStreaksFromServerThenDayTabs() {
		Activity home = home();
		ArrayList<Temperature> readings = new ArrayList<Temperature>();
		double[] maxima = {38.5, 38.5, 37.0, 39.0}; // 4, 3, 2 and 1 days ago
		for (int i = 0; i < 4; i++) {
			// Day i sits i-4 days from today's start, so i=0 is four days ago and i=3 is
			// yesterday; 10 * 3600000 ms puts the first reading at 10:00.
			long tenOClock = TimeUtil.countDate(TimeUtil.getTodayStartTime(), i - 4).getTime() + 10 * 3600000L;
			readings.add(reading(tenOClock, maxima[i] - 0.5));
			// The second reading, 30 min (1800000 ms) later, is the day's maximum: a 38.5 day gets
			// 38.0 at 10:00 and 38.5 at 10:30.
			readings.add(reading(tenOClock + 1800000L, maxima[i]));
		}
		call((HttpModelHandler<BooleanResponse> h) -> BLL.getInstance().uploadRealtimeData(
				App.getInstance().getAccountId(), App.getInstance().getCurrentChildId(), readings, h));

		click(home, R.id.ll_history);
		Activity history = next(home);
		ListView rows = rows(history, R.id.lv_history);
		// One row per uploaded day.
		assertEquals(4, rows.getCount());
		List<String> streaks = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			View streak = rows.getChildAt(i).findViewById(R.id.tv_data);
			// A label that is not VISIBLE is recorded as "-", so a day without fever compares as a
			// fixed marker.
			streaks.add(streak.getVisibility() == View.VISIBLE ? text(streak) : "-");
		}
		// Newest first: yesterday's 39.0 starts a streak, 37.0 breaks it, and the 38.5 three days
		// ago follows the 38.5 four days ago as day two.
		assertEquals(List.of("1st day of fever", "-", "2nd day of fever", "1st day of fever"), streaks);

		// Row 2 is three days ago, the streak's second day.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Activity day = next(history);
		assertEquals("Mia", text(day, R.id.tv_name));
		assertEquals("38.5°C", text(day, R.id.tv_max_temp_value));
		assertEquals("2nd day of fever", text(day, R.id.tv_fever_day_value));
		View curve = day.findViewById(R.id.hc_temp);
		// The curve's resultList is filled later, so wait until it exists before reading its size.
		await(() -> ReflectionHelpers.getField(curve, "resultList") != null);
		// Two readings were uploaded for that day.
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(curve, "resultList")).size());
		click(day, R.id.btn_fever);
		assertEquals(1, rows(day, R.id.lv_fever).getCount());
	}

	/**
	 * Measured and shown temperature are the same, with a fixed humidity of 50.
	 */
	private static Temperature reading(long time, double temperature) {
		Temperature t = new Temperature();
		t.measureTime = time;
		t.temperature = temperature;
		t.showTemperature = temperature;
		t.humidity = 50;
		return t;
	}
}

/*
 * Checks the convulsion remark screen from both ends. It sets a start time and a duration on the
 * screen's wheel pickers, saves, and reads the record back from the server and the day's history.
 * Records are also posted straight through the app's client to check paging of convulsions that
 * share a start. Every restore on a wheel is followed by an idle, so the wheel settles before the
 * next step or the confirm reads it.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.TimeUtil;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;

public class RemarkConvulsionActivityTest extends RecordsJob {

	/** A convulsion begun a year ago and lasting 2 min is stored and shown in that day's history. */
	@Test
	public void remarkedConvulsionIsStoredAndShownInHistory() {
		Activity home = home();
		// Cast so the test can reach the screen's picker fields.
		RemarkConvulsionActivity_ remark = (RemarkConvulsionActivity_) remark(home, R.id.layout1);

		click(remark, R.id.rl_begin_time);
		remark.selectBeginTime.lv_year.restore(1); // the year wheel turned one row back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(remark.selectBeginTime.getContentView().findViewById(R.id.btn_confirm));
		click(remark, R.id.rl_duration_time);
		// The minute wheel moves two rows on from zero, which gives 2 min.
		remark.selectDurationTime.lv_minute.restore(-2); // the minute wheel turned two rows on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(remark.selectDurationTime.getContentView().findViewById(R.id.btn_confirm));
		assertEquals("2min", text(remark, R.id.tv_duration_value).trim());
		click(remark, R.id.tv_save);
		await(remark::isFinishing);

		JsonObject convulsion = child().getAsJsonArray("convulsions").get(0).getAsJsonObject();
		// 2 min is 2 * 60000 = 120000 ms from begin to end.
		assertEquals(120000, convulsion.get("endTime").getAsLong() - convulsion.get("beginTime").getAsLong());
		// 364 days (31449600000 ms) leaves room within the year the start was moved back.
		assertTrue(System.currentTimeMillis() - convulsion.get("beginTime").getAsLong() > 364 * 86400000L);

		HistoryDailyActivity_ day = day(home, 0);
		click(day, R.id.btn_convulsion);
		await(() -> text(day, R.id.tv_convulsion_count).equals("Convulsion 1"));
		assertEquals("2min", text(day, R.id.tv_convulsion_duration_time_value).trim());
	}

	/** Two convulsions remarked at one time each get their page in the day's history. */
	@Test
	public void convulsionsAtOneTimeEachGetAPage() {
		Activity home = home();
		// Yesterday at 10:00.
		long begin = TimeUtil.countDate(TimeUtil.getTodayStartTime(), -1).getTime() + 10 * 3600000L;
		for (long minutes : new long[] { 2, 3 }) {
			// Both records share this begin and end 2 and 3 min later.
			call((HttpModelHandler<BooleanResponse> h) -> BLL.getInstance().remarkConvulsion(App.getInstance().getAccountId(),
					App.getInstance().getCurrentChildId(), begin, begin + minutes * 60000, h));
		}
		HistoryDailyActivity_ day = day(home, 0);
		click(day, R.id.btn_convulsion);
		await(() -> text(day, R.id.tv_convulsion_count).equals("Convulsion 1"));
		ViewPager pages = day.findViewById(R.id.vp_HistoryCurve);
		// Idling lets the pager build its pages before they are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pages.getChildCount());
		pages.setCurrentItem(1);
		idle();
		// Moving to page 1 relabels the count for the second record.
		assertEquals("Convulsion 2", text(day, R.id.tv_convulsion_count));
	}

	/** The start picker: 31 January is a day of January and is kept; 31 April is not. */
	@Test
	public void beginPickerKeepsJanuaryThirtyFirst() {
		RemarkConvulsionActivity_ remark = open(RemarkConvulsionActivity_.class);
		click(remark, R.id.rl_begin_time);
		Calendar now = Calendar.getInstance();
		remark.selectBeginTime.lv_year.restore(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// MONTH is zero-based: in June it is 5, so five rows back reach January.
		remark.selectBeginTime.lv_month.restore(now.get(Calendar.MONTH)); // back to January
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// On the 10th this is restore(-21), which moves 21 rows on to the 31st.
		remark.selectBeginTime.lv_day.restore(now.get(Calendar.DAY_OF_MONTH) - 31); // on to the 31st
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(remark.selectBeginTime.getContentView().findViewById(R.id.btn_confirm));
		// The label format is year年month月day日 with two-digit month and day.
		assertEquals((now.get(Calendar.YEAR) - 1) + "年01月31日", text(remark, R.id.tv_begin_time_ymd));

		// 31 April is no day: the day wheel goes back to the 30th
		click(remark, R.id.rl_begin_time);
		remark.selectBeginTime.lv_year.restore(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Counted from the current month again: in June, 5 - 3 = 2 rows back reach April.
		remark.selectBeginTime.lv_month.restore(now.get(Calendar.MONTH) - 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		remark.selectBeginTime.lv_day.restore(now.get(Calendar.DAY_OF_MONTH) - 31);
		// The longer idle lets the day wheel settle back from 31 to 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(remark.selectBeginTime.getContentView().findViewById(R.id.btn_confirm));
		assertEquals((now.get(Calendar.YEAR) - 1) + "年04月30日", text(remark, R.id.tv_begin_time_ymd));
	}
}

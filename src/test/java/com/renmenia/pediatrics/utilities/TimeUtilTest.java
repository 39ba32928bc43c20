/*
 * Checks TimeUtil's spans, day boundaries and parsing against dates built in the default time zone
 * by at(). Minute spans must ignore argument order. Day spans must count calendar days, including
 * across a leap day. The day-end, date-shift and unpadded picker-text parsing results are compared
 * with exact Date values.
 */
package com.renmenia.pediatrics.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class TimeUtilTest {

	/**
	 * clear() zeroes the milliseconds and other fields, so built Dates compare exactly; month is
	 * 1-based here and shifted to Calendar's 0-based value.
	 */
	private static Date at(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTime();
	}

	/** The monitors compare sample gaps with both argument orders (WetPantsMonitorActivity). */
	@Test
	public void minuteSpanIsWholeMinutesInEitherOrder() {
		Date a = at(2016, 6, 14, 10, 0, 0);
		Date b = at(2016, 6, 14, 10, 0, 59);
		Date c = at(2016, 6, 14, 10, 1, 1);
		// 59 s apart gives 0 whole minutes and 61 s gives 1, the same in both orders.
		assertEquals(0, TimeUtil.getMinuteSpan(a, b));
		assertEquals(0, TimeUtil.getMinuteSpan(b, a));
		assertEquals(1, TimeUtil.getMinuteSpan(a, c));
		assertEquals(1, TimeUtil.getMinuteSpan(c, a));
	}

	/** History streaks and message labels count calendar days, not 24 h blocks. */
	@Test
	public void daySpanCountsCalendarDays() {
		// Two minutes across midnight count as 1 day, while a whole single day counts as 0.
		assertEquals(1, TimeUtil.getDaySpan(at(2016, 6, 13, 23, 59, 0), at(2016, 6, 14, 0, 1, 0)));
		assertEquals(0, TimeUtil.getDaySpan(at(2016, 6, 14, 0, 0, 0), at(2016, 6, 14, 23, 59, 59)));
		// 2016 is a leap year, so Feb 28 to Mar 1 spans Feb 29 and gives 2 days, even with the
		// later date first.
		assertEquals(2, TimeUtil.getDaySpan(at(2016, 3, 1, 12, 0, 0), at(2016, 2, 28, 1, 0, 0)));
	}

	@Test
	public void dayStartsAndEnds() {
		Date todayStart = TimeUtil.getTodayStartTime();
		assertEquals(TimeUtil.getDateStringByENYMD(new Date()) + " 00:00:00",
				TimeUtil.getDateStringByENAll(todayStart));
		long end = TimeUtil.getDailyEndTime(at(2016, 6, 14, 0, 0, 0).getTime());
		// The day's end is the next midnight minus 1 ms.
		assertEquals(at(2016, 6, 15, 0, 0, 0).getTime() - 1, end);
		assertEquals(at(2016, 6, 10, 0, 0, 0), TimeUtil.countDate(at(2016, 6, 14, 0, 0, 0), -4));
	}

	/** The pickers hand over unpadded "y-M-d" and "y-M-d H:m" text. */
	@Test
	public void parsesUnpaddedPickerText() {
		assertEquals(at(2016, 3, 5, 0, 0, 0), TimeUtil.getDateByYMD("2016-3-5"));
		assertEquals(at(2016, 3, 5, 8, 7, 0), TimeUtil.getDateByYMDHM("2016-3-5 8:7"));
		// getMonth returns an Integer holding the 1-based month, 3 for March.
		assertEquals(3, TimeUtil.getMonth(at(2016, 3, 5, 0, 0, 0).getTime()).intValue());
	}
}

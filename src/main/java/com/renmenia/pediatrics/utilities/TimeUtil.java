package com.renmenia.pediatrics.utilities;

import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and day arithmetic in the device's time zone. Formatting and parsing go through
 * DateUtil: a date before 1970 formats as "", and text that does not parse gives the Date of time
 * 0, never null.
 */
public class TimeUtil extends DateUtil {

	private static final long MinuteMillis = 60 * 1000;
	private static final long DayMillis = 24 * 60 * MinuteMillis;

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String getDateStringByENAll(Date date) {
		return format(date.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/** "yyyy-MM-dd" */
	public static String getDateStringByENYMD(Date date) {
		return format(date.getTime(), "yyyy-MM-dd");
	}

	/** "yyyy年MM月dd日" */
	public static String getDateStringByCNYMD(Date date) {
		return format(date.getTime(), "yyyy年MM月dd日");
	}

	/** "yyyy.MM.dd" */
	public static String getDateStringByDotYMD(Date date) {
		return format(date.getTime(), "yyyy.MM.dd");
	}

	/** "HH:mm" */
	public static String getDateStringByHM(Date date) {
		return format(date.getTime(), "HH:mm");
	}

	/** Parses "yyyy-MM-dd HH:mm:ss". */
	public static Date getDateByENAll(String text) {
		return new Date(getTimeMillis(text, "yyyy-MM-dd HH:mm:ss"));
	}

	/** Parses "y-M-d", with or without leading zeros, as that day's start. */
	public static Date getDateByYMD(String text) {
		return new Date(getTimeMillis(text, "yyyy-M-d"));
	}

	/** Parses "y-M-d H:m", with or without leading zeros. */
	public static Date getDateByYMDHM(String text) {
		return new Date(getTimeMillis(text, "yyyy-M-d H:m"));
	}

	public static int getYear(long time) {
		return getField(time, Calendar.YEAR);
	}

	/** 1 to 12. */
	public static Integer getMonth(long time) {
		return getField(time, Calendar.MONTH) + 1;
	}

	/** Day of the month, from 1. */
	public static Integer getDay(long time) {
		return getField(time, Calendar.DAY_OF_MONTH);
	}

	/** 0 to 23. */
	public static int getHour(long time) {
		return getField(time, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(long time) {
		return getField(time, Calendar.MINUTE);
	}

	/**
	 * Whole minutes between the two times, either order: 59 s gives 0, 61 s gives 1.
	 */
	public static int getMinuteSpan(Date date1, Date date2) {
		return (int) (Math.abs(date2.getTime() - date1.getTime()) / MinuteMillis);
	}

	/**
	 * Calendar days between the two dates, either order: yesterday 23:59 and today 00:01 give 1.
	 */
	public static int getDaySpan(Date date1, Date date2) {
		long start1 = getDayStart(date1.getTime()).getTimeInMillis();
		long start2 = getDayStart(date2.getTime()).getTimeInMillis();
		// Rounded, because a day with a clock change is an hour longer or shorter.
		return (int) Math.round(Math.abs(start2 - start1) / (double) DayMillis);
	}

	/** Today at 00:00:00.000. */
	public static Date getTodayStartTime() {
		return getDayStart(System.currentTimeMillis()).getTime();
	}

	/** The date moved by the given number of days (negative goes back), time of day kept. */
	public static Date countDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/** The last millisecond (23:59:59.999) of the day that holds the time. */
	public static long getDailyEndTime(long time) {
		Calendar calendar = getDayStart(time);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis() - 1;
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return getDayStart(date1.getTime()).getTimeInMillis() == getDayStart(date2.getTime())
				.getTimeInMillis();
	}

	/** True when date1 is later than date2. */
	public static boolean isAftertime(Date date1, Date date2) {
		return date1.after(date2);
	}

	private static int getField(long time, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(field);
	}

	private static Calendar getDayStart(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}

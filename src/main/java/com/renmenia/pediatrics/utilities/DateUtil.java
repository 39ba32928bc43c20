/*
 * Static helpers that format, parse and compare dates held as strings or milliseconds, and that
 * work out month lengths. Every call builds its own SimpleDateFormat, so no formatter is shared
 * between calls or threads. A ParseException never reaches the caller: it becomes an empty string
 * or 0 instead.
 */
package com.renmenia.pediatrics.utilities;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"
	 * @param time
	 * @param pattern
	 * @return
	 */
	public static String format(long time, String pattern) {
		String result = "";
		// A negative time or an empty pattern returns "" without formatting anything.
		if (time < 0 || TextUtils.isEmpty(pattern)) {
			return result;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
				Locale.CHINA);
		Date dt = new Date(time);
		result = simpleDateFormat.format(dt);
		return result;
	}
	

	/**
	 * Parses time with previous and prints it with pattern. For example, previous "yyyy-MM-dd
	 * HH:mm:ss" and pattern "HH:mm" keep only the hours and minutes.
	 */
	public static String format(String time, String previous, String pattern) {
		String result = "";
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(pattern)) {
			return result;
		}
		SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat(previous,
				Locale.CHINA);
		SimpleDateFormat outputSimpleDateFormat = new SimpleDateFormat(pattern,
				Locale.CHINA);
		try {
			Date date = inputSimpleDateFormat.parse(time);
			result = outputSimpleDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();			
		}
		return result;
	}

	/**
	 * 
	 * Formate String
	 * 
	 * @param dateText
	 * @param formate
	 * @return
	 */
	public static long getIntervalTime(String dateText, String formate) {
		long result = 0L;
		SimpleDateFormat simpleFormat = new SimpleDateFormat(formate,
				Locale.ENGLISH);
		Date date;
		try {
			date = simpleFormat.parse(dateText);
			// The result is positive when the parsed moment lies ahead of now and negative when it
			// has passed.
			result = date.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long getTimeMillis(String dateText, String formate) {
		long result = 0L;
		SimpleDateFormat simpleFormat = new SimpleDateFormat(formate,
				Locale.ENGLISH);
		Date date;
		try {
			date = simpleFormat.parse(dateText);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * @param mss
	 * @return the string of day or hour or minute or second
	 */
	public static String calculateTimeBySec(long mss) {
		if (mss < 0)
			return null;
		// Each unit is what remains after the larger units are taken out. For example, 90061000 ms
		// gives 1 day, 1 hour, 1 minute and 1 second, printed as "1天1小时1分1秒". Only leading zero
		// units are dropped: 61000 gives "1分1秒", while 3600000 gives "1小时0分0秒".
		long days = (mss / (1000 * 60 * 60 * 24));
		long hours = (mss - days * (1000 * 60 * 60 * 24))
				/ (1000 * 60 * 60);
		long minutes = (mss - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
				/ (1000 * 60);
		long second = (mss - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
				* (1000 * 60)) / 1000;
		return days < 1 ? (hours < 1 ? (minutes < 1 ? (second + "秒")
				: (minutes + "分" + second + "秒")) : (hours + "小时" + minutes + "分"
				+ second + "秒")) : (days + "天" + hours + "小时" + minutes + "分"
				+ second + "秒");
	}

	/**
	 * compare two time string
	 * 
	 * @param DATE1
	 * @param format1
	 * @param DATE2
	 * @param format2
	 * @return DATE1 is later than DATE2, return 1, is previous returns -1, equals return 0
	 */
	public static int compareDates(String DATE1, String format1, String DATE2, String format2) {
		// An empty argument or a failed parse returns 0, the same result as two equal dates.
		int result = 0;
		if (TextUtils.isEmpty(DATE1) || TextUtils.isEmpty(DATE2) || TextUtils.isEmpty(format1) || TextUtils.isEmpty(format2)) {
			return result;
		}

		try {
			SimpleDateFormat inputSimpleDateFormat1 = new SimpleDateFormat(format1, Locale.CHINA);
			SimpleDateFormat inputSimpleDateFormat2 = new SimpleDateFormat(format2, Locale.CHINA);

			Date dt1 = inputSimpleDateFormat1.parse(DATE1);
			Date dt2 = inputSimpleDateFormat2.parse(DATE2);

			if (dt1.after(dt2)) {
				result = 1;
			} else if (dt1.before(dt2)) {
				result = -1;
			}
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}
	
	public static String currentTime(){
		Date currentTime = new Date();
		// Uses the default locale, whereas the other formatters here name a locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	public static String DateToTimeStamp(String  currtentTime){
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = "";
		try {
			Date date = format.parse(currtentTime);
			// Converts milliseconds to whole seconds in text form, so 1500999 ms becomes "1500".
			time = date.getTime()/1000+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 return time;
	}
	
	/**
	 * month is 1-based. A value not in the 31-day or 30-day lists, such as 2, gets the February
	 * length.
	 */
	public static int getEndDateOfMonth(int year, int month) {
		int endDate;
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12) {
			endDate = 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			endDate = 30;
		} else {
			if (isLeapYear(year))
			{
				endDate = 29;
			} else
			{
				endDate = 28;
			}
		}
		return endDate;
	}
	public static boolean isLeapYear(int year) {
		boolean bissextile = false;
		// Gregorian rule: 400 is a leap year, 100 is not, and 8 is.
		if (year % 400 == 0
				|| ((year % 4 == 0) && (year % 100 != 0))) {
			bissextile = true;
		}
		
		return bissextile;
	}

}

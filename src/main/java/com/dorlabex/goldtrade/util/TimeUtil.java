/*
 * Date helpers that use the default time zone through Calendar, and conversions between Java epoch
 * milliseconds and a larger scaled value. toMisMillis and toGreenwichTime add 2208988800000 to the
 * epoch milliseconds and multiply by 1000. The two formatters reverse that and add eight hours
 * before printing in GMT. So a value from toMisMillis for epoch millisecond 0 prints with hour 08.
 */
package com.dorlabex.goldtrade.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	public static Date dateNow() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	public static int getNowTimestampSec() {
		return getUnixTimestampSec(dateNow());
	}

	public static long getUnixTimestampMillis(Date date) {
		long unixTimestampMillis = 0;
		if (date == null) {
			return unixTimestampMillis;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.MILLISECOND, 0);
		unixTimestampMillis = cal.getTimeInMillis();
		return unixTimestampMillis;
	}

	/**
	 * Dropping the milliseconds first and then dividing by 1000 gives whole seconds cast to int.
	 */
	public static int getUnixTimestampSec(Date date) {
		int unixTimestampSec = 0;
		if (date == null) {
			return unixTimestampSec;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.MILLISECOND, 0);
		unixTimestampSec = (int) (cal.getTimeInMillis() / 1000);
		return unixTimestampSec;

	}

	/**
	 * Zero or negative input returns an empty string. Otherwise the result is the wall-clock time
	 * at GMT+8, whatever the device's zone.
	 */
	public static String longTooDateStr(long time) {
		if (time < 1) {
			return "";
		}
		String strDate = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(timeZone);

		Date dt = new Date(time / 1000 - 2208988800000l + 8 * 3600000);
		strDate = sdf.format(dt);
		return strDate;
	}

	/**
	 * Uses the same reverse conversion as longTooDateStr but prints only year, month and day.
	 */
	public static String longToDateStr(long time) {
		if (time < 1) {
			return "";
		}
		String strDate = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(timeZone);

		Date dt = new Date(time / 1000 - 2208988800000l + 8 * 3600000);
		strDate = sdf.format(dt);
		return strDate;
	}

	/**
	 * Hour, minute and second are set to zero, but milliseconds keep their current value.
	 */
	public static Date getToday() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date today = cal.getTime();
		return today;
	}

	public static Date getYesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		Date yesterday = cal.getTime();
		return yesterday;
	}

	public static Date dateAfter(int day) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, day);
		Date after = cal.getTime();
		return after;
	}

	public static Date getYesterday(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	public static Date getTomorrow() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		Date tomorrow = cal.getTime();
		return tomorrow;
	}

	public static Date getTomorrow(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.add(Calendar.DATE, 1);
		return cal.getTime();
	}

	/**
	 * Parses the text in the default time zone, so it only round-trips through longTooDateStr when
	 * the default zone is UTC+8. Text in any other format throws ParseException.
	 */
	public static Long toGreenwichTime(String sdate) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dDate = df.parse(sdate);
		Calendar c = Calendar.getInstance();
		c.setTime(dDate);
		long targetTime = ((c.getTimeInMillis() + 2208988800000l) * 1000);
		return targetTime;
	}

	public static Long toMisMillis(Date dDate) {
		Calendar c = Calendar.getInstance();
		c.setTime(dDate);
		long targetTime = ((c.getTimeInMillis() + 2208988800000l) * 1000);
		return targetTime;
	}
}

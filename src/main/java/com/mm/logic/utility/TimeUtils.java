package com.mm.logic.utility;

import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the SDK's NET_TIME (local time, month 1-12) and Java times.
 */
public class TimeUtils {

	/**
	 * Parses the start of the text with the format (trailing text is ignored); null if it does
	 * not parse.
	 */
	public static NET_TIME String2NetTime(String time, String format) {
		if (time == null) {
			return null;
		}
		Date date = new SimpleDateFormat(format, Locale.US).parse(time, new ParsePosition(0));
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return Calendar2NetTime(calendar);
	}

	public static NET_TIME Calendar2NetTime(Calendar calendar) {
		NET_TIME time = new NET_TIME();
		time.dwYear = calendar.get(Calendar.YEAR);
		time.dwMonth = calendar.get(Calendar.MONTH) + 1;
		time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
		time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = calendar.get(Calendar.MINUTE);
		time.dwSecond = calendar.get(Calendar.SECOND);
		return time;
	}

	public static Calendar NetTimeToCalendar(NET_TIME time) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
		return calendar;
	}

	/**
	 * Seconds since the epoch.
	 */
	public static long NetTimeToSecode(NET_TIME time) {
		return NetTimeToCalendar(time).getTimeInMillis() / 1000;
	}

	public static Date NetTimeToData(NET_TIME time) {
		return NetTimeToCalendar(time).getTime();
	}

	/**
	 * Midnight (local) of the day of the time.
	 */
	public static Date NetTimeToDataEX(NET_TIME time) {
		Calendar calendar = NetTimeToCalendar(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Negative, 0 or positive as first is before, equal to or after second.
	 */
	public static int compareNetTime(NET_TIME first, NET_TIME second) {
		long diff = NetTimeToSecode(first) - NetTimeToSecode(second);
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}

	/**
	 * "HH:MM:SS-HH:MM:SS".
	 */
	public static String TimeSetionToString(CFG_TIME_SECTION section) {
		return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", section.nBeginHour, section.nBeginMin,
				section.nBeginSec, section.nEndHour, section.nEndMin, section.nEndSec);
	}

	/**
	 * Re-writes a time given in format as "yyyyMMddHHmmss"; "" if it does not parse.
	 */
	public static String getConStringByString(String time, String format) {
		try {
			Date date = new SimpleDateFormat(format, Locale.US).parse(time);
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}
}

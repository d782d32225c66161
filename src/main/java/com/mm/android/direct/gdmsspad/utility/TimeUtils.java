package com.mm.android.direct.gdmsspad.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and text conversions of the screens (local time).
 */
public class TimeUtils {

	public static String Date2String(Date date, String format) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/**
	 * null when the text does not match the format.
	 */
	public static Date string2Date(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * date moved by amount units of the Calendar field (e.g. Calendar.MINUTE, -10).
	 */
	public static Date addDate(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
}

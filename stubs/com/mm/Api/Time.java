// Stand-in for the player engine's time value (com.mm.Api.Time): a moment in whole seconds since
// the epoch, shown in the local time zone.
package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Time {
	private final long seconds;

	public Time(long seconds) {
		this.seconds = seconds;
	}

	public Time(Calendar calendar) {
		this.seconds = calendar.getTimeInMillis() / 1000;
	}

	public long toSeconds() {
		return seconds;
	}

	/** "HH:mm:ss" */
	public String toShortString() {
		return format("HH:mm:ss");
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
	}
}

package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common;

/**
 * A time of day as hour, minute and second.
 */
public class Time {
	public int hour;
	public int minute;
	public int second;

	public Time(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/**
	 * Seconds since midnight.
	 */
	public int toSeconds() {
		return hour * 3600 + minute * 60 + second;
	}
}

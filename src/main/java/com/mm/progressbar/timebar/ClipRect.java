package com.mm.progressbar.timebar;

/**
 * One recorded span on the time bar, in seconds from the bar's start date.
 */
public class ClipRect {
	public long start;
	public long end;

	public ClipRect(long start, long end) {
		this.start = start;
		this.end = end;
	}
}

package com.mm.buss.playack;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

/**
 * Time-bar state of one playback window, kept as the window's "winCell" flag: the found record
 * files, the day they start on, the current position (seconds from that start date), the bar
 * scale and the record type asked for.
 */
public class PlaybackWinCell {
	private List<NET_RECORDFILE_INFO> recordfiles;
	private Date startDate;
	private float curPos;
	private float mCurScale;
	private int recordType;

	public List<NET_RECORDFILE_INFO> getRecordfiles() {
		return recordfiles;
	}

	public void setRecordfiles(List<NET_RECORDFILE_INFO> recordfiles) {
		this.recordfiles = recordfiles;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public float getCurPos() {
		return curPos;
	}

	public void setCurPos(float curPos) {
		this.curPos = curPos;
	}

	public float getmCurScale() {
		return mCurScale;
	}

	public void setmCurScale(float mCurScale) {
		this.mCurScale = mCurScale;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
}

/*
 * Holds a start and end Time pair in public fields set by the constructor.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common;

public class SetTime {
	public Time startTime;
	public Time endTime;
	
	public SetTime(Time startTime, Time endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}

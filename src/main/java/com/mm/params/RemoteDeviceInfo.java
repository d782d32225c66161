package com.mm.params;

/**
 * A camera attached to a recorder: its type and its channel on the recorder.
 */
public class RemoteDeviceInfo {
	private String deviceType;
	private int uniqueChannel;

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setUniqueChannel(int uniqueChannel) {
		this.uniqueChannel = uniqueChannel;
	}
}

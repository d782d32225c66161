/*
 * Carries one push subscription: the device (by database id and uid), its channel, the alarm type
 * key, a push type and how long the subscription lasts. The six-argument constructor fills
 * everything except id, which stays 0 until setId is called.
 */
package com.mm.db;

/**
 * One row of the "pushs" table: an alarm type subscribed for a channel of a device.
 */
public class PushItem {

	private int id; //表唯一id
	private int channelId;
	private int deviceId;
	private String uid; //设备uid
	/**
	 * StringUtility.getAlarmStringByType turns such a key into its label and shows an unknown key
	 * as it is.
	 */
	private String type; //报警类型
	private int pushType;
	private long period; //订阅有效期，毫秒

	public PushItem() {

	}

	public PushItem(int channelId, int deviceId, String uid, String type, int pushType, long period) {
		this.channelId = channelId;
		this.deviceId = deviceId;
		this.uid = uid;
		this.type = type;
		this.pushType = pushType;
		this.period = period;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}
}

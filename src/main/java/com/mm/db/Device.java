/*
 * Holds one device's connection and stream settings as plain fields with getters and setters;
 * nothing is checked or derived here. StringUtility.deviceToJsonObject and jsonToDevice copy it
 * field by field to and from JSON, and being Serializable it can be deep-copied by
 * CloneUtils.clone.
 */
package com.mm.db;

import java.io.Serializable;

/**
 * One row of the "devices" table. DoorDevice extends it for type 1.
 */
public class Device implements Serializable {

	/**
	 * Kept fixed so a serialized copy, such as the one CloneUtils.clone makes, reads back while
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Not written by deviceToJsonObject, so a device read back by jsonToDevice has id 0.
	 */
	private int id; //表唯一id
	private int type; //0:监控设备;1:门口机
	private String ip;
	private String port; //端口号，只含数字
	private String userName;
	private String passWord; //明文密码，入库时加密
	private String deviceName;
	/**
	 * jsonToDevice uses 1 when the key is absent.
	 */
	private int channelCount;
	private String uid;
	/**
	 * jsonToDevice uses 1 for this and for playbackType when the key is absent.
	 */
	private int previewType; //预览码流类型
	private int playbackType; //回放码流类型
	/**
	 * jsonToDevice uses 3 (IP) when the key is absent.
	 */
	private int deviceType; //0、4:P2P;1、2:DDNS;3:IP
	private boolean isSupportPreview;
	/**
	 * Not part of the JSON export, so a deviceToJsonObject and jsonToDevice round trip resets it
	 * to false.
	 */
	private boolean hasVTO;

	public Device() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getPreviewType() {
		return previewType;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

	public int getPlaybackType() {
		return playbackType;
	}

	public void setPlaybackType(int playbackType) {
		this.playbackType = playbackType;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isSupportPreview() {
		return isSupportPreview;
	}

	public void setSupportPreview(boolean isSupportPreview) {
		this.isSupportPreview = isSupportPreview;
	}

	public boolean isHasVTO() {
		return hasVTO;
	}

	public void setHasVTO(boolean hasVTO) {
		this.hasVTO = hasVTO;
	}
}

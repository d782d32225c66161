package com.mm.android.direct.gdmsspad.deviceManager;

/**
 * A device found by the net search: shown name, serial number and IP (null when unknown).
 */
public class DeviceInfo {

	private String name;

	private String sn;

	private String ip;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}

// Stand-in for the name-solution component's DeviceLoginInfo: how to reach and log in to one app device.
package com.mm.Component.NameSolution;

public class DeviceLoginInfo {
	public String deviceID;
	public String user;
	public String passWord;
	/** Serial number, for P2P. */
	public String deviceSequence;
	/** Address or DDNS name. */
	public String domain;
	public int port;
	/** 0 P2P, 1 DDNS, 2 IP/domain. */
	public int LoginDeviceType;
	public String[] p2pServer;
}

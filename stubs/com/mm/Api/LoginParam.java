// Stand-in for the player engine's login parameters (com.mm.Api.LoginParam): how the engine logs in
// to the device of a camera. loginType 0 P2P (deviceSequence = serial), 1 DDNS, 2 IP (domain = address);
// deviceID is the app's device id as a number string.
package com.mm.Api;

public class LoginParam {
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	public int loginType;
	public String deviceSequence;
	public String domain;
	public String[] p2pServer;

	public String getDeviceID() {
		return deviceID;
	}
}

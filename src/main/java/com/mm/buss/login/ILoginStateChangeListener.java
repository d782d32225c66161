package com.mm.buss.login;

/**
 * Told by LoginModule when a logged-in device drops its connection, and before a device is
 * logged out. deviceID is the device's database id as text.
 */
public interface ILoginStateChangeListener {
	void onDisconnect(String ip, int port, String deviceID);

	void onBeforeLogout(String deviceID);
}

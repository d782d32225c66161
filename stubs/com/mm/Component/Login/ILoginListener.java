// Stand-in for the login component's ILoginListener: what the component tells the app about logins.
package com.mm.Component.Login;

public interface ILoginListener {
	/** A logged-in device dropped the connection; deviceId is the app's device id. */
	void onDisConnect(String ip, int port, String deviceId);

	/** First real login of a device id; false refuses the login with handle.errorCode. */
	boolean onDeviceRealLogin(LoginInfo info, LoginHandle handle, String ip);

	void onBeforeLogout(String deviceId);
}

// Stand-in for the login component's LoginHandle: one device login as the component hands it out.
package com.mm.Component.Login;

public class LoginHandle {
	/** SDK login handle, 0 = login failed (see errorCode). */
	public long handle;
	public int errorCode;
	/** Password tries the device still allows after a wrong password. */
	public int leftLogTimes;
	public int dvrType;
	public int channelNumber;
	public String deviceId;
}

// Stand-in for the login component's LoginInfo: which device a real login was made for.
package com.mm.Component.Login;

public class LoginInfo {
	public String deviceId;
}

/*
 * Keeps the client type in a static field that starts as Define.CLIENT_PHONE until setClientType
 * replaces it.
 */
package com.mm.logic;

/**
 * App logic deal class.
 * 
 */
public class Logic {

	private static int mClientType = Define.CLIENT_PHONE;

	public static void setClientType(int type) {
		mClientType = type;
	}

	public static int getClientType() {
		return mClientType;
	}
}

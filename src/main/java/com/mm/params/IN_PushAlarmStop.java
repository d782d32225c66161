package com.mm.params;

/**
 * Input of a push subscription cancel. The protocol version is 1 unless set.
 */
public class IN_PushAlarmStop {
	public String strRegisterID;
	public String strAppID;
	public int nProtocolVersion = 1;
}

package com.mm.params;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Input of a push subscription on a device: servers, app and device ids, validity and the alarm
 * types to push with their channels (type -> channels).
 */
public class IN_PushAlarm {
	public int nProtocolVersion;
	public int nAuthServerPort;
	public int nPushServerPort;
	public int nPushServerPortMain;
	public long nPeriodOfValidity;
	public String strRegisterId;
	public String strConfigName;
	public String strDeveloperEmail;
	public String strDeveloperPassword;
	public String strAuthServerAddress;
	public String strPushServerAddress;
	public String strPushServerAddressMain;
	public String strDevName;
	public String strDevID;
	public String strAppID;
	public String strNoAnsweredNumbers;
	public HashMap<String, ArrayList<Integer>> mapPushList;
}

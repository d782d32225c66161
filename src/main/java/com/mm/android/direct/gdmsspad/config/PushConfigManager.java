/*
 * Subscribes and unsubscribes a logged-in device for alarm push by serializing a request object to
 * bytes and sending it with INetSDK.TransmitInfoForWeb, with a 30*1024-byte reply buffer and a
 * wait of 10000. startPushAlarm picks the request format from inParam.nProtocolVersion, while
 * stopPushAlarm sends a delete request carrying only the register id. In both, the reply buffer
 * goes to F6CommonResponse.Deserialize, which only logs it, and the returned boolean depends
 * solely on the SDK call. One lazily created instance is shared.
 */
package com.mm.android.direct.gdmsspad.config;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.param.IN_PushAlarm;
import com.mm.android.direct.gdmsspad.param.IN_PushAlarmStop;
import com.mm.android.direct.gdmsspad.push.PushDelRequest;
import com.mm.android.direct.gdmsspad.push.PushSetRequest;
import com.mm.android.direct.gdmsspad.push.PushSetRequestCfg;

public class PushConfigManager {
	private static PushConfigManager pushConfigManager;
	
	public static PushConfigManager instance() {
		if (pushConfigManager == null) {
			pushConfigManager = new PushConfigManager();
		}
		return pushConfigManager;
	}
	
	/**
	 * Version 1 builds a PushSetRequest; version 2 builds a PushSetRequestCfg, which also carries
	 * the config name, app ID and no-answered numbers. Any other version sends nothing, leaves
	 * bRet false and ends in the failure branch.
	 */
	public boolean startPushAlarm(long hLoginID, IN_PushAlarm inParam) 
	{
		boolean bRet = false;
		
		F6CommonResponse pushSetRep = new F6CommonResponse();
		
		byte[] szInBuffer;
		// Allocated before the branch, so Deserialize gets a zero-filled 30720-byte buffer even
		// when nothing was sent.
		byte[] szOutBuffer = new byte[30*1024];
		
		if(inParam.nProtocolVersion == 1){
			PushSetRequest pushSetReqPDU = new PushSetRequest();
			pushSetReqPDU.m_registerId = inParam.strRegisterId;
			pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
			pushSetReqPDU.m_email = inParam.strDeveloperEmail;
			pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
			pushSetReqPDU.m_pushList = inParam.mapPushList;
			pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
			pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
			pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
			pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
			pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
			pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
			pushSetReqPDU.m_strDevName = inParam.strDevName;
			pushSetReqPDU.m_strDevID = inParam.strDevID;
			
			szInBuffer = pushSetReqPDU.Serialize();
			
			bRet = INetSDK.TransmitInfoForWeb(hLoginID, szInBuffer, szOutBuffer, 10000);
			
		} else if(inParam.nProtocolVersion == 2){
			PushSetRequestCfg pushSetReqPDU = new PushSetRequestCfg();
			
			pushSetReqPDU.m_configNmae = inParam.strConfigName;
			pushSetReqPDU.m_registerId = inParam.strRegisterId;
			pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
			pushSetReqPDU.m_email = inParam.strDeveloperEmail;
			pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
			
			pushSetReqPDU.m_pushList = inParam.mapPushList;
			
			pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
			pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
			
			pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
			pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
			pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
			pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
			
			pushSetReqPDU.m_strDevName = inParam.strDevName;
			pushSetReqPDU.m_strDevID = inParam.strDevID;
			
			pushSetReqPDU.m_strAPPID = inParam.strAppID;
			pushSetReqPDU.m_strNoAnsweredNumbers = inParam.strNoAnsweredNumbers;
			
			szInBuffer = pushSetReqPDU.Serialize();
			
			bRet = INetSDK.TransmitInfoForWeb(hLoginID, szInBuffer, szOutBuffer, 10000);
		}
		
		// Runs whether or not the send succeeded, and its return value is ignored.
		pushSetRep.Deserialize(szOutBuffer);
		
		if (bRet) {
			return true;
		} else {
			// Keeps only the low 16 bits of the SDK error, e.g. 0x80000007 & 0xffff = 7, before
			// logging it under tag "push".
			int err = INetSDK.GetLastError() & 0xffff;
			LogHelper.d("push", "订阅失败，错误码：" + err, null);
			return false;
		}
		
	}

	public boolean stopPushAlarm(long hLoginID, IN_PushAlarmStop inParam) 
	{
		boolean bRet = false;
		
		F6CommonResponse pushDelRes = new F6CommonResponse();
		
		PushDelRequest pushDelReq = new PushDelRequest();
		byte[] szInBuffer;
		byte[] szBuffer = new byte[30*1024];
		
		pushDelReq.m_strRegisterId = inParam.strRegisterID;
		
		szInBuffer = pushDelReq.Serialize();
		// Same wait of 10000 as the subscribe call; only the register id identifies what to
		// remove.
		bRet = INetSDK.TransmitInfoForWeb(hLoginID, szInBuffer, szBuffer, 10000);
		
		// The reply is only logged; the result below comes from bRet alone.
		pushDelRes.Deserialize(szBuffer);
		
		if(bRet) {
			return true;
		} else {
			return false;
		}
	}


}

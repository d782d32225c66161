/*
 * Reads the network alarm configuration of one device channel into an object the caller supplies,
 * using the common config service. Returns 0 on success or an error code otherwise.
 */
package com.mm.buss.alarmnet;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class AlarmNetServer {

	private static class Holder {
		private static final AlarmNetServer instance = new AlarmNetServer();
	}

	public static AlarmNetServer instance() {
		return Holder.instance;
	}
	
	private AlarmNetServer() {
	}
	
	public int getAlarmInfo(CFG_NETALARMIN_INFO alarmInfo, Device device, int nChannel) {
		int nRet = 0; 
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		// A handle of 0 means login failed. Its error code is returned, and neither the config
		// read nor the release happens.
		if(0 == loginHandle.handle) {
			nRet = loginHandle.errorCode;
		} else {
			IN_GetNewDevConfig inparam = new IN_GetNewDevConfig();
			inparam.nStrCommand = "NetAlarm";
			inparam.nChannelID = nChannel;
			
			OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
			outParam.outData = alarmInfo;
			
			boolean bRet = CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, inparam, outParam);
			// The handle is released before the result is checked, so it is freed when the read
			// fails as well.
			LoginManager.instance().release(String.valueOf(device.getId()));
			if (!bRet) {
				nRet = outParam.nErrorCode;
			}
		}
		return nRet;
	}
}

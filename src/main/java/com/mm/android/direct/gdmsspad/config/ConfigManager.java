/*
 * Wraps INetSDK device-configuration calls for a logged-in device handle, turning each native
 * call's result into a boolean and, on failure, writing an error code into the caller's output
 * object. getDevConfig reads a config by numeric command straight into outParams.outData.
 * getNewDevConfig reads text into a 30*1024-char buffer and then parses it into outParams.outData,
 * and setNewDevConfig packs an object into such a buffer before sending it. One lazily created
 * instance is shared, and every SDK call gets the same wait value.
 */
package com.mm.android.direct.gdmsspad.config;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmsspad.param.IN_GetDevConfig;
import com.mm.android.direct.gdmsspad.param.IN_GetNewDevConfig;
import com.mm.android.direct.gdmsspad.param.IN_SetNewDevConfig;
import com.mm.android.direct.gdmsspad.param.OUT_GetDevConfig;
import com.mm.android.direct.gdmsspad.param.OUT_GetNewDevConfig;
import com.mm.android.direct.gdmsspad.param.OUT_SetNewDevConfig;

@SuppressLint("UseValueOf")
public class ConfigManager {
	/**
	 * 5 * 1000 = 5000, passed as the wait argument of every SDK call in this class.
	 */
	private static final int mWaitTime = 5 * 1000;
	private static ConfigManager mConfigManager;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ConfigManager instance() {
		if (mConfigManager == null) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager;
	}
	public boolean getDevConfig(long loginHandle, IN_GetDevConfig inParams, OUT_GetDevConfig outParams) {
		boolean state = true;
		Integer error = new Integer(0);
		// On failure the error holder handed to the SDK is copied into nErrorCode; on success
		// nErrorCode keeps whatever value it had.
		if (!INetSDK.GetDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, outParams.outData, error, mWaitTime)) {
			outParams.nErrorCode = error;
			state = false;
		}
		return state;
	}

	public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig inParams, OUT_GetNewDevConfig outParams) {
		boolean state = true;
		Integer error = new Integer(0);

		char[] szBuffer = new char[30*1024];
		// The buffer and its length (30720 chars) are passed together so the SDK knows the
		// capacity it may fill.
		if (!INetSDK.GetNewDevConfig(loginHandle, inParams.nStrCommand, inParams.nChannelID, szBuffer, 30*1024, error, mWaitTime)) {
			// Unlike getDevConfig, this failure code comes from GetLastError, not the error
			// holder.
			outParams.nErrorCode = INetSDK.GetLastError();
			state = false;
		} else {
			// Parsing runs only after a successful fetch; -1 marks a parse failure as opposed to a
			// transfer failure.
			if (!INetSDK.ParseData(inParams.nStrCommand, szBuffer, outParams.outData, null)) {
				outParams.nErrorCode = -1;
				state = false;
			}
		}
		
		return state;
	}
	
	public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig inParams, OUT_SetNewDevConfig outParams){
		boolean state = true;
		Integer error = new Integer(0);
		Integer restart = new Integer(0);
		char[] szBuffer = new char[30*1024];
		// If packing fails, the GetLastError code is stored and no request is sent to the device.
		boolean res = INetSDK.PacketData(inParams.nCommand, inParams.nCommandObject, szBuffer, 30*1024);
		if (!res) {
			outParams.nErrorCode = INetSDK.GetLastError();
			state = false;
		} else {
			// The restart holder is passed to the SDK, but its value is not read here.
			res = INetSDK.SetNewDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, szBuffer, 30*1024, error, restart,  mWaitTime);
			if (!res) {
				outParams.nErrorCode = error;
				state = false;
			}
		}
		return state;
	}
}

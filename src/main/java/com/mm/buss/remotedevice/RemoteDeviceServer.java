/*
 * Makes single device calls with a login handle from LoginModule, returning 0 on success or an
 * error code. Both methods follow the same order: get the handle and return its own errorCode if
 * it is 0; otherwise make the call, release the login by device id and read INetSDK.GetLastError
 * if the call failed.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_MATRIX_GET_CAMERAS;
import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class RemoteDeviceServer {
	private static RemoteDeviceServer mServer;
	
	private RemoteDeviceServer() {
	}
	
	public static RemoteDeviceServer instance() {
		if (mServer == null) {
			mServer = new RemoteDeviceServer();
		}
		
		return mServer;
	}
	
	public int transmitInfoForWeb(Device device, byte[] inBuffer, byte[] oBuffer) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		long handle = loginHandle.handle;
		int retError = 0;
		// A zero handle means no usable login, so its errorCode is returned and nothing is
		// released.
		if (handle == 0) {
			retError = loginHandle.errorCode;
		} else {
			boolean ret = INetSDK.TransmitInfoForWeb(handle, inBuffer, oBuffer, 5000);
			// The login is released right after the call, whether or not it succeeded, so the
			// handle is not kept past this method.
			LoginManager.instance().release(String.valueOf(device.getId()));
			if (!ret) {
				retError = INetSDK.GetLastError();
			}
		}
		
		return retError;
	}
	
	public int getCameras(Device device, SDK_OUT_MATRIX_GET_CAMERAS camerasOut) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		long handle = loginHandle.handle;
		int retError = 0;
		if (handle == 0) {
			retError = loginHandle.errorCode;
		} else {
			SDK_IN_MATRIX_GET_CAMERAS stCamerasIn = new SDK_IN_MATRIX_GET_CAMERAS();
			// camerasOut is filled in place; RemoteDeviceModule reads nRetCameraCount from it to
			// decide whether to retry with a larger buffer.
			boolean ret = INetSDK.MatrixGetCameras(handle, stCamerasIn, camerasOut, 5000);
			LoginManager.instance().release(String.valueOf(device.getId()));
			
			if (!ret) {
				retError = INetSDK.GetLastError();
			}
		}
		
		return retError;
	}
}

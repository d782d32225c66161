/*
 * Lists the remote devices attached to a device in two ways. getDeviceInfoAll sends a JSON request
 * through RemoteDeviceServer.transmitInfoForWeb and pulls each entry's DeviceType. getCameras runs
 * a matrix camera query and builds RemoteDeviceInfo objects from device type and unique channel.
 * Both append to a list the caller passes in and return the server's error code rather than
 * throwing.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.RemoteDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDeviceModule {
	private static RemoteDeviceModule mModule;
	
	private RemoteDeviceModule() {
	}

	public static RemoteDeviceModule instance() {
		if (mModule == null) {
			mModule = new RemoteDeviceModule();
		}
		return mModule;
	}
	
	
	public int getDeviceInfoAll(Device device,  List<String> deviceType) {
		JSONObject contentObj = new JSONObject();
		byte[] inBuffer = null;
		try {
			contentObj.put("method", 
					"RemoteDeviceManager.getDeviceInfoAll");
			// params is sent as the string "null", not as a JSON null.
			contentObj.put("params", "null");
			// If building the request throws, inBuffer stays null and is still passed to the
			// server call.
			inBuffer = contentObj.toString().getBytes("utf-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final int bufferSize = 10240;
		byte[] outBuffer = new byte[bufferSize];
		int ret = RemoteDeviceServer.instance().transmitInfoForWeb(device, inBuffer, outBuffer);
		// The reply is parsed only when the server returns 0; on a JSONException the types added
		// so far stay in the list and 0 is still returned.
		if (ret == 0) {
			String jsonString = StringUtility.byteArray2String(outBuffer);
			
			try {
				JSONObject json = new JSONObject(jsonString);
				if (json != null) {
					JSONObject paramsObject = json.getJSONObject("params");
					if (paramsObject != null) {
						JSONArray infoJsonArray = 
								paramsObject.getJSONArray("infos");
						if (infoJsonArray != null) {
							int len = infoJsonArray.length();
							for (int i = 0; i < len; i++) {
								JSONObject infoObj = (JSONObject) infoJsonArray.get(i);
								// getString throws on a missing DeviceType, which ends the loop
								// while earlier entries stay in the list.
								String m_deviceType = infoObj.getString("DeviceType");
								deviceType.add(m_deviceType);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public int getCameras(Device device, List<RemoteDeviceInfo> deviceInfos) {
		SDK_OUT_MATRIX_GET_CAMERAS camerasOut = new SDK_OUT_MATRIX_GET_CAMERAS(256);
		int ret = RemoteDeviceServer.instance().getCameras(device, camerasOut);
		if (ret == 0) {
			// If the device reports more cameras than the buffer holds, the query is repeated with
			// room for the reported count; for example, 300 reported against 256 leads to a second
			// call sized for 300.
			if (camerasOut.nRetCameraCount > camerasOut.nMaxCameraCount) {
				camerasOut = new SDK_OUT_MATRIX_GET_CAMERAS(camerasOut.nRetCameraCount);
				ret = RemoteDeviceServer.instance().getCameras(device, camerasOut);
				if (ret != 0) return ret;
			}
			// The count is clamped to capacity again in case the second reply reports still more,
			// so the loop reads at most nMaxCameraCount entries.
			int nCount = camerasOut.nRetCameraCount > camerasOut.nMaxCameraCount ? 
					camerasOut.nMaxCameraCount : camerasOut.nRetCameraCount;
			for (int i = 0; i < nCount; i++) {
				RemoteDeviceInfo remoteDeviceInfo = new RemoteDeviceInfo();
				String devType = StringUtility.byteArray2String(camerasOut.pstuCameras[i].stuRemoteDevice.szDevType);
				int uniqueChannel = camerasOut.pstuCameras[i].nUniqueChannel;
				remoteDeviceInfo.setDeviceType(devType);
				remoteDeviceInfo.setUniqueChannel(uniqueChannel);
				deviceInfos.add(remoteDeviceInfo);
			}
		}
		
		return ret;
	}
}

// Stand-in for the cloud component (com.mm.easy4IpApi.Easy4IpComponentApi, native). There is no cloud
// service here and the network is never reached, so every cloud request answers as an unreachable
// cloud does: {"Success":false,"ErrorCode":"-1"}.
package com.mm.easy4IpApi;

import org.json.JSONException;
import org.json.JSONObject;

public class Easy4IpComponentApi {
	private static final String ERROR_UNREACHABLE = "-1";
	private static Easy4IpComponentApi sInstance;

	private String mServer;
	private boolean mUseSSL;

	public static synchronized Easy4IpComponentApi instance() {
		if (sInstance == null) {
			sInstance = new Easy4IpComponentApi();
		}
		return sInstance;
	}

	/** serverInfo: {"dhsAddr":host,"dhsPort":port} */
	public synchronized void InitEasy4IpSDK(String serverInfo) {
		mServer = serverInfo;
	}

	public synchronized void SetUseSSL(boolean useSSL) {
		mUseSSL = useSSL;
	}

	/** Asks the cloud to reset a device password by the scanned security code. */
	public String ResetSecurityCode(String code, String key, int type, int clientType, String guid, boolean encrypt) {
		JSONObject result = new JSONObject();
		try {
			result.put("Success", false);
			result.put("ErrorCode", ERROR_UNREACHABLE);
		} catch (JSONException e) {
			// put with a plain key and value does not fail
		}
		return result.toString();
	}
}

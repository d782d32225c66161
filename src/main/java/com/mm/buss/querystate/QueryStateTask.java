/*
 * Checks in the background whether a door device's access-control capabilities report exactly two
 * groups, and passes the yes/no answer to a listener. doInBackground gets the device's login
 * handle, sends the "accessControlManager.getCaps" query, parses the reply into
 * CFG_CAP_ACCESSCONTROL and compares the group count. onPostExecute runs on the UI thread and
 * forwards that Boolean.
 */
package com.mm.buss.querystate;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ACCESSCONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

public class QueryStateTask extends AsyncTask<String, Boolean, Boolean> {
	public interface OnQueryStateResultListener {
		void onQueryStateResult(boolean result);
	}

	private OnQueryStateResultListener mListener;
	private DoorDevice mDevice;

	public QueryStateTask(DoorDevice device, OnQueryStateResultListener listener) {
		mListener = listener;
		mDevice = device;
	}

	@SuppressLint("UseValueOf")
	@Override
	protected Boolean doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
		
		CFG_CAP_ACCESSCONTROL accessCtr = new CFG_CAP_ACCESSCONTROL();
		String szConmmand = "accessControlManager.getCaps";
		char[] szOutBuffer = new char[10240];
		Integer stError = new Integer(0);
		boolean bRet = false;
		// A refused query, a failed parse and a group count other than 2 all end as false, so
		// callers cannot tell an error from a negative answer.
		if (INetSDK.QueryNewSystemInfo(loginHandle.handle, szConmmand, 0, szOutBuffer, stError, 5000)) {
			bRet = INetSDK.ParseData(szConmmand, szOutBuffer, accessCtr, null);
		} else return false;
		if (bRet && accessCtr.nAccessControlGroups == 2) {
			// 是门禁设备
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.onQueryStateResult(result);
		}
	}
}

/*
 * AsyncTask that finds out two things about a device: how many alarm inputs it has and whether it
 * has a flash light. doInBackground logs in and returns the login error if the handle is 0. It
 * then runs both queries through CommonConfigServer. A failed query leaves its default in place
 * instead of failing the task, so the result code is 0 whenever login succeeds. onPostExecute
 * releases the login by device id and passes the code and both values to the listener.
 */
package com.mm.buss.alarmmotion;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;

public class QueryAlarmCapsTask extends AsyncTask<String, Integer, Integer> {
	private OnQueryAlarmCapsResultListener mListener;
	private Device mLoginDevice;
	/**
	 * These defaults of 0 inputs and no flash are what the listener sees when login or the
	 * matching query fails.
	 */
	private int mAlarmInCount = 0;
	private boolean mHasFlash = false;

	public QueryAlarmCapsTask(Device loginDevice, OnQueryAlarmCapsResultListener listener) {
		this.mLoginDevice = loginDevice;
		this.mListener = listener;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnQueryAlarmCapsResultListener {
        void OnQueryAlarmCapsResult(int error, int alarmInCount, boolean hasFlash);
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = loginHandle.handle;
		if (loginId == 0) {
			return loginHandle.errorCode;
		}

        IN_QueryIOControlState inQueryIOControlState = new IN_QueryIOControlState();
        // 1: 报警输入
        inQueryIOControlState.nEmType = 1;
        inQueryIOControlState.objects = null;

        OUT_QueryIOControl outQueryIOControl = new OUT_QueryIOControl();
        if (CommonConfigServer.instance().queryIOStatus(loginId, inQueryIOControlState, outQueryIOControl)) {
            mAlarmInCount = outQueryIOControl.nIOCount;
        } else {
            mAlarmInCount = 0;
        }

        // Channel 0 is used because this is a device-wide capability query, not a per-channel
        // config.
        IN_GetNewDevConfig inSystemInfo = new IN_GetNewDevConfig();
        inSystemInfo.nChannelID = 0;
        inSystemInfo.nStrCommand = "alarm.getAlarmCaps";
        OUT_GetNewDevConfig outSystemInfo = new OUT_GetNewDevConfig();
        outSystemInfo.outData = new CFG_CAP_ALARM_INFO();
        if (CommonConfigServer.instance().queryNewSystemInfo(loginId, inSystemInfo, outSystemInfo)) {
            mHasFlash = ((CFG_CAP_ALARM_INFO) outSystemInfo.outData).bFlashLight;
        }

		return 0;
	}

	@Override
	protected void onPostExecute(Integer error) {
		// This runs on the main thread after doInBackground, and it runs even when login failed
		// there.
		LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
		if (mListener != null) {
			mListener.OnQueryAlarmCapsResult(error, mAlarmInCount, mHasFlash);
		}
	}
}

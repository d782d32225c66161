/*
 * Task that gathers a channel's motion alarm configuration together with the device's alarm input
 * and output counts for a listener. doTask stores the handle it receives and runs two INetSDK
 * state queries in order, input first and then output. It stops with INetSDK's last error on the
 * first failure, so the config is fetched through AlarmMotionServer only after both succeed.
 * onPostExecute delivers the error code, handle, both counts and config object to the listener if
 * one is set.
 */
package com.mm.buss.alarmmotion;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 获取动检报警配置
 * 
 */
@SuppressLint("UseValueOf")
public class GetAlarmMotionInfoTask extends BaseTask {
	private OnGetAlarmInfoResultListener mListener;
	private int mChannelNum;
	private LoginHandle mLoginHandle;
	private CFG_ALARMIN_INFO mAlarmInfo;
	private Integer mAlarmInCount;
	private Integer mAlarmOutCount;

	public GetAlarmMotionInfoTask(Device loginDevice, int channelNum, OnGetAlarmInfoResultListener listener) {
		this.mLoginDevice = loginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
		// New output objects for every task; the listener later receives exactly these instances.
		this.mAlarmInfo = new CFG_ALARMIN_INFO();
		this.mAlarmInCount = new Integer(0);
		this.mAlarmOutCount = new Integer(0);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnGetAlarmInfoResultListener {
		public void OnGetGetAlarmInfoResult(int error, LoginHandle loginHandle, Integer alarmInCount,
                                            Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo);
	}

    @Override
    protected void onPostExecute(Integer error) {
        if (mListener != null) {
            mListener.OnGetGetAlarmInfoResult(error, mLoginHandle, mAlarmInCount, mAlarmOutCount, mAlarmInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // 获取登陆句柄
        mLoginHandle = loginHandle;

        // 1: 报警输入
        boolean bSuccess = INetSDK.QueryIOControlState(loginHandle.handle, 1, null,
                mAlarmInCount, 5000);
        if (!bSuccess) {
            return INetSDK.GetLastError();
        }

        // 2: 报警输出
        bSuccess = INetSDK.QueryIOControlState(loginHandle.handle, 2, null, mAlarmOutCount,
                5000);
        if (!bSuccess) {
            return INetSDK.GetLastError();
        }

        // The server performs its own login for mLoginDevice and returns 0 on success or an error
        // code.
        return AlarmMotionServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
    }
}

/*
 * Task that collects a channel's external alarm configuration along with its alarm input and
 * output counts and hands them to a listener. doTask keeps the handle, then queries the input
 * state and then the output state through INetSDK. If either query fails, it returns INetSDK's
 * last error at once. Only when both succeed does it have AlarmIpcOutsideServer fill mAlarmInfo.
 * onPostExecute passes the error code, the stored handle, both counts and the config object to the
 * listener if one is set.
 */
package com.mm.buss.alarmipcoutside;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 获取外部报警配置
 * 
 */
@SuppressLint("UseValueOf")
public class GetAlarmIpcOutsideTask extends BaseTask {
	private OnGetAlarmIpcOutsideResultListener mListener;
	private int mChannelNum;
	private LoginHandle mLoginHandle;
	private CFG_EXALARMINPUT_INFO mAlarmInfo;
	private Integer mAlarmInCount;
	private Integer mAlarmOutCount;

	public GetAlarmIpcOutsideTask(Device loginDevice, int channelNum, OnGetAlarmIpcOutsideResultListener listener) {
		this.mLoginDevice = loginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
		// Each task creates its own output objects, and these same instances go to the listener,
		// so results of concurrent tasks stay apart.
		this.mAlarmInfo = new CFG_EXALARMINPUT_INFO();
		this.mAlarmInCount = new Integer(0);
		this.mAlarmOutCount = new Integer(0);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnGetAlarmIpcOutsideResultListener {
		public void OnGetAlarmIpcOutsideResult(int error, LoginHandle loginHandle, Integer alarmInCount,
                                               Integer alarmOutCount, CFG_EXALARMINPUT_INFO alarmInfo);
	}

    @Override
    protected void onPostExecute(Integer error) {
        if (mListener != null) {
            mListener.OnGetAlarmIpcOutsideResult(error, mLoginHandle, mAlarmInCount, mAlarmOutCount, mAlarmInfo);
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

        // The server logs in on its own for mLoginDevice instead of using loginHandle, and it
        // returns 0 on success.
        return AlarmIpcOutsideServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
	}
}

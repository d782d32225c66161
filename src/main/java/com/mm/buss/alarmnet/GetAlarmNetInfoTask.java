/*
 * Background task that collects the alarm input count, the alarm output count and the network
 * alarm configuration of a device channel. On completion it hands all three, with the login
 * handle, to its listener. The steps run in order and stop at the first failure, whose error code
 * becomes the result.
 */
package com.mm.buss.alarmnet;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class GetAlarmNetInfoTask extends BaseTask {
	private int mChannelNum;
	private CFG_NETALARMIN_INFO mAlarmInfo;
	private Integer mAlarmInCount;
	private Integer mAlarmOutCount;
	private OnGetAlarmNetInfoResultListener mListener;
	private LoginHandle mLoginHandle;
	
	public interface  OnGetAlarmNetInfoResultListener {
		public void  OnGetAlarmNetInfoResult(int nErrorCode, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NETALARMIN_INFO alarmInfo);
	}
	
	public GetAlarmNetInfoTask(Device device, int nChannel, OnGetAlarmNetInfoResultListener listener) {
		super();
		this.mLoginDevice = device;
		this.mChannelNum= nChannel;
		this.mListener = listener;
		this.mAlarmInfo = new CFG_NETALARMIN_INFO();
		// new Integer gives each task its own boxed objects rather than the possibly shared cached
		// ones from Integer.valueOf. The annotation silences the lint warning about this.
		mAlarmInCount = new Integer(0);
		mAlarmOutCount = new Integer(0);
	}
	
	protected void onPostExecute(Integer integer) {
		if(null != mListener) {
			mListener.OnGetAlarmNetInfoResult(integer, mLoginHandle, mAlarmInCount, mAlarmOutCount, mAlarmInfo);
		}
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... strings) {
		mLoginHandle = loginHandle; 
		int nRet;
		//获取报警输入数
		boolean bRet = INetSDK.QueryIOControlState(loginHandle.handle, 1, null, mAlarmInCount, 5000);
		if (!bRet) {
			nRet = INetSDK.GetLastError();
		} else {
			//获取报警输出数
			bRet = INetSDK.QueryIOControlState(loginHandle.handle, 2, null, mAlarmOutCount, 5000);
			if (!bRet) {
				nRet = INetSDK.GetLastError();
			} else {
				// Reached only when both count queries succeed. The server call fills mAlarmInfo
				// and returns 0 or its error code.
				nRet = AlarmNetServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
			}
		}
		return nRet;
	}
}

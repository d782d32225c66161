/*
 * Background task that reads the state of every alarm output on a device. It reports the error
 * code, the device id and the filled array to its listener.
 */
package com.mm.buss.alarmout;

import android.annotation.SuppressLint;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class QueryAlarmOutStateTask extends BaseTask{
	private OnQueryAlarmOutStateListener mListener;
	private ALARM_CONTROL[] mAlarmCtrol;
	
	public QueryAlarmOutStateTask(Device loginDevice, OnQueryAlarmOutStateListener listener) {
		super();
		this.mLoginDevice = loginDevice;
		this.mListener = listener;
	}
	
	public interface OnQueryAlarmOutStateListener {
		public void onQueryResult(int nErrorCode, final int infoId, ALARM_CONTROL[] alarmCtrol);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// mAlarmCtrol stays null when the first query fails, so the error code has to be checked
		// before the array is used.
		if(null != mListener) 
			mListener.onQueryResult(result, mLoginDevice.getId(), mAlarmCtrol);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... strings) {
		Integer IOCount = new Integer(0);
		//获取报警输出状态数
		boolean nRet = INetSDK.QueryIOControlState(loginHandle.handle, 2, null, IOCount, 5000);
		if (!nRet) {
			return INetSDK.GetLastError();
		} else {
			// Each slot gets its own ALARM_CONTROL so the second query has objects to fill. A
			// count of 0 yields an empty array.
			mAlarmCtrol = new ALARM_CONTROL[IOCount];
			for (int i = 0; i < mAlarmCtrol.length; i++) {
				mAlarmCtrol[i] = new ALARM_CONTROL();
			}
			nRet = INetSDK.QueryIOControlState(loginHandle.handle, 2, mAlarmCtrol, IOCount, 5000);
			if (!nRet) {
				return INetSDK.GetLastError();
			} else {
				return 0;
			}
		}
	}
}

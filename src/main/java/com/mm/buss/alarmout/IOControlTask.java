/*
 * Background task that applies an array of alarm control entries to a device in one SDK call. It
 * reports 0 or the SDK's last error to its listener, together with the same array it was given.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class IOControlTask extends BaseTask{

	private IOControlListener mListener;
	private ALARM_CONTROL[] mAlarmCtrol;
	
	public IOControlTask(Device loginDevice, ALARM_CONTROL[] alarmControls, IOControlListener listener) {
		super();
		this.mLoginDevice = loginDevice;
		this.mAlarmCtrol = alarmControls;
		this.mListener = listener;
	}
	
	public interface IOControlListener {
		public void onControlListener(int nErrorCode, ALARM_CONTROL[] alarmCtrol);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(null != mListener)
			mListener.onControlListener(result, mAlarmCtrol);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... strings) {
		// Uses the same control type, 2, that QueryAlarmOutStateTask queries.
		boolean nRet = INetSDK.IOControl(loginHandle.handle, 2, mAlarmCtrol);
		if (!nRet) {
			return INetSDK.GetLastError();
		} else {
			return 0;
		}
	}
}

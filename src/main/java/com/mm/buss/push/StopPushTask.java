/*
 * Runs a push-alarm stop request through BaseTask. doTask passes the login handle and the stored
 * IN_PushAlarmStop to PushConfigServer.stopPushAlarm, and onPostExecute reports the integer result
 * to the listener when it is not null.
 */
package com.mm.buss.push;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarmStop;

public class StopPushTask extends BaseTask{
	private OnStopPushResultListener mListener;
	private IN_PushAlarmStop mInStopPushAlarm;
	
	/**
	 * Stores the device in the inherited mLoginDevice field.
	 */
	public StopPushTask(Device device, IN_PushAlarmStop inParam,OnStopPushResultListener listener) {
		this.mLoginDevice = device;
		this.mInStopPushAlarm = inParam;
		this.mListener = listener;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnStopPushResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		return PushConfigServer.instance().stopPushAlarm(loginHandle.handle, mInStopPushAlarm);
	}
	
	public interface OnStopPushResultListener {
		void OnStopPushResult(int isSuc);
	}

}

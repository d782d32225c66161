/*
 * Runs a push-alarm start request through BaseTask. doTask calls PushConfigServer with the login
 * handle and the stored IN_PushAlarm, and onPostExecute hands the integer result to the listener
 * if one was given.
 */
package com.mm.buss.push;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarm;

public class StartPushTask extends BaseTask{
	private OnStartPushResultListener mListener;
	private IN_PushAlarm mInPushAlarm;
	
	/**
	 * The device goes into the inherited mLoginDevice field.
	 */
	public StartPushTask(Device device, IN_PushAlarm inParam,OnStartPushResultListener listener) {
		this.mLoginDevice = device;
		this.mInPushAlarm = inParam;
		this.mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnStartPushResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		return PushConfigServer.instance().startPushAlarm(loginHandle.handle, mInPushAlarm);
	}
	
	public interface OnStartPushResultListener {
		void OnStartPushResult(int isSuc);
	}

}

/*
 * Task that reads a channel's "Alarm" configuration and reports it. doTask delegates to
 * AlarmMotionServer, which logs in by itself and does not use the handle passed to doTask.
 * onPostExecute hands the resulting error code and the filled config object to the listener if one
 * is set.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 获取动检报警配置
 * 
 */
public class GetAlarmInfoTask extends BaseTask {
	private OnGetAlarmInfoListener mListener;
	private int mChannelNum;
	private CFG_ALARMIN_INFO mAlarmInfo;

	public GetAlarmInfoTask(Device loginDevice, int channelNum, OnGetAlarmInfoListener listener) {
		this.mLoginDevice = loginDevice;
		this.mListener = listener;
		this.mChannelNum = channelNum;
		this.mAlarmInfo = new CFG_ALARMIN_INFO();
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnGetAlarmInfoListener {
		public void onGetAlarmInfoResult(int error, CFG_ALARMIN_INFO alarmInfo);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return AlarmMotionServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (null != mListener) {
			mListener.onGetAlarmInfoResult(error, mAlarmInfo);
		}
	}
}

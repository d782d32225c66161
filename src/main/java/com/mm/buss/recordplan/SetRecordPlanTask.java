/*
 * Writes a caller-supplied record plan to one channel of a device and reports the int result code
 * to a listener. doTask passes the stored handle, channel and plan to
 * RecordPlanServer.setRecordPlanConfig, and onPostExecute forwards the code, where 0 means
 * success.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetRecordPlanTask extends BaseTask {
	public interface OnSetRecordPlanResultListener {
		void OnSetMotionDetectResult(int result);
	}

	private OnSetRecordPlanResultListener mListener;
	private int mChannelNum;
	private CFG_RECORD_INFO mRecordInfo;

	public SetRecordPlanTask(Device device, int channelNum,
			CFG_RECORD_INFO recordInfo, OnSetRecordPlanResultListener listener) {
		mLoginDevice = device;
		mChannelNum = channelNum;
		// Stored by reference, so changes the caller makes before the task runs are what gets
		// sent.
		mRecordInfo = recordInfo;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnSetMotionDetectResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return RecordPlanServer.instance().setRecordPlanConfig(
				loginHandle.handle, mChannelNum, mRecordInfo);
	}

}

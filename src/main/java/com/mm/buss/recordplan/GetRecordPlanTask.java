/*
 * Reads one channel's record plan from a device and reports it to a listener. doTask fills
 * mRecordInfo through RecordPlanServer and returns its int code, and onPostExecute passes that
 * code together with the same object.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetRecordPlanTask extends BaseTask {
	public interface OnGetRecordPlanResultListener {
		void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordInfo);
	}

	private OnGetRecordPlanResultListener mListener;
	private int mChannelNum;
	private CFG_RECORD_INFO mRecordInfo;

	public GetRecordPlanTask(Device device, int channelNum, OnGetRecordPlanResultListener listener) {
		mLoginDevice = device;
		mChannelNum = channelNum;
		mListener = listener;
		// Created up front so doTask has an object to fill and the listener never gets null, even
		// on failure, when only a 0 code makes its content meaningful.
		mRecordInfo = new CFG_RECORD_INFO();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnGetRecordPlanResult(result, mRecordInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return RecordPlanServer.instance().getRecordPlanConfig(loginHandle.handle, mChannelNum, mRecordInfo);
	}
}

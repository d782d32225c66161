/*
 * Lazily created singleton whose methods build a record-plan get or set task and start it. Results
 * come later through the listener passed in, not as return values.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.db.Device;

public class RecordPlanModule {
	private static RecordPlanModule mModule;

	public static RecordPlanModule instance() {
		if (mModule == null) {
			mModule = new RecordPlanModule();
		}
		return mModule;
	}

	public void getRecordPlanAsync(Device device, int channelNum,
			GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
		GetRecordPlanTask task = new GetRecordPlanTask(device, channelNum, listener);
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		task.execute();
	}

	public void setRecordPlanAsync(Device device, int channelNum, CFG_RECORD_INFO recordInfo,
			SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
		SetRecordPlanTask task = new SetRecordPlanTask(device, channelNum, recordInfo, listener);
		task.execute();
	}
}

/*
 * Lazily created singleton that forwards record-plan reads and writes for a device channel to
 * RecordPlanModule's async methods, which report back through the listener passed in.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.db.Device;

public class RecordPlanManager {
	private static RecordPlanManager mManager;
	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static RecordPlanManager instance() {
        if (null == mManager) {
            mManager = new RecordPlanManager();
        }
        return mManager;
    }
	
	//获取录像配置
	public void getRecordPlanConfig(Device device, int channelId, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
		RecordPlanModule.instance().getRecordPlanAsync(device, channelId, listener);
	}

	//设置录像配置
	public void setBlindDetectConfig(Device device, int channelId, CFG_RECORD_INFO recordInfo, SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
		RecordPlanModule.instance().setRecordPlanAsync(device, channelId, recordInfo, listener);
	}

}

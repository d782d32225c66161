/*
 * Entry point for record queries: queryRecord wraps its arguments in a QueryRecordFileTask with no
 * VK attach callback and executes it, so results arrive through the listener rather than as a
 * return value. The module is a lazily created single instance.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

public class QueryRecoedModule{
	private static QueryRecoedModule mModule;
	
	private QueryRecoedModule(){
		
	}
	
	public static QueryRecoedModule instance(){
		if (mModule == null) {
			mModule = new QueryRecoedModule();
		}

		return mModule;
	}
	
	public void queryRecord(int windowIndex, Device loginDevice, Channel channel, NET_TIME startTime, NET_TIME endTime, int recordType,
			QueryRecordFileTask.OnQueryRecordResultListener listener) {
		QueryRecordFileTask task = new QueryRecordFileTask(windowIndex, loginDevice, channel, startTime, endTime, recordType,
				listener, null);
		task.execute();
	}
	
	public interface QueryRecordCallback {
		void onQueryRecord(int result, int windowIndex, Device loginDevice, int channelIndex,
				List<NET_RECORDFILE_INFO> recordfiles, int playbackStreamType);
	}
}

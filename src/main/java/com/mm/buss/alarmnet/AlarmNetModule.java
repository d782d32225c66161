/*
 * Starts background tasks that read or write the network alarm configuration of a device channel
 * and passes their results to one shared callback. The single instance listens to both task types
 * itself. A read reports the login handle, the alarm input and output counts and the
 * configuration; a write reports only an error code.
 */
package com.mm.buss.alarmnet;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

public class AlarmNetModule implements GetAlarmNetInfoTask.OnGetAlarmNetInfoResultListener, SetAlarmNetInfoTask.OnSetAlarmNetInfoResultListener{
	/**
	 * Only one callback is kept, and setCallback replaces the last one. A task's result goes to
	 * whichever callback is set when the task finishes, or is dropped if none is set.
	 */
	private AlarmNetCallBack mCallBack = null;
	
	private static class Holder {
		private static final AlarmNetModule instance = new AlarmNetModule();
	}

	public static AlarmNetModule instance() {
		return Holder.instance;
	}
	
	private AlarmNetModule() {
		
	}
	
	public interface AlarmNetCallBack {
		public void  onGetAlarmNetInfoConfig(int nErrorCode, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NETALARMIN_INFO alarmInfo);
		public void onSetAlarmNetInfoConfig(int nErrorCode);
	}
	
	public void setCallback(AlarmNetCallBack callBack) {
		this.mCallBack = callBack;
	}
	
	public void getAlarmNetInfoAsync(Device device, int nChannel) {
		GetAlarmNetInfoTask task = new GetAlarmNetInfoTask(device, nChannel, this);
		task.execute();
	}
	
	public void setAlarmNetInfo(Device device, int nChannel, CFG_NETALARMIN_INFO alarmInfo) {
		SetAlarmNetInfoTask task = new SetAlarmNetInfoTask(device, nChannel, alarmInfo, this);
		task.execute();
	}

	@Override
	public void OnGetAlarmNetInfoResult(int nErrorCode, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NETALARMIN_INFO alarmInfo) {
		if (null != mCallBack) {
			mCallBack.onGetAlarmNetInfoConfig(nErrorCode, loginHandle, alarmInCount, alarmOutCount, alarmInfo);
		}
	}

	@Override
	public void OnSetAlarmNetInfoResult(int nErrorCode) {
		if (null != mCallBack) {
			mCallBack.onSetAlarmNetInfoConfig(nErrorCode);
		}
	}
}

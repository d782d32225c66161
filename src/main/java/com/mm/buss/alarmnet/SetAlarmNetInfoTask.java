/*
 * Background task that writes a caller-built network alarm configuration to one device channel
 * through the common config service. It reports 0 or the failure's error code to its listener.
 */
package com.mm.buss.alarmnet;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetAlarmNetInfoTask extends BaseTask {
	private int mChannelNum;
	private CFG_NETALARMIN_INFO mAlarmInfo;
	private OnSetAlarmNetInfoResultListener mListener;
	
	public interface  OnSetAlarmNetInfoResultListener {
		public void  OnSetAlarmNetInfoResult(int nErrorCode);
	}
	
	public SetAlarmNetInfoTask(Device device, int nChannel, CFG_NETALARMIN_INFO alarmInfo, OnSetAlarmNetInfoResultListener listener) {
		super();
		this.mLoginDevice = device;
		this.mChannelNum= nChannel;
		this.mListener = listener;
		// The caller's object is stored by reference, so any change made to it before the task
		// runs is what gets written.
		this.mAlarmInfo = alarmInfo;
	}
	
	protected void onPostExecute(Integer integer) {
		if(null != mListener) {
			mListener.OnSetAlarmNetInfoResult(integer);
		}
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... strings) {
		int nRet = 0;
		IN_SetNewDevConfig inparam = new IN_SetNewDevConfig();
		// Uses the same "NetAlarm" command and channel field as the read in AlarmNetServer, so a
		// configuration obtained there can be written back here.
		inparam.nCommand = "NetAlarm";
		inparam.nChannelID = mChannelNum;
		inparam.nCommandObject = mAlarmInfo;
		OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();

		boolean bRet = CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, inparam, outParam);
		if (!bRet) {
			nRet = outParam.nErrorCode;
		}
		return nRet;
	}
}

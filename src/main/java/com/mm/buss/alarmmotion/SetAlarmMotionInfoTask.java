/*
 * Task that writes a caller-built motion alarm configuration to one channel. doTask packs the
 * "Alarm" command, the channel number and the config object into an IN_SetNewDevConfig and sends
 * it through CommonConfigServer using the handle it receives. It returns 0 on success, or the
 * error code from OUT_SetNewDevConfig on failure. onPostExecute forwards that code to the listener
 * if one is set.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 设置动检报警配置
 * 
 */
public class SetAlarmMotionInfoTask extends BaseTask {
	private OnSetAlarmInfoResultListener mListener;
	private int mChannelNum;
	private CFG_ALARMIN_INFO mAlarmInfo;

	public SetAlarmMotionInfoTask(Device loginDevice, int channelNum, CFG_ALARMIN_INFO alarmInfo,
			OnSetAlarmInfoResultListener listener) {
		this.mLoginDevice = loginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
		// Stored by reference, so the write sends the object's contents as they are when doTask
		// runs.
		this.mAlarmInfo = alarmInfo;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnSetAlarmInfoResultListener {
		public void OnSetEncodeInfoResult(int error);
	}

    @Override
    protected void onPostExecute(Integer error) {
        if (mListener != null) {
            mListener.OnSetEncodeInfoResult(error);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_SetNewDevConfig inSetNewDevConfig = new IN_SetNewDevConfig();
        inSetNewDevConfig.nCommand = "Alarm";
        inSetNewDevConfig.nChannelID = mChannelNum;
        inSetNewDevConfig.nCommandObject = mAlarmInfo;

        OUT_SetNewDevConfig outSetNewDevConfig = new OUT_SetNewDevConfig();
        if (!CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, inSetNewDevConfig,
                outSetNewDevConfig)) {
            // 调用接口出错
            return outSetNewDevConfig.nErrorCode;
        }

        return 0;
    }
}

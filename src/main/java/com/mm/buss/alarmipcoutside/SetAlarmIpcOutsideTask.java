/*
 * Task that writes a caller-built external alarm configuration to one channel of a device. doTask
 * wraps the config object, the "ExAlarm" command and the channel number in an IN_SetNewDevConfig
 * and sends it through CommonConfigServer with the handle it receives. It yields 0 on success or
 * the error code from the output struct. onPostExecute forwards that code to the listener if one
 * is set.
 */
package com.mm.buss.alarmipcoutside;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 设置外部报警配置
 * 
 */
public class SetAlarmIpcOutsideTask extends BaseTask {
	private OnSetAlarmIpcOutsideResultListener mListener;
	private int mChannelNum;
	private CFG_EXALARMINPUT_INFO mAlarmInfo;

	public SetAlarmIpcOutsideTask(Device loginDevice, int channelNum, CFG_EXALARMINPUT_INFO alarmInfo,
			OnSetAlarmIpcOutsideResultListener listener) {
		this.mLoginDevice = loginDevice;
		this.mChannelNum = channelNum;
		this.mListener = listener;
		// Only the reference is stored, so whatever the caller's object holds when doTask runs is
		// what gets written.
		this.mAlarmInfo = alarmInfo;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnSetAlarmIpcOutsideResultListener {
		public void OnSetAlarmIpcOutsideResult(int error);
	}

	@Override
    protected void onPostExecute(Integer error) {
        if (mListener != null) {
            mListener.OnSetAlarmIpcOutsideResult(error);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_SetNewDevConfig inSetNewDevConfig = new IN_SetNewDevConfig();
        inSetNewDevConfig.nCommand = "ExAlarm";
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

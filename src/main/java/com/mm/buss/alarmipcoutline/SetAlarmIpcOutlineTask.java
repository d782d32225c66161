/*
 * Writes a channel's monitor-abort configuration to the device through CommonConfigServer and
 * reports the outcome code to its listener after the task runs.
 */
package com.mm.buss.alarmipcoutline;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetAlarmIpcOutlineTask extends BaseTask {

    private OnSetAlarmIpcOutlineResultListener mListener;
    private int mChannelNum;
    private CFG_NET_MONITOR_ABORT_INFO mAlarmInfo;

    public SetAlarmIpcOutlineTask(Device loginDevice, int channelNum, CFG_NET_MONITOR_ABORT_INFO alarmInfo, OnSetAlarmIpcOutlineResultListener listener){
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        mListener = listener;
        // Stored by reference, so any changes the caller makes to the object before the task runs
        // are what gets sent.
        mAlarmInfo = alarmInfo;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.OnSetAlarmIpcOutlineResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... args) {
        IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
        inParams.nCommand = "NetMonitorAbort";
        inParams.nChannelID = mChannelNum;
        inParams.nCommandObject = mAlarmInfo;
        OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();
        boolean bRet = CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, inParams,outParams);
        // Returns 0 on success. On failure the code comes from outParams rather than
        // INetSDK.GetLastError, as in AlarmIpcOutlineServer.getAlarmInfo.
        if(!bRet){
            return outParams.nErrorCode;
        } else {
            return 0;
        }
    }

    /**
     * result is 0 on success, otherwise the error code set by setNewDevConfig.
     */
    public interface OnSetAlarmIpcOutlineResultListener {
        public void OnSetAlarmIpcOutlineResult(int result);
    }
}

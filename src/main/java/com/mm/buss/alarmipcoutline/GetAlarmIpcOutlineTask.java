/*
 * Fetches the alarm input count, the alarm output count and the channel's monitor-abort
 * configuration in that order, stopping at the first failure. It delivers all of them, with the
 * result code and the login handle, to the listener.
 */
package com.mm.buss.alarmipcoutline;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * new Integer(0) gives each task its own objects instead of the shared instance Integer.valueOf
 * would return; the annotation silences the lint warning about it.
 */
@SuppressLint("UseValueOf")
public class GetAlarmIpcOutlineTask extends BaseTask{

    private OnGetAlarmIpcOutlineResultListener mListener;
    private int mChannelNum;
    private LoginHandle mLoginHandle;
    private Integer mAlarmInCount;
    private Integer mAlarmOutCount;
    private CFG_NET_MONITOR_ABORT_INFO mAlarmInfo;

    public GetAlarmIpcOutlineTask(Device loginDevice, int channelNum, OnGetAlarmIpcOutlineResultListener listener){
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        mListener = listener;
        mAlarmInfo = new CFG_NET_MONITOR_ABORT_INFO();
        mAlarmInCount = new Integer(0);
        mAlarmOutCount = new Integer(0);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.OnGetAlarmIpcOutlineResult(result, mLoginHandle, mAlarmInCount, mAlarmOutCount, mAlarmInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... args) {
        int errorCode = 0;
        // Kept so onPostExecute can hand the handle used for the queries to the listener.
        mLoginHandle = loginHandle;
        // query type 1: alarm input count
        boolean bRet = INetSDK.QueryIOControlState(loginHandle.handle, 1,null, mAlarmInCount, 5000);
        if(!bRet){
            return INetSDK.GetLastError();
        }

        // query type 2: alarm output count
        bRet = INetSDK.QueryIOControlState(loginHandle.handle, 2,null, mAlarmOutCount, 5000);
        if(!bRet){
            return INetSDK.GetLastError();
        }

        // Reached only after both count queries succeed; on an earlier failure mAlarmInfo stays as
        // constructed. The server looks up and releases its own login for mLoginDevice rather than
        // reusing loginHandle.
        errorCode = AlarmIpcOutlineServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);

        return errorCode;
    }

    public interface OnGetAlarmIpcOutlineResultListener {
        public void OnGetAlarmIpcOutlineResult(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NET_MONITOR_ABORT_INFO configInfo);
    }
}

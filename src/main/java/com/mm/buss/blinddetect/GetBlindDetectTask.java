/*
 * Fetches a channel's blind-detect config together with the device's alarm-output count and hands
 * both to a listener. doTask records the login handle, runs the alarm-output query, then the
 * config read. onPostExecute passes the config result code, that handle, the count and the filled
 * config object to the listener.
 */
package com.mm.buss.blinddetect;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class GetBlindDetectTask extends BaseTask {
    private int mChannelNum;
    private OnGetBlindDetectResultListener mListener;
    private CFG_SHELTER_INFO mBlindInfo;
    private LoginHandle mLoginHandle;
    private Integer mAlarmOutCount;

    public GetBlindDetectTask(Device device, int channelNum,
            OnGetBlindDetectResultListener listener) {
        mLoginDevice = device;
        mChannelNum = channelNum;
        mListener = listener;
        mBlindInfo = new CFG_SHELTER_INFO();
        mAlarmOutCount = new Integer(0);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnGetBlindDetectResult(result, mLoginHandle, mAlarmOutCount, mBlindInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        mLoginHandle = loginHandle;

        // A failed alarm-output query does not fail the task: the count is just forced to 0, and
        // the returned code comes only from the config read below.
        boolean bRet = INetSDK.QueryIOControlState(loginHandle.handle,
                2, null, mAlarmOutCount,
                5000);
        if (!bRet) {
            mAlarmOutCount = 0;
        }
        return BlindDetectServer.instance().getBlindDetectConfig(loginHandle.handle, mChannelNum,
                mBlindInfo);
    }

    public interface OnGetBlindDetectResultListener {
        void OnGetBlindDetectResult(int result, LoginHandle loginHandle, int alarmOutCount,
                CFG_SHELTER_INFO blindInfo);
    }
}

/*
 * Reads one channel's motion-detect settings in the background. doTask first asks the device for
 * its alarm-out count, then has MotionDetectServer fill mMotionInfo in place, returning 0 on
 * success or the error code. onPostExecute hands that code, the login handle, the count and the
 * config to the listener, if one was given.
 */
package com.mm.buss.motiondetect;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class GetMotionDetectTask extends BaseTask {
    private int mChannelNum;
    private OnGetMotionDetectResultListener mListener;
    private CFG_MOTION_INFO mMotionInfo;
    private LoginHandle mLoginHandle;
    private Integer mAlarmOutCount;

    public GetMotionDetectTask(Device device, int channelNum,
            OnGetMotionDetectResultListener listener) {
        mLoginDevice = device;
        mChannelNum = channelNum;
        mListener = listener;
        mMotionInfo = new CFG_MOTION_INFO();
        // new Integer(0) gives this task its own object rather than the cached one Integer.valueOf
        // would share; @SuppressLint above covers this call.
        mAlarmOutCount = new Integer(0);
    }

    /**
     * Runs after doTask. mMotionInfo and mLoginHandle are the values doTask filled in.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnGetMotionDetectResult(result, mLoginHandle, mAlarmOutCount, mMotionInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // Kept so that onPostExecute, which gets no handle of its own, can pass it on to the
        // listener.
        mLoginHandle = loginHandle;

        // A failed alarm-out query only resets the count to 0 and does not stop the config read.
        boolean bRet = INetSDK.QueryIOControlState(loginHandle.handle,
                2, null, mAlarmOutCount,
                5000);
        if (!bRet) {
            mAlarmOutCount = 0;
        }
        return MotionDetectServer.instance().getMotionDetectConfig(loginHandle.handle, mChannelNum,
                mMotionInfo);
    }

    public interface OnGetMotionDetectResultListener {
        void OnGetMotionDetectResult(int result, LoginHandle loginHandle, int alarmOutCount,
                CFG_MOTION_INFO motionInfo);
    }
}

/*
 * Writes one channel's motion-detect settings in the background. doTask sends the given config
 * through MotionDetectServer and returns 0 on success or the error code, and onPostExecute passes
 * that code alone to the listener, if one was given.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetMotionDetectTask extends BaseTask {
    private int mChannelNum;
    private CFG_MOTION_INFO mMotionInfo;
    private OnSetMotionDetectResultListener mListener;

    public SetMotionDetectTask(Device device, int channelNum, CFG_MOTION_INFO motionInfo,
            OnSetMotionDetectResultListener listener) {
        mLoginDevice = device;
        mChannelNum = channelNum;
        // Only the reference is kept, so the config is read when doTask runs, not when the task is
        // built.
        mMotionInfo = motionInfo;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetMotionDetectResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        return MotionDetectServer.instance().setMotionDetectConfig(loginHandle.handle,
                mChannelNum, mMotionInfo);
    }

    public interface OnSetMotionDetectResultListener {
        void OnSetMotionDetectResult(int result);
    }
}

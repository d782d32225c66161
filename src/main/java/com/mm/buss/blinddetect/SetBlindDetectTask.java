/*
 * Writes a caller-built blind-detect config to one channel of a device. doTask sends the stored
 * object through BlindDetectServer and returns its code, 0 on success or the device error code,
 * and onPostExecute passes that code to the listener if one was given.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetBlindDetectTask extends BaseTask {
    private int mChannelNum;
    private CFG_SHELTER_INFO blindInfo;
    private OnSetBlindDetectResultListener mListener;

    public SetBlindDetectTask(Device device, int channelNum, CFG_SHELTER_INFO blindInfo,
            OnSetBlindDetectResultListener listener) {
        mLoginDevice = device;
        mChannelNum = channelNum;
        // The caller's object is kept by reference, so changes made to it before doTask runs are
        // what get sent.
        this.blindInfo = blindInfo;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetBlindDetectResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        return BlindDetectServer.instance().setBlindDetectConfig(loginHandle.handle, mChannelNum,
                blindInfo);
    }

    public interface OnSetBlindDetectResultListener {
        void OnSetBlindDetectResult(int result);
    }
}

/*
 * Applies one channel's encode configuration to a logged-in device as a BaseTask and reports the
 * integer result code to an optional listener. doTask sends the stored channel number and
 * CFG_ENCODE_INFO, with the login handle, through EncodeConfigServer.setEncodeInfo. onPostExecute
 * forwards the Integer it receives to the listener when one was given.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetEncodeInfoTask extends BaseTask
{
    private int                             mChannelNum;

    private CFG_ENCODE_INFO                 mEncodeInfo;

    private OnSetEncodeInfoResultListener mListener;

    public SetEncodeInfoTask(Device device, int channelNum, CFG_ENCODE_INFO encodeInfo, OnSetEncodeInfoResultListener listener)
    {
        this.mChannelNum = channelNum;
        // mLoginDevice is inherited from BaseTask, so the device is stored there rather than in a
        // field of this class.
        this.mLoginDevice = device;
        this.mEncodeInfo = encodeInfo;
        this.mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        if (mListener != null)
        {
            mListener.OnSetEncodeInfoResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params)
    {
        return EncodeConfigServer.instance().setEncodeInfo(loginHandle.handle, mChannelNum, mEncodeInfo);
    }

    public interface OnSetEncodeInfoResultListener
    {
        void OnSetEncodeInfoResult(int result);
    }

}

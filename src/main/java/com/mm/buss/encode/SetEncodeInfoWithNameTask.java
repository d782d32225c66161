/*
 * Sets a channel's name and then its encode configuration on a logged-in device, and reports a
 * single result code to an optional listener. doTask makes the two EncodeConfigServer calls in
 * that order, with the same handle and channel. onPostExecute passes the Integer it receives to
 * the listener when one is set.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * @Fuction 配置通道名字及编码
 */
public class SetEncodeInfoWithNameTask extends BaseTask
{
    private int                             mChannelNum;

    private CFG_ENCODE_INFO                 mEncodeInfo;

    private OnSetEncodeInfoEXResultListener mListener;

    private String                          mChannelName;

    public SetEncodeInfoWithNameTask(Device device, int channelNum, String ChannelName, CFG_ENCODE_INFO encodeInfo, OnSetEncodeInfoEXResultListener listener)
    {
        this.mChannelNum = channelNum;
        this.mChannelName = ChannelName;
        this.mLoginDevice = device;
        this.mEncodeInfo = encodeInfo;
        this.mListener = listener;

    }

    @Override
    protected void onPostExecute(Integer result)
    {
        if (mListener != null)
        {
            mListener.OnSetEncodeInfoEXResult(result);
        }

    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params)
    {
        int code = EncodeConfigServer.instance().setChannelName(loginHandle.handle, mChannelNum, mChannelName);
        // A nonzero code from renaming is returned at once and the encode configuration is not
        // sent. The listener therefore receives either that rename code or the result of
        // setEncodeInfo.
        if (code != 0)
        {
            return code;
        }
        return EncodeConfigServer.instance().setEncodeInfo(loginHandle.handle, mChannelNum, mEncodeInfo);

    }

    /**
     * <br>功能简述:配置编码返回接口
     * <br>功能详细描述: config encode result interface
     */
    public interface OnSetEncodeInfoEXResultListener
    {
        void OnSetEncodeInfoEXResult(int result);
    }
}

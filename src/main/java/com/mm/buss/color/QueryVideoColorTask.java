/*
 * Reads a device's video color settings for one channel in the background and reports them to a
 * listener. The constructor stores the device, channel and listener, and creates the settings
 * object. doTask asks ConfigManager for the "VideoColor" configuration, which is parsed straight
 * into that object. onPostExecute hands its result code and the same object to the listener.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * 获取颜色配置.
 */
public class QueryVideoColorTask extends BaseTask{

    private AV_CFG_ChannelVideoColor mVideoColorInfo;                //颜色信息
    private int mChannelNum;                                         //通道
    private QueryVideoColorListener mListener;                       //监听器
    
    public QueryVideoColorTask(Device device, int channelNum, QueryVideoColorListener listener) {
        super();
        this.mLoginDevice = device;
        this.mChannelNum = channelNum;
        // Created here, not in doTask, so the listener always gets a non-null object, even when
        // the query fails and nothing was parsed into it.
        mVideoColorInfo = new AV_CFG_ChannelVideoColor();
        mListener = listener;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.onQueryVideoColorListener(result, mVideoColorInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nStrCommand = "VideoColor";
        inParams.nChannelID = mChannelNum;
        
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
        // outData points at mVideoColorInfo, so ParseData writes into the very object
        // onPostExecute later passes to the listener.
        outParams.outData = mVideoColorInfo;
        // ConfigManager reads into a 30*1024 char buffer with a 5000 ms timeout, then parses that
        // text by the command name.
        boolean  ret = ConfigManager.instance().getNewDevConfig(loginHandle.handle, inParams, outParams);
        if(!ret){
            // This is the SDK's last error if the read failed, or -1 if the read worked but
            // parsing failed. 0 means success.
            return outParams.nErrorCode;
        }
        return 0;
    }


    /**
     * 获取颜色配置监听器.
     */
    public interface QueryVideoColorListener{
        /**
         * 获取颜色配置执行监听方法.
         * @param result                 获取结果
         * @param videoColor             颜色配置
         */
        
        public void onQueryVideoColorListener(int result,AV_CFG_ChannelVideoColor videoColor);
    }

}

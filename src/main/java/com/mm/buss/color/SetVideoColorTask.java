/*
 * Writes one channel's video color settings to a device in the background and reports only a
 * result code. The constructor keeps the caller's settings object. doTask sends it under the
 * "VideoColor" command through ConfigManager, which first packs the object into text and then
 * sends that text. onPostExecute passes its result to the listener if one was given.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 设置颜色配置.
 */
public class SetVideoColorTask extends BaseTask{

    private int mChannelNum;
    private AV_CFG_ChannelVideoColor mVideoColorInfo;
    private SetVideoColorListener mListener;
    
    
    public SetVideoColorTask(Device device, int channelNum, AV_CFG_ChannelVideoColor videoColor,SetVideoColorListener listener) {
        super();
        this.mLoginDevice = device;
        this.mChannelNum = channelNum;
        // The reference is kept as given, not copied, so the values packed are whatever the object
        // holds when doTask runs.
        this.mVideoColorInfo = videoColor;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.onSetVideoColorListener(result);
        }
    }
    
    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
        inParams.nCommand = "VideoColor";
        inParams.nChannelID = mChannelNum;
        inParams.nCommandObject = mVideoColorInfo;
        OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();
        
        // Packing and sending are two steps. Packing failure stops before anything is sent, and
        // the send uses a 5000 ms timeout.
        boolean ret = ConfigManager.instance().setNewDevConfig(loginHandle.handle, inParams, outParams);
        if(!ret){
            // On failure this is the code set by the failing step: the SDK's last error after
            // packing, or the error value passed to SetNewDevConfig after sending.
            return outParams.nErrorCode;
        }
        return 0;
    }

    
    /**
     *设置颜色配置监听器
     */
    public interface SetVideoColorListener{
        /**
         * 设置颜色回调函数.
         * @param paramInt                  设置结果
         */
        
        public void onSetVideoColorListener(int paramInt);
    }


}

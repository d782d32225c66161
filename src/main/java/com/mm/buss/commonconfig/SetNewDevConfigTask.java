/*
 * Writes one configuration command for one channel to a device in the background. The constructor
 * keeps the caller's object. doTask has CommonConfigServer pack the object into text and send it
 * with a 10000 ms timeout, then returns 0 or the stored error code. onPostExecute passes only that
 * code to the listener.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 异步设置配置信息类.
 */
public class SetNewDevConfigTask extends BaseTask{
    private String mCommond;

    /**
     * Kept by reference, so its values at the time doTask runs are what get packed and sent.
     */
    private Object mInObject;
    private OnSetNewDevConfigResultListener mListener;
    private int mChannelNum;
    

    public SetNewDevConfigTask(Device loginDevice, int channelNum,
            String commond, Object object,OnSetNewDevConfigResultListener listener) {
        super();
        this.mChannelNum = channelNum;
        this.mLoginDevice = loginDevice;
        this.mCommond = commond;
        this.mInObject = object;
        this.mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            // Only the code is reported. No channel or object is passed back.
            mListener.OnSetNewDevConfigResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
        inParams.nChannelID =  mChannelNum;
        inParams.nCommand =  mCommond;
        inParams.nCommandObject = mInObject;
        
        OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();  

        boolean ret = CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, inParams, outParams);
        // 0 means success. Otherwise this is the SDK's last error after packing, or the error
        // value passed to SetNewDevConfig after sending.
        return ret?0:outParams.nErrorCode; 
    }

    /**
     * 设置设备配置监听器.
     */
    public interface OnSetNewDevConfigResultListener{
        void OnSetNewDevConfigResult(int result);
    }

}

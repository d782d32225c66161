/*
 * Reads one configuration command for one channel in the background into an object the caller
 * supplies. doTask builds the request from the stored command and channel, and lets
 * CommonConfigServer read and parse it into that object. It returns 0 or the stored error code.
 * onPostExecute hands its result, the channel and the same object to the listener.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * 异步获取配置信息类.
 */
public class GetNewDevConfigTask extends BaseTask{
    private String mCommond;

    /**
     * Must be of the type the command's parser expects, since parsed fields are written into it in
     * place.
     */
    private Object mOutObject;
    private OnGetNewDevConfigResultListener mListener;
    private int mChannelNum;
    

    public GetNewDevConfigTask(Device loginDevice, int channelNum,
            String commond, Object outObject,OnGetNewDevConfigResultListener listener) {
        super();
        this.mChannelNum = channelNum;
        this.mLoginDevice = loginDevice;
        this.mCommond = commond;
        this.mOutObject = outObject;
        this.mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.OnGetNewDevConfigResult(result,mChannelNum,mOutObject);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID =  mChannelNum;
        inParams.nStrCommand =  mCommond;
        
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();  

        // Passing the caller's object as outData lets the parse fill it without any copying back.
        outParams.outData = mOutObject;
        boolean ret = CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, inParams, outParams);
        // 0 means success. Otherwise this is the SDK's last error from the read, or -1 from a
        // failed parse.
        return ret?0:outParams.nErrorCode; 
    }

    /**
     * 获取设备配置监听器.
     */
    public interface OnGetNewDevConfigResultListener{
        void OnGetNewDevConfigResult(int result,int chennelNum,Object data);
    }

}

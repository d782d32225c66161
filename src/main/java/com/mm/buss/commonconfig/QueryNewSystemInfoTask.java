/*
 * Queries device capability information for one channel in the background. The caller supplies a
 * command, a channel and an object to fill. doTask lets CommonConfigServer run QueryNewSystemInfo
 * into a text buffer and parse the text into that object, then returns 0 or the stored error code.
 * onPostExecute passes the result, the channel and the object to the listener.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * 异步获取设备能力信息.
 */
public class QueryNewSystemInfoTask extends BaseTask{
    private String mCommond;

    /**
     * Because the server parses with the fixed "alarm.getAlarmCaps" command, this object must be
     * the type that command fills, whatever mCommond is.
     */
    private Object mOutObject;
    private OnQueryNewSystemInfoResultListener mListener;
    private int mChannelNum;
    

    public QueryNewSystemInfoTask(Device loginDevice, int channelNum,
            String commond, Object outObject,OnQueryNewSystemInfoResultListener listener) {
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
            // The listener gets the same object that was passed in, filled only if the result is
            // 0.
            mListener.OnQueryNewSystemInfoResult(result,mChannelNum,mOutObject);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID =  mChannelNum;
        inParams.nStrCommand =  mCommond;
        
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();  

        outParams.outData = mOutObject;
        // The command is sent to the device as given, but the reply is parsed with the fixed alarm
        // capability command.
        boolean ret = CommonConfigServer.instance().queryNewSystemInfo(loginHandle.handle, inParams, outParams);
        // -1 means the reply could not be parsed. Other nonzero values are the SDK's last error.
        return ret?0:outParams.nErrorCode; 
    }

    /**
     * 获取设备能力信息监听器.
     */
    public interface OnQueryNewSystemInfoResultListener{
        void OnQueryNewSystemInfoResult(int result,int chennelNum,Object data);
    }

}

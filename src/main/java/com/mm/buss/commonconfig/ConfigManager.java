/*
 * A process-wide entry point for device configuration, in two styles. Blocking methods call
 * INetSDK directly and report through output objects. The *Async methods start a task that passes
 * this instance as its listener. When a task finishes, one of the On* methods forwards the result
 * to the single ConfigCallback registered with setCallback. If no callback is set, the result is
 * dropped. The tasks themselves do their device work through CommonConfigServer, not through this
 * class's blocking methods.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.mm.db.Device;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * 设备配置管理类
 */
@SuppressLint("UseValueOf")
public class ConfigManager implements GetNewDevConfigTask.OnGetNewDevConfigResultListener,SetNewDevConfigTask.OnSetNewDevConfigResultListener,QueryNewSystemInfoTask.OnQueryNewSystemInfoResultListener,QueryIOControlTask.OnQueryIOControlResultListener{
    /**
     * 30*1024 = 30720 chars. A new buffer is allocated for each call.
     */
    private final int BUFFERLEN = 30*1024;
    private static ConfigManager mConfigManager = null;
    /**
     * Only one receiver at a time. setCallback replaces the previous one, and null stops delivery.
     */
    private ConfigCallback mCallback;
        
    /**
     * Lazily created and not synchronized. ColorModule's tasks and the async methods below all use
     * this same instance.
     */
    public static ConfigManager instance(){
        if(mConfigManager == null){
            mConfigManager = new ConfigManager();
        }
        return mConfigManager;
    }

    // 配置结果回调
    public interface ConfigCallback {
        /**
         * nChannelID is the task's channel, and outObject is the same object the caller passed to
         * getNewDevConfigAsync, now filled.
         */
        public void onGetNewDevConfigResult(final int nResult,final int nChannelID,final Object outObject);
        public void OnSetNewDevConfigResult(final int nResult);
        public void OnQueryNewSystemInfoResult(final int nResult,final int nChannelID,final Object outObject);
        /**
         * Despite the parameter name, QueryIOControlTask supplies its emType here, and outObject
         * is the array the caller passed in.
         */
        public void OnQueryIOControlResult(final int nResult,final int nChannelID,final Object outObject);
    }

    public void setCallback(ConfigCallback cb) {
         mCallback = cb;
    }

    /* 获取设备配置信息*/
    public boolean getDevConfig(final long loginHandle, final IN_GetDevConfig inParams, final OUT_GetDevConfig outParams){
        Integer error = new Integer(0);
        // Fills outData directly, with no text parsing, and waits up to 5000 ms.
        boolean ret = INetSDK.GetDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, outParams.outData, error, 5000);
        if (!ret){
            outParams.nErrorCode = error;
            return false;
        }
        return true;
    }

    /* 获取设备配置信息*/
    public boolean getNewDevConfig(final long loginHandle, final IN_GetNewDevConfig inParams, final OUT_GetNewDevConfig outParams){

        Integer error = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];

        boolean ret = INetSDK.GetNewDevConfig(loginHandle, inParams.nStrCommand, inParams.nChannelID, szBuffer, BUFFERLEN, error, 5000);
        if (!ret)
        {
            // A read failure stores the SDK's last error. A parse failure below stores -1 instead.
            outParams.nErrorCode = INetSDK.GetLastError();
            return false;
        }

        // The command string selects how the text is mapped, so outData must match that command.
        ret = INetSDK.ParseData(inParams.nStrCommand, szBuffer, outParams.outData, null);

        if (!ret)
        {
            outParams.nErrorCode = -1;
            return false;
        }

        return true;
    }
    
    /**
     * Returns at once. The filled outObject arrives later through OnGetNewDevConfigResult and then
     * mCallback, only if a callback is set.
     */
    public void getNewDevConfigAsync(Device device,int channelNum,String commond,Object outObject){
            GetNewDevConfigTask task = new GetNewDevConfigTask(device, channelNum, commond, outObject,this);
            task.execute();
    }
    
    /**
     * The task sends through CommonConfigServer with a 10000 ms timeout, not through
     * setNewDevConfig below.
     */
    public void setNewDevConfigAsync(Device device,int channelNum,String commond,Object object){
            SetNewDevConfigTask task = new SetNewDevConfigTask(device, channelNum, commond,object,this);
            task.execute();
    }
    
    /**
     * Packs nCommandObject into text first and sends only if that worked, with a 5000 ms timeout.
     */
    public boolean setNewDevConfig(final long loginHandle,final IN_SetNewDevConfig inParams,final OUT_SetNewDevConfig outParams){
        Integer error = new Integer(0);
        Integer restart = new Integer(0);
        char[] szBuffer = new char[BUFFERLEN];

        boolean ret = INetSDK.PacketData(inParams.nCommand, inParams.nCommandObject, szBuffer, BUFFERLEN);
        if (!ret)
        {
            outParams.nErrorCode =INetSDK.GetLastError();
            return false;
        }
            
        ret = INetSDK.SetNewDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, szBuffer,BUFFERLEN , error, restart, 5000);
        if (!ret)
        {
            outParams.nErrorCode = error;
            return false;
        }
    
    return true;
}

    public void queryNewSystemInfoAsync(Device device,int channelNum,String commond,Object outObject){
        QueryNewSystemInfoTask task = new QueryNewSystemInfoTask(device, channelNum, commond, outObject,this);
        task.execute();
    }
    
    /**
     * outObject is stored on the task and returned unchanged in the callback's data argument.
     */
    public void queryIOControlStateAsync(Device device,int emType,Object[] outObject){
        QueryIOControlTask task = new QueryIOControlTask(device, emType, outObject,this);
        task.execute();
    }

    

    @Override
    public void OnGetNewDevConfigResult(int result, int chennelNum,Object data) {
        if (mCallback != null){
            mCallback.onGetNewDevConfigResult(result, chennelNum,data);
        }
    }

    @Override
    public void OnSetNewDevConfigResult(int result) {
        if (mCallback != null){
            mCallback.OnSetNewDevConfigResult(result);
        } 
    }

    @Override
    public void OnQueryNewSystemInfoResult(int result, int chennelNum,Object data) {
        if (mCallback != null){
            mCallback.OnQueryNewSystemInfoResult(result, chennelNum,data);
        } 
    }

    @Override
    public void OnQueryIOControlResult(int result,int ioCount,Object data) {
        if (mCallback != null){
            mCallback.OnQueryIOControlResult(result, ioCount, data);
        } 
    }
    
}

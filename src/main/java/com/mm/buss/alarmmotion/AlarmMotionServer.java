/*
 * Singleton that reads a channel's "Alarm" configuration into a caller-supplied CFG_ALARMIN_INFO,
 * on the calling thread. getAlarmInfo logs in to the device and returns the login error code if
 * the handle is 0. Otherwise it requests the config through CommonConfigServer, releases the login
 * by device id, and returns 0 or the config call's error code.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class AlarmMotionServer {
    private static AlarmMotionServer mServer = null;

    public static synchronized AlarmMotionServer instance() {
        if (mServer == null) {
            mServer = new AlarmMotionServer();
        }
        return mServer;
    }
    
    public int getAlarmInfo(CFG_ALARMIN_INFO alarmInfo, Device loginDevice, int channelNum) {
        LoginHandle mLoginHandle = LoginModule.instance().getLoginHandle(loginDevice);// 登陆设备
        long mLoginId = mLoginHandle.handle;// 获取登陆句柄
        // Returning here also skips the release below, so the login is released only when a handle
        // was actually obtained.
        if (mLoginId == 0) {
            return mLoginHandle.errorCode;
        }
        
        IN_GetNewDevConfig inGetNewDevConfig = new IN_GetNewDevConfig();
        inGetNewDevConfig.nStrCommand = "Alarm";
        inGetNewDevConfig.nChannelID = channelNum;

        OUT_GetNewDevConfig outGetNewDevConfig = new OUT_GetNewDevConfig();
        // The output struct carries the caller's object, so a successful call leaves the config in
        // alarmInfo.
        outGetNewDevConfig.outData = alarmInfo;
        
        int error = 0;
        if (!CommonConfigServer.instance().getNewDevConfig(mLoginId, inGetNewDevConfig, outGetNewDevConfig)) {
            // 调用接口出错
            error = outGetNewDevConfig.nErrorCode;
        }

        LoginManager.instance().release(String.valueOf(loginDevice.getId()));
        
        return error;
    }
}

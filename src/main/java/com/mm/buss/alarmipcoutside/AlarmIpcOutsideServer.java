/*
 * Singleton that reads one channel's "ExAlarm" configuration into an object the caller supplies,
 * on the calling thread. getAlarmInfo gets a login handle for the device and returns the login
 * error code if the handle is 0. Otherwise it asks CommonConfigServer for the config of the given
 * channel, releases the login by device id, and returns 0 or the config call's error code.
 */
package com.mm.buss.alarmipcoutside;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class AlarmIpcOutsideServer {
    private AlarmIpcOutsideServer() {
    }

    public static AlarmIpcOutsideServer instance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static AlarmIpcOutsideServer instance = new AlarmIpcOutsideServer();
    }

    public int getAlarmInfo(CFG_EXALARMINPUT_INFO alarmInfo, Device loginDevice, int channelNum) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(loginDevice);// 登陆设备
        long loginId = loginHandle.handle;// 获取登陆句柄
        // This early return also skips the release further down, so the login is released only
        // when a handle was obtained.
        if (loginId == 0) {
            return loginHandle.errorCode;
        }

        IN_GetNewDevConfig inGetNewDevConfig = new IN_GetNewDevConfig();
        inGetNewDevConfig.nStrCommand = "ExAlarm";
        inGetNewDevConfig.nChannelID = channelNum;

        OUT_GetNewDevConfig outGetNewDevConfig = new OUT_GetNewDevConfig();
        // The caller's object is the output buffer, so on success the config is read from
        // alarmInfo itself, not from the return value.
        outGetNewDevConfig.outData = alarmInfo;

        int error = 0;
        if (!CommonConfigServer.instance().getNewDevConfig(loginId, inGetNewDevConfig, outGetNewDevConfig)) {
            // 调用接口出错
            error = outGetNewDevConfig.nErrorCode;
        }

        LoginManager.instance().release(String.valueOf(loginDevice.getId()));

        return error;
    }
}

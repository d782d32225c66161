/*
 * Reads a channel's monitor-abort configuration synchronously through CommonConfigServer, fills
 * the caller's CFG_NET_MONITOR_ABORT_INFO in place and returns an error code.
 */
package com.mm.buss.alarmipcoutline;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class AlarmIpcOutlineServer {

    private AlarmIpcOutlineServer(){

    }

    private static class Holder{
        private static final AlarmIpcOutlineServer instance = new AlarmIpcOutlineServer();
    }

    public static AlarmIpcOutlineServer instance(){
        return Holder.instance;
    }

    /**
     * 查询报警掉线配置
     * @param configInfo 报警信息
     * @param loginDevice 登录设备
     * @param channelNum 通道
     * @return 错误码（0为成功，其余为错误码）
     */
    public int getAlarmInfo(CFG_NET_MONITOR_ABORT_INFO configInfo, Device loginDevice, int channelNum) {
        int nErrorCode;
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(loginDevice);
        // A zero handle means the login failed, so the login's own error code is returned and no
        // query is made.
        if (loginHandle.handle == 0) {
            nErrorCode = loginHandle.errorCode;
        } else {
            IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
            // This command name is shared with SetAlarmIpcOutlineTask so the read and the write
            // address the same configuration.
            inParams.nStrCommand = "NetMonitorAbort";
            inParams.nChannelID = channelNum;
            OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
            outParams.outData = configInfo;
            boolean bRet = CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, inParams, outParams);
            // The login entry for this device id is released right after the query and before the
            // result is checked, so this happens on both success and failure. It is not reached
            // when the handle was 0.
            LoginManager.instance().release(String.valueOf(loginDevice.getId()));

            if(!bRet){
                nErrorCode = outParams.nErrorCode;
            } else {
                nErrorCode = 0;
            }
        }

        return nErrorCode;
    }

}

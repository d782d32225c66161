/*
 * Synchronous blind-detect config access for one channel on a logged-in handle, routed through
 * CommonConfigServer under the "BlindDetect" command string. Both methods return 0 when the config
 * call succeeds and otherwise the error code left in the output parameters.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class BlindDetectServer {
    private static BlindDetectServer mInstance;

    public static BlindDetectServer instance() {
        if (mInstance == null) {
            mInstance = new BlindDetectServer();
        }
        return mInstance;
    }

    public int getBlindDetectConfig(long loginHandle, int channelNum, CFG_SHELTER_INFO blindInfo) {

        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID = channelNum;
        inParams.nStrCommand = "BlindDetect";
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
        // The output buffer is the caller's own blindInfo object, so any data the read places in
        // outData ends up in the object the caller passed in.
        outParams.outData = blindInfo;
        return CommonConfigServer.instance().getNewDevConfig(loginHandle, inParams, outParams) ? 0
                : outParams.nErrorCode;
    }

    public int setBlindDetectConfig(long loginHandle, int channelNum, CFG_SHELTER_INFO blindInfo) {

        IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
        inParams.nChannelID = channelNum;
        inParams.nCommand = "BlindDetect";
        // The caller's blindInfo is sent by reference; this method neither checks nor copies it.
        inParams.nCommandObject = blindInfo;
        OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();
        return CommonConfigServer.instance().setNewDevConfig(loginHandle, inParams, outParams) ? 0
                : outParams.nErrorCode;
    }
}

package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class MotionDetectServer {
    private static MotionDetectServer mInstance;

    public static MotionDetectServer instance() {
        if (mInstance == null) {
            mInstance = new MotionDetectServer();
        }
        return mInstance;
    }

    /**
     * Fills motionInfo in place from the channel's "MotionDetect" config. Returns 0 on success,
     * otherwise the error code from the output params.
     */
    public int getMotionDetectConfig(long loginHandle, int channelNum, CFG_MOTION_INFO motionInfo) {

        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID = channelNum;
        inParams.nStrCommand = "MotionDetect";
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
        outParams.outData = motionInfo;
        return CommonConfigServer.instance().getNewDevConfig(loginHandle, inParams, outParams) ? 0
                : outParams.nErrorCode;
    }

    /**
     * Sends motionInfo as the channel's "MotionDetect" config. Returns 0 on success, otherwise the
     * error code reported in the output params.
     */
    public int setMotionDetectConfig(long loginHandle, int channelNum, CFG_MOTION_INFO motionInfo) {

        IN_SetNewDevConfig inParams = new IN_SetNewDevConfig();
        inParams.nChannelID = channelNum;
        inParams.nCommand = "MotionDetect";
        inParams.nCommandObject = motionInfo;
        OUT_SetNewDevConfig outParams = new OUT_SetNewDevConfig();
        return CommonConfigServer.instance().setNewDevConfig(loginHandle, inParams, outParams) ? 0
                : outParams.nErrorCode;
    }
}

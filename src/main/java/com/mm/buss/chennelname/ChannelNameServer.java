/*
 * Reads channel names and channel counts from a logged-in device. getChannelNames first tries a
 * single bulk name query that returns a fixed 32-byte slot per channel. When the bulk query fails,
 * it falls back to reading the "ChannelTitle" config one channel at a time. getChannelCount picks
 * one of up to three device queries, depending on the handle's channel number and on whether
 * earlier queries succeed.
 */
package com.mm.buss.chennelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

import java.util.List;

public class ChannelNameServer {

    private static ChannelNameServer mInstance;

    public static ChannelNameServer instance() {
        if (mInstance == null) {
            mInstance = new ChannelNameServer();
        }
        return mInstance;
    }

    /**
     * Starts the task and returns at once; the names reach the listener, not the caller.
     */
    public void getChannelNames(Device device, int channelNum,
            QueryChannelNamesTask.OnQueryChannelNamesListener listener) {
        QueryChannelNamesTask task = new QueryChannelNamesTask(device, channelNum, listener);
        task.execute();
    }

    public int getChannelNames(LoginHandle loginHandle, int channelNum, List<String> channelNames) {
        int channelCount = loginHandle.channelNumber;
        // With no channels known on the handle, nothing is queried and the list is left untouched.
        if (channelCount <= 0) {
            return -1;
        }
        // channelNum == -1 means all channels, otherwise only that one channel
        int start = channelNum == -1 ? 0 : Math.max(channelNum, 0);
        // Example with 8 channels: channelNum 3 gives start 3 and end 4, so one name, and -1 gives
        // 0 to 8. channelNum 10 gives start 10 and end 8, and -2 gives end -1, so both add nothing
        // yet still return 0.
        int end = channelNum == -1 ? channelCount : Math.min(channelNum + 1, channelCount);
        byte[] channelNamesBuffer = new byte[channelCount * 32];
        boolean bRet = INetSDK.QueryChannelName(loginHandle.handle, channelNamesBuffer,
                channelCount * 32, 5000);
        if (bRet) {
            for (int channel = start; channel < end; ++channel) {
                byte[] name = new byte[32];
                // The slot for channel 3 covers buffer bytes 96 to 127.
                System.arraycopy(channelNamesBuffer, channel * 32, name, 0, 32);
                channelNames.add(StringUtility.byteArray2String(name));
            }
        } else {
            for (int channel = start; channel < end; ++channel) {
                IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
                inParams.nStrCommand = "ChannelTitle";
                inParams.nChannelID = channel;
                OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
                outParams.outData = new AV_CFG_ChannelName();
                if (ConfigManager.instance().getNewDevConfig(loginHandle.handle, inParams,
                        outParams)) {
                    byte[] titleChar = ((AV_CFG_ChannelName) outParams.outData).szName;
                    String titleString = StringUtility.byteArray2String(titleChar);
                    channelNames.add(titleString);
                } else {
                    // A null entry keeps the list aligned, so index i still matches channel start
                    // + i when a channel's title cannot be read.
                    channelNames.add(null);
                }
            }
        }
        return 0;
    }

    public int getChannelCount(LoginHandle loginHandle) {
        int count = 0;
        // A low byte of all ones selects the production-definition query, whose count is video-in
        // channels plus remote-input channels, or 0 if that query fails.
        if ((loginHandle.channelNumber & 0xFF) == 0xFF) {
            SDK_PRODUCTION_DEFNITION outParams = new SDK_PRODUCTION_DEFNITION();
            boolean bRet = INetSDK.QueryProductionDefinition(loginHandle.handle, outParams,
                    5000);
            if (bRet) {
                count = outParams.nVideoInChannel + outParams.nMaxRemoteInputChannels;
            }
        } else {
            IN_GetDevConfig inParams = new IN_GetDevConfig();
            inParams.nCommand = 1;
            inParams.nChannelID = 0;
            OUT_GetDevConfig outParams = new OUT_GetDevConfig();
            outParams.outData = new Object[1];
            outParams.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
            boolean bRet = ConfigManager.instance().getDevConfig(loginHandle.handle, inParams,
                    outParams);
            if (!bRet) {
                NET_DEV_CHN_COUNT_INFO chnCountInfo = new NET_DEV_CHN_COUNT_INFO();
                bRet = INetSDK.QueryDevState(loginHandle.handle,
                        82, chnCountInfo,
                        5000);
                if (!bRet) {
                    return 0;
                } else {
                    // Used only when the system-attribute config read fails; if this query fails
                    // too, the method returns 0.
                    count = chnCountInfo.stuVideoIn.nMaxTotal;
                }
            } else {
                // Masking reads the byte as unsigned, so a stored byte of -1 yields 255 rather
                // than -1.
                count = ((SDKDEV_SYSTEM_ATTR_CFG) outParams.outData[0]).byVideoCaptureNum & 0xFF;
            }
        }
        return count;
    }
}

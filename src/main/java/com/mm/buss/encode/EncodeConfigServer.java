/*
 * Reads and writes a channel's encode config, sets its title and builds a capability summary, all
 * as blocking calls through the network SDK and CommonConfigServer. Public methods return 0 on
 * success, -1 for bad input or a locally detected failure, or an SDK error code. getEncodeCaps
 * runs in a fixed order: video standard, device caps for the current config, compression modes,
 * resolutions, frame rate, then bit rate. Later steps read what earlier ones wrote, and the
 * frame-rate step may lower the frame rate inside the caller's encodeInfo.
 */
package com.mm.buss.encode;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.EncodeCapabilities;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class EncodeConfigServer {

    private static EncodeConfigServer mManager;

    public static EncodeConfigServer instance() {
        if (mManager == null) {
            mManager = new EncodeConfigServer();
        }
        return mManager;
    }

    /**
     * The caller's encodeInfo is used directly as the output object, so on success it is filled in
     * place; on failure the code left in encodeOutParams.nErrorCode is returned.
     */
    public int getEncodeInfo(long loginHandle, int channelNum, CFG_ENCODE_INFO encodeInfo) {
        IN_GetNewDevConfig encodeInParams = new IN_GetNewDevConfig();
        encodeInParams.nChannelID = channelNum;
        encodeInParams.nStrCommand = "Encode";

        OUT_GetNewDevConfig encodeOutParams = new OUT_GetNewDevConfig();
        encodeOutParams.outData = encodeInfo;
        boolean ret = CommonConfigServer.instance().getNewDevConfig(loginHandle, encodeInParams, encodeOutParams);
        return ret ? 0 : encodeOutParams.nErrorCode;
    }

    public int setEncodeInfo(long loginHandle, int channelNum, CFG_ENCODE_INFO encodeInfo) {
        int nError = 0;
        // A null config returns -1 without any SDK call.
        if (encodeInfo == null) {
            nError = -1;
        } else {
            // Before sending, each first main and extra stream gets an I-frame interval of twice
            // its frame rate, truncated to int (e.g. 12.5 fps gives 25, 25 fps gives 50). This
            // changes the caller's object.
            encodeInfo.stuMainStream[0].stuVideoFormat.nIFrameInterval = (int) (encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate * 2);
            encodeInfo.stuExtraStream[0].stuVideoFormat.nIFrameInterval = (int) (encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate * 2);
            IN_SetNewDevConfig encodeInParams = new IN_SetNewDevConfig();
            encodeInParams.nChannelID = channelNum;
            encodeInParams.nCommand = "Encode";
            encodeInParams.nCommandObject = encodeInfo;

            OUT_SetNewDevConfig encodeOutParams = new OUT_SetNewDevConfig();
            boolean ret = CommonConfigServer.instance().setNewDevConfig(loginHandle, encodeInParams, encodeOutParams);
            if (!ret) {
                // This method reports failure with the SDK's last error, whereas getEncodeInfo and
                // setChannelName read nErrorCode from the out params.
                nError = INetSDK.GetLastError();
            }
        }
        return nError;
    }

    /**
     * Sends the title as a fixed 64-byte UTF-8 buffer whose unused tail stays zero.
     */
    public int setChannelName(long loginHandle, int channelNum, String channelName) {
        int nError = 0;
        IN_SetNewDevConfig channelInParams = new IN_SetNewDevConfig();
        channelInParams.nChannelID = channelNum;
        channelInParams.nCommand = "ChannelTitle";
        AV_CFG_ChannelName channel = new AV_CFG_ChannelName();
        try {
            byte[] name = channelName.getBytes("utf-8");
            byte[] title = new byte[64];
            // The name's UTF-8 bytes must fit in 64; a longer name makes arraycopy throw an
            // index-out-of-bounds exception, and a null name throws NullPointerException at
            // getBytes.
            System.arraycopy(name, 0, title, 0, name.length);
            channel.szName = title;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }
        channelInParams.nCommandObject = channel;
        OUT_SetNewDevConfig channelOutParams = new OUT_SetNewDevConfig();
        boolean ret = CommonConfigServer.instance().setNewDevConfig(loginHandle, channelInParams, channelOutParams);
        if (!ret) {
            // Only the out-param error code is returned here, not the SDK's last error.
            nError = channelOutParams.nErrorCode;
        }
        return nError;
    }

    public int getEncodeCaps(long loginHandle, int channelNum, VideoStandar videoStandar, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities) {

        // 参数检查
        int nError = 0;
        // Any null argument gives -1 before any device call.
        if (videoStandar == null || encodeInfo == null || encodeCapabilities == null) {
            nError = -1;
            return nError;
        }

        // 视频制式
        SDKDEV_SYSTEM_ATTR_CFG[] stSysArrt = {new SDKDEV_SYSTEM_ATTR_CFG()};
        // Reads the system attribute config to get the video standard; the device writes into
        // element 0 of the one-element array.
        boolean ret = INetSDK.GetDevConfig(loginHandle, 1, 0, stSysArrt,
                null, 5000);
        if (!ret) {
            nError = INetSDK.GetLastError();
            return nError;
        }

        videoStandar.setVideoStandar(stSysArrt[0].byVideoStandard);

        // Both masks stay 0. They are read only by the non-F6 branch of getResolutionCaps, which
        // the fixed isF6 = true below never takes.
        int mainVideoResMask = 0;
        int subVideoResMask = 0;

        // 获取设备能力
        NET_OUT_ENCODE_CFG_CAPS outEncodeCaps = new NET_OUT_ENCODE_CFG_CAPS();
        // The caps are requested for the caller's current config, so they depend on its
        // compression, size and rate.
        boolean nRet = getF6EncodeCaps(outEncodeCaps, loginHandle, channelNum, encodeInfo);
        if (!nRet) {
            nError = INetSDK.GetLastError();
            return nError;
        }

        // 先获取编码模式能力
        int encodeModeMask = outEncodeCaps.stuMainFormatCaps[0].dwEncodeModeMask;
        // A zero mode mask on the main stream means no compression type can be offered, so the
        // method stops before writing anything into encodeCapabilities.
        if (encodeModeMask == 0) {
            nError = -1;
            return nError;
        }


        // 获取编码模式能力
        getModeCaps(encodeModeMask, outEncodeCaps, encodeCapabilities);
        // 分辨率能力
        boolean isF6 = true;

        getResolutionCaps(isF6, mainVideoResMask, subVideoResMask, videoStandar, encodeInfo, outEncodeCaps, encodeCapabilities);

        // If either stream ends with no resolution, the result is -1. Mode and resolution lists
        // are already written by then, but the frame-rate and bit-rate steps are skipped. Those
        // two must run in this order, because the fallback bit-rate range reads the frame rate
        // that the FPS step may have lowered.
        if (encodeCapabilities.extraFormat[0].VideoResolutionTypes.size() == 0
                || encodeCapabilities.mainFormat[0].VideoResolutionTypes.size() == 0) {
            nError = -1;
            return nError;
        }
        // fps 能力

        getFPSCaps(outEncodeCaps, encodeInfo, encodeCapabilities);


        // 码流能力
        getBitRateCaps(outEncodeCaps, encodeInfo, encodeCapabilities);

        return nError;
    }

    /**
     * 通过F6获取编码能力机制
     *
     * @param outEncodeCaps 输出参数
     * @param loginHandle   登录ID
     * @param channelNem    通道
     * @return true 获取成功; false获取失败
     */
    private boolean getF6EncodeCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, Long loginHandle, int channelNem, CFG_ENCODE_INFO encodeInfo) {
        // Returns false without a device call when PacketData cannot serialise the config.
        boolean result = false;

        // Both buffers hold 10 * 1024 = 10240 elements; PacketData writes the JSON text into the
        // char buffer.
        char[] cJson = new char[10 * 1024];
        byte[] bJson = new byte[10 * 1024];
        if (INetSDK.PacketData("Encode", encodeInfo, cJson, 10 * 1024)) {
            // Keeps only the low 8 bits of each char, so the bytes match the text only where every
            // char is below 256. All 10240 slots are copied, trailing zeros included.
            for (int i = 0; i < (10 * 1024); i++) {
                bJson[i] = (byte) cJson[i];
            }

            NET_IN_ENCODE_CFG_CAPS inEncodeCaps = new NET_IN_ENCODE_CFG_CAPS();
            inEncodeCaps.nChannelId = channelNem;
            inEncodeCaps.nStreamType = 0;
            inEncodeCaps.pchEncodeJson = bJson;

            // On success outEncodeCaps holds per-stream caps, of which getEncodeCaps and its
            // helpers read only element 0 of the main and extra arrays.
            result = INetSDK.GetDevCaps(loginHandle, 2, inEncodeCaps, outEncodeCaps, 5000);
        }

        return result;
    }

    /**
     * 获得当前编码模式
     */
    private void getModeCaps(int modeMask, NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, EncodeCapabilities capabilities) {


        // The same main-stream mask is passed for both streams, each together with its own stream
        // caps.
        capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(modeMask, outEncodeCaps.stuMainFormatCaps[0]);

        capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getEncode(modeMask, outEncodeCaps.stuExtraFormatCaps[0]);


    }

    /**
     * 获得当前分辨率能力
     */
    private void getResolutionCaps(boolean isF6, int resolutionMask, int subResolutionMask, VideoStandar videoStandar, CFG_ENCODE_INFO encodeInfo, NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, EncodeCapabilities capabilities) {
        ResolutionComparator resolutionComparator = new ResolutionComparator();

        // With isF6, each list comes from the device caps for that stream's current compression
        // type; otherwise it comes from the two resolution masks.
        if (isF6) {
            // 主码流
            int mainCompression = encodeInfo.stuMainStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS mainStreamCaps = outEncodeCaps.stuMainFormatCaps[0];
            capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil
                    .getF6Resolution(mainCompression, mainStreamCaps);

            // Sorting is in place, so the list that getF6Resolution returns must be modifiable.
            Collections.sort(capabilities.mainFormat[0].VideoResolutionTypes, resolutionComparator);

            // 辅码流
            int extraCompression = encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS extraStreamCaps = outEncodeCaps.stuExtraFormatCaps[0];
            capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil
                    .getF6Resolution(extraCompression, extraStreamCaps);

            Collections.sort(capabilities.extraFormat[0].VideoResolutionTypes, resolutionComparator);
        } else {
            // 主码流
            capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(resolutionMask);
            Collections.sort(capabilities.mainFormat[0].VideoResolutionTypes, resolutionComparator);

            // 子码流
            capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(subResolutionMask);
            Collections.sort(capabilities.extraFormat[0].VideoResolutionTypes, resolutionComparator);
        }
    }

    /**
     * 获得帧率相关的能力
     *
     * @param outEncodeCaps 设备返回的所有能力集合
     * @param encodeInfo    所有能力缓存配置信息
     * @param capabilities  最终封装好的 能力体
     */
    private void getFPSCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities) {
        // 获取通用的能力配置
        if (outEncodeCaps.stuMainFormatCaps[0].nFPSMax != 0) {
            // A non-zero global nFPSMax wins. Otherwise the per-resolution maximum for the current
            // width and height is used, and 25 is the last fallback.
            capabilities.mainFormat[0].FPSMax = outEncodeCaps.stuMainFormatCaps[0].nFPSMax;
        } else {

            // getImageSize maps the current size to an index into nResolutionFPSMax; a negative
            // index skips straight to 25, as does a zero entry.
            int index = ResolutionTransform.getImageSize(encodeInfo.stuMainStream[0].stuVideoFormat.nWidth,
                    encodeInfo.stuMainStream[0].stuVideoFormat.nHeight);
            if (index >= 0 && outEncodeCaps.stuMainFormatCaps[0].nResolutionFPSMax[index] != 0) {
                capabilities.mainFormat[0].FPSMax = outEncodeCaps.stuMainFormatCaps[0].nResolutionFPSMax[index];
            } else {
                capabilities.mainFormat[0].FPSMax = 25;
            }
        }
        // The configured rate is lowered in place to the limit (e.g. 30 with FPSMax 25 becomes
        // 25), and a lower rate is left alone.
        if (encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate > capabilities.mainFormat[0].FPSMax) {
            encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate = capabilities.mainFormat[0].FPSMax;
        }
        // The extra stream goes through the same three-step choice using its own caps and size.
        if (outEncodeCaps.stuExtraFormatCaps[0].nFPSMax != 0) {
            capabilities.extraFormat[0].FPSMax = outEncodeCaps.stuExtraFormatCaps[0].nFPSMax;
        } else {

            int index = ResolutionTransform.getImageSize(encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth,
                    encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight);
            if (index >= 0 && outEncodeCaps.stuExtraFormatCaps[0].nResolutionFPSMax[index] != 0) {
                capabilities.extraFormat[0].FPSMax = outEncodeCaps.stuExtraFormatCaps[0].nResolutionFPSMax[index];
            } else {
                capabilities.extraFormat[0].FPSMax = 25;
            }
        }

        // The extra stream's rate is clamped in place too, before getBitRateCaps reads it.
        if (encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate > capabilities.extraFormat[0].FPSMax) {
            encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate = capabilities.extraFormat[0].FPSMax;
        }
    }

    /**
     * 获取 码流 相关的取值范围
     *
     * @param outEncodeCaps 设备返回的所有能力集合
     * @param encodeInfo    所有能力缓存配置信息
     * @param capabilities  最终封装好的 能力体
     */
    private void getBitRateCaps(NET_OUT_ENCODE_CFG_CAPS outEncodeCaps, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities) {
        // A range is computed locally only when the device reports both min and max as 0.
        // Otherwise the device values are used as given, even if just one of them is 0.
        if ((outEncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions == 0)
                && (outEncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions == 0)) {
            // Uses the frame rate after any clamping by getFPSCaps, truncated to int. For example,
            // 25 passes 25 and 50 as the two rate arguments.
            int fps = (int) encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate;
            // getBitRateScope is expected to write the minimum to nTmp[0] and the maximum to
            // nTmp[1]; any slot it leaves alone stays 0.
            int[] nTmp = {0, 0};
            LocalConfigCapUtil.getBitRateScope(fps, fps * 2, encodeInfo.stuMainStream[0].stuVideoFormat.nWidth,
                    encodeInfo.stuMainStream[0].stuVideoFormat.nHeight,
                    encodeInfo.stuMainStream[0].stuVideoFormat.emCompression, nTmp);
            capabilities.mainFormat[0].BitRateMin = nTmp[0];
            capabilities.mainFormat[0].BitRateMax = nTmp[1];
        } else {
            capabilities.mainFormat[0].BitRateMin = outEncodeCaps.stuMainFormatCaps[0].nMinBitRateOptions;
            capabilities.mainFormat[0].BitRateMax = outEncodeCaps.stuMainFormatCaps[0].nMaxBitRateOptions;
        }

        // The extra stream follows the same rule with its own caps, clamped rate, size and
        // compression.
        if ((outEncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions == 0)
                && (outEncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions == 0)) {
            int fps = (int) encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate;
            int[] nTmp = {0, 0};
            LocalConfigCapUtil.getBitRateScope(fps, fps * 2, encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth,
                    encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight,
                    encodeInfo.stuExtraStream[0].stuVideoFormat.emCompression, nTmp);
            capabilities.extraFormat[0].BitRateMin = nTmp[0];
            capabilities.extraFormat[0].BitRateMax = nTmp[1];
        } else {
            capabilities.extraFormat[0].BitRateMin = outEncodeCaps.stuExtraFormatCaps[0].nMinBitRateOptions;
            capabilities.extraFormat[0].BitRateMax = outEncodeCaps.stuExtraFormatCaps[0].nMaxBitRateOptions;
        }
    }

}

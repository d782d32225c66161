/*
 * Acts as a shared entry point for channel encoding settings. Each method builds one task for the
 * given device and channel and starts it at once. The call therefore returns before the device
 * answers, and results arrive only through the listener passed in. The tasks themselves do the SDK
 * work, so this class holds no state besides its singleton.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.db.Device;

public class EncodeConfigModule {

    private static EncodeConfigModule mManager;

    public static EncodeConfigModule instance() {
        if (mManager == null) {
            mManager = new EncodeConfigModule();
        }
        return mManager;
    }

    public void getEncodeConfig(Device loginDevice, int channelNum, GetEncodeInfoTask.OnGetEncodeInfoResultListener listener) {
        GetEncodeInfoTask getTask = new GetEncodeInfoTask(loginDevice, channelNum, listener);
        getTask.execute();
    }

    public void getEncodeConfigEX(Device loginDevice, int channelNum,
                                  GetEncodeInfoEXTask.OnGetEncodeInfoEXResultListener listener) {
        GetEncodeInfoEXTask getEncodeInfoTask = new GetEncodeInfoEXTask(loginDevice, channelNum, listener);
        getEncodeInfoTask.execute();
    }

    public void setEncodeConfigEX(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo,
                                  String channelName, SetEncodeInfoWithNameTask.OnSetEncodeInfoEXResultListener listener) {
        // The task constructor takes the channel name before the encode info, which is the reverse
        // of this method's parameter order.
        SetEncodeInfoWithNameTask setEncodeInfoTask = new SetEncodeInfoWithNameTask(loginDevice, channelNum, channelName, encodeInfo, listener);
        setEncodeInfoTask.execute();
    }

    public void setEncodeConfig(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo, SetEncodeInfoTask.OnSetEncodeInfoResultListener listener) {
        SetEncodeInfoTask setEncodeInfoTask = new SetEncodeInfoTask(loginDevice, channelNum, encodeInfo, listener);
        setEncodeInfoTask.execute();
    }

    /**
     * The current encode settings go in as input, because the capability query is made relative to
     * them; the result arrives through the listener.
     */
    public void getEncodeCaps(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo, GetEncodeCapsTask.OnGetEncodeCapsResultListener listener) {
        GetEncodeCapsTask setEncodeInfoTask = new GetEncodeCapsTask(loginDevice, channelNum, encodeInfo, listener);
        setEncodeInfoTask.execute();
    }


}

/*
 * Entry point for reading and writing a device channel's blind-detect configuration
 * asynchronously: each call builds a new task for the given device and channel and starts it, and
 * the outcome reaches the caller only through the supplied listener.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.db.Device;

public class BlindDetectModule {
    private static BlindDetectModule mModule;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static BlindDetectModule instance() {
        if (mModule == null) {
            mModule = new BlindDetectModule();
        }
        return mModule;
    }

    public void getBlindDetectAsync(Device device, int channelNum,
            GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
        GetBlindDetectTask task = new GetBlindDetectTask(device, channelNum, listener);
        task.execute();
    }

    public void setBlindDetectAsync(Device device, int channelNum, CFG_SHELTER_INFO blindInfo,
            SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
        SetBlindDetectTask task = new SetBlindDetectTask(device, channelNum, blindInfo, listener);
        task.execute();
    }
}

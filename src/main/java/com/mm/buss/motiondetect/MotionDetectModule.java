package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.db.Device;

public class MotionDetectModule {
    private static MotionDetectModule mModule;

    public static MotionDetectModule instance() {
        if (mModule == null) {
            mModule = new MotionDetectModule();
        }
        return mModule;
    }

    /**
     * Starts a background read of one channel's motion-detect settings. The listener gets the
     * result code, the alarm-out count and the filled config.
     */
    public void getMotionDetectAsync(Device device, int channelNum,
            GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
        GetMotionDetectTask task = new GetMotionDetectTask(device, channelNum, listener);
        task.execute();
    }

    /**
     * Writes motionInfo to the device in the background. The listener receives only the result
     * code.
     */
    public void setMotionDetectAsync(Device device, int channelNum, CFG_MOTION_INFO motionInfo,
            SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
        SetMotionDetectTask task = new SetMotionDetectTask(device, channelNum, motionInfo,
                listener);
        task.execute();
    }
}

/*
 * Singleton that starts tasks to read or write a channel's "Alarm" configuration. Overloads that
 * take a listener report straight to it. Overloads without one report to this module, which
 * forwards results to its single registered callback and drops them if none is set. A synchronous
 * read is also offered that calls AlarmMotionServer directly. Both asynchronous paths build a new
 * task per call and execute it immediately.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

public class AlarmMotionModule implements GetAlarmMotionInfoTask.OnGetAlarmInfoResultListener, SetAlarmMotionInfoTask.OnSetAlarmInfoResultListener {
    private static AlarmMotionModule mManager = null;
    private AlarmMotionCallBack mCallBack = null;

    public void setCallback(AlarmMotionCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances, and mManager is
     * assigned nowhere else.
     */
    public static synchronized AlarmMotionModule instance() {
        if (mManager == null) {
            mManager = new AlarmMotionModule();
        }
        return mManager;
    }

    /**
     * Results go only to the given listener; mCallBack is not involved on this path.
     */
    public void getAlarmMotionInfoAsync(Device device, int channelNum, GetAlarmMotionInfoTask.OnGetAlarmInfoResultListener listener) {
        GetAlarmMotionInfoTask mTask = new GetAlarmMotionInfoTask(device, channelNum, listener);
        mTask.execute();
    }

    /**
     * Runs the server read on the calling thread rather than in a task. It fills alarmInfo and
     * returns 0 or an error code.
     */
    public int getAlarmMotionInfo(CFG_ALARMIN_INFO alarmInfo, Device device, int channelNum) {
        return AlarmMotionServer.instance().getAlarmInfo(alarmInfo, device, channelNum);
    }

    public void setAlarmMotionInfo(Device device, int channelNum, CFG_ALARMIN_INFO alarmInfo, SetAlarmMotionInfoTask.OnSetAlarmInfoResultListener listener) {
        SetAlarmMotionInfoTask mTask = new SetAlarmMotionInfoTask(device, channelNum, alarmInfo, listener);
        mTask.execute();
    }

    /**
     * Results come back through OnGetGetAlarmInfoResult below and reach mCallBack only if it is
     * set by then.
     */
    public void getAlarmMotionInfoAsync(Device device, int channelNum) {
        GetAlarmMotionInfoTask mTask = new GetAlarmMotionInfoTask(device, channelNum, this);
        mTask.execute();
    }

    public void setAlarmMotionInfo(Device device, int channelNum, CFG_ALARMIN_INFO alarmInfo) {
        SetAlarmMotionInfoTask mTask = new SetAlarmMotionInfoTask(device, channelNum, alarmInfo, this);
        mTask.execute();
    }

    @Override
    public void OnSetEncodeInfoResult(int error) {
        if (mCallBack != null) mCallBack.onSetAlarmInfoConfig(error);
    }

    @Override
    public void OnGetGetAlarmInfoResult(int error, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo) {
        if (mCallBack != null) mCallBack.onGetAlarmInfoConfig(error, loginHandle, alarmInCount, alarmOutCount, alarmInfo);
    }

    public interface AlarmMotionCallBack {
        void onGetAlarmInfoConfig(int error, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo);

        void onSetAlarmInfoConfig(int error);
    }
}

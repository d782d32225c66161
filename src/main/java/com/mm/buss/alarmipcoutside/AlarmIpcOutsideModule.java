/*
 * Singleton that starts background tasks to read or write the external alarm ("ExAlarm")
 * configuration of one device channel and passes their results to a single registered callback.
 * Each get or set call builds a new task with this module as its listener and executes it. When
 * the task reports back, the matching OnGet or OnSet method forwards the result to the callback,
 * or drops it if no callback is set. The instance is created through the holder class on the first
 * instance() call.
 */
package com.mm.buss.alarmipcoutside;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

public class AlarmIpcOutsideModule implements GetAlarmIpcOutsideTask.OnGetAlarmIpcOutsideResultListener, SetAlarmIpcOutsideTask.OnSetAlarmIpcOutsideResultListener {
    /**
     * Only one callback is held, and it is read when a result arrives, so after setCallback
     * replaces it, even tasks started earlier report to the new receiver.
     */
    private AlarmIpcOutsideCallBack mCallBack = null;

    private AlarmIpcOutsideModule() {
    }

    public static AlarmIpcOutsideModule instance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static AlarmIpcOutsideModule instance = new AlarmIpcOutsideModule();
    }

    public void setCallback(AlarmIpcOutsideCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void getAlarmIpcOutsideAsync(Device device, int channelNum) {
        GetAlarmIpcOutsideTask mTask = new GetAlarmIpcOutsideTask(device, channelNum, this);
        mTask.execute();
    }

    public void setAlarmIpcOutsideInfo(Device device, int channelNum, CFG_EXALARMINPUT_INFO alarmInfo) {
        SetAlarmIpcOutsideTask mTask = new SetAlarmIpcOutsideTask(device, channelNum, alarmInfo, this);
        mTask.execute();
    }

    @Override
    public void OnSetAlarmIpcOutsideResult(int error) {
        if (mCallBack != null) mCallBack.onSetAlarmIpcOutsideConfig(error);
    }

    @Override
    public void OnGetAlarmIpcOutsideResult(int error, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_EXALARMINPUT_INFO alarmInfo) {
        if (mCallBack != null) mCallBack.onGetAlarmIpcOutsideConfig(error, loginHandle, alarmInCount, alarmOutCount, alarmInfo);
    }

    public interface AlarmIpcOutsideCallBack {
        void onSetAlarmIpcOutsideConfig(int error);

        void onGetAlarmIpcOutsideConfig(int error, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_EXALARMINPUT_INFO alarmInfo);
    }
}

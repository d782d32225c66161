/*
 * Single front for reading and writing a channel's CFG_NET_MONITOR_ABORT_INFO configuration. Each
 * request creates a task with this module as its listener. When the task finishes, the module
 * forwards the result to whichever callback is registered at that moment. A read also reports the
 * alarm input and output counts and the login handle used.
 */
package com.mm.buss.alarmipcoutline;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

public class AlarmIpcOutlineModule implements GetAlarmIpcOutlineTask.OnGetAlarmIpcOutlineResultListener,
        SetAlarmIpcOutlineTask.OnSetAlarmIpcOutlineResultListener {

    /**
     * One callback is shared by all requests. setCallback replaces it, and results that arrive
     * while it is null are dropped.
     */
    private AlarmIpcOutlineCallBack mCallBack = null;

    private AlarmIpcOutlineModule(){

    }

    /**
     * The holder class is initialized on the first instance() call, so JVM class initialization
     * creates the singleton lazily and only once.
     */
    private static class Holder{
        private static final AlarmIpcOutlineModule instance = new AlarmIpcOutlineModule();
    }

    public static AlarmIpcOutlineModule instance(){
        return Holder.instance;
    }

    /**
     * 设置报警回调
     * @param callBack 回调监听对象
     */
    public void setCallback(AlarmIpcOutlineCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 异步查询报警输入数量、报警输出数量、报警掉线配置
     * @param loginDevice 登录设备
     * @param channelNum 通道
     */
    public void getAlarmIpcOutlineAsync(Device loginDevice, int channelNum){
        // Because the module is passed rather than the callback, a callback swapped in before the
        // task finishes is the one that receives the result.
        GetAlarmIpcOutlineTask task = new GetAlarmIpcOutlineTask(loginDevice, channelNum, AlarmIpcOutlineModule.this);
        task.execute();
    }

    /**
     * 异步设置报警掉线配置
     * @param loginDevice 登录设备
     * @param channelNum 通道
     * @param configInfo 报警掉线配置
     */
    public void setAlarmIpcOutlineInfo(Device loginDevice, int channelNum, CFG_NET_MONITOR_ABORT_INFO configInfo) {
        SetAlarmIpcOutlineTask task = new SetAlarmIpcOutlineTask(loginDevice, channelNum, configInfo, AlarmIpcOutlineModule.this);
        task.execute();
    }

    @Override
    public void OnSetAlarmIpcOutlineResult(int result) {
        if (mCallBack != null) {
            mCallBack.onSetAlarmIpcOutlineConfig(result);
        }
    }

    @Override
    public void OnGetAlarmIpcOutlineResult(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NET_MONITOR_ABORT_INFO configInfo) {
        if (mCallBack != null) {
            mCallBack.onGetAlarmIpcOutlineConfig(result, loginHandle, alarmInCount, alarmOutCount, configInfo);
        }
    }

    public interface AlarmIpcOutlineCallBack {

        public void onGetAlarmIpcOutlineConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NET_MONITOR_ABORT_INFO configInfo);
        public void onSetAlarmIpcOutlineConfig(int result);
    }
}

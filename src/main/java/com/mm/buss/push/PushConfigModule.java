/*
 * A lazily created singleton that starts or stops alarm subscriptions for a device. Each call
 * builds a new StartPushTask or StopPushTask from the caller's parameters and listener and
 * executes it right away.
 */
package com.mm.buss.push;

import com.mm.db.Device;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

public class PushConfigModule{
	private static  PushConfigModule pushConfigManager;
	public static PushConfigModule instance(){
		if(pushConfigManager == null){
			pushConfigManager = new PushConfigModule();
		} 
		return pushConfigManager;
	}
	
    /**
     * 开始订阅设备报警
     * @param mLoginDevice 设备
     * @param mInPushAlarm
     * @param mOnStartPushResultListener
     */
    public void startPushAlarm(Device mLoginDevice, IN_PushAlarm mInPushAlarm,
			StartPushTask.OnStartPushResultListener mOnStartPushResultListener){
		// Nothing is returned here; the outcome reaches the caller only through the supplied
		// listener.
		new StartPushTask(mLoginDevice,mInPushAlarm,mOnStartPushResultListener).execute();
    }
    /**
     * 停止订阅设备的报警
     * @param mLoginDevice 设备
     * @param mInPushAlarmStop
     * @param mOnStopPushResultListener
     */
    public void stopPushAlarm(Device mLoginDevice,IN_PushAlarmStop mInPushAlarmStop,
    		StopPushTask.OnStopPushResultListener mOnStopPushResultListener){
    	new StopPushTask(mLoginDevice, mInPushAlarmStop, mOnStopPushResultListener).execute();
    }
}

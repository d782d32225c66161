/*
 * Entry point for alarm output work on a device. It starts a background task that either queries
 * all output states or applies control entries, and each task reports to the listener passed in.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.db.Device;

public class AlarmOutModule {

	private static AlarmOutModule mManager = null;
	
	public static AlarmOutModule instance(){
		if(mManager == null){
			mManager = new AlarmOutModule();
		}
		return mManager;
	}
	
	public void queryStates(Device device, final QueryAlarmOutStateTask.OnQueryAlarmOutStateListener listener) {
		QueryAlarmOutStateTask task = new QueryAlarmOutStateTask(device, listener);
		task.execute();
	}

	public void ioControl(Device loginDevice, final ALARM_CONTROL[] alarmCtrol, IOControlTask.IOControlListener stateListener) {
		IOControlTask task = new IOControlTask(loginDevice, alarmCtrol, stateListener);
		task.execute();
	}
}

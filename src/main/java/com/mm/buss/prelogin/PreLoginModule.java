/*
 * Collects login info for the first five devices of type 4 or 0 and passes that batch to
 * INameSolution for pre-login, through LoginModule. The module is a lazily created singleton
 * reached through instance().
 */
package com.mm.buss.prelogin;

import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class PreLoginModule {
	private static PreLoginModule mModule;
	public static final int MAX_RELOGIN_COUNT = 5;//预登陆设备数上限
	public static PreLoginModule instance(){
		if(mModule == null){
			mModule = new PreLoginModule();
		}
		return mModule;
	}
	/**
	 * 遍历所有设备
	 * 
	 */
	public void setPreLoginDevice() {
		List<Device> alldeDevices = DeviceManager.instance().getAllDevice(0);
		List<DeviceLoginInfo> reLoginDevices = new ArrayList<DeviceLoginInfo>();
		for (Device device : alldeDevices) {
			// The cap is checked before each add, so the list never grows past MAX_RELOGIN_COUNT
			// and the rest of the devices are skipped.
			if(reLoginDevices.size() >= MAX_RELOGIN_COUNT){
				break;
			}
			int devType = device.getDeviceType();
			// 只预登陆类型为 4 和 0 的设备
			if (devType == 4 || devType == 0)
			{
				DeviceLoginInfo devloginInfo = LoginModule
						.instance().getLoginInfo(device);
				reLoginDevices.add(devloginInfo);
			} 
		}
		INameSolution.instance().setPreLoginDevice(reLoginDevices);
	}
}

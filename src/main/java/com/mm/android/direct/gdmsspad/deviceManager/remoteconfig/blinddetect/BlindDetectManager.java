/*
 * Lazily created shared manager that forwards blind-detect config reads and writes to
 * BlindDetectModule's async calls, with results going to the caller's listener. Between a read and
 * a write, its setters edit a CFG_SHELTER_INFO in place. Each setter does nothing when the info
 * object is null. Setters for event-handler fields reach through stuEventHandler, so that member
 * must already be set.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class BlindDetectManager {
	private static BlindDetectManager mManager = null;
	
	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static BlindDetectManager instance() {
		if (mManager == null) {
			mManager = new BlindDetectManager();
		}
		
		return mManager;
	}
	
	/**
	 * Returns at once; the fetched config for channelNum arrives through the listener.
	 */
	public void getBlindDetectConfig(Device device, int channelNum, GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
		BlindDetectModule.instance().getBlindDetectAsync(device, channelNum, listener);
	}
	
	/**
	 * Sends blindInfo as it stands, so any setter edits must be made before this call.
	 */
	public void setBlindDetectConfig(Device device, int channelNum, CFG_SHELTER_INFO blindInfo, SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
		BlindDetectModule.instance().setBlindDetectAsync(device, channelNum, blindInfo, listener);
	}
	
	public void setBlindDetectEnable(CFG_SHELTER_INFO blindInfo, boolean enable) {
		if (blindInfo != null) {			
			blindInfo.bEnable = enable;
		}
	}
	
	/**
	 * Stores the caller's array reference itself rather than copying its entries.
	 */
	public void setTimeSetion(CFG_SHELTER_INFO blindInfo, CFG_TIME_SECTION[][] timesetion) {
		if (blindInfo != null) {			
			blindInfo.stuTimeSection = timesetion;
		}
	}
	
	/**
	 * The delay goes into nEventLatch of the event handler, not a top-level field.
	 */
	public void setDejitterLatch(CFG_SHELTER_INFO blindInfo, int delay) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.nEventLatch = delay;
		}
	}
	
	public void setLevel(CFG_SHELTER_INFO blindInfo, int level) {
		if (blindInfo != null) {			
			blindInfo.nSenseLevel = level;
		}
	}
	
	public void setFlashLightEnable(CFG_SHELTER_INFO blindInfo, boolean enable) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.bFlashEnable = enable;
		}
	}
	
	public void setFlashLatch(CFG_SHELTER_INFO blindInfo, int delay) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.nFlashLatch = delay;
		}
	}
	
	public void setRecordEnable(CFG_SHELTER_INFO blindInfo, boolean enable) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.bRecordEnable = enable;
		}
	}
	
	/**
	 * Passes the channel list and the handler's existing dwRecordMask array to intArrayToMask and
	 * ignores any return value, so the mask array passed in carries the result. abRecordMask is
	 * then set to true to flag the mask as filled.
	 */
	public void setRecordMask(CFG_SHELTER_INFO blindInfo, int[] userfulChannel) {
		if (blindInfo != null) {
			StringUtility.intArrayToMask(userfulChannel, blindInfo.stuEventHandler.dwRecordMask);	
			blindInfo.stuEventHandler.abRecordMask = true;
		}
	}
	
	public void setRecordLatch(CFG_SHELTER_INFO blindInfo, int delay) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.nRecordLatch = delay;
		}
	}
	
	public void setAlarmEnable(CFG_SHELTER_INFO blindInfo, boolean enable) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.bAlarmOutEn = enable;
		}
	}
	
	/**
	 * Same steps as setRecordMask, but for dwAlarmOutMask and its abAlarmOutMask flag.
	 */
	public void setAlarmOutMask(CFG_SHELTER_INFO blindInfo, int[] userfulChannel) {
		if (blindInfo != null) {
			StringUtility.intArrayToMask(userfulChannel, blindInfo.stuEventHandler.dwAlarmOutMask);	
			blindInfo.stuEventHandler.abAlarmOutMask = true;
		}
	}
	
	public void setAlarmOutLatch(CFG_SHELTER_INFO blindInfo, int delay) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.nAlarmOutLatch = delay;
		}
	}
	
	public void setSnapEnable(CFG_SHELTER_INFO blindInfo, boolean enable) {
		if (blindInfo != null) {			
			blindInfo.stuEventHandler.bSnapshotEn = enable;
		}
	}
	
}

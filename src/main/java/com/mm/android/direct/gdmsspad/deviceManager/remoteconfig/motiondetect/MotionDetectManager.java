/*
 * Edits a CFG_MOTION_INFO motion detection config in place, and hands whole configs to
 * MotionDetectModule to be read from or written to a device channel asynchronously. Each setter
 * returns without change when the config is null and otherwise writes into it, so changes stay
 * local until setMotionDetectConfig sends the config. Sensitivity and the detection grid go into
 * the first stuRegion entry when abDetectRegion is set and into the top-level fields otherwise,
 * the same choice DetectAreaFragment makes when it reads the grid; the other setters write into
 * stuEventHandler. One shared instance is created lazily by instance().
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.MotionDetectModule;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class MotionDetectManager {

	private static MotionDetectManager mManager;

	private MotionDetectManager() {
	}

	public static MotionDetectManager instance() {
		if (mManager == null) {
			mManager = new MotionDetectManager();
		}

		return mManager;
	}

	public void getMotionDetectConfig(Device device, int channelNum,
			GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
		// The result arrives through the listener, not as a return value.
		MotionDetectModule.instance().getMotionDetectAsync(device, channelNum,
				listener);
	}

	public void setMotionDetectConfig(Device device, int channelNum,
			CFG_MOTION_INFO motionInfo,
			SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
		// The config is sent as it stands, so any setter changes must be made before this call.
		MotionDetectModule.instance().setMotionDetectAsync(device, channelNum,
				motionInfo, listener);
	}

	/**
	 * 设置移动侦测打开关闭
	 * 
	 * @param motionInfo
	 */
	public void setMotionDetectEnable(CFG_MOTION_INFO motionInfo, boolean enable) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.bEnable = enable;
	}

	/**
	 * 设置计划时间
	 * 
	 * @param motionInfo
	 * @param timesetion
	 */
	public void setTimeSetion(CFG_MOTION_INFO motionInfo,
			CFG_TIME_SECTION[][] timesetion) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuTimeSection = timesetion;
	}

	/**
	 * 设置侦测区域
	 * 
	 * @param motionInfo
	 * @param region
	 */
	public void setRegion(CFG_MOTION_INFO motionInfo, byte[][] region) {
		if (motionInfo == null) {
			return;
		}

		// Points at the config's own array, so the loops below write straight into the config.
		byte[][] myregion;
		if (motionInfo.abDetectRegion) {
			myregion = motionInfo.stuRegion[0].byRegion;
		} else {
			myregion = motionInfo.byRegion;
		}

		// 目标区域固定为32x32，超出部分清零
		for (int i = 0; i < 32; i++) {
			if (i < region.length) {
				for (int j = 0; j < 32; j++) {
					if (j < region[i].length) {
						myregion[i][j] = region[i][j];
					} else {
						myregion[i][j] = 0;
					}
				}
			} else {
				for (int j = 0; j < 32; j++) {
					myregion[i][j] = 0;
				}
			}

		}
	}

	/**
	 * 设置防区延时
	 * 
	 * @param motionInfo
	 * @param delay
	 */
	public void setDejitterLatch(CFG_MOTION_INFO motionInfo, int delay) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.nEventLatch = delay;
	}

	/**
	 * 设置灵敏度
	 * 
	 * @param motionInfo
	 * @param level
	 */
	public void setLevel(CFG_MOTION_INFO motionInfo, int level) {
		if (motionInfo == null) {
			return;
		}
		// Uses the same branch as setRegion, so the level is stored in the same place as the grid.
		if (motionInfo.abDetectRegion) {
			motionInfo.stuRegion[0].nSenseLevel = level;
		} else {
			motionInfo.nSenseLevel = level;
		}
	}

	/**
	 * 设置闪光灯开关
	 * 
	 * @param motionInfo
	 * @param enable
	 */
	public void setFlashLightEnable(CFG_MOTION_INFO motionInfo, boolean enable) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.bFlashEnable = enable;
	}

	/**
	 * 闪光灯时间
	 * 
	 * @param motionInfo
	 * @param delay
	 */
	public void setFlashLatch(CFG_MOTION_INFO motionInfo, int delay) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.nFlashLatch = delay;
	}

	/**
	 * 录像开关
	 * 
	 * @param motionInfo
	 * @param enable
	 */
	public void setRecordEnable(CFG_MOTION_INFO motionInfo, boolean enable) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.bRecordEnable = enable;
	}

	/**
	 * 录像通道
	 * 
	 * @param motionInfo
	 * @param userfulChannel
	 */
	public void setRecordMask(CFG_MOTION_INFO motionInfo, int[] userfulChannel) {
		if (motionInfo == null) {
			return;
		}
		// The return value is not kept, so the channel list takes effect only through changes
		// intArrayToMask makes to the passed dwRecordMask array; abRecordMask is set to true
		// whatever the list holds.
		StringUtility.intArrayToMask(userfulChannel,
				motionInfo.stuEventHandler.dwRecordMask);
		motionInfo.stuEventHandler.abRecordMask = true;
	}

	/**
	 * 录像延时
	 * 
	 * @param motionInfo
	 * @param delay
	 */
	public void setRecordLatch(CFG_MOTION_INFO motionInfo, int delay) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.nRecordLatch = delay;
	}

	/**
	 * 设置报警开关
	 * 
	 * @param motionInfo
	 * @param enable
	 */
	public void setAlarmEnable(CFG_MOTION_INFO motionInfo, boolean enable) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.bAlarmOutEn = enable;
	}

	/**
	 * 设置报警输出ID
	 * 
	 * @param motionInfo
	 * @param userfulChannel
	 */
	public void setAlarmOutMask(CFG_MOTION_INFO motionInfo,
			int[] userfulChannel) {
		if (motionInfo == null) {
			return;
		}
		// Follows the same pattern as setRecordMask, using dwAlarmOutMask and abAlarmOutMask.
		StringUtility.intArrayToMask(userfulChannel,
				motionInfo.stuEventHandler.dwAlarmOutMask);
		motionInfo.stuEventHandler.abAlarmOutMask = true;
	}

	/**
	 * 设置报警输出延时
	 * 
	 * @param motionInfo
	 * @param delay
	 */
	public void setAlarmOutLatch(CFG_MOTION_INFO motionInfo, int delay) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.nAlarmOutLatch = delay;
	}

	/**
	 * 设置抓图开关
	 * 
	 * @param motionInfo
	 * @param enable
	 */
	public void setSnapEnable(CFG_MOTION_INFO motionInfo, boolean enable) {
		if (motionInfo == null) {
			return;
		}
		motionInfo.stuEventHandler.bSnapshotEn = enable;
	}

}

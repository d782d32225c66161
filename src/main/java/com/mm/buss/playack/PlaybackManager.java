/*
 * Drives recorded-video playback across a grid of player windows. addChannel looks up the channel
 * and device and starts a QueryRecordFileTask for a window. onQueryRecordResult turns the found
 * record files into a PlaybackWinCell timeline, stores any VK attach handle and then builds a
 * DirectPBCamera and starts it. Play, pause, resume and seek go through private helpers that use
 * the window's async calls for TYPE_PLAYBACK and the synchronous ones otherwise, sending sync
 * results through onPlayerResult. Pending tasks sit in a map guarded by mTaskLock, and attach
 * handles sit in attchMap, which is detached on background threads when windows close.
 */
package com.mm.buss.playack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.company.NetSDK.CB_fAttachVK;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.NET_VKINFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.buss.queryrecord.QueryRecordFileTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.StringUtility;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Player status values read from the window drive every decision here: 1 leads to a fresh play, 0
 * to pause, 2 to resume, and 3 and 4 only pick the waiting and refreshing icons.
 */
@SuppressLint("UseSparseArrays")
public class PlaybackManager extends PlayerManager implements QueryRecordFileTask.OnQueryRecordResultListener, CB_fMessageCallBack {
	/**
	 * Upper bound of the window index scan in getOpenedChannels, which checks indexes 0 through
	 * 255.
	 */
	private static final int MAX_WIN_COUNT = 256;

	/**
	 * Caller-side record filters; translateRecordType maps NORMAL, ALARM and MOTION to 1, 2 and 3
	 * for the camera, and ALL or any other value to 0.
	 */
	public static final int RECORD_FILE_TYPE_ALL = -1;
	public static final int RECORD_FILE_TYPE_NORMAL = 0;
	public static final int RECORD_FILE_TYPE_ALARM = 1;
	public static final int RECORD_FILE_TYPE_MOTION = 2;
	/**
	 * Chosen through setType; TYPE_PLAYBACK makes play, pause, resume and seek async, while any
	 * other value uses the blocking calls and reports through onPlayerResult.
	 */
	public static final int TYPE_FILEPLAY = 1;
	public static final int TYPE_PLAYBACK = 0;
	/**
	 * Together with the 0.125 floor in setSpeed and setSpeedEX, this limits speeds to the doubling
	 * ladder 1/8, 1/4, 1/2, 1, 2, 4, 8.
	 */
	private static final float MAX_SPEED = 8.0f;
	private int mSourceType = TYPE_PLAYBACK;
	/**
	 * Query tasks keyed by window index, one per window; a second put for the same window replaces
	 * the first entry.
	 */
	private Map<Integer, QueryRecordFileTask> mQueryRecordTaskMap;
	/**
	 * Zero-length array used only as the monitor for mQueryRecordTaskMap.
	 */
	private byte[] mTaskLock;
	private PlaybackCallback mCallback;

	/**
	 * A Handler built without a Looper argument binds to the constructing thread's looper, so the
	 * SDK attach callback can post camera restarts back to that thread.
	 */
	private Handler mVKHandler = new Handler();
	/**
	 * Channel id to VK attach handle; filled in onQueryRecordResult, read by mAttachCallback and
	 * emptied by the two detach methods, always under its own lock.
	 */
	private Map<Integer, Long> attchMap = new HashMap<Integer, Long>();
	
	public PlaybackManager(Activity activity) {
		super(activity);
		mQueryRecordTaskMap = new HashMap<Integer, QueryRecordFileTask>();
		// Registers the three toolbar images this manager flashes or swaps; getToolBarImageIndex
		// later resolves each to its toolbar position.
		setToorBarImage(TOOLBAR_IMAGE.EPTZ, TOOLBAR_IMAGE.RECORD, TOOLBAR_IMAGE.SPEED);
		mTaskLock = new byte[0];
		// The SDK holds a single message callback, so sMessCallBackOwner records which manager
		// installed it and unInit clears it only when this instance is still the owner.
		INetSDK.SetDVRMessCallBack(this);
		sMessCallBackOwner = this;
	}

	/**
	 * Repaints every window on one page. Cell positions run from curSplit * curPage up to curSplit
	 * * (curPage + 1), so split 4 on page 2 covers positions 8 to 11, each mapped to a window
	 * index by getWinIndex. Empty windows get the open icons, and unknown statuses fall back to
	 * the same.
	 */
	public void initWindowComponent(int curSplit, int curPage) {
		int startWin = curSplit * curPage;
		int endWin = curSplit * (curPage + 1);
		openAudio(mPlayWindow.getSelectedWindowIndex());
		for (int i = startWin; i < endWin; i++) {
			int index = mPlayWindow.getWinIndex(i);
			if (mPlayWindow.getCamera(index) == null) {
				this.showOpenWindow(index);
			} else {
				switch (mPlayWindow.getPlayerStatus(index)) {
				case 0:
				case 2:
					showPlayingWindow(index);
					break;
				case 1:
					showRePlayingWindow(index);
					break;
				case 3:
					showWaitingWindow(index);
					break;
				case 4:
					showRefreshingWindow(index);
					break;
				default:
					this.showOpenWindow(index);
					break;
				}
			}
		}
	}

	/**
	 * Resets a window to its idle look: both flashes stop and the speed badge is hidden by passing
	 * 1x.
	 */
	public void showOpenWindow(int winIndex) {
		setIconMode(WIN_STATES.NORMAL, winIndex, null);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
	}

	/**
	 * Leaves the speed badge as it is, so a window that returns to playing keeps showing its
	 * current speed.
	 */
	public void showPlayingWindow(int winIndex) {
		setIconMode(WIN_STATES.PLAYING, winIndex, null);
		if (mPlayWindow.isRecording(winIndex)) {
			this.mPlayWindow.startToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
		} else {
			this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
		}
		if (isEPTZing(winIndex)) {
			this.mPlayWindow.startToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
		} else {
			this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
		}
	}

	public void showWaitingWindow(int winIndex) {
		setIconMode(WIN_STATES.PROGRESS, winIndex, null);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
	}

	public void showRefreshingWindow(int winIndex) {
		setIconMode(WIN_STATES.REFRESH, winIndex, null);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
	}

	public void showRePlayingWindow(int winIndex) {
		setIconMode(WIN_STATES.REPLAY, winIndex, null);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
		this.mPlayWindow.stopToolbarBtnFlash(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
	}

	public void setType(int type) {
		mSourceType = type;
	}

	@Override
	public void unInit() {
		// Unregisters first so no SDK disconnect events arrive while tasks are cancelled and
		// windows closed; the callback is cleared before super so teardown sends nothing to the
		// caller.
		if (sMessCallBackOwner == this) INetSDK.SetDVRMessCallBack(null);
		cleanQueryTask();
		closeAll();
		mCallback = null;
		super.unInit();
	}

	public void setCallBack(PlaybackCallback callback) {
		super.setCallBack(callback);
		mCallback = callback;
	}

	public void setIsFishMode(boolean isFishMode) {
		mIsFishMode = isFishMode;
	}

	public boolean isFishMode() {
		return mIsFishMode;
	}

	/**
	 * True from addChannel until the task entry is removed in onQueryRecordResult, onPlayerResult,
	 * closeWindow or cleanQueryTask.
	 */
	public boolean isQueryRecord(int index) {
		synchronized (mTaskLock) {
			boolean ret = false;
			if (mQueryRecordTaskMap.containsKey(index)) {
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * Cancels every pending query with interruption and empties the map in one locked step, so
	 * isQueryRecord returns false for all windows afterwards.
	 */
	public void cleanQueryTask() {
		synchronized (mTaskLock) {
			Iterator<Entry<Integer, QueryRecordFileTask>> it = mQueryRecordTaskMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Integer, QueryRecordFileTask> item = it.next();
				item.getValue().cancel(true);
			}
			mQueryRecordTaskMap.clear();
		}
	}

	/**
	 * Called by the SDK with a verification key for an attach handle. The handle is matched back
	 * to a channel through attchMap, then every window whose camera has that channel's device id,
	 * whatever its channel number, gets encryption and the derived key and is restarted.
	 */
	private CB_fAttachVK mAttachCallback = new CB_fAttachVK() {
		public void invoke(final long lLoginID, final long lAttachHandle, final int nChannelID, final NET_VKINFO pstVKInfo) {
			LogHelper.d("blue", "CB_fAttachVK invoke-loginhandle:" + lLoginID + " attachHanle:" + lAttachHandle + " channelId:" + nChannelID, null);
			// find the channel registered for this attach handle
			Channel channel = null;
			synchronized (attchMap) {
				for (Entry<Integer, Long> entry : attchMap.entrySet()) {
					if(entry.getValue() == lAttachHandle){
						channel = ChannelManager.instance().getChannelByID(entry.getKey());
						break;
					}
				}
			}
			
			if(null != channel){
				final Map<Integer, Camera> cameraMap = mPlayWindow.getAllCameras();
				for (Entry<Integer, Camera> entry : cameraMap.entrySet()) {
					// The cast assumes every window camera is a DirectPBCamera, which holds for
					// cameras created by addCamera.
					final DirectPBCamera pbCamera = (DirectPBCamera) entry.getValue();
					if(Integer.parseInt(pbCamera.getLoginParam().getDeviceID()) == channel.getdId()){
						pbCamera.setEncrypt(true);
						pbCamera.setPsk(StringUtility.getVk(pstVKInfo.szVKID,pstVKInfo.szVK));
						// The stop, re-add and async play run on mVKHandler's thread rather than
						// the SDK callback thread.
						mVKHandler.post(new Runnable() {
							public void run() {
								mPlayWindow.stop(entry.getKey());
								mPlayWindow.addCamera(entry.getKey(), pbCamera);
								mPlayWindow.playAsync(entry.getKey());
							}
						});
					}
				}
				
			}
		}
	};

	/**
	 * Copying and removing under one lock means an attach registered after the copy stays in the
	 * map for a later detach, while every handle copied is detached exactly once.
	 */
	private void onDetachCallback() {
		new Thread(new Runnable() {
            public void run() {
            		// This runs on its own thread so the DetachVK calls do not hold up closeAll.
            		// Handles equal to 0 are skipped. The detached entries are removed from the map
            		// whatever each detach returned.
            		final Map<Integer, Long> detachMap;
            		synchronized (attchMap) {
            			detachMap = new HashMap<Integer, Long>(attchMap);
            			attchMap.keySet().removeAll(detachMap.keySet());
            		}
            		for (Entry<Integer, Long> entry : detachMap.entrySet()) {
            			LogHelper.d("blue", "onDetachCallbackattachHandle:"+String.valueOf(entry.getValue()), null);
            			if(entry.getValue() != 0){
            				// 5000 is the timeout handed to DetachVK.
            				boolean detachResult = INetSDK.DetachVK(entry.getValue(),5000);
            				LogHelper.d("blue", "onDetachCallbackdetachResult:"+detachResult+" errorCode:"+ INetSDK.GetLastError(), null);
            			}
            		}
            }
        }).start();
	}
	
	/**
	 * Detaches only the handle of the channel shown in one window, found from the camera's device
	 * id and channel number; when no handle was registered for that channel, nothing is sent to
	 * the SDK.
	 */
	private void onDetachCallbackByWinIndex(final int winIndex) {
		new Thread(new Runnable() {
            public void run() {
        			if(mPlayWindow.getCamera(winIndex) != null){
        				DirectPBCamera pbCamera = (DirectPBCamera)mPlayWindow.getCamera(winIndex);
        				Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.valueOf(pbCamera.loginParam.deviceID), pbCamera.channel);
        				Long removedHandle = null;
        				if(channel != null){
        					synchronized (attchMap) {
        						removedHandle = attchMap.remove(channel.getId());
        					}
        				}
        				if(removedHandle != null){
        					long attachHandle = removedHandle;
        					LogHelper.d("blue", "onDetachCallbackByWinIndexattachHandle:"+attachHandle, null);
        					boolean detachResult = INetSDK.DetachVK(attachHandle,5000);
        					LogHelper.d("blue", "onDetachCallbackByWinIndexdetachResult:"+detachResult+" errorCode:"+ INetSDK.GetLastError(), null);
        				}
        			}
            }
        }).start();
	}
	
	/**
	 * A missing channel or device stops here, and reports 20001 when a callback is set.
	 */
	public void addChannel(int winIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int recordType) {
		{
			LogHelper.d("playback", "time:" + startTime.toString() + "," + endTime.toString(), null);
			Channel channel = ChannelManager.instance().getChannelByID(channelId);
			if (channel == null) {
				if (mCallback != null) mCallback.onQueryReordFaild(winIndex, 20001);
				return;
			}
			Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
			if (device == null) {
				if (mCallback != null) mCallback.onQueryReordFaild(winIndex, 20001);
				return;
			}
			// The task gets this manager as the result listener and mAttachCallback for VK events,
			// so its result comes back through onQueryRecordResult.
			QueryRecordFileTask task = new QueryRecordFileTask(winIndex, device, channel, startTime, endTime, recordType, this,mAttachCallback);
			synchronized (mTaskLock) {
				// Stored before execute so the entry already exists when the result callback
				// removes it.
				mQueryRecordTaskMap.put(winIndex, task);
			}
			task.execute();
		}
	}

	/**
	 * Builds the playback camera from the login parameters and the time range converted to
	 * seconds, and turns on encryption only when a non-empty vk is passed. Adding it to the window
	 * replaces any earlier camera there before play starts it.
	 */
	public void addCamera(int winIndex, Device device, int channelNum, NET_TIME startTime, NET_TIME endTime, int streamType, int recordType, String vk) {
		LoginParam loginParam = LoginModule.instance().getLoginParam(device);
		DirectPBCamera newCamera = new DirectPBCamera();
		newCamera.loginParam = loginParam;
		newCamera.channel = channelNum;
		newCamera.streamType = streamType;
		newCamera.beginTime = TimeUtils.NetTimeToSecode(startTime);
		newCamera.endTime = TimeUtils.NetTimeToSecode(endTime);
		newCamera.recordType = translateRecordType(recordType);
		
		
		if(!TextUtils.isEmpty(vk)){
			newCamera.setEncrypt(true);
			newCamera.setPsk(vk);
		}

		this.mPlayWindow.addCamera(winIndex, newCamera);
		play(winIndex);
	}

	/**
	 * Toggles one window and reports the new state. In frame-by-frame mode it first returns to
	 * continuous play and reports 0, restarting only if the status was 1. Otherwise 0 pauses and
	 * reports 2, 2 resumes and reports 0, and 1 plays and reports 0. Any other status, such as 3
	 * or 4, changes nothing and still reports 1.
	 */
	public void switchPlayOrPaus(int winIndex) {
		if (mPlayWindow == null || mPlayWindow.getCamera(winIndex) == null) {
			return;
		}

		int preStatus = this.mPlayWindow.getPlayerStatus(winIndex);
		int playStatus = 1;

		boolean isFrameMode = false;
		if (mPlayWindow.getFlag(winIndex, "framePlay") != null) {
			// The flag is stored as an Object, so it is checked for null before it is unboxed.
			isFrameMode = (boolean) mPlayWindow.getFlag(winIndex, "framePlay");
		}
		if (isFrameMode) {
			stopPlayOneFrame(winIndex);
			playStatus = 0;
			if (preStatus == 1) {
				play(winIndex);
				if (mIsSoundOn) {
					mPlayWindow.playAudio(winIndex);
				}
			}
		} else if (preStatus == 0) {
			pause(winIndex);
			playStatus = 2;
		} else if (preStatus == 2) {
			resume(winIndex);
			playStatus = 0;
		} else if (preStatus == 1) {
			play(winIndex);
			if (mIsSoundOn) {
				mPlayWindow.playAudio(winIndex);
			}
			playStatus = 0;
		}

		if (mCallback != null) {
			mCallback.onPlayStatusChanged(winIndex, playStatus);
		}
	}

	/**
	 * Steps one frame and marks the window with the framePlay flag, which stopPlayOneFrame,
	 * setSpeed, seek and switchPlayOrPaus clear later. Status 1 is skipped, and the speed badge
	 * returns to 1x because stepping ignores speed.
	 */
	public void playOneFrame(int winIndex) {
		if (mPlayWindow == null || !mPlayWindow.isCameraExist(winIndex)) {
			return;
		}

		if (this.mPlayWindow.getPlayerStatus(winIndex) == 1) {
			return;
		}
		mPlayWindow.playNextFrame(winIndex);
		mPlayWindow.addFlag(winIndex, "framePlay", true);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);

		if (mCallback != null) {
			mCallback.onPlayStatusChanged(winIndex, 2);
		}
	}

	private void stopPlayOneFrame(int winIndex) {
		Object flag = mPlayWindow.getFlag(winIndex, "framePlay");
		if (flag != null) {
			boolean isFrameMode = (boolean) flag;
			if (isFrameMode) {
				mPlayWindow.playContinuousFrame(winIndex);
				mPlayWindow.addFlag(winIndex, "framePlay", false);
			}
		}
	}

	/**
	 * Doubles or halves the speed within 1/8 to 8, leaving it unchanged at the edges: 2 with isAdd
	 * gives 4, 8 with isAdd stays 8 and 0.125 lowered stays 0.125. Frame mode is cleared before
	 * the stream check, so the flag is reset even when the speed cannot change.
	 */
	public void setSpeed(int winIndex, boolean isAdd) {
		if (mPlayWindow == null || !mPlayWindow.isCameraExist(winIndex)) {
			return;
		}

		stopPlayOneFrame(winIndex);
		if (!mPlayWindow.isStreamPlayed(winIndex)) {
			return;
		}

		if (this.mPlayWindow.getPlayerStatus(winIndex) == 1) {
			return;
		}

		float speed = mPlayWindow.getPlaySpeed(winIndex);
		if (isAdd) {
			if (speed * 2 <= MAX_SPEED) {
				speed = speed * 2;
			}
		} else {
			if (speed / 2 >= 0.125f) {
				speed = speed / 2;
			}
		}
		mPlayWindow.setPlaySpeed(winIndex, speed);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), speed);
		if (mCallback != null) {
			mCallback.onPlayStatusChanged(winIndex, 0);
		}

		// 切换速度后若仍处于暂停状态则恢复播放
		if (this.mPlayWindow.getPlayerStatus(winIndex) == 2) {
			resume(winIndex);
		}
	}

	/**
	 * Same as setSpeed except that stepping past either edge wraps to 1x: 8 with isAdd gives 1,
	 * and 0.125 lowered also gives 1.
	 */
	public void setSpeedEX(int winIndex, boolean isAdd) {
		if (mPlayWindow == null || !mPlayWindow.isCameraExist(winIndex)) {
			return;
		}

		stopPlayOneFrame(winIndex);
		if (!mPlayWindow.isStreamPlayed(winIndex)) {
			return;
		}

		if (this.mPlayWindow.getPlayerStatus(winIndex) == 1) {
			return;
		}

		float speed = mPlayWindow.getPlaySpeed(winIndex);
		if (isAdd) {
			if (speed * 2 <= MAX_SPEED) {
				speed = speed * 2;
			} else {
				speed = 1;
			}
		} else {
			if (speed / 2 >= 0.125f) {
				speed = speed / 2;
			} else {
				speed = 1;
			}
		}
		mPlayWindow.setPlaySpeed(winIndex, speed);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), speed);
		if (mCallback != null) {
			mCallback.onPlayStatusChanged(winIndex, 0);
		}

		// 切换速度后若仍处于暂停状态则恢复播放
		if (this.mPlayWindow.getPlayerStatus(winIndex) == 2) {
			resume(winIndex);
		}
	}

	/**
	 * Shows the badge, then hides it again for 1x or swaps in the image for the given speed. The
	 * exact float comparisons work because the speeds come only from doubling and halving powers
	 * of two, which floats hold exactly. A speed not listed leaves the badge visible with whatever
	 * image it had before.
	 */
	public void upDateSpeedIcon(int index, int tag, float speed) {
		mPlayWindow.setToolbarImageVisible(index, tag, View.VISIBLE);
		if (speed == 1) {
			mPlayWindow.setToolbarImageVisible(index, tag, View.GONE);
		} else if (speed == 0.5f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_2x_h", R.drawable.playback_body_1_2x_h);
			mPlayWindow.showToolbarImage(index, tag, "R.drawable.playback_1_2x_h");
		} else if (speed == 0.25f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_4x_h", R.drawable.playback_body_1_4x_h);
			mPlayWindow.showToolbarImage(index, tag, "R.drawable.playback_1_4x_h");
		} else if (speed == 0.125f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_8x_h", R.drawable.playback_body_1_8x_h);
			mPlayWindow.showToolbarImage(index, tag, "R.drawable.playback_1_8x_h");
		} else if (speed == 2) {
			mPlayWindow.setToolbarImage("R.drawable.playback_2x_h", R.drawable.playback_body_2x_h);
			mPlayWindow.showToolbarImage(index, tag, "R.drawable.playback_2x_h");
		} else if (speed == 4) {
			mPlayWindow.setToolbarImage("R.drawable.playback_4x_h", R.drawable.playback_body_4x_h);
			mPlayWindow.showToolbarImage(index, tag, "R.drawable.playback_4x_h");
		} else if (speed == 8) {
			mPlayWindow.setToolbarImage("R.drawable.playback_8x_h", R.drawable.playback_body_8x_h);
			mPlayWindow.showToolbarImage(index, tag, "R.drawable.playback_8x_h");
		}

	}

	/**
	 * A stopped window (status 1) has to be started before it can seek; for file play the seek is
	 * then skipped. A paused window (status 2) seeks and is then resumed. Every path that gets
	 * past the camera check reports status 0.
	 */
	public void seek(int winIndex, long seekTime) {
		if (mPlayWindow != null) {
			if (mPlayWindow.getCamera(winIndex) == null) {
				return;
			}
			stopPlayOneFrame(winIndex);
			int status = mPlayWindow.getPlayerStatus(winIndex);
			if (status == 1) {
				play(winIndex);// 由于这个seek没有取消暂停功能，所以先启动
				if (mIsSoundOn) {
					mPlayWindow.playAudio(winIndex);
				}
				if (mSourceType == TYPE_PLAYBACK) {
					Time time = new Time(seekTime);
					seek(winIndex, time);
				}
			} else {
				Time time = new Time(seekTime);
				seek(winIndex, time);
			}
			if (status == 2) {
				resume(winIndex);// 由于这个seek没有取消暂停功能，所以先启动
			}
			if (mCallback != null) {
				mCallback.onPlayStatusChanged(winIndex, 0);
			}
		}
	}

	/**
	 * Moves a requested time in seconds onto recorded footage, taking the files as sorted by time.
	 * With files 100-200 and 300-400: 50 gives 100, 150 stays 150, 250 jumps to 300 and 450 gives
	 * -1. A null cell, no files, or a time that fits nowhere also gives -1.
	 */
	public long getSeekTime(long userSeek, PlaybackWinCell cell) {
		if (cell == null) {
			return -1;
		}
		List<NET_RECORDFILE_INFO> recordfiles = cell.getRecordfiles();

		if (recordfiles == null || recordfiles.size() == 0) {
			return -1;
		} else {
			if (userSeek < TimeUtils.NetTimeToSecode(recordfiles.get(0).starttime)) {
				userSeek = TimeUtils.NetTimeToSecode(recordfiles.get(0).starttime);
				return userSeek;
			} else if (userSeek > TimeUtils.NetTimeToSecode(recordfiles.get(recordfiles.size() - 1).endtime)) {
				return -1;
			} else {
				for (int i = 0; i < recordfiles.size(); i++) {
					NET_RECORDFILE_INFO recordFileInfo = recordfiles.get(i);
					if (userSeek >= TimeUtils.NetTimeToSecode(recordFileInfo.starttime) && userSeek <= TimeUtils.NetTimeToSecode(recordFileInfo.endtime)) {
						return userSeek;
					} else if (i < recordfiles.size() - 1) {
						NET_RECORDFILE_INFO nextRecordFileInfo = recordfiles.get(i + 1);
						if (userSeek > TimeUtils.NetTimeToSecode(recordFileInfo.endtime) && userSeek < TimeUtils.NetTimeToSecode(nextRecordFileInfo.starttime)) {
							userSeek = TimeUtils.NetTimeToSecode(nextRecordFileInfo.starttime);
							return userSeek;
						}
					}
				}
			}
		}
		return -1;

	}

	/**
	 * Gathers channel ids from windows that hold a camera and from windows with a pending query;
	 * the same id can appear more than once.
	 */
	public ArrayList<Integer> getOpenedChannels() {
		int channelId;
		ArrayList<Integer> channelIds = new ArrayList<Integer>();
		for (int i = 0; i < MAX_WIN_COUNT; i++) {
			if (mPlayWindow.getCamera(i) != null) {
				channelId = getChannelByWindowIndex(i).getId();
				channelIds.add(channelId);
			}
		}
		synchronized (mTaskLock) {
			Iterator<Entry<Integer, QueryRecordFileTask>> it = mQueryRecordTaskMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Integer, QueryRecordFileTask> item = it.next();
				channelId = item.getValue().mChannel.getId();
				channelIds.add(channelId);
			}
		}
		return channelIds;
	}

	/**
	 * Turns each record file into seconds offsets from the time bar's start: a file from 10:00:00
	 * to 10:30:00 on a bar starting at 09:00:00 gives a clip from 3600 to 5400. Null records give
	 * null rather than an empty list.
	 */
	public ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> records, Date timeBarStartDate) {
		if (records == null) {
			return null;
		}
		ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
		for (NET_RECORDFILE_INFO info : records) {
			long start = (TimeUtils.NetTimeToData(info.starttime).getTime() - timeBarStartDate.getTime()) / 1000;
			long end = (TimeUtils.NetTimeToData(info.endtime).getTime() - timeBarStartDate.getTime()) / 1000;
			ClipRect cp = new ClipRect(start, end);
			clips.add(cp);
		}
		return clips;
	}

	/**
	 * The last onPlayerResult argument tells which call produced the result: 0 play, 2 pause, 3
	 * resume, 4 seek. Only 0 and 4 can post a success message.
	 */
	private void play(int winIndex) {
		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.playAsync(winIndex);
		} else {
			int ret = mPlayWindow.play(winIndex);
			if (mCallback != null) {
				this.onPlayerResult(winIndex, ret, 0);
			}
		}
	}

	/**
	 * Resets the speed badge, since a stopped window no longer plays at a changed speed.
	 */
	@Override
	public void stopWindow(int winIndex, String errText) {
		super.stopWindow(winIndex, errText);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
	}

	private void pause(int winIndex) {
		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.pauseAsync(winIndex);
		} else {
			int ret = mPlayWindow.pause(winIndex);
			if (mCallback != null) {
				this.onPlayerResult(winIndex, ret, 2);
			}
		}
	}

	private void resume(int winIndex) {
		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.resumeAsync(winIndex);
		} else {
			int ret = mPlayWindow.resume(winIndex);
			if (mCallback != null) {
				this.onPlayerResult(winIndex, ret, 3);
			}
		}
	}

	private void seek(int winIndex, Time time) {
		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.seekAsync(winIndex, time);
		} else {
			int ret = mPlayWindow.seek(winIndex, time);
			if (mCallback != null) {
				this.onPlayerResult(winIndex, ret, 4);
			}
		}
	}

	private int translateRecordType(int recordFileType) {

		int type = 0;
		switch (recordFileType) {
		case RECORD_FILE_TYPE_NORMAL:
			type = 1;
			break;
		case RECORD_FILE_TYPE_ALARM:
			type = 2;
			break;
		case RECORD_FILE_TYPE_MOTION:
			type = 3;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * The detach runs on its own thread, so closing the window does not wait for the SDK. The
	 * pending query is cancelled before super closes the window, and the caller is told to clear
	 * the window's time bar and that its status is now 1.
	 */
	@Override
	public void closeWindow(int winIndex, String loadingTxt) {
		// 关闭窗口时解除VK订阅并取消录像查询任务
		onDetachCallbackByWinIndex(winIndex);
		synchronized (mTaskLock) {
			if (mQueryRecordTaskMap.containsKey(winIndex)) {
				mQueryRecordTaskMap.get(winIndex).cancel(true);
				mQueryRecordTaskMap.remove(winIndex);
			}
		}
		super.closeWindow(winIndex, loadingTxt);
		this.upDateSpeedIcon(winIndex, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
		if (mCallback != null) {
			mCallback.onClearTimeBar(winIndex);
			mCallback.onPlayStatusChanged(winIndex, 1);
		}
	}

	@Override
	public void closeAll() {
		// Detaches every handle, cancels all queries and leaves fisheye mode before super closes
		// the windows.
		onDetachCallback();
		cleanQueryTask();
		if (mIsFishMode) {
			this.exitFishEyeMode(true);// 关闭所有视频时清除鱼眼模式
		}
		super.closeAll();
		// Only the cells on the current page get their badge reset, for example cells 8 to 11 on
		// page 2 with four cells per page.
		int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
		for (int i = startPosition; i < mPlayWindow.getPageCellNumber() + startPosition; i++) {
			this.upDateSpeedIcon(i, this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
		}
		if (mCallback != null) {
			// -1 as the window index addresses every window in one call.
			mCallback.onClearTimeBar(-1);
			mCallback.onPlayStatusChanged(-1, 1);
		}

	}

	/**
	 * When a recording ends, the cell's position is set back to the first file's start, measured
	 * from the cell's start date, and the UI work is posted to mHandler: the async stop, the
	 * replay icons, the message and leaving fisheye mode.
	 */
	@Override
	public void onPlayFinished(final int winIndex) {
		super.onPlayFinished(winIndex);

		PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
		if (cell != null) {
			float _time = TimeUtils.NetTimeToSecode(cell.getRecordfiles().get(0).starttime) - cell.getStartDate().getTime() / 1000;
			cell.setCurPos(_time);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlayWindow.stopAsync(winIndex);
				PlaybackManager.this.setIconMode(WIN_STATES.REPLAY, winIndex, null);
				PlaybackManager.this.upDateSpeedIcon(winIndex, PlaybackManager.this.getToolBarImageIndex(TOOLBAR_IMAGE.SPEED), 1.0f);
				PlaybackManager.this.mPlayWindow.stopToolbarBtnFlash(winIndex, PlaybackManager.this.getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
				postMessage(MSG_PLAY_FINISH, winIndex, "");
				PlaybackManager.this.exitFishEyeMode(true);// 结束回放时清除鱼眼模式
			}
		});
	}

	@Override
	public void onPlayerTime(int winIndex, Time time) {
		super.onPlayerTime(winIndex, time);
		PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
		if (cell != null) {
			float _time = time.toSeconds() - cell.getStartDate().getTime() / 1000;
			cell.setCurPos(_time);
		}

		if (mCallback != null) {
			mCallback.onPlayerTime(winIndex, time);
		}
	}

	@Override
	public void onQueryRecordResult(int ret, int winIndex, Device device, int channelID, int channelNum, List<NET_RECORDFILE_INFO> recorsFiles, int playbackType, int recordType, String vk, long attachHandle) {
		if (ret == 0) {
			NET_TIME _starttime = (recorsFiles).get(0).starttime;
			NET_TIME _endtime = (recorsFiles).get(recorsFiles.size() - 1).endtime;
			Date _start = TimeUtils.NetTimeToData(_starttime);
			Date _end = TimeUtils.NetTimeToData(_endtime);
			PlaybackWinCell cell = new PlaybackWinCell();
			// The cell's start date comes from NetTimeToDataEX while _start uses NetTimeToData, so
			// the first position is the gap between the two conversions of the same time.
			cell.setStartDate(TimeUtils.NetTimeToDataEX(_starttime));
			cell.setRecordfiles(recorsFiles);
			float _time = (_start.getTime() - cell.getStartDate().getTime()) / 1000.0f;
			cell.setCurPos(_time);

			// Span in seconds from the first file's start to the last file's end, raised from 0 to
			// 1 so the division below never divides by zero; a one-hour span gives DateSeekBar.MAX
			// / 3600 units per second.
			long scale = (_end.getTime() - _start.getTime()) / 1000;
			if (scale == 0) {
				scale = 1;
			}
			float mCurScale = ((float) DateSeekBar.MAX) / scale;
			cell.setmCurScale(mCurScale);

			cell.setRecordType(recordType);
			// 创建时间条
			mPlayWindow.addFlag(winIndex, "winCell", cell);
			postMessage(108, winIndex, "");
			
			//here record channelID for attachHandle;
			if(attachHandle != -1){
				// -1 means the query got no attach handle, so nothing is stored for
				// mAttachCallback to match.
				LogHelper.d("blue", "onQueryRecordResultByTypeattachHandle:"+attachHandle, null);
				Channel channel = ChannelManager.instance().getChannelByID(channelID);
				synchronized (attchMap) {
					attchMap.put(channel.getId(),attachHandle);
				}
			}
			
			// 实现播放
			addCamera(winIndex, device, channelNum, _starttime, _endtime, playbackType, recordType, vk);
		} else {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(winIndex, ret);
			}
		}
		synchronized (mTaskLock) {
			mQueryRecordTaskMap.remove(winIndex);
		}
	}

	/**
	 * Handles the results of the blocking calls made for file play. Here ret 1 counts as success,
	 * but only play (0) and seek (4) post a success message; any other ret posts the error text
	 * followed by device and channel names. The task entry is removed only when both channel and
	 * device are found.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onPlayerResult(int winIndex, int ret, int oriStatus) {
		DirectPBCamera camera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
		if (camera == null) {
			return;
		}
		int deviceId = Integer.valueOf(camera.loginParam.deviceID);
		int channelNum = camera.channel;
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelNum);
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		if (channel == null || device == null) {
			postMessage(MSG_PLAY_FAIL, winIndex, mActivity.getString(R.string.push_chn_not_exist));
		} else {
			String msg = device.getDeviceName() + "-" + channel.getName();
			if (ret == 1) {
				if (oriStatus == 0 || oriStatus == 4) {
					postMessage(MSG_PLAY_SUCCUSS, winIndex, msg);
				}
			} else {
				msg = ErrorHelper.getError(ret, mActivity) + " - " + msg;
				postMessage(MSG_PLAY_FAIL, winIndex, msg);
			}
			synchronized (mTaskLock) {
				mQueryRecordTaskMap.remove(winIndex);
			}
		}
	}

	@Override
	public void onStreamStartRequest(int winIndex) {
		setIconMode(WIN_STATES.PROGRESS, winIndex, null);
	}

	@Override
	public void onStreamPlayed(int winIndex) {
	}

	@Override
	public void onDisconnect(final String devIp, final int devPort, String deviceId) {
		final int devID = Integer.parseInt(deviceId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onDisConnect(devIp, devPort, devID);
				}
				LoginModule.instance().logOut(devID);
			}
		});
	}

	/**
	 * Command value that invoke handles; every other command returns false.
	 */
	private static final int CB_SUBDISCONNECT = 12296;

	@Override
	public boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort) {

		boolean ret = false;
		switch (lCommand) {
		case CB_SUBDISCONNECT:
			DEV_PLAY_RESULT result = (DEV_PLAY_RESULT) pStuEvent;
			long handle = result.lPlayHandle;
			final int winIndex = mPlayWindow.getWinIndexByPlayHandle(handle);
			int sCell = mPlayWindow.getWinPosition(winIndex);
			int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
			int endPosition = startPosition + mPlayWindow.getPageCellNumber();
			if (sCell >= startPosition && sCell < endPosition) {
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
				if (camera == null) {
					return ret;
				}
				int deviceId = Integer.parseInt(camera.loginParam.deviceID);
				Device device = DeviceManager.instance().getDeviceByID(deviceId);
				if (device == null) {
					return ret;
				}
				Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, camera.channel);
				if (channel == null) {
					return ret;
				}
				final String msg = mActivity.getString(R.string.common_msg_no_permission) + " - " + device.getDeviceName() + " - " + channel.getName();
				ret = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						PlaybackManager.this.stopWindow(winIndex, msg);
					}
				});
				break;
			}
		}
		return ret;
	}

}

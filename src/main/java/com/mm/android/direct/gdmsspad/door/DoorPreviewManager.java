/*
 * Runs a single-cell preview of a door station's video. initManager binds the PlayWindow found in
 * the given view and registers this object as its window listener, its player event listener and
 * the global SDK message callback. It must run before any method that touches mPlayWindow.
 * Preview, recording and audio mostly act on cell 0: a DirectRTCamera is built from the device's
 * login parameters, added to that cell and played asynchronously. Player callbacks are posted to
 * DoorHandle, which updates the cell icons or, in door-call mode, restarts the preview. Results go
 * up to the parent fragment and the DoorPreviewCallback, and unInitManager detaches the listeners.
 */
package com.mm.android.direct.gdmsspad.door;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.utility.MusicTool;
import com.mm.buss.login.LoginModule;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.StringUtility;
import com.mm.logic.utility.UIUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DoorPreviewManager implements IWindowListener, CB_fVTPCallStateCallBack, DoorUnlockTask.IUnlockTask, CB_fMessageCallBack, IPlayerEventListener {

    /**
     * Owned by startFlashRecordBtn and stopFlashRecordBtn; both are null whenever no flashing
     * timer is running.
     */
    public Timer mRecordTimer = null;
    public TimerTask mRecordTimerTask = null;

    private PlayWindow mPlayWindow;
    private RelativeLayout mPlayWindowParent;
    private DoorPreviewFragment mParent;
    private DoorPreviewCallback mCallBack;
    /**
     * Passed into FreshTimerTask and handed back through onStartFlashBtn, so the callback can tell
     * which timer fired.
     */
    public static final int RECORDREFRESH = 1003;
    /**
     * Prefix for the thumbnail taken once a stream starts; a null or empty value turns that
     * capture off in onStreamPlayed.
     */
    protected String mThumbCapturePath;

    /**
     * Toggled only by switchAudio and cleared by stopAudio; each change is reported through
     * onAudioChange.
     */
    protected boolean mIsSoundOn = false;

    private MusicTool mMusicCapture;
    private static final int HANDLE_CMD_HIDEALLICON = 1001;
    private static final int HANDLE_CMD_SHOWREPLAYICON = 1002;
    /**
     * Static, so a call to setDoorCallMode on any instance changes what every DoorHandle does when
     * a play result arrives.
     */
    private static int mDeviceID = -1;
    private static boolean mDoorCallState = false;
    /**
     * When true, snapshot and startRecord use an empty base path instead of the SD card folders.
     */
    private boolean mIsAlarmBoxPush;
    private Activity mActivity;

    /**
     * Built with no Looper argument, so messages run on the looper of the thread that constructs
     * this manager.
     */
    private DoorHandle mHandler = new DoorHandle(this);
    public DoorPreviewManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Holds the manager only weakly, so queued messages do not keep it alive; once it is
     * collected, messages are dropped.
     */
    public static class DoorHandle extends Handler {
        WeakReference<DoorPreviewManager> mMananger;
        DoorHandle(DoorPreviewManager manager) {
            this.mMananger = new WeakReference<DoorPreviewManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DoorPreviewManager manager = mMananger.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
            case HANDLE_CMD_HIDEALLICON:
                manager.hideAllCellIcon(msg.arg1);
                break;
            case HANDLE_CMD_SHOWREPLAYICON:
                // In door-call mode a failed or finished play result does not show the refresh
                // button; instead the stored door device is played again with stream type 3. If
                // that device ID is not found, nothing happens.
                if (mDoorCallState) {
                    DoorDevice device = (DoorDevice) DeviceManager.instance()
                            .getDeviceByID(mDeviceID);
                    if (device != null) {
                        manager.previewPlayByDeviceID(mDeviceID, 3);
                    }
                } else {
                    manager.showReplayIcon(msg.arg1);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Writes the static fields read by DoorHandle, so the mode outlives this instance.
     */
    public void setDoorCallMode(boolean state, int deviceID) {
        mDoorCallState = state;
        mDeviceID = deviceID;
    }

    public void setAlarmBoxPushPaht(boolean isAlarmbox) {
        mIsAlarmBoxPush = isAlarmbox;
    }

    public void setThumbCapturePath(String path) {
        mThumbCapturePath = path;
    }

    /**
     * Returns 0 and plays the capture sound when snapShot reports 1, otherwise -1. The file is
     * named from the current time in the 14-digit yyyyMMddHHmmss pattern plus ".jpg".
     * mMusicCapture is created in initManager, so that must run first.
     */
    public int snapshot(int winIndex) {
        int ret = 0;
        Date time = new Date();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strFileName = "";
        if (!mIsAlarmBoxPush) {
            strFileName = SDCardUtil.getSDCardPath() + "/snapshot/door"
                    + "/" + sDateFormat.format(time) + ".jpg";
        }
        if (mPlayWindow.snapShot(winIndex, strFileName) == 1) {
            mMusicCapture.playSound(0, 0);
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Silent variant used for thumbnails. It only tries when the cell's stream has played and
     * external storage is mounted, and returns true only when snapShot reports 1.
     */
    public boolean snapshot(int index, String strFileName) {
        boolean record = false;
        if (mPlayWindow.isStreamPlayed(index) && Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            if (mPlayWindow.snapShot(index, strFileName) == 1) {
                record = true;
            }
        }
        return record;
    }

    public void setParent(DoorPreviewFragment parent) {
        mParent = parent;
    }

    public boolean isStreamPlayed(int winIndex) {
        return mPlayWindow.isStreamPlayed(winIndex);
    }

    public boolean isPlaying(int winIndex) {
        return mPlayWindow.getPlayerStatus(0) == 0;
    }

    public boolean isRecording(int winIndex) {
        return mPlayWindow.isRecording(winIndex);
    }

    /**
     * createRecordPath yields two paths: paths[0] receives the recording and paths[1] a still
     * frame taken just before it starts. The remaining SD space is passed to startRecordEx. On
     * success (1) the start time is stored as the "startTime" flag so stopRecord can enforce its
     * minimum length.
     */
    public boolean startRecord(int winIndex) {
        boolean record = false;
        String videoPath = "";
        if (!mIsAlarmBoxPush) {
            videoPath = SDCardUtil.getSDCardPath() + "/snapshot/door/video/";
        }
        String[] paths = SDCardUtil.createRecordPath(videoPath);
        mPlayWindow.snapShot(winIndex, paths[1]);
        long lSpaceLeft = SDCardUtil.SDCardLeft();
        int ret = mPlayWindow.startRecordEx(
                winIndex, paths[0], 0, lSpaceLeft);
        if (ret == 1) {
            long nStartTime = System.currentTimeMillis();
            mPlayWindow.addFlag(
                    winIndex, "startTime",
                    nStartTime);
            record = true;
        }
        return record;
    }

    /**
     * Refuses to stop within 1000 ms of the start: a start at 5000 and a stop at 5600 gives 600 <
     * 1000, so it returns false and recording goes on. When no start flag exists, it stops at
     * once.
     */
    public boolean stopRecord(int winIndex) {
        if (mPlayWindow.getFlag(
                winIndex, "startTime") != null) {
            long startTime = (Long) mPlayWindow.getFlag(
                    winIndex, "startTime");
            long curTime = System.currentTimeMillis();
            if (curTime - startTime < 1000) {
                return false;
            }
        }
        mPlayWindow.stopRecord(winIndex);
        return true;
    }

    /**
     * Called back by the DoorUnlockTask started in unlockDoor and forwarded to the fragment.
     */
    @Override
    public void onUnlockResult(int result) {
        if (mParent != null) {
            mParent.onUnlockDoorResult(result);
        }
    }

    //断开设备，关闭视频
    public void closeDevice() {
        // Read before removeCamera so that onRemoveCamera can report whether a recording was cut
        // off by the close.
        boolean isRecording = isRecording(0);
        mPlayWindow.removeCamera(0);
        if (mCallBack != null) {
            mCallBack.onRemoveCamera(0, isRecording);
        }
        mPlayWindow.hidePlayRander(0);
        // Returns the window to the frozen state that initManager set; playDoorDevice lifts it
        // again.
        mPlayWindow.setFreezeMode(true);
    }

    /**
     * A null device is ignored. Each call starts its own task on the shared thread pool, so
     * several unlocks can overlap, and each result comes back through onUnlockResult.
     */
    public void unlockDoor(DoorDevice device, int typeNumber) {
        if (device != null) {
            DoorUnlockTask task = new DoorUnlockTask(device, typeNumber,
                    this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Whether microphone sampling should be running during a talk; it starts as true.
     */
    boolean mSendSound = true;

    /**
     * Restarts sampling only if it was stopped here and the parent is still talking. The flag ends
     * up true in every case.
     */
    public void resetSendSoundState() {
        if (!mSendSound && mParent != null && mParent.isTalking()) {
            TalkServer.instance().startSampleAudio();
        }
        mSendSound = true;
    }

    public boolean isSendSound() {
        return mSendSound;
    }

    public void startSendSound() {
        TalkServer.instance().startSampleAudio();
        mSendSound = true;
    }

    public void stopSendSound() {
        TalkServer.instance().stopSampleAudio();
        mSendSound = false;
    }

    /**
     * Only the device is used; isVTOPushEvent and callId are not read, and the talk always uses
     * index 0.
     */
    public void startTalkToVTO(Device device, boolean isVTOPushEvent,
                               String callId) {
        IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
        inTalkParam.mIndex = 0;
        inTalkParam.mLoginDevice = device;
        TalkModule.instance().startTalk(inTalkParam);
    }

    /**
     * For push events the stop is marked as a VTO stop, carries the disconnect flag and encodes
     * the call ID as UTF-8 into a 128-byte array. Otherwise a plain stop with a null target is
     * sent.
     */
    public void stopTalkToVTO(boolean isDisConnect,
                              boolean isVTOPushEvent, String callId) {
        IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
        stopTalkParam.mTargetID = null;
        if (isVTOPushEvent) {
            stopTalkParam.mIsDisConnect = isDisConnect;
            if (callId != null) {
                stopTalkParam.mCallId = StringUtility
                        .StringToByteArray(callId, "UTF-8", 128);
            }
            stopTalkParam.mIsVTO = true;
        }
        TalkModule.instance().stopTalk(stopTalkParam);
    }

    /**
     * Closes every audio stream first, then flips the state; only turning it on plays audio, and
     * only for the given index. Nothing happens when initManager has not yet bound the window.
     */
    public void switchAudio(int index) {
        if (mPlayWindow != null) {
            mPlayWindow.closeAllAudio();
            if (mIsSoundOn) {
                mIsSoundOn = false;
            } else {
                mIsSoundOn = true;
                mPlayWindow.playAudio(index);
            }
            if (mCallBack != null) {
                mCallBack.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * Does nothing when sound is already off, so the callback only fires on a real change.
     */
    public void stopAudio() {
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if (mCallBack != null) {
                mCallBack.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * Swaps stream type 3 and 2; any other value becomes 3. The parent is told, and then the same
     * camera object is removed and added again so playback restarts with the new type. A camera
     * must already be in cell 0.
     */
    public void changePrevieType() {
        // 切换码流类型后重新播放
        DirectRTCamera cam = (DirectRTCamera) mPlayWindow.getCamera(0);
        if (cam.streamType == 3) {
            cam.streamType = 2;
        } else {
            cam.streamType = 3;
        }
        if (mParent != null) {
            mParent.onStreamTypeChanged(cam.streamType);
        }
        boolean isRecording = isRecording(0);
        mPlayWindow.removeCamera(0);
        if (mCallBack != null) {
            mCallBack.onRemoveCamera(0, isRecording);
        }
        mPlayWindow.addCamera(0, cam);
        mPlayWindow.getWindow(0).showWaitProgress();
        mPlayWindow.playAsync(0);
    }

    /**
     * Shows the render surface and the refresh button so the user can retry a failed play.
     */
    public void showReplayIcon(int winIndex) {
        mPlayWindow.showPlayRander(winIndex);
        mPlayWindow.getWindow(winIndex).showRefreshBtn();
        mPlayWindow.getWindow(winIndex).hideWaitProgress();
        mPlayWindow.getWindow(winIndex).hideOpenBtn();
    }

    /** 隐藏所有操作按钮 **/
    public void hideAllCellIcon(int winIndex) {
        mPlayWindow.getWindow(winIndex).hideWaitProgress();
        mPlayWindow.getWindow(winIndex).hideOpenBtn();
        mPlayWindow.getWindow(winIndex).hideReplayBtn();
        mPlayWindow.getWindow(winIndex).hideRefreshBtn();
    }

    public void showWaitIcon(int winIndex) {
        mPlayWindow.getWindow(winIndex).showWaitProgress();
        mPlayWindow.getWindow(winIndex).hideOpenBtn();
        mPlayWindow.getWindow(winIndex).hideReplayBtn();
        mPlayWindow.getWindow(winIndex).hideRefreshBtn();
    }

    public void showAddIcon(int winIndex) {
        mPlayWindow.getWindow(winIndex).hideWaitProgress();
        mPlayWindow.getWindow(winIndex).showOpenBtn();
        mPlayWindow.getWindow(winIndex).hideReplayBtn();
        mPlayWindow.getWindow(winIndex).hideRefreshBtn();
    }

    /**
     * Uses a single split, stays frozen until playDoorDevice plays, and enables digital zoom on
     * cell 0. Storing this object in PlayerManager.sMessCallBackOwner lets unInitManager tell
     * whether it still owns the global SDK callback.
     */
    public void initManager(final DoorPreviewFragment parent,
                            View contentView, DoorPreviewCallback callback) {
        mParent = parent;
        mCallBack = callback;
        mPlayWindowParent = (RelativeLayout) contentView
                .findViewById(R.id.playwindow_parent);
        mPlayWindow = (PlayWindow) contentView.findViewById(R.id.playwindow);
        // 窗口模式
        mPlayWindow.setSplitMode(1);
        mPlayWindow.setFreezeMode(true);
        // 启用数字放大
        mPlayWindow.enableEZoom(0);
        // 添加各种窗口操作事件
        mPlayWindow.setWindowListener(this);
        mPlayWindow.setPlayerEventListener(this);
        INetSDK.SetDVRMessCallBack(this);
        PlayerManager.sMessCallBackOwner = this;
        // The capture sound goes in slot 0, which is the slot snapshot(int) plays.
        mMusicCapture = new MusicTool(parent
                .getActivity());
        mMusicCapture.SetRes(0, R.raw.capture);
    }

    /**
     * Clears the global SDK message callback that initManager set, unless another screen set it since.
     */
    public void unInitManager() {
        mPlayWindow.setWindowListener(null);
        mCallBack = null;
        if (PlayerManager.sMessCallBackOwner == this) INetSDK.SetDVRMessCallBack(null);
    }

    /**
     * Covers three cases. An empty cell is simply played. If the same device is already in the
     * cell, it is replayed only when its player status is not 0. A different device is removed
     * first, with its recording state reported, and then the new one is played. The comparison
     * parses the camera's string device ID.
     */
    public void previewPlayByDeviceID(int deviceID, int streamType) {
        LogHelper.d("door_tag", "DeviceID：" + deviceID, null);
        if (!mPlayWindow.isCameraExist(0)) {
            playDoorDevice(deviceID, streamType);
        } else {
            DirectRTCamera cam = (DirectRTCamera) mPlayWindow.getCamera(0);
            if (Integer.valueOf(cam.getLoginParam().getDeviceID()) == deviceID) {
                if (mPlayWindow.getPlayerStatus(0) != 0) {
                    mPlayWindow.getWindow(0).showWaitProgress();
                    mPlayWindow.playAsync(0);
                }
            } else {
                boolean isRecording = isRecording(0);
                mPlayWindow.removeCamera(0);
                if (mCallBack != null) {
                    mCallBack.onRemoveCamera(0, isRecording);
                }
                playDoorDevice(deviceID, streamType);
            }
        }
    }

    /**
     * Screens under 480x800 in either orientation keep 45 px back. In portrait the window is as
     * wide as the screen, and its height is that width minus the reserve, so a 320-wide small
     * screen gives 320x275 and larger screens get a square. In landscape it fills the parent.
     * Nothing happens without a parent.
     */
    public void setPlayWindowLayout(boolean isPortrait) {
        if (mParent != null) {
            Display display = mParent.getActivity().getWindowManager()
                    .getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            RelativeLayout.LayoutParams params;
            int lowSizeHeight = 0;
            if ((screenWidth < 480) && (screenHeight < 800)
                    || (screenWidth < 800) && (screenHeight < 480)) {
                lowSizeHeight = 45;
            }
            if (isPortrait) {
                int playWindowWidth = screenWidth;
                int playWindowHeight = (playWindowWidth - lowSizeHeight);
                params = new RelativeLayout.LayoutParams(playWindowWidth,
                        playWindowHeight);
            } else {
                params = new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.FILL_PARENT);
            }
            mPlayWindowParent.setLayoutParams(params);
        }
    }

    /**
     * The device is cast to DoorDevice. Freeze mode is lifted only after the asynchronous play has
     * been requested.
     */
    public void playDoorDevice(int deviceID, int streamType) {
        DoorDevice device = (DoorDevice) DeviceManager.instance()
                .getDeviceByID(deviceID);
        DirectRTCamera cam = createVTOCamera(device, streamType);
        mPlayWindow.addCamera(0, cam);
        mPlayWindow.getWindow(0).showWaitProgress();
        mPlayWindow.playAsync(0);
        mPlayWindow.setFreezeMode(false);
    }

    /**
     * Always uses channel 0; the login parameters come from LoginModule for this device.
     */
    public DirectRTCamera createVTOCamera(DoorDevice device, int streamType) {
        DirectRTCamera cam = new DirectRTCamera();
        LoginParam param = LoginModule.instance().getLoginParam(device);
        cam.loginParam = param;
        cam.channel = 0;
        cam.streamType = streamType;
        return cam;
    }

    /**
     * Parses the device ID string stored on the cell's camera, so a camera must be present in that
     * cell.
     */
    public Device getDeviceByIndex(int index) {
        DirectBaseCamera cam = (DirectBaseCamera) mPlayWindow.getCamera(index);
        String deviceID = cam.loginParam.deviceID;

        return DeviceManager.instance().getDeviceByID(
                Integer.parseInt(deviceID));
    }

    /**
     * Looks up channel 0 of the cell's device. If it is missing, that channel is created under the
     * name "channel1" and looked up again.
     */
    public Channel getChannelByWindowIndex(int index) {
        DirectBaseCamera cam = (DirectBaseCamera) mPlayWindow.getCamera(index);
        int deviceId = Integer.parseInt(cam.loginParam.deviceID);
        Channel channel;
        channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, 0);
        if (channel == null) {
            ChannelManager.instance().updateChannelNames(deviceId,
                    new String[]{"channel1"});
            channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId,
                    0);
        }
        return channel;
    }

    /**
     * Fast repeated taps are dropped. Refresh replays the cell with the wait spinner shown, and
     * Open asks the callback for the device list for that cell.
     */
    @Override
    public void onControlClick(int nWinIndex, ControlType type) {
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        if (type == IWindowListener.ControlType.Control_Reflash) {
            mPlayWindow.getWindow(nWinIndex).showWaitProgress();
            mPlayWindow.playAsync(nWinIndex);
        } else if (type == ControlType.Control_Open) {
            mCallBack.onOpenDeviceList(nWinIndex);
        }
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
    }

    @Override
    public void onWindowUnSelected(int nWinIndex) {
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
    }

    /**
     * A double tap only resets the zoom when the cell is zoomed past 1x, and returns true only in
     * that case.
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        boolean isIdentity = false;
        if (mPlayWindow.getScale(nWinIndex) > 1) {
            mPlayWindow.setIdentity(nWinIndex);
            isIdentity = true;
        }
        return isIdentity;
    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage,
                                     int nPrePageCellNumber) {
    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage,
                                   int nCurPageCellNumber) {
    }

    @Override
    public void onPageChange(int newPage, int prePage, int type) {
    }

    @Override
    public void onNoMorePage(boolean isHead) {
    }

    @Override
    public boolean onWindowLongPressed(int nWinIndex) {
        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction dir) {
        return false;
    }

    /**
     * Window-drag events are only forwarded to the fragment; onMoveWindowEnd always returns false.
     */
    @Override
    public void onMoveWindowBegin(int winIndex) {
        if (mParent != null) {
            mParent.onMoveWindowBegin(winIndex);
        }
    }

    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        if (mParent != null) {
            mParent.onMovingWindow(winIndex, x, y);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        if (mParent != null) {
            mParent.onMoveWindowEnd(winIndex, x, y);
        }
        return false;
    }

    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex) {
    }

    @Override
    public void onSlippingBegin(Direction em) {
    }

    @Override
    public void onSlippingEnd(Direction em) {
    }

    @Override
    public void onEZoomBegin(int winIndex) {
    }

    @Override
    public void onEZooming(int winIndex, float scale) {
    }

    @Override
    public void onEZoomEnd(int winIndex) {
    }

    @Override
    public void onPTZZoomBegin(int winIndex) {
    }

    @Override
    public void onPTZZooming(int winIndex, float scaleEx) {
    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType type) {
    }

    /**
     * Runs on the Timer's own thread, so onStartFlashBtn is called off the UI thread.
     */
    public class FreshTimerTask extends TimerTask {
        private int taskID;

        public FreshTimerTask(int ID) {
            taskID = ID;
        }

        public void run() {
            if (mCallBack != null) {
                mCallBack.onStartFlashBtn(taskID);
            }
        }
    }

    /**
     * Cancels any earlier timer first so that only one ever runs; it fires at once and then every
     * 1000 ms.
     */
    public void startFlashRecordBtn() {
        stopFlashRecordBtn();
        mRecordTimer = new Timer();
        mRecordTimerTask = new FreshTimerTask(RECORDREFRESH);
        mRecordTimer.scheduleAtFixedRate(mRecordTimerTask, 0, 1000);
    }

    public void stopFlashRecordBtn() {
        if (mRecordTimerTask != null) {
            mRecordTimerTask.cancel();
            mRecordTimerTask = null;
        }

        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
    }

    @Override
    public boolean onTranslateBegin(int nWinIndex) {
        return true;
    }

    @Override
    public void onTranslate(int nWinIndex, float dx, float dy) {
    }

    @Override
    public boolean onTranslateEnd(int nWinIndex) {
        return false;
    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage,
                              int nPreCellNumber, int nPrePage) {
    }

    @Override
    public boolean onDirectionEvent(Direction dic) {
        return false;
    }

    @Override
    public boolean onEvent(EventType eventCode, String param1, String parem2) {
        return false;
    }

    /**
     * Type 1 always leads to HANDLE_CMD_SHOWREPLAYICON; other types lead to it only when code is
     * not 1. Posting through mHandler moves the icon work onto the handler's looper, whatever
     * thread this callback comes from.
     */
    @Override
    public void onPlayerResult(int winIndex, int code, int type) {
        if (type == 1) {
            sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, winIndex, 0);
        } else {
            if (code != 1) {
                sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, winIndex, 0);
            }
        }
    }

    @Override
    public void onFrameLost(int winIndex) {
    }

    /**
     * Icons are hidden through the handler. The thumbnail runs on the UI thread, checks again that
     * cell 0 has played, and is named prefix + device ID + "_" + channel ID + ".jpg", so device 5
     * with channel 12 gives "<prefix>5_12.jpg".
     */
    @Override
    public void onStreamPlayed(int winIndex) {
        sendMessage(mHandler, HANDLE_CMD_HIDEALLICON, winIndex, 0);
        if (!TextUtils.isEmpty(mThumbCapturePath)) {
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayWindow.isStreamPlayed(0)) {
                                String chnPath = mThumbCapturePath
                                        + getDeviceByIndex(0).getId() + "_" + getChannelByWindowIndex(0).getId() + ".jpg";
                                snapshot(0, chnPath);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void notifyStop(int winIndex) {
    }

    @Override
    public void onResolutionChanged(int winIndex, int width, int height) {
    }

    @Override
    public void onFileTime(int winIndex, Time begineTime, Time endTime) {
    }

    @Override
    public void onPlayerTime(int winIndex, Time time) {
    }

    @Override
    public void onNetworkDisconnected(int winIndex) {
    }

    @Override
    public void onBadFile(int winIndex) {
    }

    @Override
    public void onSurfaceCreated(CellWindow win, int nWinIndex) {
    }

    @Override
    public void onSurfaceChanged(CellWindow win, int winIndex) {
    }

    /**
     * Unlike the result callbacks, this updates the icons directly on the calling thread.
     */
    @Override
    public void onStreamStartRequest(int winIndex) {
        showWaitIcon(winIndex);
    }

    @Override
    public void onReceiveData(int winIndex, int len) {
    }

    @Override
    public void onPlayFinished(int winIndex) {
    }

    /**
     * obtainMessage reuses a pooled Message; arg1 carries the window index that DoorHandle reads.
     */
    protected void sendMessage(Handler handler, int msg, int param1, int param2) {
        Message message = handler.obtainMessage();
        message.what = msg;
        message.arg1 = param1;
        message.arg2 = param2;
        handler.sendMessage(message);
    }

    @Override
    public void invoke(long LoginHandle, NET_VTP_CALL_STATE_INFO stuCallStateInfo) {
        LogHelper.d("door", "VTO主动挂断,emCallState:"
                + stuCallStateInfo.emCallState, null);
        if (stuCallStateInfo.emCallState == 1
                || stuCallStateInfo.emCallState == 7) {
            if (mCallBack != null) {
            }
        }
    }

    /**
     * Every message is logged. Returns true only for ID 12291, sent to vtoHangUp, and ID 12299,
     * sent to onAutoTalkFalid with lParam1; any other ID returns false.
     */
    @Override
    public boolean invoke(int nMessageID, long lParam1, Object lParam2,
                          String lParam3, int lParam4) {
        boolean flag = true;
        LogHelper.d("door", "VTO异常挂断", null);
        if (nMessageID == 12291) {
            if (mCallBack != null) {
                mCallBack.vtoHangUp();
            }
        } else if (nMessageID == 12299) {
            if (mCallBack != null) {
                mCallBack.onAutoTalkFalid(lParam1);
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Forwarded unchanged so the owner can react to the end of a recording and its code.
     */
    @Override
    public void onRecordStop(int winIndex, int code) {
        if (mCallBack != null) {
            mCallBack.onRecordStop(winIndex, code);
        }
    }
}

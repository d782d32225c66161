/*
 * Abstract base that drives the per-window overlay state of a PlayWindow and runs the shared play
 * actions: single and timed burst snapshots, recording, audio toggling, fish-eye mode, and mapping
 * a window's camera to its database Channel and Device. Play results flow in through playSuccess,
 * playFaild, closeWindow and stopWindow, which all end in setIconMode to choose which overlay a
 * window shows. Results go out through an optional PlayCallback and through Handler messages built
 * by postMessage. setPlayWindow, and setHandler before any postMessage, must be called first,
 * because most methods dereference those fields. Burst capture state is shared with a Timer thread
 * and guarded by this instance's monitor.
 */
package com.mm.buss.playcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.Logic;
import com.mm.logic.R;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.SDCardUtil;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:首先封装每个窗口和窗口工具栏的图标
 */
public abstract class PlayerManager implements IPlayerEventListener,
    ILoginStateChangeListener {

    /**
     * These codes become Message.what in postMessage; the handler passed to setHandler is what
     * acts on them.
     */
    public static final int MSG_START_OPEN = 101;

    public static final int MSG_PLAY_SUCCUSS = 102;

    public static final int MSG_PLAY_FAIL = 103;

    public static final int MSG_PLAY_FINISH = 104;

    public static final int MSG_DISCONNECT = 105;
    
    public static final int MSG_RECORD_STOP = 106;

    public static final int BASECOUNT = 100;

    /**
     * Keys for toolbar button slots; setToorBarImage gives each one its slot from the order of its
     * arguments.
     */
    public enum TOOLBAR_IMAGE {
        RECORD,
        EPTZ,
        TALK,
        SPEED
    };
    
    /**
     * Overlay modes applied by setIconMode; each mode decides which of the progress, refresh, open
     * and replay controls is visible and whether the render surface is shown.
     */
    public enum WIN_STATES{
        NORMAL,
        PROGRESS,
        REFRESH,
        REPLAY,
        PLAYING,
        NONE,
    }
    
    protected Activity mActivity;

    protected int mClientType;

    protected PlayWindow mPlayWindow;

    /**
     * A single flag for all windows: when it is on, audio follows the window chosen by
     * playSuccess, openAudio or audioFun.
     */
    protected boolean mIsSoundOn = false;

    /**
     * Volatile because capture() reads it on the caller's thread while the burst timer thread
     * clears it; while it is true, new capture requests are ignored.
     */
    private volatile boolean mIsSnapShoting = false;

    /**
     * Inserted between the snapshot folder and the timestamp in single-shot file names.
     */
    private String mKeyPath = ""; // 抓图时添加前缀

    // 抓图定时器
    private Timer mCaptureTimer;

    /**
     * Non-null while a burst is scheduled; CaptureTimerTask.run compares itself to this field to
     * detect that it has been replaced or stopped.
     */
    private TimerTask mCaptureTimerTask;

    /**
     * Toolbar image to slot index, filled by setToorBarImage and read when starting or stopping
     * button flashes.
     */
    private Map<TOOLBAR_IMAGE, Integer> mToolbarMap = new HashMap<PlayerManager.TOOLBAR_IMAGE, Integer>();

    protected boolean mIsFishMode = false;

    protected Handler mHandler;

    /**
     * Optional listener for snapshot, record, audio and fish-eye results; each use checks it for
     * null first.
     */
    private PlayCallback mCallback;
    
    /**
     * When set, plays sound 0 after each successful automatic snapshot, single or burst.
     */
    private MusicTool mMusicCapture;

    // The manager (also the door preview's) that set the SDK message callback last. A new screen
    // registers before the old one is destroyed, so only that manager may clear it.
    public static Object sMessCallBackOwner;
    
    /**
     * Clears earlier slots, then numbers the arguments from 0, e.g. setToorBarImage(RECORD, TALK)
     * gives RECORD→0 and TALK→1; if a value is repeated, its last position wins.
     */
    public void setToorBarImage(TOOLBAR_IMAGE... imageIndex) {
        mToolbarMap.clear();
        int i = 0;
        for(TOOLBAR_IMAGE image : imageIndex){
            mToolbarMap.put(image, i++);
        }
    }
    
    /**
     * Required before any postMessage overload, which calls obtainMessage on this handler without
     * a null check.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Registers with LoginModule as a login-state listener; call unInit to detach again.
     */
    protected PlayerManager(Activity activity) {
        mActivity = activity;
        mClientType = Logic.getClientType();
        LoginModule.instance().attachLoginStateChangeListener(this);
    }
    
    /**
     * After this, snapshot and record results reach no callback and no capture sound is played.
     */
    protected void unInit(){
        mCallback = null;
        mMusicCapture = null;
        LoginModule.instance().detachLoginStateChangeListener(this);
    }

    /**
     * Also makes this manager the window's event listener, so onRecordStop and the other callbacks
     * below arrive here.
     */
    public void setPlayWindow(PlayWindow playWindow) {
        mPlayWindow = playWindow;
        mPlayWindow.setPlayerEventListener(this);
    }

    public void setCallBack(PlayCallback callback) {
        mCallback = callback;
    }

    public void setKeyPath(String key) {
        mKeyPath = key;
    }
    
    public void setCaptureMusicTool(MusicTool m){
        mMusicCapture = m;
    }
    
    /**
     * textName may carry "name&&extra": only the first part goes to the toolbar, and the whole
     * pair is stored as the CellWindow tag, e.g. "Cam1&&5" shows "Cam1" and tags "Cam1&&5". Text
     * without "&&" leaves the tag unchanged, and null text leaves the toolbar text unchanged.
     */
    public void setIconMode(WIN_STATES mode,int windowIndex,String textName){

        String[] textNames = null;
        if (textName != null) {
            textNames = textName.split("&&");
            textName = textNames[0];
        }
          
        // No window at this index means no change at all, though the split above has already run.
        if(mPlayWindow.getWindow(windowIndex) == null) return;
        // The cast assumes the window at this index is a CellWindow.
        if(textName != null && textNames.length > 1){
            ((CellWindow)mPlayWindow.getWindow(windowIndex))
            .setTag(textName + "&&" + textNames[1]);
        }
        
        // Each case hides every other center control before showing its own, so at most one of
        // them remains visible. NORMAL and NONE hide the render surface; the other modes show it.
        switch (mode) {
            case NORMAL:
                //无图，直接改名称
                mPlayWindow.getWindow(windowIndex).hideWaitProgress();
                mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
                mPlayWindow.getWindow(windowIndex).hideHelpBack();
                mPlayWindow.getWindow(windowIndex).hideReplayBtn();
                mPlayWindow.getWindow(windowIndex).showOpenBtn();

                if(textName != null){
                	mPlayWindow.setToolbarText(windowIndex,textName);
                }
                mPlayWindow.hidePlayRander(windowIndex);
                break;
                
            // Unlike the other modes, REFRESH leaves the help-back view as it is.
            case REFRESH:
                //刷新图标,改名称
                mPlayWindow.getWindow(windowIndex).hideWaitProgress();
                mPlayWindow.getWindow(windowIndex).hideOpenBtn();
                mPlayWindow.getWindow(windowIndex).hideReplayBtn();
                mPlayWindow.getWindow(windowIndex).showRefreshBtn();
                
                if(textName != null){
                	mPlayWindow.setToolbarText(windowIndex,textName);
                }
                
                mPlayWindow.showPlayRander(windowIndex);
                break;
                
            // PROGRESS clears the toolbar text and ignores textName.
            case PROGRESS:
                //进度条图标和名称
                mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
                mPlayWindow.getWindow(windowIndex).hideOpenBtn();
                mPlayWindow.getWindow(windowIndex).hideHelpBack();
                mPlayWindow.getWindow(windowIndex).hideReplayBtn();
                mPlayWindow.getWindow(windowIndex).showWaitProgress();
                
                mPlayWindow.cleanToolbarText(windowIndex);
                mPlayWindow.showPlayRander(windowIndex);
                break;
                
            // REPLAY never changes the toolbar text.
            case REPLAY:
                //重播图标
                mPlayWindow.getWindow(windowIndex).hideWaitProgress();
                mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
                mPlayWindow.getWindow(windowIndex).hideOpenBtn();
                mPlayWindow.getWindow(windowIndex).hideHelpBack();
                mPlayWindow.getWindow(windowIndex).showReplayBtn();
                
                mPlayWindow.showPlayRander(windowIndex);
                break;
                
            case PLAYING:
                //名称
                mPlayWindow.getWindow(windowIndex).hideWaitProgress();
                mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
                mPlayWindow.getWindow(windowIndex).hideOpenBtn();
                mPlayWindow.getWindow(windowIndex).hideHelpBack();
                mPlayWindow.getWindow(windowIndex).hideReplayBtn();
                
                if(textName != null){
                	mPlayWindow.setToolbarText(windowIndex,textName);
                }
                
                mPlayWindow.showPlayRander(windowIndex);
                break;
                
            // Same as NORMAL except that the open button is also hidden.
            case NONE:
                //什么都没有，只改名
                mPlayWindow.getWindow(windowIndex).hideWaitProgress();
                mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
                mPlayWindow.getWindow(windowIndex).hideHelpBack();
                mPlayWindow.getWindow(windowIndex).hideReplayBtn();
                mPlayWindow.getWindow(windowIndex).hideOpenBtn();
                if(textName != null){
                    mPlayWindow.setToolbarText(windowIndex,textName);
                }
                
                mPlayWindow.hidePlayRander(windowIndex);
                break;
                
            default:
                //无图，直接改名称
                mPlayWindow.getWindow(windowIndex).hideWaitProgress();
                mPlayWindow.getWindow(windowIndex).hideRefreshBtn();
                mPlayWindow.getWindow(windowIndex).hideHelpBack();
                mPlayWindow.getWindow(windowIndex).hideReplayBtn();
                mPlayWindow.getWindow(windowIndex).showOpenBtn();

                if(textName != null){
                    mPlayWindow.setToolbarText(windowIndex,textName);
                }
                
                mPlayWindow.hidePlayRander(windowIndex);
                break;
        }
    }
    
    /**
     * Maps the player status code to a mode: 0→PLAYING, 3→PROGRESS, 4→REFRESH, and 1 or any other
     * value→NORMAL. Text is passed as null, so the current toolbar text stays, except in PROGRESS,
     * which clears it.
     */
    public void setCenterIcon(int windowIndex) {
        
        int playStates = mPlayWindow.getPlayerStatus(windowIndex);
        
        switch(playStates){
            case 1:
                setIconMode(WIN_STATES.NORMAL, windowIndex, null);
                break;
                
            case 3:
                setIconMode(WIN_STATES.PROGRESS, windowIndex, null);
                break;
                
            case 0:
                setIconMode(WIN_STATES.PLAYING, windowIndex, null);
                break;
                
            case 4:
                setIconMode(WIN_STATES.REFRESH, windowIndex, null);
                break;
                
            default:
                setIconMode(WIN_STATES.NORMAL, windowIndex, null);
                break;
        }
    }
    
    /*
     * 各操作对窗口图标状态变化，先走这里
     */
    public void playSuccess(int windowIndex, String text) {
        if (mPlayWindow != null) {
            // Audio restarts only when sound is globally on and this is the selected window, so a
            // window that starts in the background stays silent.
            if(mIsSoundOn){
                if(windowIndex == mPlayWindow.getSelectedWindowIndex()){
                    mPlayWindow.playAudio(windowIndex);
                }
            }
            setIconMode(WIN_STATES.PLAYING,windowIndex,text);
            mPlayWindow.enableEZoom(windowIndex);
        }
    }

    /**
     * A failed play leaves the window in REFRESH so the user can retry it.
     */
    public void playFaild(int windowIndex, String text) {
        if(mPlayWindow != null){
            setIconMode(WIN_STATES.REFRESH,windowIndex,text);
        }
    }

    /**
     * The error code is appended after "&&", so setIconMode stores it in the window tag, e.g. text
     * "Cam1" and error 5 give tag "Cam1&&5" and toolbar "Cam1".
     */
    public void playFaild(int windowIndex, String text, int error) {
        if (mPlayWindow != null) {
            setIconMode(WIN_STATES.REFRESH,windowIndex,text+"&&"+error);
        }
    }

    /**
     * Stops the stream, recording and audio and removes the camera before resetting to NORMAL.
     * exitFishEyeMode works on the selected window, not on windowIndex.
     */
    public void closeWindow(int windowIndex, String text) {
        if (mPlayWindow != null) {
            mPlayWindow.stopAsync(windowIndex);
            mPlayWindow.stopRecord(windowIndex);
            mPlayWindow.removeCamera(windowIndex);
            mPlayWindow.stopAudio(windowIndex);
            exitFishEyeMode(true);
            setIconMode(WIN_STATES.NORMAL,windowIndex,text);
        }
    }

    /**
     * Unlike closeWindow, keeps the camera so the window can be refreshed. It does nothing when
     * the window has no camera.
     */
    public void stopWindow(int windowIndex, String text) {
        if (mPlayWindow != null) {
            if(mPlayWindow.getCamera(windowIndex) != null){
                mPlayWindow.stopAsync(windowIndex);
                mPlayWindow.stopRecord(windowIndex);
                mPlayWindow.stopAudio(windowIndex);
                setIconMode(WIN_STATES.REFRESH,windowIndex,text);
            }
        }
    }

    /**
     * Leaves the overlays and mIsSoundOn unchanged; only the audio and cameras are cleared.
     */
    public void closeAll() {
        if (mPlayWindow != null) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.clearCameras();
        }
    }

    /**
     * Requires the selected window to be streaming and not a zero window. State changes only when
     * enableFishEye returns true: the transform is reset, the EPTZ button flash stops, EZoom is
     * disabled, and the window is maximized.
     */
    public void enterFishMode() {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (!isZeroWindow() && mPlayWindow.isStreamPlayed(windowIndex)) {
            if (mPlayWindow.enableFishEye(windowIndex)) {
                mPlayWindow.setIdentity(windowIndex);
                mPlayWindow.stopToolbarBtnFlash(windowIndex,
                    getToolBarImageIndex(TOOLBAR_IMAGE.EPTZ),IWindowComponent.FlashMode.Normal);

                mPlayWindow.disableEZoom(windowIndex);
                mPlayWindow.maximizeWindow(windowIndex);
                mIsFishMode = true;

                if (mCallback != null) {
                    mCallback.notifyFishBtn(true);
                }
            }
        }
    }

    /**
     * No-op unless fish-eye mode is on; isResume decides whether the window layout is also
     * restored with resumeWindow.
     */
    public void exitFishEyeMode(boolean isResume) {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (isFishEyeMode()) {
            mPlayWindow.disableFishEye(windowIndex);
            mPlayWindow.enableEZoom(windowIndex);
            if (isResume) {
                mPlayWindow.resumeWindow(windowIndex);
            }

            mIsFishMode = false;

            if (mCallback != null) {
                mCallback.notifyFishBtn(false);
            }
        }
    }

    /**
     * type 1 takes 3 shots and type 2 takes 5; any other positive type schedules a burst whose
     * first tick ends it without a shot. Zero or negative takes one shot.
     */
    public void capture(int type, int winId) {
        if (!mIsSnapShoting) {
            if (type > 0) { // 连拍
                multiCapture(type, winId);
            } else { // 单拍
                snapShot(winId);
            }
        }
    }

    /**
     * Builds SD path + "/snapshot/" + mKeyPath + a yyyyMMddHHmmss timestamp + ".jpg". The window's
     * return value 1 means success; any other value is reported as a full card. During a burst
     * this runs on the Timer thread, so callbacks arrive there too.
     */
    private void snapShot(int num) {
        if (mPlayWindow != null && mPlayWindow.isStreamPlayed(num)) {
            if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
                Date dt = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String strFileName = SDCardUtil.getSDCardPath() + "/snapshot/"
                        + mKeyPath + sdf.format(dt) + ".jpg";
                if (mPlayWindow.snapShot(num, strFileName) == 1) {
                    // 播放抓拍音效
                    if(mMusicCapture != null){
                        mMusicCapture.playSound(0, 0);
                    }
                    if (mCallback != null) {
                        mCallback.onSnapResult(true, null);
                    }

                } else {
                    if (mCallback != null) {
                        mCallback.onSnapResult(false, mActivity.getString(R.string.common_msg_sdcard_full));
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onSnapResult(false, mActivity.getString(R.string.common_msg_no_sdcard));
                }
            }
        }
    }

    /** 抓图到指定路径 */
    public boolean snapShot(int num, String path, boolean isNotifyError) {
        boolean result = false;
        if (mPlayWindow.isStreamPlayed(num)) {
            if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
                String strFileName = path;
                if (mPlayWindow.snapShot(num, strFileName) == 1) {
                    result = true;
                } else {
                    if (isNotifyError && mCallback != null) {
                        mCallback.onSnapResult(false, mActivity.getString(R.string.common_msg_sdcard_full));
                    }
                }
            } else {
                if (isNotifyError && mCallback != null) {
                    mCallback.onSnapResult(false, mActivity.getString(R.string.common_msg_no_sdcard));
                }
            }
        }
        return result;
    }

    // 抓多张照片
    private synchronized void multiCapture(int type, int winId) {
        if (mPlayWindow != null && mPlayWindow.isStreamPlayed(winId)) {
            if (mCaptureTimerTask == null) {
                mIsSnapShoting = true;
                mCaptureTimer = new Timer();
                mCaptureTimerTask = new CaptureTimerTask(type, winId);
                mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
            }
        }
    }

    /**
     * Synchronized with CaptureTimerTask.run. A tick already waiting for the lock then sees
     * mCaptureTimerTask no longer pointing to itself and cancels itself.
     */
    public synchronized void stopSnapShoting() {
        mIsSnapShoting = false;

        if (mCaptureTimerTask != null) {
            mCaptureTimerTask.cancel();
            mCaptureTimerTask = null;
        }

        if (mCaptureTimer != null) {
            mCaptureTimer.cancel();
            mCaptureTimer = null;
        }
    }

    /**
     * Checks that the card is usable, then checks free space; createRecordPath returns the record
     * file in slot 0 and a snapshot path in slot 1. The snapshot result is ignored. Returns -1
     * when there is no window or a card check fails, otherwise startRecordEx's result. Only 1
     * starts the RECORD button flash; any other value is reported as a full card.
     */
    public int startRecord(int currentWinId, String keypath) {
        int tmpResult = -1;
        if (mPlayWindow != null) {
            if (!SDCardUtil.isSDCardUseable()) {
                if (mCallback != null) {
                    mCallback.onRecordResult(currentWinId, false, mActivity.getString(R.string.common_msg_no_sdcard));
                }
            } else if (!SDCardUtil.checkSDCard()) {
                if (mCallback != null) {
                    mCallback.onRecordResult(currentWinId, false, mActivity.getString(R.string.common_msg_sdcard_full));
                }
            } else {
                String recordPath[] = SDCardUtil.createRecordPath(keypath);
                mPlayWindow.snapShot(currentWinId, recordPath[1]);
                long spaceLeft = SDCardUtil.SDCardLeft();
                tmpResult = mPlayWindow.startRecordEx(currentWinId, recordPath[0], 0, spaceLeft);
                if (tmpResult != 1) {
                    if (mCallback != null) {
                        mCallback.onRecordResult(currentWinId, false,
                                mActivity.getString(R.string.common_msg_sdcard_full));
                    }
                } else {
                    mPlayWindow.startToolbarBtnFlash(currentWinId,
                        getToolBarImageIndex(TOOLBAR_IMAGE.RECORD),IWindowComponent.FlashMode.Normal);
                    if (mCallback != null) {
                        mCallback.onRecordResult(currentWinId, true, "");
                    }
                }
               
            }
        }

        return tmpResult;
    }

    public void stopRecord(int mCurrentWinId) {
        if (mPlayWindow != null) {
            mPlayWindow.stopRecord(mCurrentWinId);
        }
    }

    public void recordFun() {
        // The selected window must hold a DirectBaseCamera whose device exists; an empty window
        // does nothing. A FileCamera throws here.
        if (!mPlayWindow.isCameraExist(mPlayWindow.getSelectedWindowIndex())) return;
        // Asks the device for a key frame on the camera's channel before the record toggle below.
        Device device = getDeviceByIndex(mPlayWindow.getSelectedWindowIndex());
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
        INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
        
        LoginManager.instance().release(String.valueOf(device.getId()));
        
        // Toggles recording: a window that is streaming and not recording starts a recording and
        // stores its start time; any other state goes to stopRecord.
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        if (!mPlayWindow.isRecording(windowIndex)
                && mPlayWindow.isStreamPlayed(windowIndex)) {
            String picPath = SDCardUtil.getSDCardPath() + "/snapshot/video/";

            startRecord(windowIndex, picPath);
            long nStartTime = System.currentTimeMillis();
            mPlayWindow.addFlag(windowIndex, "startTime", nStartTime);
        } else {
            // Stop requests within 1000 ms of the start are ignored, e.g. a start at t with taps
            // at t+600 (ignored) and t+1200 (stops).
            if (mPlayWindow.getFlag(windowIndex, "startTime") != null) {
                long startTime = (Long) mPlayWindow.getFlag(windowIndex, "startTime");
                long curTime = System.currentTimeMillis();
                if (curTime - startTime < 1000) {
                    return;
                }
            }
            stopRecord(windowIndex);
        }
    }

    /*
     * 声音相关
     */
    public void openAudio(int windowIndex) {
        // Only moves audio when sound is already on; closing all audio first leaves windowIndex as
        // the only one playing.
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.playAudio(windowIndex);
        }
    }

    /**
     * No-op when sound is already off; otherwise turns the global flag off and reports it.
     */
    public void stopAudio() {
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * Always closes all audio first, then flips the flag; turning it on plays only windowIndex.
     * The callback receives the new state.
     */
    public void audioFun(int windowIndex) {
        if (mPlayWindow != null) {
            mPlayWindow.closeAllAudio();
            if (mIsSoundOn) {
                mIsSoundOn = false;
            } else {
                mIsSoundOn = true;
                mPlayWindow.playAudio(windowIndex);
            }
            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }
    
    /*
     * 窗口参数获取
     */
    public Channel getChannelByWindowIndex(int windowIndex){
        Camera camera = mPlayWindow.getCamera(windowIndex);
        if (camera == null || camera instanceof FileCamera) {
            return null;
        }      
        return cameraToChannel((DirectBaseCamera) camera);
    }
    
    public Channel getChannelByCurWindow(){
        return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
    }
    
    //获取窗口的设备
    public Device getDeviceByIndex(int windowIndex){
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
        String deviceID = camera.loginParam.deviceID;
        return DeviceManager.instance().getDeviceByID(Integer.parseInt(deviceID));
    }
    
    /**
     * For streamType 7 the channel number becomes a negative group index of 4 channels, and for 10
     * a group of 16, e.g. channel 5 gives -(5/4+1) = -2 for type 7 and -(5/16+1) = -1 for type 10.
     * Other types use the channel as is.
     */
    public Channel cameraToChannel(DirectBaseCamera camera) {
        int channelnum = camera.channel;
        if (camera.streamType == 7) {
            channelnum = -(camera.channel / 4 + 1);
        } else if (camera.streamType == 10) {
            channelnum = -(camera.channel / 16 + 1);
        }
        int deviceId = Integer.parseInt(camera.loginParam.deviceID);
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelnum);
        return channel;
    }

    /**
     * True only when the selected window maps to a channel whose preview number is not -1; empty
     * and FileCamera windows give false.
     */
    public boolean isZeroWindow() {
        Channel channel = getChannelByCurWindow();
        return channel != null && channel.getPreviewNo() != -1;
    }

    public boolean isZeroWindow(int winId) {
        Channel channel = getChannelByWindowIndex(winId);
        return channel != null && channel.getPreviewNo() != -1;
    }
    
    public boolean isPlaying() {
        int windowIndex = mPlayWindow.getSelectedWindowIndex();
        return mPlayWindow.isStreamPlayed(windowIndex);
    }

    public boolean IsPlaying(int nIndex) {
        return mPlayWindow.isStreamPlayed(nIndex);
    }
    
    /**
     * A scale of exactly 1.0 counts as not zoomed.
     */
    public boolean isEPTZing(int winIndex){
        return mPlayWindow.getScale(winIndex) > 1.0f;
    }

    public boolean isFishEyeMode() {
        return mIsFishMode;
    }
    
    /**
     * Unregistered images fall back to 0, the same slot as the first image given to
     * setToorBarImage.
     */
    public int getToolBarImageIndex(TOOLBAR_IMAGE image){
        return mToolbarMap != null && mToolbarMap.containsKey(image)?mToolbarMap.get(image):0;
    }

    /**
     * index counts the shots taken, count is the burst size, and current is the window being
     * captured.
     */
    private class CaptureTimerTask extends TimerTask {
        int index = 0;
        int count = 0;
        int current = 0;

        /**
         * Types other than 1 and 2 leave count at 0.
         */
        public CaptureTimerTask(int type, int winId) {
            current = winId;
            switch (type) {
                case 1:
                    count = 3;
                    break;
                case 2:
                    count = 5;
                    break;
            }
        }

        @Override
        public void run() {
            // Holds the same monitor as multiCapture and stopSnapShoting, so teardown cannot
            // interleave with a new burst starting.
            synchronized (PlayerManager.this) {
            // A task that has been replaced or cleared stops itself without touching the current
            // timer fields.
            if (mCaptureTimerTask != this) {
                cancel();
                return;
            }
            // The flag was cleared elsewhere, so this tick tears the timer down instead of
            // shooting.
            if (mIsSnapShoting == false) {
                index = 0;
                count = 0;

                if (mCaptureTimerTask != null) {
                    mCaptureTimerTask.cancel();
                    mCaptureTimerTask = null;
                }

                if (mCaptureTimer != null) {
                    mCaptureTimer.cancel();
                    mCaptureTimer = null;
                }

                mIsSnapShoting = false;
            } else {
                // The burst is complete; clearing the flag lets capture() accept new requests.
                if (index >= count) {
                    index = 0;
                    count = 0;

                    if (mCaptureTimerTask != null) {
                        mCaptureTimerTask.cancel();
                        mCaptureTimerTask = null;
                    }

                    if (mCaptureTimer != null) {
                        mCaptureTimer.cancel();
                        mCaptureTimer = null;
                    }

                    mIsSnapShoting = false;
                } else {
                    // Each tick takes one shot on the Timer thread and counts it.
                    snapShot(current);
                    index++;
                }
            }
            }
        }

    }
    
    /*
     * 分发消息相关
     */
    protected void postMessage(int what, int num, String textName){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        bundle.putString("textName", textName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    protected void postMessage(int what, int num){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Adds the error string under the key "error" next to "num" and "textName".
     */
    protected void postMessage(int what, int num, String error, String textName){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        bundle.putString("textName", textName);
        bundle.putString("error", error);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Sends the caller's bundle as it is, so the receiver must use the caller's keys.
     */
    protected void postMessage(int what, Bundle bundle){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /*
     * 接收PlayWindow回调 
     */
    @Override
    public void onResolutionChanged(int windowIndex, int width, int height) {
        
    }

    /**
     * These PlayWindow events do nothing here; a subclass overrides the ones it needs.
     */
    @Override
    public void onFrameLost(int windowIndex) {
        
    }

    /**
     * Stops the RECORD button flash for the window, then forwards the result code to the callback.
     */
    @Override
    public void onRecordStop(int windowIndex, int result) {
        mPlayWindow.stopToolbarBtnFlash(windowIndex,
                mToolbarMap.get(TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
        if (mCallback != null) {
            mCallback.onRecordStop(windowIndex, result);
        }
    }

    @Override
    public void onReceiveData(int windowIndex, int bytesPerSecond) {
        
    }

    @Override
    public void onPlayFinished(int windowIndex) {
        
    }

    @Override
    public void onFileTime(int windowIndex, Time beginTime, Time endTime) {
        
    }

    @Override
    public void onPlayerTime(int windowIndex, Time time) {
        
    }

    @Override
    public void onNetworkDisconnected(int winId) {
        
    }

    @Override
    public void onBadFile(int winId) {
        
    }
    
    /*
     * 登录状态变化
     */
    @Override
    public void onBeforeLogout(String deviceID) {
        // do nothing
    }

    /**
     * Ignored here; a subclass may override it.
     */
    @Override
    public void notifyStop(int winId) {
        // do nothing
    }

}

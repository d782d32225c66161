/*
 * Drives timed playback of picture records from a device channel. It queries the records,
 * downloads their images through PictureModule and shows one per second on a timer, reporting to a
 * PlaybackPictureCallBack. Query results and per-image download results arrive as
 * PictureServer.DownLoadListener callbacks. The timer starts once the image at index 4 is
 * downloaded, or at once when there are fewer than five records. The timer thread and the callers
 * share the show index, the download index and the index-to-path map under mLockIndex. A query is
 * made only when no records are held, and close clears them so the next playPictures queries
 * again.
 */
package com.mm.buss.picture;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "UseSparseArrays", "UseValueOf" })
public class PlaybackPictureManager implements ILoginStateChangeListener, PictureServer.DownLoadListener {

    public static final String TAG = "PlaybackPicture";

    private Timer mTimer;

    private TimerTask mTimerTask;
    
    private boolean mIsPlaying = false;
    
    // Zero-length array used only as the monitor that guards mCurShowIndex, mCurDownIndex and
    // mLocalImagePaths across the timer thread, the public calls and the download callbacks.
    private byte[] mLockIndex = new byte[0];
    
    // Index one past the last finished download; seekBar and playOrPause also set it as the start
    // index of a new download task.
    private int mCurDownIndex;
    
    // Index of the next record the timer task will show; it advances after each shown picture and
    // goes back to 0 once the last one is shown.
    private int mCurShowIndex;
    
    // The record whose picture was shown last; savePicture copies this one.
    private int mShownIndex;
    
    //总图片个数
    private int mTotalCount = 0;
    
    private List<NET_RECORDFILE_INFO> mFileInfos = new ArrayList<NET_RECORDFILE_INFO>();
    
    //改图片记录是否已经开始显示
    private boolean mIsShowPic;
    
    //本地图片的位置列表,key=mCurShowIndex
    private HashMap<Integer, String> mLocalImagePaths = new HashMap<Integer, String>();
    
    private int mChannelNum;
    
    private Device mDevice;
    
    private String mBaseFilePath;
    
    private DownLoadPicturesTask mDownLoadPicturesTask;
    
    private PlaybackPictureCallBack mCallBack;
    
    private MusicTool mMusicCapture;

    public PlaybackPictureManager() {
        // Registering here is what delivers onDisconnect; unInit detaches the listener again.
        LoginModule loginModule = LoginModule.instance();
        loginModule.attachLoginStateChangeListener(this);
    }

    public void setCallback(PlaybackPictureCallBack callback) {
        this.mCallBack = callback;
    }
    
    // File names are appended to this path with no separator added, so it is expected to end with
    // one; the directory is created if it does not exist.
    public void setBaseFilePath(String filePath) {
        mBaseFilePath = filePath;
        File f = new File(filePath);
        if (!f.exists()) {
            SDCardUtil.createFilePath(null, filePath);
        }
    }
    
    public void setCaptureMusicTool(MusicTool mMusicTool) {
        this.mMusicCapture = mMusicTool;
    }
    
    /**
     * 开始图片回放
     * @param device
     * @param channelNum
     * @param startime
     * @param endTime
     */
    public void playPictures(Device device, int channelNum, NET_TIME startime, NET_TIME endTime) {
        // Records from an earlier query are still held, so downloading restarts from index 0 with
        // no new query; the stored mDevice is used, not the device argument.
        if (mTotalCount > 0) {
            mIsPlaying = true;
            mDownLoadPicturesTask = PictureModule.instance().downLoadPictures(mDevice, 0, mBaseFilePath, mFileInfos, this);
            // With fewer than five records onDownLoadOneFinsh never sees index 4, so showing has
            // to start here.
            if (mTotalCount < 5) {
                startShowPictures();
            }
        } else {
            this.mDevice = device;
            LogHelper.d(TAG, "查询图片记录", null);
            // The count starts at -1 and comes back to onQueryResult from the query task together
            // with the filled mFileInfos.
            Integer fileCount = new Integer(-1);
            PictureModule.instance().queryPictures(device, channelNum, startime, endTime, fileCount, mFileInfos, this);
        }
    }
    
    private void resetTime() {
        LogHelper.d(TAG, "重置进度条时间", null);
        ArrayList<Pair<NET_TIME, NET_TIME>> timeList = new ArrayList<Pair<NET_TIME, NET_TIME>>();
        // The progress range runs from the first record's start to the last record's end, so at
        // least one record is required.
        timeList.add(new Pair<NET_TIME, NET_TIME>(mFileInfos.get(0).starttime
                , mFileInfos.get(mTotalCount - 1).endtime));
        if (mCallBack != null) {
            mCallBack.setProgressTime(timeList);
        }
    }
    
    private void startShowPictures() {
        // mIsShowPic stops a second call, such as index 4 arriving after a seek has already
        // started showing, from restarting the timer.
        if (!mIsShowPic) {
            changePlayState(true);
            if (mCallBack != null) {
                LogHelper.d(TAG, "开始显示图片", null);
                resetTime();
                mCallBack.startShowPicture(mDevice, mChannelNum);
            }
            // The earlier timer is cancelled before a new one is made, so only one PlayPictureTask
            // runs at a time.
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimerTask = new PlayPictureTask();
            // It fires at once and then every 1000 ms, so each downloaded picture stays on screen
            // for about one second.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            mIsShowPic = true;
        }
    }
    
    // Shows the downloaded image stored for index; does nothing if that index has no path yet.
    public void showBitmap(int index) {
        String imagePath = mLocalImagePaths.get(index);
        if (imagePath != null) {
            showBitmap(imagePath);
        }
    }
    
    private void showBitmap(String imagePath) {
        if (mCallBack != null) {
             // Kept so savePicture copies the picture now on screen, even after mCurShowIndex has
             // moved on.
             mShownIndex = mCurShowIndex;
             mCallBack.showPicture(imagePath);
             mCallBack.changeProgress(mCurShowIndex, mFileInfos.get(mCurShowIndex).starttime);
             // Example: with 3 records, showing index 2 gives 3 >= 3, so playback finishes; the
             // indices and paths are reset and the timer is stopped, which also sets mTimerTask to
             // null.
             if (mCurShowIndex + 1 >= mTotalCount) {
                 changePlayState(false);
                 mIsShowPic = false;
                 mCurDownIndex = mCurShowIndex = 0;
                 mLocalImagePaths.clear();
                 if (mTimerTask != null) {
                     mTimerTask.cancel();
                     mTimerTask = null;
                 }
                 if (mTimer != null) {
                     mTimer.cancel();
                     mTimer = null;
                 }
                 mCallBack.onFinish();
             }
        }
    }
    
    // Stops the download and the timer but keeps mFileInfos and mTotalCount, so playOrPause or
    // playPictures can restart without a new query; mCurDownIndex is left unchanged.
    public void stopDownLoadAndShowPictures() {
        if (mDownLoadPicturesTask != null) {
            mDownLoadPicturesTask.cancel(true);
            mDownLoadPicturesTask = null;
        }
        mIsShowPic = false;
        mCurShowIndex = 0;
        mIsPlaying = false;
        mLocalImagePaths.clear();
        if (mCallBack != null) {
            mCallBack.onplayStateChange(mIsPlaying);
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * 停止图片回放并释放相关资源，当回放要关闭的时候调用
     */
    public void close() {
        stopDownLoadAndShowPictures();
        // Clearing the records and the count makes the next playPictures call query again.
        mFileInfos.clear();
        mTotalCount = 0;
        mShownIndex = 0;
        mLocalImagePaths.clear();
    }
    
    /**
     * 将当前显示的图片保存到snapshot目录
     * @return
     */
    public boolean savePicture() {
        boolean result = false;
        // mkdir creates only the last directory level, and any failure to create it returns false.
        String path=SDCardUtil.getSDCardPath()+"/snapshot/";
        File fDir = new File(path);
        if (!fDir.exists()) {
            if (!fDir.mkdir()) {
                return result;
            }
        }
        // The source is the downloaded file for mShownIndex under mBaseFilePath; if that file is
        // missing, false is returned with no copy.
        String fileName = FileUtils.getFileName(mFileInfos.get(mShownIndex));
        String newSrc = mBaseFilePath + fileName;
        File file = new File(newSrc);
        if (!file.exists()) {
            return result;
        }
        String destPath = path + fileName;
        File destFile = new File(destPath);
        try {
            // Success only when the copy reports more than zero; an exception is printed and the
            // result stays false.
            if(FileUtils.forTransfer(file, destFile) > 0){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The capture sound plays whenever the source file existed, whether or not the copy
        // succeeded.
        if (mMusicCapture != null) {
            mMusicCapture.playSound(0, 0);
        }
        return result;
    }
    
    /**
     * 暂停或者播放图片
     */
    public void playOrPause() {
        // With no records there is nothing to toggle.
        if (mTotalCount != 0) {
            changePlayState(!mIsPlaying);
            // A null task means showing has finished or was stopped. Both indices restart at 0 and
            // downloading starts again. The timer starts again when picture index 4 arrives, or at
            // once with fewer than 5 records.
            if (mTimerTask == null) {
                synchronized (mLockIndex) {
                    mCurShowIndex = mCurDownIndex = 0;
                    LogHelper.d(TAG, "之前已经显示完毕，重新开启下载线程", null);
                    mDownLoadPicturesTask = PictureModule.instance().downLoadPictures(mDevice, 
                            mCurDownIndex, mBaseFilePath, mFileInfos, this);
                    if (mTotalCount < 5) {
                        startShowPictures();
                    }
                }
            }
        }
    }
    
    /**
     * 拖动拖动条
     */
    public void seekBar(int toSeekTime) {
        if (mTotalCount != 0) {
            synchronized (mLockIndex) {
                // Both indices jump to the record found for the time, so the timer shows it next
                // and the new download begins there.
                mCurShowIndex = mCurDownIndex = findIndexBySeekTime(toSeekTime);
                // The timer is restarted only if showing had finished or been stopped.
                if (mTimerTask == null) {
                    startShowPictures();
                }
                // Any running download is cancelled before a new one starts from mCurDownIndex;
                // the field is already null once onDownLoadAllFinsh has run.
                if (mDownLoadPicturesTask != null) {
                    LogHelper.d(TAG, "Seek，先取消之前的下载任务，"
                            + "重新开启任务从指定处下载：" + mCurDownIndex, null);
                    mDownLoadPicturesTask.cancel(true);
                    mDownLoadPicturesTask = null;
                } else {
                    LogHelper.d(TAG, "Seek,重新开启任务从指定处下载：" + mCurDownIndex, null);
                }
                mDownLoadPicturesTask = PictureModule.instance().downLoadPictures(mDevice, 
                        mCurDownIndex, mBaseFilePath, mFileInfos, this);
                // Playing is forced on, so a seek made while paused resumes playback.
                changePlayState(true);
            }
        }
    }
    
    // Returns the last record whose start time, converted with TimeUtils.NetTimeToSecode, is at or
    // before toSeekTime. Example: with starts 100, 200 and 300, a seek to 250 gives 1, a seek to
    // 50 gives 0, and a seek to 400 finds no later start and keeps the default 2. With no records
    // it returns 0.
    private int findIndexBySeekTime(int toSeekTime) {
        int index = Math.max(mTotalCount - 1, 0);
        for (int i = 0; i < mTotalCount; i++) {
            NET_RECORDFILE_INFO info = mFileInfos.get(i);
            long startTime = TimeUtils.NetTimeToSecode(info.starttime);
            if (startTime == toSeekTime) {
                index = i;
                break;
            } else if (startTime > toSeekTime) {
                if (i > 0) {
                    index = i - 1;
                } else {
                    index = i;
                }
                break;
            }
        }
        return index;
    }
    
    // Every play state change goes through here so the callback is told of it.
    private void changePlayState(boolean isPlay) {
        mIsPlaying = isPlay;
        if (mCallBack != null) {
            mCallBack.onplayStateChange(mIsPlaying);
        }
    }
    
    // Drops the callback and the sound tool and detaches the login listener; the timer and the
    // download are not stopped here, which is close's job.
    public void unInit() {
        this.mCallBack = null;
        mMusicCapture = null;
        LoginModule loginModule = LoginModule.instance();
        loginModule.detachLoginStateChangeListener(this);
    }

    /**
     * 该设备断线
     * @param ip
     * @param port
     * @param deviceID
     */
    @Override
	public void onDisconnect(String ip, int port, String deviceID) {
    	// deviceID must be numeric, or Integer.parseInt throws NumberFormatException; only a
    	// disconnect of the device being played is passed on.
    	int devId = Integer.parseInt(deviceID);
		if ((mDevice != null) && (devId == mDevice.getId()) && mCallBack != null) {
		    mCallBack.onDisConnect(ip, port, devId);
		}
	}

    @Override
    public void onBeforeLogout(String deviceID) {
    }

    @Override
    public void onQueryResult(int result, Integer fileCount) {
        // Success needs result 0 and a non-empty list. Result 0 with an empty list still goes to
        // notifyError with 0, while records with a count that is not positive do nothing.
        if (result == 0 && !mFileInfos.isEmpty()) {
            if (fileCount > 0) {
                mTotalCount = fileCount;
                LogHelper.d(TAG, "查询图片记录成功，共有" + mTotalCount + "张图片", null);
                resetTime();
                LogHelper.d(TAG, "开始下载所有图片", null);
                mIsPlaying = true;
                mDownLoadPicturesTask = PictureModule.instance().
                        downLoadPictures(mDevice, 0, mBaseFilePath, mFileInfos, this);
                // Same rule as in playPictures: fewer than five records never reach index 4, so
                // showing starts now.
                if (mTotalCount < 5) {
                    startShowPictures();
                }
            }
        } else {
            LogHelper.d(TAG, "查询图片失败", null);
            if (mCallBack != null) {
                mCallBack.notifyError(result);
            }
        }
    }

    @Override
    public void onDownLoadOneFinsh(boolean isSuccess, String imagePath, int index) {
        LogHelper.d(TAG, "下载图片：" + index + "------" + (isSuccess ? "成功" : "失败"), null);
        synchronized (mLockIndex) {
            // The next download index is recorded even when this download failed.
            mCurDownIndex = index + 1;
        }
        // Showing starts when the image at index 4 finishes.
        if (index == 4) {
            startShowPictures();
        }
        synchronized (mLockIndex) {
            // The path is stored even for a failed download, so the timer shows it instead of
            // waiting on it.
            mLocalImagePaths.put(index, imagePath);
        }
    }

    @Override
    public void onDownLoadAllFinsh(int result) {
        // A nonzero result is reported; in every case the reference is cleared, so seekBar will
        // not cancel a finished task.
        if (result != 0 && mCallBack != null) {
            mCallBack.notifyError(result);
        }
        LogHelper.d(TAG, "下载任务完成", null);
        mDownLoadPicturesTask = null;
    }
    
    // Runs on the Timer thread once per second. It does nothing while paused, and if the current
    // record is not downloaded yet it waits and checks again on the next tick.
    private class PlayPictureTask extends TimerTask {

        @Override
        public void run() {
            synchronized (mLockIndex) {
                if (mIsPlaying && mCurShowIndex < mFileInfos.size()) {
                    if (!mLocalImagePaths.containsKey(mCurShowIndex)) {
                        LogHelper.d(TAG, "图片未下载好，继续等待：" + mCurShowIndex, null);
                    } else {
                        LogHelper.d(TAG, "通知显示图片：" + mCurShowIndex, null);
                        showBitmap(mLocalImagePaths.get(mCurShowIndex));
                        // After the last record, showBitmap resets mCurShowIndex to 0 and sets
                        // mTimerTask to null; skipping the increment then keeps the index at 0 for
                        // a restart.
                        if (mTimerTask != null) {
                            mCurShowIndex++;
                        }
                    }
                }
            }
        }
        
    }

}

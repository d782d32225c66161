/*
 * Shows a device channel's recorded pictures in a zoomable image window, with orientation-specific
 * control bars for snapshot, play/pause, close and seeking. A PlaybackPictureManager does the
 * fetching: openPlaybackPictures hands it a device, channel and time range, and it reports back
 * through the PlaybackPictureCallBack methods. Callbacks that can arrive off the UI thread either
 * hop to it with runOnUiThread or post a what code and text that handleMessege then acts on. The
 * flags mIsOpened, mIsRefresh and mBundle together decide whether the center icon and play button
 * reopen the last request or launch the device picker. Push-event use opens its pictures as soon
 * as the view is built; otherwise the user picks a channel through DeviceListActivity.
 */
package com.mm.android.direct.gdmsspad.playback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.ui.PlayBackControlBar;
import com.mm.android.direct.gdmsspad.push.PushEventsTabFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.picture.PlaybackPictureCallBack;
import com.mm.buss.picture.PlaybackPictureManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.utility.FlurryUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.TimeUtils;
import com.mm.widgets.gestureview.GestureImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaybackImageFragment extends BaseFragment implements PlaybackPictureCallBack, PlayBackControlBar.ControlListener, BaseFragment.onKeyDownLister {

    /**
     * Used as both the request code and the expected result code for the device picker;
     * onActivityResult only opens pictures when both match.
     */
    private static final int OPENDEVICE = 100;
    private static final String TAG = "PlaybackPicture";
    
    /**
     * Base folder the manager writes downloaded pictures into; close and exit empty it.
     */
    private static final String TEMP_PATH = SDCardUtil.getSDCardPath() + "/snapshot/playback/";
    
    private RelativeLayout mPlayWindowAndToolBar; // 播放窗口和工具条

    private GestureImageView mImageView; // 播放窗口

    private ImageView mControlView; // 控制图标

    private boolean mIsOpenDialog = false;

    private boolean mIsPushEvent = false;

    private boolean mIsPortrait = false;

    private Activity mActivity;

    private PlayBackControlBar mCurrentCtrl; // 操作条

    private PlayBackControlBar mLandCtrl, mPortCtrl; // 横屏操作条和竖屏操作条
    
    private TextView mTextView; // 状态文字

    private Bundle mBundle;

    /**
     * True after a stop or a finished run; the center icon and play button then reopen mBundle
     * instead of pausing or opening the picker.
     */
    private boolean mIsRefresh = false;

    /**
     * Set only when startShowPicture finds the channel; snapshot, play/pause and seeking do
     * nothing until then.
     */
    private boolean mIsOpened = false;

    private PlaybackPictureManager mManager = null;
    
    private Bitmap mBitmap;

    private ImageView mEPTZView; // 电子放大镜

    /**
     * Time range last reported through setProgressTime, reused by openPlaybackPictures on reopen
     * instead of re-parsing the bundle strings; close and exit clear it.
     */
    private NET_TIME mStartTimeStore = null;

    private NET_TIME mEndTimeStore = null;

    public static PlaybackImageFragment crateInstance(Bundle data) {
        PlaybackImageFragment fragment = new PlaybackImageFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(v);
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkPush(bundle);
        }
        if (!mIsPushEvent) {
            setOnBackKeyLister(this);
        }
        return v;
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.playback_image_fragment_layout, null);

        return v;
    }

    /**
     * Needs getActivity() to be non-null, so it runs from onCreate; the manager is wired to this
     * fragment as callback before any view exists.
     */
    private void initData() {
        mActivity = getActivity();
        mManager = new PlaybackPictureManager();
        MusicTool musicTool = new MusicTool(mActivity);
        musicTool.SetRes(0, R.raw.capture);
        mManager.setCaptureMusicTool(musicTool);
        mManager.setCallback(PlaybackImageFragment.this);
        mManager.setBaseFilePath(TEMP_PATH);
    }

    /**
     * Returns width and height for the picture window; -1 is ViewGroup.LayoutParams.MATCH_PARENT,
     * used for landscape. Portrait uses a 13:10 box, e.g. width 1080 gives 1080*10/13 = 830 in
     * integer math; push mode first subtracts the push margin from the width. Also updates
     * mIsPortrait as a side effect, which setConfiguration reads right after.
     */
    private int[] getSurfaceSize() {

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        mIsPortrait = (screenWidth <= screenHeight) ? true : false;

        int[] params = new int[2];

        if (mIsPushEvent) {
            if (mIsPortrait) {
                params[0] = screenWidth - getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
                params[1] = (params[0] * 10 / 13);
            } else {
                params[0] = -1;
                params[1] = -1;
            }
        } else {
            if (mIsPortrait) {
                params[0] = screenWidth;
                params[1] = screenWidth * 10 / 13;
            } else {
                params[0] = -1;
                params[1] = -1;
            }
        }
        return params;
    }

    /**
     * Keeps the bundle so a later refresh can reopen it; push events start loading at once because
     * they have no picker step.
     */
    private void checkPush(Bundle bundle) {
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        mBundle = bundle;
        if (mIsPushEvent) {
            openPlaybackPictures(bundle);
        }
    }

    /**
     * Relies on mCurrentCtrl and both bars already existing, so it must not run before
     * initViewElement has called setConfiguration. A missing device only shows a toast and leaves
     * the progress dialog unshown.
     */
    protected void openPlaybackPictures(Bundle bundle) {
        setRequest(true);
        resert();
        LogHelper.d(TAG, "statrt download:", null);
        int channelId = -1;
        channelId = bundle.getInt("channelId", -1);
        int channelNum = bundle.getInt("channelNum", 0);
        Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        if (device == null) {
            showToast(R.string.push_chn_not_exist);
        } else {
            NET_TIME startTime, endTime;
            String startTimeStr = bundle.getString("startTime");
            String endTimeStr = bundle.getString("endTime");
            // Both stored times must be set to reuse them; otherwise the range comes from the
            // bundle strings in the given date pattern.
            if (mStartTimeStore == null || mEndTimeStore == null) {
                startTime = TimeUtils.String2NetTime(startTimeStr, "yyyy-MM-dd HH:mm:ss");
                endTime = TimeUtils.String2NetTime(endTimeStr, "yyyy-MM-dd HH:mm:ss");
            } else {
                startTime = mStartTimeStore;
                endTime = mEndTimeStore;
            }

            ArrayList<Pair<Calendar, Calendar>> timeArray = new ArrayList<Pair<Calendar, Calendar>>();
            // Both bars get the same single slice so switching orientation keeps a consistent
            // timeline.
            timeArray.add(new Pair<Calendar, Calendar>(TimeUtils.NetTimeToCalendar(startTime), TimeUtils.NetTimeToCalendar(endTime)));
            if (timeArray != null) {
                mLandCtrl.setTimeSlices(timeArray);
                mPortCtrl.setTimeSlices(timeArray);
            }
            showProgressDialog(getString(R.string.common_msg_wait), false);
            mManager.playPictures(device, channelNum, startTime, endTime);
        }
    }

    /**
     * Shows the bar for the current orientation, hands it the listener and carries over state from
     * the bar that was active before; only portrait centers the fixed-size window.
     */
    private void setConfiguration() {
        int[] playWinParams = getSurfaceSize();
        if (mIsPortrait) {
            mPortCtrl.setVisibility(View.VISIBLE);
            mLandCtrl.setVisibility(View.GONE);
            mPortCtrl.setControlListener(PlaybackImageFragment.this);
            syncControlBar(mPortCtrl);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playWinParams[0], playWinParams[1]);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPlayWindowAndToolBar.setLayoutParams(params);
        } else {
            mPortCtrl.setVisibility(View.GONE);
            mLandCtrl.setVisibility(View.VISIBLE);
            mLandCtrl.setControlListener(PlaybackImageFragment.this);
            syncControlBar(mLandCtrl);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playWinParams[0], playWinParams[1]);
            mPlayWindowAndToolBar.setLayoutParams(params);
        }
    }
    
    /**
     * On first call there is no previous bar, so the new one just becomes current without syncing.
     */
    private void syncControlBar(PlayBackControlBar nextCtrl) {
        if(mCurrentCtrl != null){
            nextCtrl.syncState(mCurrentCtrl);
        }
        
        mCurrentCtrl = nextCtrl;
    }


    /**
     * Decodes at half width and half height first to save memory; if either side of that result is
     * under 400 pixels the file is decoded again at full size. For example a 600x700 picture
     * decodes to 300x350, fails the check, and is reloaded as 600x700. Returns false and shows the
     * empty-window icon when decoding gives null.
     */
    private boolean showBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        boolean ret = false;
        try {
            setCenterIcon(0);
            mBitmap = BitmapFactory.decodeFile(filePath, options);
            if (mBitmap != null) {
                int tempW = mBitmap.getWidth();
                int tempH = mBitmap.getHeight();
                if (tempW < 400 || tempH < 400) {
                    mBitmap.recycle();
                    mBitmap = BitmapFactory.decodeFile(filePath, null);
                }
                mImageView.setBitmap(mBitmap);
                ret = true;
            } else {
                mImageView.setBitmap(null);
                mImageView.setBackgroundResource(R.drawable.livepreview_body_windowbg_h);
                setCenterIcon(R.drawable.common_body_noprojects_n);
                ret = false;
            }
        } catch (OutOfMemoryError e) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            options.inSampleSize = 4;
            mBitmap = BitmapFactory.decodeFile(filePath, options);
            mImageView.setBitmap(mBitmap);
            ret = true;
            e.printStackTrace();
        } catch (Exception e) {

            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mImageView.setImageResource(R.drawable.icon);
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Zero hides the center icon; any other value is treated as a drawable id.
     */
    public void setCenterIcon(int red) {
        if (red == 0) {
            mControlView.setVisibility(View.GONE);
        } else {
            mControlView.setVisibility(View.VISIBLE);
            mControlView.setImageResource(red);
        }
    }

    private void resert() {
        mCurrentCtrl.clear();
    }

    /**
     * Keeps mBundle and the time range so the same request can be replayed; only the progress
     * position is reset on the bars.
     */
    private void stop() {
        if (mManager != null) {
            mManager.stopDownLoadAndShowPictures();
        }
        mIsRefresh = true;
        setRequest(false);
        resetUI(true);
        hindProgressDialog();
    }

    /**
     * Full teardown: forgets the request and time range, clears both bars' timelines and deletes
     * the downloaded pictures, so the next open must come from the picker or a new bundle.
     */
    private void close() {
        mManager.close();
        mIsOpenDialog = false;
        mIsOpened = false;
        mIsRefresh = false;
        mBundle = null;
        mStartTimeStore = null;
        mEndTimeStore = null;
        setRequest(false);
        resetUI(false);
        hindProgressDialog();
        FileUtils.deleteFilesOfDirectory(TEMP_PATH);
    }

    /**
     * isRefresh true means a stop with the request kept: progress goes to zero but slices and the
     * status text stay. False wipes the bars and text. Recycles the current bitmap, so the image
     * view is cleared right after.
     */
    private void resetUI(boolean isRefresh) {

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        
        if (isRefresh) {
            mPortCtrl.setTimeProgress(0f);
            mLandCtrl.setTimeProgress(0f);
        } else {
            mPortCtrl.clear();
            mLandCtrl.clear();
        }

        mImageView.setBitmap(null);

        // Push mode has no picker, so it shows the refresh icon only while a bundle remains to
        // replay, and no icon after close.
        if (mIsPushEvent) {
            if (mBundle == null) {
                setCenterIcon(0);
            } else {
                setCenterIcon(R.drawable.livepreview_body_refresh_n);
            }
        } else {
            if (isRefresh) {
                setCenterIcon(R.drawable.livepreview_body_refresh_n);
            } else {
                setCenterIcon(R.drawable.livepreview_body_openvideo_n);
            }
        }

        mImageView.setBackgroundResource(R.drawable.livepreview_body_windowbg_h);
        mEPTZView.setImageResource(R.drawable.livepreview_body_eptz_n);
        if (!isRefresh)
            mTextView.setText("");
        // button 2 is play/pause
        mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
        mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
    }

    /**
     * resetUI runs before setConfiguration, so it touches both bars directly rather than
     * mCurrentCtrl, which is still null here.
     */
    private void initViewElement(View view) {
        mPlayWindowAndToolBar = (RelativeLayout) view.findViewById(R.id.play_window_and_toolbar);
        mImageView = (GestureImageView) view.findViewById(R.id.play_window);
        mImageView.setScaleType(GestureImageView.ScaleType.full);
        mControlView = (ImageView) view.findViewById(R.id.control_view);

        mTextView = (TextView) view.findViewById(R.id.playback_image_text);

        mEPTZView = (ImageView) view.findViewById(R.id.toolbar_eptz);

        mPortCtrl = (PlayBackControlBar) view.findViewById(R.id.playback_image_ctrl_bar_port);
        mLandCtrl = (PlayBackControlBar) view.findViewById(R.id.playback_image_ctrl_bar_land);

        resetUI(false);
        mControlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A refresh replays the last request; otherwise the picker opens only when nothing
                // is shown. While a run is active the click does nothing.
                if (mIsRefresh) {
                    openPlaybackPictures(mBundle);
                } else if (!mIsOpened) {
                    openDeviceList();
                }

            }
        });

        mImageView.setOnEZoomListener(new GestureImageView.onEZoomListener() {

            @Override
            public void onEPTZing(float scale) {
                // A scale above 1.0 means the picture is zoomed, shown by the highlighted zoom
                // icon.
                if (scale > 1.0) {
                    mEPTZView.setImageResource(R.drawable.livepreview_body_eptz_h);
                } else {
                    mEPTZView.setImageResource(R.drawable.livepreview_body_eptz_n);
                }
            }
        });

        mImageView.setOnGestureDoubleClickListener(new GestureImageView.onGestureDoubleClickListener() {

            @Override
            public void onGestureDoubleClick(View v) {
                LogHelper.d(TAG, "双击事件", null);
                mEPTZView.setImageResource(R.drawable.livepreview_body_eptz_n);
            }
        });
        setConfiguration();
    }

    /**
     * mIsOpenDialog blocks a second launch until onActivityResult clears it. The empty
     * openChannels list is sent along with the "picture" type.
     */
    private void openDeviceList() {
        if (!mIsOpenDialog) {
            ArrayList<Integer> openChannelList = new ArrayList<Integer>();
            Intent i = new Intent();
            i.putIntegerArrayListExtra("openChannels", openChannelList);
            i.putExtra("type", "picture");
            i.setClass(mActivity, DeviceListActivity.class);

            // When nested, the picker is launched through the parent fragment.
            if (getParentFragment() == null) {
                startActivityForResult(i, OPENDEVICE);
            } else {
                getParentFragment().startActivityForResult(i, OPENDEVICE);
            }
            mIsOpenDialog = true;
        }
    }
    
    /**
     * Only a PushEventsTabFragment parent is told about request state; any other parent, or none,
     * ignores it.
     */
    private void setRequest(boolean isRequest) {
        if (getParentFragment() instanceof PushEventsTabFragment) {
            ((PushEventsTabFragment) getParentFragment()).setRequest(isRequest);
        }
    }
    
    /**
     * The event is logged even when nothing can be saved; saving needs both a shown bitmap and an
     * opened run.
     */
    private void onSnapClick() {
        FlurryUtility.logEvent(mActivity, String.valueOf("image_playback_softkey_snapshot_n"));
        if (mBitmap == null || !mIsOpened) {
            return;
        }
        
        if (mManager.savePicture()) {
            LocalFilePicFragment.mIsNeedRefresh = true;
        } else {
            showToast(R.string.preview_snapshot_failed);
        }    
    }
    
    /**
     * After a stop or finish this reopens mBundle instead of toggling the manager.
     */
    private void onPlayOrPauseClick() {
        if (mManager == null || !mIsOpened) {
            return;
        }
        
        if (mIsRefresh) {
            openPlaybackPictures(mBundle);
        } else {
            mManager.playOrPause();
        }
    }

    /**
     * A null mBundle means nothing was requested or close already ran, so a second close is
     * skipped.
     */
    private void onCloseClick() {
        if (mManager == null || mBundle == null) {
            return;
        }
        close();
    }

    @Override
    public void onButtonClick(int id) {
        // 0: snapshot, 2: play/pause, 5: close
        switch (id) {
        case 0:
            onSnapClick();
            break;
        case 2:
            onPlayOrPauseClick();
            break;
        case 5:
            onCloseClick();
            break;
        default:
            break;
        }
    }

    /**
     * Turns the bar's progress fraction into a calendar time and seeks the manager to that
     * absolute time in seconds from Time.toSeconds.
     */
    @Override
    public void onSeekBarStop(float progess) {
        if (mManager == null || !mIsOpened) {
            return;
        }
        Calendar cal = mCurrentCtrl.getTime(progess);
        Calendar start = mCurrentCtrl.getBeginTime();
        Time curTime = new Time(cal);
        Time beginTime = new Time(start);
        int i =(int) (curTime.toSeconds() - beginTime.toSeconds());
        mManager.seekBar((int) curTime.toSeconds());
    }

    @Override
    public void onStartSeek() {
    }

    /**
     * Called by the manager with each downloaded picture's path; decoding and display run on the
     * UI thread.
     */
    @Override
    public void showPicture(final String path) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showBitmap(path);
            }
        });
    }

    /**
     * Maps manager error codes to text and to a message code matching the cases in handleMessege:
     * 1 and 7 close, 2 stops, 4 closes and shows the text. Any other code becomes message 3, which
     * stops, with text from ErrorHelper.
     */
    @Override
    public void notifyError(int errorCode) {
        hindProgressDialog();
        setRequest(false);
        int what = errorCode;
        String textName;
        switch (errorCode) {
        case 1:
            textName = getString(R.string.pb_no_record);
            break;
        case 2:
            textName = getString(R.string.local_file_clould_download_failed);
            break;
        case 4:
            textName = getString(R.string.push_chn_not_exist);
            break;
        case 7:
            textName = getString(R.string.common_msg_no_permission);
            break;
        default:
            what = 3;
            textName = ErrorHelper.getError(errorCode, mActivity);
            break;
        }
        postMessage(what, textName);
    }

    private void postMessage(int what, String textName) {
        Bundle bundle = new Bundle();
        bundle.putString("textName", textName);
        postMessage(what, bundle);
    }
    
    /**
     * After a 300 ms delay marks the run as refreshable and resets the view while keeping the
     * request for replay.
     */
    @Override
    public void onFinish() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mIsRefresh = true;
                resetUI(true);
            }
        }, 300);
    }

    /**
     * Button 2 shows pause while playing and play while paused, on both bars so a rotation shows
     * the right state.
     */
    @Override
    public void onplayStateChange(final boolean isPlay) {
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (isPlay) {
                    mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
                    mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_pause);
                } else {
                    mPortCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
                    mLandCtrl.setBtnBackground(2, R.drawable.playback_menu_play);
                }
            }
        });
    }

    /**
     * Rotation resets the zoom icon and reapplies sizes and the active bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mEPTZView.setImageResource(R.drawable.livepreview_body_eptz_n);
        setConfiguration();
    }

    /**
     * exit runs before the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        LogHelper.d(TAG, toString() + ":onDestroyView", null);
        exit();
        super.onDestroyView();
    }

    /**
     * Only a channel found in ChannelManager marks the run opened; message 0 then shows
     * "device-channel" as status and clears the refresh state.
     */
    @Override
    public void startShowPicture(Device device, int channelNum) {
        hindProgressDialog();
        setRequest(false);
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), channelNum);
        if (channel != null) {
            mIsOpened = true;
            String textName = device.getDeviceName() + "-" + channel.getName();
            postMessage(0, textName);
        }
    }

    /**
     * Skips updates while the user drags the bar so the thumb is not moved under their finger.
     */
    @Override
    public void changeProgress(final int index, final NET_TIME time) {
        mActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (!mCurrentCtrl.isDragging()) {
                    mCurrentCtrl.setTime(TimeUtils.NetTimeToCalendar(time));
                }
            }
        });
    }

    /**
     * Expects at least one pair and uses only the first. The times are stored immediately on the
     * calling thread; only the bar update runs on the UI thread.
     */
    @Override
    public void setProgressTime(final ArrayList<Pair<NET_TIME, NET_TIME>> timeArray) {
        mStartTimeStore =  timeArray.get(0).first;
        mEndTimeStore  =  timeArray.get(0).second;
        final Calendar startTime = TimeUtils.NetTimeToCalendar(mStartTimeStore);
        final Calendar endTime = TimeUtils.NetTimeToCalendar(mEndTimeStore);
        final ArrayList<Pair<Calendar, Calendar>> time = new ArrayList<Pair<Calendar, Calendar>>();
        time.add(new Pair<Calendar, Calendar>(startTime, endTime));
        mActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (timeArray != null) {
                    mLandCtrl.setTimeSlices(time);
                    mPortCtrl.setTimeSlices(time);
                }
            }});
    }

    /**
     * Leaving the screen stops an open run but keeps the request for a later refresh.
     */
    @Override
    public void onStop() {
        if (mIsOpened) {
            stop();
        }
        super.onStop();
    }

    /**
     * The flag is cleared for any result so the picker can open again even if the user cancelled.
     * An empty or missing extras bundle opens nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsOpenDialog = false;
        if (requestCode == OPENDEVICE && resultCode == OPENDEVICE) {
            Bundle bundle = data.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                mBundle = bundle;
                openPlaybackPictures(bundle);
            }
        }
    }

    /**
     * Message 5 stops the run and shows the disconnected status text.
     */
    @Override
    public void onDisConnect(String devIp, int devPort, int deviceId) {
        postMessage(5, getString(R.string.dev_state_disconnected));
    }
    
    /**
     * Messages arriving while the fragment is not visible are dropped without any state change.
     * Codes 0 to 7 match notifyError, startShowPicture and onDisConnect.
     */
    @Override
    public void handleMessege(Message msg) {
            if(isVisible()) {
            String textName = msg.getData().getString("textName");
            switch (msg.what) {
            case 0:
                setCenterIcon(0);
                mTextView.setText(textName);
                mIsRefresh = false;
                break;
            case 1:
                showToast(textName);
                close();
                break;
            case 2:
                showToast(textName);
                stop();
                break;
            case 3:
                showToast(textName);
                stop();
                break;
            case 4:
                // close clears the text, so the status is set afterwards to stay visible; the same
                // order applies to stop below.
                close();
                mTextView.setText(textName);
                break;
            case 5:
                stop();
                mTextView.setText(textName);
                break;
            case 7:
                showToast(textName);
                close();
                break;
            default:
                break;
            }
        }
    }
    

    /**
     * Always returns false; it is registered as the back-key listener only outside push mode.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    /**
     * Stops the manager and frees its resources. unInit comes last because the calls before it
     * still use the manager, and the temp pictures are deleted after downloads stop.
     */
    private void exit() {
        mStartTimeStore = null;
        mEndTimeStore = null;
        
        setRequest(false);
        hindProgressDialog();
        mManager.stopDownLoadAndShowPictures();
        FileUtils.deleteFilesOfDirectory(TEMP_PATH);
        setOnBackKeyLister(null);
        mManager.unInit();
    }
}

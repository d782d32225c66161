/*
 * Plays one local recording file in a single play window and drives its control panel: title bar,
 * seek bar, speed, frame, snapshot, sound and fish-eye buttons. onCreate reads the file path, name
 * and module from the arguments, onCreateView builds the FilePlayManager and the seek-bar popup,
 * and onViewCreated posts startPlay to mHandler. The manager reports back in two ways: handler
 * messages reach handleMessege, and FilePlayCallback methods set the file's begin and end times
 * and move the progress. The seek bar counts seconds from mBeginTime, so a drag shows the time in
 * a popup and a release seeks to that second. onStop stops recording and pauses; onDestroy
 * detaches the callbacks and closes all players.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.R;
import com.mm.buss.playack.FilePlayCallback;
import com.mm.buss.playack.FilePlayManager;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.StringUtility;
import com.mm.logic.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

/**
 * @Description 本地录像回放界面
 */
public class FilePlaybackFragment extends BasePlayerFragment implements FilePlayCallback, SeekBar.OnSeekBarChangeListener {
    // 录像路径
    private String mFilePath;

    // 文件名称
    private String mFileName;
    @InjectView(R.id.player)
    private PlayWindow mPlayWindow;
    /**
     * Created in initPlayView during onCreateView; the lifecycle and click methods dereference it
     * directly, and only the snapshot and zoom handlers check it for null.
     */
    private FilePlayManager mFilePlayManager;

    @InjectView(R.id.title_center)
    private TextView mTitleCenter;
    @InjectView(R.id.title_left)
    private ImageView mTitleLeft;
    @InjectView(R.id.control_view)
    private View mControlView;
    @InjectView(R.id.seekbar_bar)
    private SeekBar mSeekBar;
    @InjectView(R.id.begin_time)
    private TextView mBeginTimeText;
    @InjectView(R.id.end_time)
    private TextView mEndTimeText;

    // 倍速按钮
    @InjectView(R.id.slower_btn)
    private ImageView mSlowerBtn;
    @InjectView(R.id.faster_btn)
    private ImageView mFasterBtn;
    // 单帧按钮
    @InjectView(R.id.frame_btn)
    private ImageView mFrameBtn;

    @InjectView(R.id.snapshot_btn)
    private ImageView mSnapshotBtn;
    @InjectView(R.id.play_btn)
    private ImageView mPlayBtn;
    @InjectView(R.id.sound_btn)
    private ImageView mSoundBtn;
    @InjectView(R.id.fish_btn)
    private ImageView mFishEyeBtn;
    @InjectView(R.id.fish_btn_layout)
    private View mFishEyeBtnLayout;

    /**
     * getSurfaceSize overwrites this from the display size, so setConfiguration chooses the panel
     * height from the value refreshed in that same call.
     */
    private boolean mIsPortrait;
    /**
     * Popup that floats the dragged time above the seek bar thumb; onProgressChanged shows it and
     * onStopTrackingTouch dismisses it.
     */
    private PopupWindow mPopWindow;
    /**
     * Measured once in initTimeBar with the text "00:00:00"; onProgressChanged uses that measured
     * width and height to place the popup.
     */
    private TextView mCurTimeView;
    // 抓图模式
    private int mCaptureMode = 0;
    // 为"DOOR"时文件使用door/路径
    private String module;

    /**
     * Both bounds stay null until onFileTime runs; progress, drag and seek code check both before
     * using them.
     */
    private Time mBeginTime;
    private Time mEndTime;

    /**
     * Runs on mHandler and drops every message while the fragment is not visible. The window index
     * comes from "num" and the text from "textName"; a message without a data bundle is ignored,
     * and any exception from the manager is printed and swallowed so the handler keeps running.
     */
    @Override
    public void handleMessege(Message msg) {
        if (!isVisible()) {
            return;
        }
        Bundle bundle = msg.getData();
        if (null != bundle) {
            int winIndex = bundle.getInt("num");
            String textName = bundle.getString("textName");
            try {
                switch (msg.what) {
                    case PlayerManager.MSG_PLAY_SUCCUSS:
                        // The manager records the result first, then the icon is read back from
                        // that window's current status.
                        mFilePlayManager.playSuccess(winIndex, textName);
                        updatePlayBtn(winIndex);
                        break;
                    case PlayerManager.MSG_PLAY_FAIL:
                        // 播放失败
                        mFilePlayManager.playFaild(winIndex, textName);
                        updatePlayBtn(winIndex);
                        break;
                    case PlayerManager.MSG_PLAY_FINISH:
                        // 重置seekBar
                        resetSeekBar();
                        updatePlayBtn(winIndex);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads arguments and preferences before any view is built, so module is known when
        // initPlayView and initMenu run.
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(view);
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.localfile_video_review_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers startPlay until after onViewCreated has returned, instead of starting
        // playback during view creation.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                startPlay();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window 0 is resumed only when a camera exists in it and its status equals 2; the pause
        // icon is then shown.
        if (mPlayWindow.isCameraExist(0) && 2 == mPlayWindow.getPlayerStatus(0)) {
            mPlayWindow.resume(0);
            mPlayBtn.setImageResource(R.drawable.playback_menu_pause);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // 录像
        if (mPlayWindow.isRecording(0)) {
            // Recording on window 0 is stopped whenever the fragment stops.
            mFilePlayManager.stopRecord(0);
        }
        // Status 0 is the status for which updatePlayBtn shows the pause icon; only that status is
        // paused here.
        if (mPlayWindow.getPlayerStatus(0) == 0) {
            mPlayWindow.pause(0);
        }
        mFilePlayManager.exitFishEyeMode(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The callback and the window listener are detached before closeAll, so from this point no
        // manager callback or window event reaches the fragment.
        mFilePlayManager.setCallBack(null);

        mPlayWindow.setWindowListener(null);

        mFilePlayManager.closeAll();

        super.onDestroy();

        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other orientation values leave mIsPortrait unchanged, and setConfiguration recomputes it
        // from the display anyway.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mIsPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
        }

        setConfiguration(mIsPortrait);
    }

    private void initDate() {
        // Capture mode is read from the "dss_config" preferences and defaults to 0; onSnapClick
        // passes it to capture.
        mCaptureMode = getActivity().getSharedPreferences("dss_config", getActivity().MODE_PRIVATE).getInt(
                "captureMode", 0);

        // getArguments must be non-null. A missing path makes startPlay skip playFile and report
        // failure with ret -1.
        mFilePath = getArguments().getString("path");
        mFileName = getArguments().getString("name");
        module = getArguments().getString("module");
    }

    /**
     * setConfiguration runs last and sizes the play window and the control panel for the current
     * orientation.
     */
    private void initViewElement(View view) {
        initTitle(view);
        initPlayView(view);
        initMenu(view);
        initTimeBar(view);
        setConfiguration(mIsPortrait);
    }

    /**
     * @Title initTitle
     * @Description 初始化标题栏
     */
    private void initTitle(View view) {
        mTitleCenter.setText(StringUtility.removeColon(getString(R.string.remote_chn_video)));
        mTitleLeft.setImageResource(R.drawable.common_title_back);
    }

    /**
     * @Title initPlayView
     * @Description 初始化播放窗口及播放管理
     * @param view
     */
    private void initPlayView(View view) {
        // 初始化画面窗口
        mPlayWindow.init(1, 1, 0);
        // Window 0 is the only cell used; every call in the fragment addresses index 0 or the
        // selected index.
        mPlayWindow.setCellSelected(0);
        mPlayWindow.setUIControlMode(0, 1);
        // 设置播放窗口监听
        mPlayWindow.setWindowListener(this);

        // Play results come back as messages on mHandler, and the other events through this
        // fragment's FilePlayCallback methods.
        mFilePlayManager = new FilePlayManager(getActivity());
        mFilePlayManager.setPlayWindow(mPlayWindow);
        mFilePlayManager.setHandler(mHandler);
        mFilePlayManager.setCallBack(this);
        // 设置抓图声音
        MusicTool musicTool = new MusicTool(getActivity());
        // The capture sound is registered at slot 0 of the MusicTool handed to the manager.
        musicTool.SetRes(0, R.raw.capture);
        mFilePlayManager.setCaptureMusicTool(musicTool);

        // 如果是door，则进行特殊处理
        if (module != null && module.equals("DOOR")) {
            mFilePlayManager.setKeyPath("door/");
        } else {
            mFilePlayManager.setKeyPath("");
        }
    }

    private void initMenu(View view) {
        // The constant-first equals also works when module is null; door recordings hide the
        // fish-eye button.
        if ("DOOR".equals(module)) {
            mFishEyeBtnLayout.setVisibility(View.GONE);
        } else {
            mFishEyeBtnLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initTimeBar(View view) {
        // 初始化popupWindow
        mCurTimeView = new TextView(getActivity());
        mCurTimeView.setBackgroundResource(R.drawable.localfile_body_timebg_n);
        mCurTimeView.setGravity(Gravity.CENTER);
        mCurTimeView.setText("00:00:00");
        mCurTimeView.setTextColor(0xffffffff);
        // Measuring with an unspecified spec gives the text's natural size, which later centres
        // the popup over the thumb.
        mCurTimeView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LinearLayout contentView = new LinearLayout(getActivity());
        contentView.setGravity(Gravity.CENTER);
        contentView.addView(mCurTimeView);
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the popup wraps the time
        // label in both directions.
        mPopWindow = new PopupWindow(contentView, -2, -2);
        mPopWindow.setOutsideTouchable(true);

        mSeekBar.setOnSeekBarChangeListener(this);
    }

    private void setConfiguration(boolean isPortrait) {
        // The play window always takes the full screen width and is centred in its parent; only
        // its height depends on orientation.
        int[] playWinParams = getSurfaceSize();
        RelativeLayout.LayoutParams playWindowParams = new RelativeLayout.LayoutParams(playWinParams[0],
                playWinParams[1]);
        playWindowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayWindow.setLayoutParams(playWindowParams);

        LinearLayout.LayoutParams controlParams = (LinearLayout.LayoutParams) mControlView.getLayoutParams();
        // Reads mIsPortrait as refreshed by getSurfaceSize above, not the parameter.
        if (mIsPortrait) {
            controlParams.height = getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height);
        } else {
            controlParams.height = getResources().getDimensionPixelOffset(
                    R.dimen.landscape_timebar_pannel_height);
        }
        mControlView.setLayoutParams(controlParams);
    }

    /**
     * Has a side effect: it sets mIsPortrait to width <= height, so a square display counts as
     * portrait. In portrait the height is the smaller of 10/13 of the width and the space left
     * after the title, panel, bottom menu and status bar; for example, width 1080 gives 10800/13 =
     * 830 by integer division. Landscape takes all the remaining height with no aspect limit.
     */
    private int[] getSurfaceSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth(); // 屏幕宽度
        int screenHeight = display.getHeight(); // 屏幕高度
        mIsPortrait = screenWidth <= screenHeight ? true : false;
        int[] params = new int[2];
        if (mIsPortrait) {
            int contentHeight = screenHeight - getResources().getDimensionPixelSize(R.dimen.common_title_height)
                    - getResources().getDimensionPixelSize(R.dimen.portrait_cloud_pannel_height)
                    - getResources().getDimensionPixelSize(R.dimen.common_bottom_menu_height)
                    - UIUtility.getStatusBarHeight(getActivity());
            int height = (screenWidth * 10) / 13;
            params[0] = screenWidth;
            params[1] = Math.min(contentHeight, height);
        } else {
            params[0] = screenWidth;
            params[1] = screenHeight - getResources().getDimensionPixelSize(R.dimen.common_title_height)
                    - getResources().getDimensionPixelSize(R.dimen.landscape_timebar_pannel_height)
                    - getResources().getDimensionPixelSize(R.dimen.common_bottom_menu_height)
                    - UIUtility.getStatusBarHeight(getActivity());
        }
        return params;
    }

    private void startPlay() {
        // ret starts at -1, so a null path takes the failure branch.
        int ret = -1;
        if (null != mFilePath) {
            ret = mFilePlayManager.playFile(mFilePath);
        }
        // A null name becomes "" before it is posted.
        mFileName = (null == mFileName ? "" : mFileName);
        // Only ret 1 posts the file name; any other value posts the ErrorHelper text for ret under
        // a different message code.
        if (ret == 1) {
            postHandle(0, mFileName, 102);
        } else {
            postHandle(0, ErrorHelper.getError(ret, getActivity()), 103);
        }
    }

    @InjectClickListener(R.id.title_left)
    private void onTitleLeftClick(View view) {
        // Closing from the back button always reports RESULT_CANCELED to the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @InjectClickListener(R.id.snapshot_btn)
    private void onSnapClick(View view) {
        if (mFilePlayManager != null) {
            // Captures the selected window using the capture mode read from preferences.
            mFilePlayManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
        }
    }

    @InjectClickListener(R.id.play_btn)
    private void onPlayOrPausClick(View view) {
        // 暂停或继续播放
        mFilePlayManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
    }

    @InjectClickListener(value = R.id.slower_btn, id2 = R.id.faster_btn)
    private void onSpeedClick(View view) {
        // One handler serves both speed buttons; only the faster button's id gives true.
        boolean isFast = view.getId() == R.id.faster_btn ? true : false;
        mFilePlayManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), isFast);
    }

    // 声音
    @InjectClickListener(R.id.sound_btn)
    private void onAudioClick(View view) {
        mFilePlayManager.audioFun(mPlayWindow.getSelectedWindowIndex());
    }

    @InjectClickListener(R.id.frame_btn)
    private void onFrameClick(View view) {
        mFilePlayManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
    }

    @InjectClickListener(R.id.fish_btn)
    private void onFishClick(View view) {
        // Toggles fish-eye mode; the button's selected state is updated separately through
        // notifyFishBtn.
        if (mFilePlayManager.isFishEyeMode()) {
            mFilePlayManager.exitFishEyeMode(false);
        } else {
            mFilePlayManager.enterFishMode();
        }
    }

    /**
     * Sets the seek bar max to the file length in seconds, so progress means seconds since the
     * file's begin time. For example, begin 10:00:00 and end 10:30:00 give max 1800. setMax runs
     * on the caller's thread; the progress and label updates are posted to mHandler.
     */
    private void updateTime(final Time begineTime, final Time endTime) {
        long mStartTime = begineTime.toSeconds();
        long mEndTime = endTime.toSeconds();
        long maxPro = mEndTime - mStartTime;
        final String sTime = begineTime.toShortString();
        final String eTime = endTime.toShortString();
        mSeekBar.setMax((int) maxPro);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(0);
                mBeginTimeText.setText(sTime);
                mEndTimeText.setText(eTime);
                mSeekBar.invalidate();
            }
        });
    }

    /**
     * @Title resetSeekBar
     * @Description 重置进度条
     */
    private void resetSeekBar() {
        // Resets only the progress; the labels and the max are left as they are.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(0);
            }
        });
    }

    /**
     * Clears the progress and both labels after onClearTimeBar, and keeps the max.
     */
    private void clearSeekBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(0);
                mBeginTimeText.setText("00:00:00");
                mEndTimeText.setText("00:00:00");
                mSeekBar.invalidate();
            }
        });
    }

    /**
     * Progress is the current time minus mBeginTime in seconds; for example, 10:05:00 with begin
     * 10:00:00 gives 300. The popup text is updated too, even while the popup is hidden.
     */
    private void updateProgress(final Time time) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                long nCurTime = time.toSeconds();
                // mBeginTime is read inside the posted runnable; onPlayerTime only posts this
                // after it has checked both bounds for null.
                LogHelper.d("FilePlay", "mBeginTime:" + mBeginTime.toString() + "===========", null);
                long nStartTime = mBeginTime.toSeconds();
                int progress = (int) (nCurTime - nStartTime);
                ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
                ClipRect clip = new ClipRect(0L, progress);
                clips.add(clip);
                mSeekBar.setProgress(progress);
                mCurTimeView.setText(time.toShortString());
            }
        });

    }

    /**
     * @Title updatePlayBtn
     * @Description 更新播放按钮状态
     * @param winIndex
     */
    private void updatePlayBtn(int winIndex) {
        // Reads the window's status again: 0 shows the pause icon, and any other value shows the
        // play icon.
        int playStatus = mPlayWindow.getPlayerStatus(winIndex);
        if (playStatus == 0) {
            mPlayBtn.setImageResource(R.drawable.playback_menu_pause);
        } else {
            mPlayBtn.setImageResource(R.drawable.playback_menu_play);
        }
    }

    private void updatePlayBtnAsync(int nStatus) {
        // Used by the callback path with the status it was given; values outside 0 to 4 leave the
        // icon unchanged.
        switch (nStatus) {
            case 0:
                mPlayBtn.setImageResource(R.drawable.playback_menu_pause);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                mPlayBtn.setImageResource(R.drawable.playback_menu_play);
                break;
        }
    }

    private void updateCurTime(long passTime) {
        // Turns a progress value back into clock time; for example, progress 300 with begin
        // 10:00:00 shows 10:05:00.
        long seconds = mBeginTime.toSeconds() + passTime;
        Time time = new Time(seconds);
        mCurTimeView.setText(time.toShortString());
    }

    @Override
    public void onSnapResult(boolean result, String errorString) {
        // A successful snapshot sets a static flag on LocalFilePicFragment; a failure leaves it
        // unchanged.
        if (result) {
            // 抓图成功，通知图片列表刷新一次
            LocalFilePicFragment.mIsNeedRefresh = true;
        }
    }

    @Override
    public void onAudioChange(boolean enable) {
        // The sound button's selected state follows the audio-enabled flag.
        mSoundBtn.setSelected(enable);
    }

    @Override
    public void onPlayStatusChanged(int winIndex, int playStatus) {
        updatePlayBtnAsync(playStatus);
    }

    @Override
    public void onClearTimeBar(int winIndex) {
        clearSeekBar();
    }

    /**
     * 播放进度
     */
    @Override
    public void onPlayerTime(int winIndex, Time time) {
        LogHelper.d("FilePlay", "time:" + time.toString(), null);
        // Time ticks are ignored until onFileTime has supplied both bounds.
        if (null != mBeginTime && null != mEndTime) {
            updateProgress(time);
        }
    }

    /**
     * 通知鱼眼按钮状态
     */
    @Override
    public void notifyFishBtn(boolean isFisheye) {
        mFishEyeBtn.setSelected(isFisheye);
    }

    /**
     * 文件起止时间
     */
    @Override
    public void onFileTime(int winIndex, Time begineTime, Time endTime) {
        LogHelper.d("FilePlay", "begineTime:" + begineTime.toString() + "  endTime:" + endTime.toString(), null);
        mBeginTime = begineTime;
        mEndTime = endTime;
        updateTime(mBeginTime, mEndTime);

    }

    /**
     * 视频播放错误提示后点击刷新播放按钮监听事件
     */
    @Override
    public void onControlClick(int nWinIndex, IWindowListener.ControlType type) {
        // Reflash replays nWinIndex; Replay acts like the play button, so it toggles the selected
        // window rather than nWinIndex.
        if (type == IWindowListener.ControlType.Control_Reflash) {
            mPlayWindow.playAsync(nWinIndex);
        } else if (type == IWindowListener.ControlType.Control_Replay) {
            onPlayOrPausClick(mPlayBtn);
        }
    }

    /**
     * 双击监听事件，放大状态下恢复原始比例
     * 
     * @param nWinIndex
     * @param nType
     * @return
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        boolean isConsume = false;
        // A double tap is consumed only when the window is zoomed past 1.0. The zoom is then reset
        // and the EPTZ toolbar flash is stopped; otherwise false lets the tap through.
        if (mPlayWindow.getScale(nWinIndex) > 1.0f) {
            mPlayWindow.setIdentity(nWinIndex);
            mPlayWindow.stopToolbarBtnFlash(nWinIndex,
                    mFilePlayManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ),
                    com.mm.uc.IWindowComponent.FlashMode.Normal);
            isConsume = true;
        }
        return isConsume;
    }

    @Override
    public void onEZooming(int winIndex, float scale) {
        if (mFilePlayManager != null) {
            // The EPTZ toolbar button flashes while zoom is above 1.0 and stops at 1.0 or below.
            if (scale <= 1.0f) {
                mPlayWindow.stopToolbarBtnFlash(winIndex,
                        mFilePlayManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ),
                        com.mm.uc.IWindowComponent.FlashMode.Normal);
            } else {
                mPlayWindow.startToolbarBtnFlash(winIndex,
                        mFilePlayManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ),
                        com.mm.uc.IWindowComponent.FlashMode.Normal);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move the popup, and only once both bounds are known. x centres the popup
        // over the thumb: (barWidth - thumbWidth) * progress / duration - popupWidth / 2 +
        // thumbWidth / 2. For example, bar 500, thumb 20 and progress 900 of 1800 give 240; a
        // 100-wide popup gives 240 - 50 + 10 = 200. The negative y lifts it above the anchor by
        // the bar height plus the popup height.
        if (fromUser && null != mBeginTime && null != mEndTime) {
            int w = getResources().getDrawable(R.drawable.door_playback_body_progress_block_n).getIntrinsicWidth();
            int x = (seekBar.getWidth() - w) * progress / ((int) (mEndTime.toSeconds() - mBeginTime.toSeconds()))
                    - mCurTimeView.getMeasuredWidth() / 2 + w / 2;
            int y = -seekBar.getHeight() - mCurTimeView.getMeasuredHeight();
            if (mPopWindow.isShowing()) {
                // The -1 width and height keep the popup's current size while moving it.
                mPopWindow.update(seekBar, x, y, -1, -1);
            } else {
                mPopWindow.showAsDropDown(seekBar, x, y);
            }
            updateCurTime(progress);
        }
    }

    /**
     * Nothing is needed here; the popup first appears on the next user progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 转换时间
        mPopWindow.dismiss();
        if (null != mBeginTime && null != mEndTime) {
            long curTime = mBeginTime.toSeconds() + seekBar.getProgress();
            mFilePlayManager.seek(0, curTime);
        }
    }
}

/*
 * Runs the tablet live-preview screen: a multi-cell PlayWindow, a scrollable bottom tool menu with
 * pull-up popups, a PTZ rudder and function panel, and a slide-in device list. Clicks and window
 * events go to handlers that mostly call LivePreviewManager, which reports back through the
 * PreviewCallback methods and through handler messages read in handleMessege. Talk, image colour,
 * encode and alarm-out requests run asynchronously and answer through module callbacks registered
 * on this fragment. Layout depends on the shared flags mIsPortrait, mIsFullMode and mIsPushEvent,
 * and mCurrentIndex selects the window that most commands target. onCreate must run initData
 * before onCreateView builds the views, and exit releases every callback and player when the
 * fragment is destroyed.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.DeviceTalkActivity;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.FavListPopWindow;
import com.mm.android.direct.gdmsspad.GuindManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.list.ListFragmentManager;
import com.mm.android.direct.gdmsspad.list.ListViewWidget;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.task.QueryFilesTask;
import com.mm.android.direct.gdmsspad.localSetting.LocalSettingManager;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.widget.contrast.Contrast;
import com.mm.android.direct.gdmsspad.widget.rudder.CloudFunPan;
import com.mm.android.direct.gdmsspad.widget.rudder.Rudder;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.alarmout.QueryAlarmOutStateTask;
import com.mm.buss.color.ColorModule;
import com.mm.buss.color.QueryVideoColorTask;
import com.mm.buss.color.SetVideoColorTask;
import com.mm.buss.encode.EncodeManager;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.buss.preview.LivePreviewManager;
import com.mm.buss.preview.PreviewCallback;
import com.mm.buss.preview.PreviewWinCell;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.ViewChannel;
import com.mm.db.ViewManager;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.SDCardUtil;
import com.mm.logic.utility.UIUtility;
import com.mm.params.EncodeCapabilities;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.params.VideoStandar;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.mm.uc.WindowPolicy;
import com.mm.widgets.pagetips.PageTips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Serves as the listener for the play window, the colour sliders, the back key, the preview
 * manager, talk, alarm-out queries, colour queries and writes, and encode configuration, so each
 * of those modules calls straight back into this fragment.
 */
public class LivePreviewFragment extends BasePlayerFragment implements View.OnClickListener,
        Contrast.OnSeekChangeListener, Contrast.OnResetListener, BaseFragment.onKeyDownLister, PreviewCallback,
        TalkModule.TalkCallBack, QueryAlarmOutStateTask.OnQueryAlarmOutStateListener,
        QueryVideoColorTask.QueryVideoColorListener, SetVideoColorTask.SetVideoColorListener,
        EncodeManager.EncodeCallback

{
    private static final String TAG = "LivePreview";

    /**
     * Built once when the class loads, so it reflects the storage path at that moment rather than
     * at each capture.
     */
    private static final String PICTUREPATH = SDCardUtil.getSDCardPath() + "/snapshot/";
    /**
     * Hidden subfolder under the snapshot folder, handed to the preview manager in initData as the
     * destination for channel thumbnail captures.
     */
    private static final String CHNPICTURE_THM = PICTUREPATH + ".chnthumb/";

    /**
     * Cached from getActivity() in initData during onCreate and used everywhere afterwards,
     * including from posted runnables.
     */
    private Activity mActivity;

    /**
     * Page indicator state. setPageTips always overwrites mCurrentPage with a 1-based value, so
     * other writers' 0-based values never reach the indicator.
     */
    private int mCurrentPage = 0;
    private int mTotalPages = 1;
    private int mPageCellnum = 0;
    /**
     * Raw push text from the fragment arguments, later split on "::" by openPushRealPlay.
     */
    private String mPushMsg = null;
    /**
     * Stays 4 for ordinary use; checkPush takes it from the "pushType" argument, defaulting to 2,
     * when the fragment opens from a push event.
     */
    private int mFragmentMode = 4;
    /**
     * Loaded from local settings in initData and passed unchanged to every snapshot request.
     */
    private int mCaptureMode = 0;
    /**
     * Loaded from local settings; sent as the speed byte or bytes of each PTZ command, so it must
     * fit in a byte after the cast.
     */
    private int mPTZStep = 5;
    /**
     * Overwritten in initData by the real-time setting, which maps setting n in 0..11 to 5*(n+1)
     * seconds; 15 is the fallback.
     */
    private int mPrePlaybackTime = 15; // 单位：秒
    /**
     * Seconds counted by HideHorMenuThread; start, stop and reset set it to 0 so the three-second
     * countdown starts over.
     */
    private int mShowSecond = 0;
    /**
     * Remains -1 until openStreamCustom stores 2 or 3, which onGetEncodeConfig later forwards to
     * the custom stream screen.
     */
    private int mStreamType = -1;

    /**
     * The hide loop keeps running only while this field still refers to that same thread, so
     * setting it to null or replacing it ends the old loop.
     */
    private HideHorMenuThread mHideMenuThread = null;

    /**
     * Parent of the play window; its layout rules switch between sitting above the bottom menu and
     * filling to the parent bottom in full screen.
     */
    private RelativeLayout mPlayWindowParent;
    private RelativeLayout mPortraitCloud;
    // title
    private TextView mTitleCenter;
    private RelativeLayout mTitleView;
    // ptz
    private IWindowListener.Direction mPTZPreDirection = IWindowListener.Direction.Unkown_Value;
    // bottom menu
    private LinearLayout mBottomMenuView;
    /**
     * Horizontal scroller around the menu buttons; showAsPullUp and onQueryResult scroll it so a
     * partly hidden button comes fully on screen before a popup is anchored to it.
     */
    private HorizontalScrollView mMenuView;

    @InjectView(R.id.livepreview_play_btn)
    private View mHomeStart;
    @InjectView(flurryId = "livepreview_softkey_foursplit_n", value = R.id.livepreview_split_btn)
    private ImageView mMenuSplit;
    @InjectView(flurryId = "livepreview_softkey_encoding_n", value = R.id.livepreview_encoding_btn)
    private ImageView mMenuStream;
    @InjectView(flurryId = "livepreview_softkey_audiooff_n", value = R.id.livepreview_audio_btn)
    private ImageView mMenuSound;

    @InjectView(flurryId = "livepreview_softkey_fisheye_n", value = R.id.livepreview_fish_btn)
    private ImageView mMenuFish;
    @InjectView(flurryId = "livepreview_softkey_talkoff_n", value = R.id.livepreview_talk_btn)
    private ImageView mMenuTalk;
    @InjectView(flurryId = "livepreview_softkey_alarmout_n", value = R.id.livepreview_alarmout_btn)
    private ImageView mMenuAlarm;
    @InjectView(flurryId = "livepreview_softkey_imageadjustment_n", value = R.id.livepreview_imageadjustment_btn)
    private ImageView mMenuColor;
    @InjectView(flurryId = "livepreview_softkey_snapshot_n", value = R.id.livepreview_snapshot_btn)
    private ImageView mMenuSnap;
    @InjectView(flurryId = "livepreview_softkey_record_n", value = R.id.livepreview_record_btn)
    private ImageView mMenuRecord;
    /**
     * Buttons inside the split popup layout, found in initSplitView rather than injected because
     * they do not live in the fragment's own layout.
     */
    private ImageView mMenuSplit4;
    private ImageView mMenuSplit6;
    private ImageView mMenuSplit9;
    private ImageView mMenuSplit16;
    @InjectView(flurryId = "livepreview_softkey_favorite_n", value = R.id.livepreview_favorite_btn)
    private ImageView mMenuFavorite;
    /**
     * Buttons inside the stream popup; onStreamSwitchClick selects HD when the camera stream type
     * is 2 and SD otherwise.
     */
    private ImageView mStreamHDMenu;
    private ImageView mStreamSDMenu;
    @InjectView(flurryId = "livepreview_softkey_realtimefive_n", value = R.id.livepreview_realtime_btn)
    private ImageView mMenuRealTime;
    @InjectView(flurryId = "livepreview_softkey_ptz_n", value = R.id.livepreview_ptz_btn)
    private ImageView mMenuCloud;
    /**
     * Container of the PTZ menu button, hidden in portrait where the PTZ panel is always shown.
     */
    private View mMenuCloudLy;
    private ImageView mMenuFullScreen;
    private CloudFunPan mCloudFunView;
    private Rudder mCloudRudder;
    @InjectView(flurryId = "livepreview_softkey_closeall_n", value = R.id.livepreview_closeall_btn)
    private ImageView mMemorySwitch;

    /**
     * Recomputed from the display size in getScreenSize and then set from the reported orientation
     * in onConfigurationChanged.
     */
    private boolean mIsPortrait = true;
    /**
     * Taken from the "isPushEvent" argument; it hides several menu entries, removes the title
     * setup and changes layout, double-click and long-press behaviour.
     */
    private boolean mIsPushEvent = false;
    /**
     * Channel numbers linked to a push event; a non-empty array selects the four-cell push layout
     * and extra page-tip counting.
     */
    private int[] mLinkChannelNums;
    /**
     * Blocks a second device list from opening while one is already shown; cleared when its result
     * returns.
     */
    private boolean mIsShowDeviceList = false;
    private View mRootView;
    private View mPushDividerView;
    private ListViewWidget mListView;
    private View mListViewLy;
    private PageTips mPageTips;
    /**
     * Popups are created once in initHorMenu and reused; each one's dismiss listener clears its
     * menu button and restarts the menu hide timer.
     */
    private PopupWindow mPopSplitView;
    private PopupWindow mPopStreamView;
    private PopupWindow mPopContrastView;
    /**
     * Window that snapshot, stream changes and PTZ commands address; updated on selection, page
     * and split changes, and 0 at start.
     */
    private int mCurrentIndex;

    /**
     * Delete bar shown across the top of the play window while a cell is dragged; dropping onto it
     * closes that cell.
     */
    private PopupWindow mPopDeleteView;
    private PopupWindow mPopFavoriteView;
    private FavListPopWindow mPopFavListView;
    private PlayWindow mPlayWindow;
    /**
     * True while the PTZ rudder and function panel are shown in landscape; exitPTZMode and
     * portrait rotation clear it.
     */
    private boolean mIsCloudMode = false;
    /**
     * Set by the full-screen button; full screen forces landscape and lets the bottom menu hide
     * itself after three idle seconds.
     */
    private boolean mIsFullMode = false;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Play window size from getSurfaceSize; in landscape outside full screen both hold
     * MATCH_PARENT rather than a pixel count.
     */
    private int mSurfaceRootHeight;
    private int mSurfaceRootWidth;
    /**
     * Prevents a dialog activity from being started twice before its result arrives;
     * onActivityResult clears it for every request.
     */
    private boolean mIsOpenDialog = false;
    /**
     * Run flag for HideHorMenuThread; the thread clears it itself after hiding the menu.
     */
    private boolean mbHideHorMenu = false;
    /**
     * Last colour configuration returned by the device; slider releases and reset edit its first
     * colour entry in place and send the whole object back.
     */
    private AV_CFG_ChannelVideoColor mVideoColorInfo;
    private Animation mHideHorMenuAnimation;
    private Animation mShowHorMenuAnimation;
    private Animation mHideListViewAnimation;
    private Animation mShowListViewAnimation;
    /**
     * Lets the first onStart skip the page replay, because nothing has been stopped yet.
     */
    private boolean mIsFirst = true;
    /**
     * Drawable matching mPrePlaybackTime, chosen in initData and applied to the real-time button
     * in initHorMenu.
     */
    private int mPrePlaybackRes;
    /**
     * Set when the audio button ends a talk session, so onStopTalkResult turns audio back on once
     * the talk has stopped.
     */
    private boolean mIsOpenAudio = false;
    /**
     * Set when the FAQ screen opens; the next onStart then skips its replay and clears the flag,
     * leaving the replay to the FAQ result branch of onActivityResult.
     */
    private boolean mGotoFaq;
    private Contrast mContrast;

    private LivePreviewManager mPreviewManager;

    /**
     * Static handle set in initData and cleared in exit.
     */
    public static LivePreviewFragment instance = null;
    private GuindManager mGuindManager;
    /**
     * Lets gotoGuide send the guide event only once per fragment.
     */
    private Boolean mIsShowGuid = true;
    /**
     * Lock held by gotoGuide around the check and clear of mIsShowGuid.
     */
    private Object object = new Object();

    /**
     * Central click router for the menu buttons; the double-click filter drops a second tap that
     * arrives too soon.
     */
    @Override
    public void onClick(View view) {
        if (!UIUtility.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.livepreview_split_btn:
                    onSplitClick(view);
                    break;
                case R.id.livepreview_snapshot_btn:
                    onSnapClick(view);
                    break;
                case R.id.livepreview_record_btn:
                    onRecordClick(view);
                    break;
                case R.id.livepreview_realtime_btn:
                    onRealTimeClick(view);
                    break;
                case R.id.livepreview_ptz_btn:
                    onPTZClick(view);
                    break;
                case R.id.livepreview_fish_btn:
                    onFishEyeClick(view);
                    break;
                case R.id.livepreview_encoding_btn:
                    onStreamSwitchClick(view);
                    break;
                case R.id.livepreview_talk_btn:
                    onTalkClick(view);
                    break;
                case R.id.livepreview_audio_btn:
                    onAudioClick(view);
                    break;
                case R.id.livepreview_alarmout_btn:
                    onAlarmOutClick(view);
                    break;
                case R.id.livepreview_imageadjustment_btn:
                    onColorClick(view);
                    break;
                case R.id.livepreview_favorite_btn:
                    onFavoriteClick(view);
                    break;
                case R.id.livepreview_closeall_btn:
                    onMemorySwitchClick(view);
                    break;
                case R.id.livepreview_fullscreen_btn:
                    onFullScreenClick();
                    break;
                default:
                    break;
            }
            // Every accepted click restarts the full-screen hide countdown, even for ids with no
            // case.
            resetHideHorMenu();
        }
    }

    @InjectClickListener(2131624600)
    private void onMemorySwitchClick(View v) {
        // Open-all and close-all logic lives entirely in the manager; the icon change comes back
        // through onBeforPlay or onCloseAll.
        mPreviewManager.memorySwitchFun();
    }

    /**
     * Asks for instant playback of the last mPrePlaybackTime seconds, only when at least one
     * window exists and the manager reports playing.
     */
    @InjectClickListener(2131624587)
    private void onRealTimeClick(View v) {
        if (!mPreviewManager.isZeroWindow()) {
            if (mPreviewManager.isPlaying()) {
                mPreviewManager.realTimeFun(mPrePlaybackTime);
            }
        }
    }

    /**
     * Enables or disables the menu for the playback state of window index. For example, with
     * playback on window 2 and window 2 selected, only the real-time button stays enabled and
     * selected; selecting window 3 instead disables real-time and re-enables stream, alarm, colour
     * and fisheye.
     */
    private void changleMenuState(boolean isPlayBack, int index) {

        if (isPlayBack) {
            // Both the playback index and the selection must equal index, so a playback message
            // for a window that is not selected leaves the real-time button off.
            if (mPreviewManager.getPlaybackIndex() == index && mCurrentIndex == index) {
                mMenuRealTime.setSelected(true);
                UIUtility.setEnabled(mMenuRealTime, true);
                UIUtility.setEnabled(mMenuStream, false);
                UIUtility.setEnabled(mMenuAlarm, false);
                UIUtility.setEnabled(mMenuColor, false);
                UIUtility.setEnabled(mMenuFish, false);
            } else {
                mMenuRealTime.setSelected(false);
                UIUtility.setEnabled(mMenuRealTime, false);
                UIUtility.setEnabled(mMenuStream, true);
                UIUtility.setEnabled(mMenuAlarm, true);
                UIUtility.setEnabled(mMenuColor, true);
                UIUtility.setEnabled(mMenuFish, true);

            }
        } else {

            mMenuRealTime.setSelected(false);

            // In live mode the real-time button is re-enabled only outside fisheye, since
            // notifyFishBtn disables it during fisheye.
            if (!mPreviewManager.isFishEyeMode()) {
                UIUtility.setEnabled(mMenuRealTime, true);
            }

            UIUtility.setEnabled(mMenuStream, true);
            UIUtility.setEnabled(mMenuAlarm, true);
            UIUtility.setEnabled(mMenuColor, true);
            UIUtility.setEnabled(mMenuFish, true);
        }
    }

    /**
     * Hides the PTZ rudder and function panel and clears the button; it does nothing when PTZ mode
     * is already off.
     */
    private void exitPTZMode() {
        if (mIsCloudMode) {
            mMenuCloud.setSelected(false);
            mCloudRudder.setVisibility(View.GONE);
            mCloudFunView.setVisibility(View.GONE);
            mIsCloudMode = false;
        }
    }

    /**
     * Toggles PTZ mode. Entering it needs a permission check that runs on a new thread, with the
     * result posted back to mHandler so the views are changed on the UI thread.
     */
    @InjectClickListener(2131624589)
    private void onPTZClick(final View view) {
        if (mIsCloudMode) {
            exitPTZMode();
        } else {
            if (mPreviewManager.isPlaying()) {
                showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                // The progress dialog shown above stays up until the posted runnable hides it,
                // whatever the result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int ret = mPreviewManager.hasPTZPermission();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hindProgressDialog();
                                // The result 105 shows the SDK's last error text and the result
                                // 104 shows the no-permission message; any other value enters PTZ
                                // mode.
                                if (ret == 105) {
                                    showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
                                }

                                else if (ret == 104) {
                                    showToast(R.string.common_msg_no_permission);
                                } else {
                                    // PTZ and fisheye are kept exclusive: fisheye is left here,
                                    // and onFishEyeClick leaves PTZ before entering fisheye.
                                    mPreviewManager.exitFishEyeMode(true);
                                    mIsCloudMode = true;
                                    view.setSelected(true);
                                    mCloudRudder.setVisibility(View.VISIBLE);
                                    mCloudRudder.bringToFront();
                                    mCloudFunView.setVisibility(View.VISIBLE);
                                    mCloudFunView.bringToFront();
                                }

                            }
                        });
                    }
                }).start();

            }
        }

    }

    /**
     * Toggles fisheye; the manager's fisheye state drives the button through notifyFishBtn.
     */
    @InjectClickListener(2131624590)
    private void onFishEyeClick(View view) {

        if (mPreviewManager.isFishEyeMode()) {
            mPreviewManager.exitFishEyeMode(true);
        } else {
            exitPTZMode();
            mPreviewManager.enterFishMode();
        }

    }

    /**
     * Toggles full screen by requesting landscape or sensor orientation, re-reading the display
     * size and re-laying out the play window and menu.
     */
    private void onFullScreenClick() {
        if (mIsFullMode) {
            mIsFullMode = false;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Reads the display right after the orientation request; onConfigurationChanged
            // repeats this read once the rotation is applied.
            getScreenSize();
            setNormalScreen();
        }

        else {
            mIsFullMode = true;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getScreenSize();
            setfullScreen();
        }
    }

    /**
     * Leaves full screen: window flags are restored, the play area is put back above the bottom
     * menu with a bottom margin equal to the menu height, and the hide timer is stopped so the
     * menu stays visible.
     */
    private void setNormalScreen() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayWindowParent.getLayoutParams();
        // The bottom margin equal to the menu height keeps the video clear of the menu.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, mBottomMenuView.getHeight());
        params.addRule(RelativeLayout.ABOVE, R.id.preview_bottom_menu_layout);
        mPlayWindowParent.setLayoutParams(params);
        mTitleView.setVisibility(View.VISIBLE);
        mBottomMenuView.startAnimation(mShowHorMenuAnimation);
        mBottomMenuView.setVisibility(View.VISIBLE);
        mMenuFullScreen.setImageResource(R.drawable.livepreview_menu_fullscreen);
        // Must run while mIsFullMode is already false, so stopHideHorMenu only changes state if
        // the device is still landscape full screen.
        stopHideHorMenu();
        resetPlayWindow();

    }

    /**
     * Enters full screen: the play area extends to the parent bottom so the menu overlays the
     * video, and the PTZ controls are raised 50dp to stay above the menu.
     */
    private void setfullScreen() {

        // 设置全屏排版
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The force-not-fullscreen flag set by setNormalScreen is cleared here, or it would
        // override the fullscreen flag.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mBottomMenuView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayWindowParent.getLayoutParams();
        // Zero bottom margin plus the parent-bottom rule lets the video use the full height.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mPlayWindowParent.setLayoutParams(params);
        mTitleView.setVisibility(View.GONE);
        mBottomMenuView.startAnimation(mShowHorMenuAnimation);

        mBottomMenuView.setVisibility(View.VISIBLE);
        mMenuFullScreen.setImageResource(R.drawable.livepreview_menu_normalscreen);
        // The rudder and function panel get a 50dp bottom margin, the same as landscape layout in
        // setConfiguration.
        RelativeLayout.LayoutParams rudderParams = (RelativeLayout.LayoutParams) mCloudRudder.getLayoutParams();

        rudderParams.setMargins(rudderParams.leftMargin, rudderParams.topMargin, rudderParams.rightMargin,
                UIUtility.dip2px(mActivity, 50.0F));
        mCloudRudder.setLayoutParams(rudderParams);

        RelativeLayout.LayoutParams funParams = (RelativeLayout.LayoutParams) mCloudFunView.getLayoutParams();
        funParams.setMargins(funParams.leftMargin, funParams.topMargin, funParams.rightMargin,
                UIUtility.dip2px(mActivity, 50.0F));
        mCloudFunView.setLayoutParams(funParams);

        // Starts the three-second countdown; startHideHorMenu acts only when the display is
        // landscape and mIsFullMode is already true.
        startHideHorMenu();
        mBottomMenuView.bringToFront();
        resetPlayWindow();

    }

    /**
     * While talking, the audio button ends the talk and remembers to reopen audio; otherwise it
     * toggles audio on the selected window.
     */
    @InjectClickListener(2131624593)
    private void onAudioClick(View v) {
        if (mPreviewManager.isTalking()) {
            stopTalk();
            // Read by onStopTalkResult, which calls audioFun once the stop succeeds and then
            // clears the flag.
            mIsOpenAudio = true;
        } else {
            mPreviewManager.audioFun(mPlayWindow.getSelectedWindowIndex());
        }
    }

    /**
     * Asks for the record-audio permission through HiPermission; only onGuarantee acts, so a
     * denied or closed prompt leaves talk unchanged.
     */
    @InjectClickListener(2131624592)
    private void onTalkClick(View v) {
        HiPermission.create(getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {

            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDeny(String permission, int position) {
            }

            // Toggles talk on the selected window; the progress dialog stays until
            // onStartTalkResult, onStopTalkResult or message 108 or 110 hides it.
            @Override
            public void onGuarantee(String permission, int position) {
                int index = mPlayWindow.getSelectedWindowIndex();
                // Starting needs a playing window; when neither branch applies nothing is shown.
                if (mPreviewManager.isTalking()) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    mPreviewManager.stopTalk(false);
                } else if (mPreviewManager.isPlaying()) {
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    mPreviewManager.startTalk(index);
                }
            }
        });

    }

    /**
     * Opens the talk device list, passing the current talk device id; the choice returns to
     * onActivityResult under the talk list request code.
     */
    private void onLongTalkClick() {
        // 防止快速点击时重复打开对讲窗口
        if(!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("talkId", mPreviewManager.getTalkDeviceId());
            i.setClass(mActivity, DeviceTalkActivity.class);
            // The talk list's result is acted on only when it returns -1, the platform's RESULT_OK
            // value.
            startActivityForResult(i, AppDefine.IntentDefine.IntentCode.LIVE_OPEN_TALK_LIST_REQUEST_CODE);
            mIsOpenDialog = true;
        }
    }

    @InjectClickListener(2131624585)
    private void onRecordClick(View v) {
        mPreviewManager.recordFun();
    }

    @InjectClickListener(2131624584)
    private void onSnapClick(View view) {
        // Captures window mCurrentIndex with the capture mode from local settings; the outcome
        // returns through onSnapResult.
        mPreviewManager.capture(mCaptureMode, mCurrentIndex);
    }

    /**
     * Shows popupWindow above viewY with its arrow pointing at the centre of menu button viewX.
     * The button is first scrolled fully into view, then the popup is placed so its bottom edge
     * meets the top of viewY, and finally the arrow's left margin is set so it stays under the
     * button near either screen edge.
     */
    public void showAsPullUp(PopupWindow popupWindow, View viewX, View viewY, int xoff, int yoff) {

        // Marks the menu button selected; each popup's dismiss listener clears it again.
        viewX.setSelected(true);
        View arrowView = popupWindow.getContentView().findViewById(R.id.poptriangle);

        int[] poptriangleSize = getImageSize(R.drawable.common_body_poptriangle_bg);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();

        int anchorCenter[] = new int[2];

        int locationX[] = new int[2];
        viewX.getLocationOnScreen(locationX);
        // A negative x means the button is scrolled past the left edge; scrolling by that amount
        // brings its left side to x 0.
        if (locationX[0] < 0) {
            int x = mMenuView.getScrollX();
            mMenuView.smoothScrollTo(locationX[0] + x, 0);
            locationX[0] = 0;
        }

        // Right overflow example: screen 1280, button at x 1250 and 80 wide overflows by 50, so
        // the menu scrolls 50 further and the button is treated as starting at 1200.
        if (locationX[0] + viewX.getWidth() > screenWidth) {
            int x = mMenuView.getScrollX();
            int scroll = locationX[0] + viewX.getWidth() - screenWidth;
            mMenuView.smoothScrollTo(x + scroll, 0);
            locationX[0] = locationX[0] - scroll;
        }

        int[] locationY = new int[2];
        viewY.getLocationOnScreen(locationY);

        // Uses the corrected x, so the anchor matches where the button sits once the smooth scroll
        // finishes.
        anchorCenter[0] = locationX[0] + viewX.getWidth() / 2;
        // In push mode on landscape the anchor moves down by the timebar panel height.
        if (mIsPushEvent && !mIsPortrait) {
            anchorCenter[1] = locationY[1] + getResources().getDimensionPixelOffset(R.dimen.landscape_timebar_pannel_height);
        } else {
            anchorCenter[1] = locationY[1];
        }

        // Callers pass xoff as minus half the popup width and yoff as -4, so the popup is centred
        // on the button and sits 4 pixels above the menu.
        popupWindow.showAtLocation(viewX, Gravity.NO_GRAVITY, anchorCenter[0] + xoff, anchorCenter[1] - popupWindow.getHeight() + yoff);

        // Arrow margin, with popup width 400, triangle 20 and screen 1280: centre 100 gives 90,
        // centre 1200 gives 400 - 80 - 10 = 310, and centre 640 gives the middle value 190.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        if (anchorCenter[0] < popupWindow.getWidth() / 2) {
            param.leftMargin = anchorCenter[0] - poptriangleSize[0] / 2;
        } else if ((screenWidth - anchorCenter[0]) < popupWindow.getWidth() / 2) {
            param.leftMargin = popupWindow.getWidth() - (screenWidth - anchorCenter[0]) - poptriangleSize[0] / 2;
        } else {
            param.leftMargin = popupWindow.getWidth() / 2 - poptriangleSize[0] / 2;
        }

        arrowView.setLayoutParams(param);
        // Shows the main activity's popup background; each dismiss listener and alarm-out result
        // hides it again.
        MainActivity.getInstance().showPopBg();
    }

    /**
     * The split chooser is offered only outside view mode, and the hide timer is paused while it
     * is open.
     */
    @InjectClickListener(2131624583)
    private void onSplitClick(View view) {
        if (!mPreviewManager.isViewMode()) {
            stopHideHorMenu();
            showAsPullUp(mPopSplitView, mMenuSplit, mBottomMenuView, -mPopSplitView.getWidth() / 2, -4);
        }

    }

    /**
     * Opens the stream chooser for the selected window, first marking HD when the camera's stream
     * type is 2 and SD for any other type.
     */
    @InjectClickListener(2131624591)
    private void onStreamSwitchClick(View view) {

        {

            // The cast assumes every camera in the play window is a DirectBaseCamera; an empty
            // cell returns null and nothing is shown.
            final DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mCurrentIndex);
            if (camera != null) {
                if (mPreviewManager.isPlaying()) {

                    mStreamHDMenu.setSelected(false);
                    mStreamSDMenu.setSelected(false);
                    if (camera.getStreamType() == 2) {
                        mStreamHDMenu.setSelected(true);
                    } else {
                        mStreamSDMenu.setSelected(true);
                    }

                    stopHideHorMenu();
                    showAsPullUp(mPopStreamView, mMenuStream, mBottomMenuView, -mPopStreamView.getWidth() / 2, -4);

                }
            }
        }
    }

    /**
     * Queries the alarm outputs of the current window's device; onQueryResult receives the answer
     * and opens the alarm-out screen.
     */
    @InjectClickListener(2131624594)
    private void onAlarmOutClick(View view) {
        // Only proceeds while the activity is alive and window mCurrentIndex is playing.
        if (mPreviewManager != null && !mActivity.isFinishing() && mPreviewManager.IsPlaying(mCurrentIndex)) {
            showProgressDialog(getString(R.string.common_msg_wait), false);
            Device device = mPreviewManager.getDevcieByCurWindow();
            AlarmOutModule.instance().queryStates(device, this);
        }

    }

    /**
     * The favourites chooser is offered only when the current page has a player.
     */
    @InjectClickListener(2131624598)
    private void onFavoriteClick(View view) {
        if (mPreviewManager.hasPlayerInCurrentPage()) {
            showAsPullUp(mPopFavoriteView, view, mBottomMenuView, -mPopFavoriteView.getWidth() / 2, -4);
            stopHideHorMenu();
        }
    }

    /**
     * Shows the colour popup at once and asks the device for its colour settings; the sliders are
     * filled when onQueryVideoColorListener arrives, and a failed query dismisses the popup.
     */
    @InjectClickListener(2131624596)
    private void onColorClick(View view) {
        if (mPreviewManager != null && !mActivity.isFinishing() && mPreviewManager.IsPlaying(mCurrentIndex)) {
            stopHideHorMenu();
            showProgressDialog(getString(R.string.common_msg_wait), false);
            DirectRTCamera camera = (DirectRTCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            Device device = mPreviewManager.getDevcieByCurWindow();
            // The camera comes from the selected window while the device comes from the manager's
            // current window, so both must describe the same cell.
            ColorModule.instance().getColorConfig(device, camera.getChannel(), this);
            showAsPullUp(mPopContrastView, view, mBottomMenuView, -mPopContrastView.getWidth() / 2, -4);

        }
    }

    /**
     * Slider moves are ignored; the value is sent only when the drag ends, so one drag produces
     * one write to the device.
     */
    @Override
    public void onProgressChanged(int type, SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(int type, SeekBar seekBar) {
    }

    /**
     * Writes the released slider's value into the cached colour configuration and sends it. Type 1
     * is brightness, 2 contrast, 3 hue and 4 saturation; any other type sends the configuration
     * unchanged.
     */
    @Override
    public void onStopTrackingTouch(int type, SeekBar seekBar) {
        if (mPreviewManager.isPlaying() && mVideoColorInfo != null) {

            showProgressDialog(getString(R.string.common_msg_wait), false);
            // Only the first colour entry is edited, and the object is changed in place, so a
            // failed write leaves it holding the new value.
            AV_CFG_VideoColor color = mVideoColorInfo.stuColor[0];
            int progress = seekBar.getProgress();
            switch (type) {
                case 1:
                    color.nBrightness = progress;
                    break;
                case 2:
                    color.nContrast = progress;
                    break;
                case 3:
                    color.nHue = progress;
                    break;
                case 4:
                    color.nSaturation = progress;
                    break;
                default:
                    break;
            }

            // The target is the selected window, which is assumed to hold a camera while the
            // manager reports playing.
            int index = mPlayWindow.getSelectedWindowIndex();
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
            int chn = camera.channel;

            ColorModule.instance().setColorConfig(mPreviewManager.getDeviceByIndex(index), chn, mVideoColorInfo, this);
        }
    }

    /**
     * Sets brightness, contrast, hue and saturation to 50 and writes the configuration;
     * onSetVideoColorListener then refreshes the sliders.
     */
    @Override
    public void onReset() {
        if (mPreviewManager.IsPlaying(mCurrentIndex) && mVideoColorInfo != null) {
            showProgressDialog(getString(R.string.common_msg_wait), false);
            AV_CFG_VideoColor color = mVideoColorInfo.stuColor[0];
            color.nBrightness = 50;
            color.nContrast = 50;
            color.nHue = 50;
            color.nSaturation = 50;

            int index = mPlayWindow.getSelectedWindowIndex();
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
            int chn = camera.channel;
            ColorModule.instance().setColorConfig(mPreviewManager.getDeviceByIndex(index), chn, mVideoColorInfo, this);
        }
    }

    /**
     * Rotation handling: popups are closed because their anchors moved, the size and orientation
     * flags are refreshed, and setConfiguration lays everything out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismissing first matters because each popup's position was computed for the old screen.
        dismissAllPopWindows();
        getScreenSize();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            mCloudFunView.enable(true);
            mCloudRudder.enable(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
            mIsCloudMode = false;
            mMenuCloud.setSelected(false);
            if (mPreviewManager.isFishEyeMode()) {
                mCloudFunView.enable(false);
                mCloudRudder.enable(false);
            }

        }

        // Runs after mIsPortrait is final so the layout matches the new orientation.
        setConfiguration();

    }

    /**
     * Lays out the PTZ controls and page tips for the current orientation after resizing the play
     * window. Portrait shows the rudder and function panel in a fixed panel below the video;
     * landscape shows them only while the PTZ button is selected.
     */
    private void setConfiguration() {
        resetPlayWindow();

        // Portrait spacing is derived from the screen: the leftover height decides where page tips
        // go, and the margin is 3% of the width.
        if (mIsPortrait) {
            int empty = getPortraitEmptyHeight(mSurfaceRootHeight);
            mMenuCloud.setVisibility(View.GONE);
            mMenuCloudLy.setVisibility(View.GONE);
            int margin;
            if (mIsPushEvent) {
                // Push margin example: screen 1200 at density 2 gives (1200 - 200) * 3 / 100 = 30;
                // anything below 20 is raised to 20.
                margin = (mScreenWidth - UIUtility.dip2px(getActivity(), 100.0F)) * 3 / 100;
                if (margin < 20) {
                    margin = 20;
                }
            } else {

                // Normal margin example: width 1200 gives 36, width 600 gives 18, which is raised
                // to the minimum of 25.
                margin = mScreenWidth * 3 / 100;
                if (margin < 25) {
                    margin = 25;
                }
            }

            // 排版摇杆
            RelativeLayout.LayoutParams rudderParams = (RelativeLayout.LayoutParams) mCloudRudder.getLayoutParams();
            // Push mode uses a fixed 20dp left margin for the rudder instead of the computed one.
            if (mIsPushEvent) {
                rudderParams.setMargins(UIUtility.dip2px(getActivity(), 20.0F), rudderParams.topMargin, rudderParams.rightMargin, UIUtility.dip2px(getActivity(), 10.0F));
            } else {
                rudderParams.setMargins(margin, rudderParams.topMargin, rudderParams.rightMargin, UIUtility.dip2px(getActivity(), 10.0F));
            }
            mCloudRudder.setLayoutParams(rudderParams);
            mCloudRudder.setVisibility(View.VISIBLE);
            mCloudRudder.bringToFront();

            // 排版功能
            RelativeLayout.LayoutParams funParams = (RelativeLayout.LayoutParams) mCloudFunView.getLayoutParams();
            // Panel width is the screen width minus both margins and the space kept for the
            // rudder, capped at 380dp. For example, width 1200, margin 36 and density 2 give 1200
            // - 72 - 500 = 628, under the cap of 760.
            int width;
            if (mIsPushEvent) {
                width = mScreenWidth - margin * 2 - UIUtility.dip2px(getActivity(), 320.0F);
            } else {
                width = mScreenWidth - margin * 2 - UIUtility.dip2px(getActivity(), 250.0F);
            }
            if (width > UIUtility.dip2px(getActivity(), 380.0F)) {
                width = UIUtility.dip2px(getActivity(), 380.0F);
            }
            // The right margin uses the computed margin and the panel is aligned to the rudder's
            // right edge.
            funParams.setMargins(funParams.leftMargin, funParams.topMargin, margin, UIUtility.dip2px(getActivity(), 10.0F));
            funParams.addRule(RelativeLayout.ALIGN_RIGHT, mCloudRudder.getId());

            funParams.width = width;
            funParams.height = UIUtility.dip2px(getActivity(), 250.0F);
            mCloudFunView.setLayoutParams(funParams);
            mCloudFunView.setVisibility(View.VISIBLE);
            mCloudFunView.bringToFront();

            // 排版PageTips
            RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Page tips go 12dp below the play window when the leftover space can hold them;
            // otherwise they sit at the parent bottom, lifted by 27dp plus that leftover space.
            if (empty > mPageTips.getViewHeight() + UIUtility.dip2px(getActivity(), 12.0F)) {
                pageTipsParams.addRule(RelativeLayout.BELOW, R.id.preview_window);
                pageTipsParams.setMargins(0, UIUtility.dip2px(getActivity(), 12.0F), 0, 0);
            } else {
                pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27.0F) + empty);

            }
            mPageTips.setLayoutParams(pageTipsParams);
            // 显示云台设置
            mPortraitCloud.setVisibility(View.VISIBLE);
            mCloudFunView.setCloudType(CloudFunPan.CloudType.Ver_Cloud);

            // 分隔线
            if (mIsPushEvent) {
                mPushDividerView.setVisibility(View.GONE);
            }

        } else {

            // In landscape the PTZ button is offered, and the panel is a fixed 200 by 200dp placed
            // 50dp above the bottom.
            mMenuCloud.setVisibility(View.VISIBLE);
            mMenuCloudLy.setVisibility(View.VISIBLE);

            // 排版摇杆
            RelativeLayout.LayoutParams rudderParams = (RelativeLayout.LayoutParams) mCloudRudder.getLayoutParams();
            rudderParams.setMargins(rudderParams.leftMargin, rudderParams.topMargin, rudderParams.rightMargin, UIUtility.dip2px(getActivity(), 50.0F));
            mCloudRudder.setLayoutParams(rudderParams);

            // 排版功能
            RelativeLayout.LayoutParams funParams = (RelativeLayout.LayoutParams) mCloudFunView.getLayoutParams();
            funParams.height = UIUtility.dip2px(getActivity(), 200.0F);
            funParams.width = UIUtility.dip2px(getActivity(), 200.0F);
            funParams.setMargins(funParams.leftMargin, funParams.topMargin, funParams.rightMargin, UIUtility.dip2px(getActivity(), 50.0F));
            mCloudFunView.setLayoutParams(funParams);

            // The button's selected state is the source of truth here, so a rotation keeps PTZ
            // visible only if it was switched on.
            if (mMenuCloud.isSelected()) {
                mCloudRudder.setVisibility(View.VISIBLE);
                mCloudRudder.bringToFront();

                mCloudFunView.setVisibility(View.VISIBLE);
                mCloudFunView.bringToFront();

            } else {
                mCloudRudder.setVisibility(View.GONE);
                mCloudFunView.setVisibility(View.GONE);
            }

            // 排版PageTips
            RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Landscape page tips always sit 27dp above the parent bottom, centred.
            pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27.0F));
            mPageTips.setLayoutParams(pageTipsParams);

            // 隐藏云台设置
            mPortraitCloud.setVisibility(View.GONE);
            mCloudFunView.setCloudType(CloudFunPan.CloudType.Hor_Cloud);

            if (mIsPushEvent) {
                mPushDividerView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns half of the vertical space left in portrait after the status bar, title, play
     * window, PTZ panel and bottom menu, floored at 0.
     */
    private int getPortraitEmptyHeight(int playWinHeight) {

        // Example: 1920 - 50 - 100 - 923 - 400 - 120 = 327, halved by integer division to 163.
        int empty = (mScreenHeight - UIUtility.getStatusBarHeight(getActivity()) - getResources().getDimensionPixelOffset(R.dimen.common_title_height) - playWinHeight
                - getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height) - getResources().getDimensionPixelOffset(R.dimen.common_bottom_menu_height)) / 2;
        if (empty < 0) {
            empty = 0;
        }
        return empty;
    }

    /**
     * Rebuilds the play window's layout parameters from getSurfaceSize and centres the window only
     * in portrait.
     */
    private void resetPlayWindow() {
        getSurfaceSize();

        // A fresh LayoutParams drops any rules the window had before, so only the centring rule
        // below can apply.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSurfaceRootWidth, mSurfaceRootHeight);
        if (mIsPortrait) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        mPlayWindow.setLayoutParams(params);
        mPlayWindow.requestLayout();
    }

    /**
     * Stops snapshots, fisheye, talk and every player on the page when the fragment is no longer
     * visible; onStart replays the page later.
     */
    @Override
    public void onStop() {
        super.onStop();
        mPreviewManager.stopSnapShoting();
        mPreviewManager.exitFishEyeMode(false);
        mPreviewManager.stopTalk(true);
        // The page is stopped asynchronously, so the stop may finish after this method returns.
        mPlayWindow.stopCurPageAsync();
        dismissAllPopWindows();
        onChangePlayBtnState(false);
        if (mPopFavListView != null) {
            mPopFavListView.dismiss();
        }
    }

    /**
     * Consumes the back key only to close the device list; any other state returns false.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        if (mListViewLy.getVisibility() == View.VISIBLE) {
            hideListView();
            ret = true;
        }
        return ret;
    }

    /**
     * Reacts to a change of selected window: the play button follows the manager's playing state,
     * menu buttons follow the playback state, and audio moves to the new window.
     */
    @Override
    public void onSelectWinIndexChange(final int newWinIndex, int oldWinIndex) {
        LogHelper.d(TAG, "oldWinIndex:" + oldWinIndex + ",newWinIndex:" + newWinIndex, null);
        if (mPreviewManager.isPlaying()) {
            onChangePlayBtnState(true);
        } else {
            onChangePlayBtnState(false);
        }
        mCurrentIndex = newWinIndex;
        // A tap on the already selected window in landscape full screen toggles the bottom menu
        // and starts or stops the hide countdown to match.
        if (newWinIndex == oldWinIndex) {
            // 全屏时点击同一窗口切换底部菜单的显示
            if (!mIsPortrait && mIsFullMode) {
                if (mBottomMenuView.getVisibility() == View.VISIBLE) {
                    mBottomMenuView.startAnimation(mHideHorMenuAnimation);
                    mBottomMenuView.setVisibility(View.GONE);
                    stopHideHorMenu();
                } else {
                    mBottomMenuView.startAnimation(mShowHorMenuAnimation);
                    mBottomMenuView.setVisibility(View.VISIBLE);
                    startHideHorMenu();
                }
            }
        } else {
            // Selecting another window in full screen counts as activity and restarts the
            // countdown.
            if (!mIsPortrait && mIsFullMode && mBottomMenuView.getVisibility() == View.VISIBLE) {
                resetHideHorMenu();
            }
            changleMenuState(mPreviewManager.isPlayback(), newWinIndex);
        }
        // Called for every selection event, including a repeat tap on the same window.
        mPreviewManager.openAudio(newWinIndex);
        // After 300 ms the help overlay is shown again on the new window if its flag says it
        // should be visible.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPlayWindow.getWindow(newWinIndex) != null && mPlayWindow.getWindow(newWinIndex).isHelpBackVisiable()) {
                    mPlayWindow.getWindow(newWinIndex).showHelpBack();
                }
            }
        }, 300L);
    }

    /**
     * Handles toolbar controls on a cell: open shows the device list, refresh replays the cell,
     * help opens the FAQ for that cell's error code.
     */
    @Override
    public void onControlClick(int nWinIndex, IWindowListener.ControlType type) {
        if (type == IWindowListener.ControlType.Control_Open) {
            // Disabled in push mode, and skipped while a device list is already open.
            if (!mIsPushEvent && !mIsShowDeviceList) {
                mIsShowDeviceList = true;
                openDeviceList("single");
            }
        } else if (type == IWindowListener.ControlType.Control_Reflash) {
            mPlayWindow.playAsync(nWinIndex);
        } else if (type == IWindowListener.ControlType.Control_Help) {
            // The cell's tag holds "&&"-separated fields; the last one is parsed as the error
            // code, so "a&&b&&7" gives 7, and a non-numeric last field throws
            // NumberFormatException.
            CellWindow window = (CellWindow) mPlayWindow.getWindow(nWinIndex);
            String tag = (String) window.getTag();
            LogHelper.i("info", "tag=" + tag, null);
            String temp[] = tag.split("&&");
            int errCode = Integer.parseInt(temp[temp.length - 1]);
            Intent target = new Intent(getActivity(), FaqActvivity.class);
            target.putExtra("code", errCode);
            // Set before the FAQ opens so the next onStart skips its replay; the result with
            // request code 145 replays the page.
            mGotoFaq = true;
            startActivityForResult(target, 145);
        }
    }

    @Override
    public void onWindowUnSelected(int nWinIndex) {

    }

    /**
     * Returns true when this fragment handles the double tap itself. A zoomed cell is reset to
     * normal scale first; otherwise the answer depends on push, view mode and split count.
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        boolean ret = false;
        // Scale above 1 means digital zoom is on, so the double tap resets it and stops the zoom
        // button flashing.
        if (mPlayWindow.getScale(nWinIndex) > 1.0f) {
            mPlayWindow.setIdentity(nWinIndex);
            mPlayWindow.stopToolbarBtnFlash(nWinIndex, mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);
            ret = true;
        } else if (mIsPushEvent) {
            // In push mode the tap is handled only when no linked channels exist.
            ret = (mLinkChannelNums == null || mLinkChannelNums.length <= 0);
        } else {
            // In view mode it is handled only when the current view page has a split of 1.
            if (mPreviewManager.isViewMode()) {
                ret = (mPreviewManager.getViewSplits().get(mPreviewManager.getCurrentViewPage()).intValue() == 1);
            } else if (mPlayWindow.getSplitNumber() == 1 && !mPreviewManager.isViewMode()) {
                mPlayWindow.setSplitMode(mPreviewManager.getBeforViewModeOne());
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Maximising a cell always shows plain window paging and saves the layout.
     */
    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {
        // 全屏
        setPageTips(false);
        mPreviewManager.saveAllPlayers_pad(true);
    }

    /**
     * Restoring returns the page tips to view paging in view mode, otherwise to window paging, and
     * saves the layout.
     */
    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
        // 恢复到之前分屏
        if (mPreviewManager.isViewMode()) {
            setPageTips(true);
        } else {
            setPageTips(false);
        }
        mPreviewManager.saveAllPlayers_pad(true);

    }

    /**
     * Long presses are claimed only in push mode.
     */
    @Override
    public boolean onWindowLongPressed(int nWinIndex) {
        return mIsPushEvent;
    }

    /**
     * Keeps page state in step with the play window after a page change and rebuilds the window
     * toolbars for the new page.
     */
    @Override
    public void onPageChange(int newPage, int oldPage, int type) {
        LogHelper.d("changepage", "onpaggeChange： newPage：" + newPage + " ,  oldPage:" + oldPage, null);
        // Snapshots are stopped only on a real page change; re-entering the same page keeps them.
        if (newPage != oldPage) {
            mPreviewManager.stopSnapShoting();
        }

        mCurrentPage = mPlayWindow.getCurrentPage();
        mPageCellnum = mPlayWindow.getPageCellNumber();
        // The current cell count is passed as both the old and new split, because a page change
        // keeps the split.
        initWindowComponent(mPageCellnum, oldPage, mPageCellnum, newPage);
        if (mPreviewManager.isViewMode() && !mPlayWindow.isWindowMaximized()) {
            setPageTips(true);
        } else {
            setPageTips(false);
        }
        mCurrentIndex = mPlayWindow.getSelectedWindowIndex();

    }

    /**
     * Rebuilds cell toolbars for the new split; in view mode with no maximised cell the page tips
     * are left unchanged.
     */
    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
        LogHelper.d(TAG, "onSplitNumber", null);
        initWindowComponent(nPreCellNumber, nPrePage, nCurCellNumber, nCurPage);
        // Updates page tips only outside view mode or while a cell is maximised.
        if (!mPreviewManager.isViewMode() || mPlayWindow.isWindowMaximized()) {
            // 最大化窗口及默认时，更新pageTips
            setPageTips(false);
        }
        mCurrentIndex = mPlayWindow.getSelectedWindowIndex();

    }

    /**
     * Shows the delete bar when a cell with a camera starts being dragged; the negative y offset
     * equal to the window height places the bar at the top of the play window.
     */
    @Override
    public void onMoveWindowBegin(int winIndex) {
        // 判断是否有通道
        if (mPreviewManager != null && !mActivity.isFinishing() && mPlayWindow.isCameraExist(winIndex)) {
            mPopDeleteView.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
        }
    }

    /**
     * Marks the bar selected while the finger is inside it. For example, with the window top at
     * 200 and a bar 80 high, any y up to 280 selects it.
     */
    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        int[] location = new int[2];
        mPlayWindow.getLocationOnScreen(location);

        if (y <= location[1] + mPopDeleteView.getContentView().getHeight()) {
            mPopDeleteView.getContentView().setSelected(true);
        } else {
            mPopDeleteView.getContentView().setSelected(false);
        }
    }

    /**
     * Closes the dragged cell when it is dropped on the selected delete bar, then saves the
     * layout; the bar is dismissed on every path and the method always returns false.
     */
    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        if (mPreviewManager != null && !mActivity.isFinishing()) {
            // Empty cells only close the bar.
            if (!mPlayWindow.isCameraExist(winIndex)) {
                dismissPopWindow(mPopDeleteView);
            } else {
                if (mPopDeleteView != null) {
                    // The bar's selected state, set by onMovingWindow, decides whether the drop
                    // deletes.
                    if (mPopDeleteView.getContentView().isSelected()) {
                        mPreviewManager.removeViewChannel(winIndex);

                        // Talk on that cell is stopped before the cell is closed.
                        if (mPreviewManager.getTalkIndex() == winIndex) {
                            stopTalk();

                        }
                        mPreviewManager.closeWindow(winIndex, "");

                        // A cell that was doing instant playback is switched back to preview after
                        // closing.
                        if (mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() == winIndex) {
                            // 当前回放窗口正在回放
                            mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
                        }

                        mPreviewManager.saveAllPlayers_pad(false);
                        // Removing the last view channel leaves view mode and resets the menu and
                        // page tips through onCloseAll.
                        if (mPreviewManager.isViewMode() && !mPreviewManager.hasViewChannel()) {
                            mPreviewManager.exitViewMode();
                            onCloseAll();
                        }

                    }
                }
                dismissPopWindow(mPopDeleteView);

            }
        } else {
            dismissPopWindow(mPopDeleteView);
        }
        return false;
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {

    }

    @Override
    public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoomType) {

    }

    /**
     * Flashes the digital-zoom toolbar button while a playing cell is zoomed in and stops it once
     * the scale is back to 1 or below.
     */
    @Override
    public void onEZooming(int winIndex, float zoomOfScale) {

        if (mPreviewManager.IsPlaying(winIndex)) {
            if (zoomOfScale <= 1.0f) {
                mPlayWindow.stopToolbarBtnFlash(winIndex, mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);

            } else {
                mPlayWindow.startToolbarBtnFlash(winIndex, mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IWindowComponent.FlashMode.Normal);

            }
        }
    }

    /*
     * 初始化WindowComponent
     */
    public void initWindowComponent(int nPreCellNumber, int nPrePage, int nCurCellNumber, int nCurPage) {
        // Fisheye is left on every rebuild unless a cell is maximised.
        if (!mPlayWindow.isWindowMaximized()) {
            mPreviewManager.exitFishEyeMode(false);
        }

        // A non-empty linked-channel list tells the manager the page shows push-linked channels.
        boolean isLocalChannels = false;
        if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
            isLocalChannels = true;
        }
        mPreviewManager.initWindowComponent(nCurCellNumber, nCurPage, isLocalChannels);

    }

    /**
     * Opens the device list in the given mode, passing the open channel ids; a chosen channel
     * returns under the device request code.
     */
    private void openDeviceList(String type) {
        // The manager builds this list from the currently open windows.
        ArrayList<Integer> openChannelList = mPreviewManager.getOpenChannels();
        Intent i = new Intent();
        i.putExtra("type", type);
        i.putIntegerArrayListExtra("openChannels", openChannelList);
        i.setClass(mActivity, DeviceListActivity.class);
        startActivityForResult(i, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_REQUEST_CODE);
    }

    /**
     * Routes every activity result. mIsOpenDialog is cleared first for all requests. The branches
     * are checked in order, and a result code of 1 from any request other than the device list is
     * handled as a channel list before the request-specific branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        mIsOpenDialog = false;
        if (requestCode == AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_REQUEST_CODE) {
            mIsShowDeviceList = false;
            // A chosen channel starts in the current cell, is saved into the view and switches the
            // memory button to close-all.
            if (resultCode == AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE) {
                gotoGuide();
                int localChannelId = data.getIntExtra("channelId", -1);
                mPreviewManager.playChannel(mCurrentIndex, localChannelId);

                // 保存到视图
                mPreviewManager.addViewChannel(mCurrentIndex, localChannelId);
                mPreviewManager.saveAllPlayers_pad(false);

                mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
            }
        } else if (resultCode == 1) {
            // The list of channel ids is played across the windows by the manager; a missing list
            // does nothing.
            ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
            if (channelIds != null) {
                mPreviewManager.playChannels(channelIds);
            }
        } else if (requestCode == AppDefine.IntentDefine.IntentCode.ADD_VIEWNAME_REQUEST_CODE) {
            if (data != null) {
                String viewName = data.getStringExtra("viewname");
                if (viewName != null) {
                    mPreviewManager.saveViewCollection(viewName);
                }
            }
            mMenuFavorite.setSelected(false);
        } else if (requestCode == AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_REQUEST_CODE) {
            if (resultCode == AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE) {
                checkFastPreview(data.getExtras());
            }
        } else if (requestCode == AppDefine.IntentDefine.IntentCode.LIVE_OPEN_TALK_LIST_REQUEST_CODE && resultCode == -1) {
            // The talk device comes from the result; audio is stopped first and the connecting
            // dialog stays until onStartTalkResult.
            showProgressDialog(getString(R.string.common_msg_connecting), false);
            mPreviewManager.stopAudio();
            int deviceId = data.getIntExtra("talkId", -1);
            Device device = DeviceManager.instance().getDeviceByID(deviceId);

            // An active talk is switched to the new device; otherwise a talk is started with index
            // -1, which onStartTalkResult treats as talk to the device rather than a window.
            if (mPreviewManager.isTalking()) {
                TalkModule.instance().stopAndStartTalk(device, -1);
            } else {
                // Talk to the device itself, with no channel, no VTO and no state callback.
                IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
                inTalkParam.mCallStateCallBack = null;
                inTalkParam.mIndex = -1;
                inTalkParam.mLoginDevice = device;
                inTalkParam.mTalkWithChannel = false;
                inTalkParam.mIsVTO = false;
                inTalkParam.mTargetID = null;
                TalkModule.instance().startTalk(inTalkParam);
            }
        } else if (requestCode == AppDefine.IntentDefine.IntentCode.LIVE_QUERY_ALARMOUT_REQUEST_CODE) {
            mMenuAlarm.setSelected(false);
            MainActivity.getInstance().hindPopBg();
        } else if (requestCode == AppDefine.IntentDefine.IntentCode.OPEN_STREAM_CUSTOM) {
            mMenuStream.setSelected(false);
        } else if (requestCode == 145) {
            int index;
            // Back from the FAQ: every camera on the current page is replayed. For example, page 1
            // with 4 cells per page replays cells 4 to 7.
            for (index = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber(); index < (mPlayWindow.getCurrentPage() + 1)
                    * mPlayWindow.getPageCellNumber(); index++) {
                if (mPlayWindow.isCameraExist(index)) {
                    mPlayWindow.playAsync(index);
                }
            }
        }

        // The base class receives the result after this fragment's handling, for every request.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Plays the "channelIds" list from the bundle, posted through mHandler so the playback starts
     * later rather than inside the current call; a missing or empty list does nothing.
     */
    private void checkFastPreview(final Bundle bundle) {
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("channelIds");
        if (channelIds != null && !channelIds.isEmpty()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPreviewManager.playChannels(channelIds);
                }
            });
        }
    }

    /**
     * Mirrors the manager's audio state on the sound button.
     */
    @Override
    public void onAudioChange(boolean enable) {
        mMenuSound.setSelected(enable);
    }

    /**
     * A successful snapshot flags the local picture list for refresh; a failure shows the
     * manager's message.
     */
    @Override
    public void onSnapResult(boolean result, String errorMessage) {
        if (!result) {
            showToast(errorMessage);
        } else {
            LocalFilePicFragment.mIsNeedRefresh = true;
        }
    }

    @Override
    public void onRecordResult(int index, boolean result, String errorMessage) {
        if (!result) {
            showToast(errorMessage);
        } else {
            // A successful recording starts a query of the local video files.
            QueryFilesTask task = new QueryFilesTask(LocalFileManager.get(mActivity), "video", null);
            task.execute();
        }

    }

    /**
     * Turns a recording stop into message 124, whose handler stops the record flash and shows the
     * text: a normal stop when errorCode is 0, otherwise the storage-full message.
     */
    @Override
    public void onRecordStop(int index, int errorCode) {
        LogHelper.d(TAG, "录像停止，窗口：" + index + ",停止原因：" + (errorCode == 0 ? "正常停止" : "SD卡异常停止"), null);
        // Converts the reported index to the manager's real window index before the message is
        // built.
        index = mPreviewManager.getRealIndex(index);
        String errorString = getString(R.string.pb_record_finish);
        if (errorCode == 0) {
            errorString = getString(R.string.pb_record_finish);
        } else {
            errorString = getString(R.string.common_msg_sdcard_full);
        }
        postHandle(index, errorString, 124);
    }

    /**
     * Lets the manager update the menu buttons for a playback change on winIndex.
     */
    @Override
    public void onChangeMenuState(boolean isPlayBack, int winIndex) {
        changleMenuState(isPlayBack, winIndex);

    }

    /**
     * After all windows close, the memory button shows open-all only if saved views of type 2
     * exist; the page tips and play button are reset.
     */
    @Override
    public void onCloseAll() {

        // With no saved views the icon is left unchanged.
        if (ViewManager.instance().getViewsByType(2).size() > 0) {
            mMemorySwitch.setImageResource(R.drawable.livepreview_menu_openall);
        }
        setPageTips(false);
        onChangePlayBtnState(false);

    }

    @Override
    public void onAutoTalkStop(long loginHandle) {

    }

    @Override
    public void onAutoTalkFalid(long loginHandle) {

    }

    @Override
    public void onVTOHangUp() {

    }

    /**
     * Applies a talk start result only while the fragment is visible, updating the talk button,
     * the toolbar flash and the talk index and device id stored in the manager.
     */
    @Override
    public void onStartTalkResult(final int result, final int index, final int deviceId, TalkOutParam outParam) {
        if(isVisible()) {
            LogHelper.d("door", "onStartTalkResult:" + result, null);
            hindProgressDialog();
            if (result == 0) {
                mPreviewManager.setIsTalking(true);
                mMenuTalk.setSelected(true);
                // Index -1 means the talk is with a device rather than a window, so any flash left
                // on an earlier talk window is stopped.
                if (index == -1) {
                    // 对讲到设备,窗口状态指示没用
                    if (mPreviewManager.getTalkIndex() != -1) {
                        mPlayWindow.stopToolbarBtnFlash(mPreviewManager.getTalkIndex(), mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
                    }
                } else {
                    // A window talk marks the cell as talking and flashes its talk toolbar button.
                    PreviewWinCell previewWinCell = mPreviewManager.getPreviewWinCell(index);
                    previewWinCell.setTalking(true);
                    mPlayWindow.startToolbarBtnFlash(index, mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);
                }
                mPreviewManager.setTalkIndex(index);
                mPreviewManager.setTalkDeviceId(deviceId);
            } else {
                // On failure every talk marker is cleared.
                mPreviewManager.setIsTalking(false);
                mMenuTalk.setSelected(false);

                if (mPreviewManager.getTalkIndex() != -1) {

                    mPlayWindow.stopToolbarBtnFlash(mPreviewManager.getTalkIndex(), mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);

                }
                // A result of -3 is described by the general error helper; other failures by the
                // talk error helper.
                if (result == -3) {
                    showToast(ErrorHelper.getError(outParam.errorCode, mActivity));
                } else {
                    showToast(ErrorHelper.getTalkError(outParam.errorCode, mActivity));
                }

                mPreviewManager.setTalkIndex(-1);
                mPreviewManager.setTalkDeviceId(-1);
            }
        }
    }

    /**
     * Applies a successful talk stop while visible: the button, the cell flag and the flash are
     * cleared, and audio is reopened if the audio button asked for it. Failed stops are left to
     * message 110.
     */
    @Override
    public void onStopTalkResult(int result) {
        if(isVisible()) {
            LogHelper.d("door", "onStopTalkResult:" + result, null);
            hindProgressDialog();
            if (result == 0) {
                mPreviewManager.setIsTalking(false);
                mMenuTalk.setSelected(false);
                int talkIndex = mPreviewManager.getTalkIndex();
                if (talkIndex != -1) {
                    PreviewWinCell previewWinCell = mPreviewManager.getPreviewWinCell(talkIndex);
                    previewWinCell.setTalking(false);
                    mPlayWindow.stopToolbarBtnFlash(talkIndex, mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IWindowComponent.FlashMode.Normal);

                }
                mPreviewManager.setTalkDeviceId(-1);
                mPreviewManager.setTalkIndex(-1);
                if (mIsOpenAudio) {
                    mPreviewManager.audioFun(mPlayWindow.getSelectedWindowIndex());
                    mIsOpenAudio = false;
                }
            }
        }
    }

    /**
     * A successful colour write refreshes the sliders from the cached configuration; a failure
     * closes the colour popup.
     */
    @Override
    public void onSetVideoColorListener(int result) {
        hindProgressDialog();
        if (result == 0) {
            setContrastState();
        } else {
            showToast(R.string.common_msg_save_cfg_failed);
            dismissPopWindow(mPopContrastView);
        }
    }

    /**
     * Caches the queried colour configuration and fills the sliders; on failure the popup closes
     * with a permission or generic message.
     */
    @Override
    public void onQueryVideoColorListener(int result, AV_CFG_ChannelVideoColor videoColorInfo) {
        hindProgressDialog();
        if (result == 0) {
            mVideoColorInfo = videoColorInfo;
            setContrastState();

        } else {
            // This one result code gets the no-permission message; every other failure gets the
            // generic one.
            if (result == -2147483623) {
                showToast(R.string.common_msg_no_permission);
            } else {
                showToast(R.string.common_msg_get_cfg_failed);
            }
            dismissPopWindow(mPopContrastView);
        }

    }

    /**
     * Turns an alarm-out query into the alarm-out screen. The outputs are saved for the device,
     * read back, and passed with a window position computed from the alarm button.
     */
    @Override
    public void onQueryResult(int result, int deviceID, ALARM_CONTROL[] alarmCtrols) {
        hindProgressDialog();
        if (result == 0) {
            hindProgressDialog();
            // A successful query with no outputs shows the error text for code 20005 instead.
            if (alarmCtrols != null && alarmCtrols.length != 0) {
                List<AlarmChannel> alarmChannels = new ArrayList<AlarmChannel>();
                for (int i = 0; i < alarmCtrols.length; i++) {
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(alarmCtrols[i].index);
                    alarmChannel.setState(alarmCtrols[i].state);
                    alarmChannels.add(alarmChannel);
                }
                // The stored list is replaced for this device; the screen then shows what the
                // store returns, not the raw array.
                AlarmChannelManager.instance().updateAlarmChannlsByDev(deviceID, alarmChannels, mActivity.getString(R.string.remote_alarm_out));
                List<AlarmChannel> alarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(deviceID);

                // 计算报警输出弹窗的位置
                int[] locationX = new int[2];
                // Same right-edge scrolling as showAsPullUp; left overflow is not corrected here.
                int[] locationY = new int[2];
                mMenuAlarm.getLocationOnScreen(locationX);
                mBottomMenuView.getLocationOnScreen(locationY);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                if (locationX[0] + mMenuAlarm.getWidth() > screenWidth) {
                    int scrollX = mMenuView.getScrollX();
                    int scroll = locationX[0] + mMenuAlarm.getWidth() - screenWidth;
                    mMenuView.smoothScrollTo(scrollX + scroll, 0);
                    locationX[0] = locationX[0] - scroll;
                }
                // The popup centre is the button centre horizontally and half the popup height
                // above the menu top, less 4 pixels.
                int x = locationX[0] + mMenuAlarm.getWidth() / 2;
                int y = locationY[1] - 4 - getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_height) / 2;
                // Outside full screen the y value is lowered by half the status bar height.
                if (!mIsFullMode) {
                    y -= UIUtility.getStatusBarHeight(mActivity) / 2;
                }
                // Push mode in landscape moves the position down by the timebar height, as in
                // showAsPullUp.
                if (mIsPushEvent && !mIsPortrait) {
                    y += getResources().getDimensionPixelOffset(R.dimen.landscape_timebar_pannel_height);
                }

                Intent alarmOutIntent = new Intent();
                Bundle bundle = new Bundle();
                // The list is cast to Serializable for the bundle, which requires the list
                // returned by the store to be serializable.
                bundle.putSerializable("alarmChannels", (Serializable) alarmItems);
                bundle.putInt("deviceId", deviceID);
                bundle.putInt("titleTheme", 2);
                bundle.putInt("winX", x);
                bundle.putInt("winY", y);
                alarmOutIntent.putExtras(bundle);
                alarmOutIntent.setClass(mActivity, AlarmOutActivity.class);
                startActivityForResult(alarmOutIntent, AppDefine.IntentDefine.IntentCode.LIVE_QUERY_ALARMOUT_REQUEST_CODE);
                mMenuAlarm.setSelected(true);
                MainActivity.getInstance().showPopBg();
            } else {
                showToast(ErrorHelper.getError(20005, mActivity));
            }
        } else if (result == -2147483623) {
            showToast(ErrorHelper.getError(result, mActivity));
        } else {
            showToast(ErrorHelper.getError(20003, mActivity));
        }
    }

    /**
     * Dismisses only a popup that exists and is showing, so it can be called at any time.
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Copies the first colour entry into the slider control; does nothing before a query has
     * succeeded.
     */
    private void setContrastState() {
        if (mVideoColorInfo != null) {
            AV_CFG_VideoColor color = mVideoColorInfo.stuColor[0];
            mContrast.setCurState(color.nBrightness, color.nContrast, color.nHue, color.nSaturation);
        }

    }

    /**
     * Opens the view name dialog once; the name that comes back is saved as a view collection in
     * onActivityResult.
     */
    private void addViewCollection() {
        if (!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("type", DialogActivity.TYPE_VIEW_NAME);
            i.setClass(mActivity, DialogActivity.class);
            startActivityForResult(i, AppDefine.IntentDefine.IntentCode.ADD_VIEWNAME_REQUEST_CODE);
            mMenuFavorite.setSelected(true);
            mIsOpenDialog = true;
        }

    }

    /**
     * Builds the split chooser; each of the four buttons applies its split through setSplitMode.
     */
    private void initSplitView(View view) {

        View splitView = View.inflate(mActivity, R.layout.livepreview_choose_split_layout, null);
        mPopSplitView = new PopupWindow(splitView, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width), getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
        // Background and focusable settings let taps outside the popup close it, which runs the
        // dismiss listener.
        mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
        mPopSplitView.setOutsideTouchable(true);
        mPopSplitView.setFocusable(true);
        // On dismiss the split button is cleared, the hide countdown restarts and the activity's
        // popup background is hidden.
        mPopSplitView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mMenuSplit.setSelected(false);
                startHideHorMenu();
                MainActivity.getInstance().hindPopBg();
            }
        });
        mMenuSplit4 = (ImageView) splitView.findViewById(R.id.livepreview_foursplit_btn);
        mMenuSplit4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSplitMode(4);
            }
        });
        mMenuSplit6 = (ImageView) splitView.findViewById(R.id.livepreview_sixsplit_btn);
        mMenuSplit6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSplitMode(6);
            }
        });
        mMenuSplit9 = (ImageView) splitView.findViewById(R.id.livepreview_ninesplit_btn);
        mMenuSplit9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSplitMode(9);
            }
        });
        mMenuSplit16 = (ImageView) splitView.findViewById(R.id.livepreview_sixteensplit_btn);
        mMenuSplit16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSplitMode(16);
            }
        });

    }

    /**
     * Closes the chooser, applies the split in the manager, updates the split icon and switches to
     * window paging.
     */
    private void setSplitMode(int mode) {
        dismissPopWindow(mPopSplitView);
        mPreviewManager.setSplitMode(mode);
        setSpliteImg(mode);
        setPageTips(false);
    }

    /**
     * Updates the split button icon; a split of 1 keeps the current icon, and any unknown value
     * shows the four-cell icon.
     */
    private void setSpliteImg(int mode) {
        if (mode != 1) {
            int resId;
            switch (mode) {
                case 1:
                    resId = R.drawable.livepreview_menu_window4;
                    break;
                case 4:
                    resId = R.drawable.livepreview_menu_window4;
                    break;
                case 6:
                    resId = R.drawable.livepreview_menu_window6;
                    break;
                case 9:
                    resId = R.drawable.livepreview_menu_window9;
                    break;
                case 16:
                    resId = R.drawable.livepreview_menu_window16;
                    break;
                default:
                    resId = R.drawable.livepreview_menu_window4;
                    break;
            }
            mMenuSplit.setImageResource(resId);
        }
    }

    /**
     * Finds the page indicator and shows the window page count at start.
     */
    private void initPageTips(View view) {
        mPageTips = (PageTips) view.findViewById(R.id.preview_pageTips);
        mPageTips.setMaxConntInDrawType(1);
        setPageTips(false);
    }

    /**
     * Shows the current page as a 1-based tip, using view pages in view mode and window pages
     * otherwise; a total of 1 hides the indicator.
     */
    private void setPageTips(boolean isViewMode) {

        if (isViewMode) {
            mCurrentPage = mPreviewManager.getCurrentViewPage() + 1;
            mTotalPages = mPreviewManager.getViewIds().size();
        } else {
            mCurrentPage = mPlayWindow.getCurrentPage() + 1;
            mTotalPages = mPlayWindow.getPageCount();
        }

        mPageTips.setCurrentTip(mTotalPages, mCurrentPage);
        if (mTotalPages == 1) {
            mPageTips.setVisibility(View.GONE);
        } else {
            mPageTips.setVisibility(View.VISIBLE);
        }

        // Runs after the ordinary count, so the linked count can only raise the total and force
        // the tips visible.
        if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
            // Linked push channels are counted four to a page, rounding up. Both 3 and 4 channels
            // give 1 page and 5 give 2. The tips are forced visible when this count is larger.
            int tempTotalPage = (mLinkChannelNums.length + 3) / 4;
            if (tempTotalPage > mTotalPages) {
                mPageTips.setCurrentTip(tempTotalPage, mCurrentPage);
                mPageTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the play area, sets up the play window for push or normal use, registers this fragment
     * as its listener and hands it to the manager.
     */
    private void initPlayView(View view) {
        mRootView = view.findViewById(R.id.root_layout);
        this.mPushDividerView = view.findViewById(R.id.preview_didiver_layout);
        this.mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.preview_window_parent);
        mPortraitCloud = (RelativeLayout) view.findViewById(R.id.preview_portrait_cloud_layout);
        mPlayWindow = (PlayWindow) view.findViewById(R.id.preview_window);
        mPlayWindow.setToolbarHeight(getResources().getDimensionPixelOffset(R.dimen.common_window_toolbar_height));
        // The policy answers true to showing the swap window colour.
        mPlayWindow.setWindowPolicy(new WindowPolicy() {
            @Override
            public boolean isShowSwapWindowColor() {
                return true;
            }
        });

        // Push mode initialises the window from whether linked channels exist; normal mode uses
        // the full setup.
        if (mIsPushEvent) {

            if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
                mPlayWindow.init(4, 4, 0);
            } else {
                mPlayWindow.init(1, 1, 0);
            }

        } else {
            mPlayWindow.init(16, 4, 0);
        }

        // Cell 0 starts selected, matching the initial mCurrentIndex of 0.
        mPlayWindow.setCellSelected(0);
        mPlayWindow.setWindowListener(this);
        // The manager must already exist here, which holds because onCreate runs initData before
        // the view is created.
        mPreviewManager.setPlayWindow(mPlayWindow);

    }

    /**
     * Builds the stream chooser: HD and SD switch the current window to stream type 2 or 3, and
     * the custom buttons request the encode configuration for that type.
     */
    private void initStreamView(View view) {

        View streamView = View.inflate(mActivity, R.layout.livepreview_choose_stream_layout, null);
        int popWidth = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_width);
        int popHeight = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_height);

        mPopStreamView = new PopupWindow(streamView, popWidth, popHeight);
        mPopStreamView.setBackgroundDrawable(new BitmapDrawable());
        mPopStreamView.setOutsideTouchable(true);
        mPopStreamView.setFocusable(true);
        mPopStreamView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mMenuStream.setSelected(false);
                startHideHorMenu();
                MainActivity.getInstance().hindPopBg();
            }
        });
        // Uses mCurrentIndex at tap time, not when the popup opened.
        mStreamHDMenu = (ImageView) streamView.findViewById(R.id.livepreview_HD_btn);
        mStreamHDMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeStreamType(mCurrentIndex, 2, v);
            }
        });
        // Custom entries start an encode configuration request; the custom stream screen opens
        // from onGetEncodeConfig.
        ImageView streamHDCusMenu = (ImageView) streamView.findViewById(R.id.livepreview_HD_custom_btn);
        streamHDCusMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStreamCustom(2);
            }
        });

        mStreamSDMenu = (ImageView) streamView.findViewById(R.id.livepreview_SD_btn);
        mStreamSDMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeStreamType(mCurrentIndex, 3, v);
            }
        });
        ImageView streamSDCusMenu = (ImageView) streamView.findViewById(R.id.livepreview_SD_custom_btn);
        streamSDCusMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStreamCustom(3);
            }
        });

    }

    /**
     * Plays or stops the selected window from the play button; nothing happens for an empty cell.
     */
    @InjectClickListener(2131624581)
    private void onStartOrStopClick(View view) {
        if (mPlayWindow.isCameraExist(mPlayWindow.getSelectedWindowIndex())) {

            // The manager's global playing state decides the direction, and stopping also leaves
            // fisheye and PTZ mode.
            if (mPreviewManager.isPlaying()) {
                mPreviewManager.stopWindow(mPlayWindow.getSelectedWindowIndex(), "");
                view.setSelected(view.isSelected() ? false : true);
                mPreviewManager.exitFishEyeMode(false);
                exitPTZMode();
            } else {
                // A cell already showing its waiting progress is not started again, so repeated
                // taps do not queue plays.
                if (!mPlayWindow.getWindow(mPlayWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
                    mPlayWindow.playAsync(mPlayWindow.getSelectedWindowIndex());
                    view.setSelected(view.isSelected() ? false : true);
                }
            }
        }

    }

    /**
     * The play button's selected state means playing.
     */
    private void onChangePlayBtnState(boolean isPlay) {
        mHomeStart.setSelected(isPlay);
    }

    /**
     * Switches the camera in cell index to streamType by stopping the cell, re-adding the same
     * camera and playing it again; the view channel and the saved layout are updated. Nothing
     * happens for an empty cell or the same type.
     */
    private void changeStreamType(int index, int streamType, View view) {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (camera != null && camera.getStreamType() != streamType) {
            mStreamHDMenu.setSelected(false);
            mStreamSDMenu.setSelected(false);
            view.setSelected(true);
            // The camera is changed before the cell restarts, so the replay uses the new stream.
            camera.setStreamType(streamType);
            mPlayWindow.stop(index);
            mPlayWindow.addCamera(index, camera);
            mPlayWindow.playAsync(index);
            // In view mode the stored view channel keeps the new stream type.
            if (mPreviewManager.isViewMode()) {
                ViewChannel viewChannel = mPreviewManager.getViewChannelByIndex(index);
                if (viewChannel != null) {
                    viewChannel.setStream(streamType);
                }
            }
            mPreviewManager.saveAllPlayers_pad(false);
        }
    }

    /**
     * Stores the requested stream type and asks for the encode configuration of the selected
     * window's channel; the result arrives in onGetEncodeConfig through the callback set in
     * onResume.
     */
    protected void openStreamCustom(int streamType) {
        mStreamType = streamType;
        if (mPreviewManager != null && !mActivity.isFinishing() && mPreviewManager.isPlaying()) {
            showProgressDialog(getString(R.string.common_msg_wait), false);
            DirectRTCamera camera = (DirectRTCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            Device device = mPreviewManager.getDevcieByCurWindow();
            EncodeManager.instance().getEncodeConfig(device, camera.channel);

        }

    }

    private void initTitle() {
        // The title bar belongs to the activity layout, so it is found from the activity and not
        // from the fragment view.
        mTitleView = (RelativeLayout) mActivity.findViewById(R.id.title_layout);
        mTitleCenter = (TextView) mTitleView.findViewById(R.id.title_center);
        mTitleCenter.setText(R.string.fun_preview);
        ImageView title_right = (ImageView) mTitleView.findViewById(R.id.title_right);
        title_right.setImageResource(R.drawable.common_title_list);
        title_right.setVisibility(View.VISIBLE);
        // The right title button toggles the device list; opening it passes every channel already
        // in use so the list can reflect them.
        title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.getInstance().hideMainMenu();
                if (mListViewLy.getVisibility() == View.VISIBLE) {
                    // 弹出设备列表, 关闭
                    hideListView();
                } else {
                    MainActivity.getInstance().hideMainMenu();
                    mPlayWindow.getAllCameras();
                    ArrayList<Integer> openList = new ArrayList<Integer>();
                    // In view mode the list gets the channel ids of every view page, not only the
                    // visible one.
                    if (mPreviewManager.isViewMode()) {
                        // 所有的视图通道号
                        for (List<ViewChannel> viewChannels : mPreviewManager.getViewChnArrays()) {
                            for (ViewChannel viewChannel : viewChannels) {
                                openList.add(viewChannel.getChannelId());
                            }
                        }
                    } else {
                        openList = mPreviewManager.getOpenChannels();
                    }

                    // The list layer is made clickable while shown so taps on its mask reach its
                    // own listener.
                    mListViewLy.setClickable(true);
                    mListViewLy.startAnimation(mShowListViewAnimation);
                    mListViewLy.setVisibility(View.VISIBLE);
                    mListViewLy.bringToFront();
                    mListView.showDeviceList(openList);
                }
            }
        });
        // The secondary title button is hidden, but its listener would close the main menu and the
        // list.
        ImageView title_rightEx = (ImageView) mTitleView.findViewById(R.id.title_right_ex);
        title_rightEx.setImageResource(R.drawable.common_title_help);
        title_rightEx.setVisibility(View.GONE);
        title_rightEx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MainActivity.getInstance().hideMainMenu();
                hideListView();
            }
        });
    }

    /**
     * Hides the list layer without animation and clears its data and fragment; does nothing when
     * already hidden.
     */
    public void hideListView() {
        if (mListViewLy.getVisibility() == View.VISIBLE) {
            mListViewLy.setVisibility(View.GONE);
            mListViewLy.setClickable(false);
            mListView.clearDataAndFragment();
        }

    }

    /**
     * Plays a saved view's channels after the guide, split icon, memory icon and page tips are
     * prepared.
     */
    private void playChannelsByViewId(int split, List<ViewChannel> viewChannels, boolean isViewPage) {
        gotoGuide();
        setSpliteImg(split);
        mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
        setPageTips(isViewPage);
        mPreviewManager.playChannelsByViewId(split, isViewPage, viewChannels);
    }

    /**
     * At the first or last window page in view mode, the manager moves to the previous or next
     * view page.
     */
    @Override
    public void onNoMorePage(boolean isHead) {
        // 视图没有更多的页数
        mPreviewManager.switchViewPage(isHead);

    }

    /**
     * Builds the bottom menu and its popups, sets the real-time icon and the memory button icon,
     * and hides seven menu groups in push mode.
     */
    private void initHorMenu(View view) {
        mBottomMenuView = (LinearLayout) view.findViewById(R.id.preview_bottom_menu_layout);

        mMenuView = (HorizontalScrollView) mBottomMenuView.findViewById(R.id.hscroll_layout);
        // The four popups and the delete bar are created before any click can need them.
        initSplitView(view);
        initStreamView(view);
        initFavoriteView(view);
        initConstratView(view);
        initDeleteView();
        // mMenuRealTime is assumed to be bound by injection before this runs.
        mMenuRealTime.setImageResource(mPrePlaybackRes);

        mMenuCloudLy = view.findViewById(R.id.livepreview_ptz_btn_ly);

        mMenuFullScreen = (ImageView) view.findViewById(R.id.livepreview_fullscreen_btn);

        // Open-all is shown when saved views of type 2 exist, close-all otherwise.
        if (ViewManager.instance().getViewsByType(2).size() > 0) {
            mMemorySwitch.setImageResource(R.drawable.livepreview_menu_openall);
        } else {
            mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
        }

        mMenuFullScreen.setOnClickListener(this);
        if (mIsPushEvent) {

            View playLy = view.findViewById(R.id.play_parent);
            View homeLy = view.findViewById(R.id.split_parent);
            View realLy = view.findViewById(R.id.realtime_parent);
            View favoriteLy = view.findViewById(R.id.favorite_parent);
            View colorLy = view.findViewById(R.id.color_parent);
            View closeLy = view.findViewById(R.id.closeall_parent);
            View fullScreenLy = view.findViewById(R.id.fullscreen_parent);

            playLy.setVisibility(View.GONE);
            homeLy.setVisibility(View.GONE);
            realLy.setVisibility(View.GONE);
            favoriteLy.setVisibility(View.GONE);
            colorLy.setVisibility(View.GONE);
            closeLy.setVisibility(View.GONE);
            fullScreenLy.setVisibility(View.GONE);
        }

        // A long press on talk opens the talk device list, except in push mode.
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (!mIsPushEvent) {
                    onLongTalkClick();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Builds the favourites chooser with two actions: add the current window's channel to a
     * favourites group, or save the whole page as a view.
     */
    private void initFavoriteView(View view) {
        View favoriteView = View.inflate(mActivity, R.layout.livepreview_choose_favorite_layout, null);
        mPopFavoriteView = new PopupWindow(favoriteView, getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_width),
                getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_height));
        mPopFavoriteView.setBackgroundDrawable(new BitmapDrawable());
        mPopFavoriteView.setOutsideTouchable(true);
        mPopFavoriteView.setFocusable(true);
        mPopFavoriteView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mMenuFavorite.setSelected(false);
                startHideHorMenu();
                MainActivity.getInstance().hindPopBg();
            }
        });
        ImageView favChnBtn = (ImageView) favoriteView.findViewById(R.id.livepreview_favchn_btn);
        favChnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a channel in the current window; the group list popup is centred from the
                // screen size for the orientation.
                Channel channel = mPreviewManager.getChannelByCurWindow();
                if (channel != null) {
                    mPopFavListView = new FavListPopWindow(mActivity, channel.getId());
                    mPopFavListView.setFavListPopListener(new FavListPopWindow.FavListPopListener() {

                        @Override
                        public void onDismiss() {
                            MainActivity.getInstance().hindPopBg();
                            mMenuFavorite.setSelected(false);
                        }

                        @Override
                        public void onClick(Group group) {
                        }
                    });
                    boolean nRet = mPopFavListView.showPopWindow(mRootView, mIsPortrait ? mScreenHeight / 2 : mScreenWidth / 2, mIsPortrait ? mScreenWidth / 2 : mScreenHeight / 2, 0,
                            0);
                    // Only when the group list actually shows is the chooser closed and the
                    // favourites button kept selected.
                    if (nRet) {
                        mPopFavoriteView.dismiss();
                        MainActivity.getInstance().showPopBg();
                        mMenuFavorite.setSelected(true);
                    }
                }
            }
        });
        ImageView favViewBtn = (ImageView) favoriteView.findViewById(R.id.livepreview_favview_btn);
        // Saving a view requires a player on the current page; the name dialog then handles the
        // rest.
        favViewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPreviewManager.hasPlayerInCurrentPage()) {
                    mPopFavoriteView.dismiss();
                    addViewCollection();
                }

            }
        });
    }

    /**
     * Builds the colour popup, making this fragment the slider and reset listener.
     */
    private void initConstratView(View view) {
        View contentView = View.inflate(mActivity, R.layout.livepreview_choose_color_layout, null);
        mContrast = (Contrast) contentView.findViewById(R.id.contrast);
        mContrast.setParentView(view);
        mContrast.setOnSeekChangeListener(this);
        mContrast.setOnResetListener(this);
        mPopContrastView = new PopupWindow(contentView, getResources().getDimensionPixelOffset(R.dimen.popup_contrast_width),
                getResources().getDimensionPixelOffset(R.dimen.popup_contrast_height));
        mPopContrastView.setBackgroundDrawable(new BitmapDrawable());
        mPopContrastView.setOutsideTouchable(true);
        mPopContrastView.setFocusable(true);
        // Dismissing clears the colour button, restarts the hide countdown and hides the popup
        // background.
        mPopContrastView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mMenuColor.setSelected(false);
                startHideHorMenu();
                MainActivity.getInstance().hindPopBg();

            }
        });
    }

    /**
     * Builds the delete bar popup, full width and wrapped to its content height.
     */
    private void initDeleteView() {
        View contentView = View.inflate(mActivity, R.layout.delete_window_popupwindow_layout, null);
        mPopDeleteView = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dismissal clears the selected state so the next drag starts unselected.
        mPopDeleteView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopDeleteView.getContentView().setSelected(false);
            }
        });
    }

    /**
     * Sets up the slide-in device list: choosing add device opens the add-device screen, and a tap
     * on the mask closes the list.
     */
    private void initListFragment(View view) {
        mListViewLy = view.findViewById(R.id.listview_layout);
        mListView = (ListViewWidget) view.findViewById(R.id.listview);
        mListView.onChangeModule("CCTV");
        // The list is hidden before the add-device screen opens; channels it returns are played
        // through checkFastPreview.
        mListView.setOnAddDeviceListener(new ListViewWidget.OnAddDeviceListener() {

            @Override
            public void onAddDevice() {
                hideListView();
                Intent intent = new Intent();
                intent.setClass(mActivity, AddDeviceActivity.class);
                startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_REQUEST_CODE);
            }
        });
        mListView.setOnClickListener(this);
        mListViewLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 遮罩层,点击关闭
                hideListView();
            }
        });
    }

    /**
     * Handles messages for this screen; all are ignored while the fragment is not visible. The
     * window index, view id, text and code are read from the message data up front, and any
     * exception from a case is caught and only printed.
     */
    @Override
    public void handleMessege(Message msg) {
        if(!isVisible()){
            return;
        }
        Bundle bundle = msg.getData();
        // Missing keys read as 0 for num and code and -1 for viewId.
        int winIndex = msg.getData().getInt("num");
        int viewId = msg.getData().getInt("viewId", -1);
        String textName = msg.getData().getString("textName");
        int code = msg.getData().getInt("code");
        try {
            switch (msg.what) {
                // Opens a list of channel ids from "playchannels".
                case AppDefine.EventId.EVENT_OPEN_PREVIEW_CHANNEL: {
                    if (bundle != null) {
                        if (bundle.getIntegerArrayList("playchannels") != null) {
                            mPreviewManager.playChannels(bundle.getIntegerArrayList("playchannels"));
                        }
                    }
                    break;
                }
                // Opens a list of view ids from "playviews".
                case AppDefine.EventId.EVENT_OPEN_PREVIEW_VIEW: {
                    if (bundle != null) {
                        if (bundle.getIntegerArrayList("playviews") != null) {
                            mPreviewManager.playViewChannels(bundle.getIntegerArrayList("playviews"));
                        }
                    }
                    break;
                }

                // A successful play counts only when the window belongs to the current view page;
                // the play button turns on only if that window is selected.
                case PlayerManager.MSG_PLAY_SUCCUSS: {
                    if (mPreviewManager.isInCurrentViewPage(winIndex, viewId)) {
                        final int currentIndex = winIndex;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                int selectedIndex = mPlayWindow.getSelectedWindowIndex();
                                if (currentIndex == selectedIndex) {
                                    onChangePlayBtnState(true);
                                }
                            }
                        });

                        // Digital zoom is enabled on the window once it is playing.
                        mPlayWindow.enableEZoom(winIndex);
                        mPreviewManager.playSuccess(winIndex, textName);
                    }
                    break;

                }
                // This failure is applied without the view page check, and the help overlay is
                // shown only with a split of 1 or 4.
                case -2147483269: {
                    mPreviewManager.playFaild(winIndex, textName, -2147483269);
                    if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {
                        // 窗口为1分屏或是4分屏
                        mPlayWindow.getWindow(winIndex).showHelpBack();
                    }
                    break;
                }

                // An ordinary play failure for the current view page; the help overlay again
                // appears only with a split of 1 or 4.
                case PlayerManager.MSG_PLAY_FAIL: {
                    if (mPreviewManager.isInCurrentViewPage(winIndex, viewId)) {
                        mPreviewManager.playFaild(winIndex, textName, code);

                        if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {
                            // 窗口为1分屏或是4分屏
                            mPlayWindow.getWindow(winIndex).showHelpBack();
                        }
                    }
                    break;
                }
                // The branch logs instant playback success; it records the playback window and
                // puts the menu into playback state.
                case 104: {
                    if (mPreviewManager.isInCurrentViewPage(winIndex, viewId)) {
                        mPlayWindow.enableEZoom(winIndex);
                        mPreviewManager.playSuccess(winIndex, textName);
                        LogHelper.d("playback", "即时回放成功", null);
                        mPreviewManager.setPlaybackIndex(winIndex);
                        changleMenuState(true, winIndex);
                    }
                    break;
                }

                // The branch logs instant playback failure: the cell shows the failure, the
                // message's "error" text is shown and the cell goes back to live preview.
                case 105: {
                    if (mPreviewManager.isInCurrentViewPage(winIndex, viewId)) {

                        mPreviewManager.playFaild(winIndex, textName, code);

                        if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {
                            // 窗口为1分屏或是4分屏
                            mPlayWindow.getWindow(winIndex).showHelpBack();
                        }

                        String errorString = msg.getData().getString("error");
                        showToast(errorString);
                        mPreviewManager.stopPlaybackAndStartPreView(winIndex, true);
                        LogHelper.d("playback", "即时回放失败，跳转到监视----" + textName, null);
                    }
                    break;
                }
                // Recording stop from onRecordStop: the record flash ends and the text chosen
                // there is shown.
                case 124:
                    mPlayWindow.stopToolbarBtnFlash(winIndex, mPreviewManager.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IWindowComponent.FlashMode.Normal);
                    // 录像停止
                    showToast(textName);

                    break;
                // Shows the "msg" text and hides the dialog; an empty or missing text leaves the
                // dialog as it is.
                case 200: {
                    String errorString = msg.getData().getString("msg");
                    if (errorString != null && !errorString.isEmpty()) {
                        showToast(errorString);
                        hindProgressDialog();
                    }
                    break;
                }
                // Talk start failure: the error comes from arg1, the talk device id is cleared and
                // the talk button turned off.
                case 108: {
                    hindProgressDialog();
                    int errorCode = msg.arg1;
                    mPreviewManager.setTalkDeviceId(-1);
                    showToast(ErrorHelper.getTalkError(errorCode, mActivity));
                    LogHelper.d(TAG, "对讲失败  原因：" + ErrorHelper.getTalkError(errorCode, mActivity) + "errorCode:" + ErrorHelper.getError(INetSDK.GetLastError(), mActivity), null);
                    mMenuTalk.setSelected(false);
                    break;
                }
                // Talk stop failure only hides the dialog; talk state is left unchanged.
                case 110: {
                    hindProgressDialog();
                    LogHelper.d(TAG, "停止对讲失败", null);
                    break;
                }
                // Colour save failure closes the colour popup, as onSetVideoColorListener does.
                case 114:
                    hindProgressDialog();
                    showToast(R.string.common_msg_save_cfg_failed);
                    dismissPopWindow(mPopContrastView);
                    break;
                case AppDefine.EventId.EVENT_HIDE_ALARMOUT: {
                    mMenuAlarm.setSelected(false);
                    MainActivity.getInstance().hindPopBg();
                    break;
                }
                case AppDefine.EventId.EVENT_HIDE_STREAM: {
                    mMenuStream.setSelected(false);
                    MainActivity.getInstance().hindPopBg();
                    break;
                }
                // A failure on a window in instant playback first returns it to preview and
                // switches its player before showing the failure.
                case 123: {
                    if (mPreviewManager.isInCurrentViewPage(winIndex, viewId)) {
                        if (mPreviewManager.isPlayback() && winIndex == mPreviewManager.getPlaybackIndex()) {
                            mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
                            mPlayWindow.switchPlayer(winIndex, false);
                        }
                        mPreviewManager.playFaild(winIndex, textName, code);
                        if (mPlayWindow.getSplitNumber() == 1 || mPlayWindow.getSplitNumber() == 4) {
                            // 窗口为1分屏或是4分屏
                            mPlayWindow.getWindow(winIndex).showHelpBack();
                        }
                    }
                    break;
                }
                default:
                    break;

            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failing case does not stop later messages.
            e.printStackTrace();
        }
    }

    @Override
    public void onMemoryBtnChange(boolean isOpenAll) {

    }

    /**
     * Prepares the screen before the manager starts playing: the guide, list closing, close-all
     * icon, page tips and split icon.
     */
    @Override
    public void onBeforPlay(int type, boolean isViewMode) {
        gotoGuide();
        hideListView();
        mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
        setPageTips(isViewMode);
        setSpliteImg(type);
    }

    /**
     * Saves the layout after every play, so a reopened screen can restore it.
     */
    @Override
    public void onAfterPlay(boolean isViewMode) {
        mPreviewManager.saveAllPlayers_pad(false);
    }

    @Override
    public void onDisConnect(String devIp, int devPort, int deviceId) {
        LogHelper.d(TAG, "回调到界面层：" + "设备已掉线：" + devIp, null);

    }

    /**
     * Enables or disables the buttons that cannot work in fisheye; the PTZ panels follow only in
     * portrait, where they are always shown.
     */
    @Override
    public void notifyFishBtn(boolean isFishMode) {
        mMenuFish.setSelected(isFishMode);
        UIUtility.setEnabled(mMenuRealTime, !isFishMode);
        UIUtility.setEnabled(mMenuStream, !isFishMode);
        UIUtility.setEnabled(mMenuColor, !isFishMode);
        UIUtility.setEnabled(mMenuCloud, !isFishMode);
        UIUtility.setEnabled(mMenuSplit, !isFishMode);
        if (mIsPortrait) {
            mCloudFunView.enable(!isFishMode);
            mCloudRudder.enable(isFishMode ? false : true);
        }
    }

    /**
     * While visible, a successful encode query closes the stream chooser and opens the custom
     * stream screen for the selected window with the stored stream type, channel and device id.
     */
    @Override
    public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar videoStandar) {
        // The progress dialog and screen launch are skipped when the fragment is hidden.
        if(isVisible()) {
            hindProgressDialog();
            if (result != 0) {
                if (result == -2147483623) {
                    showToast(R.string.common_msg_no_permission);
                } else {
                    showToast(R.string.common_msg_get_cfg_failed);
                }

            } else {

                dismissPopWindow(mPopStreamView);

                int index = mPlayWindow.getSelectedWindowIndex();

                DirectRTCamera camera = (DirectRTCamera) mPlayWindow.getCamera(index);
                if (camera != null) {
                    int streamType = mStreamType;
                    int channelNum = camera.channel;
                    // The device id is parsed from the login parameter; a non-numeric value throws
                    // NumberFormatException.
                    int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                    mMenuStream.setSelected(true);
                    Intent i = new Intent();
                    i.putExtra("streamType", streamType);
                    i.putExtra("channelNum", channelNum);
                    i.putExtra("deviceId", deviceId);
                    i.setClass(mActivity, StreamCustomActivity.class);
                    startActivityForResult(i, AppDefine.IntentDefine.IntentCode.OPEN_STREAM_CUSTOM);
                }
            }
        }

    }

    @Override
    public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar videoStandar, ArrayList<String> channelNames) {
    }

    @Override
    public void onSetEncodeConfigEX(int result) {
    }

    @Override
    public void onSetEncodeConfig(int result) {
    }


    /**
     * Calls exit after the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.d("LivePreview", this.toString() + ":onDestroy", null);
        exit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back key listener is registered only outside push mode.
        if (!mIsPushEvent) {
            setOnBackKeyLister(this);
        }
        // The encode callback is set on each resume and cleared in exit.
        EncodeManager.instance().setCallback(this);
    }

    /**
     * Tears the screen down: module and window callbacks are removed first so no callback arrives
     * during teardown, then audio stops and all players are saved and closed, the list is cleared,
     * the keep-screen-on flag from initData is removed, the database is closed and pending handler
     * work is dropped.
     */
    public void exit() {
        EncodeManager.instance().setCallback(null);
        TalkModule.instance().setCallback(null);
        mPlayWindow.setWindowListener(null);
        mPreviewManager.setCallBack(null);
        mPreviewManager.stopAudio();
        // Saves the layout as the players close, so the next screen can reopen the same channels.
        mPreviewManager.saveAndcloseAll_pad();
        mListView.clearDataAndFragment();
        ListFragmentManager.getInstance((FragmentActivity) mActivity).unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DBHelper.instance().close();
        setOnBackKeyLister(null);
        mPreviewManager.unInit();
        mCloudRudder.unit();
        // Removes every posted runnable and message, including any still pending from the hide
        // thread or push setup.
        mHandler.removeCallbacksAndMessages(null);
        instance = null;
        System.gc();
    }

    // 全屏时底部菜单3秒无操作后自动隐藏
    private class HideHorMenuThread extends Thread {

        @Override
        public void run() {

            // Counts seconds while the flag holds and this thread is still the current one. The
            // count rises before each one-second sleep, so starting from 0 it reaches 3 after the
            // third sleep and the menu is hidden about three seconds after the last reset.
            while (mbHideHorMenu && mHideMenuThread == this) {
                mShowSecond++;

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only the exact value 3 triggers the hide; the flag is then cleared, so the loop
                // ends.
                if (mShowSecond == 3) {
                    mbHideHorMenu = false;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The state is checked again on the UI thread, because rotation or
                            // leaving full screen may happen during the countdown.
                            if (!mIsPortrait && mIsFullMode) {
                                mBottomMenuView.startAnimation(mHideHorMenuAnimation);
                                mBottomMenuView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }

        }

    }

    /**
     * The timer only runs in landscape full screen. A new thread is started only when none is
     * referenced or the referenced one has ended; otherwise the running loop just has its count
     * reset.
     */
    private void startHideHorMenu() {
        if (!mIsPortrait && mIsFullMode) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            if (mHideMenuThread == null || !mHideMenuThread.isAlive()) {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }

    }

    /**
     * Stops the countdown in landscape full screen; clearing the reference makes the running loop
     * stop after its current sleep.
     */
    private void stopHideHorMenu() {
        if (!mIsPortrait && mIsFullMode) {
            mbHideHorMenu = false;
            mShowSecond = 0;
            mHideMenuThread = null;
        }
    }

    /**
     * Restarts the count of an existing countdown without starting a thread, and resets the hide
     * animation.
     */
    private void resetHideHorMenu() {
        if (!mIsPortrait && mIsFullMode) {
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }

    }

    /**
     * Computes the play window size. Full screen uses the whole screen; portrait uses a 13:10
     * area, for example width 1300 gives height 1000; landscape fills the parent.
     */
    private void getSurfaceSize() {
        if (mIsFullMode) {
            mSurfaceRootWidth = mScreenWidth;
            mSurfaceRootHeight = mScreenHeight;
        } else if (mIsPushEvent) {
            if (mIsPortrait) {
                mSurfaceRootWidth = mScreenWidth - getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
                // Push portrait first removes the push left margin from the width, then applies
                // the same 10/13 ratio.
                mSurfaceRootHeight = mSurfaceRootWidth * 10 / 13;
            } else {
                mSurfaceRootWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceRootHeight = ViewGroup.LayoutParams.MATCH_PARENT;

            }
        } else {
            if (mIsPortrait) {
                mSurfaceRootHeight = mScreenWidth * 10 / 13;
                mSurfaceRootWidth = mScreenWidth;
            } else {
                mSurfaceRootHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceRootWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

    }

    /**
     * Sends the live guide event once; later calls find the flag cleared and do nothing.
     */
    private void gotoGuide() {
        synchronized (object) {

            if (mGuindManager != null && mIsShowGuid) {
                mIsShowGuid = false;
                sendToActivity(AppDefine.EventId.EVENT_GUIDE_LIVE, null, 0);
            }
        }

    }

    /**
     * Sends a stop only while talking; the result comes back through onStopTalkResult.
     */
    private void stopTalk() {
        if (mPreviewManager.isTalking()) {
            IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
            TalkModule.instance().stopTalk(stopTalkParam);
        }
    }

    /**
     * Stores the current display size and derives orientation from it; a square display counts as
     * portrait.
     */
    private void getScreenSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        mIsPortrait = (mScreenWidth <= mScreenHeight);

    }

    /**
     * Inflates the preview layout without attaching it to the container.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.livepreview_fragment_layout, container, false);

        return view;
    }

    /**
     * Builds all view elements once the base view exists, then registers for talk results, which
     * exit clears again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(view);
        TalkModule.instance().setCallback(this);
        return view;

    }

    /**
     * Replays the current page after a return to the screen, since onStop stopped it; the first
     * start and a return from the FAQ skip it.
     */
    @Override
    public void onStart() {

        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // The replay is posted so it runs after the lifecycle call completes.
            if (!mGotoFaq) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayWindow.playCurPageAsync();
                    }
                });
            } else {
                mGotoFaq = false;
            }
        }
        super.onStart();
    }

    /**
     * Initialises the views in dependency order: the play window first so the manager has it, then
     * PTZ controls, menu, list and page tips, with setConfiguration last because it lays out views
     * created by the earlier steps.
     */
    private void initViewElement(View view) {

        if (!mIsPushEvent) {
            initTitle();
        }
        initPlayView(view);
        initCloudView(view);
        initHorMenu(view);
        initListFragment(view);
        initPageTips(view);
        setConfiguration();

    }

    /**
     * Wires the rudder and function panel to PTZ commands on window mCurrentIndex.
     */
    private void initCloudView(View view) {
        this.mCloudRudder = (Rudder) view.findViewById(R.id.rudder);
        // The rudder keeps one direction active: a new direction stops the previous one and starts
        // its own, and release stops the last one. For example, Up then Right sends stop Up and
        // start Right; releasing then sends stop Right.
        mCloudRudder.setRudderListener(new Rudder.RudderListener() {

            @Override
            public void onSteeringWheelChanged(int action, IWindowListener.Direction newDirection) {


                // An unknown direction means release; a first call with no previous direction
                // sends nothing.
                if (newDirection == IWindowListener.Direction.Unkown_Value) {
                    controlPTZ(mPTZPreDirection, true);
                    mPTZPreDirection = IWindowListener.Direction.Unkown_Value;
                } else if (newDirection != mPTZPreDirection) {
                    // The window is told of each new direction before the commands go out;
                    // repeating the same direction sends nothing.
                    mPlayWindow.notifyPTZEvent(mCurrentIndex, newDirection);
                    controlPTZ(mPTZPreDirection, true);
                    mPTZPreDirection = newDirection;
                    controlPTZ(newDirection, false);
                }
            }
        });

        mCloudFunView = (CloudFunPan) view.findViewById(R.id.cloud_fun_layout);
        // Maps zoom, focus and aperture buttons to command codes 4 to 9; an unmatched type keeps
        // 4.
        mCloudFunView.setOnPTZControlClickListener(new CloudFunPan.OnPTZControlClickListener() {
            @Override
            public void onControlClick(CloudFunPan.PTZCtrlType ctrlType) {
                int ctrl = 4;
                switch (ctrlType) {
                    case ZOOM_INCREASE:
                        ctrl = 4;
                        break;
                    case ZOOM_DECREASE:
                        ctrl = 5;
                        break;
                    case FOCUS_INCREASE:
                        ctrl = 6;
                        break;
                    case FOCUS_DECREASE:
                        ctrl = 7;
                        break;
                    case APERTURE_INCREASE:
                        ctrl = 8;
                        break;
                    case APRETURE_DECREASE:
                        ctrl = 9;
                        break;
                    default:
                        break;
                }
                // Sends a command whose first byte is 0 and whose second is the PTZ step from
                // settings.
                mPreviewManager.onPTZControl(mCurrentIndex, ctrl, (byte) 0, (byte) mPTZStep);
            }

            @Override
            public void onLocateConfirmClick(int locateNum) {
                // Locate sends command 10 with the entered number as its second byte.
                mPreviewManager.onPTZControl(mCurrentIndex, 10, (byte) 0, (byte) locateNum, false);
            }
        });
    }

    /**
     * Sends the PTZ command for one direction, with isStop choosing stop or start. Single-axis
     * moves use codes 0 to 3 with 0 as the first byte; diagonals use 32 to 35 with the step in
     * both bytes; any other direction sends nothing.
     */
    private void controlPTZ(IWindowListener.Direction direction, boolean isStop) {
        switch (direction) {
            case Left:
                mPreviewManager.onPTZControl(mCurrentIndex, 2, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Right:
                mPreviewManager.onPTZControl(mCurrentIndex, 3, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Up:
                mPreviewManager.onPTZControl(mCurrentIndex, 0, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Down:
                mPreviewManager.onPTZControl(mCurrentIndex, 1, (byte) 0, (byte) mPTZStep, isStop);
                break;
            case Left_up:
                // Diagonals carry the step for both axes, unlike the single-axis moves.
                mPreviewManager.onPTZControl(mCurrentIndex, 32, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;
            case Left_down:
                mPreviewManager.onPTZControl(mCurrentIndex, 34, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;
            case Right_up:
                mPreviewManager.onPTZControl(mCurrentIndex, 33, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;
            case Right_down:
                mPreviewManager.onPTZControl(mCurrentIndex, 35, (byte) mPTZStep, (byte) mPTZStep, isStop);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // All non-view setup happens here, before onCreateView, because the view setup depends on
        // the manager and settings.
        initData();
    }

    /**
     * Creates and configures the preview manager, keeps the screen on, loads animations and
     * settings, prepares the capture sound, and reads push or fast-preview arguments.
     */
    private void initData() {
        mCurrentIndex = 0;
        // The static handle is set as soon as the fragment is created.
        instance = this;
        mActivity = getActivity();
        mPreviewManager = new LivePreviewManager(mActivity);
        mPreviewManager.setCallBack(this);
        mPreviewManager.setHandler(mHandler);
        mPreviewManager.setThumbCapturePath(CHNPICTURE_THM);
        mGuindManager = GuindManager.instance(mActivity);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Keeps the screen on while the screen is open; exit clears the flag.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHideHorMenuAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.slide_top_to_bottom);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.slide_bottom_to_top);
        mHideListViewAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.menu_slide_left);
        mShowListViewAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.menu_slide_right);
        // Sets the first orientation and screen size before any layout is computed.
        getScreenSize();
        SharedPreferences settings = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences psdSetting = mActivity.getSharedPreferences("dss_password", Context.MODE_PRIVATE);
        LocalSettingManager localSettingManager = LocalSettingManager.instance(settings, psdSetting);
        mCaptureMode = localSettingManager.getCaptureMode();
        mPTZStep = localSettingManager.getPTZStep();
        int timeMode = localSettingManager.getRealTime();
        // Each real-time setting value n from 0 to 11 selects 5*(n+1) seconds and the matching
        // icon; for example 3 selects 20 seconds. Other values fall back to 15.
        switch (timeMode) {
            case 0:
                mPrePlaybackTime = 5;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime5;
                break;
            case 1:
                mPrePlaybackTime = 10;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime10;
                break;
            case 2:
                mPrePlaybackTime = 15;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime15;
                break;
            case 3:
                mPrePlaybackTime = 20;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime20;
                break;

            case 4:
                mPrePlaybackTime = 25;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime25;
                break;

            case 5:
                mPrePlaybackTime = 30;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime30;
                break;

            case 6:

                mPrePlaybackTime = 35;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime35;
                break;

            case 7:
                mPrePlaybackTime = 40;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime40;
                break;

            case 8:
                mPrePlaybackTime = 45;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime45;
                break;

            case 9:
                mPrePlaybackTime = 50;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime50;
                break;
            case 10:
                mPrePlaybackTime = 55;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime55;
                break;
            case 11:
                mPrePlaybackTime = 60;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime60;
                break;

            default:
                mPrePlaybackTime = 15;
                mPrePlaybackRes = R.drawable.livepreview_menu_realtime15;
                break;
        }

        // The capture sound is loaded into slot 0 and handed to the manager for snapshots.
        MusicTool musicTool = new MusicTool(mActivity);

        musicTool.SetRes(0, R.raw.capture);
        mPreviewManager.setCaptureMusicTool(musicTool);

        // Without arguments the screen starts in normal mode with no channels queued.
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkPush(bundle);
            checkFastPreview(bundle);
        }

    }

    /**
     * Reads push arguments; in push mode the push channels open later through a posted runnable,
     * and the manager is told the push state in both cases.
     */
    private void checkPush(Bundle bundle) {
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        if (mIsPushEvent) {
            mPushMsg = bundle.getString("msg");
            mLinkChannelNums = bundle.getIntArray("linkChannelNums");
            // The push type defaults to 2 when missing.
            mFragmentMode = bundle.getInt("pushType", 2);
            LogHelper.d("pushType", "pushType:" + mFragmentMode, null);
            // Posting defers the playback until the current lifecycle call has finished.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    openPushRealPlay();
                }
            });
        } else {
            mFragmentMode = 4;
        }
        mPreviewManager.initPushData(mIsPushEvent, false, null, null);

    }

    /**
     * Opens the channel named by the push message, or the linked channels when present. Field 1 is
     * parsed as the device id and field 2 as the channel number, so a message with fewer than
     * three fields or non-numeric values throws.
     */
    private void openPushRealPlay() {
        LogHelper.d("pushReaPlay", "监视推送信息：" + mPushMsg, null);
        // 推送消息格式：xx::设备ID::通道号
        String[] pushMsg = mPushMsg.split("::");
        String strDevID = pushMsg[1];
        int channelNum = Integer.parseInt(pushMsg[2]);
        List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(Integer.parseInt(strDevID));
        // A channel number past the list is clamped to the last channel; for example 3 channels
        // and number 5 give 2. With no channels it becomes -1 and no channel is found.
        if (channelNum > channels.size() - 1) {
            channelNum = channels.size() - 1;
        }
        Channel channel = channelNum >= 0 ? channels.get(channelNum) : null;
        if (channel == null) {
            // A missing channel is reported as a play failure on the current window with the
            // channel-missing text.
            Bundle bundle = new Bundle();
            bundle.putInt("num", mCurrentIndex);
            String error = mActivity.getString(R.string.push_chn_not_exist);
            bundle.putString("textName", error);
            sendMessage(mHandler, PlayerManager.MSG_PLAY_FAIL, bundle);
        } else {
            gotoGuide();
            // Linked channels are looked up one by one; numbers with no stored channel are
            // skipped.
            if (mLinkChannelNums != null && mLinkChannelNums.length > 0) {
                List<Integer> channelIds = new ArrayList<Integer>();
                int i;
                for (i = 0; i < mLinkChannelNums.length; i++) {
                    Channel tempChannel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(strDevID), mLinkChannelNums[i]);
                    if (tempChannel != null) {
                        channelIds.add(tempChannel.getId());
                    }
                }
                mPreviewManager.playChannels(channelIds);
                // Cells from the linked count up to 3 are set to the empty state; for example 2
                // linked channels clear cells 2 and 3.
                for (i = mLinkChannelNums.length; i < 4; i++) {
                    mPreviewManager.setIconMode(PlayerManager.WIN_STATES.NONE, i, null);
                }
            } else {
                // Without linked channels the push channel plays in the current window.
                int channelId = channel.getId();
                mPreviewManager.playChannel(mCurrentIndex, channelId);
            }
        }
    }

    /**
     * After 500 ms asks whether to repeat the push setup; confirming opens the push configuration
     * screen with "isRepush" set.
     */
    private void showRePushDialog() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                BaseFragment.showConfirmAndCancelDialog(getActivity(), R.string.push_update_prompt, new MyAlertDialog.OnClickListener() {

                    @Override
                    public void onClick(MyAlertDialog dialog, int which) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isRepush", true);
                                MainActivity.getInstance().goPushConfigFragment(bundle);
                            }
                        });

                    }
                });

            }
        }, 500L);


    }

    /**
     * Adds nothing to the base class; the teardown happens in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Closes the four menu popups; the delete bar and the favourites group list are not closed
     * here.
     */
    private void dismissAllPopWindows() {
        dismissPopWindow(mPopSplitView);
        dismissPopWindow(mPopFavoriteView);
        dismissPopWindow(mPopStreamView);
        dismissPopWindow(mPopContrastView);
    }

    /**
     * After two cells swap, each view channel takes the position of the other cell, and the layout
     * is saved.
     */
    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex) {
        // The positions are read crosswise on purpose: the moved cell's channel takes the target's
        // old position and the target's channel takes the moved cell's.
        int moveWinPosition = mPlayWindow.getWinPosition(desWinIndex);
        int desWinPosition = mPlayWindow.getWinPosition(moveWinIndex);
        LogHelper.d(TAG, "moveWinIndex:" + moveWinIndex + ",desWinIndex:" + desWinIndex, null);
        LogHelper.d(TAG, "moveWinPosition:" + moveWinPosition + ",desWinPosition:" + desWinPosition, null);
        // Positions are stored only in view mode; outside it only the save happens.
        if (mPreviewManager.isViewMode()) {
            ViewChannel oldChannel = mPreviewManager.getViewChannelByIndex(moveWinIndex);
            if (oldChannel != null) {
                LogHelper.d(TAG, "设置老窗口位置：" + desWinPosition, null);
                oldChannel.setWindowNum(desWinPosition);
            }
            ViewChannel swapChannel = mPreviewManager.getViewChannelByIndex(desWinIndex);
            if (swapChannel != null) {
                LogHelper.d(TAG, "设置被交换窗口位置：" + moveWinPosition, null);
                swapChannel.setWindowNum(moveWinPosition);
            }
        }
        mPreviewManager.saveAllPlayers_pad(true);
    }

    /**
     * Refreshes the page tips when all cameras are removed; every event returns false.
     */
    @Override
    public boolean onEvent(IWindowListener.EventType msg, String data1, String data2) {
        if (msg == IWindowListener.EventType.Event_Remove_All_Camera) {

            if (mPreviewManager.isViewMode()) {
                setPageTips(true);
            } else {
                setPageTips(false);
            }
        }
        return false;
    }
}

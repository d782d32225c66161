/*
 * Drives a playback screen: a multi-cell PlayWindow of recorded video, a scrollable bottom menu, a
 * DateSeekBar timeline and page tips, with the playback work itself passed to a PlaybackManager.
 * Menu clicks, injected click handlers, window gestures and timeline drags are sent to the
 * manager, most with the selected window index. The manager answers through the PlaybackCallback
 * methods and through messages on mHandler, which this class turns into timeline, play-button and
 * toast updates. The "isPushEvent" argument picks the mode: a single cell that opens a channel
 * straight from the fragment arguments, or a MAX_WIN_COUNT grid whose channels are picked from a
 * device list. Per-window playback state lives in the "winCell" flag stored on the PlayWindow, and
 * initDate must run before the views are built because later setup hands the manager its sound
 * tool and window.
 */
package com.mm.android.direct.gdmsspad.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.GuindManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.task.QueryFilesTask;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.playack.PlaybackCallback;
import com.mm.buss.playack.PlaybackManager;
import com.mm.buss.playack.PlaybackWinCell;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.mm.uc.WindowPolicy;
import com.mm.widgets.pagetips.PageTips;

import java.util.ArrayList;
import java.util.Date;

/**
 * One instance receives every event of the screen: manager callbacks, clicks on the split and menu
 * buttons, timeline drags and the back key.
 */
public class PlaybackFragment extends BasePlayerFragment implements
		PlaybackCallback, View.OnClickListener, DateSeekBar.OnDateSeekBarChangeListener,
		BaseFragment.onKeyDownLister {
	
	/*************************** UI ELEMENT ******************************************/
	private PlayWindow mPlayWindow;
	
	//Horizontal scrollView Menu;
	private HorizontalScrollView mMenuView;
	
	//horizonal screollView item
	private ImageView mLandMenuSplit;
	/**
	 * The tag on the slower and faster buttons is the value onSpeedClick reads to tell them apart;
	 * this field is also looked up again in initHorMenu and given this fragment as click listener.
	 */
	@InjectView(value = R.id.playback_slower_btn, tag = R.id.playback_slower_btn, flurryId = "playback_softkey_slow_n")
	private ImageView mLandMenuSlow;
	/**
	 * Play/pause button, found by the id playback_stop_btn; its icon follows the player status of
	 * the selected window.
	 */
	private ImageView mLandMenuPlay;
	@InjectView(value = R.id.playback_faster_btn, tag = R.id.playback_faster_btn, flurryId = "playback_softkey_fast_n")
	private ImageView mLandMenuFast;
	@InjectView(value = R.id.playback_frame_btn, flurryId = "playback_body_next_n")
	private ImageView mLandMenuFrame;
	@InjectView(value = R.id.playback_fish_btn, flurryId = "playback_softkey_fisheye_n")
	private ImageView mLandMenuFish;
	@InjectView(value = R.id.playback_snapshot_btn, flurryId = "playback_softkey_snapshot_n")
	private ImageView mLandMenuSnap;
	@InjectView(value = R.id.playback_record_btn, flurryId = "playback_softkey_record_n")
	private ImageView mLandMenuRecord;
	@InjectView(value = R.id.playback_audio_btn, flurryId = "playback_softkey_audiooff_n")
	private ImageView mLandMenuSound;
	private ImageView mLandMenuCloseAll;
	
	/**
	 * Container of the timeline, whose height is set per orientation in setConfiguration.
	 */
	private View mTimeBarParent;
	private DateSeekBar mSeekBar;
	
	private PageTips mPageTips;
	
	// PopWindow
	private PopupWindow mPopSplitView;
	/**
	 * Shown while a window is dragged; the selected state of its content view marks whether the
	 * drag is over the drop zone that closes the window.
	 */
	private PopupWindow mPopDeleteView;
	
	/**
	 * Split choices inside mPopSplitView; each routes through onClick to setSplitMode.
	 */
	private ImageView mLandMenuSplit4;
	private ImageView mLandMenuSplit6;
	private ImageView mLandMenuSplit9;
	private ImageView mLandMenuSplit16;
	
	/*************************** Logic ELEMENT ******************************************/
	private PlaybackManager mPlayBackManager;
	/**
	 * Set by onConfigurationChanged, and set again from the display size each time getSurfaceSize
	 * runs.
	 */
	private boolean mIsPortrait;
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Static handle to the live fragment, set in initDate and cleared in exit.
	 */
	public static PlaybackFragment instance = null;
	/**
	 * Snapshot mode read from the "dss_config" preferences and passed to capture on each snapshot.
	 */
	private int mCaptureMode = 0;
	private View mBottomMenuView;
	
	/**
	 * True when the fragment was opened with "isPushEvent": single cell, no title, no split or
	 * close-all buttons, no device list.
	 */
	private boolean mIsPushEvent;
	private GuindManager mGuindManager;
	/**
	 * Keeps a second device list from opening while one is already showing; cleared when its
	 * result comes back.
	 */
	private boolean mIsShowDeviceList = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.d("playback", toString() + " :onCreate", null);
		
		super.onCreate(savedInstanceState);

		
		// Builds the manager here, so it exists before onCreateView hands it the capture sound and
		// the play window.
		initDate();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d("playback", toString() + " :onCreateView", null);
		// The base class builds the layout; initViewElement then finds and wires the children and
		// applies the orientation layout.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViewElement(view);
		
		// Slot 0 of the tool holds the capture sound, which the manager plays on snapshots.
		MusicTool musicTool = new MusicTool(getActivity());
		musicTool.SetRes(0,
				R.raw.capture);
		mPlayBackManager.setCaptureMusicTool(musicTool);

		mGuindManager = GuindManager.instance(getActivity());
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playback_fragment_layout,
				container, false);
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    LogHelper.d("playback", toString() + " :onSaveInstanceState", null);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStop() {
		// Releases only the cells of the current page. Cells still querying records are closed and
		// reset to an icon (NONE in push mode, NORMAL otherwise); cells with a camera stop
		// recording first and then stop playing.
		super.onStop();
		
		if(getActivity() == null || mPlayBackManager == null){
			return;
		}
		
		dismissPopWindow(mPopSplitView);
		
		mPlayBackManager.stopSnapShoting();
		
		// Cell positions of the visible page; for example page 1 with 4 cells per page covers
		// positions 4 to 7, each mapped to a window index by getWinIndex.
		int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
		for(int i = startPosition; i < (mPlayWindow.getPageCellNumber() + startPosition); i++){	
			int  index = mPlayWindow.getWinIndex(i);
			
			if(mPlayBackManager.isQueryRecord(index)){
				mPlayBackManager.closeWindow(index, "");
				if(mIsPushEvent){
					mPlayBackManager.setIconMode(PlayerManager.WIN_STATES.NONE, index, "");
				} else{
					mPlayBackManager.setIconMode(PlayerManager.WIN_STATES.NORMAL, index, "");
				}
				
				// Skips the camera branch, so a window still querying records is not also stopped.
				continue;
			} 
			
			if(mPlayWindow.isCameraExist(index)){
				if(mPlayWindow.isRecording(index)){
					mPlayBackManager.stopRecord(index);
				}
				mPlayBackManager.stopWindow(index, null);
			}
		}
		
		mPlayBackManager.exitFishEyeMode(false);
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		LogHelper.d("playback", toString() + " :onDestroy", null);
		super.onDestroy();
		
		exit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_REQUEST_CODE:
			// Cleared on every result, cancelled or not, so the list can be opened again; only the
			// success code opens the chosen channel in the selected window.
			mIsShowDeviceList = false;
			if(resultCode == AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE){
				if(mGuindManager != null && mGuindManager.getPlaybackGuideEnable()){
					sendToActivity(AppDefine.EventId.EVENT_GUIDE_PLAYBACK, null, 0);
				}
				
				openChannel(data.getExtras());
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// setConfiguration recomputes mIsPortrait from the display size through getSurfaceSize, so
		// that value is what picks the layout branch.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			mIsPortrait = false;
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			mIsPortrait = true;
		}
		
		setConfiguration(mIsPortrait);
		
		super.onConfigurationChanged(newConfig);
	}
	
	private void initDate(){
		// Keeps the screen on while this fragment lives; exit clears the flag.
		instance = this;
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCaptureMode = getActivity().getSharedPreferences("dss_config", 0).getInt("captureMode", 0);
	    
		mPlayBackManager = new PlaybackManager(getActivity());
		mPlayBackManager.setHandler(mHandler);
		mPlayBackManager.setCallBack(this);
		
		final Bundle bundle = getArguments();
		if(bundle != null){
			// In push mode the channel from the arguments is opened through a posted task, so it
			// runs after this lifecycle call returns instead of during onCreate.
			mIsPushEvent = bundle.getBoolean("isPushEvent", false);
			if(mIsPushEvent){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						openChannel(bundle);
					}
				});
			}
		}
		
		// Only grid mode registers for the back key; exit unregisters it.
		if(!mIsPushEvent)
			setOnBackKeyLister(this);	
	}
	
	/**
	 * Returns the play window's width and height. Portrait uses a 13:10 box, for example a 1080 px
	 * wide screen gives 1080 * 10 / 13 = 830 px tall after integer division; push mode first
	 * subtracts the left margin from the width. Landscape returns -1, -1, which layout params read
	 * as MATCH_PARENT.
	 */
	private int[] getSurfaceSize(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		// A square display counts as portrait.
		mIsPortrait = (screenWidth > screenHeight ? false : true);
		int[] params = new int[2];
		if(mIsPushEvent){
			if(mIsPortrait){
				params[0] = screenWidth - getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
				params[1] = (params[0] * 10) / 13;
			} else {
				params[0] = -1;
				params[1] = -1;
			}
			
		} else {
			if(mIsPortrait){
				params[0] = screenWidth;
				params[1] = (screenWidth * 10) / 13;
			} else {
				params[0] = -1;
				params[1] = -1;
			}
		}
		return params;
	}
	
	/**
	 * The branch is chosen by mIsPortrait as refreshed by getSurfaceSize, not by the parameter.
	 */
	private void setConfiguration(boolean isPortrait){
		
		dismissPopWindow(mPopSplitView);
		int[] playWinParams = getSurfaceSize();
		if(mIsPortrait){
			// Height of each gap left above and below the centered play window, used to decide
			// where the page tips fit.
			int empty = getPortraitEmptyHeight(playWinParams[1]);
			
			RelativeLayout.LayoutParams timeBarParentParams = new RelativeLayout.LayoutParams(-1, getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height));
			timeBarParentParams.addRule(RelativeLayout.ABOVE, R.id.playback_bottom_menu_layut);
			mTimeBarParent.setLayoutParams(timeBarParentParams);
			
			RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(playWinParams[0], playWinParams[1]);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mPlayWindow.setLayoutParams(params);
			mPlayWindow.requestLayout();
		
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			// Page tips sit 12 dp below the window when the gap holds their height plus that
			// margin; otherwise they are pinned to the bottom, raised by the gap plus 27 dp.
			if(empty > mPageTips.getViewHeight() + UIUtility.dip2px(getActivity(), 12)){
				pageTipsParams.addRule(RelativeLayout.BELOW, R.id.playback_window);
				pageTipsParams.setMargins(0, UIUtility.dip2px(getActivity(), 12), 0, 0);
			} else{
				pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				pageTipsParams.setMargins(0, 0, 0, empty + UIUtility.dip2px(getActivity(), 27));
			}
			
			mPageTips.setLayoutParams(pageTipsParams);
			
			// Portrait passes orientation value 0 to the timeline and landscape passes 1, each
			// with its own colour set.
			mSeekBar.setOrientation(0);
			mSeekBar.setFillBgColor(getResources().getColor(R.color.colour_timebg_darkgray100_n));
			mSeekBar.setThumbColor(getResources().getColor(R.color.colour_timescale_lightblack100_n));
			mSeekBar.setScaleTextColrt(getResources().getColor(R.color.colour_timescale_lightblack100_n));
			mSeekBar.setDateTextColor(getResources().getColor(R.color.colour_timescale_lightblack100_n));
		} else {
			RelativeLayout.LayoutParams timeBarParentParams = new RelativeLayout.LayoutParams(-1, getResources().getDimensionPixelOffset(R.dimen.landscape_timebar_pannel_height));
			timeBarParentParams.addRule(RelativeLayout.ABOVE, R.id.playback_bottom_menu_layut);
			mTimeBarParent.setLayoutParams(timeBarParentParams);
			
			RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(-1, -1);
			mPlayWindow.setLayoutParams(params);
			mPlayWindow.requestLayout();
	
			RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27));
			mPageTips.setLayoutParams(pageTipsParams);
			
			mSeekBar.setOrientation(1);
			mSeekBar.setFillBgColor(getResources().getColor(R.color.colour_timebg_lightblack100_n));
			mSeekBar.setThumbColor(getResources().getColor(R.color.colour_timescale_white100_n));
			mSeekBar.setScaleTextColrt(getResources().getColor(R.color.colour_timescale_white100_n));
			mSeekBar.setDateTextColor(getResources().getColor(R.color.colour_timescale_white100_n));
		}
		// After the relayout the timeline is rebuilt for the selected window, since its
		// orientation and colours changed.
		upDateTimeBar(mPlayWindow.getSelectedWindowIndex());
	}
	
	/**
	 * Half of the screen height left after the status bar, title, play window, timeline panel and
	 * bottom menu, clamped at 0. Example: 1920 - 60 - 100 - 830 - 300 - 130 = 500, giving 250.
	 */
	private int getPortraitEmptyHeight(int playWinHeight){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		int screenHeight = display.getHeight();
		int empty = (screenHeight - UIUtility.getStatusBarHeight(getActivity()) - getResources().getDimensionPixelOffset(R.dimen.common_title_height) 
				- playWinHeight - getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height) 
				- getResources().getDimensionPixelOffset(R.dimen.common_bottom_menu_height)) / 2;
		
		if(empty < 0){
			empty = 0;
		}
		
		return empty;
	}
	
	private void initViewElement(final View view){
		// The title belongs to the host activity and is only changed in grid mode.
		if(!mIsPushEvent)
			initTitle();
		
		initPlayView(view);
		initHorMenu(view);
		initTimeBar(view);
		initPageTips(view);
		initDeleteView();
		// Runs last because it lays out the window, timeline and page tips found by the calls
		// above.
		setConfiguration(mIsPortrait);		
	}
	
	private void initTitle(){
		// Reads views from the activity's layout, hides both right-hand title buttons and sets the
		// playback title.
		View titleView = getActivity().findViewById(R.id.title_layout);
		
		ImageView back = (ImageView)titleView.findViewById(R.id.title_right);
		back.setVisibility(View.INVISIBLE);
		
		ImageView addDevice = (ImageView)titleView.findViewById(R.id.title_right_ex);
		addDevice.setVisibility(View.INVISIBLE);
			
		TextView centerText = (TextView)titleView.findViewById(R.id.title_center);
		centerText.setText(R.string.fun_playback);
	}
	
	private void initPlayView(View view){
		mPlayWindow = (PlayWindow)view.findViewById(R.id.playback_window);
		mPlayWindow.setToolbarHeight(getResources().getDimensionPixelOffset(R.dimen.common_window_toolbar_height));
		
		// Always asks the window to show the swap colour when cells are dragged.
		mPlayWindow.setWindowPolicy(new WindowPolicy() {
			@Override
			public boolean isShowSwapWindowColor() {
				return true;
			}
		});
		
		// Push mode builds a single-cell window; grid mode builds MAX_WIN_COUNT cells. Cell 0
		// starts selected, matching the timeline's initial window index.
		if(mIsPushEvent){
			mPlayWindow.init(1, 1, 0);
		} else{
			mPlayWindow.init(MAX_WIN_COUNT, 4, 0);
		}
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setWindowListener(this);
		
		/**
		 * add component
		 */
		mPlayWindow.addStrategy(1002, 0, 102);
		mPlayWindow.addStrategy(1002, 1, 106);
		
		mPlayWindow.addStrategy(1003, 0, 103);

		mPlayWindow.addStrategy(1000, 0, 102);
		mPlayWindow.addStrategy(1000, 1, 106);
		
		mPlayWindow.addStrategy(1001, 0, 103);
		
		mPlayWindow.addStrategy(1004, 0, 102);
		mPlayWindow.addStrategy(1004, 1, 106);
		
		mPlayWindow.addStrategy(1005, 0, 103);
		// The window goes to the manager only after its strategies are added, so the manager
		// receives the configured window.
		mPlayBackManager.setPlayWindow(mPlayWindow);
	}
	
	/**
	 * Only split, slower, play and close-all get this fragment as click listener here; the other
	 * menu buttons are handled through their injected click methods.
	 */
	private void initHorMenu(View view){
		mBottomMenuView = view.findViewById(R.id.playback_bottom_menu_layut);
		
		mMenuView = (HorizontalScrollView)mBottomMenuView.findViewById(R.id.hscroll_layout);
		mLandMenuSplit = (ImageView)view.findViewById(R.id.playback_split_btn);
		mLandMenuSlow = (ImageView)view.findViewById(R.id.playback_slower_btn);
		mLandMenuPlay = (ImageView)view.findViewById(R.id.playback_stop_btn);
		mLandMenuCloseAll = (ImageView)view.findViewById(R.id.playback_closeall_btn);
		
		initSplitView(view);
		
		mLandMenuSplit.setOnClickListener(this);
		mLandMenuSlow.setOnClickListener(this);
		mLandMenuPlay.setOnClickListener(this);
		mLandMenuCloseAll.setOnClickListener(this);
		
		// Push mode hides the containers of the split and close-all buttons, not just the buttons.
		if(mIsPushEvent){
			((View)mLandMenuSplit.getParent()).setVisibility(View.GONE);
			((View)mLandMenuCloseAll.getParent()).setVisibility(View.GONE);
		}
	}
	
	private void initTimeBar(View view){
		mTimeBarParent = view.findViewById(R.id.playback_timebar_layut);
		mSeekBar = (DateSeekBar)view.findViewById(R.id.timeBar);
		
		mSeekBar.setWinIndex(0);

		// The timeline starts at midnight today, before any record is loaded.
		Date date = new Date(System.currentTimeMillis());
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		
		mSeekBar.setStartDate(date);
		mSeekBar.setOnSeekBarChangeListener(this);
	}
	
	private void initPageTips(View view){
		mPageTips =  (PageTips)view.findViewById(R.id.playback_pageTips);
		// Starts as page 1 of 1; setPageTips updates it when split mode or page changes.
		mPageTips.setMaxConntInDrawType(1);
		mPageTips.setCurrentTip(1, 1);
	}
	
	private void initDeleteView(){
		View contentView = View.inflate(getActivity(), R.layout.delete_window_popupwindow_layout, null);
		// Full width (-1, MATCH_PARENT) and wrap-content height (-2).
		mPopDeleteView = new PopupWindow(contentView, -1, -2);
		mPopDeleteView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the drop-zone state so the next drag starts unselected.
				mPopDeleteView.getContentView().setSelected(false);
			}
		});
	}
	
	private void initSplitView(View view) {
		View splitPopPullUpView = View.inflate(getActivity(), R.layout.livepreview_choose_split_layout, null);
		mPopSplitView = new PopupWindow(splitPopPullUpView, 
				getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width), 
				getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
		
		// An empty background together with outside-touchable and focusable lets a touch outside
		// dismiss the popup.
		mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
		mPopSplitView.setOutsideTouchable(true);
		mPopSplitView.setFocusable(true);
		mPopSplitView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Deselects the split button and hides the dim background that showAsPullUp turned
				// on.
				mLandMenuSplit.setSelected(false);
				MainActivity.instance.hindPopBg();
			}
		});
		
		mLandMenuSplit4 = (ImageView) splitPopPullUpView.findViewById(R.id.livepreview_foursplit_btn);
		mLandMenuSplit4.setOnClickListener(this);
		mLandMenuSplit6 = (ImageView) splitPopPullUpView.findViewById(R.id.livepreview_sixsplit_btn);
		mLandMenuSplit6.setOnClickListener(this);
		mLandMenuSplit9 = (ImageView) splitPopPullUpView.findViewById(R.id.livepreview_ninesplit_btn);
		mLandMenuSplit9.setOnClickListener(this);
		mLandMenuSplit16 = (ImageView) splitPopPullUpView.findViewById(R.id.livepreview_sixteensplit_btn);
		mLandMenuSplit16.setOnClickListener(this);
	}
	
	private void dismissPopWindow(final PopupWindow popupWindow){
		// No-op for null or hidden popups, so callers can dismiss without checking.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	private void onSplitClick(View view) {
		mLandMenuSplit.setSelected(true);
		// The x offset of minus half the popup width centers it over the button; -4 raises it
		// slightly above the menu.
		showAsPullUp(mPopSplitView, view, mBottomMenuView,-mPopSplitView.getWidth()/2 , -4);
	}
	
	/**
	 * Shows the popup with its bottom on the top edge of viewY, horizontally centered on viewX,
	 * then moves the triangle so it points at viewX's center. It also turns on the host activity's
	 * dim background, which the dismiss listener hides.
	 */
	public void showAsPullUp(PopupWindow popupWindow, View viewX, View viewY,
			int xoff, int yoff) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		View v = popupWindow.getContentView().findViewById(R.id.poptriangle);
		int[] poptriangleSize = getImageSize(R.drawable.common_body_poptriangle_bg);
		
		int[] anchorCenter = new int[2];
		int[] locationX = new int[2];
		viewX.getLocationOnScreen(locationX);
		int[] locationY = new int[2];
		viewY.getLocationOnScreen(locationY);
		
		// When the button is scrolled partly off the left edge, the menu scrolls back by that
		// amount and the anchor is computed as if the button started at x 0.
		if(locationX[0] < 0){
			int x = mMenuView.getScrollX();
			mMenuView.smoothScrollTo(locationX[0] + x, 0);
			locationX[0] = 0;
		}
		
		anchorCenter[0] = locationX[0] + viewX.getWidth() / 2;
		anchorCenter[1] = locationY[1];
		popupWindow.showAtLocation(viewX, Gravity.NO_GRAVITY,
				anchorCenter[0] + xoff, anchorCenter[1] - popupWindow.getHeight()
						+ yoff);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)v.getLayoutParams();

		// Triangle offset inside the popup. With a 400 px popup and a 20 px triangle, anchor 100
		// gives 90 (left edge), anchor 1000 on a 1080 px screen gives 400 - 80 - 10 = 310 (right
		// edge), otherwise 190 (centered).
		if(anchorCenter[0] < popupWindow.getWidth() / 2){
			//左边
			param.leftMargin = anchorCenter[0] - poptriangleSize[0] / 2;
		} else if(screenWidth - anchorCenter[0] < popupWindow.getWidth() / 2){
			//右边
			param.leftMargin = popupWindow.getWidth() - (screenWidth - anchorCenter[0])
					- poptriangleSize[0]/2;
		} else{
			//中间
			param.leftMargin = popupWindow.getWidth() / 2 - poptriangleSize[0] / 2;
		}
		v.setLayoutParams(param);
		MainActivity.getInstance().showPopBg();
	}
	
	/**
	 * The icon is always updated, but the window layout, page tips and cell components change only
	 * when the count differs; choosing 4 while already at 4 just closes the popup.
	 */
	private void setSplitMode(int mode) {
		dismissPopWindow(mPopSplitView);
		setSpliteImg(mode);
		
		int preSplite = mPlayWindow.getPageCellNumber();
		if (preSplite != mode) {
			mPlayWindow.setSplitMode(mode);
			setPageTips();
			mPlayBackManager.initWindowComponent(mode, mPlayWindow.getCurrentPage());
		}
	}
	
	private void setSpliteImg(int mode) {
		// Mode 1 leaves the icon unchanged; any value other than 4, 6, 9 or 16 falls back to the
		// 4-window icon.
		if (mode == 1) {
		} else {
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
			
			mLandMenuSplit.setImageResource(resId);
		}
	}
	
	/***************** on ClickListener **************************************************************/
	@InjectClickListener(value = R.id.playback_snapshot_btn)
	private void onSnapClick(View v) {
		// Snapshot goes to the selected window with the mode read in initDate.
		if(mPlayBackManager != null){
			mPlayBackManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
		}
	}
	
	@InjectClickListener(value = R.id.playback_record_btn)
	private void onRecordClick(View v) {
		mPlayBackManager.recordFun();
	}
	
	private void onPlayOrPausClick(View view){
		mPlayBackManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
	}
	
	@InjectClickListener(id2 = R.id.playback_slower_btn, value = R.id.playback_faster_btn)
	private void onSpeedClick(View v){
		// The tag set by the InjectView annotations tells faster from slower; both buttons land
		// here.
		boolean isFaster = ((Integer)v.getTag()) == R.id.playback_faster_btn;
		mPlayBackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), isFaster);
	}
	
	@InjectClickListener(value = R.id.playback_audio_btn)
	private void onAudioClick(View view){
		mPlayBackManager.audioFun(mPlayWindow.getSelectedWindowIndex());
	}
	
	@InjectClickListener(value = R.id.playback_frame_btn)
	private void onFrameClick(View view){
		mPlayBackManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
	}
	
	@InjectClickListener(value = R.id.playback_fish_btn)
	private void onFishEyeClick(View view){
		// Toggles fish-eye mode; true on exit is passed only from this click and from play
		// failures and disconnects.
		if (mPlayBackManager.isFishEyeMode()) {
			mPlayBackManager.exitFishEyeMode(true);
		} else {
			mPlayBackManager.enterFishMode();
		}
	}
	
	private void onCloseAllClick(){
		mPlayBackManager.closeAll();
		// The timeline is cleared as well, since the selected window no longer has a recording.
		clearTimeBar();
	}
	
	private void openDeviceList(){
		// Opened channels go with the request so the device list knows them; "playback_single" is
		// the list type, and the result returns in onActivityResult.
		ArrayList<Integer> openChannelList = mPlayBackManager.getOpenedChannels();
		Intent i = new Intent();
		i.putIntegerArrayListExtra("openChannels", openChannelList);
		i.putExtra("type", "playback_single");
		i.setClass(getActivity(), DeviceListActivity.class);
		startActivityForResult(i, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_REQUEST_CODE);
	}
	
	/**
	 * Shows progress on the selected window, then asks the manager to open the channel there.
	 * Times must match "yyyy-MM-dd HH:mm:ss"; missing ids default to -1, and a recordType of -1
	 * selects the neutral timeline colour.
	 */
	private void openChannel(Bundle data) {
		mPlayBackManager.setIconMode(PlayerManager.WIN_STATES.PROGRESS, mPlayWindow.getSelectedWindowIndex(), "");
		
		int channelId = data.getInt("channelId", -1);
		String startTimeStr = data.getString("startTime");
		String endTimeStr = data.getString("endTime");
		NET_TIME startTime = TimeUtils.String2NetTime(startTimeStr, "yyyy-MM-dd HH:mm:ss");
		NET_TIME endTime = TimeUtils.String2NetTime(endTimeStr, "yyyy-MM-dd HH:mm:ss");
		int recordType = data.getInt("recordType", -1);
		mPlayBackManager.addChannel(mPlayWindow.getSelectedWindowIndex(), channelId, startTime, endTime, recordType);
	}
	
	private void updatePlayBtn(int winIndex) {
		// Only the selected window drives the shared play button; events for other windows leave
		// it alone.
		if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
			int playStatus = mPlayWindow.getPlayerStatus(winIndex);
			// status 0: playing
			if (playStatus == 0) {
				mLandMenuPlay.setImageResource(R.drawable.playback_menu_pause);
			} else {
				mLandMenuPlay.setImageResource(R.drawable.playback_menu_play);
			}
		}
	}
	
	/**
	 * Status comes from the manager callback without a window filter; values outside 0 to 4 leave
	 * the icon as it is.
	 */
	private void updatePlayBtnAsync(int status) {
		switch(status){
		case 0:
			mLandMenuPlay.setImageResource(R.drawable.playback_menu_pause);
			break;
		case 1:
		case 2:	
		case 3:
		case 4:
			mLandMenuPlay.setImageResource(R.drawable.playback_menu_play);
			break;
		}
	}
	
	private void clearTimeBar() {
		if (mSeekBar != null) {
			// Posted so callbacks running on other threads can clear the bar; the play icon is
			// reset with it.
			mHandler.post(new Runnable(){
				@Override
				public void run() {	
					mSeekBar.clear();
					mLandMenuPlay.setImageResource(R.drawable.playback_menu_play);
				}
			});	
		} 
	}
	
	/**
	 * Rebuilds the timeline for one window. It returns early for a non-selected window, a missing
	 * bar, or while the user is dragging, so a drag is not overwritten. Empty cells or cells
	 * without a "winCell" clear the bar; otherwise a posted task rebuilds the clips from the
	 * cell's record files and restores its start date, zoom, position and record-type colour.
	 */
	private void upDateTimeBar(final int windowIndex) {
		if (windowIndex != mPlayWindow.getSelectedWindowIndex()) {
			return;
		}
		
		if(mSeekBar == null){
			return;
		}

		if(mSeekBar.isPressed()){
			return;
		}
		
		if(!mPlayWindow.isCameraExist(windowIndex)){
			// The bar is bound to the empty window so later drags and updates refer to it.
			mSeekBar.setWinIndex(windowIndex);
			clearTimeBar();
			return;
		}
		
		if(mPlayWindow.getFlag(windowIndex, "winCell") == null){
			clearTimeBar();
			return;
		}
		
		final PlaybackWinCell windoWinCell = (PlaybackWinCell)mPlayWindow.getFlag(windowIndex, "winCell");
		if (windoWinCell == null) {
			mSeekBar.setWinIndex(windowIndex);
			clearTimeBar();
			return;
		}
		
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				// Clips are computed from the cell's record files against its start date, the same
				// origin given to the bar below.
				ArrayList<ClipRect> clips = mPlayBackManager
						.getTimeSlices(windoWinCell.getRecordfiles(),
								windoWinCell.getStartDate());
				
				mSeekBar.setWinIndex(windowIndex);
				mSeekBar.setStartDate(windoWinCell.getStartDate());
				mSeekBar.setClipRects(clips);
				mSeekBar.setScale(windoWinCell.getmCurScale());
				mSeekBar.setProgress(windoWinCell.getCurPos());
				mSeekBar.setFillColoe(getSeekBarFillColor(windoWinCell.getRecordType(), mIsPortrait));
			}
		});
	}
	
	/**
	 * Records with type 0, 1 and 2 get fixed colours; -1 (no type given) depends on orientation;
	 * any other value keeps the default gray.
	 */
	private int getSeekBarFillColor(int recordType, boolean isPortrait){
		int colorRes = R.color.colour_video_gray100_n;
		switch(recordType){
		case -1:
			if(isPortrait){
				colorRes = R.color.colour_video_lightgray100_n;
			} else {
				colorRes = R.color.colour_video_gray100_n;
			}
			break;
		case 0:
			colorRes = R.color.colour_video_green100_n;
			break;
		case 1:
			colorRes = R.color.colour_video_red100_n;
			break;
		case 2:
			colorRes = R.color.colour_video_yellow100_n;
			break;
		}
		
		return getResources().getColor(colorRes);
	}
	
	private void setPageTips() {
		if (mPageTips != null) {
			// Pages are 0-based in the window and 1-based in the tips; 16 windows at 4 per page on
			// page index 2 show 3 of 4. A single page hides the tips.
			int currentPage = mPlayWindow.getCurrentPage() + 1;
			int totalPages = mPlayWindow.getPageCount();
			mPageTips.setCurrentTip(totalPages, currentPage);
			if (totalPages == 1) {
				mPageTips.setVisibility(View.GONE);
			} else {
				mPageTips.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/***************** on ClickListener  end**************************************************************/

	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// Repeated taps on the same id within the fast-click window are dropped.
		if(UIUtility.isFastDoubleClick(id)){
			return;
		}
		
		switch (v.getId()) {
			case R.id.playback_split_btn:
				onSplitClick(v);
				break;
			case R.id.livepreview_foursplit_btn:
				setSplitMode(4);
				break;
			case R.id.livepreview_sixsplit_btn:
				setSplitMode(6);
				break;
			case R.id.livepreview_ninesplit_btn:
				setSplitMode(9);
				break;
			case R.id.livepreview_sixteensplit_btn:
				setSplitMode(16);
				break;
			case R.id.playback_snapshot_btn:
				onSnapClick(v);
				break;
			case R.id.playback_record_btn:
				onRecordClick(v);
				break;
			case R.id.playback_slower_btn:
				onSpeedClick(v);
				break;
			case R.id.playback_stop_btn:
				onPlayOrPausClick(v);
				break;
			case R.id.playback_faster_btn:
				onSpeedClick(v);
				break;
			case R.id.playback_frame_btn:
				onFrameClick(v);
				break;
			case R.id.playback_audio_btn:
				onAudioClick(v);
				break;
			case R.id.playback_fish_btn:
				onFishEyeClick(v);
				break;
			case R.id.playback_closeall_btn:
				onCloseAllClick();
				break;
		}
	}

	@Override
	public void onControlClick(int nWinIndex, IWindowListener.ControlType type) {

		// Open shows the device list only in grid mode and only if none is already showing; Replay
		// toggles play or pause for the selected window, not nWinIndex.
		if(type == IWindowListener.ControlType.Control_Open){
		    if(!mIsPushEvent && !mIsShowDeviceList){
		        mIsShowDeviceList = true;
		        openDeviceList();
		    }
		}else if (type == IWindowListener.ControlType.Control_Reflash) {
			mPlayWindow.playAsync(nWinIndex);
		} else if(type == IWindowListener.ControlType.Control_Replay){
			onPlayOrPausClick(mLandMenuPlay);
		}
	}

	@Override
	public void onEZooming(int nWinIndex, float nValue) {
		if (mPlayBackManager != null){
			// The EPTZ toolbar icon flashes while the window is zoomed in and stops at scale 1 or
			// below.
			if (nValue <= 1.0f){
				mPlayWindow.stopToolbarBtnFlash(
						nWinIndex,
						mPlayBackManager
								.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ),
						IWindowComponent.FlashMode.Normal);
			} else {
				mPlayWindow.startToolbarBtnFlash(
						nWinIndex,
						mPlayBackManager
								.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ),
						IWindowComponent.FlashMode.Normal);
			}
		}
	}


	@Override
	public void onMoveWindowBegin(int winIndex) {
		if(!mIsPushEvent){
			// The delete bar appears over the top of the window only when the dragged cell has a
			// camera or a pending record query.
			if (mPlayWindow.isCameraExist(winIndex)
					|| mPlayBackManager.isQueryRecord(winIndex)) {
				mPopDeleteView.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
			}
		}
		
	}

	/**
	 * Closes the window only when the drag ended over the selected drop zone, and returns true in
	 * that case; every path dismisses the popup.
	 */
	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		boolean isClose = false;
		if(mPlayBackManager == null || getActivity().isFinishing()){
			dismissPopWindow(mPopDeleteView);
			return isClose;
		}
		
		if (!mPlayWindow.isCameraExist(winIndex)
				&& !mPlayBackManager.isQueryRecord(winIndex)) {
			dismissPopWindow(mPopDeleteView);
		} else if (mPopDeleteView != null && mPopDeleteView.getContentView().isSelected()) {
			dismissPopWindow(mPopDeleteView);
			mPlayBackManager.closeWindow(winIndex,"");
			isClose = true;
		} else {
			dismissPopWindow(mPopDeleteView);
		}
		return isClose;
	}


	@Override
	public void onMovingWindow(int winIndex, float x, float y) {
		int[] location = new int[2];
		mPlayWindow.getLocationOnScreen(location);
		
		// The drop zone is the band from the window's top edge down to the popup's height.
		if(y <= location[1] + mPopDeleteView.getContentView().getHeight()){
			mPopDeleteView.getContentView().setSelected(true);
		}else{
			mPopDeleteView.getContentView().setSelected(false);
		}
	}

	@Override
	public boolean onWindowDBClick(int nWinIndex, int param) {
		// A zoomed window resets to identity and consumes the double-click; otherwise it is
		// consumed only in push mode.
		if(mPlayWindow.getScale(nWinIndex) > 1.0f){
			mPlayWindow.setIdentity(nWinIndex);
			mPlayWindow.stopToolbarBtnFlash(
					nWinIndex, 
					mPlayBackManager
							.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), 
					IWindowComponent.FlashMode.Normal);
			
			return true;
		}
		
		return mIsPushEvent ? true : false;
	}

	@Override
	public boolean onWindowLongPressed(int winIndex) {
		// Long press is consumed only in push mode.
		return mIsPushEvent ? true : false;
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		if(newWinIndex == oldWinIndex){
			return;
		}
		
		// Clears a leftover pressed state, so upDateTimeBar does not skip the new window.
		mSeekBar.setPressed(false);
		
		if(!mPlayWindow.isCameraExist(newWinIndex)){
			mSeekBar.setWinIndex(newWinIndex);
			clearTimeBar();
		} else{
			// A recording window gets a locked timeline; the handler messages 106 and 107 lock and
			// unlock it when recording starts and stops.
			if(mPlayWindow.isRecording(mPlayWindow.getSelectedWindowIndex())){
				mSeekBar.setCanTouch(false);
			} else{
				mSeekBar.setCanTouch(true);
			}
			
			upDateTimeBar(newWinIndex);
		}

		// Audio and the play icon follow the newly selected window.
		mPlayBackManager.openAudio(newWinIndex);
		updatePlayBtn(newWinIndex);
	}

	@Override
	public boolean onEvent(IWindowListener.EventType eventCode, String param1, String parem2) {
		// Only removal of all cameras is acted on, by refreshing the page tips; false is returned
		// for every event.
		if (eventCode == IWindowListener.EventType.Event_Remove_All_Camera) {
			setPageTips();
		}

		return false;
	}

	@Override
	public void onPageChange(int newPage, int prePage, int type) {
	    
	    // Snapshots are stopped only on a real page change.
	    if (newPage != prePage) {
	        mPlayBackManager.stopSnapShoting();
	    }
	    
		setPageTips();
		
		// fish EyeMode control
		if (!mPlayWindow.isWindowMaximized()) {
			// Fish-eye mode is kept only while a single window is maximized.
			mPlayBackManager.exitFishEyeMode(false);
		}
		
		mPlayBackManager.initWindowComponent(mPlayWindow.getPageCellNumber(), newPage);
		// Walks the cells of the new page, updating the play icon for the selected one and showing
		// progress on cells still querying records.
		int startPosition = newPage * mPlayWindow.getPageCellNumber();
		for(int i = startPosition; i < (mPlayWindow.getPageCellNumber() + startPosition); i++){	
			int  index = mPlayWindow.getWinIndex(i);
			if(index == mPlayWindow.getSelectedWindowIndex()){
				updatePlayBtn(index);
			}
			
			if(mPlayBackManager.isQueryRecord(index)){
				mPlayBackManager.setIconMode(PlayerManager.WIN_STATES.PROGRESS, index, "");
			}
		}
	}


	@Override
	public void onStopZoom(DateSeekBar seekBar, float curScale) {
		int index = mPlayWindow.getSelectedWindowIndex();
		if(mPlayWindow.isCameraExist(index)){
			PlaybackWinCell cell = (PlaybackWinCell)mPlayWindow.getFlag(index, "winCell");
			if(cell != null){
				// The zoom is kept in the cell, so upDateTimeBar restores it when the window is
				// selected again.
				cell.setmCurScale(curScale);
			}
		}
	}


	@Override
	public void handleMessege(Message msg) {
		// Messages that arrive while the fragment is hidden are dropped.
		if(!isVisible()){
			return;
		}
	
		Bundle bundle = msg.getData();
		// Every message carries its window index under "num".
		final int winIndex = msg.getData().getInt("num");
		String textName = msg.getData().getString("textName");
		try {
			switch (msg.what) {
			case PlayerManager.MSG_PLAY_SUCCUSS:
				mPlayBackManager.playSuccess(winIndex, textName);
				upDateTimeBar(winIndex);
				updatePlayBtn(winIndex);
				break;
			case PlayerManager.MSG_PLAY_FAIL: {
				mPlayBackManager.exitFishEyeMode(true);
				
				mPlayBackManager.playFaild(winIndex, textName);
				mPlayBackManager.upDateSpeedIcon(winIndex, mPlayBackManager
						.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.SPEED), 1.0f);
				mPlayWindow.stopToolbarBtnFlash(winIndex, mPlayBackManager
						.getToolBarImageIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ),
						IWindowComponent.FlashMode.Normal);
				updatePlayBtn(winIndex);
				break;
			}
			case PlayerManager.MSG_PLAY_FINISH:
				upDateTimeBar(winIndex);
				updatePlayBtn(winIndex);
				break;
			// Posted by onRecordResult: failure shows the error text, success locks the timeline
			// if the window is selected.
			case 106:{
				boolean result = bundle.getBoolean("result",false);
				if (!result) {
					showToast(msg.getData().getString("errorString"));
				} else {
					if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
						mSeekBar.setCanTouch(false);
					}
				}
				break;
			}
			// Posted from onRecordStop: shows the finish or storage-full text and unlocks the
			// timeline for the selected window.
			case 107:
				showToast(textName);
				if(winIndex == mPlayWindow.getSelectedWindowIndex()){
					mSeekBar.setCanTouch(true);
				}
				break;
			case 108:
				upDateTimeBar(winIndex);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onProgressChanged(DateSeekBar seekBar, float startXPosition,
			float currentXPosition) {		
	}

	@Override
	public void onStartTrackingTouch(DateSeekBar seekBar, float startXPosition,
			float currentXPosition) {		
	}

	@Override
	public void onStopTrackingTouch(DateSeekBar seekBar, long seekTime,
			int winIndex) {
		if(mPlayWindow.isCameraExist(winIndex)){
			PlaybackWinCell cell = (PlaybackWinCell)mPlayWindow.getFlag(winIndex, "winCell");
			if(cell != null){
				// The manager maps the dragged time to a seek position; -1 snaps the bar back to
				// the cell's current position instead of seeking.
				long pose = mPlayBackManager.getSeekTime(seekTime, cell);
				if(pose == -1){
					seekBar.setProgress(cell.getCurPos());
				} else{
					mPlayBackManager.seek(winIndex, pose);
				}
			}
		}
	}

	@Override
	public void onSnapResult(boolean ifCapture, String fileName) {
		if (ifCapture) {
			// Sets a flag on the picture list so it reloads after a successful snapshot.
			LocalFilePicFragment.mIsNeedRefresh = true;
		}
	}


	@Override
	public void onRecordResult(int nWinIndex, boolean bResult, String errorString) {
		Bundle bundle = new Bundle();
		bundle.putInt("num", nWinIndex);
		bundle.putBoolean("result", bResult);
		bundle.putSerializable("errorString", errorString);
		// The result goes through the handler as message 106; a successful recording also starts a
		// query for local video files.
		postMessage(106, bundle);
		
		if (bResult) {
			QueryFilesTask task = new QueryFilesTask(
					LocalFileManager.get(getActivity()), "video", null);
			task.execute(new Integer[0]);
		}
	}


	@Override
	public void onAudioChange(boolean isOpen) {		
		mLandMenuSound.setSelected(isOpen);
	}


	@Override
	public void onRecordStop(int windowIndex, int reason) {
		
		String str = getString(R.string.pb_record_finish);
		// Reason 0 means a normal finish; any other value shows the storage-full text.
		if (reason == 0) {
			str = getString(R.string.pb_record_finish);
		} else {
			str = getString(R.string.common_msg_sdcard_full);
		}
		postHandle(windowIndex,str,107);
	}


	@Override
	public void onDisConnect(final String devIp, int devPort, final int deviceId) {
		// Runs on the UI thread and walks only the current page, stopping each window whose
		// camera's deviceID, parsed as an int, matches; windows whose device or channel is not
		// found are left running.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
				for(int i = startPosition; i < (mPlayWindow.getPageCellNumber() + startPosition); i++){	
					int  index = mPlayWindow.getWinIndex(i);		
					DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
					if(camera == null){
						continue;
					}
					
					if(deviceId != Integer.parseInt(camera.loginParam.deviceID)){
						continue;
					}
					
					Device device = DeviceManager.instance().getDeviceByID(deviceId);
					if(device == null){
						continue;
					}
					
					Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, camera.channel);
					if(channel == null){
						continue;
					}
					
					// Window text reads "disconnected - device name - channel name".
					String message = getActivity().getString(R.string.dev_state_disconnected)
							+" - "+ device.getDeviceName()+" - "+ channel.getName();
					mPlayBackManager.stopWindow(index, message);
					mPlayBackManager.exitFishEyeMode(true);
				}
			}
		});
	}
	

	@Override
	public void notifyFishBtn(boolean isShow) {
		mLandMenuFish.setSelected(isShow);
	}


	@Override
	public void onQueryReordFaild(int index, int errorcode) {
		
		// The window is closed with the error text for the code; push mode also resets its icon to
		// NONE.
		mPlayBackManager.closeWindow(index, ErrorHelper.getError(errorcode, getActivity()));
		if(mIsPushEvent){
			mPlayBackManager.setIconMode(PlayerManager.WIN_STATES.NONE, index, null);
		}
	}

	@Override
	public void onPlayStatusChanged(int playerIndex, int playerSate) {
		updatePlayBtnAsync(playerSate);	
	}
	
	
	@Override
	public void onClearTimeBar(int windowIndex) {
		// -1 clears the bar whatever window is selected.
		if(windowIndex == -1 || windowIndex == mPlayWindow.getSelectedWindowIndex()){
			clearTimeBar();
		}
	}
	
	@Override
	public void onPlayerTime(final int windowIndex, Time time) {
		// Progress is taken from the cell's current position, not from the time argument; drags
		// and non-selected windows are skipped.
		if(mSeekBar.isPressed()){
			return;
		}
		
		if(windowIndex != mPlayWindow.getSelectedWindowIndex()){
			return;
		}
		
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				
				
				PlaybackWinCell cell = (PlaybackWinCell)mPlayWindow.getFlag(windowIndex, "winCell");
				if(cell != null){
					mSeekBar.setProgress(cell.getCurPos());
				}
			}
			
		});
		
	}

	@Override
	public boolean onBackPressed() {
		// Returns false in every case.
		return false;
	}
	
	/**
	 * Guarded by mPlayWindow, so nothing runs if no view was ever built. Callbacks and the window
	 * listener are detached before closeAll, so closing does not call back into this fragment.
	 * Pending handler tasks are removed so posted runnables do not touch the released views.
	 */
	public void exit() {
		if(mPlayWindow != null){
			LogHelper.d("playback", mPlayBackManager.toString() + " :onDestroy", null);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mPlayBackManager.setCallBack(null);
			mPlayWindow.setWindowListener(null);
			
			mPlayBackManager.closeAll();
			mPlayBackManager.unInit();
			instance = null;
			DBHelper.instance().close();
			setOnBackKeyLister(null);
			
			mHandler.removeCallbacksAndMessages(null);
			System.gc();
		}
	}
}

/*
 * Shows a live preview of one channel under a square grid overlay where the user marks motion
 * detection cells, then writes the marked grid back into the motion config. onCreateView reads the
 * config and channel from the arguments, builds the views, and starts playback, in that order. The
 * back button takes the grid from the area view, stores it through MotionDetectManager, passes the
 * updated config to the fragment that opened this one, and pops the back stack. Playback stops in
 * onStop and restarts on each later onStart, and the preview manager is closed and released in
 * onDestroy.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomHScrollView;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomScrollView;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.playcontrol.PlayerManager;
import com.mm.buss.preview.LivePreviewManager;
import com.mm.buss.preview.PreviewCallback;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.uc.PlayWindow;

public class DetectAreaFragment extends BasePlayerFragment implements PreviewCallback{
	
	/**
	 * Message code for a stream that has started playing; unlike the other codes handled here, it
	 * carries the window index in arg1 rather than in the data bundle.
	 */
	private final static int STREAM_PLAYED = 1001;
	private final static int BASECOUNT = 1000;
	
	private FrameLayout mWindowLayout;
	private PlayWindow mPlayWindow;
	private CustomScrollView mVScrollView;
	private CustomHScrollView mHScrollView;
	
	private  MotionAreaView mAreaView;
	
	private int mMotionWidth;
	private int mMotionHeight;
	
	private CFG_MOTION_INFO mMotionInfo;
	/**
	 * Working copy of the detection grid, rows by columns, filled from the config in initData and
	 * replaced by the area view's grid when the user goes back.
	 */
	private byte[][] mMotionRegion;
	private LivePreviewManager mPreviewManager; 
	private int mChannelId;
	/**
	 * Fragment that opened this one; it receives the edited config only if it is a
	 * MotionDetectConfigFragment.
	 */
	private Fragment mFragment;
	/**
	 * Stays true until the first onStart, which is skipped because onCreateView already starts
	 * playback.
	 */
	private boolean mIsFirst = true;
	/**
	 * Callers must also set arguments holding the serializable config under "motionDetect" and the
	 * channel id under "channelId" before the view is created, since initData reads both through
	 * getArguments.
	 */
	public static DetectAreaFragment getInstance(Fragment fragment) {
		DetectAreaFragment frg = new DetectAreaFragment();
		frg.mFragment = fragment;
		return frg;
	}
	
	
	private ImageView mEditView;
	private ImageView mDeleteView;
	private ImageView mDragView;
	
	@Override
	public void handleMessege(Message msg) {
		// Messages can still arrive after the fragment has left its activity; handling them then
		// would give the toast a null activity.
		if (isDetached() || getActivity() == null) {
			return;
		}
		int winIndex = msg.getData().getInt("num");
		String textName = msg.getData().getString("textName");
		switch (msg.what) {
		case PlayerManager.MSG_PLAY_SUCCUSS:
			mPreviewManager.playSuccess(winIndex, textName);
			break;
		case PlayerManager.MSG_PLAY_FAIL:
			mPreviewManager.playFaild(winIndex, textName);
			UIUtility.showToast(getActivity(), textName);
			break;
		case STREAM_PLAYED:
			winIndex = msg.arg1;
			mPreviewManager.setIconMode(PlayerManager.WIN_STATES.PLAYING, winIndex, null);
			break;
		// Code 123 is handled the same way as a play failure: the window is marked failed and the
		// message text is shown as a toast.
		case 123:
			mPreviewManager.playFaild(winIndex, textName);
			UIUtility.showToast(getActivity(), textName);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run before initUIView because the view sizes and the grid come from the
		// fields it fills, and startPlay needs the play window that initUIView sets up.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initData();
		initUIView(view);
		startPlay();
		return view;
		
	}
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detect_area, container, false);
		return view;
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		if (mIsFirst) {
			mIsFirst = false;
		} else {
			// Playback was stopped in onStop, so each later start replays the current page; the
			// replay is queued on mHandler rather than run inside onStart.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayWindow.playCurPageAsync();					
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mPlayWindow != null) {
			mPlayWindow.stopCurPageAsync();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Open streams are closed before the preview manager itself is released.
		mPreviewManager.closeAll();
		mPreviewManager.unInit();
	}


	private void initData() {
		//接受移动侦测对象
		mMotionInfo = (CFG_MOTION_INFO) getArguments().getSerializable("motionDetect");
		
		//获取当前屏幕宽高
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		//布局比例为1:1
		mMotionWidth = ((MainActivity) getActivity()).getRightWidth();
		// Both sides use the right pane width, so the preview and the grid are square.
		mMotionHeight = ((MainActivity) getActivity()).getRightWidth();
		
		
		// With abDetectRegion set, the grid size and cells come from the first stuRegion entry;
		// otherwise they come from the top-level nMotionRow, nMotionCol and byRegion. Only rows by
		// columns cells are copied, so a config of 18 rows and 22 columns gives an 18 by 22 array
		// even when the source arrays are larger.
		if (mMotionInfo.abDetectRegion) {
			mMotionRegion = new byte[mMotionInfo.stuRegion[0].nMotionRow][mMotionInfo.stuRegion[0].nMotionCol];
			for (int i = 0; i < mMotionRegion.length; i++) {
				for (int j = 0; j < mMotionRegion[i].length; j++) {
					mMotionRegion[i][j] = mMotionInfo.stuRegion[0].byRegion[i][j];
				}
			}
		} else {
			mMotionRegion = new byte[mMotionInfo.nMotionRow][mMotionInfo.nMotionCol];
			for (int i = 0; i < mMotionRegion.length; i++) {
				for (int j = 0; j < mMotionRegion[i].length; j++) {
					mMotionRegion[i][j] = mMotionInfo.byRegion[i][j];
				}
			}
		}
		mPreviewManager = new LivePreviewManager(getActivity());
		// Defaults to -1 when the argument is absent; startPlay then looks up that id.
		mChannelId = getArguments().getInt("channelId", -1);
		
		mPreviewManager.setCallBack(this);
	}


	private void initUIView(View view) {
		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(R.string.remote_region);
		ImageView backView = (ImageView) view.findViewById(R.id.title_left_image);
		backView.setBackgroundResource(R.drawable.title_btn_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The area view's grid replaces the working copy, and setRegion copies it into the
				// config padded to 32 by 32. The same config object is then handed to the opener
				// before this fragment is popped.
				mMotionRegion = mAreaView.getAreas();
				MotionDetectManager.instance().setRegion(mMotionInfo, mMotionRegion);
				if (mFragment != null && mFragment instanceof MotionDetectConfigFragment) {
					((MotionDetectConfigFragment)mFragment).setOpenDetectAreaActivityResult(mMotionInfo);
				}
				FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
			}
		});
		
		mVScrollView = (CustomScrollView) view.findViewById(R.id.motion_vScroll);
		mHScrollView = (CustomHScrollView) view.findViewById(R.id.motion_hScroll);
		// The scroll views, the window parent, the play window and the area view are all given the
		// same square size.
		mVScrollView.setLayoutParams(new RelativeLayout.LayoutParams(mMotionWidth, mMotionHeight));
		mHScrollView.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
		
		mWindowLayout = (FrameLayout) view.findViewById(R.id.motion_window_parent);
		FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight);
		mWindowLayout.setLayoutParams(paras);
		
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		mPlayWindow.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
		mPlayWindow.init(1, 1, 0);
		mPlayWindow.setWindowListener(this);
		// The preview manager is given this window to play into and the handler that receives its
		// messages.
		mPreviewManager.setPlayWindow(mPlayWindow);
		mPreviewManager.setHandler(mHandler);

		mAreaView = (MotionAreaView) view.findViewById(R.id.motion_areaView);
		mAreaView.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
		mAreaView.setScrollView(mVScrollView, mHScrollView);
		mAreaView.setPlayView(mPlayWindow);
		// The grid size is taken from the working copy, which must have at least one row because
		// the column count is read from row 0.
		mAreaView.setRowAndCol(mMotionRegion.length, mMotionRegion[0].length);
		mAreaView.setAreas(mMotionRegion);
		
		//编辑方式，默认状态
		mEditView = (ImageView) view.findViewById(R.id.motion_edit);
		// Edit mode (0) is the starting mode, so its button begins selected.
		mEditView.setSelected(true);
		mEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//编辑状态
				mAreaView.setMode(0);
				
				mDeleteView.setSelected(false);
				mEditView.setSelected(true);
				mDragView.setSelected(false);
				
				// Scrolling is enabled only in drag mode (2); edit (0) and delete (1) both turn it
				// off for both scroll views.
				mVScrollView.setScrollEnable(false);
				mHScrollView.setScrollEnable(false);
			}
		});
		
		//删除
		mDeleteView = (ImageView) view.findViewById(R.id.motion_delete);
		mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除状态
				mAreaView.setMode(1);
				
				mDeleteView.setSelected(true);
				mEditView.setSelected(false);
				mDragView.setSelected(false);

				mVScrollView.setScrollEnable(false);
				mHScrollView.setScrollEnable(false);
			}
		});
		
		//拖动方式
		mDragView = (ImageView) view.findViewById(R.id.motion_drag);
		mDragView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拖动状态
				mAreaView.setMode(2);
				
				mDeleteView.setSelected(false);
				mEditView.setSelected(false);
				mDragView.setSelected(true);

				mVScrollView.setScrollEnable(true);
				mHScrollView.setScrollEnable(true);
			}
		});				
	}
	private void startPlay() {
		// When the channel id is not found, only a toast is shown and nothing plays; otherwise the
		// channel plays in the currently selected window.
		Channel channel = ChannelManager.instance().getChannelByID(mChannelId);
		if (channel == null) {
			UIUtility.showToast(getActivity(), R.string.push_chn_not_exist);
		} else {
			mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), mChannelId);
		}
	}
	
	/**
	 * From here to the end of the class, the callbacks have empty bodies except onReflash, which
	 * replays the given window when the play window exists.
	 */
	@Override
	public void onChangeMenuState(boolean isPlayBack, int winIndex) {
		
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

	@Override
	public void onMemoryBtnChange(boolean isOpenAll) {
		
	}

	@Override
	public void onOpenDeviceList(int winIndex) {
		
	}

	@Override
	public void onReflash(int winIndex) {
		if (mPlayWindow != null) {
			mPlayWindow.playAsync(winIndex);		
		}
	}

	@Override
	public void onSnapResult(boolean result, String errorString) {
		
	}

	@Override
	public void onError(int code, Bundle bundle) {
		
	}

	@Override
	public void onError(int code) {
		
	}

	@Override
	public void onRecordResult(int winIndex, boolean result,
			String errorString) {
		
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		
	}

	@Override
	public void onAudioChange(boolean enable) {
		
	}

	@Override
	public void notifyFishBtn(boolean enable) {
		
	}

	@Override
	public void onPageChange(int newPage, int prePage, int type) {
		
	}

	@Override
	public void onBeforPlay(int split, boolean isViewMode) {
		
	}

	@Override
	public void onAfterPlay(boolean isViewMode) {
		
	}

	@Override
	public void onRecordStop(int winIndex, int error) {
		
	}

	@Override
	public void onDisConnect(String devIp, int devPort, int deviceId) {
		
	}

	@Override
	public void onCloseAll() {
		
	}

	@Override
	public void onChangeSplit(final int split) {
		
	}

}

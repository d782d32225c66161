/*
 * Shows the live preview of one door station in play window 0 and handles door calls pushed to the
 * app: ringing, answering, hanging up and two-way talk. It also handles unlocking, snapshots,
 * recording and switching the stream type. DoorPreviewManager does the stream, talk and unlock
 * work and reports back through the DoorPreviewCallback methods here, while TalkModule reports
 * talk start and stop results and QueryStateTask reports whether the device can open more than one
 * lock. State shared between these paths includes mTalking, mIsVTOPushEvent, mCallID, mDevice and
 * the ring timer (mTimer with mIndex). onCreate must build the manager before onCreateView hands
 * it the inflated root and wires the views, and onViewCreated then reads the launch arguments.
 */
package com.mm.android.direct.gdmsspad.door;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorDeviceListActivity;
import com.mm.android.direct.gdmsspad.list.ListViewWidget;
import com.mm.android.direct.gdmsspad.list.ListViewWidget.OnAddDeviceListener;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.buss.querystate.QueryStateTask;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.MessageEvent;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.MusicTool;
import com.mm.logic.utility.SDCardUtil;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorPreviewFragment extends BaseFragment implements ILoginStateChangeListener, DoorPreviewCallback,
		TalkModule.TalkCallBack, QueryStateTask.OnQueryStateResultListener {

	/**
	 * Message code that Task posts once its counter passes 30, and the handler answers it by
	 * hanging up. With a 1000 ms period starting at 0, mIndex reaches 31 on the 32nd tick, so the
	 * ringing call ends after about 31 seconds.
	 */
	private static final int PLAYMUSICTIME = 4;

	/**
	 * Thumbnail folder under the snapshot folder on the SD card, which onCreate passes to the
	 * manager.
	 */
	private static final String PICTUREPATH = SDCardUtil.getSDCardPath() + "/snapshot/";
	private static final String CHNPICTURE_THM = PICTUREPATH + ".chnthumb/";

	private ImageView mTitleLeft;
	private ImageView mTitleRight;
	private TextView mTitleContent;
	private RelativeLayout mTitleHint;
	private TextView mDeviceName;
	private ImageView mRecordIcon;
	private ImageView mCloseDevice;

	private View mTitle;
	private View mListViewLy;
	private ListViewWidget mListView;

	private PopupWindow mDeleteWindow;
	private PopupWindow mOpenLockView;

	private View mRootView;
	private PlayWindow mPlayWindow;
	private DoorPreviewManager mPreviewMananger;

	private RelativeLayout mControlPanel;
	private LinearLayout mPortraitButtomPanel;

	private ImageView mSound;
	private ImageView mStartTalk;
	private ImageView mOneOpenLockBtn;
	private ImageView mStream;

	private TextView mUnlockNum;

	/**
	 * Passed with mCallID to every startTalkToVTO and stopTalkToVTO call. It is set from the
	 * "NoAnswerCall" argument on answer, and reset to false after a stop result or a failed start.
	 */
	boolean mIsVTOPushEvent = false;
	/**
	 * Written only inside setTalkState's UI-thread runnable and read through isTalking().
	 */
	boolean mTalking = false;
	boolean mIsTitleHintShow = true;

	/**
	 * Static handle to the live fragment, set in onCreate and cleared in onDestroy only if it
	 * still points at this object.
	 */
	public static DoorPreviewFragment instance = null;

	/**
	 * Lets onStart skip the replay on the very first start, when onViewCreated starts playback
	 * itself.
	 */
	private boolean mIsFirst = true;

	/**
	 * Device whose talk started successfully, or -1. disconnect compares against it to decide
	 * whether the talk must be stopped.
	 */
	private int mTalkDeviceID = -1;

	/**
	 * When true, dragging a play window does not show the delete bar.
	 */
	private boolean mIsAlarmBox;

	/**
	 * Door device of the pushed call. The answer and hang-up paths dereference it, so it must be
	 * set before either runs.
	 */
	private DoorDevice mDevice;

	/**
	 * Device last passed to playWithDeviceID, possibly null. onRecord uses its login handle to ask
	 * for a key frame.
	 */
	private DoorDevice mLastDevice;

	private ImageView mAnswerBtn;
	private ImageView mHangBtn;
	/**
	 * Seconds counted by Task while ringing, reset to 0 whenever the timer is cancelled.
	 */
	private int mIndex = 0;
	/**
	 * True while the ringing panel waits for an answer. onMessageEvent only ends a call while this
	 * is set.
	 */
	private boolean mIsDoAnswer = false;
	private TimerTask mTimerTask;

	private RelativeLayout mAnswerPanel;
	private String mCallID;

	/**
	 * Ring tone player built in initCallData. It is stopped but not cleared by stopCallMusic.
	 */
	private MusicTool mMusicTool;

	private Timer mTimer;

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		super.onMessageEvent(messageEvent);
		// The event message carries the uid of the door station whose call state changed.
		String uid = messageEvent.getmMessage();
		LogHelper.i("nxw_type", "receiver uid:" + uid, null);
		// The call is ended only while this fragment is still ringing (mIsDoAnswer) and that VTO
		// is not marked as answered (a uid with no entry counts as not answered).
		if (!Boolean.TRUE.equals(MyApplication.getInstance().getRealAnsweredVTO().get(uid)) && mIsDoAnswer) {
			LogHelper.i("nxw_type", "receiver uid and close", null);
			// After hanging up, a running talk is ended too. Since mTalking is true here, onTalk
			// takes its stop branch once the audio permission is granted.
			onHangUpClick();
			if (isTalking()) {
				onTalk(null);
			}
		}
	}

	@Override
    public void handleMessege(Message msg) {
        if (isVisible()) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:
                    hideListView();
                    if (bundle != null) {
                        int channelId = bundle.getInt("channelId");
                        Device d = DeviceManager.instance().getDeviceByChannelID(channelId);
                        if (d != null) {
                            playWithDeviceID(d.getId());
                        }
                    }
                    break;
            }
        }
    }

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null because the view is built in onCreateView instead.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so it already exists when onCreateView calls initManager.
		mPreviewMananger = new DoorPreviewManager(getActivity());
		mPreviewMananger.setThumbCapturePath(CHNPICTURE_THM);

		instance = this;

		// Keeps the screen on for as long as the hosting window is shown.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Static flag on PlayWindow, set before the layout that holds the play window is inflated.
		PlayWindow.isDoorMode = true;
		mRootView = inflater.inflate(R.layout.door_previewfragment, container, false);
		mPreviewMananger.initManager(this, mRootView, this);
		initUI(mRootView);
		// Must run after initUI, because it uses mStartTalk, which initPortraitBarPanel assigns.
		layoutUI();
		return mRootView;
	}

	/**
	 * Reads the launch arguments: "gIds" for a quick preview, "type" marking a push, and "msg" as
	 * the message key. "status_background" says the app was in the background, and "source" equal
	 * to 11 answers at once. A device whose sound-only value is 0 enters video call mode and is
	 * played. Any other device only has its lock state queried, and then either starts talking
	 * straight away (background) or hides the cell icon.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(getArguments() != null){
			checkFastPreview(getArguments());

			boolean isPush = getArguments().getBoolean("type", false);//push传过来的消息
			if(isPush){
				String msg = getArguments().getString("msg");
				if(msg!=null){
					DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
					mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);
					if(mDevice!=null){
						mCallID = bean.mCallID;
						System.out.println("mCallID------------------" + mCallID);
						boolean isBackground = getArguments().getBoolean("status_background",false);
						if(mDevice.getSoundOnly()==0){
							mPreviewMananger.setDoorCallMode(true,bean.mDeviceId);
							LogHelper.i("nxw_door_play", "onViewCreated", null);
                            playWithDeviceID(bean.mDeviceId);
                        }else{
							QueryStateTask task = new QueryStateTask(mDevice,this);

							// Runs on its own cached thread pool, whereas playWithDeviceID uses
							// execute().
							task.executeOnExecutor(Executors.newCachedThreadPool());
							if(isBackground){
								LogHelper.i("door_nxw_", " isback", null);
								// Cleared so that this talk starts with false and null rather than
								// the pushed call id.
								mIsVTOPushEvent = false;
								mCallID = null;
								showProgressDialog(R.string.common_msg_wait, false);
								mPreviewMananger.startTalkToVTO(mDevice,mIsVTOPushEvent, mCallID);
							}else{
								mPreviewMananger.hideAllCellIcon(0);
							}
						}
                        // Answering comes last because onAnswerClick dereferences mDevice, which
                        // is set above.
                        if(getArguments().getInt("source", 0) == 11){//answer
                            LogHelper.i("nxw_door", " answer", null);
                            onAnswerClick();
                        }
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releases the stream, the manager's parent link, the audio and the manager itself. It
		// then detaches the login listener attached in initControl, stops the ring timer and tone,
		// and closes the unlock popup.
		mPreviewMananger.closeDevice();
		mPreviewMananger.setParent(null);
		mPreviewMananger.stopAudio();
		mPreviewMananger.unInitManager();

		LoginModule.instance().detachLoginStateChangeListener(this);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mIndex = 0;
		}
		stopCallMusic();

		dismissPopWindow(mOpenLockView);

		// A newer fragment may already have replaced the static handle, and this check leaves it
		// in place.
		if (instance == this) {
			instance = null;
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * "gIds" may hold either a device id as an int or a list of channel ids. Bundle.getInt returns
	 * the -1 default when the key is missing or holds another type, and in that case the list form
	 * is tried. Only the list's first channel is used, so the list is expected to be non-empty.
	 */
	private void checkFastPreview(Bundle extras) {
		int deviceId = extras.getInt("gIds", -1);
		if (deviceId != -1) {
			playWithDeviceID(deviceId);
		} else {
			List<Integer> gIds = extras.getIntegerArrayList("gIds");
			if (gIds != null) {
				Device d = DeviceManager.instance().getDeviceByChannelID(gIds.get(0));
				if (d != null) {
					playWithDeviceID(d.getId());
				}
			}
		}
	}

	/**
	 * Enters the ringing state: it hides the controls, restarts the tone and timer, and loads the
	 * call data again from the activity intent. It marks the message unread and shows the answer
	 * panel. A 1 s fixed-rate Task then counts toward the automatic hang-up, and the tone starts
	 * 200 ms later. The delayed runnable reads mMusicTool when it runs, which is the instance
	 * initCallData just created.
	 */
	private void doAnswer() {
		mIsDoAnswer = true;
		onHideFloatPanel();
		if (mDevice != null) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mIndex = 0;
			}
			if (mMusicTool != null) {
				mMusicTool.stopSound(0);
				mMusicTool = null;
			}

			initCallData();

			setMessageNoCall();

			setAnswerLayout();

			mTimer = new Timer();
			mTimerTask = new Task();
			mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMusicTool.playSound(0, 14);
				}
			}, 200);
		}
	}

	/**
	 * Stops the tone on a separate thread. The thread reads the field when it runs, and the field
	 * itself is left set.
	 */
	private void stopCallMusic() {
		if (mMusicTool != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mMusicTool.stopSound(0);
				}
			}).start();
		}
	}

	/**
	 * Uses the activity intent rather than the fragment arguments. The key is the text before the
	 * first "::", so "abc::def" gives "abc", and a message without "::" is used whole.
	 */
	private void setMessageNoCall() {
		boolean isPush = getActivity().getIntent().getBooleanExtra("type", false);
		String mMsg = getActivity().getIntent().getStringExtra("msg");
		if (isPush && mMsg != null) {
			String[] strs = mMsg.split("::");
			String key = strs[0];
			DoorMessageManager.instance().unreadMessageByKey(getActivity(), key);
		}
	}

	/**
	 * Mirrors setMessageNoCall, but marks the message as read after an answer.
	 */
	private void setMessageCalled() {
		boolean isPush = getActivity().getIntent().getBooleanExtra("type", false);
		String mMsg = getActivity().getIntent().getStringExtra("msg");
		if (isPush && mMsg != null) {
			String[] strs = mMsg.split("::");
			String key = strs[0];
			DoorMessageManager.instance().readMessageByKey(getActivity(), key);
		}
	}

	/**
	 * Without a "msg" extra, mDevice becomes null and no tone player is created.
	 */
	private void initCallData() {
		String mMsg = getActivity().getIntent().getStringExtra("msg");
		if (mMsg == null) {
			mDevice = null;
		} else {
			DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(mMsg);
			mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);

            mMusicTool = new MusicTool(getActivity());
            mMusicTool.SetRes(0,R.raw.c);
		}
	}

	private void setAnswerLayout() {
		// Requires mDevice to be non-null.
		mTitleContent.setText(mDevice.getDeviceName());
		mAnswerPanel.setVisibility(View.VISIBLE);
	}

	private void clearAnswerLayout() {
		// Restores the normal preview title and removes the answer panel.
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitleContent.setText(getResources().getString(R.string.fun_preview));
		mAnswerPanel.setVisibility(View.GONE);
	}

	private void showSecondHomePanel() {
		if (mPortraitButtomPanel.getVisibility() != View.VISIBLE) {
			mPortraitButtomPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The control panel and both title buttons are enabled and disabled together, so they cannot
	 * be used during ringing.
	 */
	public void onShowFloatPanel() {
		mControlPanel.setVisibility(View.VISIBLE);
		mTitleLeft.setEnabled(true);
		mTitleRight.setEnabled(true);
	}

	public void onHideFloatPanel() {
		mControlPanel.setVisibility(View.GONE);
		mTitleLeft.setEnabled(false);
		mTitleRight.setEnabled(false);
	}

	/**
	 * Builds the popup for devices with several locks: the first button unlocks lock 0 and the
	 * second unlocks lock 1. Dismissing it hides the activity's dim background that showAsPullUp
	 * turned on.
	 */
	private void initOpenLockPanel(View view) {
		View menuOpenView = View.inflate(getActivity(), R.layout.menu_second_open, null);
		int mWidth = getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_width);
		int mHeight = getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_height);
		mOpenLockView = new PopupWindow(menuOpenView, mWidth, mHeight);
		mOpenLockView.setBackgroundDrawable(new BitmapDrawable());
		mOpenLockView.setOutsideTouchable(false);
		mOpenLockView.setFocusable(true);
		mOpenLockView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				DoorActivity.getInstance().hindPopBg();
			}
		});
		ImageView open1 = (ImageView) menuOpenView.findViewById(R.id.open1);
		ImageView open2 = (ImageView) menuOpenView.findViewById(R.id.open2);
		open1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onUnlockDoor(0);
			}
		});

		open2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onUnlockDoor(1);
			}
		});
	}

	/**
	 * Places the popup horizontally at the centre of parent and with its bottom at the top of
	 * viewY, then applies the offsets. For example, with parent at x=100 and 80 wide, viewY's top
	 * at 900, a popup 200 high and offsets (-w/2, -4), the popup's left edge is 140-w/2 and its
	 * top is 696.
	 */
	private void showAsPullUp(PopupWindow popup, View parent, View viewY, int x, int y) {
		int[] location = new int[2];
		int[] location_y = new int[2];
		parent.getLocationOnScreen(location);
		viewY.getLocationOnScreen(location_y);
		location[0] = location[0] + parent.getWidth() / 2;
		location[1] = location_y[1];
		popup.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + x, location[1] - popup.getHeight() + y);
		DoorActivity.getInstance().showPopBg();
	}

	/**
	 * Sets up the overlaid device list. Adding a device closes the list and opens
	 * DoorAddDeviceActivity, whose result arrives in onActivityResult, and a tap on the
	 * surrounding layout closes the list.
	 */
	private void initListFragment(View view) {
		mListViewLy = view.findViewById(R.id.door_listview_layout);
		mListView = (ListViewWidget) view.findViewById(R.id.door_listview);
		mListView.onChangeModule("DOOR");

		mListView.setOnAddDeviceListener(new OnAddDeviceListener() {

			public void onAddDevice() {
				hideListView();
				Intent intent = new Intent();
				intent.setClass(getActivity(), DoorAddDeviceActivity.class);
				startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_REQUEST_CODE);
			}
		});

		mListView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// do nothing
			}
		});
		mListViewLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideListView();
			}
		});

	}

	/**
	 * Does nothing when the list is already hidden. Otherwise it also clears the list's data and
	 * fragment.
	 */
	public void hideListView() {
		if (mListViewLy.getVisibility() == View.VISIBLE) {
			mListViewLy.setVisibility(View.GONE);
			mListViewLy.setClickable(false);
			mListView.clearDataAndFragment();
		}
	}

	private void clearOpenPanel() {
		mPortraitButtomPanel.setVisibility(View.GONE);
	}

	/**
	 * Shows the talk button and lays out the play window for the non-landscape case, with false
	 * passed to setPlayWindowLayout.
	 */
	public void layoutUI() {
		mStartTalk.setVisibility(View.VISIBLE);
		mPreviewMananger.setPlayWindowLayout(false);
	}

	/**
	 * Attaches the login listener that onDestroy detaches, and makes this fragment the TalkModule
	 * callback. onTalk registers it again before each talk.
	 */
	public void initControl(View view) {
		mAnswerPanel = (RelativeLayout) view.findViewById(R.id.door_answer_layout);
		mPortraitButtomPanel = (LinearLayout) view.findViewById(R.id.menu_layout);
		mControlPanel = (RelativeLayout) view.findViewById(R.id.rl_menu_layout);
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		LoginModule.instance().attachLoginStateChangeListener(this);
		TalkModule.instance().setCallback(this);
		mAnswerBtn = (ImageView) view.findViewById(R.id.answer);
		mAnswerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAnswerClick();
			}
		});
		mHangBtn = (ImageView) view.findViewById(R.id.hang_up);
		mHangBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onHangUpClick();
			}
		});
	}

	/**
	 * Takes the title bar from the activity rather than this fragment's view, so the activity
	 * layout must contain R.id.title. The right title button toggles the device list, preselecting
	 * channel 0 of the device in window 0. The init calls that follow assign the views used by the
	 * later steps.
	 */
	public void initUI(View view) {
		mTitle = (RelativeLayout) getActivity().findViewById(R.id.title);
		mTitleLeft = (ImageView) mTitle.findViewById(R.id.title_left_image);
		mTitleRight = (ImageView) mTitle.findViewById(R.id.title_right_image);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setImageResource(R.drawable.title_door_dev_list_btn);
		mTitleContent = (TextView) mTitle.findViewById(R.id.title_center);
		mTitleContent.setVisibility(View.VISIBLE);
		mTitleContent.setText(R.string.fun_preview);
		mTitle.findViewById(R.id.door_tag).setVisibility(View.GONE);
		mTitleRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DoorActivity.getInstance().hideMainMenu();
				if (mListViewLy.getVisibility() == View.VISIBLE) {
					hideListView();
				} else {
					DoorActivity.getInstance().hideMainMenu();
					ArrayList<Integer> openChannelList = new ArrayList<Integer>();
					DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
					if (camera != null) {
						// The camera keeps the device id as a string, so it is parsed before the
						// lookup.
						int deviceId = Integer.parseInt(camera.loginParam.deviceID);
						Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, 0);
						if (channel == null) {
							// When channel 0 has no record, one named "channel1" is written and
							// looked up again. If it is still missing, the list opens with nothing
							// preselected.
							ChannelManager.instance().updateChannelNames(deviceId, new String[] { "channel1" });
							channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, 0);
						}
						if (channel != null) {
							openChannelList.add(channel.getId());

						}
					}

					mListViewLy.setClickable(true);
					mListViewLy.setVisibility(View.VISIBLE);
					mListViewLy.bringToFront();
					mListView.showDeviceList(openChannelList);
				}
			}
		});
		initControl(view);
		initPortraitControlPanel(view);
		initPortraitBarPanel(view);
		initTitleHint(view);
		initOpenLockPanel(view);
		initListFragment(view);

	}

    /**
     * Records this station's uid as answered, so that onMessageEvent will not end the call. It
     * stops the timer and tone and marks the message read. The "NoAnswerCall" argument decides
     * whether a talk starts right away, and it starts only if none is running. A device whose
     * sound-only value is 1 gets its add icon restored first.
     */
    private void onAnswerClick() {
		if(mDevice.getSoundOnly()==1){
			mPreviewMananger.showAddIcon(0);
		}
		mIsDoAnswer = false;
		onShowFloatPanel();
		MyApplication.getInstance().getRealAnsweredVTO().put(mDevice.getUid(),true);
		clearAnswerLayout();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mIndex = 0;
		}
		stopCallMusic();
		setMessageCalled();
		mIsVTOPushEvent = getArguments().getBoolean("NoAnswerCall", false);
		if (mIsVTOPushEvent && !isTalking()) {
			showProgressDialog(R.string.common_msg_wait, false);
			mPreviewMananger.startTalkToVTO(mDevice,mIsVTOPushEvent, mCallID);
		}
	}

    /**
     * Leaves call mode (-1 means no device), stops the timer and tone, and closes the stream. It
     * then hides the title hint and the lock-count marker, so the unlock button falls back to
     * unlocking a single lock.
     */
    private void onHangUpClick() {
		if(mDevice.getSoundOnly()==1){
			mPreviewMananger.showAddIcon(0);
		}
		mIsDoAnswer = false;
		onShowFloatPanel();
		mPreviewMananger.setDoorCallMode(false,-1);
		clearAnswerLayout();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mIndex = 0;
		}
		stopCallMusic();
		onCloseDevice();
		onHideTitleHintPanel();
		mUnlockNum.setVisibility(View.GONE);
	}

	/**
	 * Hiding mUnlockNum switches the unlock button back to single unlock. The bottom panel is
	 * first set GONE and then VISIBLE, so it always ends up visible.
	 */
	private void onCloseTwoLock() {
		mUnlockNum.setVisibility(View.GONE);
		clearOpenPanel();
		showSecondHomePanel();
	}

	public void onCloseDevice() {
		mPreviewMananger.closeDevice();
		// Clears the title so no stale device name stays shown.
		mDeviceName.setText("");
	}

	public void onShowTitleHintPanel() {
		mTitleHint.setVisibility(View.VISIBLE);
		mIsTitleHintShow = true;
	}

	public void onHideTitleHintPanel() {
		mTitleHint.setVisibility(View.INVISIBLE);
		mIsTitleHintShow = false;
	}

	/**
	 * Starting a recording makes the record button flash. Stopping ends the flash, hides the icon
	 * and shows a toast: error 0 gives the finished message and any other value the SD-card-full
	 * message.
	 */
	public void onRecordStatusChange(boolean bRecording, int winIndex, int error) {
		if (bRecording) {
			mPreviewMananger.startFlashRecordBtn();
		} else {
			String msg = getString(R.string.pb_record_finish);
			if (error == 0) {
				msg = getString(R.string.pb_record_finish);
			} else {
				msg = getString(R.string.common_msg_sdcard_full);
			}
			mPreviewMananger.stopFlashRecordBtn();
			mRecordIcon.setVisibility(View.GONE);
			showToast(msg);
		}
	}

	/**
	 * With a stream in window 0, a running talk is stopped; otherwise the audio of the selected
	 * window is switched.
	 */
	private void onAudioClick() {
		if (mPlayWindow.isStreamPlayed(0)) {
			if (isTalking()) {
				onStopTalk();
			} else {
				int iWinSelected = mPlayWindow.getSelectedWindowIndex();
				mPreviewMananger.switchAudio(iWinSelected);
			}
		}
	}

	// 网络对讲
	public void onTalk(View v) {
		// Acts only once RECORD_AUDIO is granted. Starting requires a stream in window 0 and uses
		// that window's device, stopping playback audio first. Stopping also resets the lock panel
		// for a device whose sound-only value is not 0.
		HiPermission.create(getActivity())
				.checkSinglePermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
					@Override
					public void onClose() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onDeny(String permission, int position) {

					}

					@Override
					public void onGuarantee(String permission, int position) {
						TalkModule.instance().setCallback(DoorPreviewFragment.this);
						if (!isTalking()) {
							if (mPreviewMananger.isStreamPlayed(0)) {
								Device device = getDeviceByIndex(0);
								if (device != null) {
									// Playback audio is stopped before the talk is connected.
									mPreviewMananger.stopAudio();
									showProgressDialog(R.string.common_msg_connecting, false);
									mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
								}
							}
						} else { // 停止对讲
							showProgressDialog(R.string.common_msg_connecting, false);

							mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);

							if (mDevice != null && mDevice.getSoundOnly()!=0) {
								onCloseTwoLock();
							}
						}
					}
				});

	}


	/**
	 * Stops the talk without checking mTalking and without a progress dialog.
	 */
	private void onStopTalk() {

		mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);

	}

	private void onStopSound() {

		if (mPreviewMananger.isSendSound()) {
			mPreviewMananger.stopSendSound();
			LogHelper.i("info", "11", null);
			mSound.setSelected(false);
		}

	}

	/**
	 * Assumes window 0 holds a camera. Callers check isStreamPlayed(0) first.
	 */
	private Device getDeviceByIndex(int winIndex) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
		int deviceId = Integer.valueOf(camera.loginParam.deviceID);
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		return device;
	}

	/**
	 * A non-zero code is shown as an error. The send-sound state is reset and the progress dialog
	 * closed whatever the outcome.
	 */
	public void onTalkStartState(int retCode) {
		if (retCode == 0) {
			setTalkState(true);
		} else {
			setTalkState(false);
			showToast(ErrorHelper.getError(retCode, getActivity()));
		}
		mPreviewMananger.resetSendSoundState();
		hindProgressDialog();
	}

	public void onTalkStopState(int retCod) {
		setTalkState(false);
		mPreviewMananger.resetSendSoundState();
		mSound.setSelected(false);
		hindProgressDialog();
	}

	/**
	 * runOnUiThread runs the block at once when already on the main thread and posts it otherwise.
	 * So when this is called from another thread, isTalking() can still return the old value right
	 * afterwards.
	 */
	public void setTalkState(final boolean bTalk) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTalking = bTalk;
				if (mStartTalk != null) {
					if (mTalking) {
						mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_h);
					} else {
						mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_n);
					}
				}
			}
		});
	}

	public boolean isTalking() {
		return mTalking;
	}

	// 处理开门结果消息回调
	public void onUnlockDoorResult(int retCode) {
		// Closes the dialog that doUnlockDoor opened.
		hindProgressDialog();
		if (retCode == 0) {
			showToast(R.string.open_door_success);
		} else {
			showToast(R.string.open_door_failed);
		}

	}

	// 点击开锁菜单开锁
	public void onUnlockDoor(final int type) {

		Device unLockDevice = null;
		if (mTalking) {
			unLockDevice = DeviceManager.instance().getDeviceByID(TalkModule.instance().getDeviceId());
		} else {
			if (mPreviewMananger.isStreamPlayed(0)) {
				unLockDevice = getDeviceByIndex(0);
			}
		}
		if (unLockDevice != null) {
			final DoorDevice device = (DoorDevice) unLockDevice;
			new AlertDialog.Builder(getActivity()).setMessage(R.string.door_open_makesure)
					.setTitle(R.string.common_msg_title).setCancelable(false)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							doUnlockDoor(device, type);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
		}

	}

	public void doUnlockDoor(DoorDevice device, int typeNumber) {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		mPreviewMananger.unlockDoor(device, typeNumber);
	}

	/**
	 * Acts only while talking, switching the manager's send-sound state and the sound button's
	 * selected state in opposite directions.
	 */
	public void onSendSound() {
		if (isTalking()) {
			if (mPreviewMananger.isSendSound()) {
				mPreviewMananger.stopSendSound();
				LogHelper.i("info", "222", null);
				mSound.setSelected(true);
			} else {
				mPreviewMananger.startSendSound();
				mSound.setSelected(false);
			}
		}
	}

	public void onChangeStreamType() {
		if (mPreviewMananger.isStreamPlayed(0)) {
			mPreviewMananger.changePrevieType();
		}

	}

	/**
	 * Stream type 2 shows the clear icon and any other value the smooth one. playWithDeviceID
	 * passes 3, so a new preview always starts with the smooth icon.
	 */
	public void onStreamTypeChanged(final int streamType) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (streamType == 2) {
					mStream.setImageResource(R.drawable.door_body_clear);
				} else {
					mStream.setImageResource(R.drawable.door_body_smooth);
				}
			}
		});
	}

	public void onSnapshot() {
		if (mPreviewMananger.isStreamPlayed(0) && checkSDCard()) {
			// A return of -1 from the manager means the snapshot failed.
			if (mPreviewMananger.snapshot(0) == -1) {
				showToast(R.string.preview_snapshot_failed);
			}
		}
	}

	/**
	 * Switches recording on window 0. Before a recording starts, a key frame is requested on the
	 * last played device's login handle for the selected window's channel, and that login
	 * reference is then released. Recording needs a usable SD card with free space.
	 */
	public void onRecord() {
		if (mPreviewMananger.isStreamPlayed(0)) {
			if (mPreviewMananger.isRecording(0)) {
				mPreviewMananger.stopRecord(0);
			} else {
				if (checkSDCard()) {
					DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
					if(mLastDevice!=null) {
						LoginHandle mLoginHandle = LoginModule.instance().getLoginHandle(mLastDevice);
						INetSDK.MakeKeyFrame(mLoginHandle.handle, camera.channel, 0);
						LoginManager.instance().release(String.valueOf(mLastDevice.getId()));
					}
					mPreviewMananger.startRecord(0);
					onRecordStatusChange(true, 0, 0);
				}

			}
		}

	}

	/**
	 * Shows a toast naming the first failed check, either no card or a full card, and returns true
	 * only when both checks pass.
	 */
	public boolean checkSDCard() {
		boolean bResult = false;
		if (!SDCardUtil.isSDCardUseable()) {
			showToast(R.string.common_msg_no_sdcard);
		} else if (!SDCardUtil.checkSDCard()) {
			showToast(R.string.common_msg_sdcard_full);
		} else {
			bResult = true;
		}
		return bResult;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Later starts, such as a return from the background, replay the current page. The replay is
	 * posted, so it runs after onStart returns.
	 */
	public void onStart() {
		super.onStart();
		LogHelper.i("nxw_times", "first" + mIsFirst, null);
		if (!mIsFirst) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					LogHelper.i("nxw_times", "Play", null);
					mPlayWindow.playCurPageAsync();
				}
			});
		} else {
			mIsFirst = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart: audio and window 0 stop, and a running talk is ended.
		mPreviewMananger.stopAudio();
		mPlayWindow.stopAsync(0);
		if (mTalking) {
			mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
		}
	}

	/**
	 * The add-device request plays the new device through checkFastPreview. The device-list
	 * request tries the "channelId" extra first and then "gIds" as a device id, and it falls
	 * through to the result-code checks when neither matches. Other results use code 200 with a
	 * channel-id list, where only the first is used, or code 100 with a device id.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_REQUEST_CODE) {
			if (resultCode == AppDefine.IntentDefine.IntentCode.LIVE_ADD_DEVICE_START_LIVE_RESULT_CODE) {
				checkFastPreview(data.getExtras());
			}
		} else {
			if (requestCode == AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_LIST && data != null) {
				int channelId = data.getExtras().getInt("channelId");
				Device d = DeviceManager.instance().getDeviceByChannelID(channelId);
				if (d != null) {
					playWithDeviceID(d.getId());
					return;
				} else {
					int deviceID = data.getExtras().getInt("gIds");
					Device d2 = DeviceManager.instance().getDeviceByID(deviceID);
					if (d2 != null) {
						playWithDeviceID(d2.getId());
						return;
					}
				}

			}

			if (200 == resultCode && data != null) {
				ArrayList<Integer> gIds = data.getExtras().getIntegerArrayList("gIds");
				if (gIds != null) {
					Channel channel = ChannelManager.instance().getChannelByID(gIds.get(0));
					if (channel != null) {
						Device d = DeviceManager.instance().getDeviceByChannelID(channel.getId());
						if (d != null) {
							int deviceID = d.getId();
							playWithDeviceID(deviceID);
						}
					}
				}

			} else if (100 == resultCode && data != null) {
				int deviceID = data.getIntExtra("gIds", -1);
				// A missing extra gives -1, which playWithDeviceID ignores.
				playWithDeviceID(deviceID);
			}

		}

	}

	public void onPopupWindowCloseTalk() {
		if (isTalking()) {
			showProgressDialog(R.string.common_msg_connecting, false);
			mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
		}

	}

	/**
	 * -1 is ignored. It resets the lock panel and stops any talk, then remembers the device even
	 * if the lookup returned null. For a known device it queries the lock state, which later sets
	 * mUnlockNum, and plays stream type 3 with the matching icon and name.
	 */
	public void playWithDeviceID(int deviceID) {
		if (deviceID != -1) {
			onCloseTwoLock();
			if (isTalking()) {
				onStopTalk();
				mPreviewMananger.resetSendSoundState();
			}
			DoorDevice deviceEnt = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceID);
			mLastDevice = deviceEnt;
			if (deviceEnt != null) {
				QueryStateTask task = new QueryStateTask(deviceEnt,this);
				task.execute();
				onStreamTypeChanged(3);
				mPreviewMananger.previewPlayByDeviceID(deviceID, 3);
				mDeviceName.setText(deviceEnt.getDeviceName());
				onShowTitleHintPanel();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each button runs its action and then shows the bottom panel if it was hidden.
	 */
	public void initPortraitControlPanel(View view) {
		mSound = (ImageView) view.findViewById(R.id.preview_sound);
		mSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendSound();
				if (mPortraitButtomPanel.getVisibility() == View.GONE) {
					clearOpenPanel();
					showSecondHomePanel();
				}
			}
		});

		ImageView snapshot = (ImageView) view.findViewById(R.id.preview_snapshot);
		snapshot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSnapshot();
				if (mPortraitButtomPanel.getVisibility() == View.GONE) {
					clearOpenPanel();
					showSecondHomePanel();
				}
			}
		});
		ImageView record = (ImageView) view.findViewById(R.id.preview_record);
		record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecord();
				if (mPortraitButtomPanel.getVisibility() == View.GONE) {
					clearOpenPanel();
					showSecondHomePanel();
				}
			}
		});

		mStream = (ImageView) view.findViewById(R.id.preview_stream);
		mStream.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeStreamType();
				if (mPortraitButtomPanel.getVisibility() == View.GONE) {
					clearOpenPanel();
					showSecondHomePanel();
				}
			}
		});

	}

	public void initPortraitBarPanel(View view) {
		mUnlockNum = (TextView) view.findViewById(R.id.unlock_num);
		mUnlockNum.setVisibility(View.GONE);
		mStartTalk = (ImageView) view.findViewById(R.id.menu_starttalk);
		// Draws the idle talk icon before any talk has started.
		setTalkState(false);
		mStartTalk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTalk(v);
			}
		});
		mOneOpenLockBtn = (ImageView) view.findViewById(R.id.menu_unlock);
		mOneOpenLockBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible lock count means the device can open several locks, so the button
				// toggles the lock popup; otherwise it asks to unlock lock 0.
				if (mUnlockNum.getVisibility() == View.VISIBLE) {

					if (mOpenLockView.isShowing()) {
						dismissPopWindow(mOpenLockView);
					} else {
						// An x offset of minus half the popup width centres the popup on the
						// button, and it sits 4 px above the control panel's top edge.
						showAsPullUp(mOpenLockView, mOneOpenLockBtn, mControlPanel, -mOpenLockView.getWidth() / 2, -4);
					}
				} else {
					onUnlockDoor(0);
				}
			}
		});
	}

	/**
	 * Builds the title hint, whose close icon closes the stream, and the delete bar shown while a
	 * window is dragged. Dismissing the bar clears its highlight.
	 */
	public void initTitleHint(View view) {
		mTitleHint = (RelativeLayout) view.findViewById(R.id.title_hint);
		mDeviceName = (TextView) view.findViewById(R.id.device_title);
		mRecordIcon = (ImageView) view.findViewById(R.id.record_icon);
		mCloseDevice = (ImageView) view.findViewById(R.id.close_device_icon);
		mCloseDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseDevice();
				onHideTitleHintPanel();
			}
		});
		View deleteView = View.inflate(getActivity(), R.layout.door_preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDeleteWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});

	}

	public void onMoveWindowBegin(int winIndex) {
		if (!mIsAlarmBox) {
			// A y offset of minus the window height moves the bar from below the play window to
			// its top edge.
			mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
		}
	}

	public void onMovingWindow(int winIndex, float x, float y) {
		if (mDeleteWindow.isShowing()) {
			int[] outLocation = new int[2];
			mPlayWindow.getLocationOnScreen(outLocation);
			// The bar is highlighted while the pointer lies within the bar's height below the
			// window's top edge. With the window top at 300 and a bar 120 high, y=400 highlights
			// it and y=450 does not.
			if (y <= outLocation[1] + mDeleteWindow.getContentView().getHeight()) {
				mDeleteWindow.getContentView().setSelected(true);
			} else {
				mDeleteWindow.getContentView().setSelected(false);
			}
		}
	}

	/**
	 * Dropping on the highlighted bar closes the stream, talk and sound. The bar is always reset
	 * and dismissed, and the method always returns false.
	 */
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		if (mDeleteWindow != null) {
			if (mDeleteWindow.getContentView().isSelected()) {
				onCloseDevice();
				onHideTitleHintPanel();
				onCloseTwoLock();
				onStopTalk();
				onStopSound();
			}
			mDeleteWindow.getContentView().setSelected(false);
			dismissPopWindow(mDeleteWindow);
		}

		return false;
	}

	private void dismissPopWindow(PopupWindow window) {
		// Does nothing for a null or hidden window.
		if (window != null && window.isShowing()) {
			window.dismiss();
			window.getContentView().setSelected(false);
		}
	}

	@Override
	public void onDisconnect(String devIp, int devPort, String deviceId) {
		if (isVisible()) {
			// The login layer passes the device id as a string.
			disconnect(Integer.parseInt(deviceId));
		}
	}

	@Override
	public void onBeforeLogout(String deviceId) {

	}

	/**
	 * Stops the talk if it belongs to the lost device, and stops window 0 if it shows that device.
	 * When both match, two toasts are shown.
	 */
	public void disconnect(final int deviceID) {
		if (isVisible()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTalking && mTalkDeviceID == deviceID) {
						showProgressDialog(R.string.common_msg_connecting, false);
						mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
						setTalkState(false);
						mSound.setSelected(false);
						showToast(getString(R.string.dev_state_disconnected));
					}
					DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
					if (camera != null) {
						if (deviceID == Integer.parseInt(camera.loginParam.deviceID)) {
							mPlayWindow.stopAsync(0);
							showToast(getString(R.string.dev_state_disconnected));
						}
					}
				}
			});
		}
	}

	@Override
	public void vtoHangUp() {
		if (isVisible()) {
			mTalkDeviceID = -1;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(R.string.common_msg_wait, false);

					mPreviewMananger.stopTalkToVTO(false, mIsVTOPushEvent, mCallID);

				}
			});
		}

	}

	@Override
    public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam) {

		if (isVisible()) {
			LogHelper.d("door", "onStartTalkResult:" + result, null);
			hindProgressDialog();
			if (result == 0) {
				onTalkStartState(result);
				mTalkDeviceID = deviceId;
			} else if (result == -4) {
				showToast(getResources().getString(R.string.preview_talk_already_opend));
                if(mDevice!=null&&mDevice.getSoundOnly()!=0){
                    onCloseTwoLock();
                }
            } else {
				mTalkDeviceID = -1;
				showToast(ErrorHelper.getError(result, getActivity()));
				mIsVTOPushEvent = false;
				mCallID = null;
                if(mDevice!=null&&mDevice.getSoundOnly()!=0){
                    onCloseTwoLock();
                }
			}
		}
	}

	@Override
	public void onStopTalkResult(int result) {
		if (isVisible()) {
			LogHelper.d("door", "onStopTalkResult:" + result, null);

			hindProgressDialog();
			if (result == 0) {
				onTalkStopState(result);
			}
			mTalkDeviceID = -1;
			mIsVTOPushEvent = false;
			mCallID = null;
		}

	}

	@Override
	public void onRecordStop(final int winIndex, final int error) {
		if (isVisible() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRecordStatusChange(false, winIndex, error);
				}
			});
		}
	}

	@Override
	public void onRemoveCamera(int winIndex, boolean isRecording) {
		// Removing a camera that was recording is reported as a normal finish, with error 0.
		if (isRecording) {
			onRecordStatusChange(false, winIndex, 0);
		}
	}

	@Override
	public void onStartFlashBtn(int period) {
		sendMessage(mHandler, period, null);
	}

	@Override
	public void onAutoTalkFalid(long key) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(R.string.common_msg_connecting, false);
				mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
			}
		}, 1000);

	}

	@Override
	public void onOpenDeviceList(int winIndex) {
		onOpenDeviceListByType("singleopen");
	}

	/**
	 * "multiopen" preselects channel 0 of window 0's device, creating a "channel1" record when
	 * none exists. The chosen entry returns to onActivityResult under OPEN_DEVICE_LIST.
	 */
	public void onOpenDeviceListByType(String type) {
		Intent i = new Intent();
		if ("multiopen".equals(type)) {
			DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
			if (camera != null) {
				int deviceId = Integer.parseInt(camera.loginParam.deviceID);
				Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, 0);
				if (channel == null) {
					ChannelManager.instance().updateChannelNames(deviceId, new String[] { "channel1" });
					channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, 0);
				}
				if (channel != null) {
					ArrayList<Integer> openChannelList = new ArrayList<Integer>();
					openChannelList.add(channel.getId());
					i.putIntegerArrayListExtra("openChannels", openChannelList);
				}
			}

		}
		i.putExtra("type", type);
		i.setClass(getActivity(), DoorDeviceListActivity.class);
		startActivityForResult(i, AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_LIST);

	}

	@Override
	public void onAudioChange(boolean openAudio) {

	}

	@Override
	public void onQueryStateResult(boolean isCanOpenLocks) {
		if(isCanOpenLocks){
			mUnlockNum.setVisibility(View.VISIBLE);
		}else{
			mUnlockNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts one per tick while ringing. Once the count is past 30, it posts PLAYMUSICTIME on
	 * every tick until the hang-up cancels the timer.
	 */
	private class Task extends TimerTask {

		@Override
		public void run() {
			if (mIndex > 30) {
				Message msg = mHandler.obtainMessage(PLAYMUSICTIME);
				mHandler.sendMessage(msg);
			} else {
				mIndex++;
			}
		}
	}

	//mian线程执行
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYMUSICTIME:
				onHangUpClick();
				break;
			// Each message flips the record icon to make it blink, and the icon is forced hidden
			// once window 0 stops recording.
			case DoorPreviewManager.RECORDREFRESH:
				if (mRecordIcon.getVisibility() == View.GONE) {
					mRecordIcon.setVisibility(View.VISIBLE);
				} else {
					mRecordIcon.setVisibility(View.GONE);
				}
				if(!mPreviewMananger.isRecording(0)){
					mRecordIcon.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
}

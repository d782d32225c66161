/*
 * Edits the external alarm input settings of one device channel and sends them back to the device.
 * The config object arrives in the fragment arguments. startUP reads the arguments, and initData
 * builds the name arrays and posts messages that insertView and controlView handle to fill and
 * trim the rows. Tapping a row either flips a switch tag or opens a child fragment (channel
 * chooser, delay picker or time table); that child reports back through setChoseChannelResult,
 * setOpenDelayActivityResult or setDetectShowResult, which write straight into mAlarmInfo. save
 * copies the switch tags in and hands the object to AlarmIpcOutsideModule, whose callbacks report
 * the fetch and save results.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.buss.alarmipcoutside.AlarmIpcOutsideModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the module callback so that the asynchronous get and set results come back to
 * onGetAlarmIpcOutsideConfig and onSetAlarmIpcOutsideConfig; onResume registers it.
 */
public class AlarmIpcOutsideFragment extends BaseFragment implements AlarmIpcOutsideModule.AlarmIpcOutsideCallBack {
	/**
	 * REFRESHVIEW and CONTROLVIEW are message codes for handleMessege; the remaining codes are
	 * request codes carried to child fragments and matched again in the result setters.
	 */
	private static final int REFRESHVIEW = 100;
	private static final int CONTROLVIEW = 101;
	private static final int OPENDETECT = 102;
	private static final int OPENDEJITTER = 103;
	private static final int OPENLIGHTDELAY = 104;
	private static final int OPENRECORDDELAY = 105;
	private static final int OPENOUTDELAY = 106;
	private static final int OPENSENSE = 107;
	private static final int OPENCHANNEL = 108;
	private static final int OPENRECORDCHANNGE = 109;
	private static final int OPENINCHANNGE = 110;
	private static final int OPENOUTCHANNGE = 111;
	private static final int OPENSNAPCHANNGE = 112;
	/**
	 * Tag values kept on each switch ImageView; save turns the tag back into a boolean, so a
	 * switch's state lives only in its tag until save runs.
	 */
	private final static String ON = "on";
	private final static String OFF = "off";
	
	/**
	 * The config being edited; result setters change it in place, and a successful fetch replaces
	 * it as a whole.
	 */
	private CFG_EXALARMINPUT_INFO mAlarmInfo = null;
	private Device mLocalDevice;
	private ImageView mStartupImage;
	private View mStartupLayout;
	private ImageView mDetailImage;
	private View mDetailLayout;
	private View mDetailParent;
	private ImageView mSensorImage;
	private View mSensorLayout;
	private ImageView mLightImage;
	private View mLightLayout;
	private TextView mLightDelayText;
	private View mLightDelayLayout;
	private ImageView mRecordImage;
	private View mRecordLayout;
	private TextView mRecordDelayText;
	private View mRecordDelayLayout;
	private TextView mRecordChannelText;
	private View mRecordChannelLayout;
	private ImageView mAlarmOutImage;
	private View mAlarmOutLayout;
	private TextView mAlarmOutDelayText;
	private View mAlarmOutDelayLayout;
	private TextView mAlarmOutChannelText;
	private View mAlarmOutChannelLayout;
	private ImageView mSnapImage;
	private TextView mSnapChannelText;
	private View mSnapChannelTextLayout;
	private View mSnapLayout;
	
	
	private TextView mChannelText;
	private View mChannelLayout;
	private TextView mAlarmInText;
	private View mAlarmInLayout;
	private TextView mDetectText;
	private View mDetectLayout;
	private TextView mDejitterText;
	private View mDejitterLayout;
	
	private Animation mShowAnimation;
	private Animation mHideAnimation;
	/**
	 * mRequestedId holds the channel chosen in the chooser; it becomes mCurrentId only when the
	 * fetch for it succeeds, so a failed fetch leaves the old channel in use for save.
	 */
	private int mCurrentId = 0;
	private int mRequestedId;
	/**
	 * Index of the shown alarm input; changing it only relabels the row and redraws, with no new
	 * fetch.
	 */
	private int mAlarmInIndex = 0;
	private int mDvrType;
	private int mDevcieID;
	private String[] mAlarmInNames;
	private String[] mAlarmOutNames;
	private String[] mChannelNames;
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
	/**
	 * True when more than one alarm input exists; when false, controlView hides the per-channel
	 * rows.
	 */
	private boolean mMutiChannel = true;
	/**
	 * Starts from the "flashLightInfo" argument and is forced to false whenever the loaded config
	 * has abFlashEn unset.
	 */
	private boolean mHasFlash = true;
	private DBHelper mDBHelper;
	private boolean mDisconnect = false;
	/**
	 * Lock object guarding mState and mDisconnect, which both the disconnect receiver and the
	 * pause/resume callbacks read and write.
	 */
	private byte[] mStateFlg = new byte[1];
	private ActivityState mState;
	private Broadcast mBroadcast;
	/**
	 * The fragment that opened this one; exit notifies it when it is a TeleConfigListFragment.
	 */
	private Fragment mFragment;

	@Override
	public void handleMessege(Message msg) {
		// Messages that arrive after the fragment is detached are dropped, since the rows they
		// would fill may no longer belong to a live screen.
		if(!isDetached()){
			switch (msg.what) {
			case REFRESHVIEW:
				int channelId = msg.arg1;
				int alarmIndex = msg.arg2;
				insertView(channelId, alarmIndex);
				break;
			case CONTROLVIEW:
				controlView();
				break;
			default:
				break;
			}
		}
	}
	
	public static AlarmIpcOutsideFragment getInstance(Fragment fragment){
		AlarmIpcOutsideFragment frag = new AlarmIpcOutsideFragment();
		frag.mFragment = fragment;
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initData runs before initUI but only posts REFRESHVIEW and CONTROLVIEW through mHandler;
		// the rows those messages fill are the ones initUI looks up.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initData();
		initUI(view);
		IntentFilter filter = new IntentFilter();
		// Listens for the "disconnect" action; the receiver is removed in unRegister, either on
		// the first disconnect or in clear.
		filter.addAction("disconnect");
		mBroadcast = new Broadcast();
		getActivity().registerReceiver(mBroadcast, filter);
		return view;
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_motion_config, container, false);
		// Reads the arguments into fields that initData relies on, mLocalDevice above all.
		startUP();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Closes the DB helper and removes the receiver before the fragment is torn down.
		clear();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// While paused, a disconnect is only recorded, and the dialog waits until onResume.
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			// Shows the disconnect dialog that was held back while the fragment was paused.
			if (mDisconnect) {
				showMyDialog(R.string.dev_state_disconnected, true);
			}
		}
		// Rebinds the module callback on every resume so results reach this fragment.
		AlarmIpcOutsideModule.instance().setCallback(this);
		super.onResume();
	}
	
	private void startUP(){
		mDBHelper = new DBHelper();
		// Argument defaults: no device id gives -1, and missing counts give 0, so there are no
		// alarm input or output names.
		mHasFlash = getArguments().getBoolean("flashLightInfo", true);
		mDevcieID = getArguments().getInt("deviceId", -1);
		mDvrType = getArguments().getInt("dvrType", 0);
		mAlarmInCount = getArguments().getInt("alarmInCount", 0);
		mAlarmOutCount = getArguments().getInt("alarmOutCount", 0);
		mAlarmInfo = (CFG_EXALARMINPUT_INFO) getArguments().getSerializable("alamrNetInfo");
		// An unknown id yields a null device, and initData then only shows a timeout toast.
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDevcieID);
		mShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
		mHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
		// The detail panel is set to GONE only when the hide animation ends, so it stays visible
		// while sliding out.
		mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mDetailParent.setVisibility(View.GONE);
			}
		});
	}
	
	private void initUI(View v){
		((TextView)v.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc_outside);
		ImageView btnBack = (ImageView)v.findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		ImageView title_right = (ImageView)v.findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		//通道选择
		mChannelText = ((TextView)v.findViewById(R.id.alarm_channel));
		mChannelLayout = v.findViewById(R.id.alarm_channel_layout);
		mChannelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openChannelActivity(OPENCHANNEL);
			}
		});
		//开关
		mStartupImage = (ImageView) v.findViewById(R.id.alarm_startup);
		mStartupLayout = v.findViewById(R.id.alarm_startup_layout);
		mStartupLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mStartupImage);
			}
		});
		mDetailImage = (ImageView) v.findViewById(R.id.alarm_detail);
		mDetailLayout = v.findViewById(R.id.alarm_detail_layout);
		mDetailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeDetail();
			}
		});
		mDetailParent = v.findViewById(R.id.alarm_detail_parent);
		//报警输入选择
		mAlarmInText = ((TextView)v.findViewById(R.id.alarm_in));
		mAlarmInLayout = v.findViewById(R.id.alarm_in_layout);
		mAlarmInLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openChannelActivity(OPENINCHANNGE);
			}
		});
		//事件表
		mDetectText = ((TextView)v.findViewById(R.id.alarm_detect));
		mDetectLayout = v.findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openDetectActivity();
			}
		});
		//消抖时间
		mDejitterText = ((TextView)v.findViewById(R.id.alarm_dejitter));
		mDejitterLayout = v.findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The debounce range is 0 to 600 seconds, narrowed to 0 to 100 when mDvrType
					// is 20; the picker starts at the current nEventLatch.
					int min = 0;
					int max = 600;
					if(20 == mDvrType){
						max = 100;
					}
					int delay = mAlarmInfo.stuAlarmIn.stuEventHandler.nEventLatch;
					openDelayActivity(OPENDEJITTER, delay, min, max, getString(R.string.remote_dejitter));
				}
			});
		//传感器类型
		mSensorImage = (ImageView) v.findViewById(R.id.alarm_sensor);
		mSensorLayout = v.findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mSensorImage);
			}
		});
		//闪光灯开关
		mLightImage = (ImageView) v.findViewById(R.id.alarm_flash_light);
		mLightLayout = v.findViewById(R.id.alarm_flashlight_layout);
		mLightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mLightImage);
			}
		});
		//闪光灯延迟时间
		mLightDelayText = ((TextView)v.findViewById(R.id.alarm_flashlight_delay));
		mLightDelayLayout = v.findViewById(R.id.alarm_flashlight_delay_layout);
		mLightDelayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int delay = mAlarmInfo.stuAlarmIn.stuEventHandler.nFlashLatch;
				// The flash delay picker allows 10 to 300 seconds and starts from nFlashLatch.
				openDelayActivity(OPENLIGHTDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});
		//联动录像开关
		mRecordImage = (ImageView) v.findViewById(R.id.alarm_record);
		mRecordLayout = v.findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mRecordImage);
			}
		});
		//联动录像延迟时间
		mRecordDelayText = ((TextView)v.findViewById(R.id.alarm_record_delay));
		mRecordDelayLayout = v.findViewById(R.id.alarm_record_delay_layout);
		mRecordDelayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int delay = mAlarmInfo.stuAlarmIn.stuEventHandler.nRecordLatch;
				// The record delay picker allows 10 to 300 seconds and starts from nRecordLatch.
				openDelayActivity(OPENRECORDDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});
		//联动测录像通道
		mRecordChannelText = ((TextView)v.findViewById(R.id.alarm_record_channel));
		mRecordChannelLayout = v.findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openChannelActivity(OPENRECORDCHANNGE);
			}
		});
		//报警输出开关
		mAlarmOutImage = (ImageView) v.findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = v.findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mAlarmOutImage);
			}
		});
		//报警输出延迟时间
		mAlarmOutDelayText = ((TextView)v.findViewById(R.id.alarm_alarmout_delay));
		mAlarmOutDelayLayout = v.findViewById(R.id.alarm_alarmout_delay_layout);
		mAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int delay = mAlarmInfo.stuAlarmIn.stuEventHandler.nAlarmOutLatch;
				// The alarm output delay allows 0 to 300 seconds, unlike the 10-second minimum of
				// the flash and record delays.
				openDelayActivity(OPENOUTDELAY, delay, 0, 300, getString(R.string.remote_delay));
			}
		});
		//报警输出通道
		mAlarmOutChannelText = ((TextView)v.findViewById(R.id.alarm_alarmout_channel));
		mAlarmOutChannelLayout = v.findViewById(R.id.alarm_alarmout_channel_layout);
		mAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openChannelActivity(OPENOUTCHANNGE);
			}
		});
		//快照开关
		mSnapImage = (ImageView) v.findViewById(R.id.alarm_alarmout_snap);
		mSnapChannelText = (TextView) v.findViewById(R.id.snap_channel);
		mSnapLayout = v.findViewById(R.id.alarm_alarmout_snap_layout);
		mSnapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mSnapImage);
			}
		});
		//快照选择通道
		mSnapChannelTextLayout = v.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
		mSnapChannelTextLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENSNAPCHANNGE);
			}
		});
		// mChannelNames was filled by initData before initUI ran, so with exactly one channel the
		// snapshot channel chooser is hidden.
		if(mChannelNames != null && mChannelNames.length == 1){
			mSnapChannelTextLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Redraws every row from mAlarmInfo's event handler; channelId indexes mChannelNames, and
	 * alarmIndex only sets the label text.
	 */
	private void insertView(int channelId, int alarmIndex){
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuAlarmIn.stuEventHandler;
		//通道
		mChannelText.setText(mChannelNames[channelId]);
		//开关按钮
		setSwitch(mStartupImage, mAlarmInfo.stuAlarmIn.bEnable);
		//报警输入
		mAlarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmIndex+1));
		String second = getString(R.string.remote_second);
		//事件表
		mDetectText.setText("");
		mDejitterText.setText(String.valueOf(handler.nEventLatch) + second);
		//传感器类型设置
		boolean sense;
		// Sensor type 1 shows as on and any other value as off; save writes back 1 or 0, so values
		// other than 0 or 1 are lost on save.
		if(mAlarmInfo.stuAlarmIn.nAlarmType == 1){
			sense = true;
		} else {
			sense = false;
		}
		setSwitch(mSensorImage, sense);
		//闪光灯
		if(mHasFlash){
			setSwitch(mLightImage, handler.bFlashEnable);
			mLightDelayText.setText(handler.nFlashLatch + second);
		} else {
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
		}
		//录像
		setSwitch(mRecordImage, handler.bRecordEnable);
		mRecordDelayText.setText(handler.nRecordLatch + second);
		// The record mask is turned into channel indices by StringUtility.getUseFulChns, and those
		// indices are then named from mChannelNames.
		int[] chnRec = StringUtility.getUseFulChns(handler.dwRecordMask);
		insertRecordChannels(chnRec);
		//报警输出
		setSwitch(mAlarmOutImage, handler.bAlarmOutEn);
		mAlarmOutDelayText.setText(handler.nAlarmOutLatch + second);
		chnRec = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
		insertAlarmOutChannels(chnRec);
		//快照
		int[] chnSnap = StringUtility.getUseFulChns(handler.dwSnapshot);
		insertSnapChannels(chnSnap);
		setSwitch(mSnapImage, handler.bSnapshotEn);
	}
	
	/**
	 * Joins the channel names with trailing spaces and skips any index past the name array; for
	 * example, indices {0, 3} with two names show only the first name, and an empty array clears
	 * the text.
	 */
	private void insertRecordChannels(int[] recordChannels){
		StringBuffer recordText = new StringBuffer();
		for (int i = 0; i < recordChannels.length; i++) {
			int index = recordChannels[i];
			if(index < mChannelNames.length) {
				recordText.append(mChannelNames[index] + " ");
			}
		}
		mRecordChannelText.setText(recordText.toString());
	}
	
	/**
	 * Same joining rule as insertRecordChannels, but the result goes to the snapshot channel row.
	 */
	private void insertSnapChannels(int[] recordChannels){
		StringBuffer snapText = new StringBuffer();
		for (int i = 0; i < recordChannels.length; i++) {
			int index = recordChannels[i];
			if(index < mChannelNames.length) {
				snapText.append(mChannelNames[index] + " ");
			}
		}
		mSnapChannelText.setText(snapText.toString());
	}
	
	/**
	 * Builds the alarm output names lazily if initData left them null; if they are still null (for
	 * example, an empty channel array), the row text is left unchanged.
	 */
	private void insertAlarmOutChannels(int[] alarmOutChannels){
		if(mAlarmOutNames == null){
			getAlarmOutChannels(alarmOutChannels);
		}
		if(mAlarmOutNames != null){
			StringBuffer recordText = new StringBuffer();
			for (int i = 0; i < alarmOutChannels.length; i++) {
				int index = alarmOutChannels[i];
				if(index < mAlarmOutNames.length) {
					recordText.append(mAlarmOutNames[index] + " ");
				}
			}
			mAlarmOutChannelText.setText(recordText.toString());
		}
	}
	
	/**
	 * With a single alarm input, the channel, record channel and alarm output channel rows are
	 * hidden, and the record delay row takes the last-item background because it becomes the
	 * bottom of its group.
	 */
	private void controlView(){
		if(!mMutiChannel){
			mChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets both the tag that save and channgeSwitch read and the selected state that draws the
	 * switch.
	 */
	private void setSwitch(ImageView imageView, boolean enable){
		if(enable){
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}
	
	/**
	 * Flips a switch; a tag of "off" turns it on and any other tag turns it off. The switch must
	 * already have a tag from setSwitch.
	 */
	private void channgeSwitch(ImageView imageView){
		if(imageView.getTag().equals(OFF)){
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else{
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}
	
	/**
	 * Showing makes the panel visible before animating it in; hiding only starts the animation,
	 * and the listener set in startUP hides the panel at the end.
	 */
	private void channgeDetail(){
		if(mDetailImage.getTag().equals(OFF)){
			mDetailImage.setTag(ON);
			mDetailImage.setSelected(true);
			mDetailParent.setVisibility(View.VISIBLE);
			mDetailParent.startAnimation(mShowAnimation);
		} else {
			mDetailImage.setTag(OFF);
			mDetailImage.setSelected(false);
			mDetailParent.startAnimation(mHideAnimation);
		}
	}
	
	/**
	 * Builds count labels numbered from 01; for example, count 3 gives the labels 01, 02 and 03,
	 * and count 0 gives an empty array.
	 */
	private void getAlarmInChannels(int count) {
		String tmp = getString(R.string.remote_alarm_in);
		mAlarmInNames = new String[count];
		for (int i = 0; i < count; i++) {
			String name = tmp + String.format(Locale.US, " %02d", i+1);
			mAlarmInNames[i] = name;
		}
	}
	
	/**
	 * Labels use the channel values themselves, not their positions; initData passes 1..count, so
	 * count 2 gives 01 and 02. An empty array leaves mAlarmOutNames as it was.
	 */
	private void getAlarmOutChannels(int[] alarmOutChannels) {
		int count = alarmOutChannels.length;
		if (count > 0) {
			String tmp = getString(R.string.fun_alarm_out);
			mAlarmOutNames = new String[count];
			for (int i = 0; i < count; i++) {
				String name = tmp + String.format(Locale.US, " %02d", alarmOutChannels[i]);
				mAlarmOutNames[i] = name;
			}
		}
	}
	
	/**
	 * Flattens the 7 by 6 table of time sections, day by day, into strings such as "1
	 * 08:00:00-18:00:00" (mask, then begin and end times); parseDetect reads them back in the same
	 * order.
	 */
	private void openDetectActivity(){
		ArrayList<String> timeList = new ArrayList<String>();
		CFG_TIME_SECTION[][] stuNetSDKTime = mAlarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				String time = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
					stuNetSDKTime[i][j].dwRecordMask,
                    stuNetSDKTime[i][j].nBeginHour, 
                    stuNetSDKTime[i][j].nBeginMin, 
                    stuNetSDKTime[i][j].nBeginSec,
                    stuNetSDKTime[i][j].nEndHour, 
                    stuNetSDKTime[i][j].nEndMin,
                    stuNetSDKTime[i][j].nEndSec
                );
				timeList.add(time);
			}	
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("time", timeList);
		Fragment fragment = DetectShowFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	/**
	 * The request code is sent under "index"; setOpenDelayActivityResult later switches on that
	 * same code.
	 */
	private void openDelayActivity(int requestCode, int config, int min, int max, String title){
		Bundle bundle = new Bundle();
		bundle.putInt("delay", config);
		bundle.putInt("min", min);
		bundle.putInt("max", max);
		bundle.putString("configTitle", title);
		bundle.putInt("index", requestCode);
		Fragment fragment = DelaySettingFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	/**
	 * The channel and alarm input rows are single-choice (type 100) and pass the current index;
	 * the record, output and snapshot rows pass the indices set in their masks, together with the
	 * names to show.
	 */
	private void openChannelActivity(int requestCode){
		Bundle bundle = new Bundle();
		int[] usefulChannel = null;
		String[] names = null;
 		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuAlarmIn.stuEventHandler;
		switch(requestCode){
		case OPENCHANNEL:
			bundle.putInt("type", 100);
			usefulChannel = new int[]{mCurrentId};
			names = mChannelNames;
			break;
		case OPENINCHANNGE:
			bundle.putInt("type", 100);
			usefulChannel = new int[]{mAlarmInIndex};
			names = mAlarmInNames;
			break;
		case OPENRECORDCHANNGE:
			usefulChannel = StringUtility.getUseFulChns(handler.dwRecordMask);
			names = mChannelNames;
			break;
		case OPENOUTCHANNGE:
			usefulChannel = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
			names = mAlarmOutNames;
			break;
		case OPENSNAPCHANNGE:
			usefulChannel = StringUtility.getUseFulChns(handler.dwSnapshot);
			names = mChannelNames;
			break;
		default:
			break;
		}
		
		bundle.putIntArray("usefulChannel", usefulChannel);
		bundle.putStringArray("channelNames", names);
		bundle.putInt("requestCode", requestCode);
		Fragment fragment = ChannelChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}

	
	/**
	 * Expects at least 42 strings in the day-major order written by openDetectActivity; entry
	 * i*6+j goes to day i, slot j, so a shorter list throws IndexOutOfBoundsException.
	 */
	private void parseDetect(ArrayList<String> timeList){
		CFG_TIME_SECTION[][] stuTimeSect = mAlarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
		for(int i=0; i<7; i++){
			for (int j=0; j<6; j++) {
				String timeStr = timeList.get(i*6 + j);
				CFG_TIME_SECTION timeSection = stuTimeSect[i][j];
				getTimeByStr(timeStr, timeSection);
			}
		}
	}
	
	/**
	 * Parses "mask HH:MM:SS-HH:MM:SS" into the section; for example, "1 08:00:00-18:00:00" sets
	 * the mask to 1, the begin time to 8:0:0 and the end time to 18:0:0. Non-numeric parts throw
	 * NumberFormatException.
	 */
	private void getTimeByStr(String timeStr, CFG_TIME_SECTION timeSection){
		String[] tmp = timeStr.split(" ");
		int enbale = Integer.parseInt(tmp[0]);
		timeSection.dwRecordMask = enbale;
		String[] time = tmp[1].split("-");
		String[] s = time[0].split(":");
		String[] e = time[1].split(":");
		timeSection.nBeginHour = Integer.parseInt(s[0]);
		timeSection.nBeginMin = Integer.parseInt(s[1]);
		timeSection.nBeginSec = Integer.parseInt(s[2]);
		timeSection.nEndHour = Integer.parseInt(e[0]);
		timeSection.nEndMin = Integer.parseInt(e[1]);
		timeSection.nEndSec = Integer.parseInt(e[2]);
	}
	
	/**
	 * Without a device, only a toast is shown, and the name arrays stay null.
	 */
	private void initData() {
		if(mLocalDevice == null){
			showToast(R.string.common_msg_connect_timeout);
		} else {
			if(this.mAlarmInCount > 1){
				mMutiChannel = true;
			} else {
				mMutiChannel = false;
			}
			mHandler.sendEmptyMessage(CONTROLVIEW);
			// Alarm outputs are numbered from 1; for example, mAlarmOutCount 3 gives {1, 2, 3}.
			int[] alarmChannels = new int[mAlarmOutCount];
			for (int i = 0; i < mAlarmOutCount; i++) {
				alarmChannels[i] = i+1;
			}
			getAlarmInChannels(mAlarmInCount);
			getAlarmOutChannels(alarmChannels);
			mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevcieID).toArray(new String[0]);
			// The first draw uses the config passed in the arguments, with no request to the
			// device.
			getAlarm(0, 0, true);
		}
	}
	
	private void getAlarm(int channelId, int alarmIndex, boolean initial){
		// Later channel changes fetch from the device asynchronously; the reply goes to
		// onGetAlarmIpcOutsideConfig, which redraws.
		if(!initial){
			showProgressDialog(R.string.common_msg_wait, false);
			AlarmIpcOutsideModule.instance().getAlarmIpcOutsideAsync(mLocalDevice, channelId);
		} else {
			if(!mAlarmInfo.stuAlarmIn.stuEventHandler.abFlashEn){
				mHasFlash = false;
			}
			Message msg = new Message();
			// A channel of -1 is shown as channel 0 so that the index into mChannelNames stays
			// valid.
			if(channelId == -1){
				channelId = 0;
			}
			msg.what = REFRESHVIEW;
			msg.arg1 = channelId;
			msg.arg2 = alarmIndex;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Only the switch states are copied here; delays, masks and time sections were already written
	 * by the result setters. The outcome arrives in onSetAlarmIpcOutsideConfig.
	 */
	private void save() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuAlarmIn.stuEventHandler;
		mAlarmInfo.stuAlarmIn.bEnable = mStartupImage.getTag().equals(ON);
		mAlarmInfo.stuAlarmIn.nAlarmType = mSensorImage.getTag().equals("on") ? 1 : 0;
		handler.bFlashEnable = mLightImage.getTag().equals("on");
		handler.bRecordEnable = mRecordImage.getTag().equals("on");
		handler.bAlarmOutEn = mAlarmOutImage.getTag().equals("on");
		handler.bSnapshotEn = mSnapImage.getTag().equals("on");
		AlarmIpcOutsideModule.instance().setAlarmIpcOutsideInfo(mLocalDevice, mCurrentId, mAlarmInfo);
	}
	
	private void showMyDialog(final int msg, final boolean exit) {
		// The dialog is built on the UI thread and only while attached; it cannot be cancelled, so
		// confirming is the only way out, and confirming leaves the screen when exit is true.
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				if(!isDetached()){
					try {
						new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title).setMessage(msg).setCancelable(false)
								.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (exit) {
											exit();
										}
									}
								}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	private void logOut(){
	}
	
	/**
	 * Closes the DB helper and removes the disconnect receiver.
	 */
	private void clear(){
		mDBHelper.close();
		logOut();
		unRegister();
	}
	
	/**
	 * Cleans up, tells a TeleConfigListFragment parent to restore its callback, then pops this
	 * fragment off the back stack.
	 */
	private void exit(){
		clear();
		if(mFragment != null && mFragment instanceof TeleConfigListFragment) {
			((TeleConfigListFragment)mFragment).setCallback();
		}
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
	
	/**
	 * Clearing mBroadcast makes a second call do nothing, so clear and the receiver can both call
	 * this.
	 */
	private void unRegister(){
		if(mBroadcast != null){
			getActivity().unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}
	
	/**
	 * Handles only the first disconnect, because it unregisters itself right after showing or
	 * deferring the dialog.
	 */
	private class Broadcast extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("disconnect")){
				synchronized (mStateFlg) {
					if (mState == ActivityState.Pause) {
						mDisconnect = true;
					} else {
						showMyDialog(R.string.dev_state_disconnected, true);
					}
				}
				unRegister();
			}
		}
	}
	
	private enum ActivityState {
		Pause, Resume
	}

	/**
	 * A result of 0 means success: the fetched config replaces mAlarmInfo and the requested
	 * channel becomes current. Any other result keeps the old config and channel and shows a
	 * failure toast.
	 */
	@Override
	public void onGetAlarmIpcOutsideConfig(int result, LoginHandle handle, Integer channelCount,
			Integer alarmOutCount, CFG_EXALARMINPUT_INFO exAlarmIpcOutside) {
		hindProgressDialog();
		if(result == 0){
			mAlarmInfo = exAlarmIpcOutside;
			mCurrentId = mRequestedId;
			if(!mAlarmInfo.stuAlarmIn.stuEventHandler.abFlashEn){
				mHasFlash = false;
			}
			Message m = new Message();
			// A channel of -1 is mapped to 0 before drawing, matching getAlarm.
			if(mCurrentId == -1){
				mCurrentId = 0;
			}
			m.what = REFRESHVIEW;
			m.arg1 = mCurrentId;
			m.arg2 = mAlarmInIndex;
			mHandler.sendMessage(m);
		} else {
			showToast(R.string.common_msg_get_cfg_failed);
		}
	}

	@Override
	public void onSetAlarmIpcOutsideConfig(int result) {
		hindProgressDialog();
		if(result == 0){
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}
	
	/**
	 * Adds the child on top of right_fragment and onto the back stack, so popping returns here;
	 * commitAllowingStateLoss lets the commit go through even after the state has been saved.
	 */
	private void addContent(Fragment fragment){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(AlarmIpcOutsideFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Handles the chooser result: the channel row triggers a fetch, the input row redraws, and the
	 * mask rows merge the chosen indices through intArrayToMask (which also takes the old mask).
	 * The matching ab flag is set only when at least one index was chosen.
	 */
	public void setChoseChannelResult(int requestCode, int[] coutinuesId, int relationId){
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuAlarmIn.stuEventHandler;
		switch(requestCode){
		case OPENCHANNEL:
			mRequestedId = relationId;
			getAlarm(mRequestedId, mAlarmInIndex, false);
			break;
		case OPENRECORDCHANNGE:
			handler.dwRecordMask = StringUtility.intArrayToMask(coutinuesId, handler.dwRecordMask);
			if(coutinuesId.length > 0){
				handler.abRecordMask = true;
			}
			insertRecordChannels(coutinuesId);
			break;
		case OPENINCHANNGE:
			mAlarmInText.setText(mAlarmInNames[relationId]);
			mAlarmInIndex = relationId;
			insertView(mCurrentId, mAlarmInIndex);
			break;
		case OPENOUTCHANNGE:
			handler.dwAlarmOutMask = StringUtility.intArrayToMask(coutinuesId, handler.dwAlarmOutMask);
			if(coutinuesId.length > 0){
				handler.abAlarmOutMask = true;
			}
			insertAlarmOutChannels(coutinuesId);
			break;
		case OPENSNAPCHANNGE:
			handler.dwSnapshot = StringUtility.intArrayToMask(coutinuesId, handler.dwSnapshot);
			if(coutinuesId.length > 0){
				handler.abSnapshot = true;
			}
			insertSnapChannels(coutinuesId);
			break;
		}
	}
	
	/**
	 * Writes the edited time table back into mAlarmInfo; nothing is redrawn, since the time table
	 * row shows no summary.
	 */
	public void setDetectShowResult(ArrayList<String> mTimeList){
		parseDetect(mTimeList);
	}
	
	/**
	 * Updates both the label and the matching latch field for the delay row identified by
	 * requestCode; unknown codes are ignored.
	 */
	public void setOpenDelayActivityResult(int requestCode, int config){
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuAlarmIn.stuEventHandler;
		String second = getString(R.string.remote_second);
		switch(requestCode){
		case OPENDEJITTER:
			mDejitterText.setText(config + second);
			handler.nEventLatch = config;
			break;
		case OPENLIGHTDELAY:
			mLightDelayText.setText(config + second);
			handler.nFlashLatch = config;
			break;
		case OPENRECORDDELAY:
			mRecordDelayText.setText(config + second);
			handler.nRecordLatch = config;
			break;
		case OPENOUTDELAY:
			mAlarmOutDelayText.setText(config + second);
			handler.nAlarmOutLatch = config;
			break;
		}
	}
}

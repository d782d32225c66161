/*
 * Shows and edits one network alarm-input configuration of a device, taken from fragment
 * arguments, and sends the edits back through AlarmNetModule. startUP reads the arguments and
 * animations, then initData builds the name lists and posts CONTROLVIEW and REFRESHVIEW through
 * mHandler, so handleMessege hides single-channel rows and fills every row from mAlarmInfo via
 * insertView. Tapping a row opens a ChannelChooseFragment, DelaySettingFragment or
 * DetectShowFragment on the back stack, each given this fragment; results come back through
 * setChoseChannelResult, setOpenDelayActivityResult or setDetectShowResult, which write straight
 * into mAlarmInfo. save copies the switch tags into mAlarmInfo and pushes it, with fetch and save
 * results arriving through the AlarmNetCallBack methods. A "disconnect" broadcast shows a dialog
 * at once, or on the next resume if the fragment is paused.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet;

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
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.buss.alarmnet.AlarmNetModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the AlarmNetModule callback on every resume, so fetch and save results reach
 * onGetAlarmNetInfoConfig and onSetAlarmNetInfoConfig.
 */
public class AlarmNetFragment extends BaseFragment implements AlarmNetModule.AlarmNetCallBack {
	
	/**
	 * Switch state is kept as these tag strings on each ImageView; channgeSwitch and save read the
	 * tag, not the selected flag.
	 */
	private static final String ON = "on";
	private static final String OFF = "off";
	/**
	 * Message codes handled by handleMessege after being posted through mHandler.
	 */
	private static final int REFRESHVIEW = 100;
	private static final int CONTROLVIEW = 101;
	/**
	 * Request codes passed to child fragments as "index" or "requestCode" and matched again when
	 * their results return.
	 */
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
	 * True only when the device has more than one alarm input; set in initData and read by
	 * controlView.
	 */
	private boolean mMutiChannel = true;
	private TextView mChannelText;
	private View mChannelLayout;
	private ImageView mStartupImage;
	private View mStartupLayout;
	private ImageView mDetailImage;
	private View mDetailLayout;
	private View mDetailParent;
	private TextView mAlarmInText;
	private View mAlarmInLayout;
	private TextView mDetectText;
	private View mDetectLayout;
	private TextView mDejitterText;
	private View mDejitterLayout;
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
	private View mSnapLayout;
	private TextView mSnapChannelText;
	private View mSnapChannelTextLayout;
	
	private String[] mChannelNames;
	/**
	 * Alarm-in channel whose configuration is shown and is the target of save.
	 */
	private int mCurrentId = 0;
	/**
	 * Channel asked for by the user; it becomes mCurrentId only after a successful fetch, so a
	 * failed fetch keeps the previous channel.
	 */
	private int mRequestedId;
	/**
	 * Selected alarm input, used for the label and passed back into insertView.
	 */
	private int mAlarmInIndex = 0;
	private String[] mAlarmInNames;
	private String[] mAlarmOutNames;
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
	
	private Animation mShowAnimation;
	private Animation mHideAnimation;
	
	private DBHelper mDBHelper;
	
	/**
	 * Cleared whenever the loaded configuration has abFlashEn false; insertView then hides the
	 * flash rows.
	 */
	private boolean mHasFlash = true;
	/**
	 * Set when a disconnect arrives while paused, so onResume can show the dialog then.
	 */
	private boolean mDisconnect = false;
	
	/**
	 * Working copy of the configuration; every edit screen mutates it in place and save sends the
	 * whole object.
	 */
	private CFG_NETALARMIN_INFO mAlarmInfo;
	private Device mLocalDevice;
	
	/**
	 * Caller fragment; exit notifies it when it is a TeleConfigListFragment.
	 */
	private Fragment mFragment;
	private int mDevcieID;
	private int mDvrType;
	private Broadcast mBroadcast;
	
	/**
	 * Arguments must be set on the returned fragment separately, using the keys read in startUP.
	 */
	public static AlarmNetFragment getInstance(Fragment fragment) {
		AlarmNetFragment frag = new AlarmNetFragment();
		frag.mFragment = fragment;
		return frag;
	}
	
	/**
	 * Skips messages once detached, because the handlers touch views that may no longer be
	 * attached.
	 */
	@Override
	public void handleMessege(Message msg) {
		if (!isDetached()) {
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initData reads mLocalDevice, mAlarmInfo and the counts, so the fields set in startUP
		// must already be filled.
		this.initData();
		this.initUI(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		mBroadcast = new Broadcast();
		getActivity().registerReceiver(mBroadcast, filter);
		return view;
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View childView = inflater.inflate(R.layout.alarm_motion_config,
				container, false);
		startUP();
		return childView;
	}
	
	
	@Override
	public void onDestroy() {
		clear();
		super.onDestroy();
	}
	
	/**
	 * Lock shared by the lifecycle methods and the receiver so mState and mDisconnect are read and
	 * written together.
	 */
	private byte[] mStateFlg = new byte[1];
	private ActivityState mState;
	
	private enum ActivityState {
		Pause, Resume
	}
	
	@Override
	public void onPause() {
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			if (mDisconnect) {
				this.showMyDialog(R.string.dev_state_disconnected, true);
			}
		}
		AlarmNetModule.instance().setCallback(this);
		super.onResume();
	}


	/**
	 * Reads arguments with defaults: a missing "deviceId" gives -1 and a missing "alamrNetInfo"
	 * leaves mAlarmInfo null, which later dereferences need.
	 */
	private void startUP() {
		mDBHelper = new DBHelper();
		mHasFlash = getArguments().getBoolean("flashLightInfo",true);
		mDevcieID = getArguments().getInt("deviceId",-1);
		mDvrType = getArguments().getInt("dvrType", 0);
		mAlarmInCount = getArguments().getInt("alarmInCount",0);
		mAlarmOutCount = getArguments().getInt("alarmOutCount",0);
		mAlarmInfo = (CFG_NETALARMIN_INFO) getArguments().getSerializable("alamrNetInfo");
		
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDevcieID);
		
		mShowAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_top_in2);
		mHideAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_top_out2);
		// The hide animation only slides the detail panel out; the panel is set to GONE when the
		// animation ends so it stops taking space.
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

	/**
	 * Binds every row and its click action; switch rows toggle tags locally, while delay, channel
	 * and schedule rows open child fragments whose results arrive later.
	 */
	private void initUI(View view) {

		TextView mTitleText = (TextView) view.findViewById(R.id.title_center);
		mTitleText.setText(R.string.remote_type_alarm_network);

		ImageView mTitleLeftSave = (ImageView) view
				.findViewById(R.id.title_left_image);
		mTitleLeftSave.setBackgroundResource(R.drawable.title_btn_back);
		mTitleLeftSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}

		});

		ImageView title_right = (ImageView) view
				.findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}

		});
		
		mChannelText = (TextView) view.findViewById(R.id.alarm_channel);

		mChannelLayout = view.findViewById(R.id.alarm_channel_layout);
		mChannelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENCHANNEL);
			}
		});
		
		mStartupImage = (ImageView) view.findViewById(R.id.alarm_startup);
		mStartupLayout = view.findViewById(R.id.alarm_startup_layout);
		mStartupLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mStartupImage);
			}
		});

		mDetailImage = (ImageView) view.findViewById(R.id.alarm_detail);
		mDetailLayout = view.findViewById(R.id.alarm_detail_layout);
		mDetailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				channgeDetail();
			}
		});

		mDetailParent = view.findViewById(R.id.alarm_detail_parent);
		mAlarmInText = (TextView) view.findViewById(R.id.alarm_in);
		mAlarmInLayout = view.findViewById(R.id.alarm_in_layout);
		mAlarmInLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENINCHANNGE);
			}
		});
		
		mDetectText = (TextView) view.findViewById(R.id.alarm_detect);
		mDetectLayout = view.findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDetectActivity();
			}
		});
		mDetectLayout.setBackgroundResource(R.color.colour_title_background_n);

		mDejitterText = (TextView) view.findViewById(R.id.alarm_dejitter);
		mDejitterLayout = view.findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int min = 0;
				int max = 600;
				// Dejitter range is 0 to 600 seconds, narrowed to 0 to 100 when the dvrType
				// argument is 20.
				if (20 == mDvrType) {
					max = 100;
				}
				int delay = mAlarmInfo.stuEventHandler.nEventLatch;
				openDelayActivity(OPENDEJITTER, delay, min, max, getString(R.string.remote_dejitter));
			}
		});
		// Dejitter and sensor rows are bound but kept hidden.
		mDejitterLayout.setVisibility(View.GONE);
		
		mSensorImage = (ImageView) view.findViewById(R.id.alarm_sensor);
		mSensorLayout = view.findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mSensorImage);
			}
		});
		mSensorLayout.setVisibility(View.GONE);
		
		mLightImage = (ImageView) view.findViewById(R.id.alarm_flash_light);
		mLightLayout = view.findViewById(R.id.alarm_flashlight_layout);
		mLightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mLightImage);
			}
		});

		mLightDelayText = (TextView) view
				.findViewById(R.id.alarm_flashlight_delay);
		mLightDelayLayout = view.findViewById(R.id.alarm_flashlight_delay_layout);
        mLightDelayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nFlashLatch;
				// Flash and record delays are limited to 10 to 300 seconds; alarm-out delay allows
				// 0 to 300.
				openDelayActivity(OPENLIGHTDELAY, delay, 10, 300,getString(R.string.remote_delay));
			}
		});

		mRecordImage = (ImageView) view.findViewById(R.id.alarm_record);
		mRecordLayout = view.findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mRecordImage);
			}
		});

		mRecordDelayText = (TextView) view.findViewById(R.id.alarm_record_delay);
        mRecordDelayLayout = view.findViewById(R.id.alarm_record_delay_layout);
        mRecordDelayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nRecordLatch;
				openDelayActivity(OPENRECORDDELAY, delay, 10,300, getString(R.string.remote_delay));
			}
		});

		mRecordChannelText = (TextView) view.findViewById(R.id.alarm_record_channel);
		mRecordChannelLayout = view.findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENRECORDCHANNGE);
			}
		});

		mAlarmOutImage = (ImageView) view.findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = view.findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mAlarmOutImage);
			}
		});

		mAlarmOutDelayText = (TextView) view.findViewById(R.id.alarm_alarmout_delay);
        mAlarmOutDelayLayout = view.findViewById(R.id.alarm_alarmout_delay_layout);
        mAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nAlarmOutLatch;
				openDelayActivity(OPENOUTDELAY, delay, 0,300, getString(R.string.remote_delay));
			}
		});

		mAlarmOutChannelText = (TextView) view.findViewById(R.id.alarm_alarmout_channel);
		mAlarmOutChannelLayout = view.findViewById(R.id.alarm_alarmout_channel_layout);
		mAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENOUTCHANNGE);
			}
		});

		mSnapImage = (ImageView) view.findViewById(R.id.alarm_alarmout_snap);
		mSnapChannelText = (TextView) view.findViewById(R.id.snap_channel);
		mSnapLayout = view.findViewById(R.id.alarm_alarmout_snap_layout);
		mSnapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeSwitch(mSnapImage);
			}
		});
        mSnapChannelTextLayout = view.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        mSnapChannelTextLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENSNAPCHANNGE);
			}
		});

        // Hides snapshot channel choice when the device has exactly one channel; mChannelNames is
        // still null here if initData returned early.
        if (mChannelNames != null && mChannelNames.length == 1) {
        	mSnapChannelTextLayout.setVisibility(View.GONE);
		}
        

	}

	
	/**
	 * Renders mAlarmInfo into all rows; channelId indexes mAlarmInNames and alarmIndex is shown
	 * one-based with two digits, so index 0 reads as "01".
	 */
	private void insertView(int channelId, int alarmIndex) {
		
		
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mChannelText.setText(mAlarmInNames[channelId]);
		setSwitch(mStartupImage, mAlarmInfo.bEnable);
		mAlarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmIndex+1));
		String second = getString(R.string.remote_second);
		
		mDetectText.setText("");
		mDejitterText.setText(String.valueOf(handler.nEventLatch) + second);
		
		boolean sense = false;
		// Sensor switch is on only for alarm type 1; save writes back 1 or 0 from the tag.
		if (mAlarmInfo.nAlarmType == 1) {
			sense = true;
		}
		setSwitch(mSensorImage, sense);
		
		// Flash rows hidden here are never made visible again by later refreshes.
		if (mHasFlash) {
			final boolean isFlash = handler.bFlashEnable;
			setSwitch(mLightImage, isFlash);
			mLightDelayText.setText(handler.nFlashLatch + second);
		}else {
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
			
		}

		setSwitch(mRecordImage, handler.bRecordEnable);
		mRecordDelayText.setText(handler.nRecordLatch+second);

		// Channel lists are derived from each bit mask through StringUtility.getUseFulChns and
		// shown as names.
		int[] chnRec = StringUtility.getUseFulChns(handler.dwRecordMask);
		insertRecordChannels(chnRec);

		setSwitch(mAlarmOutImage, handler.bAlarmOutEn);
		mAlarmOutDelayText.setText(String.valueOf(handler.nAlarmOutLatch)+second);
		chnRec = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
		insertAlarmOutChannels(chnRec);
		
		int[] chnSnap = StringUtility.getUseFulChns(handler.dwSnapshot);
		insertSnapChannels(chnSnap);
		setSwitch(mSnapImage, handler.bSnapshotEn);
	}
	
	
	/**
	 * Joins channel names with trailing spaces; indices past the end of mChannelNames are dropped,
	 * and an empty array clears the text.
	 */
	private void insertRecordChannels(int[] channels) {
		StringBuffer recordText = new StringBuffer();
		for (int i = 0; i < channels.length; i++) {
			int index = channels[i];
			if (index < mChannelNames.length) {
				recordText.append(mChannelNames[index] + " ");
			}
		}
		mRecordChannelText.setText(recordText.toString());
	}
	
	private void insertSnapChannels(int[] channels) {
		StringBuffer recordText = new StringBuffer();
		for (int i = 0; i < channels.length; i++) {
			int index = channels[i];
			if (index < mChannelNames.length) {
				recordText.append(mChannelNames[index] + " ");
			}
		}
		mSnapChannelText.setText(recordText.toString());
	}
	
	/**
	 * Builds alarm-out names on first use if initData did not; indices beyond the name list are
	 * skipped, and nothing is updated while no names exist.
	 */
	private void insertAlarmOutChannels(int[] channels) {
		if (mAlarmOutNames == null) {
			getAlarmOutChannels(channels);
		}
		
		if (mAlarmOutNames != null) {
			StringBuffer recordText = new StringBuffer();
			for (int i = 0; i < channels.length; i++) {
				int index = channels[i];
				if (index < mAlarmOutNames.length) {
					recordText.append(mAlarmOutNames[index] + " ");
				}
			}
			mAlarmOutChannelText.setText(recordText.toString());
		}
	}
	/**
	 * For a single alarm input, hides the channel pickers and gives the record delay row the
	 * last-item background.
	 */
	private void controlView() {
		if (!mMutiChannel) {
			mChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps tag and selected state in step; channgeSwitch and save depend on the tag being set
	 * here first.
	 */
	private void setSwitch(ImageView imageView, boolean on) {
		if (on) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}

	private void channgeSwitch(ImageView imageView) {
		if (imageView.getTag().equals(OFF)) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}

	/**
	 * Showing makes the panel visible before animating; hiding leaves it visible until the hide
	 * animation's end listener sets GONE.
	 */
	private void channgeDetail() {
		if (mDetailImage.getTag().equals(OFF)) {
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
	 * For count 3 yields the alarm-in label followed by " 01", " 02" and " 03"; count 0 gives an
	 * empty array.
	 */
	private void getAlarmInChannels(int count) {
		final String tmp = getString(R.string.remote_alarm_in);
		mAlarmInNames = new String[count];
		for (int i = 0; i < count; i++) {
			final String name = tmp + String.format(Locale.US, " %02d", i+1);
			mAlarmInNames[i] = name;
		}
	}
	/**
	 * Names come from the channel numbers themselves, so initData's 1..N input gives " 01", " 02"
	 * and so on; empty input leaves mAlarmOutNames as it was.
	 */
	private void getAlarmOutChannels(int[] channels) {
		int count = channels.length;
		if (count > 0) {
			final String tmp = getString(R.string.fun_alarm_out);
			mAlarmOutNames = new String[count];
			for (int i = 0; i < count; i++) {
				final String name = tmp + String.format(Locale.US, " %02d", channels[i]);
				mAlarmOutNames[i] = name;
			}
		}
	}
	private void openDetectActivity() {


		ArrayList<String> timeList = new ArrayList<String>();

		CFG_TIME_SECTION[][] stuNetSDKTime = mAlarmInfo.stuTimeSection;
		// 7 days with 6 time sections each
		for (int j = 0; j < 7; j++) {
			for (int k = 0; k < 6; k++) {
				String time = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
						 stuNetSDKTime[j][k].dwRecordMask,
						 stuNetSDKTime[j][k].nBeginHour,
						 stuNetSDKTime[j][k].nBeginMin,
						 stuNetSDKTime[j][k].nBeginSec,
						 stuNetSDKTime[j][k].nEndHour,
						 stuNetSDKTime[j][k].nEndMin,
						 stuNetSDKTime[j][k].nEndSec);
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
	 * index is echoed back to setOpenDelayActivityResult to tell which latch field to update.
	 */
	private void openDelayActivity(int index, int delay, int min, int max, String configTitle) {
		Bundle bundle = new Bundle();
		bundle.putInt("delay", delay);
		bundle.putInt("min", min);
		bundle.putInt("max", max);
		bundle.putString("configTitle", configTitle);
		bundle.putInt("index", index);
		
		Fragment fragment = DelaySettingFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	/**
	 * Single-choice pickers (alarm-in channel and alarm input) get "type" 100 and the current
	 * selection; multi-choice pickers get the indices set in the matching mask.
	 */
	private void openChannelActivity(int type) {
		Bundle bundle = new Bundle();
		
		int[] channelInts = null;
		String[] channelCompent = null;
		
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		
		switch (type) {
		case OPENCHANNEL:
			bundle.putInt("type", 100);
			channelInts = new int[]{mCurrentId};
			channelCompent = mAlarmInNames;
			break;
		case OPENRECORDCHANNGE:
			channelInts = StringUtility.getUseFulChns(handler.dwRecordMask);
			channelCompent = mChannelNames;
			break;
		case OPENINCHANNGE:
			bundle.putInt("type", 100);
			channelInts = new int[]{mAlarmInIndex};
			channelCompent = mAlarmInNames;
			break;
		case OPENOUTCHANNGE:
			channelInts = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
			channelCompent = mAlarmOutNames;
			break;
		case OPENSNAPCHANNGE:
			channelInts = StringUtility.getUseFulChns(handler.dwSnapshot);
			channelCompent = mChannelNames;
			break;
		default:
			break;
		}
		
		bundle.putIntArray("usefulChannel", channelInts);
		bundle.putStringArray("channelNames", channelCompent);
		// The request code is returned with the choice so setChoseChannelResult knows which field
		// it belongs to.
		bundle.putInt("requestCode", type);
		
		Fragment fragment = ChannelChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	/**
	 * Needs at least 42 entries in day-major order (entry j*6+k); values go into mAlarmInfo and
	 * reach the device only on save.
	 */
	private void parseDetect(ArrayList<String> timeList) {
		CFG_TIME_SECTION[][] stuTimeSect = mAlarmInfo.stuTimeSection;
		for (int j = 0; j < 7; j++) {
			for (int k = 0; k < 6; k++) {
				final String timeStr = timeList.get(j * 6 + k);
				CFG_TIME_SECTION timeSection = stuTimeSect[j][k];
				getTimeByStr(timeStr, timeSection);
			}
		}
	}
	// Parses "<mask> HH:mm:ss-HH:mm:ss" into the given time section
	private void getTimeByStr(String timeStr, CFG_TIME_SECTION timeSection) {
		// For "1 08:00:00-18:00:00" the space split gives the mask "1" and the range, then "-" and
		// ":" split the times; a malformed string throws a NumberFormatException or an index
		// exception.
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
	 * Without a known device it only shows a toast and leaves the name lists null.
	 */
	private void initData() {
		if(mLocalDevice == null) {
			showToast(R.string.common_msg_connect_timeout);
			return;
		}
		
		if (mAlarmInCount > 1) {
			mMutiChannel = true;
		}else {
			mMutiChannel = false;
		}
		mHandler.sendEmptyMessage(CONTROLVIEW);

		// Alarm-out channels are numbered from 1, so a count of 2 gives {1, 2}.
		int[] alarmChannels = new int[mAlarmOutCount];
		for (int i = 0; i < alarmChannels.length; i++) {
			alarmChannels[i] = i + 1; 
		}
		getAlarmInChannels(mAlarmInCount);
		getAlarmOutChannels(alarmChannels);
		
		mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevcieID).toArray(new String[0]);
		// The first render uses the configuration passed in the arguments, without a device
		// request.
		getAlarm(0, 0, true);
		
	}
	
	/**
	 * isFirst renders cached mAlarmInfo through a REFRESHVIEW message; otherwise it requests the
	 * channel's configuration and the answer arrives in onGetAlarmNetInfoConfig. Channel -1 is
	 * shown as 0.
	 */
	private void getAlarm(int channelId, int alarmIndex, boolean isFirst) {
		
		if (!isFirst) {
			showProgressDialog(R.string.common_msg_wait, false);
			AlarmNetModule.instance().getAlarmNetInfoAsync(mLocalDevice, channelId);
		}else {
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			
			Message msg = new Message();
			int i = channelId == -1 ? 0 : channelId;
			msg.what = REFRESHVIEW;
			msg.arg1 = i;
			msg.arg2 = alarmIndex;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Only switch states are copied here; delays, masks and schedules were already written into
	 * mAlarmInfo as their screens returned. The configuration is sent for mCurrentId.
	 */
	private void save() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mAlarmInfo.bEnable = mStartupImage.getTag().equals(ON);
		mAlarmInfo.nAlarmType = (mSensorImage.getTag().equals(ON) ? 1 : 0);
		handler.bFlashEnable = mLightImage.getTag().equals(ON);
        handler.bRecordEnable = mRecordImage.getTag().equals(ON);
        handler.bAlarmOutEn = mAlarmOutImage.getTag().equals(ON);
        handler.bSnapshotEn = mSnapImage.getTag().equals(ON);
        
        
        
		AlarmNetModule.instance().setAlarmNetInfo(mLocalDevice, mCurrentId , mAlarmInfo);
	}
	
	private void showMyDialog(final int resId, final boolean exit) {
		// Built on the UI thread; errors while showing are caught and printed. With exit true,
		// confirming leaves the screen.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isDetached()) {
					try {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.common_msg_title)
								.setMessage(resId)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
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
	
	private void logOut() {
	}

	/**
	 * Runs from both exit and onDestroy; unRegister's null check lets the receiver part run more
	 * than once.
	 */
	private void clear() {
		mDBHelper.close();
		logOut();
		unRegister();
	}

	/**
	 * Lets a TeleConfigListFragment caller restore its own callback before this fragment is
	 * popped.
	 */
	private void exit() {
		clear();
		if (mFragment != null && mFragment instanceof TeleConfigListFragment) {
			TeleConfigListFragment fragment = (TeleConfigListFragment) mFragment;
			fragment.setCallback();
		}

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
	
	private void unRegister() {
		if (mBroadcast != null) {
			getActivity().unregisterReceiver(mBroadcast);
			// Nulling the field makes later calls skip unregistering.
			mBroadcast = null;
		}
	}
	
	/**
	 * Reacts only to "disconnect", then unregisters itself, so at most one dialog follows per
	 * registration.
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("disconnect")) {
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
	/**
	 * Result 0 means success; only then is the fetched configuration adopted and the requested
	 * channel made current, with -1 mapped to channel 0.
	 */
	@Override
	public void onGetAlarmNetInfoConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NETALARMIN_INFO alarmInfo) {
		hindProgressDialog();
		if (result == 0) {
			mAlarmInfo = alarmInfo;
			mCurrentId = mRequestedId;
			
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			Message msg = new Message();
			if (mCurrentId == -1) {
				mCurrentId = 0;
			}
			msg.what = REFRESHVIEW;
			msg.arg1 = mCurrentId;
			msg.arg2 = mAlarmInIndex;
			mHandler.sendMessage(msg);
		} else {
			showToast(R.string.common_msg_get_cfg_failed);
		}
	
	}

	@Override
	public void onSetAlarmNetInfoConfig(int result) {
		hindProgressDialog();
		if (result == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		}else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}
	
	/**
	 * Channel choice refetches the configuration; multi-choice results are turned into masks by
	 * StringUtility.intArrayToMask with the old mask as its second argument, and the matching ab
	 * flag is set only when at least one channel was chosen.
	 */
	public void setChoseChannelResult(int requestCode, int[] chosedChannels, int position) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		switch (requestCode) {
			case OPENCHANNEL:
				mRequestedId = position;
				getAlarm(mRequestedId, mAlarmInIndex, false);
				break;
			case OPENRECORDCHANNGE:
				handler.dwRecordMask = StringUtility.intArrayToMask(chosedChannels,handler.dwRecordMask);
				if (chosedChannels.length > 0) {
					handler.abRecordMask = true;
				}
				insertRecordChannels(chosedChannels);
				break;
			case OPENINCHANNGE:
				// Choosing an alarm input only relabels and re-renders from the current
				// mAlarmInfo, with no device request.
				mAlarmInText.setText(mAlarmInNames[position]);
				mAlarmInIndex = position;
				insertView(mCurrentId, mAlarmInIndex);
				break;
			case OPENOUTCHANNGE:
				handler.dwAlarmOutMask = StringUtility.intArrayToMask(chosedChannels,handler.dwAlarmOutMask);
				if (chosedChannels.length > 0) {
					handler.abAlarmOutMask = true;
				}
				insertAlarmOutChannels(chosedChannels);
				break;
			case OPENSNAPCHANNGE:
				handler.dwSnapshot = StringUtility.intArrayToMask(chosedChannels,handler.dwSnapshot);
				if (chosedChannels.length > 0) {
					handler.abSnapshot = true;
				}
				insertSnapChannels(chosedChannels);
				break;
	
			default:
				break;
		}
	}
	
	public void setDetectShowResult(ArrayList<String> mTimeList){
		parseDetect(mTimeList);
	}
	
	/**
	 * Stores the chosen seconds in the matching latch field and shows them with the unit, so 30
	 * appears as "30" plus the second label.
	 */
	public void setOpenDelayActivityResult(int index, int config) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		String second = getString(R.string.remote_second);
		switch (index) {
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

			default:
				break;
		}
	}
	
	/**
	 * Adds the child over this one in right_fragment with a back-stack entry, so going back
	 * returns here; commitAllowingStateLoss lets the commit happen even after state has been
	 * saved.
	 */
	private void addContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(AlarmNetFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
	}
}

/*
 * Shows and edits one alarm configuration record that arrives in the fragment arguments: an enable
 * switch, a dejitter time, and flash, record, alarm-out and snapshot actions, each with its own
 * delay or channel mask, plus a weekly time schedule. Each row either toggles a switch tag or
 * pushes a child fragment (delay, channel or schedule editor). Child fragments report back through
 * the public setXxxResult methods, which write straight into mAlarmInfo.stuEventHandler and
 * refresh the matching text. Save copies the switch tags into the same struct and hands it to
 * AlarmIpcOutlineModule, whose get/set results come back through the callback methods. A
 * "disconnect" broadcast shows an exit dialog, deferred to onResume when the fragment is paused.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline;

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
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.buss.alarmipcoutline.AlarmIpcOutlineModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmIpcOutlineFragment extends BaseFragment implements AlarmIpcOutlineModule.AlarmIpcOutlineCallBack {

	/**
	 * REFRESHVIEW and CONTROLVIEW are Handler message codes; the OPEN* values are request codes
	 * handed to child fragments and echoed back to setChoseChannelResult or
	 * setOpenDelayActivityResult.
	 */
	private final static int CONTROLVIEW = 101;
	private final static int REFRESHVIEW = 100;
	private final static int OPENDETECT = 102;
	private final static int OPENDEJITTER = 103;
	private final static int OPENLIGHTDELAY = 104;
	private final static int OPENRECORDDELAY = 105;
	private final static int OPENOUTDELAY = 106;
	private final static int OPENSENSE = 107;
	private final static int OPENCHANNEL = 108;
	private final static int OPENRECORDCHANNGE = 109;
	private final static int OPENINCHANNGE = 110;
	private final static int OPENOUTCHANNGE = 111;
	private final static int OPENSNAPCHANNGE = 112;

	private DBHelper mDBHelper;
	private Device mLocalDevice;

	/**
	 * Set in initData from the alarm input count; when false, controlView hides the
	 * channel-related rows.
	 */
	private boolean mMutiChannel = true;
	/**
	 * mCurrentId is the channel whose config is shown and saved; a newly picked channel waits in
	 * mRequestedId until the device returns its config successfully.
	 */
	private int mCurrentId = 0;
	private int mRequestedId;

	private ImageView mStartupImage;
	private View mStartupLayout;
	private ImageView mDetailImage;
	private View mDetailLayout;
	private View mDetailParent;
	private TextView mDetectText;
	private TextView mDejitterText;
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
	private ImageView mAlarmOutImage;
	private View mAlarmOutLayout;
	private TextView mAlarmOutDelayText;
	private View mAlarmOutDelayLayout;
	private TextView mChannelText;
	private View mChannelLayout;
	private TextView mAlarmInText;
	private View mAlarmInLayout;
	private View mDetectLayout;
	private View mDejitterLayout;
	private TextView mRecordChannelText;
	private View mRecordChannelLayout;
	private TextView mAlarmOutChannelText;
	private View mAlarmOutChannelLayout;
	private ImageView mSnapImage;
	private View mSnapLayout;
	private TextView mSnapChannelText;
	private View mSnapChannelTextLayout;

	private Animation mShowAnimation;
	private Animation mHideAnimation;

	private int mDevcieID;
	private int mDvrType;
	/**
	 * Indexed by channel number; channel indices decoded from the record and snapshot masks are
	 * looked up here.
	 */
	private String[] mChannelNames;;
	private String[] mAlarmInNames;
	private String[] mAlarmOutNames;
	/**
	 * Zero-based index of the selected alarm input; it is shown as a 1-based two-digit label.
	 */
	private int mAlarmInIndex = 0;
	private boolean mHasFlash = true;// 是否有灯
	
	/**
	 * The config being edited; every edit is written into it in place, and save sends this same
	 * object.
	 */
	private CFG_NET_MONITOR_ABORT_INFO mAlarmInfo;
	private Broadcast mBroadcast;
	/**
	 * Records a disconnect that arrived while paused so that onResume can show the dialog.
	 */
	private boolean mDisconnect = false;

	/**
	 * Used only as a lock so the receiver and the lifecycle methods read and write mState and
	 * mDisconnect consistently.
	 */
	private byte[] mStateFlg = new byte[1];
	private ActivityState mState;
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
	/**
	 * The fragment that created this one; exit calls its setCallback when it is a
	 * TeleConfigListFragment.
	 */
	private Fragment mFragment;

	private enum ActivityState {
		Pause, Resume
	}

	/**
	 * Tag values kept on each switch ImageView; save reads the tag, while the selected state only
	 * drives the drawable.
	 */
	private static final String OFF = "off";
	private static final String ON = "on";
	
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
	
	/**
	 * The caller must still set arguments containing the keys read in startUP before the view is
	 * created.
	 */
	public static AlarmIpcOutlineFragment getInstance(Fragment fragment) {
		AlarmIpcOutlineFragment frag = new AlarmIpcOutlineFragment();
		frag.mFragment = fragment;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData uses the device, counts and config assigned in startUP, and initUI reads
		// mChannelNames, which initData sets, so initData must run before initUI.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initData();
		initUI(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		mBroadcast = new Broadcast();
		// The receiver is removed by unRegister, either on the first disconnect or from clear.
		getActivity().registerReceiver(mBroadcast, filter);

		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_motion_config, container,
				false);
		// Reads the arguments and prepares the animations before the inflated view is returned.
		startUP();
		return view;
	}

	/**
	 * On "disconnect", either remembers it while paused or shows a dialog that exits on confirm,
	 * then unregisters itself so later broadcasts are not received.
	 */
	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("disconnect")) {
				synchronized (mStateFlg) {
					if (mState == ActivityState.Pause)
						mDisconnect = true;
					else
						showMyDialog(R.string.dev_state_disconnected, true);
				}
				unRegister();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Closes the database helper and unregisters the receiver before the base class tears
		// down.
		clear();
		super.onDestroy();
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
		// Shows the pending disconnect dialog under the same lock the receiver uses; the module
		// callback is set again on every resume so get/set results reach this fragment.
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			if (mDisconnect)
				showMyDialog(R.string.dev_state_disconnected, true);
		}
		AlarmIpcOutlineModule.instance().setCallback(this);
		super.onResume();
	}

	private void startUP() {
		mDBHelper = new DBHelper();// 数据库相关
		// Defaults: flash assumed present, device id -1, type 0 and zero alarm counts; the config
		// object is read under the key exactly as spelled.
		mHasFlash = getArguments().getBoolean("flashLightInfo", true);
		mDevcieID = getArguments().getInt("deviceId", -1);
		mDvrType = getArguments().getInt("dvrType", 0);
		mAlarmInCount = getArguments().getInt("alarmInCount", 0);
		mAlarmOutCount = getArguments().getInt("alarmOutCount", 0);
		mAlarmInfo = (CFG_NET_MONITOR_ABORT_INFO) getArguments().getSerializable("alamrNetInfo");
		// When no device is found, initData takes its empty-channel path.
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDevcieID);

		mShowAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_top_in2);
		mHideAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_top_out2);
		// GONE is applied only when the slide-out ends, so the panel stays visible while it
		// animates away; the show path sets VISIBLE before starting its animation.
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
	 * Looks up every row and wires its click: switch rows flip their tag, delay rows open
	 * DelaySettingFragment with a range, and channel rows open ChannelChooseFragment.
	 */
	private void initUI(View view) {
		TextView mTitleName = (TextView) view.findViewById(R.id.title_center);
		mTitleName.setText(R.string.remote_type_alarm_ipc_outline);
		ImageView title_left = (ImageView) view
				.findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_btn_back);
		title_left.setOnClickListener(new View.OnClickListener() {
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
		// The detect, dejitter and sensor rows start hidden, and no shown code makes them visible
		// again.
		mDetectLayout.setVisibility(View.GONE);

		mDejitterText = (TextView) view.findViewById(R.id.alarm_dejitter);
		mDejitterLayout = view.findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Range is 0–600 seconds, reduced to 0–100 when mDvrType is 20; for example, type
				// 20 with nEventLatch 45 opens the editor at 45 with a limit of 100.
				int min = 0;
				int max = 600;
				if (20 == mDvrType)
					max = 100;
				int delay = mAlarmInfo.stuEventHandler.nEventLatch;
				openDelayActivity(OPENDEJITTER, delay, min, max, getString(R.string.remote_dejitter));// sec
			}
		});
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
		mLightDelayLayout = view
				.findViewById(R.id.alarm_flashlight_delay_layout);
		mLightDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nFlashLatch;
				// Flash and record delays are limited to 10–300 seconds, while the alarm-out delay
				// further down allows 0–300.
				openDelayActivity(OPENLIGHTDELAY, delay, 10, 300,
						getString(R.string.remote_delay));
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
				openDelayActivity(OPENRECORDDELAY, delay, 10, 300,
						getString(R.string.remote_delay));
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
				openDelayActivity(OPENOUTDELAY, delay, 0, 300,
						getString(R.string.remote_delay));
			}
		});

		mAlarmOutChannelText = (TextView) view
				.findViewById(R.id.alarm_alarmout_channel);
		mAlarmOutChannelLayout = view
				.findViewById(R.id.alarm_alarmout_channel_layout);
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

		// Hides the snapshot channel chooser when there is only one channel; with no device the
		// array is empty, so the row stays visible.
		if (mChannelNames.length == 1)
			mSnapChannelTextLayout.setVisibility(View.GONE);

	}

	/**
	 * Fills every row from mAlarmInfo; channelId must be a valid index into mChannelNames, and
	 * alarmIndex only labels the row, so index 0 becomes "01".
	 */
	private void insertView(int channelId, int alarmIndex) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mChannelText.setText(mChannelNames[channelId]);
		setSwitch(mStartupImage, mAlarmInfo.bEnable);
		mAlarmInText.setText(getString(R.string.remote_alarm_in) + " "
				+ String.format(Locale.US, "%02d", alarmIndex + 1));
		String second = getString(R.string.remote_second);
		mDetectText.setText("");
		mDejitterText.setText(String.valueOf(handler.nEventLatch) + second);
		if (mHasFlash) {
			setSwitch(mLightImage, handler.bFlashEnable);
			mLightDelayText.setText(handler.nFlashLatch + second);
		} else {
			// The flash rows are hidden here and never shown again by this method.
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
		}
		setSwitch(mRecordImage, handler.bRecordEnable);
		mRecordDelayText.setText(handler.nRecordLatch + second);
		// The decoded record channels are turned into names; alarm-out and snapshot channels
		// follow the same pattern below.
		int[] chnRec = StringUtility.getUseFulChns(handler.dwRecordMask);
		insertRecordChannels(chnRec);

		setSwitch(mAlarmOutImage, handler.bAlarmOutEn);
		mAlarmOutDelayText.setText(handler.nAlarmOutLatch + second);
		chnRec = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
		insertAlarmOutChannels(chnRec);

		int[] chnSnap = StringUtility.getUseFulChns(handler.dwSnapshot);
		insertSnapChannels(chnSnap);
		setSwitch(mSnapImage, handler.bSnapshotEn);

	}

	/**
	 * Joins the names of the given channels with trailing spaces and skips indices past the name
	 * array; an empty array clears the text.
	 */
	private void insertRecordChannels(int[] channels) {
		StringBuffer recordText = new StringBuffer();
		for (int i = 0; i < channels.length; i++) {
			int index = channels[i];
			if(index < mChannelNames.length){
				recordText.append(mChannelNames[index] + " ");
			}
		}
		mRecordChannelText.setText(recordText.toString());
	}
	
	private void insertSnapChannels(int[] channels) {
		StringBuffer snapText = new StringBuffer();
		for (int i = 0; i < channels.length; i++) {
			int index = channels[i];
			if(index < mChannelNames.length){
				snapText.append(mChannelNames[index] + " ");
			}
		}
		mSnapChannelText.setText(snapText.toString());
	}

	/**
	 * Builds the alarm-out names from these channels when none exist yet; if no names can be built
	 * because channels is empty, the text is left unchanged.
	 */
	private void insertAlarmOutChannels(int[] channels) {
		if (mAlarmOutNames == null)
			getAlarmOutChannels(channels);
		if (mAlarmOutNames != null) {
			StringBuffer recordText = new StringBuffer();
			for (int i = 0; i < channels.length; i++) {
				int index = channels[i];
				// With names built in initData from channels 1..count, mask index 1 maps to the
				// second name, labelled "02".
				if (index < mAlarmOutNames.length) {
					recordText.append(mAlarmOutNames[index] + " ");
				}
			}
			mAlarmOutChannelText.setText(recordText.toString());
		}
	}

	/**
	 * For a single alarm input, hides the channel, record-channel and alarm-out-channel rows, and
	 * gives the record delay row the last-item background because the rows after it are gone.
	 */
	private void controlView() {
		if (!mMutiChannel) {
			mChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}
	}

	private void setSwitch(ImageView imageView, boolean on) {
		if (on) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}

	/**
	 * Flips the tag between on and off and mirrors it in the selected state; it needs a tag
	 * already present, which insertView sets for each switch it fills.
	 */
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
	 * Expands or collapses the detail panel; collapsing only starts the hide animation, and its
	 * listener sets GONE.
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
	 * Builds labels "<label> 01" through "<label> NN" for count inputs; a count of 0 gives an
	 * empty array.
	 */
	private void getAlarmInChannels(int count) {
		String tmp = getString(R.string.remote_alarm_in);
		mAlarmInNames = new String[count];
		for (int i = 0; i < count; i++) {
			String name = tmp + " " + String.format(Locale.US, "%02d", i + 1);
			mAlarmInNames[i] = name;
		}
	}

	/**
	 * Labels come from the channel values themselves, not their positions; an empty array leaves
	 * mAlarmOutNames as it was.
	 */
	private void getAlarmOutChannels(int[] channels) {
		int count = channels.length;
		if (count > 0) {
			String tmp = getString(R.string.fun_alarm_out);
			mAlarmOutNames = new String[count];
			for (int i = 0; i < count; i++) {
				String name = tmp + " "
						+ String.format(Locale.US, "%02d", channels[i]);
				mAlarmOutNames[i] = name;
			}
		}
	}


	private void openDetectActivity() {
		// Flattens the 7×6 schedule into 42 strings, day by day, each as "mask HH:MM:SS-HH:MM:SS";
		// mask 1 from 8:00:00 to 17:30:00 gives "1 08:00:00-17:30:00", and parseDetect reverses
		// this.
		ArrayList<String> timeList = new ArrayList<String>();

		CFG_TIME_SECTION[][] stuNetSDKTime = mAlarmInfo.stuEventHandler.stuTimeSection.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for(int j=0; j<6; j++){
				String time = String.format(Locale.US,"%d %02d:%02d:%02d-%02d:%02d:%02d", 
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
	 * index comes back unchanged in setOpenDelayActivityResult, so it decides which latch field
	 * receives the new value.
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
	 * OPENCHANNEL and OPENINCHANNGE add type 100 and pass only the current selection; the
	 * mask-based rows pass the channels decoded from their mask. requestCode is echoed back to
	 * setChoseChannelResult.
	 */
	private void openChannelActivity(int type) {
		Bundle bundle = new Bundle();
		int[] channelIds = null;
		String[] channelNames = null;
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		switch (type) {
		case OPENCHANNEL:
			bundle.putInt("type", 100);
			channelIds = new int[] { mCurrentId };
			channelNames = mChannelNames;
			break;
		case OPENRECORDCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwRecordMask);
			channelNames = mChannelNames;
			break;
		case OPENINCHANNGE:
			bundle.putInt("type", 100);
			channelIds =  new int[] { mAlarmInIndex  };
			channelNames = mAlarmInNames;
			break;
		case OPENOUTCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
			channelNames = mAlarmOutNames;
			break;
		case OPENSNAPCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwSnapshot);
			channelNames = mChannelNames;
			break;
		default:
			break;
		}
		bundle.putIntArray("usefulChannel", channelIds);
		bundle.putStringArray("channelNames", channelNames);
		bundle.putInt("requestCode", type);
		Fragment fragment = ChannelChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}

	/**
	 * Needs at least 42 entries in the order openDetectActivity wrote them; entry i*6+j fills day
	 * i, section j, so day 2, section 3 reads entry 15. Sections are updated in place.
	 */
	private void parseDetect(ArrayList<String> timeList) {
		CFG_TIME_SECTION[][] stuTimeSect = mAlarmInfo.stuEventHandler.stuTimeSection.stuTimeSection;
		for(int i=0; i<7; i++){
			for(int j=0; j<6; j++){
				String timeStr = timeList.get(i * 6 +j);
				CFG_TIME_SECTION timeSection = stuTimeSect[i][j];
				getTimeByStr(timeStr,timeSection);
			}
		}
	}

	/**
	 * Parses one "mask begin-end" entry into the section; a string in any other form makes
	 * parseInt or the array lookups throw.
	 */
	private void getTimeByStr(String timeStr, CFG_TIME_SECTION timeSection) {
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

	private void initData() {
		// Without a device the channel list is empty, a toast is shown and no refresh is posted.
		if (mLocalDevice == null) {
			mChannelNames = new String[0];
			showToast(R.string.common_msg_connect_timeout);
		} else {
			if (mAlarmInCount > 1)
				mMutiChannel = true;
			else
				mMutiChannel = false;
			// Posted rather than called directly, so controlView runs after initUI has found the
			// views it hides.
			mHandler.sendEmptyMessage(CONTROLVIEW);

			// Alarm-out channels are numbered from 1: a count of 3 gives [1, 2, 3] and the labels
			// "01" to "03".
			int[] alarmChannels = new int[mAlarmOutCount];
			for(int i =0; i<mAlarmOutCount; i++){
				alarmChannels[i] = i+1;
			}
			getAlarmInChannels(mAlarmInCount);
			getAlarmOutChannels(alarmChannels);
			mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevcieID).toArray(new String[0]);
			// The first load uses the config passed in the arguments instead of asking the device.
			getAlarm(0, 0, true);
		}
	}

	/**
	 * When not the first load, shows a progress dialog and requests the channel's config
	 * asynchronously; the result arrives in onGetAlarmIpcOutlineConfig. On the first load, a
	 * channel of -1 is shown as 0.
	 */
	private void getAlarm(int channelId, int alarmIndex, boolean isFirst) {
		if (!isFirst) {
			showProgressDialog(R.string.common_msg_wait, false);
			AlarmIpcOutlineModule.instance().getAlarmIpcOutlineAsync(mLocalDevice, channelId);
		} else {
			if (!mAlarmInfo.stuEventHandler.abFlashEn){
				mHasFlash = false;
			}
			Message msg = new Message();
			msg.what = REFRESHVIEW;
			msg.arg1 = channelId == -1 ? 0 : channelId;
			msg.arg2 = alarmIndex;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Only the five switch states are copied here, because delays, masks and schedule were already
	 * written by the result methods; the config is sent for mCurrentId, and the progress dialog is
	 * closed in onSetAlarmIpcOutlineConfig.
	 */
	private void save() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mAlarmInfo.bEnable = (mStartupImage.getTag().equals(ON));
		handler.bFlashEnable = (mLightImage.getTag().equals(ON));
		handler.bRecordEnable = (mRecordImage.getTag().equals(ON));
		handler.bAlarmOutEn = (mAlarmOutImage.getTag().equals(ON));
		handler.bSnapshotEn = (mSnapImage.getTag().equals(ON));
		AlarmIpcOutlineModule.instance().setAlarmIpcOutlineInfo(mLocalDevice,mCurrentId,mAlarmInfo);
		
	}
	
	/**
	 * Builds the dialog on the UI thread and skips it once detached; any exception from showing it
	 * is printed, and confirming exits only when exit is true.
	 */
	private void showMyDialog(final int resId, final boolean exit) {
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
											public void onClick(DialogInterface dialog, int which) {
												if (exit)
													exit();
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
	 * Closes the database helper and removes the disconnect receiver.
	 */
	private void clear() {
		mDBHelper.close();
		logOut();
		unRegister();
	}

	/**
	 * Releases resources, lets a TeleConfigListFragment parent run setCallback, then pops this
	 * fragment off the back stack.
	 */
	private void exit() {
		clear();
		if (mFragment != null && mFragment instanceof TeleConfigListFragment) {
			((TeleConfigListFragment) mFragment).setCallback();
		}
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
 
	/**
	 * Clearing mBroadcast makes any later call a no-op.
	 */
	private void unRegister() {
		if (mBroadcast != null) {
			getActivity().unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	/**
	 * On success, replaces the edited config, commits the requested channel (mapping -1 to 0) and
	 * redraws; on failure, mCurrentId and mAlarmInfo keep their previous values.
	 */
	@Override
	public void onGetAlarmIpcOutlineConfig(int result, LoginHandle loginHandle,
			Integer alarmInCount, Integer alarmOutCount,
			CFG_NET_MONITOR_ABORT_INFO alarmInfo) {
		hindProgressDialog();
		if (result == 0){
			mAlarmInfo = alarmInfo;
			mCurrentId = mRequestedId;
			if (!mAlarmInfo.stuEventHandler.abFlashEn){
				mHasFlash = false;
			}
			Message msg = new Message();
			if (mCurrentId == -1)
				mCurrentId = 0;
			msg.what = REFRESHVIEW;
			msg.arg1 = mCurrentId;
			msg.arg2 = mAlarmInIndex;
			mHandler.sendMessage(msg);
		}
		else
			showToast(R.string.common_msg_get_cfg_failed);
	}

	@Override
	public void onSetAlarmIpcOutlineConfig(int result) {
		hindProgressDialog();
		if (result == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		}else{
			showToast(R.string.common_msg_save_cfg_failed);
		}
		
	}

	/**
	 * OPENCHANNEL refetches the config for the chosen position; the mask cases merge the choice
	 * through intArrayToMask with the old mask and set the matching ab flag only when at least one
	 * channel was chosen. OPENINCHANNGE only relabels and redraws, without a fetch.
	 */
	public void setChoseChannelResult(int requestCode, int[] chosedChannels,
			int position) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		switch (requestCode) {
		case OPENCHANNEL:
			mRequestedId = position;
			getAlarm(mRequestedId, mAlarmInIndex, false);
			
			break;
		case OPENRECORDCHANNGE:
			handler.dwRecordMask = StringUtility.intArrayToMask(chosedChannels, handler.dwRecordMask);
			if(chosedChannels.length > 0)
				handler.abRecordMask = true;
			insertRecordChannels(chosedChannels);
			break;
		case OPENINCHANNGE:
			mAlarmInText.setText(mAlarmInNames[position]);
			mAlarmInIndex = position;
			insertView(mCurrentId,mAlarmInIndex);
			break;
		case OPENOUTCHANNGE:
			handler.dwAlarmOutMask = StringUtility.intArrayToMask(chosedChannels, handler.dwAlarmOutMask);
			if(chosedChannels.length > 0)
				handler.abAlarmOutMask = true;
			insertAlarmOutChannels(chosedChannels);
			break;
		case OPENSNAPCHANNGE:
			handler.dwSnapshot = StringUtility.intArrayToMask(chosedChannels, handler.dwSnapshot);
			if(chosedChannels.length > 0)
				handler.abSnapshot = true;
			insertSnapChannels(chosedChannels);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Writes the edited schedule back into mAlarmInfo; it is sent to the device on the next save.
	 */
	public void setDetectShowResult(ArrayList<String> mTimeList) {
		parseDetect(mTimeList);
	}

	/**
	 * Updates both the label and the matching latch field in the config, chosen by the request
	 * code that openDelayActivity passed out.
	 */
	public void setOpenDelayActivityResult(int index, int config) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		String second = getString(R.string.remote_second);
		switch (index) {
		case OPENDEJITTER:
			mDejitterText.setText(String.valueOf(config) + second);
			handler.nEventLatch = config;
			break;
		case OPENLIGHTDELAY:
			mLightDelayText.setText(String.valueOf(config) + second);
			handler.nFlashLatch = config;
			break;
		case OPENRECORDDELAY:
			mRecordDelayText.setText(String.valueOf(config) + second);
			handler.nRecordLatch = config;
			break;
		case OPENOUTDELAY:
			mAlarmOutDelayText.setText(String.valueOf(config) + second);
			handler.nAlarmOutLatch = config;
			break;
		default:
			break;
		}

	}

	/**
	 * Adds the child on top in the right pane and records a back-stack entry, so popping returns
	 * here; commitAllowingStateLoss lets the commit go through even after state has been saved.
	 */
	private void addContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(AlarmIpcOutlineFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}
}

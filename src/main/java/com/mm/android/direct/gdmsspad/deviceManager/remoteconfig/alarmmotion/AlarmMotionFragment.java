/*
 * Edits the configuration of one local alarm input on a device and saves it back to the device.
 * startUP loads the CFG_ALARMIN_INFO and the device data from the fragment arguments, initData
 * builds the name arrays, and the REFRESHVIEW and CONTROLVIEW messages lead handleMessege to fill
 * and trim the rows. Rows open ChannelChooseFragment, DelaySettingFragment or DetectShowFragment,
 * which report back through the three public set...Result methods; those methods edit mAlarmInfo
 * in place. Each on/off switch keeps its state in its ImageView tag (ON or OFF), and save copies
 * those tags into mAlarmInfo before AlarmMotionModule writes it. A "disconnect" broadcast shows a
 * dialog at once, or on the next resume if the fragment is paused, and confirming that dialog
 * leaves the page.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion;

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

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmMotionFragment extends BaseFragment implements AlarmMotionModule.AlarmMotionCallBack {

	/**
	 * Created in startUP and closed in clear, which runs from both exit and onDestroy.
	 */
	private DBHelper mDBHelper;
	
    /**
     * Message codes this class posts to mHandler and handles in handleMessege.
     */
    private static final int REFRESHVIEW = 100;
	private static final int CONTROLVIEW = 101;
	
	/**
	 * Request codes passed to the child fragments. The result callbacks switch on the same values
	 * to decide which field of mAlarmInfo to update.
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
	
	private int mDevcieID;
	private int mDvrType;
	/**
	 * Taken from the arguments. mAlarmInCount sizes mAlarmInNames and decides mMutiChannel.
	 * mAlarmOutCount gives the alarm-out numbers 1..count.
	 */
	private Integer mAlarmInCount = 0;
	private Integer mAlarmOutCount = 0;
	
	private View mChannelLayout;
	private TextView mChannelText;
	
	private View mStartupLayout;
	private ImageView mStartupImage;
	
	private View mDetailLayout;
	private ImageView mDetailImage;
	private View mDetailParent;
	
	private View mAlarmInLayout;
	private TextView mAlarmInText;
	/**
	 * Labels such as "<alarm in> 01", one per alarm input, built by getAlarmInChannels.
	 */
	private String[]mAlarmInNames;
	private int mAlarmInIndex = 0;
	
	private View mDetectLayout;
	private TextView mDetectText;
	
	private View mDejitterLayout;
	private TextView mDejitterText;
	
	private View mSensorLayout;
	private ImageView mSensorImage;
	
	private View mLightLayout;
	private ImageView mLightImage;
	
	private View mLightDelayLayout;
	private TextView mLightDelayText;

	private View mRecordLayout;
	private ImageView mRecordImage;
	
	private View mRecordDelayLayout;
	private TextView mRecordDelayText;
	
	private View mRecordChannelLayout;
	private TextView mRecordChannelText;

	private View mAlarmOutLayout;
	private ImageView mAlarmOutImage;
	
	private View mAlarmOutDelayLayout;
	private TextView mAlarmOutDelayText;
	
	private View mAlarmOutChannelLayout;
	private TextView mAlarmOutChannelText;
	/**
	 * Labels for alarm outputs. When set from initData they are numbered from 1, and they are
	 * indexed by the channel values that come from the mask.
	 */
	private String[] mAlarmOutNames;
	
	private ImageView mSnapImage;
	private View mSnapLayout;
	
	private TextView mSnapChannelText;
	private View mSnapChannelTextLayout;
	
	/**
	 * Cleared by initData when there is at most one alarm input. controlView then hides the
	 * channel-related rows.
	 */
	private boolean mMutiChannel = true;
	/**
	 * Normal channel names of the device. Record and snapshot channel indices are looked up in
	 * this array, and indices past its end are skipped.
	 */
	private String[] mChannelNames;
	/**
	 * Channel whose config is currently shown and saved. It only changes after a fetch succeeds;
	 * mRequestedId holds the pending choice until then.
	 */
	private int mCurrentId = 0;
	private int mRequestedId;
	/**
	 * The config being edited. Every result callback and save mutate this one object, and a
	 * successful fetch replaces it.
	 */
	private CFG_ALARMIN_INFO mAlarmInfo;

	/**
	 * Tag values stored on switch ImageViews. Comparisons use equals, so only these exact strings
	 * count as on or off.
	 */
	private String ON = "on", OFF = "off";
	
	private Animation mShowAnimation, mHideAnimation;
	
	/**
	 * Hides the flash rows when false. It starts from the "flashLightInfo" argument and is also
	 * cleared whenever the loaded config has abFlashEn false.
	 */
	private boolean mHasFlash = true;
	
	/**
	 * Parent fragment; exit notifies it if it is a TeleConfigListFragment.
	 */
	private Fragment mFragment;
	
	public static AlarmMotionFragment getInstance(Fragment fragment){
		AlarmMotionFragment frag = new AlarmMotionFragment();
		frag.mFragment = fragment;
		return frag;
	}
	
	@Override
	public void handleMessege(Message msg) {
		if (isDetached()) {
			return;
		}

		switch (msg.what) {
		case REFRESHVIEW:
			int channelId = msg.arg1;
			int alarmIndex = msg.arg2;
			insertView(channelId,alarmIndex);
			break;
		case CONTROLVIEW:
			controlView();
			break;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// initData uses mLocalDevice, mAlarmInfo and the counts set by startUP, and it fills
		// mChannelNames, which initUI reads to decide whether to hide the snapshot channel row.
		initData();
		initUI(view);

		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
		// Listens for the "disconnect" action. The receiver unregisters itself after the first
		// event, and clear unregisters it if it is still held.
		mBroadcast = new Broadcast();
		getActivity().registerReceiver(mBroadcast, filter);

		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.alarm_motion_config, container,
				false);

		// Reads the arguments and animations here, so the data is ready before initData and initUI
		// run in onCreateView.
		startUP();

		return view;
	}

	@Override
	public void onDestroy() {
		clear();
		super.onDestroy();
	}

	
	@Override
	public void onPause() {
		// mStateFlg guards mState and mDisconnect, because the broadcast receiver reads both to
		// decide whether to show the disconnect dialog now or defer it.
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			// A disconnect that arrived while paused only set mDisconnect; the dialog is shown
			// here instead.
			if (mDisconnect) {
				showMyDialog(R.string.dev_state_disconnected, true);
			}
		}
		// Makes this fragment receive the results of getAlarmMotionInfoAsync and
		// setAlarmMotionInfo through onGetAlarmInfoConfig and onSetAlarmInfoConfig.
		AlarmMotionModule.instance().setCallback(this);
		super.onResume();
	}

	
	
	private void startUP() {
		mDBHelper = new DBHelper();
		
		// Defaults: flash is assumed present, deviceId -1 when missing (then no device is found
		// and initData shows a timeout toast), and both counts are 0.
		mHasFlash = getArguments().getBoolean("flashLightInfo",true);
		mDevcieID = getArguments().getInt("deviceId", -1);
		mDvrType = getArguments().getInt("dvrType", 0);
		mAlarmInCount = getArguments().getInt("alarmInCount",0);
		mAlarmOutCount = getArguments().getInt("alarmOutCount",0);
		mAlarmInfo = (CFG_ALARMIN_INFO) getArguments().getSerializable("alarmMotionInfo");
		
		mLocalDevice = DeviceManager.instance().getDeviceByID(mDevcieID);
		
		mShowAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.push_top_in2);
		mHideAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.push_top_out2);	
		
		// The hide animation only slides the detail panel out. The panel is set to GONE when the
		// animation ends, so it stays visible while animating.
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
	
	private void initUI(View view) {
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_local);
		ImageView btnBack = (ImageView) view.findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				exit();
			}
		});
		
		ImageView title_right = (ImageView) view.findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		mChannelText = (TextView)view.findViewById(R.id.alarm_channel);
		mChannelLayout = view.findViewById(R.id.alarm_channel_layout);
		mChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENCHANNEL);
			}
		});

		mStartupImage = (ImageView)view.findViewById(R.id.alarm_startup);
		mStartupLayout = view.findViewById(R.id.alarm_startup_layout);
		mStartupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mStartupImage);
			}
		});
		
		mDetailImage = (ImageView)view.findViewById(R.id.alarm_detail);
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
		
		mDetectText = (TextView)view.findViewById(R.id.alarm_detect);
		mDetectLayout = view.findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetectActivity();
			}
		});

		mDejitterText = (TextView)view.findViewById(R.id.alarm_dejitter);
		mDejitterLayout = view.findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int min = 0;
				int max = 600;
				// device type 20 allows a shorter dejitter range
				if(20 == mDvrType){
					max = 100;
				}
				// The current value is passed as the starting value; setOpenDelayActivityResult
				// writes the chosen value back into nEventLatch.
				int delay = mAlarmInfo.stuEventHandler.nEventLatch;
				openDelayActivity(OPENDEJITTER,delay, min, max,getString(R.string.remote_dejitter));
			}
		});
		

		mSensorImage = (ImageView)view.findViewById(R.id.alarm_sensor);
		mSensorLayout = view.findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mSensorImage);
			}
		});
	
		
		mLightImage = (ImageView)view.findViewById(R.id.alarm_flash_light);
		mLightLayout = view.findViewById(R.id.alarm_flashlight_layout);
		mLightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mLightImage);
			}
		});
		
		
		mLightDelayText = (TextView)view.findViewById(R.id.alarm_flashlight_delay);
		mLightDelayLayout = view.findViewById(R.id.alarm_flashlight_delay_layout);
		mLightDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nFlashLatch;
				// Flash and record delays are limited to 10..300, and the alarm-out delay to
				// 0..300.
				openDelayActivity(OPENLIGHTDELAY,delay, 10, 300,getString(R.string.remote_delay));
			}
		});
		
		mRecordImage = (ImageView)view.findViewById(R.id.alarm_record);
		mRecordLayout = view.findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mRecordImage);
			}
		});
		
		
		mRecordDelayText = (TextView)view.findViewById(R.id.alarm_record_delay);
		mRecordDelayLayout = view.findViewById(R.id.alarm_record_delay_layout);
		mRecordDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nRecordLatch;
				openDelayActivity(OPENRECORDDELAY, delay, 10, 300,getString(R.string.remote_delay));
			}
		});

		
		mRecordChannelText = (TextView)view.findViewById(R.id.alarm_record_channel);
		mRecordChannelLayout = view.findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENRECORDCHANNGE);
			}
		});
		
		
		mAlarmOutImage = (ImageView)view.findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = view.findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				channgeSwitch(mAlarmOutImage);
			}
		});
		
		
		mAlarmOutDelayText = (TextView)view.findViewById(R.id.alarm_alarmout_delay);
		mAlarmOutDelayLayout = view.findViewById(R.id.alarm_alarmout_delay_layout);
		mAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int delay = mAlarmInfo.stuEventHandler.nAlarmOutLatch;
				openDelayActivity(OPENOUTDELAY, delay, 0, 300,getString(R.string.remote_delay));
			}
		});
		
		
		mAlarmOutChannelText = (TextView)view.findViewById(R.id.alarm_alarmout_channel);
		mAlarmOutChannelLayout = view.findViewById(R.id.alarm_alarmout_channel_layout);
		mAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannelActivity(OPENOUTCHANNGE);
			}
		});
		
		mSnapImage = (ImageView)view.findViewById(R.id.alarm_alarmout_snap);
		mSnapChannelText = (TextView)view.findViewById(R.id.snap_channel);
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
		
		
		// With a single channel there is nothing to choose, so the snapshot channel picker is
		// hidden.
		if (null != mChannelNames && mChannelNames.length == 1) {
			mSnapChannelTextLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Redraws every row from mAlarmInfo. channelId indexes mAlarmInNames and alarmIndex is shown
	 * 1-based with two digits, so index 0 gives "<alarm in> 01".
	 */
	private void insertView(int channelId, int alarmIndex) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mChannelText.setText(mAlarmInNames[channelId]);
		setSwitch(mStartupImage, mAlarmInfo.bEnable);
		mAlarmInText.setText(getString(R.string.remote_alarm_in)+String.format(Locale.US," %02d", alarmIndex + 1));
		String second = getString(R.string.remote_second);
		mDetectText.setText("");
		mDejitterText.setText(String.valueOf(handler.nEventLatch)+second);
		boolean sense = false;
		// The sensor switch is on only when nAlarmType is exactly 1; save writes 1 or 0 back.
		if((mAlarmInfo.nAlarmType == 1)){
			sense = true;
		}
		setSwitch(mSensorImage,sense);

		// Without flash the two flash rows are hidden and their fields are left untouched.
		if(mHasFlash){
			setSwitch(mLightImage, handler.bFlashEnable);
			mLightDelayText.setText(handler.nFlashLatch+second);
		}else{
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
		}
		
		setSwitch(mRecordImage, handler.bRecordEnable);
		mRecordDelayText.setText(handler.nRecordLatch+second);
		
		// Each mask becomes an array of channel indices, which the insert methods use as indices
		// into the name arrays.
		int[] chnRec = StringUtility.getUseFulChns(handler.dwRecordMask);
		insertRecordChannels(chnRec);
		
		setSwitch(mAlarmOutImage, handler.bAlarmOutEn);
		mAlarmOutDelayText.setText(handler.nAlarmOutLatch+second);
		chnRec = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
		insertAlarmOutChannels(chnRec);
		
		int[] chnSnap = StringUtility.getUseFulChns(handler.dwSnapshot);
		insertSnapChannels(chnSnap);
		
		setSwitch(mSnapImage, handler.bSnapshotEn);
	}
	
	/**
	 * Joins the names of the given channels with trailing spaces, e.g. names {A,B,C} and channels
	 * {0,2} give "A C ". Indices past the end of mChannelNames are skipped, and an empty array
	 * clears the text.
	 */
	private void insertRecordChannels(int []channels) {
		StringBuffer recordText = new StringBuffer();
		int index;
		for (int i = 0; i < channels.length; i++) {
			index = channels[i];
			if(index < mChannelNames.length)
				recordText.append(mChannelNames[index] + " ");
		}
		
		mRecordChannelText.setText(recordText.toString());
	}
	
	/**
	 * Same as insertRecordChannels but for the snapshot channel row; an empty array clears the
	 * text.
	 */
	private void insertSnapChannels(int []channels) {
		StringBuffer snapText = new StringBuffer();
		int index;
		for (int i = 0; i < channels.length; i++) {
			index = channels[i];
			if(index < mChannelNames.length)
				snapText.append(mChannelNames[index] + " ");
		}
		
		mSnapChannelText.setText(snapText.toString());
	}
	
	private void insertAlarmOutChannels(int []channels) {
		// When no alarm-out names exist yet (for example mAlarmOutCount was 0), they are built
		// from the channels passed in. If that list is also empty the names stay null and the row
		// text is left unchanged.
		if (null == mAlarmOutNames) {
			getAlarmOutChannels(channels);
		}
		
		if (null != mAlarmOutNames) {
			StringBuffer recordText = new StringBuffer();
			int index;
			for (int i = 0; i < channels.length; i++) {
				index = channels[i];
				if(index < mAlarmOutNames.length)
					recordText.append(mAlarmOutNames[index] + " ");
			}
			
			mAlarmOutChannelText.setText(recordText.toString());
		}
	}
	
	/**
	 * Posted from initData once mMutiChannel is known. The record delay row takes the last-item
	 * background because the record channel row below it is hidden.
	 */
	private void controlView(){
		if (!mMutiChannel) {
			mChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets both the tag and the selected state; the tag is what channgeSwitch and save read later.
	 */
	private void  setSwitch(ImageView imageView, boolean on) {
		if (on) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}
	
	/**
	 * Flips the switch between ON and OFF. It relies on setSwitch in insertView having set a tag
	 * first, because getTag().equals throws NullPointerException on a null tag.
	 */
	private void channgeSwitch(ImageView imageView){
		if (imageView.getTag().equals(OFF)) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}	
	}
	
	/**
	 * Showing makes the panel visible before animating it in. Hiding only starts the animation,
	 * and the listener set in startUP makes the panel GONE afterwards.
	 */
	private void channgeDetail(){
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

	private void getAlarmInChannels(int count) {
		String tmp = getString(R.string.remote_alarm_in);

		mAlarmInNames = new String[count];
		for (int i = 0; i < count; i++) {
			String name = tmp + String.format(Locale.US, " %02d", i + 1);
			mAlarmInNames[i] = name;
		}
	}
	
	/**
	 * Labels use the channel numbers themselves, so channels {1,2,3} give "<alarm out> 01", "02"
	 * and "03". An empty array leaves mAlarmOutNames as it was.
	 */
	private void getAlarmOutChannels(int[]channels) {
		String tmp;
		String name;
		int count = channels.length;
		if(count > 0){
			tmp = getString(R.string.fun_alarm_out);
			mAlarmOutNames = new String[count];
			for (int i = 0; i < count; i++) {
				name = tmp + String.format(Locale.US, " %02d", channels[i]);
				mAlarmOutNames[i] = name;
			}
		} 
	}
	
	/**
	 * Flattens the 7 by 6 grid of time sections into 42 strings in row order, each formatted as
	 * "mask HH:MM:SS-HH:MM:SS". A mask of 1 from 08:00:00 to 17:30:00 becomes "1
	 * 08:00:00-17:30:00". parseDetect reads this same format back.
	 */
	private void openDetectActivity(){
		ArrayList<String> timeList = new ArrayList<String>();
		CFG_TIME_SECTION[][] stuNetSDKTime = mAlarmInfo.stuTimeSection;
		for(int i = 0; i< 7; i++)
		{
			for(int j=0; j< 6; j++)
			{
				String time = String.format(Locale.US,"%d %02d:%02d:%02d-%02d:%02d:%02d", 
						stuNetSDKTime[i][j].dwRecordMask,
						stuNetSDKTime[i][j].nBeginHour,
						stuNetSDKTime[i][j].nBeginMin,
						stuNetSDKTime[i][j].nBeginSec,
						stuNetSDKTime[i][j].nEndHour,
						stuNetSDKTime[i][j].nEndMin,
						stuNetSDKTime[i][j].nEndSec);
				timeList.add(time);	
	        }
		}

		Bundle bundle = new Bundle();
		bundle.putStringArrayList("time",timeList);	
		Fragment fragment = DetectShowFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	private void openDelayActivity(int index,int delay,int min, int max, String configTitle){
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
	 * Packs the currently selected ids and the name array for the chosen row. The two alarm-input
	 * cases pass a single id and also set "type" to 100. requestCode is the same constant that
	 * setChoseChannelResult switches on.
	 */
	private void openChannelActivity(int type) {
		Bundle bundle = new Bundle();
		String[] channelNames = null;
		int []channelIds = null;
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		switch (type) {
		case OPENINCHANNGE:
			bundle.putInt("type", 100);
			channelIds = new int[]{mAlarmInIndex};
			channelNames = mAlarmInNames;
			break;
		case OPENCHANNEL:
			bundle.putInt("type", 100);
			channelIds = new int[]{mCurrentId};
			channelNames = mAlarmInNames;
			break;
		case OPENRECORDCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwRecordMask);
			channelNames = mChannelNames;
			break;
		case OPENOUTCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwAlarmOutMask);
			// May be null if no alarm-out names were ever built.
			channelNames =  mAlarmOutNames;
			break;
		case OPENSNAPCHANNGE:
			channelIds = StringUtility.getUseFulChns(handler.dwSnapshot);
			channelNames = mChannelNames;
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
	 * Reverses openDetectActivity. Entry i*6+j goes to day i, slot j, so i=2 and j=3 read index
	 * 15. The list must hold at least 42 entries, or get throws IndexOutOfBoundsException.
	 */
	private void  parseDetect(ArrayList<String> timeList) {
		CFG_TIME_SECTION[][] stuTimeSect = mAlarmInfo.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				String timeStr = timeList.get(i * 6 + j);
				CFG_TIME_SECTION timeSection = stuTimeSect[i][j];
				getTimeByStr(timeStr, timeSection);
			}
		}
	}
	
	/**
	 * Splits on the space, then on "-", then on ":" and parses six numbers into the section. Any
	 * string not in the "%d HH:MM:SS-HH:MM:SS" shape throws a parse or index exception, and fields
	 * already set stay changed.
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
		// With no device found, the name arrays stay null and no REFRESHVIEW is posted, so the
		// rows are never filled.
		if (null == mLocalDevice) {
			showToast(R.string.common_msg_connect_timeout);
			return;
		} else {
			if (mAlarmInCount > 1) {
				mMutiChannel = true;
			} else {
				mMutiChannel = false;
			}
			mHandler.sendEmptyMessage(CONTROLVIEW);
			// Alarm-out numbers start at 1, so a count of 2 gives {1,2}.
			int[]alarmChannels = new int[mAlarmOutCount];
			for (int i = 0; i<mAlarmOutCount; i++) {
				alarmChannels[i] = i+1;
			}
			
			getAlarmInChannels(mAlarmInCount);
			getAlarmOutChannels(alarmChannels);
			mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(mDevcieID).toArray(new String[0]);
			// The first load uses the config passed in the arguments instead of querying the
			// device.
			getAlarm(0,0, true);
		}
	}
	
	private void getAlarm(int channelId, int alarmIndex, boolean isFirst) {
		// Later loads show a blocking progress dialog and ask the device asynchronously.
		// onGetAlarmInfoConfig finishes the work.
		if (!isFirst) {
			showProgressDialog(R.string.common_msg_wait,false);
			AlarmMotionModule.instance().getAlarmMotionInfoAsync(mLocalDevice,channelId);
		}else {
			if (!mAlarmInfo.stuEventHandler.abFlashEn) {
				mHasFlash = false;
			}
			
			Message msg = new Message();
			// A channel id of -1 is shown as channel 0.
			int i = channelId == -1? 0:channelId; 
			msg.what = REFRESHVIEW;
			msg.arg1 = i;
			msg.arg2 = alarmIndex;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Only the six switch states are copied here. Delays, masks and time sections were already
	 * written into mAlarmInfo by the result callbacks. The config is saved to mCurrentId, the
	 * channel last loaded successfully.
	 */
	private void save() {
		showProgressDialog(R.string.common_msg_wait,false);
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		mAlarmInfo.bEnable = mStartupImage.getTag().equals(ON);						
		mAlarmInfo.nAlarmType = mSensorImage.getTag().equals(ON)? 1:0;							
		handler.bFlashEnable = mLightImage.getTag().equals(ON);
		handler.bRecordEnable = mRecordImage.getTag().equals(ON);
		handler.bAlarmOutEn = mAlarmOutImage.getTag().equals(ON);
		handler.bSnapshotEn = mSnapImage.getTag().equals(ON);
		
		AlarmMotionModule.instance().setAlarmMotionInfo(mLocalDevice, mCurrentId,mAlarmInfo);
	}
	
	private Device mLocalDevice;
	
	/**
	 * Posts to the UI thread so callers need not be on it. Nothing is shown once detached, and an
	 * exception while building or showing the dialog is only printed. With exit true, confirming
	 * leaves the page.
	 */
	private void showMyDialog(final int resId, final boolean exit) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDetached()) {
				} else {
					try {
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.common_msg_title)
						.setMessage(resId)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (exit) {
									exit();
								}
							}
						})
						.show();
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
	 * Runs from both exit and onDestroy, so it may run twice. unRegister tolerates that because it
	 * nulls mBroadcast after the first call.
	 */
	private void clear() {
		mDBHelper.close();
		logOut();
		unRegister();
	}

	/**
	 * Lets a TeleConfigListFragment parent take back the module callback before this fragment is
	 * popped off the back stack.
	 */
	private void exit() {
		clear();
		if (null != mFragment && (mFragment instanceof TeleConfigListFragment)) {
			((TeleConfigListFragment)mFragment).setCallback();	
		}
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}

	private Broadcast mBroadcast;
	private boolean mDisconnect = false;
	private void unRegister() {
		// Clearing the field keeps a second call from unregistering the same receiver again.
		if (mBroadcast != null) {
			getActivity().unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	
	private enum ActivityState {
		Pause, Resume
	};

	private ActivityState mState;
	/**
	 * Used only as a lock object for mState and mDisconnect.
	 */
	private byte[] mStateFlg = new byte[1];

	@Override
	public void onGetAlarmInfoConfig(int result,LoginHandle loginHandle,Integer alarmInCount,Integer alarmOutCount,CFG_ALARMIN_INFO alarmInfo) {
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
	public void onSetAlarmInfoConfig(int result) {
		hindProgressDialog();
		if (result == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}

	private class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("disconnect")) {
				synchronized (mStateFlg) {
					// While paused, only a flag is set so the dialog is not built in the
					// background; onResume shows it.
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
	 * Routes each chooser result by request code. OPENCHANNEL triggers a fetch and does not change
	 * the current config until it succeeds. The mask cases rebuild the mask from the chosen
	 * channels and the previous mask, and set the matching ab... flag only when something is
	 * chosen; an empty choice leaves the flag as it was.
	 */
	public void setChoseChannelResult(int requestCode, int []chosedChannels, int position) {
		CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
		switch (requestCode) {
		case OPENCHANNEL:
			mRequestedId = position;
			getAlarm(mRequestedId, mAlarmInIndex, false);
			break;
		case OPENRECORDCHANNGE:
			handler.dwRecordMask = StringUtility.intArrayToMask(chosedChannels, handler.dwRecordMask);
			if(chosedChannels.length > 0){
				handler.abRecordMask = true;
			}
			insertRecordChannels(chosedChannels);
			break;
		case OPENINCHANNGE:
			// Changes only the displayed alarm-in index; the config and channel stay the same.
			mAlarmInText.setText(mAlarmInNames[position]);
			mAlarmInIndex = position;
			insertView(mCurrentId, mAlarmInIndex);
			break;
		case OPENOUTCHANNGE:
			handler.dwAlarmOutMask = StringUtility.intArrayToMask(chosedChannels, handler.dwAlarmOutMask);
			if(chosedChannels.length > 0){
				handler.abAlarmOutMask = true;
			}
			insertAlarmOutChannels(chosedChannels);
			break;
		case OPENSNAPCHANNGE:
			handler.dwSnapshot = StringUtility.intArrayToMask(chosedChannels, handler.dwSnapshot);
			if(chosedChannels.length > 0){
				handler.abSnapshot = true;
			}
			insertSnapChannels(chosedChannels);
			break;
		}
	}
	
	public void setDetectShowResult(ArrayList<String> list) {
		parseDetect(list);	
	}
	
	/**
	 * Updates both the label and the matching latch field for the request code. Unknown codes are
	 * ignored.
	 */
	public void setOpenDelayActivityResult(int index,int config) {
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
		}
	}

	/**
	 * The child is added over this fragment in R.id.right_fragment, so this fragment and its state
	 * stay alive underneath. Allowing state loss lets the commit go through even after the
	 * activity has saved its state.
	 */
	private void addContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.right_fragment, fragment);

		fragmentTransaction.addToBackStack(AlarmMotionFragment.class.getName());//加入堆栈
		fragmentTransaction.commitAllowingStateLoss();
	}
	

}

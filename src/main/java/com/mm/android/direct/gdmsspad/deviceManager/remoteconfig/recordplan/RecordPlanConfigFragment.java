/*
 * Shows one channel's weekly recording schedule and lets the user switch channel or open an editor
 * for the plan. The first plan comes from the fragment arguments. Picking a channel in
 * ChannelChooseFragment arrives through setChoseChannelResult, which fetches that channel's plan
 * through RecordPlanModule; the result comes back in OnGetRecordPlanResult. An edited plan comes
 * back through onPlanEditClickResult. Each fetch result or edited plan is drawn by refreshUI,
 * which turns the 7×6 grid of time sections into a per-day list for RecordScheduleView.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.SetTime;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.Time;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordPlanConfigFragment extends BaseFragment implements GetRecordPlanTask.OnGetRecordPlanResultListener{

	/**
	 * Sent to the channel chooser both as "type" and "requestCode", and matched again in
	 * setChoseChannelResult.
	 */
	private static final int CHOSE_CHANNEL = 100;

	private TextView mChannelNumTextView;

	private ProgressDialog mProgressDialog;

	/**
	 * Index into mChannelNames of the channel being shown; it changes only after a fetch succeeds.
	 */
	private int mCurrentChannelId;

	/**
	 * Channel whose fetch is still pending; it is copied into mCurrentChannelId only when the
	 * result code is 0.
	 */
	private int mRequestedChannelId;

	private String[] mChannelNames;

	private Device mDevice;

	private RecordScheduleView mRecordScheduleView;

	private RelativeLayout mChannelNumLayout;

	private int mChannelSize;

	/**
	 * Stays null if the arguments had no "recordPlan"; then refreshUI leaves the schedule view
	 * alone and the edit button does nothing.
	 */
	private CFG_RECORD_INFO mRecordPlan;

	/**
	 * Day label mapped to that day's six RecordTime entries; the LinkedHashMap keeps days in the
	 * order of the week_short array.
	 */
	private Map<String, List<RecordTime>> mTimeMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initUIView must run first because initData ends in refreshUI, which writes to the views
		// found there.
		initUIView(view);
		initData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("disconnect");
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_plan_config, container, false);
		return view;
	}

	@Override
	public void OnGetRecordPlanResult(int code, CFG_RECORD_INFO data){
		// Code 0 means success. On failure the previous plan and channel are kept, but the dialog is still
		// hidden and the UI redrawn.
		if (0 == code) {
			mRecordPlan = data;
			mCurrentChannelId = mRequestedChannelId;
		} else {
			showToast(ErrorHelper.getError(20004, getActivity()));
		}
		hindProgressDialog();
		refreshUI();
	}

	private void onChannelChanged(int channel) {
		showProgressDialog(R.string.common_msg_get_cfg, false);
		// Set before the async call so that the callback can tell which channel the returned plan
		// belongs to.
		mRequestedChannelId = channel;
		RecordPlanModule.instance().getRecordPlanAsync(mDevice, mRequestedChannelId, this);
	}

	private void onPlanChanged(CFG_RECORD_INFO recordPlan) {
		// An edited plan replaces the shown one without a new fetch, and the channel stays the
		// same.
		this.mRecordPlan = recordPlan;
		refreshUI();
	}

	private void onPlanEditClick(){
		if (null != mRecordPlan) {
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", mDevice.getId());
			bundle.putSerializable("time", mRecordPlan);
			bundle.putInt("channelNum", mCurrentChannelId);
			// The editor is given this fragment through getInstance, along with the plan under
			// "time" and the current channel index.
			Fragment fragment = RecordPlanSettingFragment.getInstance(this);
			fragment.setArguments(bundle);
			addContent(fragment);
		}
	}

	private void onChannelClick() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", CHOSE_CHANNEL);
		bundle.putStringArray("channelNames", mChannelNames);
		// Only the current channel is marked, so the chooser gets a single highlighted entry.
		bundle.putIntArray("usefulChannel", new int[] { mCurrentChannelId });
		bundle.putInt("requestCode", CHOSE_CHANNEL);
		Fragment fragment = ChannelChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}

	private void initUIView(View view) {
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);
		ImageView titleLeft = (ImageView) view.findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_btn_back);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		ImageView titleRight = (ImageView) view.findViewById(R.id.title_right_image);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setBackgroundResource(R.drawable.title_btn_modify);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlanEditClick();
			}
		});

		mChannelNumLayout = (RelativeLayout) view.findViewById(R.id.channel_choose_layout);
		mChannelNumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChannelClick();

			}
		});
		mChannelNumTextView = (TextView) view.findViewById(R.id.channel_choose_text);
		mRecordScheduleView = (RecordScheduleView) view.findViewById(R.id.record_plan_view);
	}

	private void initData() {
		// Falls back to -1 when no "deviceId" argument was passed.
		int deviceId = getArguments().getInt("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		// refreshUI looks up this array by mCurrentChannelId, so the device needs at least one
		// normal channel.
		mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
		mChannelSize = mChannelNames.length;
		mCurrentChannelId = 0;
		mRecordPlan = (CFG_RECORD_INFO) getArguments().getSerializable("recordPlan");
		refreshUI();
	}

	private RecordTime getTimeByStr(CFG_TIME_SECTION timeSection) {
		// All three slots share one SetTime. Each mask bit decides whether its slot gets the time
		// or null: 0x4 fills md, 0x1 fills alarm, and 0x2 fills motion. For example, mask 5
		// (0x4|0x1) sets md and alarm and leaves motion null.
		SetTime time = new SetTime(new Time(timeSection.nBeginHour, timeSection.nBeginMin, timeSection.nBeginSec), new Time(timeSection.nEndHour, timeSection.nEndMin, timeSection.nEndSec));
		SetTime md = ((timeSection.dwRecordMask & 0x00000004) == 0x00000004) ? time : null;
 		SetTime alarm = ((timeSection.dwRecordMask & 0x00000001) == 0x00000001) ? time : null;
		SetTime motion = ((timeSection.dwRecordMask & 0x00000002) == 0x00000002) ? time : null;
		// A RecordTime is returned even when none of the three bits is set, so every day ends up
		// with exactly six entries.
		return new RecordTime(md, alarm, motion);
	}

	private void refreshUI(){
		// The channel label is updated even when no plan is loaded.
		mChannelNumTextView.setText(mChannelNames[mCurrentChannelId]);
		if (null != mRecordPlan) {
			String[] week = getResources().getStringArray(R.array.week_short);
			mTimeMap = new LinkedHashMap<String, List<RecordTime>>();
			// The plan is read as 7 days of 6 sections each; week_short must hold at least 7
			// labels.
			for (int i = 0; i < 7; i++) {
				List<RecordTime> timeList = new ArrayList<RecordTime>();
				for (int j = 0; j < 6; j++) {
					RecordTime recordTime = getTimeByStr(mRecordPlan.stuTimeSection[i][j]);
					if (null != recordTime) {
						timeList.add(recordTime);
					}
				}
				mTimeMap.put(week[i], timeList);
			}

			mRecordScheduleView.setTimes(mTimeMap);

			// With a single channel there is nothing to choose, so the chooser row is hidden.
			if (mChannelSize == 1) {
				mChannelNumLayout.setVisibility(View.GONE);
			}
		}
	}

	private void clear() {
		dismissDialog();
	}

	private void exit() {
		// Closes any open dialog before popping this fragment off the back stack.
		clear();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}

	private void dismissDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * The new fragment is added on top of this one in right_fragment rather than replacing it, and
	 * the step is recorded on the back stack so a pop returns here. commitAllowingStateLoss also
	 * commits after state is saved, but the step can be lost if the activity is restored.
	 */
	private void addContent(Fragment fragment){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(RecordPlanConfigFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void handleMessege(Message msg) {
		
	}

	/**
	 * position is the index the user picked in channelNames and becomes the requested channel;
	 * other request codes do nothing.
	 */
	public void setChoseChannelResult(int requestCode, int[] chosedChannels, int position) {
		switch (requestCode) {
		case CHOSE_CHANNEL: {
			onChannelChanged(position);
			break;
		}
		}

	}

	public void onPlanEditClickResult(CFG_RECORD_INFO timeInfo) {
		onPlanChanged(timeInfo);
	}
	
}

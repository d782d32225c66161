/*
 * Screen for editing a device's flash-light config, built from a device id and a serialized
 * CFG_FLASH_LIGHT passed in the fragment arguments. It shows the enable state, the selected
 * weekdays and one time range. Tapping opens WeekdayChooseFragment or DateSettingFragment on top
 * of this screen. Those pickers report back through the two setOpenDayActivityByCopyResult
 * overloads, which write into mFlashLightInfo and refresh the labels. Save sends the edited object
 * through ConfigManager, and the result comes back to this fragment as the registered callback.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight;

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

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DateSettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.WeekdayChooseFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;

public class FlashlightConfigFragment extends BaseFragment implements View.OnClickListener, ConfigManager.ConfigCallback {
	private RelativeLayout mDateLayout ;
	private TextView mDaTextView;
	private String[] mDayStrings;
	private RelativeLayout mTimeLayout;
	private TextView mTimeTextView;
	private ImageView mEnableBtn;
	
	private Device mDevice;
	/**
	 * Set in save and cleared in OnSetNewDevConfigResult, so only one save request is in flight at
	 * a time.
	 */
	private boolean mIsProgressing = false;
	/**
	 * Parent screen passed to getInstance; exit uses it when it is a TeleConfigListFragment.
	 */
	private Fragment mFragment;
	
	private CFG_FLASH_LIGHT mFlashLightInfo;
	
	/**
	 * The caller must still set arguments with "deviceId" and "flashLightInfo" before the view is
	 * created, because initData reads both.
	 */
	public static FlashlightConfigFragment getInstance(Fragment fragment) {
		FlashlightConfigFragment frag = new FlashlightConfigFragment();
		frag.mFragment = fragment;
		return frag;
	}
	
	@Override
	public void handleMessege(Message msg) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = (super.onCreateView(inflater, container, savedInstanceState));
		// Order matters: insertView reads the data from initData and the views found in
		// initUIView.
		initData();
		initUIView(view);
		insertView();
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flashlight_config, container, false);
		return view;
	}
	
	private void initData() {
		// Registers here so the save result is delivered to OnSetNewDevConfigResult.
		ConfigManager.instance().setCallback(this);
		// Falls back to -1 when the caller gave no id.
		int deviceId = getArguments().getInt("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		mFlashLightInfo = (CFG_FLASH_LIGHT) getArguments().getSerializable("flashLightInfo");
		mDayStrings = getResources().getStringArray(R.array.week_short);
	}

	private void initUIView(View view) {
		((TextView)view.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_light);
		
		ImageView titleLeft = (ImageView)view.findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_btn_back);
		titleLeft.setOnClickListener(this);
		ImageView titleRight = (ImageView)view.findViewById(R.id.title_right_image);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setBackgroundResource(R.drawable.title_save_btn);
		titleRight.setOnClickListener(this);
		
		mEnableBtn = (ImageView) view.findViewById(R.id.enable_btn);
		view.findViewById(R.id.enable_layout).setOnClickListener(this);
		
		mDateLayout = (RelativeLayout) view.findViewById(R.id.date_choose);
		mDaTextView = (TextView) view.findViewById(R.id.date_text);
		mDateLayout.setOnClickListener(this);
		
		mTimeLayout = (RelativeLayout) view.findViewById(R.id.time_choose);
		mTimeTextView = (TextView) view.findViewById(R.id.time_text);
		mTimeLayout.setOnClickListener(this);
	}
	
	private void insertView() {
		if(mFlashLightInfo != null) {
			mDaTextView.setText(getDateString());
			
			mEnableBtn.setSelected(mFlashLightInfo.bEnable);
			//flash light time
			String str = TimeUtils.TimeSetionToString(mFlashLightInfo.stuTimeSection[0][0]);
			mTimeTextView.setText(str);
		}
	}
	
	private void exit() {
		if(mFragment != null && mFragment instanceof TeleConfigListFragment) {
			((TeleConfigListFragment)mFragment).setCallback();
		}
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
	
	/**
	 * A day's first section with dwRecordMask 1 marks that day as chosen. For example, masks
	 * 1,0,0,0,0,1,0 give [0, 5]. The array must have at least seven rows.
	 */
	private ArrayList<Integer> getUsefulDays(CFG_TIME_SECTION[][] timeSection) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i < 7; i++) {
			if (timeSection[i][0].dwRecordMask == 1) {
				list.add(i);
			}
		}
		return list;
	}
	
	private String getDateString() {
		StringBuffer stringBuffer = new StringBuffer();
		if(mFlashLightInfo == null) {
			return stringBuffer.toString();
		}
		for(int i = 0; i < 7; i++) {
			if (mFlashLightInfo.stuTimeSection[i][0].dwRecordMask == 1) {
				// A comma separates consecutive selected days. With days 1 and 6 selected
				// this gives mDayStrings[1], a comma, then mDayStrings[6].
				if(stringBuffer.length() > 0) {
					stringBuffer.append(getString(R.string.common_title_comma));
				}
				stringBuffer.append(mDayStrings[i]);
				
			}
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Flips the button's selected state and bEnable together so the screen and the saved data stay
	 * in step.
	 */
	private void onEnableClick(){
		if (mEnableBtn.isSelected()) {
			mEnableBtn.setSelected(false);
			mFlashLightInfo.bEnable = false;
		} else {
			mEnableBtn.setSelected(true);
			mFlashLightInfo.bEnable = true;
		}
	}
	
	private void onDateSelect() {
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("usefulDays", getUsefulDays(mFlashLightInfo.stuTimeSection));
		bundle.putInt("type", 2);
		Fragment fragment = WeekdayChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	private void onTimeSetionSelect() {
		Bundle bundle = new Bundle();
		// Passes the range currently shown so the picker can start from it.
		bundle.putString("time", mTimeTextView.getText().toString());
		Fragment fragment = DateSettingFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	private void save() {
		// A second tap while a save is pending is ignored.
		if(!mIsProgressing) {
			mIsProgressing = true;
			showProgressDialog(R.string.common_msg_save_cfg, false);
			// The whole config object goes under the name "FlashLight" on channel 0.
			ConfigManager.instance().setNewDevConfigAsync(mDevice, 0, "FlashLight", mFlashLightInfo);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			save();
			break;
		case R.id.enable_layout:
			onEnableClick();
			break;
		case R.id.date_choose:
			onDateSelect();
			break;
		case R.id.time_choose:
			onTimeSetionSelect();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onGetNewDevConfigResult(int result, int chennelNum, Object data) {
		
	}
	
	@Override
	public void OnSetNewDevConfigResult(int result) {
		// Only 0 counts as success; any other result shows the error text from ErrorHelper.
		if(result == 0){
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(ErrorHelper.getError(20004, getActivity()));
		}
		// The dialog and the busy flag are reset on both paths, so the user can save again.
		hindProgressDialog();
		mIsProgressing = false;
	}
	
	@Override
	public void OnQueryNewSystemInfoResult(int result, int chennelNum, Object data) {
		
	}
	
	@Override
	public void OnQueryIOControlResult(int result, int ioCount, Object data) {
		
	}
	
	/**
	 * Rewrites the day flag of all seven days from the picker's list. For example, [1, 3] gives
	 * masks 0,1,0,1,0,0,0. A duplicated index has no extra effect, since only contains is checked.
	 */
	public void setOpenDayActivityByCopyResult(ArrayList<Integer> copyList) {
		ArrayList<Integer> usefulDays = copyList;
		for(int i = 0; i < 7; i++) {
			if(usefulDays.contains(i)) {
				mFlashLightInfo.stuTimeSection[i][0].dwRecordMask = 1;
			} else {
				mFlashLightInfo.stuTimeSection[i][0].dwRecordMask = 0;
			}
		}
		mDaTextView.setText(getDateString());
	}
	
	/**
	 * Expects "H:M:S-H:M:S". For example, "08:30:00-18:00:00" gives begin 8,30,0 and end 18,0,0 in
	 * the first section of every day. A string without a dash or three colon-separated numbers
	 * throws an ArrayIndexOutOfBoundsException or a NumberFormatException after the label has
	 * already changed.
	 */
	public void setOpenDayActivityByCopyResult(int index,String time) {
		mTimeTextView.setText(time);
		CFG_TIME_SECTION[][] timeSection = mFlashLightInfo.stuTimeSection;
		String[] times = time.split("-");
		String startTimeStr = times[0];
		String endTimeStr = times[1];
		String[] startTime = startTimeStr.split(":");
		String[] endTime = endTimeStr.split(":");
		for(int i = 0; i < 7; i++) {
			timeSection[i][0].nBeginHour = Integer.valueOf(startTime[0]);
			timeSection[i][0].nBeginMin = Integer.valueOf(startTime[1]);
			timeSection[i][0].nBeginSec = Integer.valueOf(startTime[2]);
			timeSection[i][0].nEndHour = Integer.valueOf(endTime[0]);
			timeSection[i][0].nEndMin = Integer.valueOf(endTime[1]);
			timeSection[i][0].nEndSec = Integer.valueOf(endTime[2]);
		}
	}
	
	private void addContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Uses add rather than replace, so this fragment and its state stay under the picker.
		fragmentTransaction.add(R.id.right_fragment, fragment);
		// The back-stack entry lets popBackStack in the picker return to this screen.
		// commitAllowingStateLoss permits the commit even after the activity has saved its state.
		fragmentTransaction.addToBackStack(FlashlightConfigFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}
}

/*
 * Settings page that reads and writes its values through LocalSettingManager, which is backed by
 * two preference files. Each row shows its current value, and a tap opens a choice list or the
 * password pane on the right, replacing whatever pane was there. The chosen index arrives later in
 * handleMessege, is stored through the manager, and then the row values are read again. Indexes
 * map straight to stored values, except the PTZ step, which is stored one higher.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

/**
 * Local settings: instant playback time, push record length, PTZ speed, snapshot mode and password
 * protection. A row opens its choices in the right pane; the choice comes back through the
 * activity as event 32 to 35 (36 from the password protection pane) with "position".
 */
public class LocalSettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * These ids go out with each choice list and come back as msg.what, so they must stay distinct
	 * and match handleMessege.
	 */
	private static final int EVENT_REALTIME = 32;
	private static final int EVENT_PUSH_DURATION = 33;
	private static final int EVENT_PTZ_STEP = 34;
	private static final int EVENT_CAPTURE_MODE = 35;
	private static final int EVENT_PROTECTION = 36;
	/**
	 * PTZ steps run from 1 to this value.
	 */
	private static final int PTZ_STEP_MAX = 8;

	private LocalSettingManager mLocalSettingManager;
	private View mRealTimeRow;
	private View mPushDurationRow;
	private View mPTZStepRow;
	private View mCaptureModeRow;
	private View mProtectionRow;

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localsetting_fragment_layout, container, false);
		// Settings and password live in separate preference files, and both are handed to the
		// manager.
		mLocalSettingManager = LocalSettingManager.instance(
				getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE),
				getActivity().getSharedPreferences("dss_password", Context.MODE_PRIVATE));
		mRealTimeRow = initRow(view, R.id.localconfig_realtime_btn, R.string.local_cfg_preplayback_time);
		mPushDurationRow = initRow(view, R.id.localconfig_pushduration_btn, R.string.local_cfg_push_time);
		mPTZStepRow = initRow(view, R.id.localconfig_ptzstep_btn, R.string.local_cfg_ptz_step);
		mCaptureModeRow = initRow(view, R.id.localconfig_capturemode_btn, R.string.local_cfg_snapshot_mode);
		mProtectionRow = initRow(view, R.id.localconfig_protection_btn, R.string.local_cfg_pwd_protect);
		updateValues();
		return view;
	}

	private View initRow(View view, int rowId, int titleId) {
		View row = view.findViewById(rowId);
		((TextView) row.findViewById(R.id.item_title)).setText(titleId);
		row.setOnClickListener(this);
		return row;
	}

	private void setRowValue(View row, String value) {
		((TextView) row.findViewById(R.id.item_text)).setText(value);
	}

	private String[] getPTZSteps() {
		// Labels run from "1" to "8", with label i+1 at index i.
		String[] steps = new String[PTZ_STEP_MAX];
		for (int i = 0; i < PTZ_STEP_MAX; i++) {
			steps[i] = String.valueOf(i + 1);
		}
		return steps;
	}

	private static String getItem(String[] items, int index) {
		// A stored index outside the array shows an empty value instead of throwing.
		return (index >= 0 && index < items.length) ? items[index] : "";
	}

	private void updateValues() {
		setRowValue(mRealTimeRow, getItem(getResources().getStringArray(R.array.local_cfg_preplayback_time),
				mLocalSettingManager.getRealTime()));
		setRowValue(mPushDurationRow, getItem(getResources().getStringArray(R.array.local_cfg_push_time),
				mLocalSettingManager.getPushDuration()));
		// The PTZ step is shown as the number itself, not looked up in an array.
		setRowValue(mPTZStepRow, String.valueOf(mLocalSettingManager.getPTZStep()));
		setRowValue(mCaptureModeRow, getItem(getResources().getStringArray(R.array.local_cfg_capture_mode),
				mLocalSettingManager.getCaptureMode()));
		// Only 1 reads as on; any other stored value shows as off.
		setRowValue(mProtectionRow, getString(mLocalSettingManager.getProtection() == 1 ? R.string.local_cfg_open
				: R.string.local_cfg_close));
	}

	private void showChoices(String title, String[] items, int selected, int eventId) {
		ArrayList<SpinnerItem> itemList = new ArrayList<SpinnerItem>();
		for (int i = 0; i < items.length; i++) {
			SpinnerItem item = new SpinnerItem(items[i], i);
			// The stored choice is pre-checked; an out-of-range index checks none.
			item.isChecked = (i == selected);
			itemList.add(item);
		}
		CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(new SpinnerAdapter(itemList, false,
				getActivity()));
		Bundle bundle = CommonSpinnerFragment.getBundleByParams(title, false, eventId);
		bundle.putInt("leftVisable", View.INVISIBLE);
		fragment.setArguments(bundle);
		showRight(fragment);
	}

	private void showRight(Fragment fragment) {
		// Any pane already open is popped first, so panes opened here do not pile up on the back
		// stack.
		getChildFragmentManager().popBackStackImmediate();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.right_fragment, fragment);
		transaction.addToBackStack(null);
		// Commits even after state is saved, at the cost of the change being lost if the activity
		// is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localconfig_realtime_btn:
			showChoices(getString(R.string.local_cfg_preplayback_time),
					getResources().getStringArray(R.array.local_cfg_preplayback_time),
					mLocalSettingManager.getRealTime(), EVENT_REALTIME);
			break;
		case R.id.localconfig_pushduration_btn:
			showChoices(getString(R.string.local_cfg_push_time),
					getResources().getStringArray(R.array.local_cfg_push_time),
					mLocalSettingManager.getPushDuration(), EVENT_PUSH_DURATION);
			break;
		case R.id.localconfig_ptzstep_btn:
			// The list is zero-based: stored step 3 pre-checks index 2.
			showChoices(getString(R.string.local_cfg_ptz_step), getPTZSteps(), mLocalSettingManager.getPTZStep() - 1,
					EVENT_PTZ_STEP);
			break;
		case R.id.localconfig_capturemode_btn:
			showChoices(getString(R.string.local_cfg_snapshot_mode),
					getResources().getStringArray(R.array.local_cfg_capture_mode),
					mLocalSettingManager.getCaptureMode(), EVENT_CAPTURE_MODE);
			break;
		case R.id.localconfig_protection_btn:
			// Password protection opens its own pane instead of a choice list.
			showRight(new PasswordProtectionFragment());
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		// Messages without a position are ignored and leave the rows as they are.
		if (bundle == null || !bundle.containsKey("position")) {
			return;
		}
		int position = bundle.getInt("position");
		switch (msg.what) {
		case EVENT_REALTIME:
			mLocalSettingManager.setRealTime(position);
			break;
		case EVENT_PUSH_DURATION:
			mLocalSettingManager.setPushDuration(position);
			break;
		case EVENT_PTZ_STEP:
			// Turns the index back into a step: index 2 stores step 3.
			mLocalSettingManager.setPTZStep(position + 1);
			break;
		case EVENT_CAPTURE_MODE:
			mLocalSettingManager.setCaptureMode(position);
			break;
		case EVENT_PROTECTION:
			// PasswordProtectionFragment has stored it already.
			break;
		default:
			// Unknown events return before the refresh.
			return;
		}
		// The message can arrive after the view is gone; the value is still stored, but the rows
		// are refreshed only while they exist.
		if (getView() != null) {
			updateValues();
		}
	}
}

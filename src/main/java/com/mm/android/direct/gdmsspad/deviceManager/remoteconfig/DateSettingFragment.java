/*
 * Lets the user pick a single start/end time range with two 24-hour TimePickers and hands it back
 * to the fragment that opened this screen. onCreateView looks up the widgets in initUI, then
 * initData fills them from the "index" and "time" arguments. On confirm, the picker values are
 * copied into the fields and checked by ValidForInput. A valid range is formatted, sent with the
 * slot index to the caller, and the screen pops itself off the back stack.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanSettingFragment;
import com.mm.common.baseClass.BaseFragment;

import java.util.Locale;

public class DateSettingFragment extends BaseFragment {
	/**
	 * Start and end of the range: initData fills them from the arguments, and confirm overwrites
	 * them from the pickers. ValidForInput compares these fields, not the pickers.
	 */
	private int mStartHour;
	private int mStartMinute;
	private int mEndHour;
	private int mEndMinute;
	private TimePicker mTimeStart;
	private TimePicker mTimeEnd;
	/**
	 * Slot position read from the "index" argument and returned unchanged to the caller along with
	 * the new range.
	 */
	private int mIndex;
	private Fragment mFragment;

	/**
	 * The caller is kept only in a field, not in the arguments Bundle. If it is null or of an
	 * unmatched type, confirm just closes the screen without reporting anything.
	 */
	public static DateSettingFragment getInstance(Fragment fragment) {
		DateSettingFragment frag = new DateSettingFragment();

		frag.mFragment = fragment;

		return frag;
	}

	@Override
	public void handleMessege(Message msg) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// initUI must run first, because initData writes into the TimePicker fields that initUI
		// looks up.
		initUI(view);

		initData();

		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.date_setting, container, false);
		return view;
	}

	private void initUI(View view) {
		// 标题
		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(R.string.remote_detect_time);
		// 返回按钮
		ImageView btnBack = (ImageView) view.findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		mTimeStart = (TimePicker) view.findViewById(R.id.timePicker);
		mTimeStart.setIs24HourView(true);
		mTimeEnd = (TimePicker) view.findViewById(R.id.timePicker2);
		mTimeEnd.setIs24HourView(true);
		Button confirm = (Button) view.findViewById(R.id.date_ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStartHour = mTimeStart.getCurrentHour();
				mStartMinute = mTimeStart.getCurrentMinute();
				mEndHour = mTimeEnd.getCurrentHour();
				mEndMinute = mTimeEnd.getCurrentMinute();
				if (!ValidForInput()) {
					showToast(R.string.pb_time_restrict);
				} else {
					
					if (mFragment != null
							&& mFragment instanceof DetectSettingFragment) {
						// Seconds are fixed to 00 at the start and 59 at the end so the whole end
						// minute is covered; 8:00 to 17:30 becomes "08:00:00-17:30:59". Locale.US
						// keeps the digits ASCII.
						String time = String
								.format(Locale.US, "%02d:%02d:00-%02d:%02d:59",
										mStartHour, mStartMinute, mEndHour,
										mEndMinute);
						((DetectSettingFragment) mFragment)
								.setOpenDayActivityByCopyResult(mIndex, time);
					} else if (mFragment != null
							&& mFragment instanceof RecordPlanSettingFragment) {
						String time = String
								.format(Locale.US, "%02d:%02d:00-%02d:%02d:59",
										mStartHour, mStartMinute, mEndHour,
										mEndMinute);
						((RecordPlanSettingFragment) mFragment)
								.setOpenDayActivityByCopyResult(mIndex, time);
					} else if (mFragment != null
							&& mFragment instanceof FlashlightConfigFragment) {
						String time = String
								.format(Locale.US, "%02d:%02d:00-%02d:%02d:59",
										mStartHour, mStartMinute, mEndHour,
										mEndMinute);
						((FlashlightConfigFragment) mFragment)
								.setOpenDayActivityByCopyResult(mIndex, time);
					}
					exit();
				}

			}
		});
	}

	private void exit() {
		FragmentManager fragmentManager = getFragmentManager();
		
		fragmentManager.popBackStack();
	}

	private void initData() {

		try {
			// Expects "time" as "HH:MM:SS-HH:MM:SS" and reads only the hour and minute of each
			// side, so "08:00:00-17:30:00" gives 8:00 and 17:30. Any failure (no arguments, a null
			// or malformed string) is caught and leaves the pickers at their defaults. mIndex
			// keeps whatever was set before the failure.
			mIndex = getArguments().getInt("index",0);
			String time = getArguments().getString("time");
			String [] times =  time.split("-");
			String [] startTime=times[0].split(":");
			String [] endTime = times[1].split(":");
			mStartHour =Integer.valueOf(startTime[0]);
			mStartMinute = Integer.valueOf(startTime[1]);
			mEndHour =  Integer.valueOf(endTime[0]);
			mEndMinute =Integer.valueOf(endTime[1]);
			
			mTimeStart.setCurrentHour(mStartHour);
			mTimeStart.setCurrentMinute(mStartMinute);
			mTimeEnd.setCurrentHour(mEndHour);
			mTimeEnd.setCurrentMinute(mEndMinute);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean ValidForInput() {

		// End must be strictly later than start within one day. 08:30 to 08:30 gives 0 and 0 and
		// fails, while 08:50 to 09:10 passes on extHour = 1 despite extMinute = -40. A range
		// crossing midnight, such as 22:00 to 02:00, is rejected.
		int extHour = mEndHour - mStartHour;
		int extMinute = mEndMinute - mStartMinute;
		if (extHour > 0 || (extHour == 0 && extMinute > 0)) {
			return true;
		} else {
			return false;
		}
	}

}

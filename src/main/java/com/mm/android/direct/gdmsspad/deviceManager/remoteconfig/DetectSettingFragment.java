/*
 * Keeps the week's 42 entries in mTimeList, and the six period rows on screen show the current
 * day's slice. Edits change mTimeList at once and are then mirrored to every copy day by copyDate.
 * The chosen day and copy days come back from WeekdayChooseFragment through the public setOpenDay
 * methods, and new times come back from DateSettingFragment. Both are added over the right pane on
 * the back stack, so popping returns here.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

/**
 * Editor for a weekly detect schedule, six periods a day. The list from the "time" argument holds
 * 42 entries "flag HH:MM:SS-HH:MM:SS" (day * 6 + period, flag 1 = enabled) and is edited in place;
 * going back hands it to the calling DetectShowFragment. Works like RecordPlanSettingFragment,
 * with one enable check instead of three record types.
 */
public class DetectSettingFragment extends BaseFragment {

	/**
	 * These four tables are indexed by period 0 to 5 and must stay in the same order.
	 */
	private static final int[] layoutId = new int[] { R.id.detect_time1_layout, R.id.detect_time2_layout,
			R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout, R.id.detect_time6_layout };
	private static final int[] textId = new int[] { R.id.detect_time1, R.id.detect_time2, R.id.detect_time3,
			R.id.detect_time4, R.id.detect_time5, R.id.detect_time6 };
	private static final int[] labelId = new int[] { R.id.detect_time1_text, R.id.detect_time2_text,
			R.id.detect_time3_text, R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text };
	private static final int[] checkId = new int[] { R.id.detect_time1_check, R.id.detect_time2_check,
			R.id.detect_time3_check, R.id.detect_time4_check, R.id.detect_time5_check, R.id.detect_time6_check };

	private static final int TIMECOUNT = 6;

	private TextView[] mTimeText = new TextView[TIMECOUNT];
	private TextView[] mCheckViews = new TextView[TIMECOUNT];

	/**
	 * Current day 0 to 6; entry for period p is at mCurrentIndex * 6 + p, so day 2, period 3 is
	 * entry 15.
	 */
	private int mCurrentIndex;
	private TextView mDateText;
	private TextView mCopyText;
	private String[] mWeek;
	private ArrayList<String> mTimeList;
	/**
	 * Days the current day is mirrored onto while edited; null until chosen.
	 */
	private ArrayList<Integer> mCopyList;
	private Fragment mFragment;

	public static Fragment getInstance(Fragment fragment) {
		DetectSettingFragment frag = new DetectSettingFragment();
		frag.mFragment = fragment;
		return frag;
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initUI(view);
		initData();
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.detect_setting, container, false);
	}

	private void initUI(View view) {
		TextView textView = (TextView) view.findViewById(R.id.title_center);
		textView.setText(R.string.remote_detect_time);
		ImageView btnBack = (ImageView) view.findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		mDateText = (TextView) view.findViewById(R.id.detect_date);
		view.findViewById(R.id.detect_date_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Day chooser in type 1 mode, with the current day passed as the one in use.
				Bundle bundle = new Bundle();
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(mCurrentIndex);
				bundle.putIntegerArrayList("usefulDays", list);
				bundle.putInt("type", 1);
				openWeekday(bundle);
			}
		});
		mCopyText = (TextView) view.findViewById(R.id.detect_copy);
		view.findViewById(R.id.detect_copy_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copy-days chooser in type 3 mode, told which day is the source.
				Bundle bundle = new Bundle();
				bundle.putInt("index", mCurrentIndex);
				bundle.putInt("type", 3);
				openWeekday(bundle);
			}
		});

		for (int i = 0; i < TIMECOUNT; i++) {
			final int index = i;
			mTimeText[i] = (TextView) view.findViewById(textId[i]);
			mCheckViews[i] = (TextView) view.findViewById(checkId[i]);
			TextView label = (TextView) view.findViewById(labelId[i]);
			// Period labels are numbered from 1 for display, while the index stays 0-based.
			label.setText(label.getText() + " " + (i + 1));
			mCheckViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling keeps the time and rewrites only the flag, then mirrors the change
					// to the copy days.
					String entry = mTimeList.get(mCurrentIndex * TIMECOUNT + index);
					boolean on = !isOn(entry);
					mTimeList.set(mCurrentIndex * TIMECOUNT + index, (on ? "1 " : "0 ") + getTime(entry));
					setSingleCheck(mCheckViews[index], on);
					copyDate();
				}
			});
			view.findViewById(layoutId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("index", index);
					// The shown time is passed on as the starting value; the result comes back
					// through setOpenDayActivityByCopyResult(int, String).
					bundle.putString("time", mTimeText[index].getText().toString());
					Fragment fragment = DateSettingFragment.getInstance(DetectSettingFragment.this);
					fragment.setArguments(bundle);
					addContent(fragment);
				}
			});
		}
	}

	private void initData() {
		// The list is the argument's own list, so edits change it in place.
		mTimeList = getArguments().getStringArrayList("time");
		mWeek = getResources().getStringArray(R.array.week_short);
		mCurrentIndex = 0;
		// Editing starts on day 0 with no copy days.
		insertView(mCurrentIndex);
	}

	private static boolean isOn(String entry) {
		String flag = entry.split(" ")[0];
		// Any flag other than "0" counts as on.
		return !flag.equals("0");
	}

	private static String getTime(String entry) {
		String[] tmp = entry.split(" ");
		// An entry without a time part is shown as the whole day.
		return tmp.length > 1 ? tmp[1] : "00:00:00-23:59:59";
	}

	private void insertView(int day) {
		mDateText.setText(mWeek[day]);
		for (int i = 0; i < TIMECOUNT; i++) {
			String entry = mTimeList.get(day * TIMECOUNT + i);
			mTimeText[i].setText(getTime(entry));
			setSingleCheck(mCheckViews[i], isOn(entry));
		}
	}

	private void setSingleCheck(TextView checkView, boolean isOn) {
		checkView.setCompoundDrawablesWithIntrinsicBounds(isOn ? R.drawable.devicemanager_check_on
				: R.drawable.devicemanager_check_off, 0, 0, 0);
	}

	/**
	 * Overwrites the six periods of each copy day with the current day's.
	 */
	private void copyDate() {
		if (mCopyList != null) {
			for (Integer day : mCopyList) {
				// The current day is skipped so it is never copied onto itself.
				if (day != mCurrentIndex) {
					for (int j = 0; j < TIMECOUNT; j++) {
						// Strings are shared, not copied; entries are replaced whole, so later
						// edits to the source do not change them.
						mTimeList.set(day * TIMECOUNT + j, mTimeList.get(mCurrentIndex * TIMECOUNT + j));
					}
				}
			}
		}
	}

	private void onBack() {
		// Only a DetectShowFragment gets the list; with any other caller, the edits stay only in
		// the argument list.
		if (mFragment != null && mFragment instanceof DetectShowFragment) {
			((DetectShowFragment) mFragment).setGoSettingActivityResult(mTimeList);
		}
		getFragmentManager().popBackStack();
	}

	private void openWeekday(Bundle bundle) {
		Fragment fragment = WeekdayChooseFragment.getInstance(this);
		fragment.setArguments(bundle);
		addContent(fragment);
	}

	/**
	 * A period picked in DateSettingFragment ("HH:MM:00-HH:MM:59") keeps its enable flag.
	 */
	public void setOpenDayActivityByCopyResult(int index, String time) {
		// Only the current day's period changes here; the copy days follow through copyDate.
		int pos = mCurrentIndex * TIMECOUNT + index;
		mTimeList.set(pos, (isOn(mTimeList.get(pos)) ? "1 " : "0 ") + time);
		mTimeText[index].setText(time);
		copyDate();
	}

	/**
	 * Choosing copy days copies the current day onto them at once, so they match before any
	 * further edit.
	 */
	public void setOpenDayActivityByCopyResult(ArrayList<Integer> copyList) {
		mCopyList = copyList;
		StringBuffer sb = new StringBuffer();
		for (Integer i : mCopyList) {
			// The copy label lists the short day names, each followed by a space.
			sb.append(mWeek[i] + " ");
		}
		mCopyText.setText(sb.toString());
		copyDate();
	}

	public void setOpenDayActivityResult(int day) {
		mCurrentIndex = day;
		mCopyText.setText("");
		insertView(mCurrentIndex);
		// Switching day ends the mirroring, so edits on the new day do not overwrite the days
		// picked before.
		if (mCopyList != null) {
			mCopyList.clear();
		}
	}

	private void addContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.right_fragment, fragment);
		// Added on the back stack under this class's name, so popping the added page brings this
		// one back.
		fragmentTransaction.addToBackStack(DetectSettingFragment.class.getName());
		// State loss is allowed so the change can be made even after the state has been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}
}

/*
 * Shows a weekly schedule of enabled time slots and lets the user open an editor for it. initData
 * and setGoSettingActivityResult both turn a flat string list into a weekday-to-slots map and hand
 * it to DetectView for drawing. The edit button opens DetectSettingFragment over this screen with
 * the same list and this fragment as its caller. The back button returns the current list to the
 * fragment that opened this screen, then pops the back stack.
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
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.SetTime;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.common.Time;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 远程参数配置，布防时间
 */
public class DetectShowFragment extends BaseFragment {
	private Fragment mFragment;
	/**
	 * Flat list of six slot strings per weekday, in week order, each written as "flag
	 * HH:MM:SS-HH:MM:SS". This same list is passed on to the editor and back to the caller.
	 */
	private ArrayList<String> mTimeList;
	/**
	 * Maps each weekday label to its enabled slots; LinkedHashMap keeps the days in the order of
	 * the week_short array.
	 */
	private LinkedHashMap<String, List<SetTime>> mTimeMap;
	private DetectView mDetectView;
	@Override
	public void handleMessege(Message msg) {
		
	}

	/**
	 * The caller is held only in a field, not in the arguments, and exit uses it to decide who
	 * receives the list.
	 */
	public static DetectShowFragment getInstance(Fragment fragment) {
		DetectShowFragment frag = new DetectShowFragment();
		
		frag.mFragment = fragment;
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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
		View view = inflater.inflate(R.layout.detect_show, container, false);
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
		// 编辑按钮
		ImageView rightBtn = (ImageView)view.findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_btn_modify);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSettingActivity();
			}
		});
		mDetectView = (DetectView)view.findViewById(R.id.detect_view);
	}

	private void initData() {
		// Nothing is drawn when the argument is absent. Otherwise the list must hold at least 42
		// entries and week_short at least 7, or the lookups throw.
		mTimeList = getArguments().getStringArrayList("time");
		if (mTimeList != null) {
			String[] week = getResources().getStringArray(R.array.week_short);
			mTimeMap = new LinkedHashMap<String, List<SetTime>>();
			for (int i = 0; i < 7; i++) {
				List<SetTime> timeList = new ArrayList<SetTime>();
				for (int j = 0; j < 6; j++) {
					// Slot j of day i sits at index i * 6 + j, so day 2, slot 3 is index 15.
					String s = mTimeList.get(i * 6 + j);
					SetTime time = getTimeByStr(s);
					if (time != null) {
						timeList.add(time);
					}
				}
				// A day with no enabled slot still gets an entry, holding an empty list.
				mTimeMap.put(week[i], timeList);
			}
			mDetectView.setTimes(mTimeMap);
		}
	}
	
	/**
	 * Only a leading flag of "1" yields a slot: "1 08:00:00-17:30:59" runs from Time(8, 0, 0) to
	 * Time(17, 30, 59). Any other flag returns null and the slot is skipped for drawing, though
	 * its string stays in mTimeList. A "1" entry without both HH:MM:SS parts throws.
	 */
	private SetTime getTimeByStr(String timeStr) {
		String[] tmp = timeStr.split(" ");
		SetTime time = null;
		if (tmp[0].equals("1")) {
			String[] time1 = tmp[1].split("-");
			String[] s = time1[0].split(":");
			String[] e = time1[1].split(":");
			Time sTime = new Time(Integer.parseInt(s[0]), Integer.parseInt(s[1]),
					Integer.parseInt(s[2]));
			Time eTime = new Time(Integer.parseInt(e[0]), Integer.parseInt(e[1]),
					Integer.parseInt(e[2]));
			time = new SetTime(sTime, eTime);
		}
		
		return time;
	}

	/**
	 * Hands the current list, which setGoSettingActivityResult may have replaced, to whichever of
	 * the six caller types opened this screen. Any other caller gets nothing; the back stack is
	 * popped either way.
	 */
	private void exit() {
		// 移动侦测
        if (mFragment != null && mFragment instanceof MotionDetectConfigFragment) {
            ((MotionDetectConfigFragment) mFragment).setDetectShowResult(mTimeList);
        } else if (mFragment != null && mFragment instanceof BlindDetectConfigFragment) {
            ((BlindDetectConfigFragment) mFragment).setDetectShowResult(mTimeList);
        } else if (mFragment != null && mFragment instanceof AlarmIpcOutsideFragment) {
            ((AlarmIpcOutsideFragment) mFragment).setDetectShowResult(mTimeList);
        } else if (mFragment != null && mFragment instanceof AlarmIpcOutlineFragment) {
            ((AlarmIpcOutlineFragment) mFragment).setDetectShowResult(mTimeList);
        } else if (mFragment != null && mFragment instanceof AlarmNetFragment) {
            ((AlarmNetFragment) mFragment).setDetectShowResult(mTimeList);
        } else if (mFragment !=null && mFragment instanceof AlarmMotionFragment) {
            ((AlarmMotionFragment) mFragment).setDetectShowResult(mTimeList);
        }
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
	}
	
	private void goSettingActivity() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", mTimeList);
        
        // Passing this fragment as the caller gives the editor a reference back to this screen.
        Fragment fragment = DetectSettingFragment.getInstance(this);
        fragment.setArguments(bundle);
		addContent(fragment);
	}
	
	private void addContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Adds rather than replaces, so this fragment stays underneath, and the back stack entry
		// lets a pop in the editor return here. commitAllowingStateLoss lets the commit go through
		// even after state is saved, at the cost that it may not survive restoration.
		fragmentTransaction.add(R.id.right_fragment,fragment);
		fragmentTransaction.addToBackStack(DetectShowFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Rebuilds the weekly map from a new list exactly as initData does, then redraws. A null list
	 * sets mTimeList to null, which exit would pass on, and leaves the old drawing in place.
	 */
	public void setGoSettingActivityResult(ArrayList<String> tl) {
		mTimeList = tl;
		if (mTimeList != null) {
			String[] week = getResources().getStringArray(R.array.week_short);
			mTimeMap = new LinkedHashMap<String, List<SetTime>>();
			for (int i = 0; i < 7; i++) {
				List<SetTime> timeList = new ArrayList<SetTime>();
				for (int j = 0; j < 6; j++) {
					String s = mTimeList.get(i * 6 + j);
					SetTime time = getTimeByStr(s);
					if (time != null) {
						timeList.add(time);
					}
				}
				mTimeMap.put(week[i], timeList);
			}
			mDetectView.setTimes(mTimeMap);
		}
	}

}

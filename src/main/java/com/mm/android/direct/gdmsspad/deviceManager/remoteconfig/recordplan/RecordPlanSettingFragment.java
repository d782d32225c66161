/*
 * Lets the user edit a channel's weekly record plan. For the selected day it shows six time
 * sections, each with a time range and three record-type check boxes, and it writes every change
 * straight into the CFG_RECORD_INFO taken from the arguments. A check-box click flips that view's
 * tag, setRecordType rebuilds the section's mask from the tags, and copyDate then mirrors the
 * whole day onto the days in mCopyList. Day, copy-target and time choices are made in child
 * fragments added over this one. Save sends the plan to the device asynchronously, and Back hands
 * the same object to the calling config fragment.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import android.app.ProgressDialog;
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
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DateSettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.WeekdayChooseFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.utility.NetSDKUtils;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class RecordPlanSettingFragment extends BaseFragment implements SetRecordPlanTask.OnSetRecordPlanResultListener {

    /**
     * Parallel view-id tables: entry i of each array belongs to time-section row i, so all six
     * must keep the same order and length as TIMECOUNT.
     */
    private static final int[] layoutId = new int[] { R.id.detect_time1_layout, R.id.detect_time2_layout,
            R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout, R.id.detect_time6_layout };

    private static final int[] textId = new int[] { R.id.detect_time1, R.id.detect_time2, R.id.detect_time3,
            R.id.detect_time4, R.id.detect_time5, R.id.detect_time6 };
    private static final int[] labelId = new int[] { R.id.detect_time1_text, R.id.detect_time2_text,
            R.id.detect_time3_text, R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text, };

    private static final int[] normalId = new int[] { R.id.time1_normal, R.id.time2_normal, R.id.time3_normal,
            R.id.time4_normal, R.id.time5_normal, R.id.time6_normal };

    private static final int[] motionId = new int[] { R.id.time1_motion, R.id.time2_motion, R.id.time3_motion,
            R.id.time4_motion, R.id.time5_motion, R.id.time6_motion };

    private static final int[] alarmId = new int[] { R.id.time1_alarm, R.id.time2_alarm, R.id.time3_alarm,
            R.id.time4_alarm, R.id.time5_alarm, R.id.time6_alarm };

    private static final int TIMECOUNT = 6;

    /**
     * View arrays filled by initUI from the id tables above, one slot per row, in the same order.
     */
    private View[] mTimeLayout = new View[TIMECOUNT];
    private TextView[] mTimeText = new TextView[TIMECOUNT];
    private TextView[] mTimeLabel = new TextView[TIMECOUNT];
    private TextView[] mNormalViews = new TextView[TIMECOUNT];
    private TextView[] mMotionViews = new TextView[TIMECOUNT];
    private TextView[] mAlarmViews = new TextView[TIMECOUNT];

    private static final int OPENDAY = 100;
    private static final int OPENCOPY = 101;
    private static final int OPENTIME = 102;

    private static final String ON = "on";
    private static final String OFF = "off";

    /**
     * Day currently shown and edited; it indexes both mWeek and the first dimension of
     * mRecordPlan.stuTimeSection.
     */
    private int mCurrentIndex;

    private RelativeLayout mDateLayout;
    private TextView mDateText;
    private View mCopyLayout;
    private TextView mCopyText;

    /**
     * Short weekday names from R.array.week_short, indexed by the same day index as the plan.
     */
    private String[] mWeek;

    private CFG_RECORD_INFO mRecordPlan;

    private Device mDevice;
    private int mCurrentChannelId;

    private ProgressDialog mProgressDialog;
    /**
     * Day indices that mirror the current day's sections; null until a copy choice is made, and
     * cleared when the shown day changes.
     */
    private ArrayList<Integer> mCopyList;

    /**
     * Caller fragment; onBack passes the edited plan to it if it is a RecordPlanConfigFragment.
     */
    private Fragment mFragment;
    
    /**
     * Keeps the caller on the new instance so that onBack can return the plan to it.
     */
    public static Fragment getInstance(Fragment fragment) {
        RecordPlanSettingFragment frag = new RecordPlanSettingFragment();
        frag.mFragment = fragment;
        return frag;
    }
    
    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initUI must run before initData, because insertView writes into the text and check views
        // that initUI looks up.
        initUI(view);
        initData();
        return view;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_plan_setting, container, false);
        return view;
    }

    private void initUI(View view) {
        TextView textView = (TextView) view.findViewById(R.id.title_center);
        textView.setText(R.string.remote_record);

        ImageView btnBack = (ImageView) view.findViewById(R.id.title_left_image);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        ImageView rightBtn = (ImageView) view.findViewById(R.id.title_right_image);
        rightBtn.setBackgroundResource(R.drawable.title_save_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveRecordPlan();
            }
        });


        mDateText = (TextView) view.findViewById(R.id.detect_date);
        mDateLayout = (RelativeLayout) view.findViewById(R.id.detect_date_layout);
        mDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDayActivity(mCurrentIndex);
            }
        });

        mCopyText = (TextView) view.findViewById(R.id.detect_copy);
        mCopyLayout = view.findViewById(R.id.detect_copy_layout);
        mCopyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDayActivityByCopy(mCurrentIndex);
            }
        });

        // Binds row i's views; index is captured so each click listener edits its own row.
        for (int i = 0; i < TIMECOUNT; i++) {
            final int index = i;
            mTimeLayout[i] = view.findViewById(layoutId[i]);
            mTimeText[i] = (TextView) view.findViewById(textId[i]);
            mTimeLabel[i] = (TextView) view.findViewById(labelId[i]);
            mNormalViews[i] = (TextView) view.findViewById(normalId[i]);
            mMotionViews[i] = (TextView) view.findViewById(motionId[i]);
            mAlarmViews[i] = (TextView) view.findViewById(alarmId[i]);

            // Each record-type box follows the same steps: toggle its tag and icon, rebuild this
            // row's mask for the current day, then push the day to the copy targets.
            mNormalViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    channgeCheck((TextView) v);
                    setRecordType(index);
                    copyDate();
                }
            });

            mMotionViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    channgeCheck((TextView) v);
                    setRecordType(index);
                    copyDate();
                }
            });

            mAlarmViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    channgeCheck((TextView) v);
                    setRecordType(index);
                    copyDate();
                }
            });

            // Appends the 1-based row number to the label's layout text, e.g. a label reading
            // "Time" becomes "Time 3" for i = 2.
            mTimeLabel[i].setText(mTimeLabel[i].getText() + " " + (i + 1));

            mTimeLayout[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's current range text is handed to the time editor as its starting
                    // value.
                    String time = mTimeText[index].getText().toString();
                    openDateActivity(index, time);
                    copyDate();
                }
            });
        }
    }

    /**
     * Requires arguments holding a serialized CFG_RECORD_INFO under "time"; without it, insertView
     * fails on a null plan.
     */
    private void initData() {
        int deviceId = getArguments().getInt("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);

        mCurrentChannelId = getArguments().getInt("channelNum", 0);

        mRecordPlan = (CFG_RECORD_INFO) getArguments().getSerializable("time");
        mWeek = getResources().getStringArray(R.array.week_short);
        mCurrentIndex = 0;
        // Showing day 0 also tags every check view through setCheck, which setRecordType and
        // channgeCheck later rely on when they read the tags.
        insertView(mCurrentIndex);
    }

    /**
     * Refreshes the day label and all six rows from the model; each day's section array needs at
     * least TIMECOUNT entries.
     */
    private void insertView(int index) {
        mDateText.setText(mWeek[index]);
        CFG_TIME_SECTION[] timeSections = mRecordPlan.stuTimeSection[index];
        for (int i = 0; i < TIMECOUNT; i++) {
            setCheck(i, timeSections[i]);
            mTimeText[i].setText(NetSDKUtils.sectionTime2Str(timeSections[i]));
        }

    }

    /**
     * Maps mask bits to boxes; for example a mask of 5 turns on normal and motion and turns off
     * alarm.
     */
    private void setCheck(int index, CFG_TIME_SECTION timeSection) {
        setSingleCheck(mNormalViews[index], (timeSection.dwRecordMask & 4) != 0);
        setSingleCheck(mMotionViews[index], (timeSection.dwRecordMask & 1) != 0);
        setSingleCheck(mAlarmViews[index], (timeSection.dwRecordMask & 2) != 0);
    }

    /**
     * The tag is the only stored check state, and the drawable just shows it.
     */
    private void setSingleCheck(TextView checkView, boolean isOn) {
        checkView.setTag(isOn ? ON : OFF);
        checkView.setCompoundDrawablesWithIntrinsicBounds(isOn ? R.drawable.devicemanager_check_on
                : R.drawable.devicemanager_check_off, 0, 0, 0);
    }

    /**
     * Rebuilds all three bits from the tags, so bits outside 1, 2 and 4 are kept. Example: mask 5
     * with motion on, alarm on and normal off gives 5|1 = 5, then 5|2 = 7, then 7 & ~4 = 3.
     */
    private void setRecordType(int index) {
        boolean normal = mNormalViews[index].getTag().equals(ON) ? true : false;
        boolean motion = mMotionViews[index].getTag().equals(ON) ? true : false;
        boolean alarm = mAlarmViews[index].getTag().equals(ON) ? true : false;
        CFG_TIME_SECTION cfgTS = mRecordPlan.stuTimeSection[mCurrentIndex][index];
        // record mask bits: 1 = motion, 2 = alarm, 4 = normal
        cfgTS.dwRecordMask = motion ? cfgTS.dwRecordMask | (0x00000001) : cfgTS.dwRecordMask & (~0x00000001);
        cfgTS.dwRecordMask = alarm ? cfgTS.dwRecordMask | (0x00000002) : cfgTS.dwRecordMask & (~0x00000002);
        cfgTS.dwRecordMask = normal ? cfgTS.dwRecordMask | (0x00000004) : cfgTS.dwRecordMask & (~0x00000004);
    }

    /**
     * Flips the box: a view tagged OFF becomes on, and any other tag becomes off.
     */
    private void channgeCheck(TextView tv) {
        setSingleCheck(tv, tv.getTag().equals(OFF));
    }

    /**
     * Copies field by field rather than assigning section objects, so each day keeps its own
     * CFG_TIME_SECTION instances and later edits to the current day do not alias into the copies.
     * The current day is skipped if it is in the list.
     */
    private void copyDate() {
        if (mCopyList != null) {
            for (int i = 0; i < mCopyList.size(); i++) {
                if (mCopyList.get(i) != mCurrentIndex) {
                    for (int j = 0; j < TIMECOUNT; j++) {
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].dwRecordMask = mRecordPlan.stuTimeSection[mCurrentIndex][j].dwRecordMask;
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].nBeginHour = mRecordPlan.stuTimeSection[mCurrentIndex][j].nBeginHour;
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].nBeginMin = mRecordPlan.stuTimeSection[mCurrentIndex][j].nBeginMin;
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].nBeginSec = mRecordPlan.stuTimeSection[mCurrentIndex][j].nBeginSec;
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].nEndHour = mRecordPlan.stuTimeSection[mCurrentIndex][j].nEndHour;
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].nEndMin = mRecordPlan.stuTimeSection[mCurrentIndex][j].nEndMin;
                        mRecordPlan.stuTimeSection[mCopyList.get(i)][j].nEndSec = mRecordPlan.stuTimeSection[mCurrentIndex][j].nEndSec;
                    }
                }
            }
        }
    }
    
    /**
     * Expects "H:M:S-H:M:S", e.g. "08:00:00-12:30:00" sets begin 8,0,0 and end 12,30,0. A string
     * without "-" or with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
     * non-numeric field throws NumberFormatException.
     */
    private void setTime(int index, String time) {
        String[] timeStr = time.split("-");
        String[] startTimeStr = timeStr[0].split(":");
        String[] endTimeStr = timeStr[1].split(":");

        mRecordPlan.stuTimeSection[mCurrentIndex][index].nBeginHour = Integer.valueOf(startTimeStr[0]);
        mRecordPlan.stuTimeSection[mCurrentIndex][index].nBeginMin = Integer.valueOf(startTimeStr[1]);
        mRecordPlan.stuTimeSection[mCurrentIndex][index].nBeginSec = Integer.valueOf(startTimeStr[2]);
        mRecordPlan.stuTimeSection[mCurrentIndex][index].nEndHour = Integer.valueOf(endTimeStr[0]);
        mRecordPlan.stuTimeSection[mCurrentIndex][index].nEndMin = Integer.valueOf(endTimeStr[1]);
        mRecordPlan.stuTimeSection[mCurrentIndex][index].nEndSec = Integer.valueOf(endTimeStr[2]);
    }

    private void onBack() {
    	// The plan goes back by reference, so the caller sees every edit made here even if it was
    	// never saved.
    	if(mFragment != null && mFragment instanceof RecordPlanConfigFragment) {
    		((RecordPlanConfigFragment)mFragment).onPlanEditClickResult(mRecordPlan);
    	}
    	FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
    }

    /**
     * The outcome arrives in OnSetMotionDetectResult, which closes the progress dialog.
     */
    private void saveRecordPlan() {
        showProgressDialog(R.string.common_msg_save_cfg, false);
        RecordPlanModule.instance().setRecordPlanAsync(mDevice, mCurrentChannelId, mRecordPlan, this);
    }

    private void openDayActivityByCopy(int index) {
        Bundle bundle = new Bundle();

        bundle.putInt("index", index);
        // The current day is sent as "index" with type 3, unlike openDayActivity, which uses
        // "usefulDays" and type 1.
        bundle.putInt("type", 3);
        
        Fragment fragment = WeekdayChooseFragment.getInstance(this);
        fragment.setArguments(bundle);
        addContent(fragment);
    }

    private void openDateActivity(int index, String time) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("time", time);

        Fragment fragment = DateSettingFragment.getInstance(this);
        fragment.setArguments(bundle);
        addContent(fragment);
    }

    private void openDayActivity(int index) {
        Bundle bundle = new Bundle();
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(index);
        bundle.putIntegerArrayList("usefulDays", list);
        bundle.putInt("type", 1);
        
        Fragment fragment = WeekdayChooseFragment.getInstance(this);
        fragment.setArguments(bundle);
        addContent(fragment);
    }

    /**
     * Applies a new range to row index of the current day, updating the label and the model, then
     * propagates it to the copy targets.
     */
    public void setOpenDayActivityByCopyResult(int index, String time) {
        mTimeText[index].setText(time);
        setTime(index, time);
        copyDate();
    }

    /**
     * Keeps the caller's list itself, shows the chosen day names separated by spaces, and copies
     * the current day to them at once.
     */
    public void setOpenDayActivityByCopyResult(ArrayList<Integer> copyList) {
        mCopyList = copyList;
        StringBuffer sb = new StringBuffer();
        for (Integer i : mCopyList) {
            sb.append(mWeek[i] + " ");
        }
        mCopyText.setText(sb.toString());
        copyDate();
    }

    /**
     * The argument is used as a day index. Switching days drops the copy targets and their label,
     * since they mirrored the previous day.
     */
    public void setOpenDayActivityResult(int channelNum) {
        mCurrentIndex = channelNum;
        mDateText.setText(mWeek[mCurrentIndex]);
        mCopyText.setText("");
        insertView(mCurrentIndex);

        if (mCopyList != null)
            mCopyList.clear();
    }

    /**
     * Stacks the child screen over this one in R.id.right_fragment on the back stack.
     * commitAllowingStateLoss lets the commit go ahead even after the activity state has been
     * saved.
     */
    private void addContent(Fragment fragment) {
    	FragmentManager fragmentManager = getFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	fragmentTransaction.add(R.id.right_fragment, fragment);
    	fragmentTransaction.addToBackStack(RecordPlanSettingFragment.class.getName());
    	fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void OnSetMotionDetectResult(int result) {
        // Zero means success. The one specific code below gets a permission message, and any other
        // code gets a general save error.
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            if (result == -2147483623) {
                showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, getActivity()));
            } else {
                showToast(ErrorHelper.getError(20004, getActivity()));
            }
        }

        hindProgressDialog();
    }
}

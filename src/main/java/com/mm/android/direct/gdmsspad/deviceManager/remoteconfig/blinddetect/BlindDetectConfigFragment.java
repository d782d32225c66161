/*
 * Shows and edits one device channel's blind-detection settings: the enable switch, the weekly
 * schedule, and the linked recording, alarm-out and snapshot actions. It starts from a
 * CFG_SHELTER_INFO taken from the fragment arguments and mirrors it into toggle buttons and text
 * views. Each edit is passed to BlindDetectManager together with that same object, and saveConfig
 * later sends it to the device. Sub-screens (channel chooser, delay setting, schedule view) are
 * pushed onto the back stack and answer through the public set...Result methods, keyed by the
 * request codes below. Choosing another channel fetches its config in the background, and the two
 * listener callbacks close the progress dialog and refresh the view.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as click listener for every settings row and as the listener for both the get and set
 * tasks, so all results come back into this one instance.
 */
public class BlindDetectConfigFragment extends BaseFragment implements View.OnClickListener,
        GetBlindDetectTask.OnGetBlindDetectResultListener, SetBlindDetectTask.OnSetBlindDetectResultListener {
    /**
     * Request codes for sub-screens: a chooser or delay screen gets one of these and passes it
     * back so setChoseChannelResult or setOpenDelayActivityResult knows which field to update. The
     * main channel chooser uses the literal 100.
     */
    private static final int RECORD_CHANNEL = 101;
    private static final int ALARMOUT_CHANNEL = 102;
    private static final int TIMESECTION = 103;
    private static final int OPENRECORDDELAY = 108;
    private static final int OPENOUTDELAY = 109;
    private static final int OPENSNAPCHANNGE = 112;

    /**
     * Index into mChannelNames of the channel whose config is loaded; it is also the channel
     * saveConfig writes to.
     */
    private int mCurChannel;
    private String[] mChannelNames;
    private String[] mAlarmOutChannelNames;
    /**
     * Number of alarm-out channels. It comes from the "alarmChannels" argument at first and is
     * replaced by alarmOutNum on every later fetch.
     */
    private int mAlarmOutCount;
    private Device mDevice;
    /**
     * Holds the config being edited. Null means nothing is loaded: every edit handler and
     * saveConfig checks it and does nothing while it is null.
     */
    private CFG_SHELTER_INFO mBlindInfo;

    private LinearLayout mMorelLayout;
    private RelativeLayout mChannelNumLayout;
    private TextView mChannelNumTextView;
    private RelativeLayout mMotionEnableLayout;
    private ImageView mMotionEnableBtn;
    private ImageView mMoreBtn;
    private RelativeLayout mMoreBtnLayout;
    private RelativeLayout mTimeSectionLayout;
    private RelativeLayout mAlarmOutEnableLayout;
    private ImageView mAlarmOutEnableBtn;
    private RelativeLayout mAlarmOutTimeLayout;
    private TextView mAlarmOutTimeTextView;
    private RelativeLayout mAlarmOutChannelLayout;
    private TextView mAlarmOutChannelTextView;
    private RelativeLayout mRecordTimeLayout;
    private TextView mRecordTimTextView;
    private RelativeLayout mRecordChannelLayout;
    private TextView mRecordChannelTextView;
    private ImageView mRecordEnableBtn;

    /**
     * Set while a save request is pending, so a second tap on save cannot start another request
     * before OnSetBlindDetectResult clears it.
     */
    private boolean mIsProgressing = false;
    private TextView mSnapChannelText;
    private View mSnapChannelTextLayout;
    private ImageView mSnaptBtn;

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mChannelNames and mAlarmOutChannelNames already exist when
        // insertView fills the screen.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // initUIView must come first, because insertView writes into the view fields it looks up.
        initUIView(v);
        insertView();
        return v;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.blinddetect_config, container, false);
        return v;
    }

    private void initData() {
        // A missing "deviceId" gives -1. That same id is used both for the device lookup and for
        // the channel-name list.
        int deviceId = getArguments().getInt("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        mBlindInfo = (CFG_SHELTER_INFO) getArguments().getSerializable("motionDetect");
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
        mAlarmOutCount = getArguments().getInt("alarmChannels", 0);
        // Alarm-out outputs have no stored names, so labels are built from the remote_chn_num
        // string plus a two-digit number, e.g. a count of 3 gives "... 01", "... 02", "... 03".
        // With a count of 0 the array is empty, and insertView hides the alarm-out rows.
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;
        for (int i = 0; i < mAlarmOutCount; i++) {
            String channelNum = getString(R.string.remote_chn_num);
            channelNum = channelNum + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = channelNum;
        }
    }

    private void initUIView(View v) {
        TextView titleNameTextView = (TextView) v.findViewById(R.id.title_center);
        titleNameTextView.setText(R.string.remote_type_video_detect_blind);

        ImageView backBtn = (ImageView) v.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);

        ImageView saveBtn = (ImageView) v.findViewById(R.id.title_right_image);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setOnClickListener(this);

        mMorelLayout = (LinearLayout) v.findViewById(R.id.more_config_layout);
        mChannelNumLayout = (RelativeLayout) v.findViewById(R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) v.findViewById(R.id.channel_choose_text);

        mMotionEnableLayout = (RelativeLayout) v.findViewById(R.id.blind_enable_layout);
        mMotionEnableBtn = (ImageView) v.findViewById(R.id.enable_btn);
        mMoreBtn = (ImageView) v.findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) v.findViewById(R.id.more_config_btn_layout);
        mTimeSectionLayout = (RelativeLayout) v.findViewById(R.id.detect_time_layout);

        RelativeLayout recordLayout = (RelativeLayout) v.findViewById(R.id.record_layout);
        mRecordEnableBtn = (ImageView) v.findViewById(R.id.record_enable_btn);
        mRecordChannelLayout = (RelativeLayout) v.findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) v.findViewById(R.id.record_channel_text);
        mRecordTimeLayout = (RelativeLayout) v.findViewById(R.id.record_time_layout);
        mRecordTimTextView = (TextView) v.findViewById(R.id.record_time_text);

        mAlarmOutEnableLayout = (RelativeLayout) v.findViewById(R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) v.findViewById(R.id.alarmout_enable_btn);
        mAlarmOutChannelLayout = (RelativeLayout) v.findViewById(R.id.alarmout_channel_layout);
        mAlarmOutChannelTextView = (TextView) v.findViewById(R.id.alarmout_channel_text);
        mAlarmOutTimeLayout = (RelativeLayout) v.findViewById(R.id.alarmout_time_layout);
        mAlarmOutTimeTextView = (TextView) v.findViewById(R.id.alarmout_time_text);
        View SnaptLayout = v.findViewById(R.id.snapt_layout);
        mSnaptBtn = (ImageView) v.findViewById(R.id.snapt_enable);
        mSnapChannelTextLayout = v.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        mSnapChannelText = (TextView) v.findViewById(R.id.snap_channel);
        // The snapshot channel row has its own listener rather than a case in onClick, and it
        // opens the chooser through openChannelActivity.
        mSnapChannelTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelActivity(OPENSNAPCHANNGE);
            }
        });
        mChannelNumLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMoreBtnLayout.setOnClickListener(this);
        mTimeSectionLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);

        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        SnaptLayout.setOnClickListener(this);
    }

    private void insertView() {
        // With no channel names, index 0 is filtered out by getChosedChannelNames and the label
        // stays empty.
        mChannelNumTextView.setText(getChosedChannelNames(new int[] { mCurChannel }, mChannelNames));
        if (mBlindInfo == null) {
            // No config was passed in, so every linked-action field is blanked and editing stays
            // disabled.
            clesrView();
        } else {
            if (mBlindInfo.bEnable) {
                mMotionEnableBtn.setSelected(true);
            } else {
                mMotionEnableBtn.setSelected(false);
            }
            String second = getString(R.string.remote_second);
            CFG_ALARM_MSG_HANDLE eventHandler = mBlindInfo.stuEventHandler;
            // Channel labels come from the indices that StringUtility.getUseFulChns derives from
            // each mask. Indices beyond the name list are dropped.
            mRecordEnableBtn.setSelected(eventHandler.bRecordEnable);
            mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwRecordMask),
                    mChannelNames));
            mRecordTimTextView.setText(String.valueOf(eventHandler.nRecordLatch) + second);

            // 如果不支持联动报警，则联动报警相关的布局都隐藏掉
            if (mAlarmOutChannelNames.length == 0) {
                mAlarmOutEnableLayout.setVisibility(View.GONE);
                mAlarmOutTimeLayout.setVisibility(View.GONE);
                mAlarmOutChannelLayout.setVisibility(View.GONE);
            } else {
                mAlarmOutEnableBtn.setSelected(eventHandler.bAlarmOutEn);
                mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwAlarmOutMask),
                        mAlarmOutChannelNames));
                mAlarmOutTimeTextView.setText(String.valueOf(eventHandler.nAlarmOutLatch) + second);
            }
            int[] snapChannels = StringUtility.getUseFulChns(eventHandler.dwSnapshot);
            insertSnapChannels(snapChannels);
            mSnaptBtn.setSelected(eventHandler.bSnapshotEn);
            // 如果只有一个通道
            if (mChannelNames.length == 1) {
                mChannelNumLayout.setVisibility(View.GONE);
                mRecordChannelLayout.setVisibility(View.GONE);
                if (mAlarmOutChannelNames.length == 1) {
                    mAlarmOutChannelLayout.setVisibility(View.GONE);
                }
                mSnapChannelTextLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps only indices that fall inside allChannelNames and joins their names with the
     * common_title_comma string, with no separator after the last. E.g. indices {0, 2, 5} against
     * four names gives name0, comma, name2; index 5 is skipped. Empty input yields "".
     */
    private String getChosedChannelNames(int[] channelNums, String[] allChannelNames) {
        List<Integer> chnsList = new ArrayList<Integer>();
        for (int i = 0; i < channelNums.length; i++) {
            if (channelNums[i] < allChannelNames.length) {
                chnsList.add(channelNums[i]);
            }
        }
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < chnsList.size(); i++) {
            int index = chnsList.get(i);
            if (i == chnsList.size() - 1) {
                names.append(allChannelNames[index]);
            } else {
                names.append(allChannelNames[index] + getString(R.string.common_title_comma));
            }
        }
        return names.toString();
    }

    private void clesrView() {
        // Clearing the config also disables all edit handlers and saveConfig until a fetch
        // succeeds again.
        mBlindInfo = null;
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }

    /**
     * Unlike getChosedChannelNames, this separates names with a trailing space and skips
     * out-of-range indices in the same way.
     */
    private void insertSnapChannels(int[] channels) {
        StringBuffer nameSnapChannel = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            if (channel < mChannelNames.length) {
                nameSnapChannel.append(mChannelNames[channel] + " ");
            }
        }
        mSnapChannelText.setText(nameSnapChannel.toString());
    }

    @Override
    public void onClick(View v) {
        int delay;
        switch (v.getId()) {
        case R.id.channel_choose_layout:
            // Type 100 and request code 100 mark the main channel chooser. The current channel is
            // passed in as the preselected one, and the answer arrives in setChoseChannelResult
            // case 100.
            choseChannel(100, mChannelNames, new int[] { mCurChannel }, 100);
            break;
        case R.id.blind_enable_layout:
            setEnable();
            break;
        case R.id.more_config_btn_layout:
            setMoreEnable();
            break;
        case R.id.detect_time_layout:
            openDetectActivity();
            break;
        case R.id.record_layout:
            setRecordEnable();
            break;
        case R.id.record_time_layout:
            if (mBlindInfo != null) {
                delay = mBlindInfo.stuEventHandler.nRecordLatch;
                // Record delay may be set from 10 to 300, while alarm-out delay below may go down
                // to 0. The value comes back through setOpenDelayActivityResult with
                // OPENRECORDDELAY.
                openDelayActivity(OPENRECORDDELAY, delay, 10, 300, getString(R.string.remote_delay));
            }
            break;
        case R.id.record_channel_layout:
            if (mBlindInfo != null) {
                int[] useFulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwRecordMask);
                // Type -1 is used for the multi-channel record and alarm-out choosers. The current
                // mask's channels are passed as the preselection.
                choseChannel(-1, mChannelNames, useFulChannel, RECORD_CHANNEL);
            }
            break;

        case R.id.alarmout_enable_layout:
            setAlarmOutEnable();
            break;
        case R.id.alarmout_time_layout:
            if (mBlindInfo != null) {
                delay = mBlindInfo.stuEventHandler.nAlarmOutLatch;
                openDelayActivity(OPENOUTDELAY, delay, 0, 300, getString(R.string.remote_delay));
            }
            break;
        case R.id.alarmout_channel_layout:
            if (mBlindInfo != null) {
                int[] useFulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwAlarmOutMask);
                choseChannel(-1, mAlarmOutChannelNames, useFulChannel, ALARMOUT_CHANNEL);
            }
            break;
        case R.id.snapt_layout:
            setSnapEnable();
            break;
        case R.id.title_left_image:
            exit();
            break;
        case R.id.title_right_image:
            saveConfig();
            break;
        }
    }

    @Override
    public void OnGetBlindDetectResult(int result, LoginHandle handle, int alarmOutNum, CFG_SHELTER_INFO shelterInfo) {
        // If the fragment is detached or has left its activity, only the progress dialog is closed
        // and no view or field is touched.
        if (isDetached() || getActivity() == null) {
            hindProgressDialog();
            return;
        }
        // The alarm-out count and labels are rebuilt even when the fetch failed, so the visibility
        // checks in insertView use the newly reported count.
        mBlindInfo = shelterInfo;
        mAlarmOutCount = alarmOutNum;
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        for (int i = 0; i < mAlarmOutCount; i++) {
            String channelNum = getString(R.string.remote_chn_num);
            channelNum = channelNum + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = channelNum;
        }
        // A result of 0 is success and the view is refilled. Any other result clears the config
        // and shows the error text for code 20003.
        if (result == 0) {
            insertView();
        } else {
            clesrView();
            showToast(ErrorHelper.getError(20003, getActivity()));
        }
        hindProgressDialog();
    }

    @Override
    public void OnSetBlindDetectResult(int result) {
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else if (result == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, getActivity()));
        } else {
            showToast(ErrorHelper.getError(20004, getActivity()));
        }
        hindProgressDialog();
        // Cleared only after the result arrives, so saves stay serialized.
        mIsProgressing = false;
    }

    private void exit() {
        FragmentManager fragmentManager = getFragmentManager();
        // Pops the back stack, which removes this screen or the last sub-screen added by
        // addContent.
        fragmentManager.popBackStack();
    }

    private void saveConfig() {
        if ((mBlindInfo != null) && !mIsProgressing) {
            mIsProgressing = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            // Sends the edited config for mCurChannel; the answer comes back in
            // OnSetBlindDetectResult.
            BlindDetectManager.instance().setBlindDetectConfig(mDevice, mCurChannel, mBlindInfo, this);
        }
    }

    private void setRecordEnable() {
        if (mBlindInfo != null) {
            // Each toggle flips the button's selected state and passes the new value to
            // BlindDetectManager, so the button and the config stay in step.
            boolean isEnable = !mRecordEnableBtn.isSelected();
            mRecordEnableBtn.setSelected(isEnable);
            BlindDetectManager.instance().setRecordEnable(mBlindInfo, isEnable);
        }
    }

    private void setAlarmOutEnable() {
        if (mBlindInfo != null) {
            boolean isEnable = !mAlarmOutEnableBtn.isSelected();
            mAlarmOutEnableBtn.setSelected(isEnable);
            BlindDetectManager.instance().setAlarmEnable(mBlindInfo, isEnable);
        }
    }

    private void setSnapEnable() {
        if (mBlindInfo != null) {
            boolean isEnable = !mSnaptBtn.isSelected();
            mSnaptBtn.setSelected(isEnable);
            BlindDetectManager.instance().setSnapEnable(mBlindInfo, isEnable);
        }
    }

    /**
     * Only shows or hides the extra settings block; no config value changes.
     */
    private void setMoreEnable() {
        if (mBlindInfo != null) {
            if (mMoreBtn.isSelected()) {
                mMoreBtn.setSelected(false);
                mMorelLayout.setVisibility(View.GONE);
            } else {
                mMoreBtn.setSelected(true);
                mMorelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setEnable() {
        if (mBlindInfo != null) {
            boolean isEnable = !mMotionEnableBtn.isSelected();
            mMotionEnableBtn.setSelected(isEnable);
            BlindDetectManager.instance().setBlindDetectEnable(mBlindInfo, isEnable);
        }
    }

    private void choseChannel(int type, String[] channelNames, int[] usefulChannel, int requestCode) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putStringArray("channelNames", channelNames);
        b.putIntArray("usefulChannel", usefulChannel);
        b.putInt("requestCode", requestCode);
        Fragment fragment = ChannelChooseFragment.getInstance(this);
        fragment.setArguments(b);
        addContent(fragment);
    }

    private void openDetectActivity() {
        if (mBlindInfo != null) {
            ArrayList<String> timeList = new ArrayList<String>();
            CFG_TIME_SECTION[][] stuNetSDKTime = mBlindInfo.stuTimeSection;
            // The schedule is read as a 7 by 6 grid of time sections, turned into strings like "1
            // 08:00:00-17:30:00" (mask, begin-end). Locale.US keeps the digits ASCII so
            // getTimeByStr can parse them back.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String time = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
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
            Bundle b = new Bundle();
            b.putStringArrayList("time", timeList);
            Fragment fragment = DetectShowFragment.getInstance(this);
            fragment.setArguments(b);
            addContent(fragment);
        }
    }

    private void openDelayActivity(int index, int delay, int min, int max, String configTitle) {
        if (mBlindInfo != null) {
            Bundle b = new Bundle();
            b.putInt("delay", delay);
            b.putInt("min", min);
            b.putInt("max", max);
            b.putInt("index", index);
            b.putString("configTitle", configTitle);
            Fragment fragment = DelaySettingFragment.getInstance(this);
            fragment.setArguments(b);
            addContent(fragment);
        }
    }

    /**
     * Only OPENSNAPCHANNGE fills the channel data; this chooser is opened without a "type" entry.
     */
    private void openChannelActivity(int type) {
        if (mBlindInfo == null) {
            return;
        }
        int[] usefulChannel = null;
        String[] channelNames = null;
        CFG_ALARM_MSG_HANDLE eventHandler = mBlindInfo.stuEventHandler;
        switch (type) {
        case OPENSNAPCHANNGE:
            usefulChannel = StringUtility.getUseFulChns(eventHandler.dwSnapshot);
            channelNames = mChannelNames;
            break;
        }

        Bundle b = new Bundle();
        b.putIntArray("usefulChannel", usefulChannel);
        b.putStringArray("channelNames", channelNames);
        b.putInt("requestCode", type);
        Fragment fragment = ChannelChooseFragment.getInstance(this);
        fragment.setArguments(b);
        addContent(fragment);
    }

    /**
     * Called by the delay screen with the index it was given. The text is updated first, then the
     * value is stored in the config. Any other index is ignored.
     */
    public void setOpenDelayActivityResult(int index, int config) {
        String second = getString(R.string.remote_second);
        switch (index) {
        case OPENRECORDDELAY:
            mRecordTimTextView.setText(config + second);
            BlindDetectManager.instance().setRecordLatch(mBlindInfo, config);
            break;
        case OPENOUTDELAY:
            mAlarmOutTimeTextView.setText(config + second);
            BlindDetectManager.instance().setAlarmOutLatch(mBlindInfo, config);
            break;
        }
    }

    /**
     * Expects 42 strings in day-major order, so day i, slot j sits at i * 6 + j, e.g. day 2, slot
     * 3 is index 15. If the list is null, the grid passed on keeps null entries.
     */
    public void setDetectShowResult(ArrayList<String> mTimeList) {
        CFG_TIME_SECTION[][] timesetion = new CFG_TIME_SECTION[7][6];
        if (mTimeList != null) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String time = mTimeList.get(i * 6 + j);
                    timesetion[i][j] = getTimeByStr(time);
                }
            }
        }
        BlindDetectManager.instance().setTimeSetion(mBlindInfo, timesetion);
    }

    /**
     * Reverses the format built in openDetectActivity. E.g. "1 08:00:00-17:30:00" splits on the
     * space into mask 1 and a range, then on "-" and ":" into begin 8:0:0 and end 17:30:0.
     */
    private CFG_TIME_SECTION getTimeByStr(String timeStr) {
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
        String[] tmp = timeStr.split(" ");
        timeSection.dwRecordMask = Integer.valueOf(tmp[0]);
        String[] time = tmp[1].split("-");
        String[] s = time[0].split(":");
        String[] e = time[1].split(":");
        timeSection.nBeginHour = Integer.parseInt(s[0]);
        timeSection.nBeginMin = Integer.parseInt(s[1]);
        timeSection.nBeginSec = Integer.parseInt(s[2]);
        timeSection.nEndHour = Integer.parseInt(e[0]);
        timeSection.nEndMin = Integer.parseInt(e[1]);
        timeSection.nEndSec = Integer.parseInt(e[2]);
        return timeSection;
    }

    public void setChoseChannelResult(int requestCode, int[] chosedChannels, int position) {
        switch (requestCode) {
        // Switching channel discards local edits and fetches the new channel's config. The label
        // changes at once, while the settings refresh when OnGetBlindDetectResult runs.
        case 100:
            showProgressDialog(R.string.common_msg_get_cfg, false);
            mCurChannel = position;
            mChannelNumTextView.setText(mChannelNames[mCurChannel]);
            BlindDetectManager.instance().getBlindDetectConfig(mDevice, mCurChannel, this);
            break;
        case RECORD_CHANNEL:
            BlindDetectManager.instance().setRecordMask(mBlindInfo, chosedChannels);
            mRecordChannelTextView.setText(getChosedChannelNames(chosedChannels, mChannelNames));
            break;
        case ALARMOUT_CHANNEL:
            BlindDetectManager.instance().setAlarmOutMask(mBlindInfo, chosedChannels);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(chosedChannels, mAlarmOutChannelNames));
            break;
        case OPENSNAPCHANNGE:
            CFG_ALARM_MSG_HANDLE eventHandler = mBlindInfo.stuEventHandler;
            // The new mask is built from the chosen channels together with the current mask. The
            // snapshot flag is set only when at least one channel is chosen; an empty choice
            // leaves it as it was.
            eventHandler.dwSnapshot = StringUtility.intArrayToMask(chosedChannels, eventHandler.dwSnapshot);
            if (chosedChannels.length > 0) {
                eventHandler.abSnapshot = true;
            }
            insertSnapChannels(chosedChannels);
            break;
        }
    }

    /**
     * Sub-screens are added into the right_fragment container on top of this one and recorded on
     * the back stack, so exit() or back returns here. commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state.
     */
    private void addContent(Fragment f) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.right_fragment, f);
        fragmentTransaction.addToBackStack(BlindDetectConfigFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }
}

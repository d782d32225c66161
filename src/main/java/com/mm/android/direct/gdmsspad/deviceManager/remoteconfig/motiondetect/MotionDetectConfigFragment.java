/*
 * Edits the motion-detection alarm settings of one channel of a device, held as a CFG_MOTION_INFO
 * in mMotionInfo. onCreate reads the fragment arguments: device id, device type, initial config,
 * alarm-output count and flash support. onCreateView then binds the widgets and fills them from
 * that config, so the arguments must be read before the view is built. Clicks go through onClick
 * either to toggles that flip a button and write the same value into mMotionInfo through
 * MotionDetectManager, or to child fragments stacked on R.id.right_fragment, whose results come
 * back through the public set…Result methods. Choosing another channel fetches its config into
 * OnGetMotionDetectResult, and saving sends mMotionInfo to the device, answered in
 * OnSetMotionDetectResult; while mMotionInfo is null most click actions do nothing.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.content.Intent;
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
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MotionDetectConfigFragment extends BaseFragment implements
        View.OnClickListener, GetMotionDetectTask.OnGetMotionDetectResultListener,
        SetMotionDetectTask.OnSetMotionDetectResultListener{
    
    /**
     * Request codes handed to the child fragments and matched again in setChoseChannelResult and
     * setOpenDelayActivityResult. Choosing the current channel uses the literal 100 instead of one
     * of these constants.
     */
    private static final int RECORD_CHANNEL = 101;
    private static final int ALARMOUT_CHANNEL = 102;
    private static final int TIMESECTION = 103;
    private static final int REGION = 104;
    private static final int OPENDEJITTER = 105;
    private static final int OPENLEVEL = 106;
    private static final int OPENLIGHTDELAY = 107;
    private static final int OPENRECORDDELAY = 108;
    private static final int OPENOUTDELAY = 109;
    private static final int OPENSNAPCHANNGE = 112;
    
    /**
     * Comes from the "deviceId" argument and is -1 when that argument is absent.
     */
    private int deviceId; // 当前设备id
    private Device mDevice;
    private String[] mChannelNames;
    private String[] mAlarmOutChannelNames;
    private int mAlarmOutCount; // 报警输出数量
    /**
     * Index into mChannelNames and into the list from ChannelManager.getChannelsByDid. It starts
     * at 0 and is replaced by the pageIndex that the channel chooser returns.
     */
    private int mCurChannel; // 需要获取通道配置通道
    /**
     * When this is 20, the dejitter range offered in onClick is capped at 100 instead of 600.
     */
    private int mDvrType; // 设备类型

   
    /**
     * Edited in place by the MotionDetectManager setters and sent as a whole on save. A null value
     * blocks the toggles, the pickers and the save.
     */
    private CFG_MOTION_INFO mMotionInfo;// 用户保存motiondetect配置
    /**
     * The true default is always overwritten in initData, where a missing argument gives false.
     */
    private boolean mHasFlash = true; // 是否有支持补光灯
    /**
     * Set by saveConfig and cleared only in OnSetMotionDetectResult, so a second save cannot start
     * until the first has answered. Fetching a channel's config does not use this flag.
     */
    private boolean mIsProgressing = false; //是否有进行数据请求
    
    private RelativeLayout mChannelNumLayout, mRregionLayout;
    private TextView mChannelNumTextView;
    private RelativeLayout mMotionEnableLayout;
    private ImageView mMotionEnableBtn;
    private LinearLayout mMorelLayout;
    private ImageView mMoreBtn;
    private RelativeLayout mMoreBtnLayout;
    private RelativeLayout mTimeSectionLayout;
    private RelativeLayout mLevelLayout, mDejitterLayout;
    private TextView mDejitterTextView;
    private TextView mLevelTextView;

    // 补光灯
    private RelativeLayout mFlashlightEnableLayout;
    private ImageView mFlashlightEnableBtn;
    private RelativeLayout mFlashlightTimeLayout;
    private TextView mFlashlightTimeTextView;

    // 录像按钮
    private ImageView mRecordEnableBtn;
    private RelativeLayout mRecordChannelLayout;
    private TextView mRecordChannelTextView;
    private RelativeLayout mRecordTimeLayout;
    private TextView mRecordTimTextView;

    // 报警输出
    private RelativeLayout mAlarmOutEnableLayout;
    private ImageView mAlarmOutEnableBtn;
    private RelativeLayout mAlarmOutChannelLayout;
    private TextView mAlarmOutChannelTextView;
    private RelativeLayout mAlarmOutTimeLayout;
    private TextView mAlarmOutTimeTextView;
    
    // 抓拍
    private ImageView mSnaptBtn;
    private TextView mSnapChannelText;
    private View mSnapChannelTextLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because insertView reads the channel names, the
        // alarm-output names and mMotionInfo prepared here.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Widgets are bound first, then filled; insertView dereferences every field that
        // initUIView assigns.
        initUIView(view);
        insertView();
        return view;
    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.motiondetect_config, container, false);
        return view;
    }
    
    private void initData() {
        // getArguments() must be non-null; the fragment is expected to be created with a Bundle
        // carrying these keys.
        deviceId = getArguments().getInt("deviceId", -1);
        // 设备类型
        mDvrType = getArguments().getInt("dvrType", 0);
        // 设备
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);

        // MotionDetect对象
        mMotionInfo = (CFG_MOTION_INFO) getArguments().getSerializable("motionDetect");

        // 通道名称
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);

        // 报警输出数量和名称
        mAlarmOutCount = getArguments().getInt("alarmChannels", 0);
        // Builds one label per alarm output, made of the localized channel prefix, a space and a
        // two-digit index. For example, alarmChannels = 3 yields the prefix followed by " 01", "
        // 02" and " 03". A count of 0 gives an empty array, which later hides the alarm-out rows.
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;

        for (int i = 0; i < mAlarmOutCount; i++) {
            String alarmOutChannelName = getString(R.string.remote_chn_num);
            alarmOutChannelName += ' ' + String.format("%02d", i + 1);

            mAlarmOutChannelNames[i] = alarmOutChannelName;
        }

        // 是否支持补光灯
        mHasFlash = getArguments().getBoolean("flashLightInfo", false);
    }

    private void initUIView(View view) {

        TextView title_center = (TextView) view.findViewById(R.id.title_center);
        title_center.setText(R.string.remote_type_video_detect_motion);

        ImageView mLeftImageView = (ImageView) view.findViewById(R.id.title_left_image);
        mLeftImageView.setBackgroundResource(R.drawable.title_btn_back);
        mLeftImageView.setOnClickListener(this);

        ImageView mRightImageView = (ImageView) view.findViewById(R.id.title_right_image);
        mRightImageView.setVisibility(View.VISIBLE);
        mRightImageView.setBackgroundResource(R.drawable.title_save_btn);
        mRightImageView.setOnClickListener(this);

        mMorelLayout = (LinearLayout) view.findViewById(R.id.more_config_layout);
        mChannelNumLayout = (RelativeLayout) view.findViewById(R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) view.findViewById(R.id.channel_choose_text);
        mMotionEnableLayout = (RelativeLayout) view.findViewById(R.id.motion_enable_layout);
        mMotionEnableBtn = (ImageView) view.findViewById(R.id.enable_btn);

        // 设置按钮
        mMoreBtn = (ImageView) view.findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) view.findViewById(R.id.more_config_btn_layout);

        mTimeSectionLayout = (RelativeLayout) view.findViewById(R.id.detect_time_layout);

        // 去抖动
        mDejitterLayout = (RelativeLayout) view.findViewById(R.id.dejitter_layout);
        mDejitterTextView = (TextView) view.findViewById(R.id.dejitter_time);

        // 灵敏度
        mLevelLayout = (RelativeLayout) view.findViewById(R.id.level_layout);
        mLevelTextView = (TextView) view.findViewById(R.id.level_text);

        // 区域
        mRregionLayout = (RelativeLayout) view.findViewById(R.id.region_layout);

        // 白光灯
        mFlashlightEnableLayout = (RelativeLayout) view.findViewById(R.id.flashlight_enable_layout);
        mFlashlightEnableBtn = (ImageView) view.findViewById(R.id.flashlight_enable_btn);
        mFlashlightTimeLayout = (RelativeLayout) view.findViewById(R.id.flashlight_time_layout);
        mFlashlightTimeTextView = (TextView) view.findViewById(R.id.flashlight_delay_time);

        // 录像
        RelativeLayout configRelativeLayout = (RelativeLayout) view.findViewById(R.id.record_enable_layout);
        mRecordEnableBtn = (ImageView) view.findViewById(R.id.record_enable_btn);

        mRecordChannelLayout = (RelativeLayout) view.findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) view.findViewById(R.id.record_channel_text);
        mRecordTimeLayout = (RelativeLayout) view.findViewById(R.id.record_time_layout);

        mRecordTimTextView = (TextView) view.findViewById(R.id.record_time_text);

        // 报警输出
        mAlarmOutEnableLayout = (RelativeLayout) view.findViewById(R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) view.findViewById(R.id.alarmout_enable_btn);
        mAlarmOutChannelLayout = (RelativeLayout) view.findViewById(R.id.alarmout_channel_layout);
        mAlarmOutChannelTextView = (TextView) view.findViewById(R.id.alarmout_channel_text);

        mAlarmOutTimeLayout = (RelativeLayout) view.findViewById(R.id.alarmout_time_layout);
        mAlarmOutTimeTextView = (TextView) view.findViewById(R.id.alarmout_time_text);

        View snaptConfig = view.findViewById(R.id.snapt_layout);
        mSnaptBtn = (ImageView) view.findViewById(R.id.snapt_enable);
        mSnapChannelTextLayout = view.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        mSnapChannelText = (TextView) view.findViewById(R.id.snap_channel);
        // The snap-channel row has its own listener instead of going through onClick, and opens
        // the chooser with OPENSNAPCHANNGE.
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
        mDejitterLayout.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mRregionLayout.setOnClickListener(this);
        mFlashlightEnableLayout.setOnClickListener(this);
        mFlashlightTimeLayout.setOnClickListener(this);
        configRelativeLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);
        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        snaptConfig.setOnClickListener(this);
    }

    private void insertView() {
        // The channel label is filled even when no config is present; getChosedChannelNames
        // returns "" if mCurChannel is outside mChannelNames.
        mChannelNumTextView.setText(getChosedChannelNames(new int[] { mCurChannel }, mChannelNames));
        if (null == mMotionInfo) {
            clesrView();
        } else {
            if (mMotionInfo.bEnable) {
                mMotionEnableBtn.setSelected(true);
            } else {
                mMotionEnableBtn.setSelected(false);
            }
            
            String second = getString(R.string.remote_second);
            CFG_ALARM_MSG_HANDLE msg = mMotionInfo.stuEventHandler;
            // Delays are shown as the number followed by the localized seconds suffix.
            mDejitterTextView.setText(String.valueOf(msg.nEventLatch) + second);

            // Sensitivity lives in the first region when abDetectRegion is set, and in the
            // top-level nSenseLevel otherwise. The same split decides the picker range in onClick
            // and the region copied back in setOpenDetectAreaActivityResult.
            if (mMotionInfo.abDetectRegion) {
                mLevelTextView.setText(String.valueOf(mMotionInfo.stuRegion[0].nSenseLevel));
            } else {
                mLevelTextView.setText(String.valueOf(mMotionInfo.nSenseLevel));
            }

            // Without flash support both flash rows are hidden, and their controls are never
            // filled.
            if (!mHasFlash) {
                mFlashlightEnableLayout.setVisibility(View.GONE);
                mFlashlightTimeLayout.setVisibility(View.GONE);
            } else {
                mFlashlightEnableBtn.setSelected(msg.bFlashEnable);
                mFlashlightTimeTextView.setText(String.valueOf(msg.nFlashLatch) + second);
            }

            mRecordEnableBtn.setSelected(msg.bRecordEnable);
            // The record mask is turned into an array of channel indices, and those indices are
            // then mapped to names.
            mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(msg.dwRecordMask), mChannelNames));
            mRecordTimTextView.setText(String.valueOf(msg.nRecordLatch) + second);

            // With no alarm outputs, the enable, channel and time rows are all hidden.
            if (0 == mAlarmOutChannelNames.length) {
                mAlarmOutEnableLayout.setVisibility(View.GONE);
                mAlarmOutTimeLayout.setVisibility(View.GONE);
                mAlarmOutChannelLayout.setVisibility(View.GONE);
            } else {
                mAlarmOutEnableBtn.setSelected(msg.bAlarmOutEn);
                mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(msg.dwAlarmOutMask), mAlarmOutChannelNames));
                mAlarmOutTimeTextView.setText(String.valueOf(msg.nAlarmOutLatch) + second);
            }
            
            //snapshot
            int[] snapChannels = StringUtility.getUseFulChns(msg.dwSnapshot);
            insertSnapChannels(snapChannels);

            mSnaptBtn.setSelected(msg.bSnapshotEn);

            // 只有一个通道时不显示通道选择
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
     * Joins the names of the given indices with the localized comma, and silently drops any index
     * not below allChannelNames.length. For example, with channelNums {0,2,5} and names [A,B,C], 5
     * is dropped and the result is "A" + comma + "C". An empty or fully filtered input gives "".
     */
    private String getChosedChannelNames(int[] channelNums, String[] allChannelNames) {
        List<Integer> channels = new ArrayList<Integer>();
        for (int i=0; i<channelNums.length;i++) {
            if (channelNums[i] < allChannelNames.length) {
                channels.add(channelNums[i]);
            }
        }
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < channels.size(); i++) {
            int channelNum = channels.get(i);
            // The separator is appended after every name except the last one kept, so the string
            // never ends with a comma.
            if (i == channels.size() - 1) {
                sBuffer.append(allChannelNames[channelNum]);
            } else {
                sBuffer.append(allChannelNames[channelNum]
                        + getString(R.string.common_title_comma));
            }
        }
        return sBuffer.toString();
    }

    /**
     * Nulling mMotionInfo disables the guarded actions until a later fetch succeeds. The
     * motion-enable, flash and snap-channel widgets keep whatever they last showed.
     */
    private void clesrView() {
        mMotionInfo = null;

        mDejitterTextView.setText("");
        mLevelTextView.setText("");
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }
    
    /**
     * Lists the names of the snapshot channels separated by spaces, leaving a trailing space and
     * skipping indices past mChannelNames.
     */
    private void insertSnapChannels(int[] snapChannels){
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<snapChannels.length; i++) {
            int chn = snapChannels[i];
            if (chn < mChannelNames.length) {
                sb.append(mChannelNames[chn] + " ");
            }
        }
        mSnapChannelText.setText(sb.toString());
    }

    /**
     * Pops this fragment off the back stack; edits in mMotionInfo that were not saved are not
     * sent.
     */
    private void exit() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    private void saveConfig() {
        // Does nothing when there is no config or when a save is already waiting for its result.
        if (mMotionInfo!=null && !mIsProgressing) {
            mIsProgressing = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            MotionDetectManager.instance().setMotionDetectConfig(mDevice, mCurChannel, mMotionInfo, this);
        }
    }

    /**
     * type is 100 for picking the current channel and -1 for the record and alarm-out masks.
     * requestCode comes back to setChoseChannelResult together with the chosen indices.
     */
    private void choseChannel(int type,String[] selectedChannelsNameArrays,int[] channels, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putStringArray("channelNames", selectedChannelsNameArrays);
        bundle.putIntArray("usefulChannel", channels);
        bundle.putInt("requestCode", requestCode);
        Fragment fragment = ChannelChooseFragment.getInstance(this);
        fragment.setArguments(bundle);
        
        addContent(fragment);
    }

    private void setEnable() {
        if (mMotionInfo != null) {
            // The new state is taken from the button itself, so the widget and mMotionInfo stay in
            // step as long as both start out equal.
            boolean enable = !mMotionEnableBtn.isSelected();
            mMotionEnableBtn.setSelected(enable);
            MotionDetectManager.instance().setMotionDetectEnable(mMotionInfo, enable);
        }
    }

    /**
     * Shows or hides the extra settings panel, using the selected state of mMoreBtn as the current
     * visibility.
     */
    private void setMoreEnable() {
        if (mMotionInfo != null) {
            if (mMoreBtn.isSelected()) {
                mMoreBtn.setSelected(false);
                mMorelLayout.setVisibility(View.GONE);
            } else {
                mMoreBtn.setSelected(true);
                mMorelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openChannelActivity(int requestCode) {
        if (mMotionInfo == null) {
            return;
        }
        new Intent();
        int[] channels = null;
        String[] strChannel = null;
        CFG_ALARM_MSG_HANDLE msg = mMotionInfo.stuEventHandler;

        // Only OPENSNAPCHANNGE fills the arrays; any other code would send null channel and name
        // arrays. Unlike choseChannel, no "type" key is added.
        switch (requestCode) {
            case OPENSNAPCHANNGE:
                channels = StringUtility.getUseFulChns(msg.dwSnapshot);
                strChannel = mChannelNames;
                break;

            default:
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putIntArray("usefulChannel", channels);
        bundle.putStringArray("channelNames", strChannel);
        bundle.putInt("requestCode", requestCode);
        Fragment fragment = ChannelChooseFragment.getInstance(this);
        fragment.setArguments(bundle);
        
        addContent(fragment);
    }

    private void openDetectActivity() {
        if (mMotionInfo != null) {
            ArrayList<String> mTimeList = new ArrayList<String>();
            CFG_TIME_SECTION[][] mNetSDKTimeList = mMotionInfo.stuTimeSection;
            // Flattens the 7×6 time-section table row by row into 42 strings such as "1
            // 08:00:00-17:30:00", formatted as mask, begin time and end time. Locale.US keeps the
            // digits ASCII, so getTimeByStr can parse them back. The index i*6+j matches
            // setDetectShowResult.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String timeStr = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", mNetSDKTimeList[i][j].dwRecordMask,
                            mNetSDKTimeList[i][j].nBeginHour,
                            mNetSDKTimeList[i][j].nBeginMin,
                            mNetSDKTimeList[i][j].nBeginSec,
                            mNetSDKTimeList[i][j].nEndHour,
                            mNetSDKTimeList[i][j].nEndMin,
                            mNetSDKTimeList[i][j].nEndSec);
                    mTimeList.add(timeStr);
                }
            }
            
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("time", mTimeList);
            Fragment fragment = DetectShowFragment.getInstance(this);
            fragment.setArguments(bundle);
            
            addContent(fragment);
        }
    }

    /**
     * requestCode travels as "index" and comes back to setOpenDelayActivityResult. The picker
     * receives the current value and the allowed min and max.
     */
    private void openDelayActivity(int requestCode, int delay, int min, int max, String configTitle) {
        if (mMotionInfo != null) {
            
            Bundle bundle = new Bundle();
            bundle.putInt("delay", delay);
            bundle.putInt("min", min);
            bundle.putInt("max", max);
            bundle.putInt("index", requestCode);
            bundle.putString("configTitle", configTitle);
            Fragment fragment = DelaySettingFragment.getInstance(this);
            fragment.setArguments(bundle);
            
            addContent(fragment);
        }
    }

    private void openDetectAreaActivity() {
        if (mMotionInfo != null) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("motionDetect", mMotionInfo);
            
            // mCurChannel indexes the list from getChannelsByDid here, so it must also be in range
            // for that list, not only for mChannelNames.
            List<Channel> channels = ChannelManager.instance().getChannelsByDid(deviceId);
            int channelId = channels.get(mCurChannel).getId();
            bundle.putInt("channelId", channelId);
            
            Fragment fragment = DetectAreaFragment.getInstance(this);
            fragment.setArguments(bundle);
            
            addContent(fragment);
        }
    }

    @Override
    public void onClick(View view) {
        int currentTime;
        // Each case either toggles a flag, opens a child fragment, or saves or leaves.
        switch (view.getId()) {
            case R.id.title_left_image:
                exit();
                break;

            case R.id.title_right_image:
                saveConfig();
                break;

            case R.id.channel_choose_layout:
                choseChannel(100,mChannelNames, new int[] { mCurChannel }, 100);
                break;

            // 开启按钮事件响应
            case R.id.motion_enable_layout:
                setEnable();
                break;

            // 设置
            case R.id.more_config_btn_layout:
                setMoreEnable();
                break;

            // 布防时间段
            case R.id.detect_time_layout:
                openDetectActivity();
                break;

            // 去抖动
            case R.id.dejitter_layout:

                if (mMotionInfo != null) {
                    // Dejitter is offered from 0 to 600 seconds, lowered to 100 for device type
                    // 20.
                    int min = 0, max = 600; // 去抖动时间范围
                    if (20 == mDvrType) {
                        max = 100;
                    }
                    int time = mMotionInfo.stuEventHandler.nEventLatch;
                    openDelayActivity(OPENDEJITTER, time, min, max,
                            getString(R.string.remote_dejitter));
                }
                break;

            // 灵敏度
            case R.id.level_layout:
                if (mMotionInfo != null) {
                    int min, max;
                    // Region-based sensitivity ranges from 0 to 100, while the top-level level
                    // ranges from 1 to 6. currentTime holds the sensitivity here, not a time.
                    if (mMotionInfo.abDetectRegion) {
                        min = 0;
                        max = 100;
                        currentTime = mMotionInfo.stuRegion[0].nSenseLevel;
                    } else {
                        min = 1;
                        max = 6;
                        currentTime = mMotionInfo.nSenseLevel;
                    }
                    openDelayActivity(OPENLEVEL, currentTime, min, max,
                            getString(R.string.remote_sensitivity));
                }
                break;

            // 区域
            case R.id.region_layout:
                openDetectAreaActivity();
                break;

            case R.id.flashlight_enable_layout:
                setFlashLightEnable();
                break;

            case R.id.flashlight_time_layout:
                if (mMotionInfo != null) {
                    int time = mMotionInfo.stuEventHandler.nFlashLatch;
                    // Flash delay and record delay are offered from 10 to 300 seconds; the
                    // alarm-out delay below starts at 0.
                    openDelayActivity(OPENLIGHTDELAY, time, 10, 300, getString(R.string.remote_delay));
                }
                break;

            case R.id.record_enable_layout:
                setRecordEnable();
                break;

            case R.id.record_channel_layout:
                if (mMotionInfo != null) {
                    int[] channels = StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwRecordMask);
                    // Passes the indices currently set in the record mask so that the chooser can
                    // pre-select them.
                    choseChannel(-1, mChannelNames, channels, RECORD_CHANNEL);
                }
                break;

            case R.id.record_time_layout:
                if (mMotionInfo != null) {
                    int time = mMotionInfo.stuEventHandler.nRecordLatch;
                    openDelayActivity(OPENRECORDDELAY, time, 10, 300, getString(R.string.remote_delay));
                }
                break;

            case R.id.alarmout_enable_layout:
                setAlarmOutEnable();
                break;

            case R.id.alarmout_channel_layout:
                if (mMotionInfo != null) {
                    int[] channels = StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwAlarmOutMask);
                    // Uses the alarm-output names, so the chooser's indices refer to alarm outputs
                    // rather than video channels.
                    choseChannel(-1, mAlarmOutChannelNames, channels, ALARMOUT_CHANNEL);
                }
                break;

            case R.id.alarmout_time_layout:
                if (mMotionInfo != null) {
                    int time = mMotionInfo.stuEventHandler.nAlarmOutLatch;
                    openDelayActivity(OPENOUTDELAY, time, 0, 300,
                            getString(R.string.remote_delay));
                }
                break;

            // 抓拍
            case R.id.snapt_layout: {
                setSnapEnable();
            }
                break;

            default:
                break;
        }
    }

    /**
     * If the fragment is detached or has left its activity, only the progress dialog is
     * dismissed. Otherwise the alarm-output names are rebuilt from alarmCount even when the fetch
     * failed.
     */
    @Override
    public void OnGetMotionDetectResult(int result, LoginHandle handle, int alarmCount,
            CFG_MOTION_INFO motionInfo) {
        // If the fragment has left its activity, getString and the views cannot be used, so only
        // the dialog is closed.
        if(isDetached() || getActivity() == null) {
            hindProgressDialog();
            return;
        }
        // The incoming config is stored even on failure; clesrView then resets it to null.
        mMotionInfo = motionInfo;
        mAlarmOutCount = alarmCount;
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        for (int i = 0; i < mAlarmOutCount; i++) {
            String alarmOutChannelName = getString(R.string.remote_chn_num);
            alarmOutChannelName += ' ' + String.format("%02d", i + 1);
            
            mAlarmOutChannelNames[i] = alarmOutChannelName;
        }

        // A result of 0 means the fetch succeeded; any other value clears the form.
        if (0 == result) {
            insertView();
        } else {
            clesrView();
            // Shows the message that ErrorHelper maps for 20003.
            showToast(ErrorHelper.getError(20003, getActivity()));

        }

        hindProgressDialog();
    }

    @Override
    public void OnSetMotionDetectResult(int result) {
        // A result of 0 means success. -2147483623 adds a no-permission prefix in front of the
        // save error, and every other value shows only the save error.
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else if (result == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) 
                    + "," + ErrorHelper.getError(20004, getActivity()));
        } else {
            showToast(ErrorHelper.getError(20004, getActivity()));
        }
        hindProgressDialog();
        // Clearing the flag last lets saveConfig run again.
        mIsProgressing = false;
    }
    
    private void addContent(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // add rather than replace keeps this fragment and its state underneath the child. Popping
        // the back stack returns to it.
        ft.add(R.id.right_fragment, fragment);
        ft.addToBackStack(MotionDetectConfigFragment.class.getName());
        // Allows the commit even after the activity has saved its state; the transaction may then
        // be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Inverse of the format built in openDetectActivity. For "1 08:00:00-17:30:00", splitting on
     * the space gives mask 1, splitting on "-" gives the begin and end times, and splitting on ":"
     * gives 8,0,0 and 17,30,0. A string without these separators throws.
     */
    private CFG_TIME_SECTION getTimeByStr(String tiemStr) {
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();

        String[] strArray = tiemStr.split(" ");
        timeSection.dwRecordMask = Integer.valueOf(strArray[0]);

        String time = strArray[1];
        String[] times = time.split("-");
        String[] s = times[0].split(":");
        String[] e = times[1].split(":");
        timeSection.nBeginHour = Integer.parseInt(s[0]);
        timeSection.nBeginMin = Integer.parseInt(s[1]);
        timeSection.nBeginSec = Integer.parseInt(s[2]);

        timeSection.nEndHour = Integer.parseInt(e[0]);
        timeSection.nEndMin = Integer.parseInt(e[1]);
        timeSection.nEndSec = Integer.parseInt(e[2]);

        return timeSection;
    }

    public void setDetectShowResult(ArrayList<String> mTimeList) {
        // The list must hold at least 42 entries. If it is null, the 7×6 array stays all null and
        // is still passed to setTimeSetion.
        CFG_TIME_SECTION[][] mNetSDKTimeList = new CFG_TIME_SECTION[7][6];
        if (mTimeList != null) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    // Row-major index: day i = 2 and slot j = 3 read entry 15.
                    String timeSection = mTimeList.get(i * 6 + j);
                    mNetSDKTimeList[i][j] = getTimeByStr(timeSection);
                }
            }
        }
        MotionDetectManager.instance().setTimeSetion(mMotionInfo, mNetSDKTimeList);
    }

    public void setOpenDelayActivityResult(int requestCode, int Delay) {
        String second = getString(R.string.remote_second);
        // requestCode is the "index" sent by openDelayActivity; codes not listed are ignored. Each
        // case updates its label and writes the value into mMotionInfo.
        switch (requestCode) {
            case OPENDEJITTER:
                mDejitterTextView.setText(Delay + second);
                MotionDetectManager.instance().setDejitterLatch(mMotionInfo, Delay);
                break;

            case OPENLEVEL:
                // Sensitivity is shown without the seconds suffix.
                mLevelTextView.setText(String.valueOf(Delay));
                MotionDetectManager.instance().setLevel(mMotionInfo, Delay);
                break;

            case OPENLIGHTDELAY:
                mFlashlightTimeTextView.setText(Delay + second);
                MotionDetectManager.instance().setFlashLatch(mMotionInfo, Delay);
                break;

            case OPENRECORDDELAY:
                mRecordTimTextView.setText(Delay + second);
                MotionDetectManager.instance().setRecordLatch(mMotionInfo, Delay);
                break;

            case OPENOUTDELAY:
                mAlarmOutTimeTextView.setText(Delay + second);
                MotionDetectManager.instance().setAlarmOutLatch(mMotionInfo, Delay);
                break;

        }
    }

    public void setOpenDetectAreaActivityResult(CFG_MOTION_INFO  mOnMotionInfo) {
        // The current config decides the shape: with regions, the first region's mask is copied;
        // otherwise the top-level mask is. mMotionInfo must be non-null here.
        if (mMotionInfo.abDetectRegion) {
            MotionDetectManager.instance().setRegion(mMotionInfo, mOnMotionInfo.stuRegion[0].byRegion);
        } else {
            MotionDetectManager.instance().setRegion(mMotionInfo, mOnMotionInfo.byRegion);

        }
    }

    public void setChoseChannelResult(int requestCode, int[] channels,int pageIndex) {
        switch (requestCode) {
            // pageIndex is the chosen channel and channels is ignored. The label changes at once,
            // and the form is refilled when OnGetMotionDetectResult arrives.
            case 100:
                showProgressDialog(R.string.common_msg_get_cfg, false);
                mCurChannel = pageIndex;
                mChannelNumTextView.setText(mChannelNames[mCurChannel]);
                MotionDetectManager.instance().getMotionDetectConfig(mDevice, mCurChannel, this);
                break;

            case RECORD_CHANNEL:
                // The record mask is marked as present before the mask itself is set.
                mMotionInfo.stuEventHandler.abRecordMask = true;
                MotionDetectManager.instance().setRecordMask(mMotionInfo, channels);
                mRecordChannelTextView.setText(getChosedChannelNames(channels, mChannelNames));
                break;

            case ALARMOUT_CHANNEL:
                MotionDetectManager.instance().setAlarmOutMask(mMotionInfo, channels);
                mAlarmOutChannelTextView.setText(getChosedChannelNames(channels, mAlarmOutChannelNames));
                break;

            case OPENSNAPCHANNGE:
                CFG_ALARM_MSG_HANDLE msg = mMotionInfo.stuEventHandler;
                // The chosen indices are merged with the old mask by intArrayToMask. abSnapshot is
                // set only when at least one channel was chosen and is never cleared here.
                msg.dwSnapshot = StringUtility.intArrayToMask(channels, msg.dwSnapshot);
                if (channels.length > 0) {
                    msg.abSnapshot = true;
                }
                insertSnapChannels(channels);
                break;

            default:
                break;
        }
    }
    
    private void setRecordEnable() {
        if (mMotionInfo != null) {
            // Same pattern as setEnable: flip the button, then store the new state in mMotionInfo.
            boolean enable = !mRecordEnableBtn.isSelected();
            mRecordEnableBtn.setSelected(enable);
            
            MotionDetectManager.instance().setRecordEnable(mMotionInfo, enable);
        }
    }
    
    private void setFlashLightEnable() {
        if (mMotionInfo != null) {
            // Reached only through the flash row, which is hidden when the device has no flash
            // support.
            boolean enable = !mFlashlightEnableBtn.isSelected();
            mFlashlightEnableBtn.setSelected(enable);
            
            MotionDetectManager.instance().setFlashLightEnable(mMotionInfo, enable);
        }
    }
    
    private void setAlarmOutEnable() {
        if (mMotionInfo != null) {
            // The toggle itself is stored through setAlarmEnable; the alarm-out mask and delay are
            // left unchanged.
            boolean enable = !mAlarmOutEnableBtn.isSelected();
            mAlarmOutEnableBtn.setSelected(enable);
            
            MotionDetectManager.instance().setAlarmEnable(mMotionInfo, enable);
        }
    }
    
    private void setSnapEnable(){
        if (mMotionInfo != null) {
            // Only the snapshot enable flag changes; the snapshot channel mask is edited through
            // OPENSNAPCHANNGE.
            boolean enable = ! mSnaptBtn.isSelected();
            mSnaptBtn.setSelected(enable);
            
            MotionDetectManager.instance().setSnapEnable(mMotionInfo, enable);
        }
    }
}

/*
 * Lets the user pick which alarm event types and which channels or alarm inputs of one stored
 * device send push notifications, and how they are delivered. If the device is already subscribed,
 * a worker thread logs in to the device and builds a tree of PushNode groups: channel nodes,
 * grouped by type nodes where needed. It marks the entries already stored in PushManager, then
 * refreshes the list on the UI thread. Row taps open a spinner or push-select screen, with
 * mIndexRecorder noting which section and row was tapped, and handleMessege writes the returned
 * choice back into the tree. The title's right button turns the checked nodes into a
 * type-to-channel map, subscribes through PushHelper and rewrites the stored rows. The switch
 * unsubscribes the device or reloads the tree.
 */
package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.IndexRecorder;
import com.mm.buss.push.PushHelper;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleClickListener;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.utility.ErrorHelper;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as its own back-key listener, registered only while it is shown.
 */
public class PushConfigFragment extends BaseFragment implements BaseFragment.onKeyDownLister {
    /**
     * Group ids set on the alarm-input and storage parent nodes; STORAGE_ID is the one that
     * initPushList and getPushMap test to give the storage group its own handling.
     */
    public final static int ALARM_LOCAL__ID = 0x00000001;
    public final static int ALARM_NET__ID = 0x00000002;

    public final static int STORAGE_ID = 0x0000002a;
    /**
     * Top-level rows of the list, in display order; a row position is also the index stored in
     * mIndexRecorder, so the order built in initPushParent must match what handleMessege looks up.
     */
    private ArrayList<PushNode> mPushParents;
    private ArrayList<PushNode> mIntellientList;
    private ArrayList<PushNode> mAlarmLocalList;
    private ArrayList<PushNode> mAlarmNetList;
    private ArrayList<PushNode> mStorageList;

    /**
     * Key strings that line up by index with R.array.push_storage_type; initStorageList reads both
     * arrays with the same index, and initPushList maps a stored type back to position k in
     * mStorageList.
     */
    private static final String[] STORAGEPUSHTYPE = new String[] { "StorageNotExist", "StorageLowSpace", "StorageFailure" };
    /**
     * Stays -1 when the argument is missing, in which case mDevice is never looked up and stays
     * null.
     */
    private int mDeviceId;
    private Device mDevice;
    private Activity mActivity;

    private List<Channel> mChannels;
    @InjectView(flurryId = "common_body_switchoff_n", value = R.id.push_config_enable_img)
    private ImageView mSwitchBtn;

    private TextView mDevcieNameText;
    private ListView mListView;
    /**
     * Starts as the Firebase token read in initDate; the save path replaces it with
     * PushHelper.getRegisterID, and unsubscribing sends whatever value it holds at that moment.
     */
    private String REGISITERID = null;
    private TreeViewAdapter mAdapter = null;
    private View mPushTypeLayout;
    private ArrayList<SpinnerItem> mPushTypeList;
    private TextView mPushTypeText;
    private String[] mPushTypeArray;
    /**
     * Number of alarm inputs; when it is 0 the AlarmLocal and AlarmNet groups are left out of
     * mPushParents.
     */
    private int mAlarmInCount;
    private CommonTitle mTitleLayout;
    /**
     * Set when a subscribe succeeds while the fragment is not resumed, so that onStart can finish
     * the pop and the save event later.
     */
    private boolean mIsInBackground = false;
    /**
     * Set in onDestroyView; the subscribe thread checks it before showing result toasts.
     */
    private boolean mIsDestroy = false;
    private boolean mHasPushUpdate = false;

    /**
     * Kept so that onDestroyView can wait for a running subscribe to finish.
     */
    private Thread mStartPushThread;
    private static final int PERIOD = 1000;
    /**
     * Section 0 means the push-type picker and section 1 means a list row (index = row position);
     * handleMessege uses it to decide where a returned selection belongs.
     */
    private IndexRecorder mIndexRecorder;

    private String[] mTypeArray;
    
    private View mSwitchOpenView;
    
    /**
     * Position in mPushTypeArray and mPushTypeList, where 0 is the preview entry; converted to and
     * from the stored or sent value by swichPushTypeByPosition and swichPositionByPushType.
     */
    private int mPushTypeIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is read in onCreate so that mDevice, mTypeArray and the push-type items exist
        // before onCreateView uses them.
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewElement(view);
        setOnBackKeyLister(this);
        return view;
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_config_layout, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Completes a save that finished while the fragment was in the background: it leaves this
        // screen and notifies the main fragment with EVENT_REPUSH_SAVE, then clears the flag so
        // this runs only once.
        if (mIsInBackground) {
            getFragmentManager().popBackStack();
            Bundle bundle = new Bundle();
            bundle.putInt("deviceId", mDeviceId);
            sendToActivity(AppDefine.EventId.EVENT_REPUSH_SAVE, bundle, R.id.main_fragment);
            mIsInBackground = false;
        }
    }

    /**
     * Requires an arguments bundle; getArguments() returning null would throw here.
     */
    private void initDate() {
        mActivity = getActivity();
        mDeviceId = getArguments().getInt("deviceId", -1);
        mAlarmInCount = getArguments().getInt("alarmInCount", 0);
        if (mDeviceId != -1) {
            mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        }
        mIndexRecorder = new IndexRecorder(0, 0);

        mTypeArray = getResources().getStringArray(R.array.push_type);

        // The token may not be issued yet; the save path fetches a register id again before
        // subscribing.
        REGISITERID = FirebaseInstanceId.getInstance().getToken();

        initPushTypeItem();
    }

    /**
     * Every storage node carries the id of the first channel, so mChannels must hold at least one
     * channel, or get(0) throws.
     */
    private void initStorageList() {
        mStorageList = new ArrayList<PushNode>();
        String[] storageType = getResources().getStringArray(R.array.push_storage_type);
        for (int i = 0; i < storageType.length; i++) {
            PushNode item = new PushNode(mChannels.get(0).getId(), storageType[i], STORAGEPUSHTYPE[i]);
            mStorageList.add(item);
        }
    }

    /**
     * Builds one type node per intelligent event, each with a child for every channel; these type
     * nodes become the items of the single intelligent parent, giving that row a third level.
     */
    private void initIngtelligent() {
        mIntellientList = new ArrayList<PushNode>();
        ArrayList<String> keyTypes = new ArrayList<String>();
        ArrayList<String> showTypes = new ArrayList<String>();

        // 穿越篱笆
        keyTypes.add("CrossLineDetection");
        showTypes.add(getString(R.string.push_type_crossLine_detection));

        // 周界警戒
        keyTypes.add("CrossRegionDetection");
        showTypes.add(getString(R.string.push_type_crossregion_detection));

        // 是否有遗留物检测
        keyTypes.add("LeftDetection");
        showTypes.add(getString(R.string.push_type_left_detection));

        // 是否被拿走
        keyTypes.add("TakenAwayDetection");
        showTypes.add(getString(R.string.push_type_takenaway_detection));

        // 场景变换
        keyTypes.add("SceneChange");
        showTypes.add(getString(R.string.push_type_scenechange));

        fillPushChannels(mIntellientList, showTypes, keyTypes);
    }

    /**
     * Entry i of showTypes and entry i of keyTypes must describe the same event. Each becomes a
     * type node whose children are one node per channel, carrying the channel id, name, key type
     * and number. For example, 2 types and 4 channels append 2 nodes with 4 children each to
     * pushParents.
     */
    private void fillPushChannels(ArrayList<PushNode> pushParents, ArrayList<String> showTypes,
            ArrayList<String> keyTypes) {
        int size = showTypes.size();
        for (int i = 0; i < size; i++) {
            PushNode pushNode = new PushNode();
            pushNode.setTitle(showTypes.get(i));
            pushNode.setType(keyTypes.get(i));
            ArrayList<PushNode> pushChildren = new ArrayList<PushNode>();
            for (int j = 0; j < mChannels.size(); j++) {
                Channel channel = mChannels.get(j);
                PushNode item = new PushNode(channel.getId(), channel.getName(), keyTypes.get(i), channel.getNum());
                pushChildren.add(item);
            }
            pushNode.setPushItems(pushChildren);
            pushParents.add(pushNode);
        }
    }

    /**
     * Row order: intelligent, the five video types, AlarmLocal (only with alarm inputs), HDD,
     * AlarmNet (only with alarm inputs), AlarmIPC, NetMonitorAbort. mTypeArray is read at indexes
     * 0 to 3 and 8 to 10, so R.array.push_type needs at least 11 entries.
     */
    private void initPushParent() {
        mPushParents = new ArrayList<PushNode>();

        // 智能
        PushNode pushIntelligent = new PushNode();
        pushIntelligent.setTitle(getResources().getString(R.string.push_type_intelligent));
        pushIntelligent.setPushItems(mIntellientList);
        mPushParents.add(pushIntelligent);

        ArrayList<String> keyTypes = new ArrayList<String>();
        ArrayList<String> showTypes = new ArrayList<String>();

        
        // 动态检测
        keyTypes.add("VideoMotion");
        showTypes.add(mTypeArray[0]);

        // 视频遮挡报警
        keyTypes.add("VideoBlind");
        showTypes.add(mTypeArray[1]);
        
        // 离焦报警
        keyTypes.add("VideoUnFocus");
        showTypes.add(getString(R.string.push_type_unfocus_detection));
        
        // 人脸检测
        keyTypes.add("FaceDetection");
        showTypes.add(mTypeArray[2]);
        
        //异响侦测
        keyTypes.add("AudioAnomaly");
        showTypes.add(getString(R.string.push_type_audio_detection));

        fillPushChannels(mPushParents, showTypes, keyTypes);

        if (mAlarmInCount > 0) {
            // 本地报警
            PushNode pushAlarm = new PushNode();
            pushAlarm.setTitle(mTypeArray[3]);
            pushAlarm.setType("AlarmLocal");
            pushAlarm.setId(ALARM_LOCAL__ID);
            // mAlarmLocalList and mAlarmNetList must already be built; loginDevcieAndGetPushData
            // calls their builders before this method.
            pushAlarm.setPushItems(mAlarmLocalList);
            mPushParents.add(pushAlarm);
        }
        // 硬盘报警
        PushNode pushAlarm = new PushNode();
        pushAlarm.setTitle(getResources().getString(R.string.push_type_disk_alarm));
        pushAlarm.setType("HDD Alarm");
        pushAlarm.setId(STORAGE_ID);
        pushAlarm.setPushItems(mStorageList);
        mPushParents.add(pushAlarm);
        
        if (mAlarmInCount > 0) {
            pushAlarm = new PushNode();
            pushAlarm.setTitle(mTypeArray[8]);
            pushAlarm.setType("AlarmNet");
            pushAlarm.setId(ALARM_NET__ID);
            pushAlarm.setPushItems(mAlarmNetList);
            mPushParents.add(pushAlarm);
        }

        // The lists are reused for the last two groups; the call above already copied their
        // strings into nodes.
        keyTypes.clear();
        showTypes.clear();
        keyTypes.add("AlarmIPC");
        showTypes.add(mTypeArray[10]);
        keyTypes.add("NetMonitorAbort");
        showTypes.add(mTypeArray[9]);

        fillPushChannels(mPushParents, showTypes, keyTypes);
    }

    /**
     * Entry 0 is the preview string and the display types follow it. Each SpinnerItem id is its
     * position plus one, so with two display types the array has 3 entries with ids 1, 2 and 3.
     */
    private void initPushTypeItem() {
        String[] pushType = getResources().getStringArray(R.array.push_display_type);
        mPushTypeArray = new String[pushType.length + 1];
        mPushTypeList = new ArrayList<SpinnerItem>();
        mPushTypeArray[0] = getString(R.string.fun_preview);
        for (int i = 0; i < pushType.length; i++) {
            mPushTypeArray[i + 1] = pushType[i];
        }

        for (int i = 0; i < mPushTypeArray.length; i++) {
            SpinnerItem item = new SpinnerItem(mPushTypeArray[i], i + 1);
            mPushTypeList.add(item);
        }
    }

    /**
     * One node per alarm input, using the input index as both id and number and a two-digit label;
     * input 0 is titled with the type name followed by "01".
     */
    private void initAlarmLocalItem() {
        mAlarmLocalList = new ArrayList<PushNode>();
        for (int i = 0; i < mAlarmInCount; i++) {
            String title = mTypeArray[3] + " " + String.format(Locale.US, "%02d", i + 1);
            PushNode item = new PushNode(i, title, "AlarmLocal", i);
            mAlarmLocalList.add(item);
        }
    }

    private void initAlarmNetItem() {
        mAlarmNetList = new ArrayList<PushNode>();
        for (int i = 0; i < mAlarmInCount; i++) {
            String title = getResources().getString(R.string.remote_alarm_in)
                    + " " + String.format(Locale.US, "%02d",i + 1);
            PushNode item = new PushNode(i, title, "AlarmNet", i);
            mAlarmNetList.add(item);
        }
    }

    /**
     * Dereferences mDevice, so a valid device id is required. Only a device already subscribed
     * starts loading here; otherwise mPushParents stays null and the adapter shows no rows until
     * the switch is turned on.
     */
    private void initViewElement(View view) {
        initTitle(view);
        
        mSwitchOpenView = view.findViewById(R.id.switch_open_layout);
        
        mDevcieNameText = (TextView) view.findViewById(R.id.push_config_device_name);
        mDevcieNameText.setText(mDevice.getDeviceName());

        boolean isSubscribed = PushManager.instance().isDeviceSubscribed(mDeviceId);
        if (isSubscribed) {
            loginDevcieAndGetPushData();
        }

        mPushTypeLayout = view.findViewById(R.id.push_config_pushtype_layout);
        mPushTypeText = (TextView) view.findViewById(R.id.push_config_pushtype_text);
        mPushTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 0 tells handleMessege that the returned position is a push type.
                mIndexRecorder.setSectionAndIndex(0, 0);
                gotoSpinnerFragment(mPushTypeList, false,
                        getResources().getString(R.string.push_type), AppDefine.EventId.EVENT_PUSH_PUSHTYPE);
            }
        });

        mListView = (ListView) view.findViewById(R.id.common_list);
        mAdapter = new TreeViewAdapter(mActivity);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row so that handleMessege updates the same parent node when
                // the selection screen returns.
                mIndexRecorder.setSectionAndIndex(1, position);

                // Rows whose items have a third level open the push-select screen with the nodes
                // serialized in its bundle. The other rows open a multi-select spinner built from
                // their child nodes.
                if (mPushParents.get(position).hasGrandson()) {
                    gotoPushSelectFragment(mPushParents.get(position).getPushItems(), mPushParents.get(position)
                            .getTitle(), 0x00);
                } else {
                    gotoSpinnerFragment(transferSpinnerItems(mPushParents.get(position).getPushItems()), true,
                            mPushParents.get(position).getTitle(), 0x0A);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * A handle of 0 means the login failed; the error toast is posted to the UI thread because
     * callers run this on worker threads. Callers release the login afterwards through
     * LoginManager with the device id as a string.
     */
    private LoginHandle logDevice() {
        final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
        if (loginHandle.handle == 0) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(ErrorHelper.getError(loginHandle.errorCode, mActivity));
                }
            });
        }

        return loginHandle;
    }

    /**
     * Runs on a worker thread. The alarm and storage lists are built before initPushParent because
     * it adds them as group items. initPushList then marks what is already stored, and only after
     * that are views and the adapter touched, on the UI thread.
     */
    private void loginDevcieAndGetPushData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final LoginHandle loginHandle = logDevice();
                // If the fragment was detached during login, it gives the login back and stops
                // without building anything.
                if ((getActivity() == null) || (getResources() == null)) {
                    if (loginHandle.handle != 0) {
                        LoginManager.instance().release(String.valueOf(mDeviceId));
                    }
                    hindProgressDialog();
                    return;
                }

                if (loginHandle.handle != 0) {
                    mChannels = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
                    initAlarmLocalItem();
                    initAlarmNetItem();
                    initStorageList();
                    initIngtelligent();
                    initPushParent();
                    initPushList();
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // mPushTypeIndex was just set by initPushList from the first stored
                            // item.
                            mPushTypeText.setText(mPushTypeArray[mPushTypeIndex]);
                            mPushTypeList.get(mPushTypeIndex).isChecked = true;
                            mAdapter.notifyDataSetChanged();

                            // The switch shows as on only after a login succeeds and the tree is
                            // built.
                            mSwitchBtn.setSelected(true);
                            mSwitchOpenView.setVisibility(View.VISIBLE);
                            mTitleLayout.setRightVisibility(View.VISIBLE);
                            LoginManager.instance().release(String.valueOf(mDeviceId));
                            hindProgressDialog();
                        }
                    });
                }else {
                    hindProgressDialog();
                }
            }
        }).start();
    }

    /**
     * Three cases. Switch on and device subscribed: confirm, then unsubscribe on the device.
     * Switch on but not subscribed: only clear the local choices. Switch off: log in and rebuild
     * the tree.
     */
    @InjectClickListener(R.id.push_config_enable_img)
    private void onSwitchClick(View v) {
        if (mSwitchBtn.isSelected()) {
            // 如果已订阅，需要去调用取消订阅的接口
            if (PushManager.instance().isDeviceSubscribed(mDeviceId)) {
                showConfirmAndCancelDialog(getActivity(), R.string.push_delete_push,
                        new MyAlertDialog.OnClickListener() {

                            @Override
                            public void onClick(MyAlertDialog dialog, int id) {
                                showProgressDialog(getString(R.string.common_msg_connecting), false);
                                new Thread() {
                                    public void run() {
                                        final LoginHandle loginHandle = logDevice();
                                        if (loginHandle.handle != 0) {
                                            final boolean bStop = PushHelper.instance().stopPushAlarm(loginHandle.handle,REGISITERID);
                                            mActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Once the fragment is hidden or gone, it only
                                                    // releases the login and dismisses the dialog,
                                                    // leaving the views alone.
                                                    if (!isVisible()) {
                                                        LoginManager.instance().release(String.valueOf(mDeviceId));
                                                        hindProgressDialog();
                                                        return;
                                                    }
                                                    if (bStop) {
                                                        ArrayList<Integer> hasPushedDid = new ArrayList<Integer>();
                                                        hasPushedDid.add(mDeviceId);
                                                        // Local choices are cleared and the stored rows for
                                                        // the device deleted before leaving, and
                                                        // EVENT_REPUSH_CANCLE tells the main fragment which
                                                        // device was unsubscribed.
                                                        clearPusheditems();
                                                        PushManager.instance().delPushByDeviceId(mDeviceId);
                                                        mSwitchBtn.setSelected(false);
                                                        mSwitchOpenView.setVisibility(View.GONE);
                                                        mTitleLayout.setRightVisibility(View.INVISIBLE);
                                                        mAdapter.notifyDataSetChanged();
                                                        showToast(R.string.push_cancel_push);
                                                        getFragmentManager().popBackStack();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("deviceId", mDeviceId);
                                                        sendToActivity(AppDefine.EventId.EVENT_REPUSH_CANCLE,
                                                                bundle, R.id.main_fragment);
                                                    } else {
                                                        showToast(R.string.push_cancel_push_failed);
                                                    }
                                                    // Reached on success and on failure alike, so the
                                                    // login is given back in both cases.
                                                    LoginManager.instance().release(String.valueOf(mDeviceId));
                                                    hindProgressDialog();
                                                }
                                            });
                                        }else {
                                            hindProgressDialog();
                                        }
                                    }
                                }.start();
                            }
                        });
            } else {
                clearPusheditems();
                mSwitchBtn.setSelected(false);
                mSwitchOpenView.setVisibility(View.GONE);
                mTitleLayout.setRightVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        } else {// 如果未订阅，去重新资源条目
            // The dialog is dismissed by loginDevcieAndGetPushData on each of its exit paths.
            showProgressDialog(getString(R.string.common_msg_wait), false);
            loginDevcieAndGetPushData();
        }
    }

    /**
     * Unchecks every push-type item and empties the item lists of the groups, not just their check
     * marks. For groups with a third level, each type node's channel list is emptied first.
     * Because mAlarmLocalList, mAlarmNetList, mStorageList and mIntellientList are the same list
     * objects, they end up empty too until the next rebuild.
     */
    private void clearPusheditems() {

        Iterator<SpinnerItem> iterator = mPushTypeList.iterator();
        while (iterator.hasNext()) {
            SpinnerItem pushNode = iterator.next();
            pushNode.isChecked = false;
        }

        for (PushNode pushNode : mPushParents) {
            if (pushNode.hasGrandson()) {
                ArrayList<PushNode> pushChildren = pushNode.getPushItems();
                for (PushNode pushChild : pushChildren) {
                    pushChild.getPushItems().clear();
                }
            }
            pushNode.getPushItems().clear();
        }
    }

    /**
     * Keeps node order, title, id and check state, so a position returned by the spinner is also a
     * position in the source node list, which is what handleSpinnerResult needs.
     */
    private ArrayList<SpinnerItem> transferSpinnerItems(ArrayList<PushNode> pushNodes) {
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();

        for (PushNode pushNode : pushNodes) {
            SpinnerItem item = new SpinnerItem(pushNode.getTitle(), pushNode.getId());
            item.isChecked = pushNode.isChecked();
            items.add(item);
        }

        return items;
    }

    private ArrayList<PushItem> mPushList;

    /**
     * Rebuilds check marks from the stored PushItems of this device. Storage nodes are matched by
     * key type against STORAGEPUSHTYPE, and every other group goes through initHasPushedItems. The
     * push type is taken from the first stored item only; with no stored items it falls back to
     * index 0, the preview entry.
     */
    private void initPushList() {
        mPushList = new ArrayList<PushItem>();
        // 从缓存中拿到所有push项
        mPushList = (ArrayList<PushItem>) PushManager.instance().getPushItemsByDid(mDeviceId);

        for (int i = 0; i < mPushParents.size(); i++) {
            PushNode pushBean = mPushParents.get(i);
            switch (pushBean.getId()) {
                case STORAGE_ID:
                    for (PushItem push : mPushList) {
                        for (int k = 0; k < STORAGEPUSHTYPE.length; k++) {
                            if (push.getType().equals(STORAGEPUSHTYPE[k])) {
                                mStorageList.get(k).setChecked(true);
                            }
                        }
                    }
                    break;
                default:
                    initHasPushedItems(pushBean);
                    break;
            }
        }
        // 设置发送的类型
        if (mPushList.size() == 0) {
            mPushTypeIndex = 0;
        } else {
            mPushTypeIndex = swichPositionByPushType(mPushList.get(0).getPushType());
        }
    }

    /**
     * Matches stored items by channel and type. For groups with a third level, each type node is
     * checked against every channel. AlarmLocal and AlarmNet compare the stored channel id with
     * the input index, since their nodes use the index as id. Any other group compares the stored
     * item with each channel's id.
     */
    private void initHasPushedItems(PushNode pushBean) {
        String type = pushBean.getType();
        if (pushBean.hasGrandson()) {
            ArrayList<PushNode> pushChildren = pushBean.getPushItems();
            for (PushNode pushChild : pushChildren) {
                for (int j = 0; j < mChannels.size(); j++) {
                    Channel channel = mChannels.get(j);
                    for (PushItem push : mPushList) {

                        if (channel.getId() == push.getChannelId() && push.getType().equals(pushChild.getType())) {
                            // Checks the channel child of this type node whose id is the matched
                            // channel id.
                            pushChild.getPushChildByChildId(channel.getId()).setChecked(true);
                        }
                    }
                }
            }
        } else {
            if ("AlarmLocal".equals(type)) {
                for (int i = 0; i < mAlarmInCount; i++) {
                    for (PushItem push : mPushList) {
                        if (i == push.getChannelId()) {
                            if (push.getType().equals(type)) {
                                pushBean.getPushChildByChildId(i).setChecked(true);
                            }
                        }
                    }
                }
            } else if ("AlarmNet".equals(type)) {
                for (int i = 0; i < mAlarmInCount; i++) {
                    for (PushItem push : mPushList) {
                        if (i == push.getChannelId()) {
                            if (push.getType().equals(type)) {
                                pushBean.getPushChildByChildId(i).setChecked(true);
                            }
                        }
                    }
                }
            } else {
                for (int j = 0; j < mChannels.size(); j++) {
                    Channel channel = mChannels.get(j);
                    for (PushItem push : mPushList) {

                        if (channel.getId() == push.getChannelId() && push.getType().equals(type)) {
                            pushBean.getPushChildByChildId(channel.getId()).setChecked(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * The adapter object is handed straight to the new fragment; only the title, selection mode
     * and event id go through the bundle.
     */
    private void gotoSpinnerFragment(ArrayList<SpinnerItem> itemList, boolean isMutSelect, String title, int eventId) {
        SpinnerAdapter adapter = new SpinnerAdapter(itemList, isMutSelect, mActivity);
        CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);
        Bundle bundle = getBundleByParams(title, isMutSelect, eventId);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    private void gotoPushSelectFragment(ArrayList<PushNode> pushNodes, String title, int eventId) {
        CommonPushSelectFragment fragment = new CommonPushSelectFragment();
        Bundle bundle = getBundleByParams(pushNodes, title, eventId);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    /**
     * Bundle for the spinner screen: selection mode, event id and title, with no data list.
     */
    private Bundle getBundleByParams(String title, boolean isMutSelect, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMutSelect", isMutSelect);
        bundle.putInt("eventId", eventId);
        bundle.putString("title", title);
        return bundle;
    }

    /**
     * Bundle for the push-select screen: the node list is stored as a Serializable under "data",
     * which is the key handleMessege reads back.
     */
    private Bundle getBundleByParams(ArrayList<PushNode> pushNodes, String title, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", pushNodes);
        bundle.putInt("eventId", eventId);
        bundle.putString("title", title);
        return bundle;

    }

    /**
     * The right button is hidden until a login succeeds, so a save starts only once the tree
     * exists.
     */
    private void initTitle(View view) {
        mTitleLayout = (CommonTitle) view.findViewById(R.id.title_layout);
        mTitleLayout.setTheme(0);
        mTitleLayout.setLeftVisibility(View.VISIBLE);
        mTitleLayout.setLeftListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mTitleLayout.setRightVisibility(View.INVISIBLE);
        mTitleLayout.setRightListener(new TitleClickListener() {

            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps, so a double tap cannot start a second subscribe thread.
                if (UIUtility.isFastDoubleClick()) {
                    return;
                }

                final HashMap<String, ArrayList<Integer>> pushMap = getPushMap();
                // An empty map means nothing is checked, so no request is sent.
                if (pushMap.size() == 0) {
                    showToast(R.string.push_no_data);
                } else {
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    mStartPushThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null id ends the attempt before any login, so the device is never
                            // contacted.
                            REGISITERID = PushHelper.instance().getRegisterID(mActivity, !mHasPushUpdate);
                            if (REGISITERID == null) {
                                showToast(R.string.push_subscribe_failed);
                                hindProgressDialog();
                            } else {
                                LogHelper.d("C2DM", "register id obtained",null);
                                final LoginHandle loginHandle = logDevice();
                                if (loginHandle.handle == 0) {
                                    hindProgressDialog();
                                } else {

                                    // The same constant is sent to the device here and added to
                                    // the current time as each stored item's periodTime below.
                                    long timeStampLen = 500654080L;
                                    final boolean bStart = PushHelper.instance().startPushAlarm(loginHandle.handle,
                                            REGISITERID, timeStampLen, pushMap, mDevice.getUid(),
                                            mDevice.getDeviceName());

                                    if (bStart) {
                                        ArrayList<Integer> hasPushedDid = new ArrayList<Integer>();
                                        hasPushedDid.add(mDeviceId);
                                        // 先删除本地数据库中的消息
                                        PushManager.instance().delPushByDeviceId(mDeviceId);
                                        // Writes one PushItem for each checked leaf: a channel
                                        // node under a type node, or a direct child of a flat
                                        // group. The row uses the node id (a channel id, an alarm
                                        // input index, or for storage the first channel's id), the
                                        // node type and the current push type converted for
                                        // storage.
                                        for (PushNode pushBean : mPushParents) {
                                            ArrayList<PushNode> pushChildren = pushBean.getPushItems();
                                            for (PushNode pushChild : pushChildren) {
                                                if (pushChild.hasChildren()) {
                                                    ArrayList<PushNode> pushGrandsons = pushChild.getPushItems();
                                                    for (PushNode pushGrandson : pushGrandsons) {
                                                        if (pushGrandson.isChecked()) {
                                                            long periodTime = System.currentTimeMillis()
                                                                    + 500654080L;
                                                            PushItem push = new PushItem(pushGrandson.getId(),
                                                                    mDeviceId, mDevice.getUid(), pushGrandson
                                                                            .getType(),
                                                                    swichPushTypeByPosition(mPushTypeIndex),
                                                                    periodTime);
                                                            PushManager.instance().insertPushItem(push);
                                                        }

                                                    }
                                                } else {
                                                    if (pushChild.isChecked()) {
                                                        long periodTime = System.currentTimeMillis() + 500654080L;
                                                        PushItem push = new PushItem(pushChild.getId(), mDeviceId,
                                                                mDevice.getUid(), pushChild.getType(),
                                                                swichPushTypeByPosition(mPushTypeIndex),
                                                                periodTime);
                                                        PushManager.instance().insertPushItem(push);
                                                    }
                                                }
                                            }
                                        }
                                        // Shows results only while the view exists. If the
                                        // fragment is not resumed, leaving the screen is put off
                                        // to onStart through mIsInBackground.
                                        if (!mIsDestroy) {
                                            showToast(R.string.push_push_success);
                                            if (isResumed()) {
                                                getFragmentManager().popBackStack();
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("deviceId", mDeviceId);
                                                sendToActivity(AppDefine.EventId.EVENT_REPUSH_SAVE, bundle,
                                                        R.id.main_fragment);
                                                mIsInBackground = false;
                                            } else {
                                                mIsInBackground = true;
                                            }
                                        }
                                    } else {
                                        if (!mIsDestroy) {
                                            showToast(R.string.push_push_failed);
                                        }
                                    }
                                    // Reached whether the subscribe worked or not, after a
                                    // successful login.
                                    LoginManager.instance().release(String.valueOf(mDeviceId));
                                    hindProgressDialog();
                                }
                            }
                        }
                    });
                    mStartPushThread.start();
                }
            }
        });
        mTitleLayout.setRightExVisibility(View.INVISIBLE);
        mTitleLayout.setTitleText(mDevice.getDeviceName());
    }

    /**
     * Maps a list position to the sent or stored value: 0 becomes 2, 1 becomes 0, 2 becomes 1, and
     * anything else becomes 0. swichPositionByPushType below is its inverse, so a stored 2 shows
     * as position 0.
     */
    private int swichPushTypeByPosition(int pushTypeIndex) {
        int pushType = 0;
        switch (pushTypeIndex) {
            case 0:
                pushType = 2;
                break;
            case 1:
                pushType = 0;
                break;
            case 2:
                pushType = 1;
                break;
            default:
                break;
        }
        return pushType;
    }

    /**
     * Inverse of swichPushTypeByPosition: 0 becomes 1, 1 becomes 2, 2 becomes 0, and unknown
     * values become position 0.
     */
    private int swichPositionByPushType(int pushType) {
        int pushTypeIndex = 0;
        switch (pushType) {
            case 0:
                pushTypeIndex = 1;
                break;
            case 1:
                pushTypeIndex = 2;
                break;
            case 2:
                pushTypeIndex = 0;
                break;
            default:
                break;
        }
        return pushTypeIndex;
    }

    /**
     * Builds the request map from event key type to the channel numbers checked for it. Storage
     * types map to null, each type node of a three-level group becomes its own key, and flat
     * groups use the group type. For example, VideoMotion with channel numbers 0 and 2 checked
     * gives "VideoMotion" mapped to [0, 2]. Types with nothing checked are left out.
     */
    private HashMap<String, ArrayList<Integer>> getPushMap() {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        for (PushNode pushNode : mPushParents) {
            ArrayList<PushNode> pushChildren = pushNode.getPushItems();

            // Storage events are sent as keys only, and continue keeps them out of the channel
            // branches below.
            if (pushNode.getId() == STORAGE_ID) {
                for (PushNode pushChild : pushChildren) {
                    if (pushChild.isChecked()) {
                        pushMap.put(pushChild.getType(), null);
                    }
                }
                continue;
            }
            if (pushNode.hasGrandson()) {
                for (PushNode pushChild : pushChildren) {
                    ArrayList<Integer> channelList = new ArrayList<Integer>();
                    ArrayList<PushNode> pushGrandsons = pushChild.getPushItems();
                    for (PushNode pushGrandson : pushGrandsons) {
                        if (pushGrandson.isChecked()) {
                            channelList.add(pushGrandson.getNum());
                        }
                    }
                    if (channelList.size() > 0) {
                        String pushType = pushChild.getType();
                        pushMap.put(pushType, channelList);
                    }
                }
            } else {
                ArrayList<Integer> channelList = new ArrayList<Integer>();
                for (PushNode pushChild : pushChildren) {
                    if (pushChild.isChecked()) {
                        channelList.add(pushChild.getNum());
                    }
                    // Putting the same list object again each time it grows leaves the map holding
                    // the final list for the group.
                    if (channelList.size() > 0) {
                        pushMap.put(pushNode.getType(), channelList);
                    }
                }
            }
        }
        return pushMap;
    }

    /**
     * Hides whatever currently fills right_fragment and adds the new screen on top with a
     * back-stack entry, so popping returns here. commitAllowingStateLoss lets the commit go
     * through even after the activity state has been saved.
     */
    private void switchContent(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment oldFragment = getFragmentManager().findFragmentById(R.id.right_fragment);
        fragmentTransaction.hide(oldFragment);
        fragmentTransaction.add(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One row per parent node. The state text lists the titles of its checked direct children, so
     * the row reflects the current tree after notifyDataSetChanged.
     */
    private class TreeViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TreeViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPushParents == null ? 0 : mPushParents.size();
        }

        @Override
        public PushNode getItem(int position) {
            return mPushParents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.state = (TextView) convertView.findViewById(R.id.device_state);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PushNode pushBean = mPushParents.get(position);
            holder.icon.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setText("");
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.arrowIcon.setImageResource(R.drawable.common_body_next);
            holder.name.setText(pushBean.getTitle());
            ArrayList<String> channelNames = new ArrayList<String>();
            ArrayList<PushNode> pushChildren = pushBean.getPushItems();
            for (PushNode item : pushChildren) {
                if (item.isChecked()) {
                    channelNames.add(item.getTitle());
                }
            }
            // Titles are joined with two spaces and no trailing separator, so ["A", "B"] becomes
            // "A  B".
            if (channelNames.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < channelNames.size(); i++) {
                    sb.append(channelNames.get(i));
                    if (i == channelNames.size() - 1) {
                        break;
                    }
                    sb.append("  ");
                }
                holder.state.setText(sb.toString());
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView state;
            ImageView arrowIcon;
        }
    }

    /**
     * Resets every node, then checks the returned positions; the positions index the same list
     * that transferSpinnerItems converted, in the same order.
     */
    private void handleSpinnerResult(ArrayList<PushNode> list, ArrayList<Integer> indexList) {

        for (PushNode node : list) {
            node.setChecked(false);
        }
        for (Integer index : indexList) {
            list.get(index).setChecked(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        getFragmentManager().popBackStack();
        return true;
    }

    /**
     * switchContent hides this fragment under the selection screens, so the back key is handled
     * here only while the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setOnBackKeyLister(this);
        } else {
            setOnBackKeyLister(null);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Flags destruction first so the subscribe thread skips its toasts, then blocks until that
     * thread ends before dismissing the dialog and dropping the back-key listener.
     */
    @Override
    public void onDestroyView() {
        mIsDestroy = true;
        if ((mStartPushThread != null) && (mStartPushThread.isAlive())) {
            try {
                mStartPushThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        hindProgressDialog();
        setOnBackKeyLister(null);
        super.onDestroyView();
    }

    /**
     * Routes a returned selection using the section recorded before the selection screen opened.
     * Section 0 sets the push type from "position". Section 1 updates the recorded row:
     * three-level groups take the returned node list as their new items, and the other groups
     * apply the checked positions from "indexList".
     */
    @Override
    public void handleMessege(Message msg) {
        Bundle bundle = msg.getData();

        if (bundle != null) {
            int index;
            switch (mIndexRecorder.getSection()) {
                case 0:
                    index = bundle.getInt("position");
                    Iterator<SpinnerItem> iterator = mPushTypeList.iterator();
                    while (iterator.hasNext()) {
                        SpinnerItem pushNode = iterator.next();
                        pushNode.isChecked = false;
                    }
                    mPushTypeList.get(index).isChecked = true;
                    mPushTypeText.setText(mPushTypeArray[index]);
                    mPushTypeIndex = index;
                    break;
                case 1:
                    ArrayList<Integer> indexList = bundle.getIntegerArrayList("indexList");
                    ArrayList<PushNode> childPushNodes = (ArrayList<PushNode>) bundle.getSerializable("data");
                    PushNode pushNode = mPushParents.get(mIndexRecorder.getIndex());

                    if (pushNode.hasGrandson()) {
                        // The returned nodes replace the row's items outright, so later reads of
                        // that row see the check states set on the selection screen.
                        pushNode.setPushItems(childPushNodes);
                        break;
                    } else {
                        handleSpinnerResult(mPushParents.get(mIndexRecorder.getIndex()).getPushItems(),
                                indexList);
                        break;
                    }

                default:
                    break;
            }
        }
    }
}

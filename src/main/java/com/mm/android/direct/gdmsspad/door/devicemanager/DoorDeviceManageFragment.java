/*
 * Runs a two-pane device manager for door devices: a pull-to-refresh list on the left built from
 * DeviceModule's devices, and a child fragment on the right in R.id.right_fragment that
 * switchContent replaces. Row state lives in mItems, where each ListItem's enable flag is false
 * only for the highlighted row, and in mCurDevPosition, which every navigation and refresh helper
 * reads and rewrites. The refresh helpers reload mItems from DeviceModule and then re-highlight a
 * row, while switchDevice also swaps the right pane. Input arrives through the view listeners,
 * handleMessege events, mHandler messages, onActivityResult and the cloud-query callback.
 * onCreateView must run initDate before initViewElement, because the adapter and list setup read
 * mItems.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.LocalDeviceManager;
import com.mm.android.direct.gdmsspad.init.InitEditFragment;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.device.QueryCloudDevicesTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.Define;
import com.mm.logic.utility.SharedPreferUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DoorDeviceManageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, PullToRefreshListView.OnRefreshListener, QueryCloudDevicesTask.OnQueryCloudDevicesResultListener {
    //DDNS账户修改官网URL
    private static final String DH_MODIFYPSD = "http://www.account-portal.example";
    private static final String QUICK_MODIFYPSD = "http://www.alt-portal.example";
    private View mRootView;
    private LocalDeviceManager mDeviceManager;
    private PullToRefreshListView mDeviceListView;
    private MyAdapter mMyAdapter;
    private List<ListItem> mItems;
    private boolean mIsLogin = false;
    private View mAddDeviceBtn, mExportDeviceBtn, mImportDeviceBtn;
    /**
     * Index into mItems of the highlighted device. goToEmptyFragment and getNextDevice set it to
     * -1 when there is no device to show.
     */
    private int mCurDevPosition;
    private TextView mAddDeVTextView, mImportDeViewText, mExportDeviceTextView;
    private ImageView mAddDevImageView, mExportDeviceImageView, mImportDeviceImageView, mAccountSettingBtn;
    private View mImportDeviceLine;
    /**
     * Message code that onQueryCloudDevicesResult posts to mHandler so the query result is handled
     * there.
     */
    private static final int QUERY_CLOUD_DEVICES = 101;
    private PopupWindow mAccountSettingWindow;
    private SharedPreferences mPreferences;
    private String mAccount, mPassword;
    private int mAccountType;
    /**
     * The handler drops every message once the fragment is no longer visible, so it never touches
     * views of a hidden or detached pane. Messages with what 38 carry a list position in arg1 and
     * go to showNextDevice.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isVisible()) {
                return;
            }
            switch (msg.what) {
            case 38:
                int position = msg.arg1;
                showNextDevice(position);
                break;
            case QUERY_CLOUD_DEVICES:
                // The pull-to-refresh indicator is stopped before the result is checked, so it
                // stops for every result code, including codes that match no branch.
                mDeviceListView.onRefreshComplete();
                if (msg.arg1 == 0) {
                    int resId = R.string.ddns_dev_refresh;
                    mIsLogin = true;
                    setCloudAccount(mIsLogin);
                    // obj is the Boolean set in onQueryCloudDevicesResult, true only when the
                    // query returned at least one device, so the local list is reloaded only in
                    // that case.
                    boolean isRefresh = (Boolean)msg.obj;
                    if (isRefresh) {
                        refreshDeviceList(true);
                    }
                    showToast(resId);
                } else if (msg.arg1 == -1) {
                    int resId = R.string.common_msg_request_timeout;
                    showToast(resId);
                } else if (msg.arg1 == 1) {
                    int resId = R.string.ddns_empty_dev;
                    showToast(resId);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDate has to fill mItems before initViewElement attaches the adapter, and before the
        // size test below picks the empty pane or the first device.
        mRootView = inflater.inflate(R.layout.door_device_manager_fragment_layout, container, false);
        initDate();
        initViewElement(mRootView);
        if (mItems.size() == 0) {
            goToEmptyFragment();
        } else {
            goToFirstDevSettingFragment();
        }
        return mRootView;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one goCaptureActivity passes, so the extras returned by that
        // capture screen become the arguments of a new InitEditFragment in the right pane.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Fragment fragment = new InitEditFragment();
            fragment.setArguments(data.getExtras());
            switchContent(fragment);
        }
        // This switch runs on the result code alone and is separate from the check above, so one
        // result can match both.
        switch (resultCode) {
        case AppDefine.IntentDefine.IntentCode.OPEN_SACN_RESULT_SUCCESS_CODE:
            if (requestCode != AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE) {
                String scanResult = data.getExtras().getString("request");
                // A non-empty id list means the scan produced something. Containing -11 or -12
                // only chooses which toast to show, and the list is reloaded in every non-empty
                // case.
                List<Integer> deviceIds = DeviceModule.instance().parseQRResult(scanResult, 1);
                if (!deviceIds.isEmpty()) {
                    if (deviceIds.contains(-11)) {
                        showToast(R.string.capture_module_error);
                    } else if (deviceIds.contains(-12)) {
                        showToast("Scan failed!");
                    }
                    refreshDeviceList(true);
                }
            } else {
                // When the request code is the scan request code, the scan belongs to the detail
                // pane, so the data is handed to DoorDeviceDetailFragment if it is the current
                // right-hand fragment.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
                if (fragment != null && fragment instanceof DoorDeviceDetailFragment) {
                    ((DoorDeviceDetailFragment) fragment).onUpdateScanResult(data);
                }
            }
            break;
        case AppDefine.IntentDefine.IntentCode.MDY_ALARMOUT_RESULT_CODE:
            // The right pane is told to re-read the alarm-out name through its own handleMessege,
            // which avoids reloading the whole list here.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
            if (fragment != null) {
                Message message = new Message();
                message.what = AppDefine.EventId.EVENT_MODIFY_ALARMOUT_NAME;
                ((BaseFragment)fragment).handleMessege(message);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's position is computed from the anchor's screen location when it is shown, so
        // after a configuration change the popup is dismissed rather than left at the old
        // coordinates.
        if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
            mAccountSettingWindow.dismiss();
        }
    }

    private void initDate() {
        // The local manager gets mHandler, and mHandler is where position messages lead to
        // showNextDevice.
        mDeviceManager = new LocalDeviceManager(getActivity(),mHandler);
        List<Device> devices = DeviceModule.instance().getAllDevice(1, getActivity());
        // Every row starts enabled, so nothing is highlighted until switchItem runs.
        mItems = ListItem.getItems(devices);
        mMyAdapter = new MyAdapter(getActivity());
        mPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        // The cloud login fields start from the "dss_config" preferences, with an empty account
        // and password and type 0 when nothing is stored. handleMessege later overwrites them on a
        // login event.
        mAccount = mPreferences.getString("ddnsName", "");
        mPassword = mPreferences.getString("ddnsPassword", "");
        mAccountType = mPreferences.getInt("ddnsType", 0);
    }

    private void initViewElement(View view) {
        initTitle();
        mAddDeviceBtn = view.findViewById(R.id.devicemanager_adddevice_btn);
        mAddDeVTextView = (TextView) mAddDeviceBtn.findViewById(R.id.device_item_desc);
        mAddDevImageView = (ImageView)mAddDeviceBtn.findViewById(R.id.device_icon);
        ImageView arrowImageView = (ImageView)mAddDeviceBtn.findViewById(R.id.device_arrow);

        mExportDeviceBtn = view.findViewById(R.id.devicemanager_qrcode_btn);
        mExportDeviceTextView = (TextView) mExportDeviceBtn.findViewById(R.id.device_item_desc);
        mExportDeviceImageView = (ImageView) mExportDeviceBtn.findViewById(R.id.device_icon);
        // The arrow is hidden on this row and on the add row below, while the import row's arrow
        // is reused as the account-settings button.
        mExportDeviceBtn.findViewById(R.id.device_arrow).setVisibility(View.GONE);
        
        mImportDeviceBtn = view.findViewById(R.id.devicemanager_inportdevice_btn);
        mImportDeviceLine = view.findViewById(R.id.devicemanager_inportdevice_line);
        mImportDeViewText = (TextView) mImportDeviceBtn.findViewById(R.id.device_item_desc);
        mImportDeviceImageView = (ImageView) mImportDeviceBtn.findViewById(R.id.device_icon);
        mAccountSettingBtn = (ImageView) mImportDeviceBtn.findViewById(R.id.device_arrow);
        mDeviceListView = (PullToRefreshListView) view.findViewById(R.id.devicemanager_listview);
        mAddDeVTextView.setText(R.string.dev_add_device);
        mAddDevImageView.setBackgroundResource(R.drawable.cameralist_addcamera);
        arrowImageView.setVisibility(View.GONE);

        mExportDeviceTextView.setText(R.string.dev_create_device_card);
        mExportDeviceImageView.setBackgroundResource(R.drawable.devicemanager_createdev_card);
        mAccountSettingBtn.setImageResource(R.drawable.device_body_logout);
        mAccountSettingBtn.setVisibility(View.GONE);
        View sortView = view.findViewById(R.id.devicemanager_sort_btn);
        ((ImageView) sortView.findViewById(R.id.device_icon)).setBackgroundResource(R.drawable.device_body_list_n);
        ImageView arraw = (ImageView) sortView.findViewById(R.id.device_arrow);
        // The "sort" tag tells this arrow apart in onClick from the other arrows, which share the
        // same view id.
        arraw.setTag("sort");
        arraw.setOnClickListener(this);
        // The selected state mirrors the stored sort preference, and onSortClick reads it back to
        // flip both the preference and the icon.
        boolean sort = SharedPreferUtility.enableSort(getActivity());
        arraw.setSelected(sort);
        if (sort) {
            arraw.setImageResource(R.drawable.device_body_time_n);
        } else {
            arraw.setImageResource(R.drawable.device_body_name_n);
        }
        // The popup is built before setCloudAccount and before the click listeners are attached,
        // because onSettingClick and the popup buttons expect mAccountSettingWindow to exist.
        initSettingWindow();
        setCloudAccount(mIsLogin);
        mAddDeviceBtn.setOnClickListener(this);
        mExportDeviceBtn.setOnClickListener(this);
        mImportDeviceBtn.setOnClickListener(this);
        mDeviceListView.setAdapter(mMyAdapter);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (!UIUtility.isFastDoubleClick(view.getId())) {
                    cleanFragment();
                    // The list reports positions one higher than the mItems index, so position 1
                    // selects mItems.get(0).
                    int nPosition = position - 1;
                    Device device = mItems.get(nPosition).device;
                    Fragment fragment = new DoorDeviceSettingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId", device.getId());
                    fragment.setArguments(bundle);
                    switchDevice(nPosition);
                    // 不可重复点击
                    mItems.get(nPosition).enable = false;
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        });
        mDeviceListView.setOnItemLongClickListener(this);
        mDeviceListView.setonRefreshListener(this);
        // Header dividers are shown only when there are rows. The refresh helpers repeat this test
        // after every reload.
        if (mItems.size() > 0) {
            mDeviceListView.setHeaderDividersEnabled(true);
        } else {
            mDeviceListView.setHeaderDividersEnabled(false);
        }
    }

    private void initTitle() {
        View titleLayout = getActivity().findViewById(R.id.title);
        ((ImageView)titleLayout.findViewById(R.id.title_right_image)).setVisibility(View.INVISIBLE);
        ((TextView)titleLayout.findViewById(R.id.title_center)).setText(R.string.fun_dev_manage);
    }

    private void initSettingWindow() {
        // Width and height come from dimension resources, and onSettingClick reuses the same
        // height to centre the popup on its anchor.
        int w = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_width);
        int h = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_height);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.device_manager_import_setting_layout, null);
        mAccountSettingWindow = new PopupWindow(contentView, w, h);
        mAccountSettingWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup dismisses it. onDismiss then hides the dimmed backdrop that onSettingClick showed.
        mAccountSettingWindow.setBackgroundDrawable(new BitmapDrawable());
        mAccountSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainActivity.getInstance().hindPopBg();
            }
        });
        View psdModifyBtn = contentView.findViewById(R.id.devicemanager_modifypassword_btn);
        View logoutBtn = contentView.findViewById(R.id.devicemanager_logout_btn);
        psdModifyBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    private void setSettingWindowUI(int accountType) {
        if (mAccountSettingWindow == null) {
            initSettingWindow();
        }
        View psdModifyBtn = mAccountSettingWindow.getContentView().findViewById(R.id.devicemanager_modifypassword_btn);
        // Account types 0 and 4 hide the password-change button, and every other type shows it.
        switch (accountType) {
        case 0:
        case 4:
            psdModifyBtn.setVisibility(View.GONE);
            break;
        default:
            psdModifyBtn.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void goToFirstDevSettingFragment() {
        // With no rows there is no first device, so the method does nothing and leaves the empty
        // pane to goToEmptyFragment.
        if (mItems.size() == 0) {
            return;
        }
        Device device = mItems.get(0).device;
        Fragment fragment = new DoorDeviceSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", device.getId());
        fragment.setArguments(bundle);
        switchDevice(0);
    }

    private void goToEmptyFragment() {
        // Using -1 as the position records that no row is highlighted. All four buttons are
        // re-enabled so the user can add, import or export from the empty state.
        mCurDevPosition = -1;
        enableViews(true, mAccountSettingBtn, mAddDeviceBtn, mImportDeviceBtn, mExportDeviceBtn);
        Fragment fragment = new DoorDeviceEmptyFragment();
        switchContent(fragment);
    }

    private void clearDevice() {
        // Re-enables every row so that no device looks selected while the add or card pane is
        // open, and leaves mCurDevPosition unchanged.
        if (mItems != null && mItems.size() != 0) {
            Iterator<ListItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                ListItem item = iterator.next();
                item.enable = true;
            }
            if (mMyAdapter != null) {
                mMyAdapter.notifyDataSetChanged();
            }
        }
    }

    private void enableViews(boolean enable, View... views) {
        for (View view : views) {
            view.setEnabled(enable);
        }
    }

    private void switchDevice(int position) {
        // The row is highlighted first, then the right pane is replaced with a
        // DoorDeviceSettingFragment for that device's id. The position must be a valid mItems
        // index.
        switchItem(position);
        Device device = mItems.get(position).device;
        Fragment fragment = new DoorDeviceSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", device.getId());
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    private void switchItem(int position) {
        // An empty list falls back to the empty pane. A position outside 0..size-1 changes
        // nothing, including mCurDevPosition.
        if (mItems.size() == 0) {
            goToEmptyFragment();
        } else if (position < mItems.size() && position >= 0) {
            enableViews(true, mAddDeviceBtn, mImportDeviceBtn, mExportDeviceBtn);
            Iterator<ListItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                ListItem item = iterator.next();
                item.enable = true;
            }
            // All rows are re-enabled before only the chosen one is disabled, which keeps exactly
            // one highlighted row.
            mItems.get(position).enable = false;
            if (mMyAdapter != null) {
                mMyAdapter.notifyDataSetChanged();
            }
            mCurDevPosition = position;
            mDeviceListView.setSelection(mCurDevPosition);
        }
    }

    private void switchContent(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.right_fragment, fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost of the change being lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reloads mItems from DeviceModule and highlights a row. true also replaces the right pane,
     * while false only moves the highlight.
     */
    private void refreshDeviceList(boolean isSwitchDevice) {
        if (mItems != null) {
            mItems.clear();
            List<Device> devices = DeviceModule.instance().getAllDevice(1, getActivity());
            // mItems is reassigned to a new list, not refilled in place. The adapter still sees
            // the new rows because it reads the outer mItems field on every call.
            mItems = ListItem.getItems(devices);
        }
        if (mItems != null && mItems.size() == 0) {
            mDeviceListView.setHeaderDividersEnabled(false);
        } else {
            mDeviceListView.setHeaderDividersEnabled(true);
        }
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            // The row to highlight is DeviceManager's last device if it is in the list. If it
            // isn't found, position stays 0. Only when there is no last device does the old
            // mCurDevPosition get reused.
            Device lastDevice = DeviceManager.instance().getLastDevice();
            int position = 0;
            if (lastDevice != null) {
                Iterator<ListItem> iterator = mItems.iterator();
                while (iterator.hasNext()) {
                    ListItem item = iterator.next();
                    if (item.device.getId() == lastDevice.getId()) {
                        position = mItems.indexOf(item);
                        break;
                    }
                }
            } else {
                position = mCurDevPosition;
            }
            if (isSwitchDevice) {
                switchDevice(position);
            } else {
                switchItem(position);
            }
        }
    }

    private void sortDeviceList() {
        // The highlighted item is captured before the reload so that its row can be found again by
        // device id once the new order is in place.
        ListItem curDevice = null;
        if (mItems != null && mItems.size() > 0) {
            curDevice = mItems.get(mCurDevPosition);
        }
        if (mItems != null) {
            mItems.clear();
            List<Device> devices = DeviceModule.instance().getAllDevice(1, getActivity());
            mItems = ListItem.getItems(devices);
        }
        if (mItems.size() == 0) {
            mDeviceListView.setHeaderDividersEnabled(false);
        } else {
            mDeviceListView.setHeaderDividersEnabled(true);
        }
        // The highlight is moved only when all three buttons are enabled, the state switchItem
        // leaves them in. While the add or card pane is open, all rows stay unhighlighted.
        if (mAddDeviceBtn.isEnabled() && mImportDeviceBtn.isEnabled() && mExportDeviceBtn.isEnabled()) {
            if (mItems.size() != 0) {
                Iterator<ListItem> iterator = mItems.iterator();
                while (iterator.hasNext()) {
                    ListItem item = iterator.next();
                    item.enable = true;
                    // Matching by id rather than by index keeps the same device highlighted after
                    // reordering. For example, a device at index 0 sorted by name may move to
                    // index 3, and mCurDevPosition follows it.
                    if (item.device.getId() == curDevice.device.getId()) {
                        item.enable = false;
                        mCurDevPosition = mItems.indexOf(item);
                    }
                }
            }
        }
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
        mDeviceListView.setSelection(mCurDevPosition);
    }

    private void updateDevice() {
        if (mItems != null && mMyAdapter != null) {
            ListItem curItem = mItems.get(mCurDevPosition);
            if (curItem != null) {
                // Only the current row's Device is replaced, with a fresh copy looked up by the
                // same id, so the name and icon shown in the list reflect the edit without a full
                // reload.
                Device device = DeviceManager.instance().getDeviceByID(curItem.device.getId());
                curItem.device = device;
                mMyAdapter.notifyDataSetChanged();
                mDeviceListView.setSelection(mCurDevPosition);
            }
        }
    }

    private void addDevice() {
        // The buttons are re-enabled and the list is reloaded, then DeviceManager's last device
        // becomes the highlighted row and mCurDevPosition.
        enableViews(true, mAddDeviceBtn, mImportDeviceBtn, mExportDeviceBtn);
        if (mItems != null) {
            mItems.clear();
            List<Device> devices = DeviceModule.instance().getAllDevice(1, getActivity());
            mItems = ListItem.getItems(devices);
        }
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            Device lastDevice = DeviceManager.instance().getLastDevice();
            ListItem newItem = null;
            Iterator<ListItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                ListItem item = iterator.next();
                item.enable = true;
                if (item.device.getId() == lastDevice.getId()) {
                    newItem = item;
                    mCurDevPosition = mItems.indexOf(item);
                }
            }
            newItem.enable = false;
            if (mMyAdapter != null) {
                mMyAdapter.notifyDataSetChanged();
            }
            mDeviceListView.setSelection(mCurDevPosition);
        }
    }

    private void deleteDevice(int position) {
        if (mDeviceManager != null) {
            // The position here is a direct mItems index, unlike the list callbacks, which
            // subtract one first.
            Device device = (Device) mMyAdapter.getItem(position);
            mDeviceManager.deleteDevice(device, position);
        }
    }

    /**
     * Called after a deletion with the deleted row's old index. The list is reloaded first so that
     * getNextDevice works on the shortened list.
     */
    private void showNextDevice(int position) {
        if (mItems != null) {
            mItems.clear();
            List<Device> devices = DeviceModule.instance().getAllDevice(1, getActivity());
            mItems = ListItem.getItems(devices);
        }
        if (mItems.size() == 0) {
            mDeviceListView.setHeaderDividersEnabled(false);
        } else {
            mDeviceListView.setHeaderDividersEnabled(true);
        }
        if (mMyAdapter != null) {
            mMyAdapter.notifyDataSetChanged();
        }
        ListItem nextItem = getNextDevice(position);
        if (nextItem == null) {
            goToEmptyFragment();
        } else {
            Fragment fragment = new DoorDeviceSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("deviceId", nextItem.device.getId());
            fragment.setArguments(bundle);
            switchDevice(mItems.indexOf(nextItem));
        }
    }

    /**
     * Picks the row to show after removing the one at position, relative to mCurDevPosition. If
     * the current row was deleted, the same index is used, or the last row when the current row
     * was last: with 3 rows and current 2 deleted, size 2 gives index 1. Deleting a row after the
     * current one keeps the current index. Deleting a row before it shifts the current row down,
     * so mCurDevPosition is decremented, for example 2 to 1.
     */
    private ListItem getNextDevice(int position) {
        ListItem item = null;
        if (mItems != null && mItems.size() != 0) {
            if (position == mCurDevPosition) {
                if (mItems.size() > position) {
                    item = mItems.get(position);
                } else {
                    item = mItems.get(mItems.size() - 1);
                }
            } else if (position > mCurDevPosition) {
                item = mItems.get(mCurDevPosition);
            } else if (position < mCurDevPosition) {
                mCurDevPosition -= 1;
                item = mItems.get(mCurDevPosition);
            }
        } else {
            // With no rows left, the position becomes -1 and null is returned, which
            // showNextDevice turns into the empty pane.
            mCurDevPosition = -1;
        }
        return item;
    }

    private void setCloudAccount(boolean isLogin) {
        // When logged in, the import row turns into an account row showing the stored name with
        // the settings arrow. When logged out, the row and its divider are hidden. Both branches
        // also set mIsLogin, which onRefreshCloudList checks.
        if (isLogin) {
            String accountStr = mPreferences.getString("ddnsName", "");
            mImportDeviceImageView.setBackgroundResource(R.drawable.devicemanager_username);
            mImportDeViewText.setText(accountStr);
            mAccountSettingBtn.setVisibility(View.VISIBLE);
            mIsLogin = true;
            mImportDeviceBtn.setVisibility(View.VISIBLE);
            mImportDeviceLine.setVisibility(View.VISIBLE);
        } else {
            mImportDeviceImageView.setBackgroundResource(R.drawable.devicemanager_importdev);
            mImportDeViewText.setText(getString(R.string.dev_import_cloud_dev));
            mAccountSettingBtn.setVisibility(View.GONE);
            mIsLogin = false;
            mImportDeviceBtn.setVisibility(View.GONE);
            mImportDeviceLine.setVisibility(View.GONE);
        }
    }

    private void onAddDevClick(View view) {
        // Disables only the add button, so it can't be pressed again while its pane is open, and
        // re-enables the other two. clearDevice removes the row highlight because no device is
        // being edited.
        enableViews(false, mAddDeviceBtn);
        enableViews(true, mImportDeviceBtn, mExportDeviceBtn);
        clearDevice();
        Fragment fragment = new DoorDeviceTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titleTheme", 0);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    private void onCreatDeviceCardClick(View view) {
        // Mirrors onAddDevClick for the export button: the export button is disabled and add and
        // import are re-enabled.
        enableViews(false, mExportDeviceBtn);
        enableViews(true, mAddDeviceBtn, mImportDeviceBtn);
        clearDevice();
        Fragment fragment = new DoorDeviceCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titleTheme", 0);
        fragment.setArguments(bundle);
        switchContent(fragment);
    }

    private void onSettingClick(View view) {
        setSettingWindowUI(mAccountType);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int winHeight = getResources().getDimensionPixelOffset(R.dimen.popup_cloud_account_setting_height);
        // The popup opens 5 pixels to the right of the anchor and is vertically centred on it. For
        // a view with top 300 and height 60 and a popup height of 200, y = 300 - (200 - 60) / 2 =
        // 230, so the popup spans 230 to 430 around the view's middle at 330.
        int x = view.getRight() + 5;
        int y = location[1] - (winHeight - view.getHeight()) / 2;
        mAccountSettingWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x, y);
        MainActivity.getInstance().showPopBg();
    }

    private void onPsdSettingClick() {
        if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
            mAccountSettingWindow.dismiss();
        }
        // The default portal is used for every account type other than 1, which switches to the
        // second portal constant.
        String rul = DH_MODIFYPSD;
        switch (mAccountType) {
        case 1:
            rul = QUICK_MODIFYPSD;
            break;
        case 2:
            rul = DH_MODIFYPSD;
            break;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(rul);
        intent.setData(uri);
        startActivity(intent);
    }

    private void onLogoutClick() {
        // Logout clears only the stored password and the auto-login flag, and keeps "ddnsName".
        // commit writes them at once. mIsLogin then becomes false through setCloudAccount, so
        // later pull-to-refresh no longer queries the cloud.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("ddnsPassword", "");
        editor.putBoolean("ddnsAutoLogin", false);
        editor.commit();
        setCloudAccount(false);
        if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
            mAccountSettingWindow.dismiss();
        }
    }

    private void onRefreshCloudList() {
        // The query uses the account fields held in memory. Without a login, the refresh spinner
        // is stopped at once so it doesn't keep spinning with no result to wait for.
        if (mIsLogin) {
            DeviceModule.instance().queryCloudDevices(getActivity(),mAccount, mPassword,mAccountType, mIsLogin, this);
        } else {
            showToast(R.string.ddns_dev_refresh);
            mDeviceListView.onRefreshComplete();
        }
    }

    private void onSortClick(ImageView v) {
        // The stored preference and the icon are flipped to the opposite of the current selected
        // state before the list is re-read in the new order.
        boolean sort = v.isSelected();
        SharedPreferUtility.setSortEnable(getActivity(), !sort);
        v.setSelected(!sort);
        if (!sort) {
            v.setImageResource(R.drawable.device_body_time_n);
        } else {
            v.setImageResource(R.drawable.device_body_name_n);
        }
        sortDeviceList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click goes through the fast-double-click check on its view id, so a rapid repeat
        // of the same control is ignored.
        if (!UIUtility.isFastDoubleClick(id)) {
            switch (id) {
            case R.id.device_arrow:
                if ("sort".equals(v.getTag())) {
                    onSortClick((ImageView)v);
                }
                break;
            case R.id.devicemanager_qrcode_btn:
                // The current right pane and any open spinner are cleared before the add or card
                // pane is opened.
                cleanFragment();
                onCreatDeviceCardClick(v);
                break;
            case R.id.devicemanager_adddevice_btn:
                cleanFragment();
                onAddDevClick(v);
                break;
            case R.id.devicemanager_modifypassword_btn:
                onPsdSettingClick();
                break;
            case R.id.devicemanager_logout_btn:
                onLogoutClick();
                break;
            }
        }
    }

    private void cleanFragment() {
        // An open spinner is sent back first, then the right pane's fragment is removed and one
        // back-stack entry is popped.
        if (CommonSpinnerFragment.instance != null) {
            CommonSpinnerFragment.instance.goBack();
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
        fragmentTransaction.remove(oldFragment);
        fragmentTransaction.commitAllowingStateLoss();
        getChildFragmentManager().popBackStack();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (mDeviceManager != null) {
            // Same one-higher offset as item clicks. Returning true consumes the long press so it
            // isn't also handled as a click.
            int nPosition = position - 1;
            deleteDevice(nPosition);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        onRefreshCloudList();
    }

    @Override
    public void handleMessege(Message msg) {
        // Events from other fragments arrive here, and the bundle travels with them for the login
        // and spinner cases.
        int eventId = msg.what;
        Bundle bundle = msg.getData();
        switch (eventId) {
        case AppDefine.EventId.EVENT_LOGIN_CLOUD_ACCOUNT:
            setCloudAccount(true);
            if (bundle != null) {
                // The login bundle replaces the in-memory credentials that onRefreshCloudList
                // sends with the cloud query.
                mAccount = bundle.getString("cloudAccount");
                mAccountType = bundle.getInt("cloudAccountType");
                mPassword = bundle.getString("cloudPas");
            }
            break;
        case AppDefine.EventId.EVENT_TEST_ADD_DEVICE:
            addDevice();
            break;
        case AppDefine.EventId.EVENT_DELETE_DEVICE:
            deleteDevice(mCurDevPosition);
            break;
        case AppDefine.EventId.EVENT_DEVICE_CANCEL:
            // A cancel re-shows the settings pane for the device that was current before.
            switchDevice(mCurDevPosition);
            break;
        case AppDefine.EventId.EVENT_UPDATE_DEVICE:
            updateDevice();
            break;
        case AppDefine.EventId.EVENT_REFRESH_DEVICELIST:
            refreshDeviceList(true);
            break;
        case AppDefine.EventId.EVENT_ENCODETYPE_SPINNER:
        case AppDefine.EventId.EVENT_RESOLUTION_SPINNER:
        case AppDefine.EventId.EVENT_FRAMERATE_SPINNER:
        case AppDefine.EventId.EVENT_BITRATETYPE_SPINNER:
        case AppDefine.EventId.EVENT_QUALITY_SPINNER:
        case AppDefine.EventId.EVENT_DEVICETYPE_SPINNER:
        case AppDefine.EventId.EVENT_LIVE_STREAM_SPINNER:
        case AppDefine.EventId.EVENT_PLAYBACK_STREAM_SPINNER:
        case AppDefine.EventId.EVENT_ACCOUNTTYPE_SPINNER:
        case Define.EventId.LOGIC_SMART_STEP_ONE:
        case Define.EventId.LOGIC_SMART_STEP_TWO:
        case Define.EventId.LOGIC_SMART_STEP_THREE:
            // Spinner and smart-config step events are handled by the current right-hand fragment.
            // A new Message carrying the same what and bundle is passed to its handleMessege.
            BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.right_fragment);
            Message message = new Message();
            message.what = eventId;
            message.setData(bundle);
            baseFragment.handleMessege(message);
            break;
        case Define.EventId.LOGIC_ADD_SMARTCONFIG:
            // A finished smart-config add moves only the highlight, so the pane that is open stays
            // in place.
            refreshDeviceList(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onQueryCloudDevicesResult(int result, List<Device> devices) {
        // The result is posted to mHandler, so the list and toasts are updated in handleMessage on
        // the handler's thread instead of inside this callback. It is skipped when the fragment is
        // not visible.
        if (isVisible()) {
            Message msg = new Message();
            msg.obj = devices.size() > 0 ? true : false;
            msg.what = QUERY_CLOUD_DEVICES;
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The adapter reads the outer mItems field on every call, so the refresh helpers can swap in a
     * new list and only need notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position).device;
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so the list gets no stable row ids from this adapter.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled. A new row is inflated and its child views cached in a
            // ViewHolder tag only when convertView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.rootView = convertView.findViewById(R.id.device_item_layout);
                holder.title = (TextView)convertView.findViewById(R.id.device_item_desc);
                holder.icon = (ImageView)convertView.findViewById(R.id.device_icon);
                holder.arrow = (ImageView)convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Device device = mItems.get(position).device;
            holder.title.setText(device.getDeviceName());
            holder.arrow.setVisibility(View.GONE);
            // A device without a user name gets the error icon, and every other device gets the
            // normal icon.
            if (device.getUserName() == null) {
                holder.icon.setBackgroundResource(R.drawable.devicemanager_device_error);
            } else {
                holder.icon.setBackgroundResource(R.drawable.devicemanager_device);
            }
            // A highlighted row is drawn disabled on its root, title and icon, which is how the
            // selected device is shown.
            boolean enable = mItems.get(position).enable;
            holder.title.setEnabled(enable);
            holder.icon.setEnabled(enable);
            holder.rootView.setEnabled(enable);
            return convertView;
        }

        class ViewHolder {
            View rootView;
            TextView title;
            ImageView icon;
            ImageView arrow;
        }
    }

    /**
     * Pairs a Device with the enable flag that the adapter and the switch helpers use to mark the
     * one highlighted row.
     */
    static class ListItem {
        public boolean enable = false;
        public Device device;

        public ListItem(boolean enable, Device device) {
            this.enable = enable;
            this.device = device;
        }

        /**
         * Wraps each device in an enabled item in the same order. An empty device list gives an
         * empty item list.
         */
        public static  List<ListItem> getItems(List<Device> devices) {
            List<ListItem> items = new ArrayList<ListItem>();
            Iterator<Device> iterator = devices.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                ListItem item = new ListItem(true, device);
                items.add(item);
            }
            return items;
        }
    }

    /**
     *Capture Activity
     */
    public void goCaptureActivity(boolean isWifi, Bundle args) {
        // The caller's arguments are copied first, so the flags set afterwards override any keys
        // of the same name. The result comes back to onActivityResult with request code 100.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        bundle.putBoolean("fromDoor", true);
        bundle.putBoolean("fromInit", true);
        bundle.putBoolean("isWifi", isWifi);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }
}

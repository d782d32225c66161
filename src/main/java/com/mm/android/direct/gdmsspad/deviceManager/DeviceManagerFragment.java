/*
 * Runs the tablet device-management screen: a pull-to-refresh list of stored devices on the left,
 * and a child fragment in right_fragment on the right that shows the selected device's settings,
 * the add flow, a device card, the cloud import page or an empty page. mItems mirrors
 * DeviceModule's device list and gives each row an enable flag. A disabled row marks the selection
 * at mCurDevPosition. Most list changes reload mItems and then call switchItem or switchDevice,
 * which keeps the flag, the index and the right pane in step. Cloud query results are posted to
 * mHandler before the UI is touched, and events from other fragments arrive through handleMessege,
 * which handles them here or forwards them to the right pane.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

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

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.init.InitEditFragment;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.device.QueryCloudDevicesTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.widget.dialog.MyAlertDialog;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.Define;
import com.mm.logic.utility.SharedPreferUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceManagerFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshListView.OnRefreshListener,
		QueryCloudDevicesTask.OnQueryCloudDevicesResultListener {

	private View mAddDeviceBtn;
	private View mImportDeviceBtn;
	private View mImportDeviceLine;
	private View mExportDeviceBtn;

	/**
	 * Rows bound by MyAdapter. Each reload clears the old list and assigns a new one, so the
	 * adapter reads this field afresh on every call.
	 */
	private List<ListItem> mItems;
	private PullToRefreshListView mDeviceListView;
	/**
	 * Index in mItems of the selected device. goToEmptyFragment sets it to -1 when no device page
	 * is shown.
	 */
	private int mCurDevPosition;
	private MyAdapter mMyAdapter;
	private SharedPreferences mPreferences;
	private PopupWindow mAccountSettingWindow;
	/**
	 * Built in initDate around mHandler. deleteDevice passes it the device together with its row
	 * position.
	 */
	private LocalDeviceManager mDeviceManager;

	private static final String DH_MODIFYPSD = "http://www.vendor-one.example";

	private static final String QUICK_MODIFYPSD = "http://www.vendor-two.example";

	private ImageView mAccountSettingBtn;

	private TextView mImportDeViewText;

	private ImageView mImportDeviceImageView;

	private View mRootView;

	/**
	 * Starts from the stored "ddnsAutoLogin" flag; setCloudAccount and the successful query path
	 * keep it current.
	 */
	private boolean mIsLogin = false;

	/**
	 * Read from "ddnsType". Types 0 and 4 hide the modify-password entry, and type 1 selects
	 * QUICK_MODIFYPSD in onPsdSettingClick.
	 */
	private int mAccountType;

	private String mAccount;

	private String mPassword;

	private ImageView mAddDevImageView;

	private ImageView mExportDeviceImageView;

	private TextView mAddDeVTextView;

	private TextView mExportDeviceTextView;

	/**
	 * The what code that onQueryCloudDevicesResult uses for query outcomes.
	 */
	private static final int QUERY_CLOUD_DEVICES = 101;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message is dropped while the fragment is not visible, so late results never
			// touch views of a screen the user has left.
			if (!isVisible()) {
				return;
			}
			switch (msg.what) {
			// arg1 is read as a list position and handed to showNextDevice, which reloads the list
			// and picks the row to show.
			case 38:
				int position = msg.arg1;
				showNextDevice(position);
				break;
			case QUERY_CLOUD_DEVICES:
				// The refresh spinner is stopped before any outcome is examined, so it also stops
				// on failures.
				mDeviceListView.onRefreshComplete();

				int result = msg.arg1;
				// Any nonzero result ends here without changing login state. -1 shows the timeout
				// toast, 1 shows the empty-device toast, 2 opens the password dialog, and other
				// codes are silent.
				if (result != 0) {
					int resId = -1;
					switch (result) {
					case -1:
						resId = R.string.common_msg_request_timeout;
						showToast(resId);
						break;
					case 1:
						resId = R.string.ddns_empty_dev;
						showToast(resId);
						break;
					case 2:
						showPsdErrorDialog();
						break;
					default:
						break;
					}
					return;
				}
				mIsLogin = true;
				setCloudAccount(mIsLogin);
				// msg.obj holds whether the query returned at least one device. The local list is
				// reloaded, with the remembered device reselected, only in that case.
				boolean isRefresh = (Boolean)msg.obj;
				if (isRefresh) {
					refreshDeviceList(true);
				}
				showToast(R.string.ddns_dev_refresh);
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(
				R.layout.device_manager_fragment_layout, container, false);

		// initDate must run first, because initViewElement binds mMyAdapter and reads mItems,
		// mPreferences and mIsLogin.
		initDate();
		initViewElement(mRootView);

		// The right pane starts on the empty page when there are no devices, and otherwise on row
		// 0's settings.
		if (mItems.size() == 0) {
			goToEmptyFragment();
		} else {
			goToFirstDevSettingFragment();
		}
		return mRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from goCaptureActivity. Its extras go unchanged to InitEditFragment in
		// the right pane.
		if (requestCode == 100
				&& resultCode == Activity.RESULT_OK) {
			Fragment devSetting = new InitEditFragment();
			devSetting.setArguments(data.getExtras());
			switchContent(devSetting);
		}

		switch (resultCode) {
		case AppDefine.IntentDefine.IntentCode.OPEN_SACN_RESULT_SUCCESS_CODE: {// 扫描二维码
			// A scan started for DeviceEditFragment only fills in that fragment's serial number
			// from the "request" extra and returns. It is not parsed as a device.
			if (requestCode == AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE) {
				Fragment fragment = getChildFragmentManager()
						.findFragmentById(R.id.right_fragment);
				if (fragment != null && fragment instanceof DeviceEditFragment) {
					String sn = data.getStringExtra("request");
					((DeviceEditFragment) fragment).setSN(sn);
				}
				return;
			}
			String scanResult = data.getExtras().getString("request");
			LogHelper.i("info", "scanResult 2 =" + scanResult, null);
			List<Integer> result = DeviceModule.instance().parseQRResult(
					scanResult, 0);
			// An empty parse result changes nothing. A nonempty one shows a toast when it contains
			// -11 or -12, and in every case reloads the list and switches to the remembered
			// device.
			if (!result.isEmpty()) {
				if (result.contains(-11)) {
					showToast(R.string.capture_module_error);
				} else if (result.contains(-12)) {
					showToast("Scan failed!");
				}
				refreshDeviceList(true);
			}
			break;
		}
		case AppDefine.IntentDefine.IntentCode.MDY_ALARMOUT_RESULT_CODE: {
			// The alarm-out rename event is passed on to whatever fragment sits in the right pane,
			// if there is one.
			BaseFragment fragment = (BaseFragment) getChildFragmentManager()
					.findFragmentById(R.id.right_fragment);
			if (fragment != null) {
				Message message = new Message();
				message.what = AppDefine.EventId.EVENT_MODIFY_ALARMOUT_NAME;
				fragment.handleMessege(message);
			}
			break;
		}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 屏幕切换时，dismiss 弹框
		if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
			mAccountSettingWindow.dismiss();
		}
	}

	private void initDate() {
		// The manager shares mHandler, so anything it posts passes the same visibility check.
		mDeviceManager = new LocalDeviceManager(getActivity(), mHandler);
		List<Device> devices = DeviceModule.instance().getAllDevice(0,
				getActivity());
		// ListItem.getItems marks every row enabled, so no row looks selected until switchItem
		// runs.
		mItems = ListItem.getItems(devices);
		mMyAdapter = new MyAdapter(getActivity());

		mPreferences = getActivity().getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		// The credentials are read once here. A later cloud login replaces them through
		// handleMessege.
		mAccount = mPreferences.getString("ddnsName", "");
		mPassword = mPreferences.getString("ddnsPassword", "");
		mAccountType = mPreferences.getInt("ddnsType", 0);
		mIsLogin = mPreferences.getBoolean("ddnsAutoLogin", false);
	}

	private void initViewElement(View view) {
		initTitle();
		mAddDeviceBtn = view.findViewById(R.id.devicemanager_adddevice_btn);
		// The add, export, import and sort rows reuse one item layout, so each is configured
		// through the shared ids device_item_desc, device_icon and device_arrow.
		mAddDeVTextView = (TextView) mAddDeviceBtn
				.findViewById(R.id.device_item_desc);
		mAddDevImageView = (ImageView) mAddDeviceBtn
				.findViewById(R.id.device_icon);
		ImageView arrowImageView = (ImageView) mAddDeviceBtn
				.findViewById(R.id.device_arrow);

		mExportDeviceBtn = view.findViewById(R.id.devicemanager_qrcode_btn);
		mExportDeviceTextView = (TextView) mExportDeviceBtn
				.findViewById(R.id.device_item_desc);
		mExportDeviceImageView = (ImageView) mExportDeviceBtn
				.findViewById(R.id.device_icon);
		mExportDeviceBtn.findViewById(R.id.device_arrow).setVisibility(View.GONE);

		mImportDeviceBtn = view.findViewById(R.id.devicemanager_inportdevice_btn);
		mImportDeviceLine = view.findViewById(R.id.devicemanager_inportdevice_line);
		mImportDeViewText = (TextView) mImportDeviceBtn
				.findViewById(R.id.device_item_desc);
		mImportDeviceImageView = (ImageView) mImportDeviceBtn
				.findViewById(R.id.device_icon);
		// The import row's arrow serves as the account-settings button. onClick uses its
		// visibility to choose between the popup and the import page.
		mAccountSettingBtn = (ImageView) mImportDeviceBtn
				.findViewById(R.id.device_arrow);
		mDeviceListView = (PullToRefreshListView) view
				.findViewById(R.id.devicemanager_listview);
		mAddDeVTextView.setText(R.string.dev_add_device);
		mAddDevImageView
				.setBackgroundResource(R.drawable.cameralist_addcamera);
		arrowImageView.setVisibility(View.GONE);

		mExportDeviceTextView.setText(R.string.dev_create_device_card);
		mExportDeviceImageView
				.setBackgroundResource(R.drawable.devicemanager_createdev_card);

		mAccountSettingBtn.setImageResource(R.drawable.device_body_logout);

		mAccountSettingBtn.setVisibility(View.GONE);

		View sortView = view.findViewById(R.id.devicemanager_sort_btn);
		ImageView imageView = (ImageView) sortView
				.findViewById(R.id.device_icon);
		imageView.setBackgroundResource(R.drawable.device_body_list_n);
		ImageView arraw = (ImageView) sortView.findViewById(R.id.device_arrow);
		// The tag tells this arrow apart in onClick, since every row's arrow has the id
		// device_arrow.
		arraw.setTag("sort");
		arraw.setOnClickListener(this);
		// The selected state mirrors the stored sort preference: the time icon when it is on, the
		// name icon when it is off.
		boolean sort = SharedPreferUtility.enableSort(getActivity());
		arraw.setSelected(sort);
		if(sort) {
			arraw.setImageResource(R.drawable.device_body_time_n);
		}else {
			arraw.setImageResource(R.drawable.device_body_name_n);
		}

		initSettingWindow();
		setCloudAccount(mIsLogin);

		mAddDeviceBtn.setOnClickListener(this);
		mExportDeviceBtn.setOnClickListener(this);
		mImportDeviceBtn.setOnClickListener(this);

		mDeviceListView.setAdapter(mMyAdapter);
		mDeviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {

						// Taps repeated too quickly on the same view id are ignored.
						if (UIUtility.isFastDoubleClick(view.getId())) {
							return;
						}

						cleanFragment();
						// The pull-to-refresh header takes list position 0, so device rows start
						// at 1. For example, tapping the first device reports 1, which becomes row
						// 0.
						int nPosition = position - 1;

						Device device = mItems.get(nPosition).device;
						Fragment fragment = new DeviceSettingFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("deviceId",
								device.getId());

						fragment.setArguments(bundle);

						// switchDevice disables this row, re-enables the others and replaces the
						// right pane with this device's settings.
						switchDevice(nPosition);

						mItems.get(nPosition).enable = false;
						mMyAdapter.notifyDataSetChanged();
					}
				});
		mDeviceListView.setOnItemLongClickListener(this);
		mDeviceListView.setonRefreshListener(this);

		// Header dividers are drawn only when device rows follow the header.
		if (mItems.size() > 0) {
			mDeviceListView.setHeaderDividersEnabled(true);
		} else {
			mDeviceListView.setHeaderDividersEnabled(false);
		}

		View rightFragment = view.findViewById(R.id.right_fragment);
		if (rightFragment != null && getActivity() != null) {

			// The post runs after layout, so the right pane has its measured width and height when
			// they are handed to MainActivity.
			rightFragment.post(new Runnable() {

				@Override
				public void run() {
					int w = rightFragment.getWidth();
					int h = rightFragment.getHeight();
					((MainActivity) getActivity()).setRightHeight(h);
					((MainActivity) getActivity()).setRightWidth(w);
				}
			});
		}
	}

	private void initTitle() {

		// The title bar belongs to the host activity's layout, not to this fragment's view.
		View rootView = getActivity().findViewById(R.id.title_layout);
		ImageView leftBtn = (ImageView) rootView.findViewById(R.id.title_right);
		leftBtn.setVisibility(View.INVISIBLE);

		ImageView leftBtnEx = (ImageView) rootView
				.findViewById(R.id.title_right_ex);
		leftBtnEx.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) rootView
				.findViewById(R.id.title_center);
		textView.setText(R.string.fun_dev_manage);
	}

	private void initSettingWindow() {
		int w = getResources().getDimensionPixelOffset(
				R.dimen.popup_cloud_account_setting_width);

		int h = getResources().getDimensionPixelOffset(
				R.dimen.popup_cloud_account_setting_height);

		View popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.device_manager_import_setting_layout, null);
		mAccountSettingWindow = new PopupWindow(popupView, w, h);

		mAccountSettingWindow.setOutsideTouchable(true);
		// With a background drawable set and outside touch enabled, a touch outside the popup
		// dismisses it.
		mAccountSettingWindow.setBackgroundDrawable(new BitmapDrawable());
		mAccountSettingWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Every dismissal, whatever its cause, hides the dim background that
						// onSettingClick shows.
						MainActivity.getInstance().hindPopBg();
					}
				});

		View modifyPassWordBtn = popupView
				.findViewById(R.id.devicemanager_modifypassword_btn);
		View logOutBtn = popupView.findViewById(R.id.devicemanager_logout_btn);
		modifyPassWordBtn.setOnClickListener(this);
		logOutBtn.setOnClickListener(this);
	}

	private void setSettingWindowUI(int accountType) {
		if (mAccountSettingWindow == null) {
			initSettingWindow();
		}

		View modifyPassWordBtn = mAccountSettingWindow.getContentView()
				.findViewById(R.id.devicemanager_modifypassword_btn);

		// Types 0 and 4 hide the modify-password entry; every other type shows it.
		switch (accountType) {
		case 0:
		case 4:
			modifyPassWordBtn.setVisibility(View.GONE);
			break;
		default:
			modifyPassWordBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 第一个设备的设置界面
	 */
	private void goToFirstDevSettingFragment() {
		// Row 0 is selected through switchDevice, which also builds the right pane.
		if (mItems.size() != 0) {
			Device device = mItems.get(0).device;
			Fragment fragment = new DeviceSettingFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", device.getId());
			fragment.setArguments(bundle);
			switchDevice(0);
		}
	}

	/**
	 * 空界面
	 */
	private void goToEmptyFragment() {
		// -1 records that no device is selected, and all four buttons become usable again.
		mCurDevPosition = -1;

		enableViews(true, mAccountSettingBtn, mAddDeviceBtn, mImportDeviceBtn, mExportDeviceBtn);
		Fragment fragment = new DeviceEmptyFragment();
		switchContent(fragment);
	}

	private void showPsdErrorDialog() {
		showConfirmAndCancelDialog(getActivity(),
				R.string.common_msg_pwd_modify_login_error,
				new MyAlertDialog.OnClickListener() {
			
			@Override
			public void onClick(MyAlertDialog myAlertDialog, int id) {
				// Confirming logs out and then opens the import page, so the user can sign in
				// again.
				onLogoutClick();
				onImportDevClick(mImportDeviceBtn);
			}
		});

	}

	private void clearDevice() {
		if (mItems == null || mItems.size() == 0) {
			return;
		}

		// Every row is re-enabled so none looks selected while a non-device page is shown.
		// mCurDevPosition is left alone, so EVENT_DEVICE_CANCEL can return to it.
		Iterator<ListItem> iterator = mItems.iterator();
		while (iterator.hasNext()) {
			ListItem listItem = iterator.next();
			listItem.enable = true;
		}

		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
	}

	private void enableViews(boolean enable, View... views) {
		for(View view : views) {
			view.setEnabled(enable);
		}
	}
	
	/**
	 * 选中设备设置界面
	 * 
	 * @param position
	 */
	private void switchDevice(int position) {
		// switchItem updates flags and the index before the fragment is built from
		// mItems.get(position), which needs a position in range.
		switchItem(position);
		Device device = mItems.get(position).device;
		Fragment fragment = new DeviceSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", device.getId());
		fragment.setArguments(bundle);

		switchContent(fragment);
	}

	
	private void switchItem(int position) {
		// An empty list goes to the empty page. A position outside 0..size-1 does nothing. A valid
		// position re-enables the three action buttons, disables only that row, stores the index
		// and scrolls to it.
		if (mItems.size() == 0) {
			goToEmptyFragment();
		} else if (position < mItems.size() && position >= 0) {
			enableViews(true, mAddDeviceBtn, mImportDeviceBtn, mExportDeviceBtn);
			
			Iterator<ListItem> iterator = mItems.iterator();
			while (iterator.hasNext()) {
				ListItem listItem = iterator.next();
				listItem.enable = true;
			}
			mItems.get(position).enable = false;
			if (mMyAdapter != null) {
				mMyAdapter.notifyDataSetChanged();
			}
			mCurDevPosition = position;
			mDeviceListView.setSelection(mCurDevPosition);
		}
	}
	
	private void switchContent(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace((R.id.right_fragment), fragment);
		// Allowing state loss lets the pane be replaced from onActivityResult or handler callbacks
		// after the state has been saved.
		fragmentTransaction.commitAllowingStateLoss() ;
	}

	private void refreshDeviceList(boolean isSwitchDevice) {
		if (mItems != null) {
			// The list is rebuilt from DeviceModule, so the rows match the stored devices.
			mItems.clear();
			mItems = ListItem.getItems(DeviceModule.instance().getAllDevice(0,
					getActivity()));
		}
		
		if(mItems != null && mItems.size() == 0) {
			mDeviceListView.setHeaderDividersEnabled(false);
		}else {
			mDeviceListView.setHeaderDividersEnabled(true);
		}
		
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
		if (mItems != null && mItems.size() > 0) {
			int position = 0;

			// The device from getLastDevice decides the row. If it has a last device whose id is
			// not listed, the row stays 0. With no last device, the previous mCurDevPosition is
			// reused. For example, a last device whose id matches the third row gives position 2.
			Device lastDevice = DeviceManager.instance().getLastDevice();
			if (lastDevice != null) {
				Iterator<ListItem> iterator = mItems.iterator();
				while (iterator.hasNext()) {
					ListItem listItem = iterator.next();
					if (listItem.device.getId() == lastDevice.getId()) {
						position = mItems.indexOf(listItem);
						break;
					}
				}
			} else {
				position = mCurDevPosition;
			}
			// true rebuilds the right pane for that row; false only moves the highlight.
			if (isSwitchDevice) {
				switchDevice(position);
			}else {
				switchItem(position);
			}
		}
	}

	private void sortDeviceList() {
		ListItem item = null;
		if (mItems != null && mItems.size() > 0) {
			// The selected row is captured before the reload so the same device can be found again
			// after the order changes.
			item = mItems.get(mCurDevPosition);
		}

		if (mItems != null) {
			mItems.clear();
			mItems = ListItem.getItems(DeviceModule.instance().getAllDevice(0,
					getActivity()));
		}

		if(mItems.size() == 0) {
			mDeviceListView.setHeaderDividersEnabled(false);
		}else {
			mDeviceListView.setHeaderDividersEnabled(true);
		}
		
		// A device is reselected only while the add, import and export buttons are all enabled,
		// that is, while a device page is shown. For example, if the selected device moves from
		// row 0 to row 3, mCurDevPosition becomes 3.
		if (mAddDeviceBtn.isEnabled() && mImportDeviceBtn.isEnabled()
				&& mExportDeviceBtn.isEnabled() && mItems.size() != 0) {
			Iterator<ListItem> iterator = mItems.iterator();
			while (iterator.hasNext()) {
				ListItem listItem = iterator.next();
				listItem.enable = true;
				if (listItem.device.getId() == item.device.getId()) {
					listItem.enable = false;
					mCurDevPosition = mItems.indexOf(listItem);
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
			// The selected device is re-read by id so its row shows the updated data without a
			// full reload.
			ListItem mListItem = mItems.get(mCurDevPosition);
			if (mListItem != null) {
				Device device = DeviceManager.instance().getDeviceByID(
						mListItem.device.getId());
				mListItem.device = device;
				mMyAdapter.notifyDataSetChanged();
				mDeviceListView.setSelection(mCurDevPosition);
			}
		}
	}

	private void addDevice() {
		// The three action buttons are enabled again because the add flow has finished.
		enableViews(true, mAddDeviceBtn, mImportDeviceBtn, mExportDeviceBtn);
		if (mItems != null) {
			mItems.clear();
			mItems = ListItem.getItems(DeviceModule.instance().getAllDevice(0,
					getActivity()));
		}
		
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}
		if (mItems != null && mItems.size() > 0) {
			// The row whose id matches getLastDevice becomes the only disabled row and the stored
			// index. The right pane is not replaced here.
			Device lastDevice = DeviceManager.instance().getLastDevice();
			ListItem item = null;
			Iterator<ListItem> iterator = mItems.iterator();
			while (iterator.hasNext()) {
				ListItem listItem = iterator.next();
				listItem.enable = true;
				if (listItem.device.getId() == lastDevice.getId()) {
					item = listItem;
					mCurDevPosition = mItems.indexOf(listItem);
				}
			}
			item.enable = false;
			if (mMyAdapter != null) {
				mMyAdapter.notifyDataSetChanged();
			}
			mDeviceListView.setSelection(mCurDevPosition);
		}
	}

	/**
	 * 刪除设备
	 * 
	 * @param position
	 */
	private void deleteDevice(int position) {
		if (mDeviceManager != null) {
			// getItem returns the row's Device. The actual deletion, and its row position, are
			// handed to LocalDeviceManager.
			Device device = (Device) mMyAdapter.getItem(position);
			mDeviceManager.deleteDevice(device, position);
		}
	}

	private void showNextDevice(int position) {
		if (mItems != null) {
			// The list is reloaded before getNextDevice reads it, so positions refer to the list
			// as it is after the change.
			mItems.clear();
			mItems = ListItem.getItems(DeviceModule.instance().getAllDevice(0,
					getActivity()));
		}
		
		if(mItems.size() == 0) {
			mDeviceListView.setHeaderDividersEnabled(false);
		}else {
			mDeviceListView.setHeaderDividersEnabled(true);
		}
		if (mMyAdapter != null) {
			mMyAdapter.notifyDataSetChanged();
		}

		ListItem nextDevice = getNextDevice(position);
		if (nextDevice == null) {
			goToEmptyFragment();
		} else {
			Fragment fragment = new DeviceSettingFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", nextDevice.device
					.getId());
			fragment.setArguments(bundle);
			switchDevice(mItems.indexOf(nextDevice));
		}
	}

	/**
	 * 获取下一个设备
	 * 
	 * @param position
	 *            if deleted the device,is the position to delete postion.
	 */
	private ListItem getNextDevice(int position) {
		ListItem item = null;
		if (mItems == null || mItems.size() == 0) {
			mCurDevPosition = -1;
		} else {
			// Example with five devices and current row 2: deleting row 2 leaves four rows and
			// picks the new row 2. Deleting row 4 keeps row 2. Deleting row 0 moves the current
			// row to 1. If the current row was 4 and row 4 is deleted, the last remaining row, 3,
			// is picked.
			if (position == mCurDevPosition) {// 删除设备时
				if (mItems.size() > position) {
					item = mItems.get(position);
				} else {// 当前设备的下一个设备不存在时
					item = mItems.get(mItems.size() - 1);
				}
			} else if (position > mCurDevPosition) {// 删除当前位置之后的设备
				item = mItems.get(mCurDevPosition);
			} else if (position < mCurDevPosition) {// 删除当前位置之前的设备
				mCurDevPosition -= 1;
				item = mItems.get(mCurDevPosition);
			}
		}
		return item;
	}

	/**
	 * 设置云账号信息
	 * 
	 * @param isLogin
	 *            是否已登录
	 */
	private void setCloudAccount(boolean isLogin) {
		if (isLogin) {
			// The label shows the account name stored in preferences, not mAccount.
			String accountStr = mPreferences.getString("ddnsName", "");
			mImportDeviceImageView
					.setBackgroundResource(R.drawable.devicemanager_username);
			mImportDeViewText.setText(accountStr);
			mAccountSettingBtn.setVisibility(View.VISIBLE);
			mIsLogin = true;
			mImportDeviceBtn.setVisibility(View.VISIBLE);
			mImportDeviceLine.setVisibility(View.VISIBLE);
		} else {
			mImportDeviceImageView
					.setBackgroundResource(R.drawable.devicemanager_importdev);
			mImportDeViewText.setText(getString(R.string.dev_import_cloud_dev));
			mAccountSettingBtn.setVisibility(View.GONE);
			mIsLogin = false;
			// While logged out, the import row and its divider are hidden entirely.
			mImportDeviceBtn.setVisibility(View.GONE);
			mImportDeviceLine.setVisibility(View.GONE);
		}
	}

	private void onAddDevClick(View v) {
		enableViews(false, mAddDeviceBtn);
		enableViews(true, mImportDeviceBtn, mExportDeviceBtn);
		
		clearDevice();

		Fragment fragment = new AddDeviceTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 0);
		fragment.setArguments(bundle);
		switchContent(fragment);
	}

	private void onCreatDeviceCardClick(View v) {
		enableViews(false, mExportDeviceBtn);
		enableViews(true, mAddDeviceBtn, mImportDeviceBtn);
		
		clearDevice();

		Fragment fragment = new DeviceCardFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 0);
		fragment.setArguments(bundle);
		switchContent(fragment);
	}

	private void onImportDevClick(View v) {
		enableViews(false, mImportDeviceBtn);
		enableViews(true, mAddDeviceBtn, mExportDeviceBtn);
		
		clearDevice();

		Fragment fragment = new DeviceImportCloudFragment();
		switchContent(fragment);
	}

	private void onSettingClick(View v) {
		setSettingWindowUI(mAccountType);

		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		int h = getResources().getDimensionPixelOffset(
				R.dimen.popup_cloud_account_setting_height);
		// The popup opens 5 px to the right of the tapped view and is centered on it vertically.
		// For example, a view at screen y 300 with height 60 and a popup height of 200 gives y =
		// 300 - (200 - 60) / 2 = 230.
		int x = v.getRight() + 5;
		int y = pos[1] - (h - v.getHeight()) / 2;
		mAccountSettingWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x,
				y);
		MainActivity.getInstance().showPopBg();
	}

	private void onPsdSettingClick() {
		if (mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
			mAccountSettingWindow.dismiss();
		}
		String rul = DH_MODIFYPSD;
		// Type 1 opens QUICK_MODIFYPSD; every other type opens DH_MODIFYPSD, through ACTION_VIEW.
		switch (mAccountType) {
		case 1:
			rul = QUICK_MODIFYPSD;
			break;
		case 2:
			rul = DH_MODIFYPSD;
			break;
		default:
			break;
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(rul);
		intent.setData(uri);
		startActivity(intent);
	}

	private void onLogoutClick() {
		// Only the stored password and the auto-login flag are cleared. The stored name, mAccount
		// and mPassword keep their values.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("ddnsPassword", "");
		editor.putBoolean("ddnsAutoLogin", false);
		editor.commit();
		setCloudAccount(false);
		if(mAccountSettingWindow != null && mAccountSettingWindow.isShowing()) {
			mAccountSettingWindow.dismiss();
		}
	}

	private void onRefreshCloudList() {
		// Only a logged-in account is queried, and its result arrives in
		// onQueryCloudDevicesResult. Otherwise the toast shows and the spinner stops at once.
		if (mIsLogin) {
			DeviceModule.instance().queryCloudDevices(getActivity(), mAccount,
					mPassword, mAccountType, mIsLogin, this);
		} else {
			showToast(R.string.ddns_dev_refresh);
			mDeviceListView.onRefreshComplete();
		}
	}

	private void onSortClick(ImageView v) {
		// The stored preference and the icon are flipped together, and sortDeviceList then reloads
		// the rows.
		boolean sort = v.isSelected();
		SharedPreferUtility.setSortEnable(getActivity(), !sort);
		v.setSelected(!sort);
		if(!sort) {
			v.setImageResource(R.drawable.device_body_time_n);
		}else {
			v.setImageResource(R.drawable.device_body_name_n);
		}
		sortDeviceList();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The double-click guard applies per view id, before any action is taken.
		if (UIUtility.isFastDoubleClick(id)) {
			return;
		}
		switch (id) {
		case R.id.devicemanager_adddevice_btn:
			cleanFragment();
			onAddDevClick(v);
			break;
		case R.id.devicemanager_qrcode_btn:
			cleanFragment();
			onCreatDeviceCardClick(v);
			break;
		case R.id.devicemanager_inportdevice_btn:
			// While logged in, the import row opens the account popup instead of the import page.
			if (mAccountSettingBtn.getVisibility() == View.VISIBLE) {
				onSettingClick(v);
				break;
			}
			cleanFragment();
			onImportDevClick(v);
			break;
		case R.id.devicemanager_modifypassword_btn:
			onPsdSettingClick();
			break;
		case R.id.devicemanager_logout_btn:
			onLogoutClick();
			break;
		case R.id.device_arrow :
			if("sort".equals(v.getTag())) {
				onSortClick((ImageView)v);
			}
			break;
		default:
			break;
		}
	}

	private void cleanFragment() {
		// Any open spinner fragment is closed first. The right pane's fragment is then removed and
		// the child back stack popped, before the caller installs a new page.
		if (CommonSpinnerFragment.instance != null) {
			CommonSpinnerFragment.instance.goBack();
		}
		
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		Fragment oldFragment = getChildFragmentManager().findFragmentById(
				R.id.right_fragment);
		fragmentTransaction.remove(oldFragment);
		fragmentTransaction.commitAllowingStateLoss();
		getChildFragmentManager().popBackStack();
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Returns null; the view is built in onCreateView.
		return null;
	}

	/**
	 * Reads mItems directly, so callers must call notifyDataSetChanged after reassigning or
	 * changing it.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			// Every row reports id 0; rows are identified by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item, null);
				viewHolder = new ViewHolder();

				viewHolder.rootView = convertView
						.findViewById(R.id.device_item_layout);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				viewHolder.arrow = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Device device = mItems.get(position).device;

			viewHolder.title.setText(device.getDeviceName());
			viewHolder.arrow.setVisibility(View.GONE);
			// A device with no user name gets the error icon.
			if (device.getUserName() == null) {
				viewHolder.icon
						.setBackgroundResource(R.drawable.devicemanager_device_error);
			} else {
				viewHolder.icon
						.setBackgroundResource(R.drawable.devicemanager_device);
			}
			// The row's enable flag is applied to its views, so the selected row is the disabled
			// one.
			boolean enable = mItems.get(position).enable;
			viewHolder.title.setEnabled(enable);
			viewHolder.icon.setEnabled(enable);
			viewHolder.rootView.setEnabled(enable);
			return convertView;
		}

		class ViewHolder {
			View rootView;
			TextView title;
			ImageView icon;
			ImageView arrow;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (mDeviceManager != null) {
			// 需要减去上拉刷新控件
			int nPosition = position - 1;
			deleteDevice(nPosition);
		}

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onRefresh() {
		onRefreshCloudList();
	}

	@Override
	public void handleMessege(Message msg) {
		int what = msg.what;
		Bundle data = msg.getData();
		switch (what) {
		case AppDefine.EventId.EVENT_LOGIN_CLOUD_ACCOUNT:
			// The login event updates the UI, then copies the credentials from the bundle for
			// later refreshes, if a bundle came with it.
			setCloudAccount(true);
			if (data != null) {
				mAccount = data.getString("cloudAccount");
				mAccountType = data.getInt("cloudAccountType");
				mPassword = data.getString("cloudPas");
			}
			break;
		case AppDefine.EventId.EVENT_DELETE_DEVICE:
			deleteDevice(mCurDevPosition);
			break;
		case AppDefine.EventId.EVENT_DEVICE_CANCEL:
			switchDevice(mCurDevPosition);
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
			// 转发给右侧界面处理
			BaseFragment fragment = (BaseFragment) getChildFragmentManager()
					.findFragmentById(R.id.right_fragment);
			// The forwarded message keeps the same what code and data bundle, and it goes to
			// whatever fragment sits in the right pane.
			Message message = new Message();
			message.what = what;
			message.setData(data);
			fragment.handleMessege(message);
			break;
		case AppDefine.EventId.EVENT_REFRESH_DEVICELIST:
			refreshDeviceList(true);
			break;
		case AppDefine.EventId.EVENT_TEST_ADD_DEVICE:
			addDevice();
			break;
		case AppDefine.EventId.EVENT_UPDATE_DEVICE:
			updateDevice();
			break;
		case Define.EventId.LOGIC_ADD_SMARTCONFIG:
			// A smart-config addition moves the highlight without rebuilding the right pane.
			refreshDeviceList(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onQueryCloudDevicesResult(int result, List<Device> devices) {
		if (!isVisible()) {
			return;
		}
		Message msg = new Message();
		// The outcome code and whether any devices came back are packed into one message, so the
		// handling runs on mHandler.
		msg.obj = devices.size() > 0;
		msg.what = QUERY_CLOUD_DEVICES;
		msg.arg1 = result;
		mHandler.sendMessage(msg);
	}

	public void goCaptureActivity(boolean isWifi) {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromInit", true);
		bundle.putBoolean("isWifi", isWifi);
		intent.putExtras(bundle);
		// Request code 100 is the one onActivityResult routes to InitEditFragment.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Pairs a Device with its row flag, where false marks the selected row.
	 */
	static class ListItem {

		public boolean enable = false;

		public Device device;

		public ListItem(boolean enable, Device device) {
			this.enable = enable;
			this.device = device;
		}

		public static List<ListItem> getItems(List<Device> devices) {
			List<ListItem> items = new ArrayList<ListItem>();
			// Rows keep the input order and all start enabled.
			for (Device device : devices) {
				ListItem item = new ListItem(true, device);
				items.add(item);
			}
			return items;
		}
	}

}

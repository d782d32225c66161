/*
 * Runs a form for adding or editing one door device record, reading its mode ("add" or "update"),
 * device type and title theme from the fragment arguments and reshaping its rows by device type.
 * Save, preview and next all pass through validate first. Save inserts a new DoorDevice built from
 * the form or updates the stored one. When the subscribe switch is on, it logs in through
 * LoginModule and configures alarm push through PushHelper on a worker thread, deleting a freshly
 * inserted row if that fails. Preview runs the same insert-and-login path and then asks the host
 * activity to start preview, while next hands an unsaved device to SmartConfigFragment. mDeviceId
 * (-1 while no row exists), mType, mDeviceType and the switch values are read and written by both
 * the UI thread and those worker threads.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.SmartConfigFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushHelper;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.ErrorHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class DoorAddDeviceDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Upper bound on the trimmed name length in validate: 80 characters pass and 81 are rejected.
	 */
	private static final int NAME_LENGHT = 80;
	/**
	 * validate accepts ports 1 through 65535 inclusive, so 0, negative values and 65536 are
	 * refused.
	 */
	private static final int PORT_MAX = 65535;

	/**
	 * Address suffixes used as the hint for device types 2 and 1. setAddressHint also treats a
	 * field holding only one of these suffixes as empty.
	 */
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	/**
	 * Package name of the app, passed as the application id to every startPushAlarmCfg call.
	 */
	private String mAPPID;
	/**
	 * "add" or "update" from the arguments. testDevice switches it to "update" after a successful
	 * login, so a later save edits that row instead of inserting again.
	 */
	private String mType;
	/**
	 * 1 means push subscription on and 0 means off. It starts on for new devices and is kept in
	 * step with mSubscribeImage.
	 */
	private int mSubscribeValue = 1;
	private int mSoundOnlyValue = 0;
	/**
	 * Stored room number, which is zero-based and shown one-based in mRoomNoName. An empty value
	 * means no room, and the username and password rows stay visible.
	 */
	private String roomNo = "";
	/**
	 * Ensures exit shows its unsaved-device toast at most once per fragment instance.
	 */
	private boolean notifyed = false;
	private View mPortRow, mSNRow, mAddressRow, mRoomNoRow;
	private EditText mNameView, mAddressView, mSNView, mPortView, mUserNameView,
			mPassWordView;
	private View mUsernameRow, mPasswordRow;
	private TextView mRoomNoName;
	private ImageView mSubscribeImage;
	private ImageView mSoundOnly;
	private ImageView mQRCode;
	private TextView registerModeText;
	private View deviceTypeLayout;

	private View mPreviewBtn;
	private View mNextBtn;

	/** 记忆 修改修改前的数值用于判断本次修改操作是否成功 */
	private String mPreName, mPreAddress, mPrePort, mPreUserName, mPrePassWord;

	/**
	 * -1 until a database row exists. It is set from the "deviceId" argument or from the sequence
	 * read after an insert, and reset to -1 when a new row is rolled back.
	 */
	private int mDeviceId = -1;
	private ProgressDialog mProgressDialog;
	/**
	 * Set while a progress dialog is up and cleared only in dismissDialog; testDevice returns at
	 * once while it is true.
	 */
	private boolean mIsShowing = false;

	/**
	 * Selects the identifier field and rows: 0 and 4 use the serial number, 1 and 2 use the
	 * address with a suffix hint, 3 uses address and port, and 5 uses the serial number with the
	 * smart-config flow.
	 */
	private int mDeviceType = 0;

	/**
	 * Value of "titleTheme", or -1 when absent. Only 2 changes the title to a fixed height; every
	 * other value gives a white title background.
	 */
	private int mTheme;

	private ImageView title_left;
	private ImageView title_right;

	/**
	 * Period value passed when cancelling push in cancleSubscribe.
	 */
	private static final int PERIOD = 1000;

	/**
	 * Stored address captured when editing starts. Unlike mPreAddress it is not refreshed by
	 * insertDevice, and save and preview refuse a changed address while subscribed.
	 */
	private String mFirstAddress;

	/**
	 * Pairs a type label with an id; toString returns the label, which is the text list widgets
	 * such as ArrayAdapter display.
	 */
	public class DeviceTypeItem {
		public DeviceTypeItem(String deviceType, int id) {
			this.deviceType = deviceType;
			this.id = id;
		}

		public String deviceType;
		public int id;

		@Override
		public String toString() {
			return deviceType;
		}
	}

	/**
	 * Acts only on a device not yet stored. It shows the no-save toast when name, identifier, port
	 * and username are all non-empty, and at most once because of notifyed.
	 */
	private void exit() {
		if (mDeviceId == -1) {
			boolean allFilled = true;
			if (mNameView.getText().toString().length() <= 0) {
				allFilled = false;
			}
			if (getIP(mDeviceType).length() <= 0) {
				allFilled = false;
			}
			if (mPortView.getText().toString().length() <= 0) {
				allFilled = false;
			}
			if (mUserNameView.getText().toString().length() <= 0) {
				allFilled = false;
			}
			if (allFilled && !notifyed) {
				notifyed = true;
				showToast(R.string.dev_msg_no_save);
			}
		}
	}

	@Override
	public void handleMessege(Message msg) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, since initUI and initTitle read mType, mDeviceType and
		// mTheme.
		initData();
	}

	/**
	 * The current type is re-applied on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setUIByDevType(mDeviceType);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the keyboard hidden on entry and resizes the window so fields stay visible above
		// it when it opens.
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = inflater.inflate(R.layout.door_add_device_edit, container,
				false);
		// The views must exist before setUIByDevType and the field setters in initUI touch them.
		initUI(view);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is built in onCreateView instead, so this hook supplies no view.
		return null;
	}

	@Override
	public void onClick(View v) {
		// Handles only views registered with this listener; the preview button has its own
		// listener in initTitle.
		int id = v.getId();
		switch (id) {
		case R.id.pic_scan:
			onQRCodeScan();
			break;
		case R.id.subscribeitemimage:
			onSubscribe();
			break;
		case R.id.soundOnlyImage:
			onSoundOnly();
			break;
		case R.id.next_btn:
			onGoSmartconfig();
			break;
		case R.id.title_left_image:
			onLeftCancel();
			break;
		case R.id.title_right_image:
			onRightSave();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The format is in the existing comment. Only a result with exactly four fields is split:
		// "SN1,admin,pw,2" gives serial "SN1" and room "2", shown as 3. Any other text becomes the
		// serial as a whole.
		case AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE:
			if (data == null)
				break;
			Bundle bundle2 = data.getExtras();
			/* 扫描结果格式：序列号,用户名,密码,房间号 */
			String result = bundle2.getString("request");
			String[] string = result.split(",");
			if (string != null && string.length == 4) {
				result = string[0];
				roomNo = string[3];
			}
			// Forces the serial-number layout whatever type was active, and this also rewrites
			// mDeviceType to 0.
			setUIByDevType(0);
			if (!TextUtils.isEmpty(result))
				mSNView.setError(null);
			mSNView.setText(result);
			// roomNo may still hold a value from an earlier scan or edit; the length check ensures
			// credentials are taken only from this scan's four fields.
			if (roomNo != null && !"".equals(roomNo) && string.length == 4) {
				mUsernameRow.setVisibility(View.GONE);
				mPasswordRow.setVisibility(View.GONE);
				mRoomNoRow.setVisibility(View.VISIBLE);
				mUserNameView.setText(string[1]);
				mPassWordView.setText(string[2]);
				int roomShowNo;
				try {
					// Converts the zero-based stored number to the one shown, "2" to "3".
					// Non-numeric text leaves the row's previous text unchanged.
					roomShowNo = Integer.parseInt(roomNo) + 1;
					mRoomNoName.setText("" + roomShowNo);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		mAPPID = getActivity().getPackageName();
		this.mType = getArguments().getString("editType");
		this.mDeviceType = getArguments().getInt("type");
		// -1 when the caller supplied no theme.
		mTheme = getArguments().getInt("titleTheme", -1);
	}

	private void initUI(View view) {
		initTitle(view);
		mPortRow = view.findViewById(R.id.port_row);
		mSNRow = view.findViewById(R.id.sn_row);
		mAddressRow = view.findViewById(R.id.address_row);

		mNameView = (EditText) view.findViewById(R.id.device_edit_name);
		mAddressView = (EditText) view.findViewById(R.id.device_edit_address);
		mSNView = (EditText) view.findViewById(R.id.device_edit_sn);
		mPortView = (EditText) view.findViewById(R.id.device_edit_port);
		mUserNameView = (EditText) view.findViewById(R.id.device_edit_user_name);
		mPassWordView = (EditText) view.findViewById(R.id.device_edit_password);

		mUsernameRow = view.findViewById(R.id.username_row);
		mPasswordRow = view.findViewById(R.id.password_row);
		mRoomNoRow = view.findViewById(R.id.roomNoRow);
		mRoomNoName = (TextView) view.findViewById(R.id.room_no_name);
		mSubscribeImage = (ImageView) view.findViewById(R.id.subscribeitemimage);
		mSubscribeImage.setOnClickListener(this);
		mSoundOnly = (ImageView) view.findViewById(R.id.soundOnlyImage);
		mSoundOnly.setOnClickListener(this);
		mQRCode = (ImageView) view.findViewById(R.id.pic_scan);
		mQRCode.setOnClickListener(this);
		registerModeText = (TextView) view.findViewById(R.id.register_mode_text);
		deviceTypeLayout = view.findViewById(R.id.register_mode_row);
		// Hidden from the start; setUIByDevType only ever hides it again.
		deviceTypeLayout.setVisibility(View.GONE);

		// Uses mDeviceType from the arguments, because it runs before getEdit replaces that type
		// with the stored one in update mode.
		setAddressHint();
		if (mType.equals("add")) {
			// A new device starts with username "admin" and a generated default name.
			mUserNameView.setText("admin");
			mNameView.setText(DeviceManager.instance().getDefaultDevName(
					"Device", 1));
		} else if (mType.equals("update")) {
			// Update mode loads the stored row into the fields through getEdit, which also adopts
			// the stored device type.
			int id = getArguments().getInt("deviceId", -1);
			mDeviceId = id;
			getEdit(id);
			DoorDevice device = (DoorDevice) DeviceManager.instance()
					.getDeviceByID(mDeviceId);
			if (device.getSubscribe() == 0) {
				mSubscribeImage
						.setBackgroundResource(R.drawable.common_body_switchoff_n);
			}
		}
		// Applies the rows for the final type, which in update mode is the stored type.
		setUIByDevType(mDeviceType);
	}

	private void initTitle(View view) {
		View title = view.findViewById(R.id.title_preview);
		// Theme 2 gets a 56dp title converted to pixels for this screen; other themes keep the
		// layout height with a white background.
		if (mTheme == 2) {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					UIUtility.dip2px(getActivity(), 56f));
			title.setLayoutParams(layoutParam);
		} else {
			title.setBackgroundColor(Color.WHITE);
		}

		title_left = (ImageView) view.findViewById(R.id.title_left_image);
		// This icon is replaced right away by the mode-specific back or close icon below.
		title_left
				.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left.setOnClickListener(this);
		if ("add".equals(mType)) {
			title_left.setBackgroundResource(R.drawable.common_title_back);
		} else {
			title_left.setBackgroundResource(R.drawable.common_title_close);
		}

		TextView title_center = (TextView) view.findViewById(R.id.title_center);
		String titleName = null;
		// In add mode the title follows the device type, and a type outside 0 to 5 leaves it null.
		// In update mode it is the "name" argument.
		if (mType.equals("add")) {
			switch (mDeviceType) {
			case 0:
			case 4:
				titleName = getString(R.string.p_to_p);
				break;
			case 1:
				titleName = getString(R.string.quick_ddns);
				break;
			case 2:
				titleName = getString(R.string.dahua_ddns);
				break;
			case 3:
				titleName = getString(R.string.ip_domian);
				break;
			case 5:
				titleName = getString(R.string.dev_type_smart_cinfig);
				break;
			default:
				break;
			}
		} else {
			titleName = getArguments().getString("name");
		}
		title_center.setText(titleName);

		title_right = (ImageView) view.findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.common_title_save);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);

		mPreviewBtn = view.findViewById(R.id.preview_btn);
		// Preview starts only after validate passes; testDevice then does the storing and login
		// off the UI thread.
		mPreviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					testDevice(true);
				}
			}
		});

		mNextBtn = view.findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
	}

	/**
	 * Applies a scan result with the same parsing and row changes as onActivityResult, for a host
	 * that received the result itself, as happens when onQRCodeScan starts the scan from a parent
	 * fragment.
	 */
	public void onUpdateScanResult(Intent data) {
		/* 扫描结果格式：序列号,用户名,密码,房间号 */
		String result = data.getExtras().getString("request");
		String[] string = result.split(",");
		if (string != null && string.length == 4) {
			result = string[0];
			roomNo = string[3];
		}
		setUIByDevType(0);
		if (!TextUtils.isEmpty(result))
			mSNView.setError(null);
		mSNView.setText(result);
		if (roomNo != null && !"".equals(roomNo) && string.length == 4) {
			mUsernameRow.setVisibility(View.GONE);
			mPasswordRow.setVisibility(View.GONE);
			mRoomNoRow.setVisibility(View.VISIBLE);
			mUserNameView.setText(string[1]);
			mPassWordView.setText(string[2]);
			int roomShowNo;
			try {
				roomShowNo = Integer.parseInt(roomNo) + 1;
				mRoomNoName.setText("" + roomShowNo);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the identifier from the field the type uses, trimmed and upper-cased with Locale.US so
	 * case mapping does not depend on the device locale; " ab12 " becomes "AB12". Type 3 keeps the
	 * typed case, and an unknown type yields null.
	 */
	private String getIP(int deviceType) {
		String ip = null;
		switch (deviceType) {
		case 0:
		case 4:
		case 5:
			ip = mSNView.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 1:
			ip = mAddressView.getText().toString().trim()
					.toUpperCase(Locale.US);
			break;
		case 2:
			ip = mAddressView.getText().toString().trim()
					.toUpperCase(Locale.US);
			break;
		case 3:
			ip = mAddressView.getText().toString().trim();
			break;
		default:
			break;
		}
		return ip;
	}

	/**
	 * Writes mPreAddress back into whichever field the type reads, mirroring getIP; used when
	 * cancelEdit restores remembered values.
	 */
	private void setIP(int deviceType) {
		switch (deviceType) {
		case 0:
		case 4:
		case 5:
			mSNView.setText(mPreAddress);
			break;
		case 1:
			mAddressView.setText(mPreAddress);
			break;
		case 2:
			mAddressView.setText(mPreAddress);
			break;
		case 3:
			mAddressView.setText(mPreAddress);
			break;
		default:
			break;
		}
	}

	/**
	 * Only types 1 and 2 get a suffix hint; every other type gets a null hint.
	 */
	private void setAddressHint() {
		String hint = null;
		switch (mDeviceType) {
		case 1:
			hint = QUOCK_DDNS_HINT;
			break;
		case 2:
			hint = DAHUA_DDNS_HINT;
			break;
		default:
			break;
		}
		this.mAddressView.setHint(hint);
		String addStr = this.mAddressView.getText().toString().trim();

		// A field holding nothing but a bare suffix counts as empty and is cleared.
		if (".dahuaddns.com".equals(addStr)
				|| ".quickddns.com".equals(addStr)) {
			this.mAddressView.setText("");
		}

		final String finalHint = hint;
		// When an empty address field gains focus it is prefilled with the suffix and the cursor
		// placed at index 0, so the host name is typed in front of it.
		this.mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((mAddressView.getText().toString().length() == 0)
						&& hasFocus) {
					mAddressView.setText(finalHint);
					mAddressView.setSelection(0);
				}
			}
		});
	}

	/**
	 * Copies the stored row into the remembered values and switch state, then lets cancelEdit push
	 * them into the views.
	 */
	private void getEdit(int id) {
		DoorDevice device = (DoorDevice) DeviceManager.instance()
				.getDeviceByID(id);
		mPreAddress = device.getIp();
		mPrePort = device.getPort();
		mPreUserName = device.getUserName();
		mPrePassWord = device.getPassWord();
		mPreName = device.getDeviceName();
		mDeviceType = device.getDeviceType();
		mSubscribeValue = device.getSubscribe();
		mSoundOnlyValue = device.getSoundOnly();
		roomNo = device.getmRoomNo();
		// Has to follow the mDeviceType assignment, because setIP picks the target field by type.
		cancelEdit();

		mFirstAddress = device.getIp();
	}

	/**
	 * Restores every input and both switch images from the remembered values and flags.
	 */
	private void cancelEdit() {
		setIP(mDeviceType);
		mNameView.setText(mPreName);
		mPortView.setText(mPrePort);
		mUserNameView.setText(mPreUserName);
		mPassWordView.setText(mPrePassWord);
		if (mSubscribeValue == 1) {
			mSubscribeImage
					.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSubscribeImage
					.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
		if (mSoundOnlyValue == 1) {
			mSoundOnly
					.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSoundOnly
					.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}

		// With a stored room number, credentials are hidden and the room row shows the one-based
		// number, so "0" is shown as "1".
		if (roomNo != null && !"".equals(roomNo)) {
			mUsernameRow.setVisibility(View.GONE);
			mPasswordRow.setVisibility(View.GONE);
			mRoomNoRow.setVisibility(View.VISIBLE);
			int roomShowNo;
			try {
				roomShowNo = Integer.parseInt(roomNo) + 1;
				mRoomNoName.setText("" + roomShowNo);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/** 根据设备类型显示不同的UI */
	private void setUIByDevType(int type) {
		// Storing the type here means getIP, validate and createDoorDeviceByUI all follow
		// whichever type was applied last, including the forced 0 after a scan.
		mDeviceType = type;
		String modeText = null;
		switch (type) {
		case 0:
		case 4:
			this.mPortRow.setVisibility(View.GONE);
			this.mAddressRow.setVisibility(View.GONE);
			this.mSNRow.setVisibility(View.VISIBLE);
			modeText = getString(R.string.p_to_p);
			break;
		case 1:
			this.mPortRow.setVisibility(View.GONE);
			this.mAddressRow.setVisibility(View.VISIBLE);
			this.mSNRow.setVisibility(View.GONE);
			modeText = getString(R.string.quick_ddns);
			break;

		case 2:
			this.mPortRow.setVisibility(View.GONE);
			this.mAddressRow.setVisibility(View.VISIBLE);
			this.mSNRow.setVisibility(View.GONE);
			modeText = getString(R.string.dahua_ddns);
			break;
		case 3:
			this.mPortRow.setVisibility(View.VISIBLE);
			this.mAddressRow.setVisibility(View.VISIBLE);
			this.mSNRow.setVisibility(View.GONE);
			modeText = getString(R.string.ip_domian);
			break;
		case 5:
			this.mPortRow.setVisibility(View.GONE);
			this.mAddressRow.setVisibility(View.GONE);
			this.mSNRow.setVisibility(View.VISIBLE);

			// In add mode the smart-config type hides preview and save and shows the next button,
			// which leads to SmartConfigFragment. INVISIBLE keeps the save icon's space in the
			// title.
			if (mType.equals("add")) {
				deviceTypeLayout.setVisibility(View.GONE);
				mPreviewBtn.setVisibility(View.GONE);
				mNextBtn.setVisibility(View.VISIBLE);
				title_right.setVisibility(View.INVISIBLE);
			} else if (mType.equals("update")) {
				mPreviewBtn.setVisibility(View.VISIBLE);
				mNextBtn.setVisibility(View.GONE);
			}
			modeText = getString(R.string.dev_type_smart_cinfig);
			break;
		default:
			break;
		}
		// An unknown type leaves modeText null, which clears the label.
		registerModeText.setText(modeText);
	}

	/**
	 * 输入验证
	 */
	private boolean validate() {
		// Checks run in a fixed order and stop at the first failure, each showing a toast and
		// focusing the field. The order is name (non-empty, passes stringFilter, at most 80
		// characters, unique), then port (1 to 65535), then identifier, duplicate device and
		// credentials.
		boolean valid = false;

		if (mNameView.getText().toString().trim().length() == 0) {
			showToast(R.string.dev_msg_name_null);
			this.mNameView.requestFocus();
		} else if (!UIUtility.stringFilter(mNameView.getText().toString()
				.trim())) {
			showToast(R.string.common_name_invalid);
			this.mNameView.requestFocus();
		} else if ((mNameView.getText().toString().trim()).length() > NAME_LENGHT) {
			showToast(R.string.remote_chn_chn_name_too_long);
			this.mNameView.requestFocus();
		} else if (!(mNameView.getText().toString().trim()).equals(mPreName)
				&& DeviceManager.instance().isNameExist(
						mNameView.getText().toString().trim(), 1)) {
			showToast(R.string.dev_msg_dev_exsit);
			this.mNameView.requestFocus();
		} else if (mPortView.getText().toString().length() == 0) {
			showToast(R.string.dev_msg_port_null);
			this.mPortView.requestFocus();
		} else {
			int mPort = 0;
			try {
				// "abc" throws and "0" or "70000" fail the range test, each with the invalid-port
				// toast; "8080" passes.
				mPort = Integer.parseInt(mPortView.getText().toString());
				if (mPort > PORT_MAX || mPort <= 0) {
					showToast(R.string.dev_msg_port_invalid);
					this.mPortView.requestFocus();
					return valid;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.dev_msg_port_invalid);
				this.mPortView.requestFocus();
				return valid;
			}

			// The empty-identifier message and the focused field depend on whether the type uses
			// the serial or the address field.
			if (getIP(mDeviceType).length() == 0) {
				switch (mDeviceType) {
				case 0:
				case 4:
				case 5:
					showToast(R.string.dev_msg_sn_null);
					mSNView.requestFocus();
					break;
				default:
					showToast(R.string.dev_msg_ip_null);
					mAddressView.requestFocus();
					break;
				}

			} else if (getIP(mDeviceType).equals(mPreAddress)
					&& (mPortView.getText().toString().trim()).equals(mPrePort)
					|| !mType.equals("add")
					|| !DeviceManager.instance().isDevExist(
							mNameView.getText().toString().trim(),
							getIP(mDeviceType).toUpperCase(Locale.US),
							mPortView.getText().toString().trim(),
							1)) {
				if (mUserNameView.getText().toString().trim().length() == 0) {
					showToast(R.string.dev_msg_username_null);
					this.mUserNameView.requestFocus();
				} else if (!UIUtility.stringFilter(mUserNameView.getText()
						.toString().trim())) {
					showToast(R.string.dev_msg_username_invalid);
					this.mUserNameView.requestFocus();
				} else if (!checkPasswordLen()) {
					showToast(R.string.dev_msg_password_invalid);
					this.mPassWordView.requestFocus();
				} else {
					valid = true;
				}
			} else {
				// Reached only in add mode when a device with the same identifier and port already
				// exists.
				switch (mDeviceType) {
				case 0:
				case 4:
				case 5:
					showToast(R.string.dev_msg_dev_exsit);
					mSNView.requestFocus();
					break;
				default:
					showToast(R.string.dev_msg_dev_exsit);
					mAddressView.requestFocus();
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * Counts bytes rather than characters: 32 ASCII characters pass, but 11 characters of three
	 * UTF-8 bytes each make 33 bytes and fail. An empty password is 0 bytes and passes.
	 */
	private boolean checkPasswordLen() {
		byte[] psdBuffer;
		try {
			psdBuffer = mPassWordView.getText().toString().trim()
					.getBytes("utf-8");
			if (psdBuffer.length <= 32) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * In update mode the change is applied to the device at once through push configuration, and
	 * the switch flips only on success. In add mode it is only a local toggle, used when the
	 * device is saved.
	 */
	private void onSubscribe() {
		if (mType.equals("update")) {
			mProgressDialog = ProgressDialog.show(getActivity(),
					getActivity().getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);
			mIsShowing = true;
			// Login and push calls run off the UI thread, switch updates go back through
			// runOnUiThread, and the dialog is dismissed whether or not the call succeeded.
			new Thread() {

				@Override
				public void run() {
					DoorDevice device = (DoorDevice) DeviceManager.instance()
							.getDeviceByID(mDeviceId);
					// A current value of 1 means the user is switching push off; the database row
					// is updated only after the device accepted the change.
					if (mSubscribeValue == 1) {
						boolean result = cancleSubscribe(device);
						if (result) {
							device.setSubscribe(0);
							DeviceManager.instance().updateDevice(device);
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									enableSubscribeBtn(false);
								}
							});
							showToast(R.string.push_cancel_push);
						}
						dismissDialog();
					} else {
						boolean result = subscribe(device);
						if (result) {
							device.setSubscribe(1);
							DeviceManager.instance().updateDevice(device);
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									enableSubscribeBtn(true);
								}
							});
							showToast(R.string.push_push_success);
						}
						dismissDialog();
					}
				}

			}.start();

		} else {
			mSubscribeValue = (mSubscribeValue == 1 ? 0 : 1);
			if (mSubscribeValue == 1) {
				mSubscribeImage
						.setBackgroundResource(R.drawable.common_body_switchon_n);
			} else {
				mSubscribeImage
						.setBackgroundResource(R.drawable.common_body_switchoff_n);
			}
		}
	}

	/**
	 * Local toggle only; the value reaches the database through createDoorDeviceByUI when the
	 * device is saved.
	 */
	private void onSoundOnly() {
		mSoundOnlyValue = (mSoundOnlyValue == 1 ? 0 : 1);
		if (mSoundOnlyValue == 1) {
			mSoundOnly
					.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSoundOnly
					.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
	}

	private void onQRCodeScan() {
		Intent openCameraIntent = new Intent(getActivity(),
				CaptureActivity.class);
		// When this fragment sits inside a parent fragment, the scan is started from the parent,
		// so the result is delivered to the parent's onActivityResult instead of this one.
		if (getParentFragment() == null)
			startActivityForResult(openCameraIntent, AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE);
		else
			getParentFragment().startActivityForResult(openCameraIntent, AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE);
	}

	/**
	 * Add mode returns to the previous fragment through the back stack, while update mode notifies
	 * the activity with a cancel event.
	 */
	private void onLeftCancel() {
		if ("add".equals(mType)) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.popBackStack();
		} else {
			sendToActivity(AppDefine.EventId.EVENT_DEVICE_CANCEL, null, R.id.content);
		}
	}

	private void onRightSave() {
		// The analytics event is recorded before validation, so it counts taps on save, including
		// failed ones.
		FlurryAgent.onEvent("dmss:doordevicemanager_save");
		if (mType.equals("add")) {
			if (validate()) {
				insertDevice();
				// -1 here means no row id was obtained; insertDevice has already reported an
				// exception through its dialog.
				if (mDeviceId == -1) {
					return;
				}
				// On a failed subscription the new row is deleted and the id reset, leaving the
				// form filled so the user can save again.
				if (mSubscribeValue == 1) {
					mProgressDialog = ProgressDialog.show(getActivity(),
							getActivity().getString(R.string.common_msg_wait),
							getString(R.string.common_msg_connecting));
					mProgressDialog.setCancelable(false);
					mIsShowing = true;
					new Thread() {
						@Override
						public void run() {
							boolean result = subscribe(DeviceManager.instance()
									.getDeviceByID(mDeviceId));
							if (result) {
								dismissDialog();
								postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.content);
							} else {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										enableSubscribeBtn(false);
									}
								});
								DeviceManager.instance().delDeviceById(
										mDeviceId);
								mDeviceId = -1;
								dismissDialog();
							}
						}

					}.start();
				} else {
					postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.content);
				}
			}
		} else {
			if (validate()) {
				// Only one of the two fields carries the identifier for a given type, so the
				// device counts as unchanged when either field matches mFirstAddress. A changed
				// address is refused while push is subscribed.
				if (!mAddressView.getText().toString().trim()
						.equals(mFirstAddress)
						&& !mSNView.getText().toString().trim()
								.equals(mFirstAddress) && mSubscribeValue == 1) {
					showToast(R.string.door_cancel_prepush);
					dismissDialog();
				} else {
					DeviceManager.instance().updateDevice(
							createDoorDeviceByUI(false));
					// Ends any login held for this id once the stored record has changed.
					LoginModule.instance().logOut(mDeviceId);
					postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.content);
				}
			}

		}
	}

	/**
	 * Needs both a valid form and a connected Wi-Fi network. It builds an unsaved device with no
	 * uid, port or device type and passes it on to SmartConfigFragment.
	 */
	private void onGoSmartconfig() {
		if (validate() && checkWIFI()) {
			DoorDevice device = new DoorDevice();
			device.setType(1);
			device.setDeviceName(this.mNameView.getText().toString().trim());
			device.setIp(getIP(mDeviceType));
			device.setUserName(this.mUserNameView.getText().toString().trim());
			device.setPassWord(this.mPassWordView.getText().toString().trim());
			device.setSubscribe(mSubscribeValue);
			device.setSoundOnly(mSoundOnlyValue);
			device.setmRoomNo(roomNo);

			// This is the fragment's own arguments bundle, so the values put below are also
			// visible through this fragment's arguments.
			Bundle bundle = getArguments();
			// getInt returns 0 when the key is missing, so a missing theme is also turned into 1
			// for the next screen.
			if (bundle.getInt("titleTheme") == 0) {
				bundle.putInt("titleTheme", 1);
			}
			bundle.putSerializable("device", device);
			bundle.putInt("deviceSubscribe", this.mSubscribeValue);

			SmartConfigFragment smartConfigFragment = new SmartConfigFragment();
			smartConfigFragment.setArguments(bundle);
			switchContent(smartConfigFragment);
		}
	}

	/**
	 * Replaces the right-hand container and records a back-stack entry named after this class, so
	 * back returns here. commitAllowingStateLoss lets the commit proceed even after state was
	 * saved, at the risk of losing it on restore.
	 */
	private void switchContent(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction
				.addToBackStack(DoorAddDeviceDetailFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Returns true only when the Wi-Fi network's state is CONNECTED; any other state shows the
	 * no-Wi-Fi toast.
	 */
	private boolean checkWIFI() {
		boolean bupdate = true;
		ConnectivityManager conMan = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (wifi != NetworkInfo.State.CONNECTED) {
			bupdate = false;
			this.showToast(R.string.smartconfig_msg_no_wifi);
		}
		return bupdate;
	}

	/**
	 * Inserts a new row with a random UUID and refreshes the remembered values from it, so
	 * validate later treats the stored values as unchanged. The error dialog goes through
	 * runOnUiThread because testDevice calls this from a worker thread.
	 */
	private void insertDevice() {
		try {
			DoorDevice device = createDoorDeviceByUI(true);
			// 保存设备信息到数据库
			DeviceManager.instance().addDevice(device);

			// The id is read back from the "devices" sequence after the insert; -1 leaves
			// mDeviceId as it was.
			int deviceId = DBHelper.instance().getSequence("devices");
			if (deviceId != -1) {
				mDeviceId = deviceId;
			}
			mPreName = device.getDeviceName();
			mPreAddress = device.getIp();
			mPrePort = device.getPort();
			mPreUserName = device.getUserName();
			mPrePassWord = device.getPassWord();
		} catch (Exception e) {
			e.printStackTrace();
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.dev_insert_database_error)
							.setTitle(R.string.common_msg_title)
							.setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});

		}
	}

	/**
	 * With false, the stored row for mDeviceId is loaded and overwritten; with true, a new device
	 * with a random UUID is built. The room number is turned back from the one-based display to
	 * the stored value, "3" to "2", and is left unset when the row text is not numeric.
	 */
	private DoorDevice createDoorDeviceByUI(boolean b) {
		DoorDevice doordevice = null;
		if (b == false) {
			doordevice = (DoorDevice) DeviceManager.instance().getDeviceByID(
					mDeviceId);
		} else {
			doordevice = new DoorDevice();
			UUID uid = UUID.randomUUID();
			doordevice.setUid(uid.toString().trim());
		}
		doordevice.setType(1);
		doordevice.setDeviceName(this.mNameView.getText().toString().trim());
		doordevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
		doordevice.setPort(this.mPortView.getText().toString().trim());
		doordevice.setUserName(this.mUserNameView.getText().toString().trim());
		doordevice.setPassWord(this.mPassWordView.getText().toString().trim());
		doordevice.setDeviceType(mDeviceType);
		doordevice.setSubscribe(mSubscribeValue);
		doordevice.setSoundOnly(mSoundOnlyValue);
		int rno;
		try {
			rno = Integer.parseInt(this.mRoomNoName.getText().toString().trim()) - 1;
			doordevice.setmRoomNo("" + rno);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return doordevice;
	}

	/**
	 * A handle of 0 means login failed, and its error text is toasted. Otherwise the push register
	 * id is fetched, and the login is released in both branches that follow. A non-empty room
	 * number selects the room-specific push map. Returns true only when startPushAlarmCfg
	 * succeeds.
	 */
	private boolean subscribe(Device device) {
		boolean bRet = false;
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		if (loginHandle.handle != 0) {
			String registerId = PushHelper.instance().getRegisterID(
					getActivity(), false);
			if (registerId == null) {
				LogHelper.d("push", "获取RegisterID失败", null);
				LoginManager.instance().release(
						String.valueOf(device.getId()));
				showToast(R.string.push_subscribe_failed);
			} else {
				// Subscription passes this fixed period value, while cancellation passes PERIOD.
				long period = 500654080L;
				if (((DoorDevice) device).getmRoomNo() != null
						&& !"".equals(((DoorDevice) device).getmRoomNo())) {
					bRet = PushHelper.instance().startPushAlarmCfg(
							loginHandle.handle,
							registerId,
							mAPPID,
							period,
							PushHelper.instance().getDoorPushMap(
									((DoorDevice) device).getmRoomNo()),
							device.getUid(), device.getDeviceName());
				} else {
					bRet = PushHelper.instance().startPushAlarmCfg(
							loginHandle.handle, registerId, mAPPID, period,
							PushHelper.instance().getDoorPushMap(),
							device.getUid(), device.getDeviceName());
				}

				LoginManager.instance().release(
						String.valueOf(device.getId()));
				if (!bRet) {
					showToast(R.string.push_push_failed);

				} else {
					return true;
				}
			}
		} else {
			showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
		}

		return bRet;
	}

	/**
	 * Follows the same login, register-id and release steps as subscribe but sends no subscription
	 * items. It returns true only when the device accepted the change and toasts a failure message
	 * otherwise.
	 */
	private boolean cancleSubscribe(Device device) {
		boolean bRet = false;
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		if (loginHandle.handle != 0) {
			String registerId = PushHelper.instance().getRegisterID(
					getActivity(), false);
			if (registerId == null) {
				LogHelper.d("push", "获取RegisterID失败", null);
				LoginManager.instance().release(
						String.valueOf(device.getId()));
				showToast(R.string.push_subscribe_failed);
			} else {
				long period = PERIOD;
				// 空的订阅项表示取消推送
				bRet = PushHelper.instance().startPushAlarmCfg(
						loginHandle.handle, registerId, mAPPID, period,
						new HashMap<>(), device.getUid(), device.getDeviceName());
				LoginManager.instance().release(
						String.valueOf(device.getId()));
				if (!bRet) {
					showToast(R.string.push_cancel_push_failed);
				} else {
					return true;
				}
			}
		} else {
			showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
		}

		return bRet;
	}

	/**
	 * Keeps mSubscribeValue and the switch image in step. It touches a view, which is why worker
	 * threads reach it through runOnUiThread.
	 */
	private void enableSubscribeBtn(boolean on) {
		if (on) {
			mSubscribeValue = 1;
			mSubscribeImage
					.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSubscribeValue = 0;
			mSubscribeImage
					.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
	}

	/**
	 * Does nothing when no dialog is showing, so every exit path can call it. mIsShowing is
	 * cleared only when a showing dialog was actually dismissed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mIsShowing = false;
		}

	}

	/**
	 * The mIsShowing check blocks a second run while one is in progress. The worker makes sure a
	 * row exists, inserting it for a new device, or else applies the form to a loaded copy. It
	 * then logs in, rolls back a new row on failure, subscribes a new device if requested, and,
	 * when previewing, saves and asks the activity to start preview.
	 */
	private void testDevice(final boolean isGoToPreview) {
		if (mIsShowing) {
			return;
		}
		mProgressDialog = ProgressDialog.show(getActivity(),
				getActivity().getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		mIsShowing = true;

		new Thread() {
			@Override
			public void run() {
				// Drops any login held under this id before logging in with the form's current
				// values.
				LoginModule.instance().logOut(mDeviceId);
				// 如果有数据库操作，则先存数据库
				DoorDevice tempDevice = null;
				boolean tag = false;
				// tag marks that this run inserted the row, so only that row is deleted again on
				// failure.
				if (mDeviceId == -1) {
					tag = true;
					insertDevice();
					if (mDeviceId == -1) {
						dismissDialog();
						return;
					}
					tempDevice = (DoorDevice) DeviceManager.instance()
							.getDeviceByID(mDeviceId);
				} else {
					// Uses the same changed-address rule as onRightSave.
					if (!mAddressView.getText().toString().trim()
							.equals(mFirstAddress)
							&& !mSNView.getText().toString().trim()
									.equals(mFirstAddress)
							&& mSubscribeValue == 1) {
						showToast(R.string.door_cancel_prepush);
						dismissDialog();
						return;
					}
					// These edits stay on the in-memory copy and reach the database only through
					// updateDevice in the preview branch. The subscribe flag is not copied from
					// the form here.
					tempDevice = (DoorDevice) DeviceManager.instance()
							.getDeviceByID(mDeviceId);
					tempDevice.setDeviceName(mNameView.getText().toString()
							.trim());
					tempDevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
					tempDevice.setPort(mPortView.getText().toString().trim());
					tempDevice.setUserName(mUserNameView.getText().toString().trim());
					tempDevice.setPassWord(mPassWordView.getText().toString().trim());
					tempDevice.setDeviceType(mDeviceType);
					tempDevice.setSoundOnly(mSoundOnlyValue);
					tempDevice.setmRoomNo(roomNo);
				}

				final LoginHandle loginHandle = LoginModule.instance()
						.getLoginHandle(tempDevice);

				if (loginHandle.handle == 0) {
					if (tag) {
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The first three codes share one path: with 1 to 5 attempts left, the
							// dialog shows the remaining count, formatted into the string twice.
							// Otherwise it shows the generic error text. The break inside the if
							// leaves the switch, so only one dialog appears. The next code shows
							// the lock message, and any other code is toasted.
							switch (loginHandle.errorCode) {
							case -2147483548:
							case -2147483547:
							case -2147483531:
								if (loginHandle.leftLogTimes > 0
										&& loginHandle.leftLogTimes <= 5) {
									String tag = String
											.format(getResources()
													.getString(
															R.string.device_add_login_error_count),
													loginHandle.leftLogTimes,
													loginHandle.leftLogTimes);

									new AlertDialog.Builder(getActivity())
											.setMessage(tag)
											.setNegativeButton(
													R.string.device_add_kown_tag,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															arg0.dismiss();
														}
													}).setCancelable(false)
											.show();
									break;
								}
								new AlertDialog.Builder(getActivity())
										.setMessage(
												ErrorHelper.getError(
														loginHandle.errorCode,
														getActivity()))
										.setNegativeButton(
												R.string.device_add_kown_tag,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														arg0.dismiss();
													}
												}).setCancelable(false).show();
								break;
							case -2147483544:
								new AlertDialog.Builder(getActivity())
										.setMessage(
												R.string.device_add_lock_tag)
										.setNegativeButton(
												R.string.common_cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														arg0.dismiss();
													}
												}).setCancelable(false).show();
								break;
							default:
								showToast(ErrorHelper.getError(
										loginHandle.errorCode, getActivity()));
								break;
							}

						}
					});
					dismissDialog();
				} else {
					// Only a device inserted by this run is subscribed here; on failure its row is
					// deleted and the switch is turned off.
					if (tag && mSubscribeValue == 1) {
						// 如果是新增设备，且开启订阅，则发起订阅请求
						boolean result = subscribe(tempDevice);
						if (!result) {
							tempDevice.setSubscribe(0);
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									enableSubscribeBtn(false);
								}
							});
							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
							dismissDialog();
							return;
						} else {
							tempDevice.setSubscribe(1);
						}
					}

					// The row now exists, so later saves take the update path instead of inserting
					// a duplicate.
					mType = "update";
					LoginModule.instance().logOut(mDeviceId);

					if (isGoToPreview) {
						DeviceManager.instance().updateDevice(tempDevice);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The activity receives the device id under "gIds" with the start-preview
						// event.
						bundle.putInt("gIds", mDeviceId);
						intent.putExtras(bundle);
						postToActivity(AppDefine.EventId.EVENT_START_PREVIEW, bundle, 0);
					}

					dismissDialog();
				}
			}

		}.start();
	}
}

/*
 * Provides the add-or-edit form for a device record, then validates it and either saves it to the
 * local database or tests a login before starting live preview. onCreate runs initDate, which
 * reads the arguments and builds the two stream lists. onCreateView then wires the views, and
 * initTitle and setDate fill the title and the fields. setUIByDevType chooses which inputs are
 * visible from mDeviceType. The title's save button goes through saveDevice to validate, then
 * addNewDevice or updateDevice. The preview button runs onTestClick on a background thread, and
 * the Next button passes a partly filled Device on to SmartConfigFragment. An mDevice id of -1
 * marks a device not yet stored, and mDeviceType decides which edit box getIP reads the address
 * from.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmsspad.AppDefine;
import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.adapter.SpinnerAdapter;
import com.mm.android.direct.gdmsspad.adapter.SpinnerItem;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorHelper;
import com.mm.android.direct.gdmsspad.widget.devTitle.CommonTitle;
import com.mm.android.direct.gdmsspad.widget.devTitle.TitleClickListener;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.common.baseClass.BaseFragment;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DeviceEditFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Address suffixes for device types 2 and 1. setAddressHint uses them as the hint and
	 * pre-fill, and it clears the address box when it holds nothing but one of them.
	 */
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	/**
	 * Upper limit on the trimmed name length checked in validate, so an 81-character name is
	 * rejected.
	 */
	private static final int NAME_LENGHT = 80;
	/**
	 * Inclusive upper bound for the port; validate accepts only 1 to 65535.
	 */
	private static final int PORT_MAX = 65535;
	
	private View mContentLayout;
	private View mDeviceTypeLayout;
	private TextView mDeviceTypeText;
	private ClearEditText mDeviceNameEidt;
	private View mAddressLayout;
	private ClearEditText mAddressEdit;
	private View mSNLayout;
	private ClearEditText mSNEdit;
	private ImageView mQrcodeBtn;
	private View mPortLayout;
	private ClearEditText mPortEdit;
	private ClearEditText mUsernameEdit;
	private ClearEditText mPasswordEdit;
	private TextView mLiveStreamText;
	private View mLiveStreamLayout;
	private TextView mPlaybackStreamText;
	private View mPlaybackStreamLayout;
	private CommonTitle mTitle;
	private View mStartLiveBtn;
	private View mNextBtn;

	/**
	 * Form mode taken from the "editType" argument, "add" or "update". With any other value
	 * setDate fills no fields, and initTitle treats it like update for the title text and like a
	 * non-add form for the back button.
	 */
	private String mType;
	/**
	 * Type code that selects the visible inputs in setUIByDevType and the box read by getIP. Types
	 * 0, 4 and 5 use the serial number box, 1 and 2 the address box upper-cased, and 3 the address
	 * box as typed.
	 */
	private int mDeviceType = 0;

	/**
	 * Device being edited. An id of -1 means it is not in the database yet, so saveDevice and
	 * onTestClick insert a row instead of updating one.
	 */
	private Device mDevice;
	/**
	 * Holds a live-list item id, 0 or 1.
	 */
	private int mLiveStreamType;
	/**
	 * Holds a playback-list item id, 1 or 2, which is one more than the item's index in
	 * mPlayStreamTypeList.
	 */
	private int mPlaybackStreamType;
	/**
	 * Theme passed in as "titleTheme". addNewDevice uses it to choose the refresh event, and it is
	 * forwarded to the spinner fragment.
	 */
	private int mTitleTheme;
	private Activity mActivity;

	/**
	 * The two lists share titles but use different ids: live items are 0 and 1, playback items are
	 * 1 and 2.
	 */
	private List<SpinnerItem> mLiveStreamTypeList = new ArrayList<SpinnerItem>();
	private List<SpinnerItem> mPlayStreamTypeList = new ArrayList<SpinnerItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because setDate and initTitle read mType, mDevice,
		// mDeviceType and the stream lists that initDate sets.
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ADJUST_RESIZE shrinks the layout above the soft keyboard, and STATE_HIDDEN keeps the
		// keyboard closed when the form opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.device_edit_fragment_layout, container, false);
		initViewElement(view);
		return view;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Returns null because this fragment builds its whole view in onCreateView.
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//super 之前处理返回数据
		switch (resultCode) {
		// Only resultCode is tested, so a scan result fills the serial number box whatever the
		// requestCode was.
		case AppDefine.IntentDefine.IntentCode.OPEN_SACN_RESULT_SUCCESS_CODE://二维码扫描结果
			String str = data.getStringExtra("request");
			setSN(str);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initDate() {
		// Reads the theme before the null check on the arguments; it defaults to 0 when the key is
		// missing.
		mTitleTheme = getArguments().getInt("titleTheme", 0);
		Bundle arg = getArguments();
		if (null != arg) {
			mActivity = getActivity();

			mLiveStreamTypeList.clear();
			String mainStream = getString(R.string.dev_stream_main);
			String infoStream = getString(R.string.dev_stream_extra);
			SpinnerItem liveSpinnerItem = new SpinnerItem(mainStream, 0);//mainStream主码流
			SpinnerItem infoSpinnerItem = new SpinnerItem(infoStream, 1);//infoStream辅码流
			mLiveStreamTypeList.add(liveSpinnerItem);
			mLiveStreamTypeList.add(infoSpinnerItem);
			mPlayStreamTypeList.clear();
			// Playback ids start at 1, so setStreamType and handleMessege map playback type 2 to
			// index 1, the extra stream.
			SpinnerItem playMainStreamItem = new SpinnerItem(mainStream, 1);
			SpinnerItem playInfoStatmeItem = new SpinnerItem(infoStream, 2);
			mPlayStreamTypeList.add(playMainStreamItem);
			mPlayStreamTypeList.add(playInfoStatmeItem);

			mType = arg.getString("editType");
			// In update mode the device is looked up by "deviceId" (default -1). If no device is
			// found, mDevice stays null, mDeviceType stays 0 and setDate returns early.
			if ("update".equals(mType)) {
				int deviceId = arg.getInt("deviceId", -1);
				mDevice = DeviceManager.instance().getDeviceByID(deviceId);
				if (null != mDevice) {
					mDeviceType = mDevice.getDeviceType();
				}
			} else {
				//添加设备，保存传入的设备类型
				mDeviceType = getArguments().getInt("type");
				// A new blank device gets id -1 so that the save and test paths insert it.
				mDevice = new Device();
				mDevice.setId(-1); 
			}
		}
	}

	/**
	 * 对各元素布局，设置
	 * @param rootView
	 */
	private void initViewElement(View rootView) {
		// Caches every input view, attaches the click listeners, and then fills the form through
		// initTitle and setDate.
		if (null != rootView) {
			mContentLayout = rootView.findViewById(R.id.content_layout);
			//设备类型
			mDeviceTypeLayout = rootView.findViewById(R.id.devicemanager_devicetype_layout);
			mDeviceTypeText = (TextView)rootView.findViewById(R.id.devicemanager_devicetype_text);

			//设备名称
			mDeviceNameEidt = (ClearEditText)rootView.findViewById(R.id.devicemanager_name_edittext);

			//IP/域名
			mAddressLayout = rootView.findViewById(R.id.devicemanager_adress_layout);
			mAddressEdit = (ClearEditText)rootView.findViewById(R.id.devicemanager_adress_edittext);

			//设备序列号
			mSNLayout = rootView.findViewById(R.id.devicemanager_sn_layout);
			mSNEdit = (ClearEditText)rootView.findViewById(R.id.devicemanager_sn_edittext);
			mQrcodeBtn = (ImageView) rootView.findViewById(R.id.devicemanager_qrcode_btn);

			mPortLayout = rootView.findViewById(R.id.devicemanager_port_layout);//端口号
			mPortEdit = (ClearEditText)rootView.findViewById(R.id.devicemanager_port_edittext);
			
			//用户名
			mUsernameEdit = (ClearEditText)rootView.findViewById(R.id.devicemanager_username_edittext);
			//密码
			mPasswordEdit = (ClearEditText)rootView.findViewById(R.id.devicemanager_password_edittext);

			TextView liveTextView = (TextView)rootView.findViewById(R.id.devicemanager_livepreview_title);
			liveTextView.setText(StringUtility.addColon(getString(R.string.fun_preview)));//实时预览 
			mLiveStreamText = (TextView)rootView.findViewById(R.id.devicemanager_livepreview_text);
			mLiveStreamLayout = rootView.findViewById(R.id.devicemanager_livepreview_layout);

			TextView playbackTextVIew = (TextView)rootView.findViewById(R.id.devicemanager_playback_title);
			playbackTextVIew.setText(StringUtility.addColon(getString(R.string.fun_playback)));//回放
			mPlaybackStreamText = (TextView)rootView.findViewById(R.id.devicemanager_playback_text);
			mPlaybackStreamLayout = rootView.findViewById(R.id.devicemanager_playback_layout);
			//开始实时预览
			mStartLiveBtn = rootView.findViewById(R.id.devicemanager_livepreview_btn);
			//下一步
			mNextBtn = rootView.findViewById(R.id.devicemanager_next);

			mStartLiveBtn.setOnClickListener(this);
			mNextBtn.setOnClickListener(this);
			//二维码扫描点击事件
			mQrcodeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PermissionCallback callback = new PermissionCallback() {
						@Override
						public void onFinish() {

						}
						@Override
						public void onGuarantee(String permission, int position) {
							openBarCode();
						}
						@Override
						public void onDeny(String permission, int position) {

						}
						@Override
						public void onClose() {

						}
					};

					HiPermission.create(DeviceEditFragment.this.getActivity())
							.checkSinglePermission("android.permission.CAMERA", callback);
				}
			});
			// Each stream row opens a selection list tagged with an event id; the chosen position
			// comes back through handleMessege under that id.
			mLiveStreamLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToSpinner(mLiveStreamTypeList, getString(R.string.fun_preview), // 实时预览
							AppDefine.EventId.EVENT_LIVE_STREAM_SPINNER);
				}
			});

			mPlaybackStreamLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToSpinner(mPlayStreamTypeList, getString(R.string.fun_playback), // 回放
							AppDefine.EventId.EVENT_PLAYBACK_STREAM_SPINNER);
				}
			});
			// Runs after all views are found, because setDate and setUIByDevType write to them.
			initTitle(rootView);
			setDate();
		}
	}

	private void setDate() {
		if ("add".equals(mType)) {
			// The "deviceName" argument is copied into the name, address and serial boxes at once,
			// and setUIByDevType later decides which of them is shown.
			String name = getArguments().getString("deviceName");
			if (null != name) {
				mDeviceNameEidt.setText(name);//设备名称
				mAddressEdit.setText(name);//域名
				mSNEdit.setText(name);//序列号
			}
			mUsernameEdit.setText("admin");//用户名
			// Live index 1 and playback type 2 both select the extra stream.
			setStreamType(1, 2);//实时：辅码流，回放：辅码流
		} else if ("update".equals(mType)) {
			if (null == mDevice) {
				return;
			}
			// setIP puts the stored address in the serial box for types 0 and 4 and in the address
			// box for types 1 to 3; type 5 fills neither.
			setIP(mDeviceType,mDevice);
			mDeviceNameEidt.setText(mDevice.getDeviceName());//设备名称
			mPasswordEdit.setText(mDevice.getPort());//端口 
			mUsernameEdit.setText(mDevice.getUserName());//用户名
			mPortEdit.setText(mDevice.getPort());//端口号
			mPasswordEdit.setText(mDevice.getPassWord());//密码
			setStreamType(mDevice.getPreviewType(),mDevice.getPlaybackType());
		}
		// Runs in every mode except update with a missing device, so the right inputs are shown
		// even for an unrecognised mode.
		setUIByDevType(mDeviceType);
		// Runs after the fields are filled, so a stored address equal to a bare suffix is cleared.
		setAddressHint();
	}


	/**
	 * 设置标题栏：主题、标题、返回按钮及保存按钮
	 * @param rootView
	 */
	private void initTitle(View rootView) {
		// The title is set in layers: a mode or type-5 text first, then a type-specific text for
		// types 0 to 3 that replaces it, then the "titleName" argument if present. For example,
		// update mode with type 3 ends showing the IP/domain string.
		mTitle = (CommonTitle) rootView.findViewById(R.id.common_title);
		mTitle.setTheme(mTitleTheme);
		if ("update".equals(mType)) {
			mTitle.setTitleText(getString(R.string.dev_fun_edit));//修改
		} else if (mDeviceType == 5) {
			mTitle.setTitleText(getString(R.string.smartconfig_title));//连接设备
		} else {
			mTitle.setTitleText(getString(R.string.dev_add_device));//添加设备
		}
		mTitle.setLeftVisibility(View.VISIBLE);
		
		// Add mode shows a back icon that pops the back stack; every other mode shows a close icon
		// that sends a cancel event to the activity.
		if ("add".equals(mType)) {
			mTitle.setLeftIcon(R.drawable.common_title_back);
		} else {
			mTitle.setLeftIcon(R.drawable.common_title_close);
		}
		//返回按钮的事件响应处理
		mTitle.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				//若为设备添加
				if ("add".equals(mType)) {
					FragmentManager fm = getFragmentManager();
					fm.popBackStack();
				} else {
					//若为设备修改
					sendToActivity(AppDefine.EventId.EVENT_DEVICE_CANCEL, null, R.id.main_fragment);
				}
			}
		});
		
		// Type 5 hides the save button, so that flow can only continue through the Next button.
		mTitle.setRightVisibility(mDeviceType == 5 ? View.INVISIBLE:View.VISIBLE);
		
		mTitle.setRightListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				saveDevice(true);
			}
		});
		//按设备类型显示标题
		switch (mDeviceType) {
		case 0://点对点
	         mTitle.setTitleText(getResources().getString(R.string.p_to_p));
			break;
		case 1:
	         mTitle.setTitleText(getResources().getString(R.string.quick_ddns));
			break;
		case 2:
	         mTitle.setTitleText(getResources().getString(R.string.dahua_ddns));
			break;
		case 3://IP/域名
	         mTitle.setTitleText(getResources().getString(R.string.ip_domian));
			break;
		default:
			break;
		}
		//传入的标题优先，只使用一次
		if (getArguments().getString("titleName") != null) {
			mTitle.setTitleText(getArguments().getString("titleName"));
			getArguments().remove("titleName");
		}
	}
	
	/**
	 * Starts the scanner only when initDate captured an activity.
	 */
	private void openBarCode() {
		if (mActivity != null) {
			Intent intent = new Intent();
			intent.setClass(mActivity, CaptureActivity.class);
			// When nested, the parent fragment launches the scanner and receives the result; the
			// public setSN lets a caller pass the scanned text back into this form.
			if (getParentFragment() == null) {
				startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE);
			} else {
				getParentFragment().startActivityForResult(intent, AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE);
			}
		} else {
			Log.d("sam", "null");
		}
	}

	/**
	 * Returns true only when validate passes. The fragment is popped whenever validation passes,
	 * regardless of the result from addNewDevice or updateDevice.
	 */
	private boolean saveDevice(boolean needRefresh){
		boolean enable = false;
		if(validate()) {//设备信息校验输入是否正确
			if(mDevice.getId() == -1) {
				//将设备添加至数据库(deviceTable,并为该设备创建通道)
				addNewDevice(needRefresh);
			} else {
				updateDevice(needRefresh);
			}
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
			enable = true;
		}
		return enable;
	}

	//添加设备
	private boolean addNewDevice(boolean needRefresh) {
		//保存信息入库
		boolean enable = false;
		Device device = insertDevice2DB(1);//添加设备时，通道数目默认为1
		if(null != device) {
			mDevice = device;
			if(needRefresh) {
				// Theme 0 posts a plain refresh to the main fragment, theme 2 posts the new id to
				// target 0, and other themes post nothing.
				if(mTitleTheme == 0) {
					postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.main_fragment);
				} else if(mTitleTheme == 2) {
					Bundle b = new Bundle();
					b.putSerializable("deviceId", mDevice.getId());
					postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, b, 0);
				}
			}
			enable = true;
		} 
		return enable;
	}
	
	/**
	 * 更新设备信息：1.信息改变则退出登录，2.更新设备，3.更新pre_login_devices
	 * @param needRefresh
	 * @return
	 */
	private boolean updateDevice(boolean needRefresh) {
		//若为设备信息修改,则退出
		logoutIfChanged();
		//更新设备信息
		mDevice.setIp(getIP(mDeviceType));//IP地址
		mDevice.setPort(mPortEdit.getText().toString().trim());//端口号
		mDevice.setDeviceName(mDeviceNameEidt.getText().toString().trim());//设备名称
		mDevice.setUserName(mUsernameEdit.getText().toString().trim());//用户名
		mDevice.setPassWord(mPasswordEdit.getText().toString().trim());//密码
		mDevice.setChannelCount(mDevice.getChannelCount());//通道数目
		mDevice.setPreviewType(mLiveStreamType);//实时
		mDevice.setPlaybackType(mPlaybackStreamType);//回放
		mDevice.setDeviceType(mDeviceType);
		DeviceManager.instance().updateDevice(mDevice);//更新设备表
		// Builds the pre-login entry from the already updated mDevice, so this call must follow
		// the setters.
		INameSolution.instance().updatePreLoginDevice(LoginModule.instance().getLoginInfo(mDevice));//更新预登录设备表
		
		if (needRefresh) {
			postToActivity(AppDefine.EventId.EVENT_UPDATE_DEVICE, null, R.id.main_fragment);
		}
		// The title switches to the saved device name.
		mTitle.setTitleText(mDevice.getDeviceName());
		return true;
	}

	/**
	 * 判断设备信息是否改变：改变则退出登录
	 * 	①设备已存在②设备信息有任一改变：设备类型、IP地址、端口号、用户名、密码③退出登录
	 */
	private void logoutIfChanged() {
		// Skips devices that are not stored yet. A logout is triggered only by a change of type,
		// address, port, user name or password; changing the name or a stream type does not
		// trigger one.
		if(mDevice.getId() != -1) {
			if(mDevice.getDeviceType() != mDeviceType ||
					!mDevice.getIp().equals(getIP(mDeviceType)) ||
					!mDevice.getPort().equals(mPortEdit.getText().toString().trim()) ||
					!mDevice.getUserName().equals(mUsernameEdit.getText().toString().trim()) ||
					!mDevice.getPassWord().equals(mPasswordEdit.getText().toString().trim())) {
				LoginModule.instance().logOut(mDevice.getId());//设备ID
			}
		}
	}
	
	/**
	 * 添加设备进DeviceTable，并为该设备添加通道和报警输出通道
	 * @param count
	 * @return device
	 */
	private Device insertDevice2DB(int count) {
		Device device = null;
		try {
			UUID uuid=UUID.randomUUID();
			device = new Device();
			device.setDeviceName(mDeviceNameEidt.getText().toString().trim());//设备名称
			device.setIp(getIP(mDeviceType));//IP地址
			device.setPort(mPortEdit.getText().toString().trim());//端口号
			device.setUserName(mUsernameEdit.getText().toString().trim());//用户名
			device.setPassWord(mPasswordEdit.getText().toString().trim());//密码
			device.setChannelCount(count);//通道数目
			device.setUid(uuid.toString().trim());
			device.setPreviewType(mLiveStreamType);//获取实时码流类型
			device.setPlaybackType(mPlaybackStreamType);//回放码流类型
			device.setDeviceType(mDeviceType);//设备类型
			DeviceManager.instance().addDevice(device);//向DeviceTable插入一条设备信息(名称、IP、用户名、密码等)
			int deviceId = DBHelper.instance().getSequence("devices");//查询DeviceTable，设备ID自增
			
			if (deviceId != -1) {
				ChannelManager.instance().insertChannelsByDid(
						deviceId, count, getActivity().getString(R.string.remote_chn_num));
				
				// Each new device gets a fixed 20 alarm-output channels, named from the alarm-out
				// string.
				AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20, getActivity().getString(R.string.fun_alarm_out));
			}
			
			device.setId(deviceId);//从数据库获取的最新ID
		} catch (Exception e) {
			showToast(R.string.dev_insert_database_error);
			e.printStackTrace();
			device = null;
		}
		return device;
	}
	
	//操作：设备信息校验是否正确
	private boolean validate() {
		boolean enable = false;
		if(mDeviceNameEidt.getText().toString().trim().length() == 0) {
			showToast(R.string.dev_msg_name_null);
			mDeviceNameEidt.requestFocus();
		} else if(!StringUtility.stringFilter(mDeviceNameEidt.getText().toString().trim())) {
			showToast(R.string.common_name_invalid);
			mDeviceNameEidt.requestFocus();
		} else if(mDeviceNameEidt.getText().toString().trim().length()>NAME_LENGHT) {
			showToast(R.string.remote_chn_chn_name_too_long);
			mDeviceNameEidt.requestFocus();
		} else if(mDevice!=null && !mDeviceNameEidt.getText().toString().trim().equals(mDevice.getDeviceName()) && 
				DeviceManager.instance().isNameExist(mDeviceNameEidt.getText().toString().trim(), 0)) {
			showToast(R.string.dev_msg_dev_exsit);
			mDeviceNameEidt.requestFocus();
		} else if(getIP(mDeviceType).length() == 0) {
			// For the serial-number types 0, 4 and 5 the empty-address message names the serial
			// number and focuses that box; other types get the IP message.
			switch (mDeviceType) {
			case 0:
			case 4:
			case 5:
				showToast(R.string.dev_msg_sn_null);
				mSNEdit.requestFocus();
				break;
			default:
				showToast(R.string.dev_msg_ip_null);
				mAddressEdit.requestFocus();
				break;
			}
		} else if((mDevice != null) 
				&& (!getIP(mDeviceType).equals(mDevice.getIp()) || !mPortEdit.getText().toString().trim().equals(mDevice.getPort()))
				&& DeviceManager.instance().isDevExistDevNameAndIP(mDeviceNameEidt.getText().toString().trim(), 
						getIP(mDeviceType).toUpperCase(Locale.US), mPortEdit.getText().toString().trim(),
						0)) {
			switch (mDeviceType) {
			case 0:
			case 4:
				showToast(R.string.dev_msg_dev_exsit);
				mSNEdit.requestFocus();
				break;
			default:
				showToast(R.string.dev_msg_dev_exsit);
				mAddressEdit.requestFocus();
				break;
			}
		} else if ((mDevice != null) 
				&& (!getIP(mDeviceType).equals(mDevice.getIp()) || !mPortEdit.getText().toString().trim().equals(mDevice.getPort()))
				&& DeviceManager.instance().isDevExistDevIP(
						getIP(mDeviceType).toUpperCase(Locale.US), mPortEdit.getText().toString().trim(),
						0)) {
			switch (mDeviceType) {
			case 0:
			case 4:
				showToast(R.string.dev_msg_dev_exsit);
				mSNEdit.requestFocus();
				break;
			default:
				showToast(R.string.dev_msg_dev_exsit);
				mAddressEdit.requestFocus();
				break;
			}
		} else if(("add".equals(mType)) && 
		          DeviceManager.instance().isDevExist(
					mDeviceNameEidt.getText().toString().trim(),
					getIP(mDeviceType).toUpperCase(Locale.US),
					mPortEdit.getText().toString().trim(),
					0)) {
			
			switch (mDeviceType) {
			case 0:
			case 4:
				showToast(R.string.dev_msg_dev_exsit);
				mSNEdit.requestFocus();
				break;
			default:
				showToast(R.string.dev_msg_dev_exsit);
				mAddressEdit.requestFocus();
				break;
			}
		} else if(mPortEdit.getText().toString().length() == 0){
			showToast(R.string.dev_msg_port_null);
            mPortEdit.requestFocus();
		} else {
			try {
				int port = Integer.parseInt(mPortEdit.getText().toString());
				// Rejects 0, negative values and anything above 65535; for example 65536 fails and
				// 1 passes.
				if (port > PORT_MAX || port <= 0) {
					showToast(R.string.dev_msg_port_invalid);
					mPortEdit.requestFocus();
					return enable;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.dev_msg_port_invalid);
				mPortEdit.requestFocus();
				return enable;
			}
			if(mUsernameEdit.getText().toString().trim().length() == 0) {
				showToast(R.string.dev_msg_username_null);
				mUsernameEdit.requestFocus();
			} else if(!StringUtility.stringFilter(mUsernameEdit.getText().toString()
					.trim())) {
				showToast(R.string.common_name_invalid);
				mUsernameEdit.requestFocus();
			} else if(!checkPasswordLen()) {
				showToast(R.string.dev_msg_password_invalid);
				mPasswordEdit.requestFocus();
			} else {
				enable = true;
			}
		}
		return enable;
	}

	/**
	 * 检测密码长度：UTF-8编码下不超过32字节
	 * @return
	 */
	private boolean checkPasswordLen() {
		boolean ret = false;
		try {
			String psd=mPasswordEdit.getText().toString().trim();
			int length = psd.getBytes("utf-8").length;
			ret = length <= 32;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Passes only when the Wi-Fi network state is CONNECTED; any other state shows a toast and
	 * returns false.
	 */
	private boolean checkWIFI() {
		boolean enable = true;
		ConnectivityManager connManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(wifiState != NetworkInfo.State.CONNECTED) {
			showToast(R.string.smartconfig_msg_no_wifi);
			enable = false;
		}
		return enable;
	}

	/**
	 * 打开码流选择列表，选择结果通过eventID回传到handleMessege
	 * @param spinnerItemList
	 * @param spinnerTitle
	 * @param eventID
	 */
	private void goToSpinner(List<SpinnerItem> spinnerItemList, String spinnerTitle, int eventID) {
		SpinnerAdapter adapter = new SpinnerAdapter(spinnerItemList, false,getActivity());
		CommonSpinnerFragment fragment = CommonSpinnerFragment.createInstance(adapter);//由adapter创建fragment
		Bundle bundle = CommonSpinnerFragment.getBundleByParams(spinnerTitle, false, eventID);
		bundle.putInt("titleTheme", mTitleTheme);
		fragment.setArguments(bundle);
		goSpinner(fragment);
	}

	/**
	 * Hides the form's container fragment instead of replacing it and adds the list on top.
	 * Because the transaction goes on the back stack, pressing back removes the list and shows the
	 * form again. commitAllowingStateLoss lets the commit go through even after state was saved.
	 */
	private void goSpinner(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Fragment oldFragment = fm.findFragmentById(R.id.right_fragment);
		fragmentTransaction.hide(oldFragment);
		fragmentTransaction.add(R.id.spinner_fragment, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Swaps the right-hand container's fragment, and the back stack entry lets back return to this
	 * form.
	 */
	private void switchContent(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.right_fragment, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 设置实时预览和回放的码流类型，并更新选中状态和显示文本
	 * @param liveStreamType
	 * @param playerBackType
	 */
	private void setStreamType(int liveStreamType, int playerBackType) {
		for(int i = 0; i < mLiveStreamTypeList.size(); i ++) {
			if(i == liveStreamType) {
				mLiveStreamTypeList.get(i).isChecked = true;
			} else {
				mLiveStreamTypeList.get(i).isChecked = false;
			}
		}
		mLiveStreamType = liveStreamType;
		for(int i = 0; i < mPlayStreamTypeList.size(); i ++) {
			if(i == playerBackType - 1) {
				mPlayStreamTypeList.get(i).isChecked = true;
			} else {
				mPlayStreamTypeList.get(i).isChecked = false;
			}
		}
		mPlaybackStreamType = playerBackType;
		mLiveStreamText.setText(mLiveStreamTypeList.get(liveStreamType).title);
		mPlaybackStreamText.setText(mPlayStreamTypeList.get(playerBackType-1).title);
	}

	/**
	 * 根据设备添加或是修改的设备类型，修改各元素的布局格式
	 * @param devType
	 */
	private void setUIByDevType(int devType) {
		switch (devType) {
		case 0://P2P
		case 4:
			mPortLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.GONE);
			mSNLayout.setVisibility(View.VISIBLE);
			break;
		case 1://域名：quickddns.com
			mPortLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.VISIBLE);
			mSNLayout.setVisibility(View.GONE);
			break;
		case 2:
			mPortLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.VISIBLE);
			mSNLayout.setVisibility(View.GONE);
			break;
		case 3://"IP/域名","IP/domain",
			mPortLayout.setVisibility(View.VISIBLE);
			mAddressLayout.setVisibility(View.VISIBLE);
			mSNLayout.setVisibility(View.GONE);
			break;
		case 5:
			mPortLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.GONE);
			mSNLayout.setVisibility(View.VISIBLE);
			mDeviceTypeLayout.setVisibility(View.GONE);//设备类型：隐藏
			mNextBtn.setVisibility(View.VISIBLE);//下一步按钮：显示
			mStartLiveBtn.setVisibility(View.GONE);//开始实时预览：隐藏
			break;
		default:
			break;
		}
		mDeviceType = devType;//设备类型
		// The IP/domain label is the fallback, so type 5 and unknown types show it as well.
		String deviceTypeText = getString(R.string.ip_domian);
		switch (mDeviceType) {
		case 0:
		case 4:
			deviceTypeText = getString(R.string.p_to_p);
			break;
		case 1:
			deviceTypeText = getString(R.string.quick_ddns);
			break;
		case 2:
			deviceTypeText = getString(R.string.dahua_ddns);
			break;
		case 3:
			deviceTypeText = getString(R.string.ip_domian);
			break;
		}
		mDeviceTypeText.setText(deviceTypeText);
	}

	/**
	 * Guarded because this can be called before onCreateView has created the serial box.
	 */
	public void setSN(String sn) {
		if (null != mSNEdit)
			mSNEdit.setText(sn);
	}
	
	/**
	 * Only types 1 and 2 get a suffix hint; every other type gets an empty hint.
	 */
	private void setAddressHint() {
		String finalHint = "";
		
		switch (mDeviceType) {
		case 2:
			finalHint = DAHUA_DDNS_HINT;
			break;
		case 1:
			finalHint = QUOCK_DDNS_HINT;
			break;
		}
		
		String addText = mAddressEdit.getText().toString().trim();
		mAddressEdit.setHint(finalHint);
		
		if (DAHUA_DDNS_HINT.equals(addText) || QUOCK_DDNS_HINT.equals(addText)) {
			mAddressEdit.setText("");
		}
		
		final String hint = finalHint;
		//获取焦点且为空时，填入域名后缀
		mAddressEdit.setOnFocusChangeEXListener(new ClearEditText.OnFocusChangeEXListener() {
			@Override
			public void onFocusChangeEX(View v, boolean hasFocus) {
				if (mAddressEdit.getText().toString().length() == 0) {
					if(hasFocus) {
						mAddressEdit.setText(hint);
						mAddressEdit.setSelection(0);
					}
				}
			}
		});
	}
	
	/**
	 * 根据设备类型，从输入框获取IP
	 * @param deviceType
	 * @return ip
	 */
	private String getIP(int deviceType) {
		String ip = null;
		switch (deviceType) {
		case 0:
		case 4:
		case 5:
			ip = mSNEdit.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 1:
		case 2:
			ip = mAddressEdit.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 3:
			ip = mAddressEdit.getText().toString().trim();
			break;
		}
		return ip;
	}
	
	/**
	 * 根据设备类型和设备本身，设置IP地址标签 
	 * @param deviceType
	 * @param device
	 */
	private void setIP(int deviceType,Device device) {
		if(device != null) {
			switch(deviceType) {
			case 0:
			case 4:
				mSNEdit.setText(device.getIp());
				break;
			case 1:
			case 2:
			case 3:
				mAddressEdit.setText(device.getIp());
				break;
			}
		}
	}
	
	/**
	 * Validates on the UI thread, then logs in on a worker thread. A new device is inserted first
	 * so it has an id. For a stored device, a detached copy with the current inputs is used and
	 * not saved until the login succeeds.
	 */
	private void onTestClick(final boolean isStartLive) {
		if(validate()) {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			new Thread() {
				
				@Override
				public void run() {
					Device tmpDevice;
					if (mDevice.getId() == -1) {
						//添加数据入库
						tmpDevice = insertDevice2DB(1);
					} else {
						tmpDevice = new Device();
						tmpDevice.setId(mDevice.getId());
						tmpDevice.setDeviceName(mDeviceNameEidt.getText().toString().trim());//设备名称
						tmpDevice.setIp(getIP(mDeviceType));//IP地址
						tmpDevice.setPort(mPortEdit.getText().toString().trim());//端口号
						tmpDevice.setUserName(mUsernameEdit.getText().toString().trim());//用户名
						tmpDevice.setPassWord(mPasswordEdit.getText().toString().trim());//密码
						tmpDevice.setChannelCount(mDevice.getChannelCount());//通道数目
						tmpDevice.setUid(mDevice.getUid());
						tmpDevice.setPreviewType(mLiveStreamType);//实时码流类型
						tmpDevice.setPlaybackType(mPlaybackStreamType);//回放码流类型
						tmpDevice.setDeviceType(mDeviceType);//设备类型
					}
					
					// Runs while mDevice still holds the stored values, so it compares them with
					// the inputs before mDevice is replaced below.
					logoutIfChanged();
					//远程登录，获取设备登录句柄
					final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(tmpDevice);
					if (loginHandle.handle == 0) {
						// Dialogs and toasts must be created on the UI thread, so the error
						// handling is posted there.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								switch (loginHandle.errorCode) {
								case -2147483548:
								case -2147483547:
								case -2147483531:
									//剩余登录次数不多时提示剩余次数
									if (loginHandle.leftLogTimes > 0 && loginHandle.leftLogTimes <= 5) {
										String msg = String.format(getResources().getString(R.string.device_add_login_error_count),
												loginHandle.leftLogTimes, loginHandle.leftLogTimes);
										new AlertDialog.Builder(getActivity())
										.setMessage(msg)
										.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0,int arg1) {
												arg0.dismiss();
											}
										})
										.setCancelable(false)
										.show();
										return;
									}
									new AlertDialog.Builder(getActivity())
									.setMessage(ErrorHelper.getError(loginHandle.errorCode, getActivity()))
									.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,int arg1) {
											arg0.dismiss();
										}
									})
									.setCancelable(false)
									.show();
									break;
								case -2147483544:
									new AlertDialog.Builder(getActivity()).setMessage(R.string.device_add_lock_tag)// 操作锁定
									.setNegativeButton(R.string.common_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													arg0.dismiss();
												}
											})
									.setCancelable(false)
									.show();
									break;
								default:
									showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
									break;
								}
							}
						});
						// A device inserted for this test is deleted again when the login fails,
						// so a failed test leaves no device row behind.
						if(mDevice.getId() == -1) {
							DeviceManager.instance().delDeviceById(tmpDevice.getId());
						}
						hindProgressDialog();
					} else {
						//获取登录句柄成功
						boolean isNewDevice = false;
						if(mDevice.getId() == -1) {//新设备
							mDevice = tmpDevice;
							isNewDevice = true;
						} else {
							//更新设备Dev的信息
							mDevice = tmpDevice;
							DeviceManager.instance().updateDevice(mDevice);
							INameSolution.instance().updatePreLoginDevice(LoginModule.instance().getLoginInfo(mDevice));
						}
						
						List<String> chnNameList = new ArrayList<String>();
						// Channel names are stored only when the lookup returns 0; otherwise the
						// placeholder names from the insert remain.
						int ret = ChannelNameModule.instance().getChannelNames(loginHandle, -1, chnNameList);
						if (ret == 0) {
							ChannelManager.instance().updateChannelNames(mDevice.getId(), 
									chnNameList.toArray(new String[chnNameList.size()]));
						}
						
						//实时预览
						if(isStartLive) {
							//开始预览
							startPreview();
						} else {
							showToast(getString(R.string.dev_test_ret_ok));//连接测试完毕，设备正常
							if(isNewDevice) {
								postToActivity(AppDefine.EventId.EVENT_TEST_ADD_DEVICE, null, R.id.main_fragment);
							} else {
								postToActivity(AppDefine.EventId.EVENT_UPDATE_DEVICE, null, R.id.main_fragment);
							}
						}
						
						// The login is released by the device id as a string once preview has been
						// requested or the test reported.
						LoginManager.instance().release(String.valueOf(mDevice.getId()));//设备ID
						hindProgressDialog();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Collects the ids of at most the first 256 normal channels of mDevice, in list order, and
	 * asks the activity to start preview with them.
	 */
	private void startPreview() {
		List<Channel> channelList = ChannelManager.instance().getNormalChannelsByDid(mDevice.getId());//设备ID
		ArrayList<Integer> channelIds = new ArrayList<Integer>();
		for(Channel channel : channelList) {
			if(channelList.indexOf(channel) >= 256) {
				break;
			}
			channelIds.add(channel.getId());
		}
		Bundle b = new Bundle();
		b.putIntegerArrayList("channelIds", channelIds);//通道ID
		
		postToActivity(AppDefine.EventId.EVENT_START_PREVIEW, b, 0);
	}
	
	/**
	 * Requires valid input and a connected Wi-Fi network. It reuses this fragment's own argument
	 * bundle, changing theme 0 to 1, and passes on a device that has no id, port or channel count
	 * set.
	 */
	private void onNextClick() {
		if (validate() && checkWIFI()) {
			Bundle b = getArguments();
			if(b.getInt("titleTheme") == 0) {
				b.putInt("titleTheme", 1);
			}
			Device device = new Device();
			device.setDeviceName(mDeviceNameEidt.getText().toString().trim());//设备名称
			device.setIp(getIP(mDeviceType));//IP地址
			device.setUserName(mUsernameEdit.getText().toString().trim());//用户名
			device.setPassWord(mPasswordEdit.getText().toString().trim());//密码
			device.setPreviewType(mLiveStreamType);//实时码流类型
			device.setPlaybackType(mPlaybackStreamType);//回放码流类型
			b.putSerializable("device", device);
			
			SmartConfigFragment smartConfigFragment = new SmartConfigFragment();
			smartConfigFragment.setArguments(b);
			switchContent(smartConfigFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicemanager_livepreview_btn:
			onTestClick(true);
			break;
		case R.id.devicemanager_next:
			onNextClick();
			break;
		default:
			break;
		}
		
	}

	/**
	 * 选择实时预览和回放码流的结果：
	 * 实时预览事件Value:25；
	 * 回放预览事件Value:26
	 */
	@Override
	public void handleMessege(Message msg) {
		if (msg.getData() != null) {
			int event = msg.what;
			int position = msg.getData().getInt("position");//选择[实时预览/回放]主码流/辅码流的position
			switch (event) {
				case AppDefine.EventId.EVENT_LIVE_STREAM_SPINNER://实时预览
					SpinnerItem item = mLiveStreamTypeList.get(position);
					mLiveStreamText.setText(item.title);
					mLiveStreamType = item.id;
					break;
				case AppDefine.EventId.EVENT_PLAYBACK_STREAM_SPINNER://回放
					item = mPlayStreamTypeList.get(position);
					mPlaybackStreamText.setText(item.title);
					mPlaybackStreamType = item.id;
					break;
			}
		}
	}
}

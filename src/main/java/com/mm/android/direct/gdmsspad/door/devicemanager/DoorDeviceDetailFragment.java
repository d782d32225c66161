/*
 * Screen for adding or editing a stored door-station device: it reads an edit type ("add" or
 * "update"), a registration mode and a device id from its arguments, fills a form, shows only the
 * rows that mode uses, validates the input and writes the record through DeviceManager. Alarm push
 * subscription is switched on or off by logging in to the device and calling PushHelper on
 * background threads. mDeviceId (-1 until a record exists), the mPre* snapshot of the last saved
 * values, and the subscribe and sound-only flags are shared by every save, test and subscribe
 * path. onCreate must run initData before onCreateView calls initUI, because initUI and initTitle
 * branch on mType and mDeviceType.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.Manifest;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Handles clicks for the scan icon, both switches, the next button and the two title buttons; the
 * preview button gets its own listener in initTitle. Several fields below, mDeviceId above all,
 * are written both on the UI thread and on worker threads started by onSubscribe, onRightSave and
 * testDevice.
 */
public class DoorDeviceDetailFragment extends BaseFragment implements View.OnClickListener {

    
    /**
     * Captured in onCreateView; onQRCodeScan only starts the scanner when this is non-null.
     */
    private Activity mActivity;
    
    //返回
    private ImageView title_left;
    
    /**
     * Shows the mode or edit title at first, and the device name after an update save.
     */
    private TextView title_center;
    
    //编辑保存按钮
    private ImageView title_right;
    
    //设备名称
    private ClearEditText mNameView;
    
    //地址
    private ClearEditText mAddressView;
    
    //端口
    private ClearEditText mPortView;
    
    //用户名
    private ClearEditText mUserNameView;
    
    //密码
    private ClearEditText mPassWordView;
    
    //订阅按钮
    private ImageView mSubscribeImage;
    
    //只要声音按钮
    private ImageView mSoundOnly;
    
    //设备注册方式文本显示
    private TextView registerModeText;
    
    /**
     * Registration mode row; initUI hides it in every mode, and setUIByDevType hides it again for
     * mode 5 in add mode.
     */
    private View deviceTypeLayout;
    
    //地址布局
    private View mAddressRow;
    
    //密码布局
    private View mPasswordRow;
    
    //用户名布局
    private View mUsernameRow;
    
    //端口布局
    private View mPortRow;
    
    //SN布局
    private View mSNRow;
    //SN
    private ClearEditText mSNView;
    
    //扫描二维码
    private ImageView mQRCode;
    
    //房号
    private TextView mRoomNoName;
    
    //房号布局
    private View mRoomNoRow;
    
    //预览按钮
    private View mPreviewBtn;
    
    //下一步按钮
    private View mNextBtn;
    
    //订阅按钮的状态
    private int mSubscribeValue = 1;
    
    //只要声音按钮的状态
    private int mSoundOnlyValue = 0;
    
    /**
     * Room number as stored, which is one less than the number shown: a stored "0" is shown as
     * "1", and createDoorDeviceByUI subtracts one from the shown label when saving.
     */
    private String roomNo = "";
    
    /**
     * Upper limit on the trimmed name length in characters, checked in validate.
     */
    private static final int NAME_LENGHT = 80;
    
    /**
     * Passed by cancleSubscribe to startPushAlarmCfg in the position where subscribe passes its
     * alarm value.
     */
    private static final int PERIOD = 1000;
    
    /**
     * Inclusive upper bound of a port; validate accepts 1 to 65535.
     */
    private static final int PORT_MAX = 65535;
    
    //DDNS地址后缀
    private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
    
    //Quick DDNS地址后缀
    private static final String QUOCK_DDNS_HINT = ".quickddns.com";
            
    //主题色
    private int mTheme;
    
    //保存传入的设备编辑类型
    private String mType;
    
    //设备修改时保存设备ID
    private int mDeviceId = -1;
    
    /**
     * Snapshot of the last stored address, port, user name, password and name. getEdit loads it,
     * insertDevice and an update save refresh it, cancelEdit writes it back into the widgets, and
     * validate compares the input with it so an unchanged device is not reported as a duplicate of
     * itself. In add mode these stay null until the first insert.
     */
    private String mPreAddress;
    private String mPrePort;
    private String mPreUserName;
    private String mPrePassWord;
    private String mPreName;
    //当前设备注册方式
    private int mDeviceType = 0;
    
    /**
     * Address the device had when the edit screen opened; onRightSave and testDevice compare the
     * form with it to decide whether a subscribed device may be saved. It stays null in add mode.
     */
    private String mFirstAddress;
    
    /**
     * Package name, passed to startPushAlarmCfg in both subscribe paths.
     */
    private String mAPPID;
    
    //添加门口机提示
    private boolean notifyed = false;
    
    /**
     * Pairs a registration mode name with its id; toString returns the name, so any list widget
     * that renders items through toString shows just the name.
     */
    public class DeviceTypeItem {//设备类型对象
        public String deviceType;//设备注册方式名称
        public int id;//设备注册方式ID

        public DeviceTypeItem(String deviceType, int id) {
            this.deviceType = deviceType;
            this.id = id;
        }

        @Override
        public String toString() {
            return deviceType;
        }
    }


	/**
	 * The view is built in onCreateView below instead.
	 */
	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Every message is ignored.
	 */
	@Override
    	public void handleMessege(Message msg) {

	}


	/**
	 * initData has to run here, before onCreateView, since initUI reads the edit type and mode it
	 * sets.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        
    }

    /**
     * The keyboard starts hidden and the window resizes for it; mActivity is captured before
     * initUI so the scan handler can test it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.door_device_edit, container, false);
        mActivity = getActivity();
        initUI(view);
        return view;
    }
    
    /**
     * Dispatches by view id. The scan icon first asks for the CAMERA permission through
     * HiPermission and only opens the scanner in onGuarantee; denying or closing the request does
     * nothing.
     */
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.pic_scan:
            	HiPermission.create(getActivity())
        		.checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
					@Override
					public void onClose() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onDeny(String permission, int position) {

					}

					@Override
					public void onGuarantee(String permission, int position) {
						onQRCodeScan();
					}
				});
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
    
    /**
     * Only the smart-config request code is examined, and every call reaches
     * super.onActivityResult afterwards.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppDefine.IntentDefine.IntentCode.SMARTCONFIG_REQUEST_CODE) {
            if (data != null) {
                Intent intent = new Intent();
                Bundle b = data.getExtras();
                intent.putExtras(b);
            }
        }
        else if (requestCode == AppDefine.IntentDefine.IntentCode.SMARTCONFIG_REQUEST_CODE) {
            if(data.getExtras().containsKey("deviceId")) {
                mDeviceId = data.getIntExtra("deviceId", -1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Requires arguments: "editType" decides add or update, "type" gives the registration mode (0
     * when absent) and "titleTheme" defaults to -1. A missing "editType" leaves mType null, and
     * initUI then throws on mType.equals.
     */
    private void initData() {
        mAPPID = getActivity().getPackageName();
        mType = getArguments().getString("editType");
        mDeviceType = getArguments().getInt("type");
        mTheme = getArguments().getInt("titleTheme", -1);
    }
    
    /**
     * initTitle runs first because it creates title_right, mPreviewBtn and mNextBtn, which
     * setUIByDevType touches for mode 5. In update mode getEdit replaces mDeviceType with the
     * stored mode, so the closing setUIByDevType call lays out rows for the stored device rather
     * than the argument.
     */
    private void initUI(View view) {
        initTitle(view);
        
        mPortRow = view.findViewById(R.id.port_row);
        mSNRow = view.findViewById(R.id.sn_row);
        mAddressRow = view.findViewById(R.id.address_row);
        
        mNameView = (ClearEditText)view.findViewById(R.id.device_edit_name);
        mAddressView = (ClearEditText)view.findViewById(R.id.device_edit_address);
        mSNView = (ClearEditText)view.findViewById(R.id.device_edit_sn);
        mPortView = (ClearEditText)view.findViewById(R.id.device_edit_port);
        mUserNameView = (ClearEditText)view.findViewById(R.id.device_edit_user_name);
        mPassWordView = (ClearEditText)view.findViewById(R.id.device_edit_password);

        mUsernameRow = view.findViewById(R.id.username_row);
        mPasswordRow = view.findViewById(R.id.password_row);
        mRoomNoRow = view.findViewById(R.id.roomNoRow);
        mRoomNoName = (TextView) view.findViewById(R.id.room_no_name);
        
        mSubscribeImage = (ImageView)view.findViewById(R.id.subscribeitemimage);
        mSubscribeImage.setOnClickListener(this);
        
        mSoundOnly = (ImageView) view.findViewById(R.id.soundOnlyImage);
        mSoundOnly.setOnClickListener(this);
        
        mQRCode = (ImageView) view.findViewById(R.id.pic_scan);
        mQRCode.setOnClickListener(this);
        registerModeText = (TextView)view.findViewById(R.id.register_mode_text);
        deviceTypeLayout = view.findViewById(R.id.register_mode_row);
        
        deviceTypeLayout.setVisibility(View.GONE);
        
        // Applied before any text is filled, so the focus listener is attached while the field is
        // still empty.
        setAddressHint();
        
        //添加设备时，显示默认名称
        if (mType.equals("add")) {
            //显示默认用户名
            mUserNameView.setText("admin");
            //设备名称默认名
            mNameView.setText(DeviceManager.instance().getDefaultDevName("Device", 1));
            
        } 
        //修改设备时，显示设备名称、地址、端口号、用户名和密码
        else if (mType.equals("update")) {
            // The id must belong to a stored door device: getEdit and the line below cast the
            // lookup result to DoorDevice.
            int nDeviceID = getArguments().getInt("deviceId", -1);
            mDeviceId = nDeviceID;
            
            getEdit(nDeviceID);
            
            DoorDevice originDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
            if (originDevice.getSubscribe() == 0) {
                mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
            }
        }
        
        setUIByDevType(mDeviceType);                                 
    }

    /**
     * Shows a back icon when adding and a close icon when editing. In add mode the title follows
     * the registration mode: 0 and 4 share the peer-to-peer title, 1 to 3 and 5 each have their
     * own, and any other value leaves the title null; edit mode always uses the edit title.
     */
    private void initTitle(View view) {
        view.findViewById(R.id.title_preview);
        title_left = (ImageView) view.findViewById(R.id.title_left_image);
        title_left.setImageResource(R.drawable.common_title_back);
        title_left.setOnClickListener(this);
        if("add".equals(mType)){
        	title_left.setImageResource(R.drawable.common_title_back);
        }else{
        	title_left.setImageResource(R.drawable.common_title_close);
        }
        title_center = (TextView) view.findViewById(R.id.title_center);
        String title = null;
        
        if (mType.equals("add")) {
            switch (mDeviceType) {
                case 0:
                case 4: 
                    title = getString(R.string.p_to_p);
                    break;
                case 1:
                    title = getString(R.string.quick_ddns);
                    break;
                case 2:
                	title = getString(R.string.dahua_ddns);
                    break;
                case 3:
                	title = getString(R.string.ip_domian);
                    break;
                case 5:
                	title = getString(R.string.dev_type_smart_cinfig);
                    break;
                default:
                    break;
            }
        }
        else {
            title = getString(R.string.dev_fun_edit);
        }
        
        title_center.setText(title);
        
        // The save button is visible here; setUIByDevType makes it invisible again for mode 5 in
        // add mode, where the next button replaces it.
        title_right = (ImageView) view.findViewById(R.id.title_right_image);
        title_right.setImageResource(R.drawable.common_title_save);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(this);
        
        mPreviewBtn = view.findViewById(R.id.preview_btn);
        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Double taps are dropped by id, and the device is only tested after the whole
            	// form passes validate.
            	if(!UIUtility.isFastDoubleClick(v.getId()) && validate()){
            		testDevice(true);
            	}
            }
        });
        mNextBtn = view.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);
    }
    
    /**
     * Applies only to a device not yet stored (mDeviceId -1). When name, address, port and user
     * name are all non-empty it shows the not-saved toast, and notifyed limits that toast to once
     * per fragment instance.
     */
    private void exit(){
        if(mDeviceId == -1){
            boolean bChange = true;
            if(mNameView.getText().toString().length() <= 0){
                bChange = false;
            }
            
            if(getIP(mDeviceType).length() <= 0){
                bChange = false;
            }
            
            if(mPortView.getText().toString().length() <= 0){
                bChange = false;
            }
            
            if(mUserNameView.getText().toString().length() <= 0){
                bChange = false;
            }
            
            if(bChange){
                if(!notifyed){
                    notifyed = true;
                    showToast(R.string.dev_msg_no_save);
                }
            }
        }
    }
    
    /**
     * The scanned text comes in the "request" extra. When splitting on commas gives exactly four
     * parts they are serial, user name, password and room number; otherwise the whole text is
     * taken as the serial. For "AB12,admin,pw,0" the SN field gets "AB12", the hidden credential
     * fields get admin and pw, and the room label shows "1".
     */
    public void onUpdateScanResult(Intent data) {
        String deviceInfo = data.getExtras().getString("request");
        String[] dev = deviceInfo.split(",");
        if(dev != null && dev.length == 4){
            deviceInfo = dev[0];
            roomNo = dev[3];
        }
        // Re-applies the mode layout before the scanned fields are filled in.
        setUIByDevType(mDeviceType);
        // A non-empty result clears any validation error left on the SN field.
        if(!TextUtils.isEmpty(deviceInfo)){
            mSNView.setError(null);
        }
        mSNView.setText(deviceInfo);
        // Requires four parts as well, so a room number kept from an earlier scan or from the
        // stored device does not re-trigger this branch for a plain serial.
        if(roomNo != null && !roomNo.equals("") && dev.length == 4){
            mUsernameRow.setVisibility(View.GONE);
            mPasswordRow.setVisibility(View.GONE);
            mRoomNoRow.setVisibility(View.VISIBLE);
            mUserNameView.setText(dev[1]);
            mPassWordView.setText(dev[2]);
            try{
                // Label is the stored index plus one; a non-numeric room leaves the label as it
                // was.
                int curRoom = Integer.parseInt(roomNo) + 1;
                mRoomNoName.setText(curRoom + "");
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
    }
    
    //获取地址信息
    private String getIP(int deviceType) {
        String ip = null;
        switch(deviceType) {
            case 0:
            case 4:
            case 5:
                ip = mSNView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                ip = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 2:
                ip = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                ip = mAddressView.getText().toString().trim();
                break;
            default:
                break;
        }
        
        return ip;
    }
    
    //设置地址信息
    private void setIP(int deviceType) {
        
        switch(deviceType) {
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
    
    //设置地址输入框提示
    private void setAddressHint() {
        String hint = null;
        switch(mDeviceType) {
            case 1:
                hint = QUOCK_DDNS_HINT;
                break;
            case 2:
                hint = DAHUA_DDNS_HINT;
                break;
            default:
                break;
        }
        
        mAddressView.setHint(hint);
        
        String addStr = mAddressView.getText().toString().trim();
        if (DAHUA_DDNS_HINT.equals(addStr) || QUOCK_DDNS_HINT.equals(addStr)) {
            mAddressView.setText("");
        }
        
        final String finalHint = hint;
        mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//获取焦点时，将后缀补充完整
		        if (mAddressView.getText().toString().length() == 0 && hasFocus) {
		            mAddressView.setText(finalHint);
		            mAddressView.setSelection(0);
		        }
			}
		});
    }
    
    //保存修改前的信息
    private void getEdit(int nDeviceID) {
        
        DoorDevice originDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(nDeviceID);
        
        mPreAddress = originDevice.getIp();
        
       
        mPrePort = originDevice.getPort();
        mPreUserName = originDevice.getUserName();
        mPrePassWord = originDevice.getPassWord();
        mPreName = originDevice.getDeviceName();
        mDeviceType = originDevice.getDeviceType();
        mSubscribeValue = originDevice.getSubscribe();
        mSoundOnlyValue = originDevice.getSoundOnly();
        roomNo = originDevice.getmRoomNo();
        cancelEdit();
        mFirstAddress = originDevice.getIp();
    }
    
    //取消编辑
    private void cancelEdit() {
        //设备地址
        setIP(mDeviceType);
        
        mNameView.setText(mPreName);
        mPortView.setText(mPrePort);
        mUserNameView.setText(mPreUserName);
        mPassWordView.setText(mPrePassWord);
        if(mSubscribeValue == 1){
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        }else{
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
        
        if(mSoundOnlyValue == 1){
            mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
        }else{
            mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
        if(roomNo != null && !roomNo.equals("")){
            mUsernameRow.setVisibility(View.GONE);
            mPasswordRow.setVisibility(View.GONE);
            mRoomNoRow.setVisibility(View.VISIBLE);
            try{
                int curRoom = Integer.parseInt(roomNo) + 1;
                mRoomNoName.setText(curRoom + "");
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Stores the mode in mDeviceType and shows the SN row for modes 0, 4 and 5, the address row
     * for 1 to 3, and the port row only for 3. validate still checks the port field in every mode,
     * including those where this row is hidden. Any other mode leaves the rows unchanged and
     * clears the mode text.
     */
    private void setUIByDevType(int deviceType) {
        
        mDeviceType = deviceType;
        String registerMode = null;
        
        switch(deviceType) {
            case 0:   //只需要显示SN号，用户可编辑输入
                {
                    mPortRow.setVisibility(View.GONE);
                    mAddressRow.setVisibility(View.GONE);
                    mSNRow.setVisibility(View.VISIBLE);
                    registerMode = getString(R.string.p_to_p);
                }
                break;
            case 4: //只需要显示SN号，用户可编辑输入
                {
                    mPortRow.setVisibility(View.GONE);
                    mAddressRow.setVisibility(View.GONE);
                    mSNRow.setVisibility(View.VISIBLE);
                    registerMode = getString(R.string.p_to_p);
                }
                break;
            case 1:   //Quick DDNS方式，只需要显示变名称，用户编辑变名称
                {
                    mPortRow.setVisibility(View.GONE);
                    mAddressRow.setVisibility(View.VISIBLE);
                    mSNRow.setVisibility(View.GONE);
                    registerMode = getString(R.string.quick_ddns);
                }
                break;
            case 2:  //DDNS方式，只需要显示变名称，用户编辑变名称
                {
                    mPortRow.setVisibility(View.GONE);
                    mAddressRow.setVisibility(View.VISIBLE);
                    mSNRow.setVisibility(View.GONE);
                    registerMode = getString(R.string.dahua_ddns);
                }
                break;
            case 3:  //IP注册方式必须要显示IP地址和端口号，并要用户输入
                {
                    mPortRow.setVisibility(View.VISIBLE);
                    mAddressRow.setVisibility(View.VISIBLE);
                    mSNRow.setVisibility(View.GONE);
                    registerMode = getString(R.string.ip_domian);
                }
                break;
            case 5:
            {
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
                // Adding in mode 5 goes through the next button into smart config, so preview and
                // save are hidden; editing a mode 5 device offers preview and no next button.
                if(mType.equals("add")){
                	deviceTypeLayout.setVisibility(View.GONE);
                	mPreviewBtn.setVisibility(View.GONE);
                	mNextBtn.setVisibility(View.VISIBLE);
                	title_right.setVisibility(View.INVISIBLE);
                }else if(mType.equals("update")){
                	mPreviewBtn.setVisibility(View.VISIBLE);
                	mNextBtn.setVisibility(View.GONE);
                }
                
                registerMode = getString(R.string.dev_type_smart_cinfig);
            }
                break;
            default:
                break;
        }
        
        registerModeText.setText(registerMode);
    }
    
    //说明：地址和端口号不能为空，端口号必须为数字
    //添加设备时，不能重名，不能用地址和端口一模一样的添加。
    //修改设备时，名称、地址和端口号不能同时和其它设备重复。
    private boolean validate() {
        boolean ret = false;
        if (mNameView.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null);
            mNameView.requestFocus();
        } else if (!UIUtility.stringFilter(mNameView.getText().toString().trim())) {
            showToast(R.string.common_name_invalid);
            mNameView.requestFocus();
        } else if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
            showToast(R.string.remote_chn_chn_name_too_long);
            mNameView.requestFocus();
        } else if (!mNameView.getText().toString().trim().equals(mPreName) &&
                DeviceManager.instance().isNameExist(mNameView.getText().toString().trim(), 1)) {
            showToast(R.string.dev_msg_dev_exsit);
            mNameView.requestFocus();
        } else if (mPortView.getText().toString().length() == 0) { // 端口号
            showToast(R.string.dev_msg_port_null);
            mPortView.requestFocus();
        }
        else
        {
            try {
                // "0" and "70000" fail the range check, and "abc" throws NumberFormatException,
                // which the catch turns into the same toast.
                int port = Integer.parseInt(mPortView.getText().toString());
                if (port > PORT_MAX || port <= 0) {
                    showToast(R.string.dev_msg_port_invalid);
                    mPortView.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.dev_msg_port_invalid);
                mPortView.requestFocus();
                return false;
            }
            
            if (getIP(mDeviceType).length() == 0) { // 地址
                // The empty-address message and the focused field follow the mode: serial for 0, 4
                // and 5, address for the rest.
                switch(mDeviceType) {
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
                return false;
            }
            
            //添加设备时，名称，IP，端口必须都相同才算是已经存在
            if (!getIP(mDeviceType).equals(mPreAddress) ||
                    !mPortView.getText().toString().trim().equals(mPrePort)) {
                if (mType.equals("add") && 
                        DeviceManager.instance().isDevExist(mNameView.getText().toString().trim(), 
                                getIP(mDeviceType).toUpperCase(Locale.US), mPortView.getText().toString().trim(), 1)) {
                    switch(mDeviceType) {
                        case 0:
                        case 4:
                        case 5:
                            showToast(R.string.dev_msg_dev_exsit);
                            mSNView.requestFocus();
                            return false;
                        default:
                            showToast(R.string.dev_msg_dev_exsit);
                            mAddressView.requestFocus();
                            return false;
                    }
                }
            }
            
            //编辑设备时，名称，IP，端口中任何一个与当前设备的不同，同时名称，IP，端口任何一项都不可以与其它设备相同
            if (mType.equals("update")) {
                if (!getIP(mDeviceType).equals(mPreAddress) || !mPortView.getText().toString().trim().equals(mPrePort)) {
                    
                    if (DeviceManager.instance().isDevExistDevNameAndIP(mNameView.getText().toString().trim(), 
                            getIP(mDeviceType).toUpperCase(Locale.US), mPortView.getText().toString().trim(), 1)) {
                                
                        switch(mDeviceType) {
                            case 0:
                            case 4:
                            case 5:
                                showToast(R.string.dev_msg_dev_exsit);
                                mSNView.requestFocus();
                                return  false;
                            default:
                                showToast(R.string.dev_msg_dev_exsit);
                                mAddressView.requestFocus();
                                return  false;
                        }
                    }
                    
                    if (DeviceManager.instance().isDevExistDevIP(getIP(mDeviceType).toUpperCase(Locale.US), 
                            mPortView.getText().toString().trim(), 1)) {
                        switch(mDeviceType) {
                            case 0:
                            case 4:
                            case 5:
                                showToast(R.string.dev_msg_dev_exsit);
                                mSNView.requestFocus();
                                return  false;
                            default:
                                showToast(R.string.dev_msg_dev_exsit);
                                mAddressView.requestFocus();
                                return false;
                        }
                    }
                
                }
            }
            
            // Credentials are checked last, so an address or port error is reported before a user
            // name or password error.
            if (mUserNameView.getText().toString().trim().length() == 0) {
                showToast(R.string.dev_msg_username_null);
                mUserNameView.requestFocus();
            } 
            
            else if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim())) {
                showToast(R.string.dev_msg_username_invalid);
                mUserNameView.requestFocus();
            } 
            
            else if (!checkPasswordLen()) {
                showToast(R.string.dev_msg_password_invalid);
                mPassWordView.requestFocus();
            }
            
            else {
                ret = true;
            }
        }
        
        return ret;
    }
    
    //检测密码合法性
    private boolean checkPasswordLen() {
        boolean bRet = false;
        try {
            byte[] psdBuffer = mPassWordView.getText().toString().trim().getBytes("utf-8");
            if(psdBuffer.length <= 32) {
                bRet = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bRet;
    }
    
    //切换订阅状态
    private void onSubscribe() {
        
    	//如果是修改
        if(mType.equals("update")){
            showProgressDialog(getActivity().getString(R.string.common_msg_wait), false);
            new Thread(){
                public void run(){
                    // Read fresh from the database by id, so the flag written below goes onto the
                    // stored record.
                    DoorDevice door = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                    if(mSubscribeValue == 1){
                        //退订
                        if(cancleSubscribe(door)){
                            //退订设备
                            door.setSubscribe(0);
                            DeviceManager.instance().updateDevice(door);
                            // When the fragment is no longer attached, the dialog is dismissed and
                            // the thread ends without touching the UI.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        enableSubscribeBtn(false);
                                    }
                                });
                                
                                showToast(R.string.push_cancel_push);
                            }else{
                                hindProgressDialog();
                                return;
                            }
                        }
                        hindProgressDialog();
                    }else{
                        //订阅设备
                        if(subscribe(door)){
                            
                            door.setSubscribe(1);
                            DeviceManager.instance().updateDevice(door);
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        enableSubscribeBtn(true);
                                    }
                                });
                                showToast(R.string.push_push_success);
                            }else{
                                hindProgressDialog();
                                return;
                            }
                        }
                        hindProgressDialog();
                    }
                }
            }.start();
        }
        else{
            // No network call here; the new value is used when onRightSave or testDevice stores
            // and subscribes the device.
            mSubscribeValue = mSubscribeValue == 1 ? 0 : 1;
            if(mSubscribeValue == 1){
                mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
            }else{
                mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
            }
        }
    }
    
    /**
     * Flips the flag and its image only; the value reaches the database on the next save or test.
     */
    private void onSoundOnly(){
    	
    	//开启/关闭只要声音
    	
    	//1为开启，0为关闭
        mSoundOnlyValue = mSoundOnlyValue == 1 ? 0 : 1;
        
        if(mSoundOnlyValue == 1){
            mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
        }else{
            mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }
    
    /**
     * Does nothing before onCreateView has captured the activity. When this fragment sits inside
     * another, the parent starts the scanner, so the parent's onActivityResult receives the scan
     * result.
     */
    private void onQRCodeScan() {
        if (mActivity != null) {
        	// 二维码
            Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class);
            if (getParentFragment() == null) {
                startActivityForResult(openCameraIntent, AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE);
            } else {
                getParentFragment().startActivityForResult(openCameraIntent, AppDefine.IntentDefine.IntentCode.OPEN_SCAN_REQUEST_CODE);
            }
        }
    }
    
    /**
     * Adding pops this fragment off the back stack; editing sends the cancel event to the host for
     * the content container.
     */
    private void onLeftCancel(){
        if("add".equals(mType)){
            FragmentManager fm = getFragmentManager();
            fm.popBackStack(); 
        }else{
        	sendToActivity(AppDefine.EventId.EVENT_DEVICE_CANCEL, null, R.id.content);
        }
    }
    
    //添加设备时，如果打开订阅按钮，需要做按钮订阅
    private void onRightSave() {
        FlurryAgent.onEvent("dmss:doordevicemanager_save");
        if (mType.equals("add")) {
        	
            	if (validate()) {
                    insertDevice();
                    // insertDevice leaves -1 here when the insert failed, and it has already shown
                    // an error dialog.
                    if (mDeviceId == -1) {
                        return;
                    }
                    
                    if(mSubscribeValue == 1){
                        showProgressDialog(getActivity().getString(R.string.common_msg_wait), false);
                        
                        new Thread(){
                            public void run(){
                                
                                // subscribe logs in and releases the login itself; it needs the
                                // stored record so the device id and uid are set.
                                if(!subscribe(DeviceManager.instance().getDeviceByID(mDeviceId))){
                                    if(getActivity() != null){
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                enableSubscribeBtn(false);
                                            }
                                        });
                                        //添加失败时，需要将数据库中的设备移除
                                        DeviceManager.instance().delDeviceById(mDeviceId);
                                        mDeviceId = -1;
                                    }else {
                                        hindProgressDialog();
                                        return;
                                    }
                                    hindProgressDialog();
                                }
                                else
                                {
                                	postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.content);
                                	
                                }
                            }
                        }.start();
                        
                    }else{
                    	postToActivity(AppDefine.EventId.EVENT_REFRESH_DEVICELIST, null, R.id.content);
                    }
                }
            
        }
        else {
            // Editing counts the address as changed only when neither the address field nor the SN
            // field equals the address at entry. A subscribed device with a changed address is
            // refused with a toast; otherwise it is written, the snapshot refreshed and the screen
            // popped.
            if (validate()) {
            	
            	//判断是否需要预推，如果当前Ip地址和进入时一致可以直接保存，不需要预推
                if(!mAddressView.getText().toString().trim().equals(mFirstAddress) && 
                        !mSNView.getText().toString().trim().equals(mFirstAddress) && mSubscribeValue == 1){
                    showToast(R.string.door_cancel_prepush);
                    hindProgressDialog();
                   
                }
                else{
                    DeviceManager.instance().updateDevice(createDoorDeviceByUI(false));
                    mPreName = mNameView.getText().toString().trim();
                    mPreAddress = getIP(mDeviceType);
                    mPrePort = mPortView.getText().toString().trim();
                    // Logs out the device id after writing, before the update event goes to the
                    // host.
                    LoginModule.instance().logOut(mDeviceId);
                    postToActivity(AppDefine.EventId.EVENT_UPDATE_DEVICE, null, R.id.content);
                    title_center.setText(mNameView.getText().toString().trim());
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack(); 
                }
            }
        }
        
    }
    
    //转配网方式添加设备
    private void onGoSmartconfig(){
    	
    	if (validate() && checkWIFI()) {
        	
        	DoorDevice doorDevice = new DoorDevice();
        	
        	doorDevice.setType(1);
        	doorDevice.setDeviceName(mNameView.getText().toString().trim());
        	doorDevice.setIp(getIP(mDeviceType));
        	doorDevice.setUserName(mUserNameView.getText().toString().trim());
        	doorDevice.setPassWord(mPassWordView.getText().toString().trim());
        	doorDevice.setSubscribe(mSubscribeValue);
        	doorDevice.setSoundOnly(mSoundOnlyValue);
        	doorDevice.setmRoomNo(roomNo);
        	
            Bundle data = new Bundle();
            data.putSerializable("device", doorDevice);
            data.putInt("deviceSubscribe", mSubscribeValue);
            SmartConfigFragment smartFragment = new SmartConfigFragment();
            smartFragment.setArguments(data);
            switchContent(smartFragment);
		
		}
    }
    
    //切换新的Fragment作为当前显示
    private void switchContent(Fragment toFragment) {
	    FragmentManager fragmentManager = getFragmentManager();//获取Fragment管理类
	    FragmentTransaction calllogTransaction = fragmentManager
	            .beginTransaction();
	    //替换配网添加界面Fragment中的Fragment作为主Fragment
	    calllogTransaction.replace(R.id.right_fragment, toFragment);
        calllogTransaction.addToBackStack(null); 

	    calllogTransaction.commitAllowingStateLoss();
	}
    
    //检测Wifi状态
    private boolean checkWIFI() {
    	boolean isSuccess = true;
    	ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    	if (wifi != NetworkInfo.State.CONNECTED ) {// wifi未连接
    		showToast(R.string.smartconfig_msg_no_wifi);
    		isSuccess = false;
    	}
    	return isSuccess;
	}
    
    //插入数据库
    private void insertDevice() {
        try {
            
            DoorDevice device = createDoorDeviceByUI(true);
            
            DeviceManager.instance().addDevice(device);
            
            int tmpId = DBHelper.instance().getSequence("devices");
            if( tmpId != -1 )
                mDeviceId = tmpId;
            //保存当前设备的信息
            mPreName = device.getDeviceName();
            mPreAddress = device.getIp();
            mPrePort = device.getPort();
            mPreUserName = device.getUserName();
            mPrePassWord = device.getPassWord();
        
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.dev_insert_database_error).setTitle(R.string.common_msg_title)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            });
        }
    }
    
    //根据界面输入新建或更新DoorDevice
    private DoorDevice createDoorDeviceByUI(boolean bCreate) {
        DoorDevice doordevice = null;
        if(!bCreate){
            doordevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
        }
        else{
            doordevice = new DoorDevice();
            UUID uid = UUID.randomUUID();
            doordevice.setUid(uid.toString().trim());
        }

        doordevice.setType(1);
        doordevice.setDeviceName(mNameView.getText().toString().trim());
        doordevice.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
        doordevice.setPort(mPortView.getText().toString().trim());
        doordevice.setUserName(mUserNameView.getText().toString().trim());
        doordevice.setPassWord(mPassWordView.getText().toString().trim());
        doordevice.setDeviceType(mDeviceType);
        doordevice.setSubscribe(mSubscribeValue);
        doordevice.setSoundOnly(mSoundOnlyValue);
        try {
            // The shown label minus one is stored: "3" becomes "2". An empty or non-numeric label
            // throws, and the room is left unset on a new device or as stored on an existing one.
            int curRoom = Integer.parseInt(mRoomNoName.getText().toString().trim()) - 1;
            doordevice.setmRoomNo(curRoom+"");
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        
        return doordevice;
    }
    
    //订阅
    private boolean subscribe(Device door){
        boolean bFlag = true;
        LoginHandle login = LoginModule.instance().getLoginHandle(door);
        if(login.handle == 0){
            showToast(ErrorHelper.getError(login.errorCode, getActivity()));
            bFlag = false;
        }
        else{
            boolean bRet = false;
            String registerId = PushHelper.instance().getRegisterID(getActivity() ,false);
            if(registerId == null){
                LogHelper.d("push", "获取RegisterID失败", null);
                LoginManager.instance().release(String.valueOf(door.getId()));
                showToast(R.string.push_subscribe_failed);
                bFlag = false;
            }
            else{
                
                long alarms = 500654080L;
                // A device with a room number gets the push map built for that room; others get
                // the default door map.
                if(((DoorDevice) door).getmRoomNo() != null && !"".equals(((DoorDevice) door).getmRoomNo())){
                    bRet = PushHelper.instance().startPushAlarmCfg(login.handle, 
                            registerId, mAPPID, alarms, PushHelper.instance().getDoorPushMap(((DoorDevice) door).getmRoomNo()),door.getUid(), door.getDeviceName());
                }else{
                    bRet = PushHelper.instance().startPushAlarmCfg(login.handle, 
                            registerId, mAPPID, alarms,PushHelper.instance().getDoorPushMap(), door.getUid(), door.getDeviceName());
                }
                
                LoginManager.instance().release(String.valueOf(door.getId()));
                
                if(!bRet){
                    bFlag = false;
                    showToast(R.string.push_push_failed);
                }
            }
        }
        return bFlag;
    }

    
    //退订
    private boolean cancleSubscribe(Device door){
        boolean bFlag = true;
        LoginHandle login = LoginModule.instance().getLoginHandle(door);
        if(login.handle == 0){
            showToast(ErrorHelper.getError(login.errorCode, getActivity()));
            bFlag =  false;
        }
        else{
            boolean bRet = false;
            String registerId = PushHelper.instance().getRegisterID(getActivity() ,false);
            if(registerId == null){
                LogHelper.d("push", "获取RegisterID失败", null);
                LoginManager.instance().release(String.valueOf(door.getId()));
                showToast(R.string.push_subscribe_failed);
                bFlag = false;
            }
            else{
                bRet = PushHelper.instance().startPushAlarmCfg(login.handle, 
                        registerId, mAPPID, PERIOD, new HashMap<>(),door.getUid(), door.getDeviceName());
                
                LoginManager.instance().release(String.valueOf(door.getId()));
                
                if(!bRet){
                    bFlag = false;
                    showToast(R.string.push_cancel_push_failed);
                }
            }
        }
        return bFlag;
    }
    
   //设置开关状态为订阅开关状态
    private void enableSubscribeBtn(boolean enable) {
    	//订阅设备
        if (enable) {
            mSubscribeValue = 1;
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        } 
        //退订
        else {
            mSubscribeValue = 0;
            mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }
    
    
    /**
     * Tests the form by logging in on a worker thread. A device not yet stored is inserted first
     * and deleted again if login or subscription fails; a stored one gets the form values only in
     * memory. On success mType becomes "update", and when isGoToPreview is true the record is
     * written and the preview event is posted with the device id.
     */
    private void testDevice(final boolean isGoToPreview){
        showProgressDialog(getActivity().getString(R.string.common_msg_wait), false);
        
        new Thread() {
			@Override
			public void run() {
				// Logs out this id before logging in again with the edited values; for a device
				// not yet stored the id is still -1.
				LoginModule.instance().logOut(mDeviceId);
				DoorDevice original;
				boolean add = false;
				if (mDeviceId == -1) {
					add = true;
					insertDevice();
					if (mDeviceId == -1) {
						hindProgressDialog();
						return;
					}
					original = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
				} else {

					// Same changed-address rule as the edit save: a subscribed device whose
					// address differs from the one at entry is refused.
					if (!mAddressView.getText().toString().trim().equals(mFirstAddress)
							&& !mSNView.getText().toString().trim().equals(mFirstAddress)
							&& mSubscribeValue == 1) {
						showToast(R.string.door_cancel_prepush);
						hindProgressDialog();
						return;
					}

					original = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);

					// The subscribe flag is not copied from the form here, and the room comes from
					// roomNo rather than the shown label.
					original.setDeviceName(mNameView.getText().toString().trim());
					original.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
					original.setPort(mPortView.getText().toString().trim());
					original.setUserName(mUserNameView.getText().toString().trim());
					original.setPassWord(mPassWordView.getText().toString().trim());
					original.setDeviceType(mDeviceType);
					original.setSoundOnly(mSoundOnlyValue);
					original.setmRoomNo(roomNo);
				}

				final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(original);
				if (loginHandle.handle == 0) {
					if (add) {
						// A new record inserted above is removed again, so a failed test leaves
						// nothing stored and the next attempt inserts afresh.
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								
								switch (loginHandle.errorCode) {
								// For these three codes, a remaining attempt count from 1 to 5 is
								// shown in the login error dialog, for example 3 attempts left;
								// any other count falls back to the generic error text for the
								// code.
								case -2147483548:
								case -2147483547:
								case -2147483531:
									if (loginHandle.leftLogTimes > 0 && loginHandle.leftLogTimes <= 5) {
										String string=String.format(getResources().getString(R.string.device_add_login_error_count),loginHandle.leftLogTimes,loginHandle.leftLogTimes);
										new AlertDialog.Builder(getActivity())
												.setMessage(string)
												.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														}).setCancelable(false).show();
									} else {
										new AlertDialog.Builder(getActivity())
												.setMessage(ErrorHelper.getError(loginHandle.errorCode, getActivity()))
												.setNegativeButton(R.string.device_add_kown_tag,new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														}).setCancelable(false).show();
									}
									break;
								// This code shows the device_add_lock_tag message with only a
								// cancel button.
								case -2147483544:
									new AlertDialog.Builder(getActivity())
											.setMessage(R.string.device_add_lock_tag)
											.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).setCancelable(false).show();
									break;
								default:
									showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
									break;
								}
							}
						});
					}

					hindProgressDialog();
				} else {

					// Only a device inserted by this call is subscribed here; on failure the
					// switch is turned off, the new record deleted and mDeviceId reset to -1.
					if (add && mSubscribeValue == 1) {
						if (!subscribe(original)) {
							original.setSubscribe(0);
							if (getActivity() == null) {
								hindProgressDialog();
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									enableSubscribeBtn(false);
								}
							});

							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
							hindProgressDialog();
							return;
						} else {
							original.setSubscribe(1);
						}
					}

					// From here on the device is stored, so later saves and tests take the update
					// paths and reuse mDeviceId instead of inserting again.
					mType = "update";
					LoginModule.instance().logOut(mDeviceId);
					if (isGoToPreview) {

						DeviceManager.instance().updateDevice(original);

						Intent intent = new Intent();
						Bundle b = new Bundle();
						// The host receives the device id under the key "gIds" with the preview
						// event.
						b.putInt("gIds", mDeviceId);
						intent.putExtras(b);

						postToActivity(AppDefine.EventId.EVENT_START_PREVIEW, b, 0);
					}
					hindProgressDialog();
				}
			}
		}.start();
    }

}
